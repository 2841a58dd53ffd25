/*
 * Pushes local or streamed media to a connected TV through MainService.sendCommand: 129 on a fresh
 * start, 133 naming the kind ("Video", "Audio" or "Image"), then 134 with the encoded URL of link
 * plus the local path. PlayOnTV and PlayShareMediaOnTV check Wi-Fi and the TV connection; on
 * failure they post message 200 to the setHdle handler and show an alert, otherwise they send and
 * start PlayControl. Static DL, current, link and context keep the folder list and position, so
 * hasnext/hasprev followed by PlayNext/PlayPrev step through the list the last play call built.
 * Images of 600 KB or more are downscaled into a cache file whose path is sent instead.
 */
package tcl.smart.share.browse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.ralsadex.multiscreen.interactive.improve.ConnectActivity;
import com.ralsadex.multiscreen.interactive.improve.MainService;
import com.ralsadex.multiscreen.interactive.improve.R;
import com.ralsadex.multiscreen.interactive.improve.SearchDeviceService;
import com.ralsadex.multiscreen.interactive.improve.alert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.UUID;

import tcl.smart.share.browse.music.MyListView3;
import tcl.smart.share.browse.picture.PictureShowActivity;

public class SendFile2TV
{
    /**
     * Size limit in bytes for a picture to be sent: 157286400 = 150 × 1024 × 1024, so
     * isPicCanBeSend refuses any file over 150 MiB.
     */
    protected static final long PicSize = 157286400;
    static String share_path = "";
    /**
     * Node of DL now playing; hasnext, hasprev and findNextRightPic move it, and PlayNext/PlayPrev
     * send whatever it points to, so a play call must have set it first.
     */
    static Node current = null;
    /**
     * Local path most recently handed to the TV; it keeps the source file path even when a scaled
     * cache copy was sent.
     */
    static String playingPath = null;
    /**
     * URL prefix copied from MainService.link; assigned only in PlayOnTV, so PlayNext, PlayPrev
     * and PlayShareMediaOnTV use whatever value the last PlayOnTV call left.
     */
    static String link = null;
    /**
     * Ordered list of media paths in the current folder, rebuilt from
     * BrowseActivity.GetAllFilePath by PlayFolderOnTv and PlayOnTV, and again inside PlayOnTV's
     * worker thread.
     */
    static DoubleLinked DL = new DoubleLinked();
    /**
     * Shared static Context: PlayOnTV and PlayShareMediaOnTV switch it to the screen that started
     * playback, and the media-store query, cache directory, toasts, dialogs and Wi-Fi check all
     * use it, so the static helpers work only after one of those calls.
     */
    private static Context context = null;

    /**
     * Display name of current, refreshed together with PicPath by hasnext and hasprev after each
     * move.
     */
    static String PlayingTitle = null;
    static String PicPath = null;
    private static String DeviceType = null;
    static String ip = null;
    String FolderName;
    String Title;

    /**
     * Caller-supplied handler that receives message 200 when playback cannot start; setHdle must
     * be called before PlayOnTV or PlayShareMediaOnTV reach their network and connection checks.
     */
    private Handler hdle;
    /**
     * "file" when a single file was chosen, so the list is rebuilt and searched for it, or
     * "folder"; forwarded to PlayControl as the "type" extra.
     */
    String isfolder = null;
    ProgressDialog dialog = null;
    /**
     * Parent directory of the path being played; used to list sibling files and passed to
     * PlayControl as the "path" extra.
     */
    String Path = "";
    /**
     * Worker that performs the send in PlayOnTV; it is replaced by a new thread right before being
     * started.
     */
    Thread checkUpdate = new Thread();
    /**
     * Path actually sent; PlayOnTV may swap it for the next sendable picture, and image conversion
     * swaps it for the cache file name.
     */
    private String path2play = null;
    int ret = -1;
    String FileID = "";

    // 按文件路径定位媒体库中的记录
    private static Cursor getCursorfromPath(String str)
    {
        // Scans every external audio row, sorted by title_key, until the DATA column equals str;
        // on a match the cursor stays on that row, otherwise the loop stops when moveToNext fails
        // and the cursor sits past the last row. The caller owns and must close the returned
        // cursor, which may be null.
        Cursor c2 = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
                "title_key");

