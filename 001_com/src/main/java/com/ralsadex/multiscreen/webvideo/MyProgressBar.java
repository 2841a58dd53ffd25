/*
 * Spinner view built on MyRenderer. While rendering is on, the handler loop redraws it, and
 * onRenderer draws the spinner bitmap rotated a further 20 degrees each frame about the centre of
 * a width-by-height area. When rendering has stopped, onDraw draws the bitmap upright. show and
 * hide track isShow, so repeated calls do nothing. show(ViewGroup) also sizes the area to the
 * group and adds the view to it.
 */
package com.ralsadex.multiscreen.webvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.ralsadex.multiscreen.interactive.improve.R;

public class MyProgressBar extends MyRenderer
{
    private final String TAG = MyProgressBar.class.getName();
    /**
     * Area the bitmap is centred in; setWidthAndHeight or show(ViewGroup) replace these defaults.
     */
    private int width = 212;
    private int height = 212;
    int imageId = R.drawable.spinner_black_200;

    private Paint mPaint = new Paint();
    private Bitmap mBitmap;

    private int mDegrees = 0;

    public MyProgressBar(Context context)
    {
        super(context);
        mPaint.setAntiAlias(true);
        mBitmap = CommonFunctions.drawableToBitmap(getResources().getDrawable(
                imageId));
    }

    private boolean isShow = false;

    public void hide()
    {

        // Rendering stops even when the view is not shown; the view is removed only from the group
        // that was given to show(ViewGroup).
        stopRender();

        if (isShow)
        {
            if (mViewGroup != null)
            {
                mViewGroup.removeView(this);
            }
            isShow = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // MyRenderer.onDraw runs onRenderer first, and the upright bitmap below is drawn only once
        // rendering has stopped.
        super.onDraw(canvas);

        if (!isDoingRenderer())
        {
            // Centring example: a width of 212 and a 200-pixel bitmap give a left edge of 6 and a
            // right edge of 206.
            canvas.drawBitmap(mBitmap, new Rect(0, 0, mBitmap.getWidth(),
                    mBitmap.getHeight()), new Rect(
                    (width - mBitmap.getWidth()) / 2,
                    (height - mBitmap.getHeight()) / 2,
                    (width + mBitmap.getWidth()) / 2,
                    (height + mBitmap.getHeight()) / 2), mPaint);
        }
    }

    @Override
    protected void onRenderer(Canvas canvas)
    {
        if (this.getVisibility() != View.VISIBLE)
        {
            stopRender();
        }
        else
        {
            if (isDoingRenderer())
            {
                this.setBackgroundColor(getResources().getColor(
                        R.color.progress_bar_background));

                // Rotating about the area centre keeps the centred bitmap in place while it turns.
                canvas.rotate(mDegrees, (width / 2), (height / 2));
                canvas.drawBitmap(mBitmap, new Rect(0, 0, mBitmap.getWidth(),
                        mBitmap.getHeight()), new Rect(
                        (width - mBitmap.getWidth()) / 2,
                        (height - mBitmap.getHeight()) / 2,
                        (width + mBitmap.getWidth()) / 2,
                        (height + mBitmap.getHeight()) / 2), mPaint);

                mDegrees += 20;
                // A full turn takes 18 frames before the angle resets.
                if (mDegrees >= 360)
                {
                    mDegrees = 0;
                }
            }
        }
    }

    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);
        if (visibility != View.VISIBLE)
        {
            stopRender();
        }
    }

    public void setWidthAndHeight(int w, int h)
    {
        Log.v(TAG, w + "   " + h);
        this.width = w;
        this.height = h;
    }

    public void show()
    {

        // This form adds no view; the caller must place the spinner in a layout.
        if (!isShow)
        {
            startRender();
            isShow = true;
        }
    }

    private ViewGroup mViewGroup;

    public void show(ViewGroup viewGroup)
    {
        if (!isShow)
        {
            mViewGroup = viewGroup;
            // A group that has not been laid out yet reports zero size, which centres the bitmap
            // on the origin.
            width = mViewGroup.getWidth();
            height = mViewGroup.getHeight();
            startRender();
            mViewGroup.addView(this);
            isShow = true;
        }
    }
}
