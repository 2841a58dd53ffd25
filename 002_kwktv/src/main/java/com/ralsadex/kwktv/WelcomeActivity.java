/*
 * Shows a full-screen welcome page with the app's version name, loads the hot-music page into
 * MainActivity's shared body layout, then animates five dots and closes itself. onCreate builds
 * the page and starts myThread. The thread posts select and deselect messages to myHandler once a
 * second, and the handler swaps the dot drawables on the main thread. After the fifth step the
 * thread finishes the activity, and leaving the page drops any queued dot messages.
 */
package com.ralsadex.kwktv;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.kwktv.musiclibrary.MusicHotActivity;
import com.ralsadex.kwktv.upgrade.UpgradeService;

public class WelcomeActivity extends Activity {
    /**
     * Read from the package manager in onCreate. If the lookup fails it stays null, and the label
     * then shows the word null.
     */
    String versionNumber;
    /**
     * Number of dots stepped through per pass. It must not exceed imgIDs.length, because myThread
     * indexes imgIDs up to count - 1.
     */
    private int count = 5;

    /**
     * Dot views in display order; myThread highlights them in this order and wraps from the last
     * dot back to the first.
     */
    private int[] imgIDs = new int[] { R.id.welcome_img1, R.id.welcome_img2,
            R.id.welcome_img3, R.id.welcome_img4, R.id.welcome_img5 };
    /**
     * Message codes for myHandler, each with the dot's view ID in arg1. SELECTED paints that dot
     * with the focus drawable, and NO_SELECTED restores the plain one.
     */
    private static final int DOT_TYPE_SELECTED = 1;
    private static final int DOT_TYPE_NO_SELECTED = 2;
    /**
     * Steps taken so far. Once it passes 4, that is after the fifth one-second step, myThread
     * finishes the activity.
     */
    private static int num = 0;
    private boolean flag = true;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.welcome);
        Log.v("zhaob", "#into Welcome Activity~");
        TextView versionName = (TextView) findViewById(R.id.welcome_versionNumber);
        PackageManager packageManager = this.getPackageManager();

        try {
            versionNumber = packageManager.getPackageInfo(getPackageName(),
                    0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        versionName.setText(getString(R.string.version_name) + "  "
                + versionNumber);
        // Clears the body so the hot-music page is the only view left in it.
        MainActivity.bodyLayout.removeAllViews();
        // Starts MusicHotActivity under the id hot in MainActivity's activity group and takes its
        // decor view to embed; the tag set below uses the same id.
        View view = MainActivity.group.getLocalActivityManager()
                .startActivity(
                        "hot",
                        new Intent(WelcomeActivity.this,
                                MusicHotActivity.class)).getDecorView();
        view.setTag("hot");
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int dmheight = dm.heightPixels;

        // Full width, and the screen height less 85 pixels, e.g. 720 - 85 = 635 on a display 720
        // pixels high.
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                dmheight - 85);
        view.setLayoutParams(param);
        MainActivity.addlist(view);
        MainActivity.bodyLayout.addView(view);
        for (int id : imgIDs) {
            ImageView imageView = (ImageView) findViewById(id);
            imageView.setBackgroundResource(R.drawable.welcome_dot);
        }

        myThread thread = new myThread();
        thread.start();
    }

    @Override
    protected void onPause() {
		start_upgradeserver();
        // Drops queued dot updates so the handler does not repaint the dots after the page is
        // paused.
        myHandler.removeMessages(DOT_TYPE_NO_SELECTED);
        myHandler.removeMessages(DOT_TYPE_SELECTED);
        super.onPause();
    }
	
	public void start_upgradeserver( ) {
		Intent mIntent = new Intent(this, UpgradeService.class);
		
		Log.v("zxs","start service");
		startService(mIntent);
	}

    @Override
    protected void onDestroy() {
        myHandler.removeMessages(DOT_TYPE_NO_SELECTED);
        myHandler.removeMessages(DOT_TYPE_SELECTED);
        super.onDestroy();
    }

    // Cycles the highlighted dot once a second and closes the page after five steps.
    class myThread extends Thread implements Runnable {
        @Override
        public void run() {
            // One pass of the for loop makes five steps. For example, i = 0 selects the first dot
            // and clears the fifth, and i = 3 selects the fourth and clears the third.
            while (flag) {
                Log.v("zhaob", "#into Welcome Activity thread~");
                for (int i = 0; i < count; i++) {
                    Log.v("zhaob", "----" + count);
                    Message msg = new Message();
                    msg.what = DOT_TYPE_SELECTED;
                    msg.arg1 = imgIDs[i];
                    myHandler.sendMessage(msg);
                    Message msgs = new Message();
                    if (i == 0) {
                        msgs.what = DOT_TYPE_NO_SELECTED;
                        msgs.arg1 = imgIDs[count - 1];
                        myHandler.sendMessage(msgs);
                    } else {
                        msgs.what = DOT_TYPE_NO_SELECTED;
                        msgs.arg1 = imgIDs[i - 1];
                        myHandler.sendMessage(msgs);
                    }

                    // Each step lasts one second. On the fifth step num reaches 5, finish() is
                    // called, and clearing flag stops the outer loop after this pass.
                    SystemClock.sleep(1000);
                    num++;
                    if (num > 4) {
                        finish();
                        flag = false;
                    }
                }
            }
        }
    }

    /**
     * Built while the activity is constructed on the main thread, so its messages are handled
     * there. That is where the dot views may be touched, which is why myThread only sends
     * messages.
     */
    public Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Log.v("zhaob", "---" + msg.arg1);
            switch (msg.what) {

            case DOT_TYPE_SELECTED:
                Log.v("zhaob", "EDIT_TYPE_SELECTED == " + msg.what);
                ImageView img = (ImageView) findViewById(msg.arg1);
                img.setBackgroundResource(R.drawable.welcome_dot_focus);
                break;
            case DOT_TYPE_NO_SELECTED:
                Log.v("zhaob", "EDIT_TYPE_NO_SELECTED == " + msg.what);
                ImageView img1 = (ImageView) findViewById(msg.arg1);
                img1.setBackgroundResource(R.drawable.welcome_dot);
                break;
            }
        }
    };

}
