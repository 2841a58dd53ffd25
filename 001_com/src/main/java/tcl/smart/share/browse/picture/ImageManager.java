/*
 * Keeps one decoded bitmap at a time in a shared static slot. getImage recycles the held bitmap
 * through clearImage, decodes the requested file scaled to the PictureShowActivity screen size,
 * then stores it through addImage and setbitmap. When decoding fails, the caller gets whatever the
 * slot still holds.
 */
package tcl.smart.share.browse.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class ImageManager {
	/**
	 * Single shared slot; it starts with isNull true so the first setbitmap stores without
	 * recycling.
	 */
	public static ImageMessage listmessage =new ImageMessage("","",null,true,false);
	public static int index =0;	

	public static void addImage(String path, Bitmap bm){
		setbitmap(path, bm);
	}
	public static boolean clearImage() {
		try {
			listmessage.getImage();
			if (listmessage.getImage()!= null
					&& !listmessage.getImage().isRecycled()) {
				listmessage.getImage().recycle();
				listmessage.setNull(true);
				listmessage.setIsuse(false);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void clearImage_finish(){
		Bitmap abc= listmessage.getImage();
		if(abc!=null){
		try {
			if (!abc.isRecycled()) {
				abc.recycle();
				listmessage.setNull(true);
				listmessage.setIsuse(false);
			}
		} catch (Exception e) {
	
		}}
		// The slot is replaced by a fresh object with a null image and isNull false.
		listmessage = new ImageMessage();
	}



	public static void getallmessage(String path){
		listmessage = new ImageMessage(path, path, null, true, false);
	}

	public static Bitmap getImage(String path) {
		Bitmap selectImage;
		if(clearImage()){
		try {
			File file = new File(path);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// First pass reads only the dimensions to pick a sample size for the screen
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			// Portrait screens scale by width, landscape by height; e.g. a 4000-pixel-wide image
			// on a 1080-wide portrait screen gives 4000/1080 = 3, and an image narrower than the
			// screen gives 0, which falls back to 1.
			if (PictureShowActivity.screenHeight > PictureShowActivity.screenWidth) {
				options.inSampleSize = options.outWidth / PictureShowActivity.screenWidth > 0 ? options.outWidth
						/ PictureShowActivity.screenWidth: 1;
			} else {
				options.inSampleSize = options.outHeight / PictureShowActivity.screenHeight > 0 ? options.outHeight
						/ PictureShowActivity.screenHeight: 1;
			}
			options.inJustDecodeBounds = false;
			selectImage = BitmapFactory.decodeFile(file.getAbsolutePath(),	options);
			addImage(path, selectImage);
		} catch (Exception e) {
			// A failed decode, including one from a zero screen dimension, leaves the caller with
			// the slot's current bitmap.
			selectImage=listmessage.getImage();
		}}
		else selectImage=listmessage.getImage();
		return selectImage;
	}

	private static boolean setbitmap(String path, Bitmap bitmap) {
		// When clearImage has just recycled the old bitmap, isNull is true, so this branch avoids
		// recycling it a second time.
		if (listmessage.isNull()) {
			listmessage.setImage(bitmap);
			listmessage.setPath(path);
			listmessage.setNull(false);
			listmessage.setIsuse(true);
		} else {
			try {
				listmessage.getImage().recycle();
				listmessage.setImage(bitmap);
				listmessage.setPath(path);
				listmessage.setNull(false);
				listmessage.setIsuse(true);
			} catch (Exception e) {	
				return false;
			}
		}			
		return true;
	}

	public static boolean setfalse(String path) {
		listmessage.setIsuse(false);;
		return true;
	}
}
