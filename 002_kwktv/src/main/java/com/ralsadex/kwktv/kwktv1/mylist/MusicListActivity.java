/*
 * Shows the songs of one list in a ListView and runs whichever action the user picks from a popup
 * for the tapped song. initfaces loads the songs: list id "0" takes them from the live play list
 * MainActivity.pl, and any other id reads them from the database through MyListHelper. A tap
 * stores the song and its position in static fields and posts POPUP to mHandler. The popup's
 * choice goes to playinglist for list "0" or to otherlist for any other list. mHandler is also
 * given to MainActivity.cleanHandler and to the service's listmHandler, so code outside this
 * activity can post REFLASH_LIST or CLEAN_LIST to it.
 */
package com.ralsadex.kwktv.kwktv1.mylist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.kwktv.R;
import com.ralsadex.kwktv.kwktv1.MainActivity;
import com.ralsadex.kwktv.kwktv1.common.MusicList;
import com.ralsadex.kwktv.kwktv1.myplayer.VideoPlayerActivity;
import com.ralsadex.kwktv.kwktv1.playing.PrepareGotoTV;

import java.util.ArrayList;
import java.util.List;

public class MusicListActivity
  extends Activity
{
  public static final int CLEAN_LIST = 100;
  private static final int MYLIST_ACTIVITY = 1;
  public static final int POPUP = 222;
  public static final int REFLASH_LIST = 333;
  /**
   * Popup menu labels, set in initfaces for each kind of list. Actions are chosen by comparing the
   * label at the chosen index with string resources, so the text of each label decides which
   * branch runs.
   */
  private static String[] array = null;
  public static String id;
  public static ListView listView1;
  /**
   * Song and position last tapped; onItemClick sets both before posting POPUP, and the action
   * methods read them when the dialog answers.
   */
  public static MusicList thismusic;
  public static int thisnum;
  private MyListHelper dbHelper;
  /**
   * Handler on the main thread that receives POPUP from taps and REFLASH_LIST or CLEAN_LIST from
   * the service and MainActivity; any other code is ignored.
   */
  private Handler mHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
      default: 
        return;
      case POPUP: 
        new AlertDialog.Builder(MusicListActivity.this).setTitle(MusicListActivity.this.getString(R.string.musicitem)).setItems(MusicListActivity.array, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            // The static MyListActivity.listid, not this activity's id, picks the branch; "0"
            // means the live play list.
            if (MyListActivity.listid.equals("0"))
            {
              MusicListActivity.this.playinglist(which);
              return;
            }
            MusicListActivity.this.otherlist(which, MusicListActivity.this.mulist);
          }
        }).show();
        return;
      case REFLASH_LIST: 
        if (MusicListActivity.this.mla != null) {
          MusicListActivity.this.mla.notifyDataSetChanged();
        }
        return;
      // CLEAN_LIST empties the current list both in the database and, for list "0", in the live
      // play list. It then shows an empty adapter.
      case CLEAN_LIST: 
        MusicListActivity.this.dbHelper.open();
        MusicListActivity.this.dbHelper.deleteMusicListbylistID(MyListActivity.listid);
        MusicListActivity.this.dbHelper.close();
        if (MyListActivity.listid.equals("0"))
        {
          MainActivity.pl.clean();
          MainActivity.pl.setThis_num(0);
        }
        MusicListActivity.this.mla = new MusiclistAdapter(MusicListActivity.this, new ArrayList(), MusicListActivity.this.mHandler);
        MusicListActivity.listView1.setAdapter(MusicListActivity.this.mla);
        // For list "0", setThis_num(0) ran just before, so this selects the top row.
        MusicListActivity.listView1.setSelection(MainActivity.pl.getThis_num());
        return;
      }
    }
  };
  private List<MusicList> mulist;
  private MusiclistAdapter mla = null;
  private TextView poptextView1 = null;
  
  private void initfaces()
  {
    MainActivity.cleanHandler = this.mHandler;
    // The intent's "id" extra is replaced whenever it differs from MyListActivity.listid, so the
    // static listid always wins; getExtras() returning null would throw here.
    id = getIntent().getExtras().getString("id");
    if (!id.equals(MyListActivity.listid)) {
      id = MyListActivity.listid;
    }
    this.dbHelper = new MyListHelper(this);
    if (id.equals("0"))
    {
      this.mulist = MainActivity.pl.getLinks();
      // The third label is priority for the play list and addtoplaylist for stored lists; the
      // other three labels are the same in both.
      array = new String[] { getString(R.string.sharetotv), getString(R.string.playnow), getString(R.string.priority), getString(R.string.del) };
    }
    else
    {
      array = new String[] { getString(R.string.sharetotv), getString(R.string.playnow), getString(R.string.addtoplaylist), getString(R.string.del) };
      this.dbHelper.open();
      this.mulist = this.dbHelper.getMusicLists(id);
      this.dbHelper.close();
    }
    // Numbers rows from 1 in list order, for example three songs get order 1, 2 and 3.
    int i = 0;
    while (i < this.mulist.size())
    {
      this.mulist.get(i).order = (i + 1);
      i += 1;
    }
    this.mla = new MusiclistAdapter(this, this.mulist, this.mHandler);
    listView1 = (ListView)findViewById(R.id.listView1);
    listView1.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long rowId)
      {
        // The position indexes mulist because the adapter was built on that list.
        MusicListActivity.thismusic = MusicListActivity.this.mulist.get(position);
        MusicListActivity.thisnum = position;
        Message msg = MusicListActivity.this.mHandler.obtainMessage();
        msg.what = POPUP;
        MusicListActivity.this.mHandler.sendMessage(msg);
      }
    });
    listView1.setAdapter(this.mla);
    listView1.setSelection(MainActivity.pl.getThis_num());
  }
  
  private void otherlist(int position, List<MusicList> list)
  {
    // The tapped object from this list is relabelled to list "0" and then added both to the live
    // play list and to the database as a new row.
    if (array[position].equals(getString(R.string.addtoplaylist)))
    {
      thismusic.setLISTID("0");
      MainActivity.pl.addmuisctolist(thismusic);
      this.dbHelper.open();
      this.dbHelper.create_musiclist(thismusic);
      this.dbHelper.close();
      this.mla.notifyDataSetChanged();
      return;
    }
    // The priority label is never in this activity's array for stored lists, so that choice does
    // nothing here.
    if (!array[position].equals(getString(R.string.priority)))
    {
      int i;
      // The order is renumbered before the database delete, and the delete uses this list's id
      // and the song's music id.
      if (array[position].equals(getString(R.string.del)))
      {
        // Removes by object, and the rows left are renumbered 1..n before the adapter refreshes.
        list.remove(thismusic);
        i = 0;
        while (i < list.size())
        {
          list.get(i).order = (i + 1);
          i += 1;
        }
        this.mla.notifyDataSetChanged();
        this.dbHelper.open();
        // Deletes by the activity's static id and the song's music id, so every row of this list
        // with that music id goes.
        this.dbHelper.deleteMusicListbylIDAndMusicID(id, thismusic.getMUSICID());
        this.dbHelper.close();
        return;
      }
      if (array[position].equals(getString(R.string.playnow)))
      {
        // The song joins list "0" and is handed to the phone player; after renumbering and
        // neworderlist the video player activity opens.
        thismusic.setLISTID("0");
        MainActivity.pl.playimmediatelyphone(thismusic);
        i = 0;
        while (i < list.size())
        {
          list.get(i).order = (i + 1);
          i += 1;
        }
        MainActivity.pl.neworderlist();
        this.mla.notifyDataSetChanged();
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        startActivity(intent);
        return;
      }
      if (array[position].equals(getString(R.string.sharetotv)))
      {
        // Same steps as play now, but the song goes to the TV path and PrepareGotoTV.send runs
        // instead of opening the player.
        thismusic.setLISTID("0");
        MainActivity.pl.playimmediatelytv(thismusic);
        i = 0;
        while (i < list.size())
        {
          list.get(i).order = (i + 1);
          i += 1;
        }
        MainActivity.pl.neworderlist();
        this.mla.notifyDataSetChanged();
        PrepareGotoTV ptv = new PrepareGotoTV(this);
        ptv.send();
        return;
      }
    }
  }
  
  private void playinglist(int position)
  {
    int i;
    // priority returns a code: 1 reloads the adapter from the play list, 2 shows the nopriority
    // message, 3 shows the notpriority message, and any other value does nothing.
    if (array[position].equals(getString(R.string.priority)))
    {
      i = MainActivity.pl.priority(thismusic);
      if (i == 1)
      {
        this.mulist = MainActivity.pl.getLinks();
        this.mla = new MusiclistAdapter(this, this.mulist, this.mHandler);
        listView1.setAdapter(this.mla);
        listView1.setSelection(MainActivity.pl.getThis_num());
      }
      else if (i == 2)
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.nopriority));
        builder.setTitle(getString(R.string.title));
        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        });
        builder.create().show();
      }
      else if (i == 3)
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.notpriority));
        builder.setTitle(getString(R.string.title));
        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        });
        builder.create().show();
      }
    }
    else if (array[position].equals(getString(R.string.del)))
    {
      // After removal the adapter is rebuilt from getLinks rather than refreshed, and the
      // selection is left unchanged.
      MainActivity.pl.remove(thismusic);
      this.mulist = MainActivity.pl.getLinks();
      this.mla = new MusiclistAdapter(this, this.mulist, this.mHandler);
      listView1.setAdapter(this.mla);
    }
    else if (array[position].equals(getString(R.string.playnow)))
    {
      // Starts playback by index thisnum, not by the song object. The existing adapter is only
      // refreshed, so it keeps showing the list it was built with.
      MainActivity.pl.playingnowphone(thisnum);
      this.mulist = MainActivity.pl.getLinks();
      this.mla.notifyDataSetChanged();
      Intent intent = new Intent(this, VideoPlayerActivity.class);
      startActivity(intent);
    }
    else if (array[position].equals(getString(R.string.sharetotv)))
    {
      // TV counterpart of play now: playingnowtv by index, then PrepareGotoTV.send.
      MainActivity.pl.playingnowtv(thisnum);
      this.mulist = MainActivity.pl.getLinks();
      this.mla.notifyDataSetChanged();
      PrepareGotoTV ptv = new PrepareGotoTV(this);
      ptv.send();
    }
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.musiclist);
    initfaces();
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
  }
  
  @Override
  protected void onNewIntent(Intent intent)
  {
    // Rebuilds the list and adapter each time the activity is re-delivered an intent.
    initfaces();
    super.onNewIntent(intent);
  }
  
  @Override
  protected void onPause()
  {
    super.onPause();
  }
  
  @Override
  protected void onRestart()
  {
    super.onRestart();
  }
  
  @Override
  protected void onResume()
  {
    // Registers this handler with the service each time the activity resumes and sets switchFlag
    // to 1; MainActivity.myService must already be set.
    MainActivity.myService.listmHandler = this.mHandler;
    MainActivity.switchFlag = 1;
    super.onResume();
  }
  
  @Override
  protected void onStart()
  {
    super.onStart();
  }
  
  @Override
  protected void onStop()
  {
    super.onStop();
  }
  
  /**
   * Holds the views of one list row; its fields are only declared here.
   */
  public static class ViewHolder
  {
    public TextView artist;
    public ImageView imageView1;
    public LinearLayout linearLayout2;
    public TextView musicname;
    public TextView textnum;
  }
}
