/*
 * Plain holder for one song row with an id, album, artist, name and number. The number is public
 * and also has accessors; ListAdapter uses its parity for row backgrounds and uses the id to test
 * whether the song is selected.
 */
package com.ralsadex.kwktv.kwktv1.common;

public class MusicInfList {
	private String	id;
    private String	album;
    private String	artist;
    private String	name;
    
    public int num;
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
    	this.num =  NUM;
    }
    
    public void setID(String ID)
    {
    	this.id = ID;
    }
    
    public void setAlbum(String Album)
    {
    	this.album = Album;
    }
    
    public void setArtist(String Artist)
    {
    	this.artist = Artist ;
    }
    
    public void setName(String Name)
    {
    	this.name = Name;
    }
}
