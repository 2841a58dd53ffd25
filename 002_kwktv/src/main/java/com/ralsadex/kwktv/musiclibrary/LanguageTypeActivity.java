/*
 * Shows a list of song languages fetched over the network and opens a per-language screen inside
 * MainActivity's shared body layout. initfaces swaps in a loading layout with an animation and
 * starts mThread, which fills the static languageList and posts SUCESS or NOTSUCESS to
 * animHandler. On success animHandler restores the library layout, wires the tab buttons and list
 * in initfaces_ok, then posts to mUIHandler, which attaches ListAdapter. On failure a retry button
 * starts a new mThread. Tab buttons and item clicks replace the body view with the decor view of
 * an activity run in MainActivity.group's LocalActivityManager.
 */
package com.ralsadex.kwktv.musiclibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralsadex.kwktv.MainActivity;
import com.ralsadex.kwktv.R;
import com.ralsadex.kwktv.common.CreatUID;
import com.ralsadex.kwktv.common.PullDownView;

import java.io.IOException;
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

public class LanguageTypeActivity extends Activity implements
        PullDownView.OnPullDownListener, AdapterView.OnItemClickListener
{

    /**
     * Message code for mUIHandler only, kept apart from the animHandler codes below.
     */
    private static final int WHAT_DID_LOAD_DATA = 0;
    private PullDownView mPullDownView;
    private ListView mListView;
    private SimpleAdapter mAdapter;
    /**
     * Static, and replaced as a whole by each mThread run; ListAdapter and onItemClick read it on
     * the UI thread, so list positions index straight into it.
     */
    public static List<lxlist> languageList = new ArrayList<lxlist>( );
    String userID = null;
    ImageView load = null;
    Button reflashButton = null;

    /**
     * Message codes that mThread posts to animHandler to report whether any languages were parsed.
     */
    private final int SUCESS = 1;
    private final int NOTSUCESS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // initfaces replaces this layout at once with the loading layout; it comes back only when
        // animHandler handles SUCESS.
        setContentView(R.layout.music_library_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initfaces();
    }

    private void initfaces()
    {
        CreatUID getuid = new CreatUID( );
        userID = getuid.CreatUserID(this);

        setContentView(R.layout.loadmain);
        load = (ImageView) findViewById(R.id.ImageViewload);
        load.setBackgroundDrawable(MainActivity.mad);
        // Starting and then stopping leaves the drawable idle; preDrawListener restarts it on the
        // next draw pass of the loading view.
        MainActivity.mad.start( );
        MainActivity.mad.stop( );
        mThreadload = new mThread("Load");
        mThreadload.start( );
        // Hidden until a failure; a click hides it again and starts a new mThread, because a
        // Thread that has finished cannot be started a second time.
        reflashButton = (Button) findViewById(R.id.reflash);
        reflashButton.setVisibility(View.GONE);
        reflashButton.setOnClickListener(new View.OnClickListener( )
        {

            @Override
            public void onClick(View v) {
                mThreadload = new mThread("load");
                mThreadload.start( );
                load.setBackgroundDrawable(MainActivity.mad);
                MainActivity.mad.start( );
                MainActivity.mad.stop( );
                reflashButton.setVisibility(View.GONE);

            }
        });
        load.getViewTreeObserver( ).addOnPreDrawListener(preDrawListener);
    }

    ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener( )
    {

        @Override
        public boolean onPreDraw() {
            if (!MainActivity.mad.isRunning( ))
            {
                MainActivity.mad.start( );
            }
            return true;
        }
    };
    /**
     * The most recent loader thread; a retry replaces it without waiting for the old one.
     */
    mThread mThreadload;

    /**
     * Must run after setContentView(R.layout.music_library_layout), because every findViewById
     * here looks up views in that layout; animHandler keeps this order.
     */
    private void initfaces_ok()
    {

        Button new_song_btn = (Button) findViewById(R.id.new_song);
        Button songers_btn = (Button) findViewById(R.id.songers);
        Button hot_btn = (Button) findViewById(R.id.hot);
        Button theme_btn = (Button) findViewById(R.id.theme);
        Button languageType_btn = (Button) findViewById(R.id.language_type);
        // Marks this screen's own tab as the selected one.
        languageType_btn.setBackgroundResource(R.drawable.title_bar_fos);

        // Each tab follows one pattern: clear the body, start the target activity under a fixed
        // id, tag its decor view with that id, size it to the screen height minus 85 pixels (800
        // gives 715) and hand it to MainActivity.addlist before adding it to the body.
        new_song_btn.setOnClickListener(new View.OnClickListener( )
        {
            @Override
            public void onClick(View v) {
                MainActivity.bodyLayout.removeAllViews( );
                Intent intent = new Intent(
                        LanguageTypeActivity.this,
                        MusicLibraryActivity.class);
                View view = MainActivity.group.getLocalActivityManager( )
                        .startActivity("player",
                                intent)
                        .getDecorView( );
                view.setTag("player");
                DisplayMetrics dm = new DisplayMetrics( );
                getWindowManager( ).getDefaultDisplay( ).getMetrics(dm);
                int dmheight = dm.heightPixels;
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, dmheight - 85);
                view.setLayoutParams(param);
                MainActivity.addlist(view);
                MainActivity.bodyLayout.addView(view);
            }
        });
        // Same pattern, under the id "artist".
        songers_btn.setOnClickListener(new View.OnClickListener( )
        {
            @Override
            public void onClick(View v) {
                MainActivity.bodyLayout.removeAllViews( );
                Intent intent = new Intent(
                        LanguageTypeActivity.this,
                        ArtistActivity.class);
                View view = MainActivity.group.getLocalActivityManager( )
                        .startActivity("artist",
                                intent)
                        .getDecorView( );
                view.setTag("artist");
                DisplayMetrics dm = new DisplayMetrics( );
                getWindowManager( ).getDefaultDisplay( ).getMetrics(dm);
                int dmheight = dm.heightPixels;
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, dmheight - 85);
                view.setLayoutParams(param);
                MainActivity.addlist(view);
                MainActivity.bodyLayout.addView(view);
            }
        });

        // Same pattern, under the id "hot".
        hot_btn.setOnClickListener(new View.OnClickListener( )
        {

            @Override
            public void onClick(View arg0) {
                MainActivity.bodyLayout.removeAllViews( );
                Intent intent = new Intent(
                        LanguageTypeActivity.this,
                        MusicHotActivity.class);
                View view = MainActivity.group.getLocalActivityManager( )
                        .startActivity("hot", intent)
                        .getDecorView( );
                view.setTag("hot");
                DisplayMetrics dm = new DisplayMetrics( );
                getWindowManager( ).getDefaultDisplay( ).getMetrics(dm);
                int dmheight = dm.heightPixels;
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, dmheight - 85);
                view.setLayoutParams(param);
                MainActivity.addlist(view);
                MainActivity.bodyLayout.addView(view);
            }

        });

        // Same pattern, under the id "theme".
        theme_btn.setOnClickListener(new View.OnClickListener( )
        {
            @Override
            public void onClick(View v) {
                MainActivity.bodyLayout.removeAllViews( );
                Intent intent = new Intent(
                        LanguageTypeActivity.this,
                        ThemeActivity.class);
                View view = MainActivity.group.getLocalActivityManager( )
                        .startActivity("theme",
                                intent)
                        .getDecorView( );
                view.setTag("theme");
                DisplayMetrics dm = new DisplayMetrics( );
                getWindowManager( ).getDefaultDisplay( ).getMetrics(dm);
                int dmheight = dm.heightPixels;
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, dmheight - 85);
                view.setLayoutParams(param);
                MainActivity.addlist(view);
                MainActivity.bodyLayout.addView(view);
            }
        });

        // This screen is already showing, so its own tab does nothing.
        languageType_btn.setOnClickListener(new View.OnClickListener( )
        {
            @Override
            public void onClick(View v) {
            }
        });

        mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
        mPullDownView.setOnPullDownListener(this);

        // The list belongs to the PullDownView; its item clicks go to onItemClick.
        mListView = mPullDownView.getListView( );

        mListView.setOnItemClickListener(this);
    }

    /**
     * Built on the UI thread with the no-argument constructor, so it is bound to that thread's
     * looper and these view changes run there, not on mThread.
     */
    private Handler animHandler = new Handler( )
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case SUCESS:
                    load.clearAnimation( );
                    // The library layout must be back in place before initfaces_ok looks up its
                    // buttons and list.
                    setContentView(R.layout.music_library_layout);
                    initfaces_ok( );
                    //发送消息给mUIHandler 
                    Message msg1 = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
                    msg1.obj = null;
                    //发送消息
                    msg1.sendToTarget( );
                    break;
                case NOTSUCESS:
                    //提示没有网络重新加载
                    load.setBackgroundDrawable(MainActivity.madfail);
                    MainActivity.madfail.start( );
                    MainActivity.madfail.stop( );
                    reflashButton.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    private Handler mUIHandler = new Handler( )
    {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case WHAT_DID_LOAD_DATA:
                    Log.v("wjg",
                            "entern the handleMessage!");
                    setAdapter( );
                    break;
            }
        }
    };

    /**
     * Returns the response body only for HTTP 200; any other status, or a protocol or I/O error,
     * yields the empty string, so callers cannot tell a failed request from an empty body.
     */
    private String connServerForResult(String strUrl) {
        HttpGet httpRequest = new HttpGet(strUrl);
        Log.v("zxs", "StrURL==" + strUrl);
        String strResult = "";
        try {
            HttpClient httpClient = new DefaultHttpClient( );
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            if (httpResponse.getStatusLine( ).getStatusCode( ) == 200)
            {
                strResult = EntityUtils.toString(httpResponse.getEntity( ));
            }
        }
        catch (ClientProtocolException e) {
            e.printStackTrace( );
        } catch (IOException e) {
            e.printStackTrace( );
        }
        return strResult;
    }

    //解析语种列表数据
    private List<lxlist> parseJsonMulti(String strResult) {
        // Expects an object with a "result" key and a "yzlist" array of objects, each with a
        // "name"; an empty or malformed string ends in the JSONException catch and returns an
        // empty list.
        List<lxlist> list = new ArrayList<lxlist>( );
        Log.v("wjg", "strResult===" + strResult);

        try {
            JSONObject jsonObject = new JSONObject(strResult);
            Log.v("wjg",
                    "result==" + jsonObject.getString("result"));
            JSONArray jsonArray = jsonObject.getJSONArray("yzlist");
            for (int i = 0; i < jsonArray.length( ); i++)
            {
                lxlist bdl = new lxlist( );
                // A non-object element raises ClassCastException, which is not caught here and
                // reaches the catch in mThread.run as a failure.
                jsonObject = (JSONObject) jsonArray.opt(i);
                bdl.setLxname(jsonObject.getString("name"));
                list.add(bdl);
            }
        }
        catch (JSONException e)
        {
            System.out.println("Jsons parse error !");
            e.printStackTrace( );
        }
        return list;
    }

    private void setAdapter() {
        // A fresh adapter reads the static languageList directly, so it shows whatever the last
        // load stored there.
        mAdapter = new ListAdapter(this);
        mListView.setAdapter(mAdapter);
    }

    public static String language_name = null;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Log.v("wjg enter the Item Click",
                String.valueOf(position));
        Intent intent = new Intent(this,
                LanguageTypeContentActivity.class);
        Bundle bundle = new Bundle( );
        bundle.putString("language_name", languageList.get(position)
                .getLxname( ));
        intent.putExtras(bundle);
        language_name = languageList.get(position).getLxname( );
        Log.v("wjg language_name  = ", language_name);
        MainActivity.bodyLayout.removeAllViews( );

        // The activity id includes the position, so position 2 gives "yzlist2" and each language
        // has its own id in the LocalActivityManager.
        View view1 = MainActivity.group.getLocalActivityManager( )
                .startActivity("yzlist" + position, intent)
                .getDecorView( );
        view1.setTag("yzlist" + position);
        DisplayMetrics dm = new DisplayMetrics( );
        getWindowManager( ).getDefaultDisplay( ).getMetrics(dm);
        int dmheight = dm.heightPixels;
        // Same height rule as the tab buttons: screen height minus 85 pixels.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, dmheight - 85);
        view1.setLayoutParams(param);
        view1.invalidate( );
        MainActivity.addlist(view1);
        MainActivity.bodyLayout.addView(view1);
        MainActivity.cleanTitleList( );
        MainActivity.isShowBack(true);
        MainActivity.addTitleToList(language_name);
        MainActivity.setTitle(language_name);

    }

    /**
     * The superclass gets null data and a zero layout, but getCount, getItem and getView are
     * overridden to read languageList instead.
     */
    class ListAdapter extends SimpleAdapter
    {
        private LayoutInflater inflater;

        public ListAdapter(Context context) {
            super(context,
                    null,
                    0,
                    null,
                    null);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return languageList.size( );
        }

        @Override
        public Object getItem(int position) {
            return languageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // SimpleAdapter returns the position itself as the id.
            return super.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.list_item2,
                        null);
                holder = new ViewHolder( );
                holder.name = (TextView) convertView
                        .findViewById(R.id.name);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag( );
            }
            holder.name.setText(languageList.get(position)
                    .getLxname( ));
            return convertView;
        }
    }

    private static class ViewHolder
    {
        TextView name;
    }

    @Override
    public void onMore() {
    }

    /**
     * Inner, non-static class, so each instance is tied to an activity instance; parseJsonMulti
     * sets only the name, which leaves count at 0.
     */
    public class lxlist
    {
        private String languageName;

        public String getLxname()
        {
            return languageName;
        }

        public void setLxname(String languageName)
        {
            this.languageName = languageName;
        }

        private int count = 0;

        public void setLxnum(int count)
        {
            this.count = count;
        }

        public int getLxnum()
        {
            return count;
        }
    }

    //通过网络获取列表中的相关数据
    public class mThread extends Thread {
        /**
         * Runs off the UI thread and reports back only through animHandler messages, never by
         * touching views itself.
         */
        @Override
        public void run() {
            try {
                CreatUID getuid = new CreatUID( );
                userID = getuid.CreatUserID(LanguageTypeActivity.this);
                String result = CreatUID
                        .getMKVUrl(
                                "http://tclmvservice.kuwo.cn/ksing.s?type=yz&user="
                                        + userID,
                                3);
                // The list is assigned before the message is sent, so when animHandler and then
                // ListAdapter run they see the new data.
                languageList = parseJsonMulti(result);
                // An empty list, for example from an empty response, counts as a failure just like
                // an exception does.
                if (languageList.size( ) > 0)
                {

                    Message msg = animHandler.obtainMessage( );
                    msg.what = SUCESS;
                    animHandler.sendMessage(msg);
                }
                else
                {
                    Message msg = animHandler.obtainMessage( );
                    msg.what = NOTSUCESS;
                    animHandler.sendMessage(msg);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace( );
                // Drops any queued failure message before posting a new one, so at most one
                // NOTSUCESS is pending in animHandler.
                animHandler.removeMessages(NOTSUCESS);
                Message msg = animHandler.obtainMessage( );
                msg.what = NOTSUCESS;
                animHandler.sendMessage(msg);
            }
        }

        public mThread(String name) {
            super(name);
        }
    }

}
