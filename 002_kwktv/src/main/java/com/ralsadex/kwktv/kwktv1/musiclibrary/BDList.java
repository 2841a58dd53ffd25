/*
 * Plain data holder for one list entry's ID, name, sublist and two picture URLs, filled and read
 * only through its getters and setters.
 */
package com.ralsadex.kwktv.kwktv1.musiclibrary;

public class BDList {
	private  String id;
	private  String pic;
	private  String small_pic;
	private  String name;
	private  String sublist;
	public String getID()
	{
		return id;
	}
	
	public String getPicURL()
	{
		return pic;
	} 
	
	public String getSmallPicURL()
	{
		return small_pic;
	}
	public String getSublist()
	{
		return sublist;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setID(String ID)
	{
		this.id=ID;
	}
	public void setPicURL(String picUrl)
	{
		this.pic=picUrl;
	}
	
	public void setSmallPicURL(String SmallPicUrl)
	{
		this.small_pic=SmallPicUrl;
	}

	public void setName(String Name)
	{
		this.name=Name;
	}
	
	public void setSubList(String Sublist)
	{
		this.sublist=Sublist;
	}
	
	
}
