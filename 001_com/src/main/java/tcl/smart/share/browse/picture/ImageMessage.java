/*
 * Holds one image entry: a bitmap with its name and path, plus two flags, isNull marking an empty
 * slot and isuse marking an entry in use. All fields are public and are also reached through plain
 * getters and setters.
 */
package tcl.smart.share.browse.picture;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ImageMessage implements Serializable {

	private final long serialVersionUID = 1l;
	public String name;
	public boolean isNull;
	public String path;
	public boolean isuse;
	public Bitmap image;

	public ImageMessage(String name, String path, Bitmap bitmap,boolean isNull,boolean isuse) {
		super();
		this.name = name;
		this.isuse =isuse;
		this.isNull =isNull;		
		this.path = path;
		this.image = bitmap;
	}

	/**
	 * Leaves every field at its default: null strings and bitmap, and both flags false.
	 */
	public ImageMessage() {
		super();
	}

	public long getSerialVersionUID() {
		return serialVersionUID;
	}

	public Bitmap getImage() {
		return image;
	}

	public String getName() {
		return name;
	}
	
	public String getPath() {
		return path;
	}

	public boolean isIsuse() {
		return isuse;
	}

	public boolean isNull() {
		return isNull;
	}
	public void setImage(Bitmap image) {
		this.image = image;
	}

	public void setIsuse(boolean isuse) {
		this.isuse = isuse;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNull(boolean isNull) {
		this.isNull = isNull;
	}
	public void setPath(String path) {
		this.path = path;
	}


}