        if (null != c2)
        {
            if (c2.moveToFirst())
            {
                while (!c2.getString(
                        c2.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA))
                        .equals(str))
                {
                    if (!c2.moveToNext())
                    {
                        break;
                    }
                }
            }
        }
        return c2;
    }

    public SendFile2TV()
    {
        // Caches the TV address from SearchDeviceService in the static ip at construction time.
        ip = SearchDeviceService.GetDeviceIP();
    }

    /**
     * Builds the suffix appended to the command 134 URL for music: "->album->artist->title". A
     * path missing from the media store gives no row, so the fields fall back; e.g.
     * "/sdcard/a/song.mp3" yields "->Unknown->Unknown->song.mp3".
     */
    private static String getMusicInfo(String FilePath)
    {
        String album = null;
        String artist = null;
        String title = null;

        int index = FilePath.lastIndexOf("/");
        String mytitle = FilePath.substring(index + 1);

        Cursor c = getCursorfromPath(FilePath);
        // isAfterLast is the not-found signal left by getCursorfromPath; reading columns at that
        // position would throw.
        if (null != c && !c.isAfterLast())
        {
            album = c.getString(c
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
            artist = c.getString(c
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
            title = c.getString(c
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
        }
        if (null != c)
        {
            c.close();
        }
        if (album == null)
        {
            album = "Unknown";
        }
        if (artist == null)
        {
            artist = "Unknown";
        }
        if (title == null)
        {
            title = mytitle;
        }
        Log.v("zxs", title + "===MusicTitle");
        Log.v("zxs", album + "===Album");
        Log.v("zxs", artist + "===Artist");

        return "->" + album + "->" + artist + "->" + title;
    }

    /**
     * Fills a map keyed by "tcl_extrainfo_*" names: the device model (or "Unknown Device", also
     * stored in DeviceType), plus title, album and artist for types containing "music", or only
     * the file name otherwise.
     */
    private static HashMap<String, String> getExtraInfo(String media_type,
            String FilePath)
    {
        HashMap<String, String> extraInfo = new HashMap<String, String>();

        String album = null;
        String artist = null;
        String title = null;

        // File name after the last "/"; with no "/" lastIndexOf gives -1 and the whole path is
        // kept.
        int index = FilePath.lastIndexOf("/");
        String mytitle = FilePath.substring(index + 1);

        extraInfo.clear();
        // put device name.
        String deviceName = android.os.Build.MODEL;
        if (deviceName == null)
        {
            DeviceType = "Unknown Device";
        }
        else
        {
            DeviceType = deviceName;
        }
        extraInfo.put("tcl_extrainfo_remotedevicename", DeviceType);

        if (media_type.contains("music"))
        {
            // Each read calls getCursorfromPath twice, so every value costs two full media-store
            // scans.
            album = getCursorfromPath(FilePath).getString(getCursorfromPath(FilePath).getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
            artist = getCursorfromPath(FilePath).getString(getCursorfromPath(FilePath).getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
            title = getCursorfromPath(FilePath).getString(getCursorfromPath(FilePath).getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
            if (album == null)
            {
                album = "Unknown";
            }
            if (artist == null)
            {
                artist = "Unknown";
            }
            if (title == null)
            {
                title = mytitle;
            }

            extraInfo.put("tcl_extrainfo_remotefilename", title);
            extraInfo.put("tcl_extrainfo_media_albume", album);
            extraInfo.put("tcl_extrainfo_media_artist", artist);

            Log.v("zxs", title + "===MusicTitle");
            Log.v("zxs", album + "===Album");
            Log.v("zxs", artist + "===Artist");
        }
        else
        {
            extraInfo.put("tcl_extrainfo_remotefilename", mytitle);
        }

        return extraInfo;
    }

    /**
     * Moves current one step forward and refreshes PlayingTitle and PicPath; returns 1 when it
     * moved and 0 at the end of the list, leaving current unchanged. Callers then call PlayNext to
     * send the new current.
     */
    public static int hasnext()
    {
        if (DL.hasNext(current))
        {
            current = DL.getNext(current);
            String tmp_path = current.value.toString();
            int index = tmp_path.lastIndexOf("/");
            PlayingTitle = tmp_path.substring(index + 1);
            PicPath = tmp_path;
            return 1;
        }

        return 0;
    }

    /**
     * Mirror of hasnext going backwards: 1 after stepping to the previous node, 0 at the head.
     */
    public static int hasprev()
    {
        if (DL.hasPrev(current))
        {
            current = DL.getPrev(current);
            String tmp_path = current.value.toString();
            int index = tmp_path.lastIndexOf("/");
            PlayingTitle = tmp_path.substring(index + 1);
            PicPath = tmp_path;
            return 1;
        }

        return 0;
    }

    /**
     * Only an existing regular file can be rejected; a missing path or a directory keeps size 0
     * and counts as sendable.
     */
    private static boolean isPicCanBeSend(String path)
    {
        long size = 0;
        File pic = new File(path);
        if (pic.exists())
        {
            if (pic.isFile())
            {
                size = pic.length();
            }
        }

        if (size > PicSize)
        {
            return false;
        }

        return true;
    }

    /**
     * Sends current, already moved by hasnext, without command 129. Returns -1 for a picture over
     * PicSize, -2 when transImage cannot decode the image, 1 otherwise. Any origin not containing
     * "movie" or "music" is handled as an image.
     */
    public static int PlayNext(String origin)
    {
        String path = current.value.toString();

        if (origin.contains("picture"))
        {
            if (!isPicCanBeSend(path))
            {
                return -1;
            }
        }

        playingPath = path;

        if (origin.contains("movie"))
        {
            MainService.sendCommand(133,
                    "Video");
        }
        else if (origin.contains("music"))
        {
            MainService.sendCommand(133,
                    "Audio");
        }
        else
        {
            // Images of 600 KB or more are rewritten to a cache file (ret 1) and that file is
            // sent; ret 0 sends the original, and ret -1 also falls through and sends the original
            // path.
            int ret = transImage(path);

            if (1 == ret)
            {
                path = getTransImageName(path);
            }
            else if (-2 == ret)
            {
                return -2;
            }

            MainService.sendCommand(133,
                    "Image");
        }

        if (origin.contains("music"))
        {
            MainService.sendCommand(
                    134,
                    enCodePath(link + path) + getMusicInfo(path));
        }
        else
        {
            MainService.sendCommand(134,
                    enCodePath(link + path));
        }
        return 1;
    }

    /**
     * Same steps as PlayNext for the node hasprev moved to, with identical return codes.
     */
    public static int PlayPrev(String origin)
    {
        String path = current.value.toString();

        if (origin.contains("picture"))
        {
            if (!isPicCanBeSend(path))
            {
                return -1;
            }
        }

        playingPath = path;

        Log.v("zxs", "PrevPath = " + path);

        if (origin.contains("movie"))
        {
            MainService.sendCommand(133,
                    "Video");
        }
        else if (origin.contains("music"))
        {
            MainService.sendCommand(133,
                    "Audio");
        }
        else
        {
            int ret = transImage(path);

            if (1 == ret)
            {
                path = getTransImageName(path);
            }
            else if (-2 == ret)
            {
                return -2;
            }

            MainService.sendCommand(133,
                    "Image");
        }

        if (origin.contains("music"))
        {
            MainService.sendCommand(
                    134,
                    enCodePath(link + path) + getMusicInfo(path));
        }
        else
        {
            MainService.sendCommand(134,
                    enCodePath(link + path));
        }
        return 1;
    }

    /**
     * True while Wi-Fi is connected or connecting; it reads the static context, which PlayOnTV and
     * PlayShareMediaOnTV assign before calling it.
     */
    public boolean checkNetworkInfo()
    {
        ConnectivityManager conMan = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

        if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns a random UUID as its string form.
     */
    private static String createUDN()
    {
        UUID uuid = UUID.randomUUID();

        if (uuid != null)
            return uuid.toString();

        return null;
    }

    /**
     * Receives the alert results: 1 re-initialises device search and opens ConnectActivity; 3
     * re-initialises, opens the system Wi-Fi settings and finishes context, which therefore must
     * be an Activity at that point. Other values are ignored.
     */
    Handler hd = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            int type = msg.what;

            switch (type)
            {
                case 1:

                    SearchDeviceService.InitDevice(context);

                    Intent control = new Intent();

                    control.setClass(context, ConnectActivity.class);
                    context.startActivity(control);

                    break;

                case 3:

                    SearchDeviceService.InitDevice(context);
                    context
                            .startActivity(new Intent(
                                    android.provider.Settings.ACTION_WIFI_SETTINGS));
                    ((Activity)context).finish();

                    break;
            }
            super.handleMessage(msg);
        }
    };

    // 查找下一张大小允许发送的图片
    private String findNextRightPic()
    {
        // Steps current forward until a path passes isPicCanBeSend; current is left on the
        // returned node, or on the last node when null comes back because none fits.
        while (DL.hasNext(current))
        {
            current = DL.getNext(current);
            String tmp_path = current.value.toString();
            if (isPicCanBeSend(tmp_path))
            {
                return tmp_path;
            }
        }

        return null;
    }

    public Handler getHdle()
    {
        return hdle;
    }

    /**
     * Loads every file of type from foldername into DL and plays the head; a null list stops here.
     * When type contains "folder", PlayOnTV keeps this list instead of rebuilding it.
     */
    public void PlayFolderOnTv(String foldername, String type)
    {
        DL = BrowseActivity.GetAllFilePath(type, foldername);

        if (DL == null)
        {
            return;
        }

        current = DL.getHead();

        PlayOnTV(current.value.toString(), type);
    }

    /**
     * Synchronous share variant of PlayOnTV: it runs on the calling thread with
     * shareActivity.sharecontext, does not rebuild DL or set link, and sends without the picture
     * size check or progress dialog. path must contain "/", since substring(0, -1) would throw.
     */
    public void PlayShareMediaOnTV(String path, String type)
    {
        Log.v("zxs", "path ==" + path);
        isfolder = "file";
        if (path != null)
        {
            path2play = path;

            int index = path2play.lastIndexOf("/");
            // Example: "/sdcard/DCIM/a.jpg" splits into Path "/sdcard/DCIM", Title "a.jpg" and
            // FolderName "DCIM".
            Path = path2play.substring(0, index);

            index = path2play.lastIndexOf("/");

            Title = path2play.substring(index + 1);

            index = Path.lastIndexOf("/");

            FolderName = Path.substring(index + 1);

            context = shareActivity.sharecontext;

            if (!checkNetworkInfo())
            {
                SearchDeviceService.InitDevice(context);

                Message msg = new Message();
                // Message 200 tells the caller's handler that playback did not start, before the
                // alert is shown.
                msg.what = 200;
                hdle.sendMessage(msg);
                alert at = new alert(context, hd, context
                        .getString(R.string.warmTips), context
                        .getString(R.string.No_WIFI), 3, 4);

                at.show();
            }
            else
            {
                if (!SearchDeviceService.GetDeviceConnectState())
                {
                    Message msg = new Message();
                    msg.what = 200;
                    hdle.sendMessage(msg);
                    alert at = new alert(context, hd, context
                            .getString(R.string.warmTips), context
                            .getString(R.string.disconnect_tv), 1, 2);

                    at.show();
                }
                else
                {
                    playingPath = path2play;

                    // Command 129 goes first on this path; PlayNext and PlayPrev send only 133 and
                    // 134.
                    MainService.sendCommand(
                            129, null);

                    if (type.contains("movie"))
                    {
                        MainService.sendCommand(
                                133, "Video");
                    }
                    else if (type.contains("music"))
                    {
                        MainService.sendCommand(
                                133, "Audio");
                    }
                    else
                    {
                        int ret = transImage(path2play);

                        if (1 == ret)
                        {
                            path2play = getTransImageName(path2play);
                        }
                        else if (-2 == ret)
                        {
                            // An undecodable image (-2) stops here with no toast and no
                            // PlayControl screen.
                            return;
                        }

                        MainService.sendCommand(
                                133, "Image");
                    }

                    if (type.contains("music"))
                    {
                        MainService.sendCommand(
                                134, enCodePath(link + path2play)
                                        + getMusicInfo(path));
                    }
                    else
                    {
                        MainService.sendCommand(
                                134, enCodePath(link
                                        + path2play));
                    }
                    Intent control = new Intent();
                    control.setClass(context, PlayControl.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("name", Title);
                    bundle.putString("type", isfolder);
                    bundle.putString("path", Path);
                    bundle.putString("media_type", type);
                    control.putExtras(bundle);
                    context.startActivity(control);
                }
            }
        }
    }

    /**
     * Main entry: derives the path fields, link, DL and context from type, applies the picture
     * size rule, checks Wi-Fi and the TV, then sends from a worker thread behind a non-cancelable
     * progress dialog and opens PlayControl. Exact type strings pick the context; a type matching
     * none keeps the previous one.
     */
    public void PlayOnTV(String path, String type)
    {
        Log.v("zxs", "path ==" + path);

        if (path != null)
        {
            path2play = path;

            int index = path2play.lastIndexOf("/");

            Path = path2play.substring(0, index);

            index = path2play.lastIndexOf("/");
            Title = path2play.substring(index + 1);

            index = Path.lastIndexOf("/");

            FolderName = Path.substring(index + 1);

            // Both branches read MainService.link, so the type has no effect on the prefix.
            if (type.contains("share"))
            {
                link = MainService.link;
            }
            else
            {
                link = MainService.link;
            }

            if (type.contains("folder"))
            {
                isfolder = "folder";
            }
            else
            {
                isfolder = "file";

                // For a single file the list holds its folder's files; current starts at the head
                // and the worker thread later moves it to the chosen file.
                DL = BrowseActivity.GetAllFilePath(type, Path);

                if (Path == null || DL == null)
                {
                    return;
                }

                current = DL.getHead();
            }

            if (type.equals("movie")
                    || type.equals("picture")
                    || type.equals("music_folder")
                    || type.equals("picture_folder")
                    || type.equals("movie_folder"))
            {
                context = BrowseActivity.horizontalactivity;
            }
            else if (type.equals("music"))
            {
                context = MyListView3.music_context;
            }
            else if (type.equals("picture_mode"))
            {
                context = PictureShowActivity.pictureContext;
            }
            else if (type.equals("picture_share")
                    || type.equals("music_share")
                    || type.equals("movie_share"))
            {
                context = shareActivity.sharecontext;
            }
            // A too-large single picture stops with a toast; in folder mode the next sendable
            // picture after current is played instead, and the toast appears only if none remains.
            if ((type.contains("picture")) && (!isPicCanBeSend(path2play)))
            {
                if (!type.contains("folder"))
                {
                    Toast.makeText(context, context.getString(R.string.PicTooLarge), Toast.LENGTH_SHORT).show();

                    return;
                }
                else
                {
                    path2play = findNextRightPic();
                    if (path2play == null)
                    {
                        Toast.makeText(context, context.getString(R.string.PicTooLarge), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }

            if (!checkNetworkInfo())
            {
                SearchDeviceService.InitDevice(context);

                Message msg = new Message();
                msg.what = 200;
                hdle.sendMessage(msg);
                alert at = new alert(context, hd, context
                        .getString(R.string.warmTips), context
                        .getString(R.string.No_WIFI), 3, 4);

                at.show();
            }
            else
            {
                if (!SearchDeviceService.GetDeviceConnectState())
                {
                    Message msg = new Message();
                    msg.what = 200;
                    hdle.sendMessage(msg);
                    alert at = new alert(context, hd, context
                            .getString(R.string.warmTips), context
                            .getString(R.string.disconnect_tv), 1, 2);

                    at.show();
                }
                else
                {
                    // The worker thread dismisses this dialog, either after startActivity or on
                    // the undecodable-image path.
                    dialog = new ProgressDialog(context);

                    dialog
                            .setMessage(context
                                    .getString(R.string.tips_RuningPreparing)
                                    + Title);
                    dialog.setCancelable(false);
                    dialog.show();
                    checkUpdate = new Thread()
                    {
                        @Override
                        public void run()
                        {
                            // 在文件列表中定位当前播放的文件
                            if (isfolder.equals("file"))
                            {
                                // The list is rebuilt once more and walked from the head comparing
                                // each node's value with path2play; the loop runs while the node
                                // has a successor or is the last node, and ends on a match or when
                                // neither holds.
                                DL = BrowseActivity.GetAllFilePath(
                                        type,
                                        Path);

                                if (DL != null)
                                {
                                    Node curNode = DL
                                            .getHead();
                                    boolean flag = true;

                                    while (flag)
                                    {
                                        if (DL
                                                .hasNext(curNode)
                                                || curNode == DL
                                                        .getLast())
                                        {
                                            if (curNode.value
                                                    .toString()
                                                    .equals(
                                                            path2play))
                                            {
                                                current = curNode;
                                                flag = false;
                                            }
                                            else
                                            {
                                                curNode = curNode.next;
                                            }
                                        }
                                        else
                                        {
                                            flag = false;
                                        }
                                    }
                                }
                            }

                            playingPath = path2play;
                            MainService.sendCommand(
                                    129, null);

                            if (type.contains("movie"))
                            {
                                MainService.sendCommand(
                                        133,
                                        "Video");
                            }
                            else if (type.contains("music"))
                            {
                                MainService.sendCommand(
                                        133,
                                        "Audio");
                            }
                            else
                            {
                                int ret = transImage(path2play);

                                // ret -1 falls through and sends the unconverted path as an image.
                                if (1 == ret)
                                {
                                    path2play = getTransImageName(path2play);
                                }
                                else if (-2 == ret)
                                {
                                    dialog.dismiss();
                                    // A Toast from this worker thread needs a Looper;
                                    // Looper.loop() keeps the thread running to display it and
                                    // returns only if the looper is quit, so the return below is
                                    // reached only then.
                                    Looper.prepare();
                                    Toast
                                            .makeText(
                                                    context,
                                                    context
                                                            .getString(R.string.bad_file),
                                                    Toast.LENGTH_LONG)
                                            .show();
                                    Looper.loop();

                                    return;
                                }

                                MainService.sendCommand(
                                        133,
                                        "Image");
                            }

                            if (type.contains("music"))
                            {
                                // getMusicInfo receives the original path argument, which equals
                                // path2play for music since only images are converted.
                                MainService.sendCommand(
                                        134,
                                        enCodePath(link + path2play) + getMusicInfo(path));
                            }
                            else
                            {
                                MainService.sendCommand(
                                        134,
                                        enCodePath(link + path2play));
                            }
                            // PlayControl gets the file name, "file" or "folder", the parent
                            // directory and the type as extras.
                            Intent control = new Intent();
                            control.setClass(
                                    context,
                                    PlayControl.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("name", Title);
                            bundle.putString("type", isfolder);
                            bundle.putString("path", Path);
                            bundle.putString("media_type", type);
                            control.putExtras(bundle);
                            context.startActivity(control);
                            dialog.dismiss();
                        }
                    };

                    checkUpdate.start();
                }
            }
        }
    }

    /**
     * Plays an online stream: uses the given context rather than the static one, skips the Wi-Fi
     * check, sends 129 with an empty string, always the "Video" kind, and the URL text unencoded.
     * PlayControl receives uuid plus fixed "file", an empty path and "online_movie".
     */
    public void PlayStreamOnTV(Context context, String uuid, URL url,
            String name)
    {
        if (!SearchDeviceService.GetDeviceConnectState())
        {
            alert at = new alert(
                    context,
                    hd,
                    context.getString(R.string.warmTips),
                    context.getString(R.string.disconnect_tv),
                    1, 2);

            at.show();
        }
        else
        {
            MainService.sendCommand(
                    129, "");

            MainService.sendCommand(
                    133, "Video");
            MainService.sendCommand(
                    134, url.toString());

            Intent control = new Intent();
            control.setClass(context, PlayControl.class);
            Bundle bundle = new Bundle();

            bundle.putString("uuid", uuid);
            bundle.putString("name", name);
            bundle.putString("type", "file");
            bundle.putString("path", "");
            bundle.putString("media_type", "online_movie");

            control.putExtras(bundle);
            context.startActivity(control);
        }
    }

    public void setHdle(Handler hdle)
    {
        this.hdle = hdle;
    }

    /**
     * Names the cache file for converted images by the source extension, e.g. "/sdcard/a/b.png"
     * gives "<cacheDir>/trans.png", so every image with that extension overwrites the same file.
     * With no "." the whole path becomes the suffix; null input returns null.
     */
    public static String getTransImageName(String srcPath)
    {
        if (srcPath != null)
        {
            return context.getCacheDir() + "/trans."
                    + srcPath.substring(srcPath.lastIndexOf(".") + 1,
                            srcPath.length());
        }

        return null;
    }

    /**
     * Re-encodes image as JPEG, lowering quality until the byte count divided by 1024 is 200 or
     * less, decodes that result and writes it at quality 90 to the cache file; it returns 1
     * whenever it finishes.
     */
    private static int compressImage(Bitmap image, String srcPath)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // The first pass repeats quality 100 because options is lowered only after compressing, so
        // the sequence is 100, 100, 90, 80 and so on.
        while (baos.toByteArray().length / 1024 > 200)
        { // 循环判断如果压缩后图片是否大于200kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片

        // Applying getTransImageName twice yields the same name: "x.jpg" gives
        // "<cacheDir>/trans.jpg", whose extension "jpg" again gives "<cacheDir>/trans.jpg".
        File myCaptureFile = new File(getTransImageName(getTransImageName(srcPath)));

        FileOutputStream out = null;
        try
        {
            out = new FileOutputStream(myCaptureFile);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

        if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out))
        {
            try
            {
                out.flush();
                out.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        if (!bitmap.isRecycled())
        {
            bitmap.recycle();
        }

        return 1;
    }

    /**
     * For files of 400 KB (409600 bytes) or more: reads dimensions only, picks an integer sample
     * size to fit 1280×720, decodes, and hands the bitmap to compressImage; smaller files return 0
     * and write nothing.
     */
    private static int getimage1(String srcPath)
    {
        File file = new File(srcPath);
        if (file.length() >= 400 * 1024)
        {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
            // 返回为空
            newOpts.inJustDecodeBounds = false;
            int w = newOpts.outWidth;
            int h = newOpts.outHeight;
            float hh = 720;// 这里设置高度为720f
            float ww = 1280;// 这里设置宽度为1280f
            // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
            int be = 1;// be=1表示不缩放
            // Example: a 4000×3000 photo is wider than 1280, so be = (int)(4000 / 1280) = 3; a
            // square image matches neither branch and keeps be = 1.
            if (w > h && w > ww)
            {// 如果宽度大的话根据宽度固定大小缩放
                be = (int)(newOpts.outWidth / ww);
            }
            else if (w < h && h > hh)
            {// 如果高度高的话根据高度固定大小缩放
                be = (int)(newOpts.outHeight / hh);
            }
            if (be <= 0)
                be = 1;
            newOpts.inSampleSize = be;// 设置缩放比例
            bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
            int result = compressImage(bitmap, srcPath);
            if (!bitmap.isRecycled())
            {
                bitmap.recycle();
            }
            return result;
        }

        return 0;

    }

    /**
     * Rescales files of 400 KB or more so portrait and square images become 720 high and landscape
     * ones 1080 wide, then writes JPEG quality 100 to the cache file; returns 0 for small files, 1
     * when written and -1 on an I/O error.
     */
    public static int transImage_small(String fromFile)
    {
        try
        {
            File file = new File(fromFile);
            if (file.length() < 400 * 1024)
            {

                return 0;
            }

            Bitmap bitmap = BitmapFactory.decodeFile(fromFile);

            int bitmapWidth = bitmap.getWidth();

            int bitmapHeight = bitmap.getHeight();

            // 缩放图片的尺寸
            int scaleBitmapWidth = bitmapWidth;
            int scaleBitmapHeight = bitmapHeight;

            // Example: 3000×4000 becomes 540×720 (3000 × 720 / 4000), while 4000×3000 becomes
            // 1080×810 (3000 × 1080 / 4000).
            if (scaleBitmapHeight >= scaleBitmapWidth)
            {
                scaleBitmapWidth = scaleBitmapWidth * 720 / scaleBitmapHeight;

                scaleBitmapHeight = 720;
            }
            else
            {
                scaleBitmapHeight = scaleBitmapHeight * 1080 / scaleBitmapWidth;

                scaleBitmapWidth = 1080;
            }

            // 计算缩放比例
            float scaleWidth = ((float)scaleBitmapWidth) / bitmapWidth;
            float scaleHeight = ((float)scaleBitmapHeight) / bitmapHeight;
            // 取得想要缩放的matrix参数
            Matrix matrix = new Matrix();

            matrix.postScale(scaleWidth, scaleHeight);

            // 得到新的图片
            Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false);

            // store
            File myCaptureFile = new File(getTransImageName(fromFile));

            FileOutputStream out = new FileOutputStream(myCaptureFile);

            if (resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out))
            {
                out.flush();
                out.close();
            }

            if (!bitmap.isRecycled())
            {
                bitmap.recycle();
            }

            if (!resizeBitmap.isRecycled())
            {
                resizeBitmap.recycle();
            }

            return 1;
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }

        return -1;
    }

    /**
     * Entry used by every send path: files under 600 KB (614400 bytes) return 0 so the original is
     * sent; otherwise the result of transImage_large decides between the cache path (1), the
     * original path (-1) and aborting (-2).
     */
    private static int transImage(String path)
    {
        File file = new File(path);
        if (file.length() < 600 * 1024)
        {
            return 0;
        }
        return transImage_large(path);
    }

    /**
     * Two-pass decode: bounds first, then a sampled decode written as JPEG quality 90 to the cache
     * file. Returns -1 when a file cannot be opened, -2 when the decoder yields no bitmap, and 1
     * otherwise.
     */
    private static int transImage_large(String path)
    {
        InputStream temp = null;
        try
        {
            temp = new FileInputStream(path);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();

            return -1;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth and outHeight are filled; the stream is consumed,
        // so it is closed and reopened for the real decode.
        BitmapFactory.decodeStream(temp, null, options);
        try
        {
            temp.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        int base = 1500;
        int scale;
        context.getCacheDir();
        // 找出使宽高都不超过 base 的 2 的幂缩放倍数
        for (scale = 0; (options.outWidth >> scale) > base ||
                (options.outHeight >> scale) > base; scale += 1)
            ;

        try
        {
            temp = new FileInputStream(path);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();

            return -1;
        }

        // Example: for 4000×3000 the shifts give 4000, then 2000, then 1000×750, so scale is 2 and
        // inSampleSize 4, decoding to about 1000×750.
        options.inSampleSize = (int)Math.pow(2.0D, scale);
        options.inJustDecodeBounds = false;
        Bitmap bitmap1 = BitmapFactory.decodeStream(temp, null, options);

        File myCaptureFile = new File(getTransImageName(path));

        FileOutputStream out;
        try
        {
            out = new FileOutputStream(myCaptureFile);
            // The output stream is opened before this check, so the cache file is created even
            // when -2 is returned.
            if (bitmap1 == null)
            {
                return -2;
            }
        }
        catch (FileNotFoundException e1)
        {
            e1.printStackTrace();

            return -1;
        }

        if (bitmap1.compress(Bitmap.CompressFormat.JPEG, 90, out))
        {
            try
            {
                out.flush();
                out.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();

                return -1;
            }
        }

        return 1;
    }

    // 对 URL 中主机之后的每段路径做编码，以支持含中文的路径
    private static String enCodePath(String source_path)
    {
        String decodePath = source_path;
        try
        {
            String newpath = "";
            String[] path = source_path.split("/");
            int len = path.length;
            newpath = path[0] + "//" + path[2];
            for (int i = 3; i < len; i++)
            {
                System.out.println(path[i]);

                String enCodePath = URLEncoder.encode(path[i], "utf-8");
                newpath = newpath + "/" + enCodePath;
            }
            decodePath = newpath;

            return decodePath;
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return decodePath;
    }
}
