/*
 * Phone-side remote screen for a song playing on a TV. onCreate opens the socket through
 * MainActivity.myService on a worker thread, makes updateHandler the service's handler and
 * requests the audio track. It then posts message 1 to listviewhandler, which rebuilds the
 * playlist and dismisses the loading dialog on the UI thread. Buttons send play, pause, next,
 * seek, record, track and volume commands through myService.mSocket. The service reports back with
 * Constant codes, which updateHandler turns into seek bar, time, label, icon and list updates. One
 * popup slider serves three volumes, and the vioceba field decides which one is set.
 */
package com.ralsadex.kwktv.playing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.kwktv.MainActivity;
import com.ralsadex.kwktv.R;
import com.ralsadex.kwktv.myplayer.VideoPlayerActivity;

public class MusicPlayerActivity extends Activity {
    private TextView time_end, time_begin;
    private SeekBar mseekbar;
    private SeekBar Vioce_SeekBa;
    private TextView Seekvioceba;
    private Button mic, mVolume, accompaniment;
    private TextView thismusic;
    private ImageButton mplay;
    private Handler handler;
    private PopupWindow mvolume_Pop;
    /**
     * Static, so the sizes written by getScreenSize are shared by every instance; controlHeight is
     * a quarter of the screen height.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private static int controlHeight = 0;
    private PlaylistAdapter mla;
    private Handler listviewhandler;
    Bitmap bg_bitmap;
    private ImageButton record;

    final int MAIN_ACTIVITY = 0;
    private final static int HIDE_CONTROLER = 1;
    private final static int SHOW_CONTROLER = 2;
    private final static int GONEXT = 3;
    private final static int GOLAST = 4;
    /**
     * Whether the TV is taken to be playing; the play button flips it, and the UPDATE_PAUSE,
     * UPDATE_RESUME and PLAYINGSTATUS messages overwrite it from the TV's side.
     */
    private boolean mplaying = true;
    /**
     * False only while the user drags the position bar, so that position reports from the TV do
     * not move the thumb under the finger.
     */
    private boolean mseekbar_eable = true;
    private boolean Isaccompaniment = true;
    /**
     * Selects which volume the shared popup slider sets on release: "vioce", "pvioce" or
     * "micvioce".
     */
    private String vioceba = "vioce";
    /**
     * Filled from the "ssain" extra; only the value "Main" makes openSocket get false.
     */
    String main = "";
    ProgressDialog Progressshow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.playing);
        listviewhandler = new updatelistviewHandler();
        getScreenSize();
        Bundle bun = getIntent().getExtras();
        // The starting intent must carry extras, because getExtras() returns null when there are
        // none.
        main = bun.getString("ssain");
        // Created before the worker thread starts, because that thread hands this handler to the
        // service; it is built on the UI thread, so its messages are handled there.
        handler = new updateHandler();
        Progressshow = new ProgressDialog(this);
        Progressshow.setMessage(getString(R.string.loading));
        Progressshow.show();
        // The socket work runs off the UI thread, and the list refresh is posted back through
        // listviewhandler because views may only be touched on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The constant is compared first, so a null main is simply not equal and leads to
                // openSocket(true).
                if ("Main".equals(main)) {
                    MainActivity.myService.openSocket(false);
                } else {
                    MainActivity.myService.openSocket(true);
                }
                MainActivity.myService.handler = handler;
                MainActivity.myService.handler_alive = true;
                MainActivity.myService.mSocket.GetAudioTrack();
                MainActivity.pl.firsttotv();
                // Dropping any pending refresh first keeps at most one queued; the 50 ms delay
                // lets the UI thread finish onCreate before the list is rebuilt.
                listviewhandler.removeMessages(1);
                Message msg = listviewhandler.obtainMessage();
                msg.what = 1;
                listviewhandler.sendMessageDelayed(msg, 50);
            }
        }).start();

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        thismusic = (TextView) findViewById(R.id.thismusic);
        thismusic.setTextSize(30);
        // The phone-side current song until the TV's list is shown with the TV's song.
        thismusic.setText(MainActivity.pl.getThis_music().getMUSIC_NAME());
        Button goback = (Button) findViewById(R.id.goback);
        goback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before finishing; onDestroy clears it again, so either exit path leaves
                // the flag false.
                MainActivity.myService.handler_alive = false;
                MusicPlayerActivity.this.finish();
                
            }
        });
        time_end = (TextView) findViewById(R.id.time_end);
        time_begin = (TextView) findViewById(R.id.time_begin);
        mseekbar = (SeekBar) findViewById(R.id.seekbar);
        mseekbar.setOnSeekBarChangeListener(seekBarListener);
        record = (ImageButton) findViewById(R.id.record);
        record.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared flag is flipped first and then decides which command goes out.
                // Record_ON and Record_OFF messages later set the flag and icon from the TV's
                // side.
                MainActivity.myService.isrecord = !MainActivity.myService.isrecord;
                if (MainActivity.myService.isrecord) {
                    MainActivity.myService.mSocket.StartRecord();
                    record.setImageResource(R.drawable.bo12);
                } else {
                    MainActivity.myService.mSocket.StopRecord();
                    record.setImageResource(R.drawable.bo11);
                }

            }
        });

        // The popup's content is inflated without a parent; its slider runs from 0 to 100 and
        // reports through sBarListener.
        View showinfo = getLayoutInflater().inflate(R.layout.showinfo2, null, false);
        Vioce_SeekBa = (SeekBar) showinfo.findViewById(R.id.seekbar);
        Vioce_SeekBa.setMax(100);
        Seekvioceba = (TextView) showinfo.findViewById(R.id.textView1);
        Vioce_SeekBa.setOnSeekBarChangeListener(sBarListener);
        mvolume_Pop = new PopupWindow(showinfo, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, true);
        mvolume_Pop.setFocusable(true);
        mvolume_Pop.setTouchable(true);
        mvolume_Pop.setOutsideTouchable(true);
        // The popup is made focusable and outside-touchable, and given a background drawable.
        mvolume_Pop.setBackgroundDrawable(new BitmapDrawable());
        mVolume = (Button) findViewById(R.id.mVolume);
        mVolume.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                vioceba = "vioce";
                // The slider starts at the value held in mcontrol.Volume_num at the moment of the
                // click.
                MainActivity.myService.mSocket.Get_Volume();
                Vioce_SeekBa.setProgress(MainActivity.myService.mcontrol.Volume_num);
                Seekvioceba.setText(getString(R.string.vnumher));
                // A popup that is already open is closed first, so each press shows it afresh,
                // centred in the window.
                if (mvolume_Pop.isShowing()) {
                    mvolume_Pop.dismiss();
                }
                mvolume_Pop.showAtLocation(v, Gravity.CENTER, 0, 0);
            }
        });
        mic = (Button) findViewById(R.id.Mic);
        mic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                vioceba = "micvioce";
                MainActivity.myService.mSocket.Get_MicVolume();
                Vioce_SeekBa.setProgress(MainActivity.myService.mcontrol.Vmic_num);
                Seekvioceba.setText(getString(R.string.micnumber));
                if (mvolume_Pop.isShowing()) {
                    mvolume_Pop.dismiss();
                }
                mvolume_Pop.showAtLocation(v, Gravity.CENTER, 0, 0);
            }
        });
        Button pqyl = (Button) findViewById(R.id.pqyl);
        pqyl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                vioceba = "pvioce";
                MainActivity.myService.mSocket.Get_AccomVolume();
                Vioce_SeekBa.setProgress(MainActivity.myService.mcontrol.Vaccom_num);
                Seekvioceba.setText(getString(R.string.pqnumher));
                if (mvolume_Pop.isShowing()) {
                    mvolume_Pop.dismiss();
                }
                mvolume_Pop.showAtLocation(v, Gravity.CENTER, 0, 0);
            }
        });

        Button phplay = (Button) findViewById(R.id.phplay);
        phplay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The song is handed over to the phone: the phone side is marked as playing, the
                // local video player opens, the TV is told the phone left, the link is dropped and
                // this screen closes.
                MainActivity.pl.playingnowphone();
                Intent intent = new Intent(MusicPlayerActivity.this, VideoPlayerActivity.class);
                startActivity(intent);
                MainActivity.myService.mSocket.phone_exit();
                MainActivity.myService.disconnettotv();
                MusicPlayerActivity.this.finish();
            }
        });
        accompaniment = (Button) findViewById(R.id.Accompaniment);
        accompaniment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                change_audiotrack();
            }
        });
        mplay = (ImageButton) findViewById(R.id.mplay);
        // The pause icon matches the initial mplaying of true.
        mplay.setImageResource(R.drawable.ic_pause);
        mplay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The command follows the local flag, which is then flipped at once without
                // waiting for a reply; later status messages from the TV overwrite it.
                if (mplaying) {
                    MainActivity.myService.mSocket.Pause();
                } else {

                    MainActivity.myService.mSocket.Play();
                }
                mplaying = !mplaying;
            }
        });
        ImageButton mplaynext = (ImageButton) findViewById(R.id.imageView3);
        mplaynext.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Debounce: each tap cancels the pending GONEXT and reposts it 500 ms
                        // later. Taps at 0 ms and 300 ms therefore send a single Next at 800 ms.
                        mHandler.removeMessages(GONEXT);
                        Message msg = mHandler.obtainMessage();
                        msg.what = GONEXT;
                        mHandler.sendMessageDelayed(msg, 500);

                    }

                });
        listView1 = (ListView) findViewById(R.id.listView1);
        setlistview();
        listView1.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            	// arg2 is the tapped row's position in the playlist; the choice is sent to the TV
            	// and the rows are redrawn.
            	MainActivity.pl.playingnowtv(arg2);
            	MainActivity.myService.sendlist();
            	mla.notifyDataSetChanged();
            }
        });

    }

    public void setlistview() {
        
        // A new adapter is built over the current link list each time and is given updateHandler.
        mla = new PlaylistAdapter(this, MainActivity.pl.getLinks(), handler);
        listView1.setAdapter(mla);

     

    }

    /**
     * Both branches send the same toggle command; only the button label depends on the new state.
     */
    private void change_audiotrack() {
        Isaccompaniment = !Isaccompaniment;
        if (Isaccompaniment) {
            accompaniment.setText(getString(R.string.pqnum));
            MainActivity.myService.mSocket.ChangeAudioTrack();
        } else {
            accompaniment.setText(getString(R.string.yqnum));
            MainActivity.myService.mSocket.ChangeAudioTrack();
        }
    }

    /**
     * Same toggle as change_audiotrack but without a command, for a track change that the TV has
     * already made.
     */
    private void change_audiotrack_servic() {
        Isaccompaniment = !Isaccompaniment;
        if (Isaccompaniment) {
            accompaniment.setText(getString(R.string.pqnum));
        } else {
            accompaniment.setText(getString(R.string.yqnum));
        }
    }

    @SuppressWarnings("deprecation")
    private void getScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        screenHeight = display.getHeight();
        screenWidth = display.getWidth();
        // For example, a height of 1920 gives a controlHeight of 480.
        controlHeight = screenHeight / 4;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The switch has no cases, so every key falls through to the default handling.
        switch (event.getKeyCode()) {

            default:
                break;
        }

        return super.onKeyDown(keyCode, event);

    }

    private void hideControllerDelay() {
        // Posts HIDE_CONTROLER after TIME (5000 ms); mHandler's HIDE_CONTROLER case takes no
        // action.
        mHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is closed if the screen is destroyed before the list arrives.
        if (Progressshow.isShowing()) {
            Progressshow.dismiss();
        }
        MainActivity.myService.handler_alive = false;
        Log.v("7", "onDestroy  musicplayer");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Created during field initialisation, so it is bound to the thread that constructs the
     * activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HIDE_CONTROLER:

                    break;
                case SHOW_CONTROLER:
                    // Each SHOW_CONTROLER schedules a hide 5000 ms later.
                    hideControllerDelay();
                    break;
                case GONEXT:
                    MainActivity.myService.mSocket.Next();
                    Log.v("7", "next");
                    break;
                case GOLAST:
                    break;
                default:
                    break;

            }
            super.handleMessage(msg);
        }
    };

    private class updatelistviewHandler extends Handler {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    setlistview();
                    // Replaces the phone-side song name set in onCreate with the TV's current
                    // song.
                    thismusic.setText(MainActivity.pl.getThis_musictv().getMUSIC_NAME());
                    if (Progressshow.isShowing()) {
                        Progressshow.dismiss();
                    }

                    break;

            }

        }

    }

    @SuppressWarnings("deprecation")
    private class updateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            String str = null;
            switch (msg.what) {
                case Constant.UPDATE_PLAYING:
                    break;
                case Constant.UPDATE_TIME_END:
                    // The end time is used unchanged as the bar's maximum, so progress, the labels
                    // and SeekTo all share one unit. Fed to changetoString, 245000 gives "04:05".
                    int end = MainActivity.myService.gettime_end();
                    str = changetoString(end);
                    mseekbar.setMax(end);
                    time_end.setText(str);
                    break;
                case Constant.UPDATE_TIME_BEGIN:
                    // While the user drags, neither the bar nor the label follows the TV; the
                    // time label follows the thumb through onProgressChanged.
                    if (mseekbar_eable) {
                        mseekbar.setProgress(MainActivity.myService.gettime_begin());
                        time_begin.setText(changetoString(MainActivity.myService.gettime_begin()));
                    }
                    break;
                case Constant.UPDATE_AUDIOTRACK:
                    change_audiotrack_servic();
                    break;
                case Constant.UPDATE_PAUSE:
                    mplaying = false;
                    mplay.setImageResource(R.drawable.bo1);
                    break;
                case Constant.UPDATE_RESUME:
                    mplaying = true;
                    mplay.setImageResource(R.drawable.ic_pause);
                    break;
                case Constant.NEXT:
                    thismusic.setText(MainActivity.pl.getThis_musictv().getMUSIC_NAME());
                    mla.notifyDataSetChanged();
                    break;
                case Constant.NOTONLIVE:
                    // A lost TV link shows a message and closes the screen.
                    Toast.makeText(MusicPlayerActivity.this,
                            MusicPlayerActivity.this.getString(R.string.distconnettotv), 1000)
                            .show();
                    MusicPlayerActivity.this.finish();
                    break;
                case Constant.FORWARD:
                    thismusic.setText(MainActivity.pl.getThis_musictv().getMUSIC_NAME());
                    break;
                case Constant.RELASHMUSICLIST:
                    break;
                case Constant.AUDIOTRACK:
                    // Track 0 selects the first fixed label and sets accompaniment on; any other
                    // value selects the second label and sets it off.
                    if (MainActivity.myService.track == 0) {
                        accompaniment.setText("伴唱");
                        Isaccompaniment = true;
                    } else {
                        accompaniment.setText("原唱");
                        Isaccompaniment = false;
                    }
                    break;
                case Constant.PLAYINGSTATUS:
                    // Status 0 shows the play icon and 1 the pause icon; any other value leaves
                    // both the icon and the flag unchanged.
                    if (MainActivity.myService.playingstatus == 0) {
                        mplay.setImageResource(R.drawable.bo1);
                        mplaying = false;
                    } else if (MainActivity.myService.playingstatus == 1) {
                        mplay.setImageResource(R.drawable.ic_pause);
                        mplaying = true;
                    }
                    break;
                case Constant.REFLASH_LIST:
                    // The adapter's list is swapped for the current links and reordered before the
                    // rows are redrawn.
                    if (mla != null) {
                        mla.listmap=MainActivity.pl.getLinks();
            			mla.neworder();
            			mla.notifyDataSetChanged();
            		}
                    break;
                case Constant.Record_ON:
                    MainActivity.myService.isrecord = true;
                    record.setImageResource(R.drawable.bo12);
                    break;
                case Constant.Record_OFF:
                    MainActivity.myService.isrecord = false;
                    record.setImageResource(R.drawable.bo11);
                    break;
            }
        }
    }

    /**
     * Integer division drops the milliseconds, and minutes are not wrapped into hours: 3725000
     * gives 3725 s, which formats as "62:05".
     */
    private String changetoString(int time) {
        String str = "";
        time = time / 1000;
        int min = time / 60;
        int sec = time % 60;
        str = formate(min) + ":" + formate(sec);
        return str;
    }

    private String formate(int time) {
        String str = "";
        // Values below 10 get a leading zero, so 5 becomes "05" and 12 stays "12".
        if (time < 10) {
            str = "0" + time;
        } else {
            str = time + "";
        }
        return str;
    }

    private OnSeekBarChangeListener sBarListener = new OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        // Only the final position on release is sent. "vioce" sets the main volume, "pvioce" the
        // accompaniment and any other value the microphone.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (vioceba.equals("vioce")) {
                MainActivity.myService.setVolume(seekBar.getProgress());
            } else {
                if (vioceba.equals("pvioce")) {
                    MainActivity.myService.setaccVolume(seekBar.getProgress());
                    Log.v("7", "" + seekBar.getProgress() + " =伴音量");
                } else {
                    MainActivity.myService.setmicVolume(seekBar.getProgress());
                }

            }
        }

    };
    private OnSeekBarChangeListener seekBarListener = new OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            time_begin.setText(changetoString(progress));

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops TV position reports from moving the bar until the drag ends.
            mseekbar_eable = false;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Sends the released position, in the same unit as the bar's maximum, then lets TV
            // reports drive the bar again.
            MainActivity.myService.mSocket.SeekTo(seekBar.getProgress());
            mseekbar_eable = true;
        }

    };
    /**
     * Delay in milliseconds before a HIDE_CONTROLER message is handled.
     */
    private static final int TIME = 5000;
	public ListView listView1;
}
