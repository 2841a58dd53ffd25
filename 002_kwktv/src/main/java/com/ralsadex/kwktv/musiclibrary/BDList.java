/*
 * Holds the string fields of one list entry (an id, a name, full and small picture URLs and a
 * sublist value) as a plain bean without validation, so each field stays null until its setter
 * runs; the sublist setter is spelled setSubList while its getter is getSublist.
 */
package com.ralsadex.kwktv.musiclibrary;

public class BDList
{
    private String id;
    private String pic;
    private String small_pic;
    private String sublist;
    private String name;

    public String getID()
    {
        return this.id;
    }

    public String getPicURL()
    {
        return this.pic;
    }

    public String getSmallPicURL()
    {
        return this.small_pic;
    }

    public String getSublist()
    {
        return sublist;
    }

    public String getName()
    {
        return this.name;
    }

    public void setID(String ID)
    {
        this.id = ID;
    }

    public void setPicURL(String picUrl)
    {
        this.pic = picUrl;
    }

    public void setSmallPicURL(String SmallPicUrl)
    {
        this.small_pic = SmallPicUrl;
    }

    public void setName(String Name)
    {
        this.name = Name;
    }

    public void setSubList(String Sublist)
    {
        this.sublist = Sublist;
    }


}
