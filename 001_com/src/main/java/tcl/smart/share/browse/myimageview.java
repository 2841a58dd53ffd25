/*
 * ImageView that, once given four bitmaps by the four-bitmap constructor or setview, draws them as
 * an overlapping stack of thumbnails at fixed pixel spots instead of its normal image.
 */
package tcl.smart.share.browse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class myimageview extends ImageView{

	private boolean hasBitmaps=false;
	private Context mContext;
	private Bitmap bitmap2;
	private Bitmap bitmap1;
	private Bitmap bitmap3;
	private Bitmap bitmap4;
	String test;
	
	public myimageview(Context context,Bitmap b1,Bitmap b2,Bitmap b3,Bitmap b4)
	{
		super(context);
		mContext=context;
		bitmap1=b1;
		bitmap2=b2;
		bitmap3=b3;
		bitmap4=b4;
		hasBitmaps=true;
	}
	
	public myimageview(Context context) 
	{
		super(context);
		mContext=context;
	}

	public myimageview(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		mContext=context;
	}
	
	public myimageview(Context context, AttributeSet attrs,int defStyle) 
	{
		super(context, attrs, defStyle);
		mContext=context;
	}

    /**
     * Each bitmap is scaled whole into a 97x103 box; bitmap2 is drawn first and so lies at the
     * back, then 1, 3 and 4, each box shifted left and down, e.g. bitmap4 at (15,55)-(112,158).
     * All four must be non-null once hasBitmaps is set.
     */
    @Override  
    protected void onDraw(Canvas canvas) 
    {
    	if (hasBitmaps)
    	{  
	    	Rect src2= new Rect(0,0,bitmap2.getWidth(),bitmap2.getHeight());
	    	Rect dest2= new Rect(45,5,142,108);
	    	canvas.drawBitmap(bitmap2, src2, dest2, null);
    		
	    	Rect src1= new Rect(0,0,bitmap1.getWidth(),bitmap1.getHeight());
	    	Rect dest1= new Rect(35,20,132,123);
	    	canvas.drawBitmap(bitmap1, src1, dest1, null);
	    	
	    	Rect src3= new Rect(0,0,bitmap3.getWidth(),bitmap3.getHeight());
	    	Rect dest3= new Rect(25,35,122,138);
	    	canvas.drawBitmap(bitmap3, src3, dest3, null);
	    	
	    	Rect src4= new Rect(0,0,bitmap4.getWidth(),bitmap4.getHeight());
	    	Rect dest4= new Rect(15,55,112,158);
	    	canvas.drawBitmap(bitmap4, src4, dest4, null);
		} 
		else 
		{       
			super.onDraw(canvas);     
		}
	}  
    
    /**
     * Replaces all four bitmaps and invalidates so onDraw repaints the stack; the string is only
     * stored.
     */
    public void setview(Bitmap b1,Bitmap b2,Bitmap b3,Bitmap b4,String s)
    {      
    	bitmap1=b1;
		bitmap2=b2;
		bitmap3=b3;
		bitmap4=b4;
		hasBitmaps=true;
		test=s;
		invalidate();
		
	}
}
