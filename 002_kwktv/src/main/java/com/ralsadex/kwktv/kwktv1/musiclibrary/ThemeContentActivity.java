/*
 * Shows the songs of one music theme, loaded from a web service 30 at a time, and lets the user
 * act on any song through a menu. A loader thread fetches the first page while a loading animation
 * shows, then hands off to animHandler, which swaps in the list layout and triggers mUIHandler to
 * bind the adapter. Further pages are fetched by GetMoreThread when the pull-down view asks for
 * more, and the results are appended on the UI thread. Tapping a row opens a dialog whose entries
 * either send the song to the TV, play it on the phone, or add it to a saved list.
 */
package com.ralsadex.kwktv.kwktv1.musiclibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.ralsadex.kwktv.R;
import com.ralsadex.kwktv.common.PullDownView;
import com.ralsadex.kwktv.kwktv1.MainActivity;
import com.ralsadex.kwktv.kwktv1.common.CreatUID;
import com.ralsadex.kwktv.kwktv1.common.ListAdapter;
import com.ralsadex.kwktv.kwktv1.common.MusicInfList;
import com.ralsadex.kwktv.kwktv1.common.MusicList;
import com.ralsadex.kwktv.kwktv1.common.MyList;
import com.ralsadex.kwktv.kwktv1.mylist.MyListHelper;
import com.ralsadex.kwktv.kwktv1.myplayer.VideoPlayerActivity;
import com.ralsadex.kwktv.kwktv1.playing.PrepareGotoTV;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeContentActivity extends Activity implements PullDownView.OnPullDownListener,
        AdapterView.OnItemClickListener {
    /**
     * What codes handled by mUIHandler; animHandler uses SUCESS/NOTSUCESS, and since the two
     * handlers are separate the shared value 1 does not clash.
     */
    private static final int WHAT_DID_LOAD_DATA = 0;
    private static final int WHAT_DID_MORE = 1;
    private static final int SHOW_WINDOWS = 200;
/**
 * Dialog labels, rebuilt on each tap so that index i matches mylists.get(i).
 */
private String[]aryShop;
    private PullDownView mPullDownView;
    private ListView mListView;
  private ArrayList<MyList> mylists = new ArrayList<MyList>();
    /**
     * Backing list of the adapter; it is replaced wholesale by the first-page load and appended to
     * by later pages, and set to null in onDestroy.
     */
    List<MusicInfList> ThemeSongList = new ArrayList<MusicInfList>();

    String themeName;
    private SimpleAdapter mAdapter;
    private MusicInfList tmpList;
    private PopupWindow popupWindow;
    private ListView poplist;
    private PopAdapter popAdapter = null;
    private MyListHelper myListHelper; // 数据库
   private MusicInfList selectedSong; //选中的歌曲
    private boolean isneedrefresh = false;
    String userID = null;
    private GetMoreThread getMoreThred = null;
    /**
     * Index of the last page requested; the first page is pn=0, so the first onMore asks for pn=1.
     */
    private int page = 0;
    /**
     * Base query URL, assigned by the first-page loader; GetMoreThread builds its request from it,
     * so paging only works after that loader has run.
     */
    private String url = null;
    mThread mThreadload;
    ImageView load = null;
    Button reflashButton = null;

    private final int SUCESS = 1;
    private final int NOTSUCESS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_bd_layout);
        myListHelper = new MyListHelper(this);
        initfaces();

    }

    // 显示加载画面并启动加载线程
    private void initfaces() {

        // Whenever the extra differs from ThemeActivity.themeName, the static value is used
        // instead, so the static value decides which theme is loaded.
        themeName = this.getIntent().getExtras().getString("themeName");
        if (!themeName.equals(ThemeActivity.themeName)) {
            themeName = ThemeActivity.themeName;
        }
        setContentView(R.layout.loadmain);
        load = (ImageView) findViewById(R.id.ImageViewload);
        load.setBackgroundDrawable(MainActivity.mad);
        // The animation is started and stopped at once; preDrawListener restarts it on the next
        // draw, which keeps it running while the loader works.
        MainActivity.mad.start();
        MainActivity.mad.stop();
        mThreadload = new mThread("Load");
        mThreadload.start();
        reflashButton = (Button) findViewById(R.id.reflash);
        reflashButton.setVisibility(View.GONE);
        // Retry after a failed load starts a fresh loader and hides the button again until the
        // next failure.
        reflashButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mThreadload = new mThread("load");
                mThreadload.start();
                load.setBackgroundDrawable(MainActivity.mad);
                MainActivity.mad.start();
                MainActivity.mad.stop();
                reflashButton.setVisibility(View.GONE);
            }
        });
        load.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    // 加载成功后初始化列表
    private void initfaces_ok() {
        // Only valid after animHandler has set the list layout, because these views do not exist
        // in the loading layout.
        mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
        mPullDownView.setOnPullDownListener(this);

        mListView = mPullDownView.getListView();
        mListView.setOnItemClickListener(this);
        CreatUID getuid = new CreatUID();
        userID = getuid.CreatUserID(this);
        isneedrefresh = true;

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Resets paging, and clearing getMoreThred makes any in-flight page thread fail its
        // identity check and drop its result.
        page = 0;
        getMoreThred = null;
        // Drops a page result that is already queued so that it cannot be appended to the reloaded
        // list.
        mUIHandler.removeMessages(WHAT_DID_MORE);
        initfaces();
        super.onNewIntent(intent);
    }

    /**
     * Returns the response body only for HTTP 200; any other status or an I/O error gives an empty
     * string.
     */
    private String connServerForResult(String strUrl) {

        HttpGet httpRequest = new HttpGet(strUrl);
        String strResult = "";
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            // 请求成功
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                // 取得返回的字符串
                strResult = EntityUtils.toString(httpResponse.getEntity());
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        }
        return strResult;
    }

    /**
     * Parse errors are caught here, so bad JSON yields an empty list, or a partial one if a later
     * item lacks a field, instead of an exception.
     */
    private List<MusicInfList> parseJsonMulti_Theme(String strResult) {
        List<MusicInfList> list = new ArrayList<MusicInfList>();
        try {
            JSONObject jsonMulti = new JSONObject(strResult);
            JSONArray jsonObjs = jsonMulti.getJSONArray("songlist");
            for (int i = 0; i < jsonObjs.length(); i++) {
                MusicInfList bdl = new MusicInfList();
                JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
                // Numbering restarts at 1 for every page, because i counts within this response
                // only.
                bdl.setNUM(i + 1);
                bdl.setID(jsonObj.getString("id"));
                bdl.setName(jsonObj.getString("name"));
                bdl.setAlbum(jsonObj.getString("album"));
                bdl.setArtist(jsonObj.getString("artist"));
                list.add(bdl);

            }
        } catch (JSONException e) {
            System.out.println("Jsons parse error !");
            e.printStackTrace();
        }
        return list;
    }


    @Override
    public void onMore() {
        // A new page request starts only when no page thread is alive, so repeated pulls cannot
        // fetch the same page twice at once.
        if (getMoreThred == null) {
            page++;
            getMoreThred = new GetMoreThread(page);
            getMoreThred.start();
        } else if (!getMoreThred.isAlive()) {
            page++;
            getMoreThred = new GetMoreThread(page);
            getMoreThred.start();
        }
    }

    // 加载下一页
    class GetMoreThread extends Thread {
        private String page;

        public GetMoreThread(int page) {
            this.page = page + "";

        }

        public void run() {
            String urlCmd = null;
            try {
                // Same query as the first page except for pn; for example page 2 sends pn=2 with
                // rn=30.
                urlCmd = url + userID + "&name=" + URLEncoder.encode(themeName, "utf-8")
                        + "&order=hot" + "&pn=" + page + "&rn=30&enc=utf-8";
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            List<MusicInfList> tempList = null;
            try {
                String result = CreatUID.getMKVUrl(urlCmd, 3, "utf-8");
                // Checks for a "songlist" array beforehand, because the parser would swallow its
                // absence; a missing array throws here and leaves tempList null, which tells the
                // handler the fetch failed.
                new JSONObject(result).getJSONArray("songlist");
                tempList = parseJsonMulti_Theme(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Discards results from a thread that onNewIntent has replaced or cleared.
            if (this != getMoreThred) {
                return;
            }
            Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
            msg.obj = tempList;
            msg.sendToTarget();
        }
    }

    private Handler mUIHandler = new Handler(new Handler.Callback() {

        @SuppressWarnings("unchecked")
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                // Runs only after initfaces_ok, since setAdapter needs mListView from the list
                // layout.
                case WHAT_DID_LOAD_DATA:
                    setAdapter(0);
                    // Automatic fetching is turned off, so more pages load only on the user's
                    // pull.
                    mPullDownView.enableAutoFetchMore(false, 1);
                    mPullDownView.notifyDidLoad();
                    break;
                case WHAT_DID_MORE:
                    // A late page result after onDestroy finds the list null and is ignored.
                    if (ThemeSongList == null) {
                        break;
                    }
                    List<MusicInfList> moreData = (List<MusicInfList>) msg.obj;
                    if (moreData == null) {
                        // Rolls page back so that the next pull asks for the same page again; for
                        // example a failed pn=3 leaves page at 2.
                        page--;
                        mPullDownView.notifyDidMore();
                        break;
                    }
                    for (int i = 0; i < moreData.size(); i++) {
                        ThemeSongList.add(moreData.get(i));
                    }
                    mAdapter.notifyDataSetChanged();
                    mPullDownView.notifyDidMore();
                    // A short page means the server has no more songs; for example 12 items on
                    // pn=2 shows the end-of-list toast.
                    if (moreData.size() != 30) {
                        Toast.makeText(ThemeContentActivity.this, getString(R.string.loadend), 0).show();
                    }
                    break;

                case SHOW_WINDOWS:
                    View obj = (View) msg.obj;

                    Bundle bdl = msg.getData();
                    // The row position comes from the bundle set in onItemClick and indexes the
                    // current ThemeSongList.
                    tmpList = ThemeSongList.get(Integer.parseInt(bdl.get("position").toString()));
                    selectedSong = tmpList;
                    ThemeContentActivity.this.getlists();
                     aryShop = new String[ThemeContentActivity.this.mylists.size()];
                    for (int i = 0; i < ThemeContentActivity.this.mylists.size(); i++)
                    {
                        ThemeContentActivity.this.aryShop[i] = ((MyList)ThemeContentActivity.this.mylists.get(i)).getLISTNAME();
                    }

                    new AlertDialog.Builder(ThemeContentActivity.this).setTitle(getString(R.string.musicitem)).
                            setItems(aryShop, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The first two entries are the fixed "share" and "playnow"
                                    // items from getlists; any other id is a saved list.
                                    if("share".equals(mylists.get(which).getLISTID())){
                                        MusicList mul = new MusicList();
                                        mul.setLISTID("0");
                                        mul.setALBUM(selectedSong.getAlbum());
                                        mul.setARTIST(selectedSong.getArtist());
                                        mul.setMUSIC_NAME(selectedSong.getName());
                                        mul.setMUSICID(selectedSong.getID());

                                        MainActivity.pl.playimmediatelytv(mul);
                                        PrepareGotoTV ptv = new PrepareGotoTV(ThemeContentActivity.this);
                                        mAdapter.notifyDataSetChanged();
                                        ptv.send();
                                    }else{
                                        MusicList mul = new MusicList();
                                        // Plays on the phone with list id "0", then opens the
                                        // player screen.
                                        if("playnow".equals(mylists.get(which).getLISTID())){
                                            mul.setLISTID("0");
                                            mul.setALBUM(selectedSong.getAlbum());
                                            mul.setARTIST(selectedSong.getArtist());
                                            mul.setMUSIC_NAME(selectedSong.getName());
                                            mul.setMUSICID(selectedSong.getID());
                                            MainActivity.pl.playimmediatelyphone(mul);
                                            mAdapter.notifyDataSetChanged();
                                            Intent intent = new Intent(ThemeContentActivity.this,VideoPlayerActivity.class);
                                            startActivity(intent);
                                        }else{
                                            // Stores the song in the chosen saved list in the
                                            // database.
                                            mul.setLISTID(mylists.get(which).getLISTID());
                                            mul.setALBUM(selectedSong.getAlbum());
                                            mul.setARTIST(selectedSong.getArtist());
                                            mul.setMUSIC_NAME(selectedSong.getName());
                                            mul.setMUSICID(selectedSong.getID());
                                            myListHelper.open();
                                            myListHelper.create_musiclist(mul);
                                            myListHelper.close();
                                            // List "0" is also pushed to the shared player's
                                            // queue, so that the current play list updates at
                                            // once.
                                            if("0".equals(mylists.get(which).getLISTID())){
                                                MainActivity.pl.addmuisctolist(mul);
                                            }
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }).show();
                    break;
            }
            return false;
        }
    });


    private void setAdapter(int i) {
      mAdapter = new ListAdapter(this, i, ThemeSongList, mUIHandler);
        mListView.setAdapter(mAdapter);
    }

    // 绘制前确保加载动画在运行
    ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

        @Override
        public boolean onPreDraw() {
            // Restarts the shared loading animation on each draw if it has stopped, including
            // right after initfaces stops it.
            if (!MainActivity.mad.isRunning()) {
                MainActivity.mad.start();
            }
            return true;
        }
    };

    // 加载第一页
    public class mThread extends Thread {
        /**
         * Runs in the background: it fetches page pn=0, then reports to animHandler whether the
         * fetch succeeded.
         */
        public mThread(String name) {
            super(name);
        }

        public void run() {
            try {
                CreatUID getuid = new CreatUID();
                userID = getuid.CreatUserID(ThemeContentActivity.this);
                url = "http://mvservice.example/ksing.s?type=zt&user=";
                String firstUrl = url;
                try {
                    firstUrl = url + userID + "&name="
                            + URLEncoder.encode(themeName, "utf-8") + "&order=hot"
                            + "&pn=0&rn=30&enc=utf-8";
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Retries are delegated to getMKVUrl with a count of 3; an exception here takes
                // the failure path.
                String result = CreatUID.getMKVUrl(firstUrl, 3, "utf-8");
                // An empty or unparsable response still counts as success, because the parser
                // returns an empty list rather than throwing.
                ThemeSongList = parseJsonMulti_Theme(result);
                Message msg = animHandler.obtainMessage();
                msg.what = SUCESS;
                animHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                // Removes any failure message still queued, so that only one failure is handled
                // per attempt.
                animHandler.removeMessages(NOTSUCESS);
                Message msgx = animHandler.obtainMessage();
                msgx.what = NOTSUCESS;
                animHandler.sendMessage(msgx);
            }
        }
    }
    /**
     * Runs on the UI thread, turning the loader's result into either the list screen or the
     * failure screen with its retry button.
     */
    private Handler animHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SUCESS:
                    load.clearAnimation();
                    setContentView(R.layout.music_bd_layout);
                    initfaces_ok();
                    // Posted after initfaces_ok so that the adapter is bound to the newly created
                    // list view.
                    Message msg2 = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
                    msg2.obj = null;
                    msg2.sendToTarget();
                    break;
                case NOTSUCESS:
                    load.setBackgroundDrawable(MainActivity.madfail);
                    MainActivity.madfail.start();
                    MainActivity.madfail.stop();
                    reflashButton.setVisibility(View.VISIBLE);
                    break;
            }
            return false;
        }

    });
    @Override
    protected void onDestroy() {
        // Nulling the lists lets the WHAT_DID_MORE handler detect a destroyed activity.
        mylists.clear();
        mylists=null;
        ThemeSongList.clear();
        ThemeSongList = null;
        mAdapter = null;
        Log.v("7" , "onDestroy  主题");
        super.onDestroy();
    }

    /**
     * Builds the dialog entries as share, play now, then each saved list prefixed with the "add
     * to" text. The loop shifts each saved list two slots to the right; for example, saved lists
     * [A,B] become [A,B,share,playnow] and then [A',B',A',B'], and the final two sets give
     * [share,playnow,A',B']. With no saved lists the result is just [share,playnow].
     */
    private void getlists()
    {
//本地歌单的列表

        myListHelper.open();
        mylists =  myListHelper.getMyLists_nohave();
        myListHelper.close();

        MyList myl = new MyList();
        myl.setLISTID("share");
        myl.setLISTNAME(getString(R.string.sharetotv));
        MyList playnow = new MyList();
        playnow.setLISTID("playnow");
        playnow.setLISTNAME(getString(R.string.playnow));
        mylists.add(myl);
        mylists.add(playnow);
        // Walks backwards so that each shifted item is read before its old slot is overwritten;
        // the share entry is skipped, which leaves only the saved lists prefixed.
        for(int i=mylists.size()-1;i>0;i--){
            if(!(mylists.get(i-1).getLISTID().equals("share"))){
                mylists.get(i-1).setLISTNAME(getString(R.string.addto) + mylists.get(i-1).getLISTNAME());
                mylists.set(i+1, mylists.get(i-1));
            }
        }
        mylists.set(0,myl);
        mylists.set(1,playnow);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Defers the dialog to mUIHandler, passing the tapped row's view and its position in the
        // bundle.
        Message msg = mUIHandler.obtainMessage(SHOW_WINDOWS);
        msg.obj = arg1;
        Bundle bundle = new Bundle();
        bundle.putInt("position", arg2);
        msg.setData(bundle);
        msg.sendToTarget();
    }

}
