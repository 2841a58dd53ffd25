/*
 * Base view that animates by redrawing itself. startRender posts a first message after 60 ms. Each
 * handled message invalidates the view and, while mStartRender stays true, posts the next one
 * after mDelayMillis. stopRender, or setting any visibility other than visible, clears the flag,
 * so the chain ends at the next message. onDraw wraps the subclass's onRenderer in a canvas save
 * and restore, so its transforms do not reach later drawing.
 */
package com.ralsadex.multiscreen.webvideo;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.View;

public abstract class MyRenderer extends View implements Handler.Callback
{
    private final String TAG = MyRenderer.class.getName();

    boolean mStartRender = false;

    int mDelayMillis = 1;

    Handler mHandler = new Handler(this);

    public MyRenderer(Context context)
    {
        super(context);
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        invalidate();
        if (mStartRender)
        {
            mHandler.sendEmptyMessageDelayed(0, mDelayMillis);
        }

        return true;
    }

    public boolean isDoingRenderer()
    {
        return mStartRender;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int save = canvas.save();
        onRenderer(canvas);
        canvas.restoreToCount(save);
        super.onDraw(canvas);
    }

    protected abstract void onRenderer(Canvas canvas);

    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);

        if (visibility != View.VISIBLE)
        {
            mStartRender = false;
        }
    }

    public void startRender()
    {

        mStartRender = true;
        mHandler.sendEmptyMessageDelayed(0, 60);
    }

    public void stopRender()
    {
        mStartRender = false;
    }
}
