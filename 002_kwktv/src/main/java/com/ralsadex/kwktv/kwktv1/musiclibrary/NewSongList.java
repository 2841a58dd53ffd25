/*
 * Plain holder for one song in the new-songs ranking: a position number plus id, album, artist and
 * name strings, each with a getter and a setter that only store the value.
 */
package com.ralsadex.kwktv.kwktv1.musiclibrary;

/**
 *@ClassName NewSongList
 *@Description 曲库--新歌排行
 */
public class NewSongList{
	//number position
	public int num;
	//歌曲ID
	private String id;
	//专辑
	private String album;
	//歌手
	private String artist;
	//歌名
	private String name;
	
	/**
	 * num is also public, so code can read or write it without these accessors.
	 */
	public int getNUM()
	{	
		return num;
	}
	
	public String getID()
	{	
		return id;
	}
	
	public String getAlbum()
	{	
		return album;
	}
	
	public String getArtist()
	{	
		return artist;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setNUM(int NUM)
	{
		num = NUM;
	}
	
	public void setID(String ID)
	{
		id = ID;
	}
	
	public void setAlbum(String Album)
	{
		album = Album;
	}
	
	public void setArtist(String Artist)
	{
		artist = Artist;
	}
	
	public void setName(String Name)
	{
		name = Name;
	}
	
}
