/*
 * Runs BrowseActivity against a MediaStore built from in-memory SQLite tables and real files
 * written under external storage. Each test fills the store in placeMedia, opens the browser,
 * waits for its asynchronous scan and then works the picture, music and video tabs. Activities
 * that the app starts are only recorded, so each test takes the recorded intent and builds the
 * target screen itself. The static helpers dragFirstToTv and shake, together with MediaStore.open
 * and addSong, are also called from SendToTvTest, which reuses this store and these gestures.
 */
package tcl.smart.share.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tcl.smart.share.remotecontrol.ConnectedTv.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralsadex.multiscreen.interactive.improve.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import tcl.smart.share.browse.music.MyListView3;
import tcl.smart.share.browse.music.musicplayer;
import tcl.smart.share.browse.picture.PictureShowActivity;
import tcl.smart.share.browse.video.VideoPlayerActivity;

/** Browsing the phone's photos, songs and videos and playing them on the phone. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /** The MediaStore as the app queries it: one SQLite table for each content URI. */
    public static class MediaStore extends ContentProvider {
        /**
         * The field is static because Robolectric creates the provider instance itself, so open
         * and query can only share the database through it.
         */
        static SQLiteDatabase db;

        /**
         * Empties the MediaStore and hands it to the app (and fits the phone with the accelerometer
         * that the shake detector listens to).
         */
        static SQLiteDatabase open() {
            // A null path gives a fresh in-memory database, so every call starts with empty
            // tables.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images_media (_id INTEGER PRIMARY KEY, _data TEXT)");
            db.execSQL("CREATE TABLE video_media (_id INTEGER PRIMARY KEY, _data TEXT)");
            db.execSQL("CREATE TABLE video_thumbnails (video_id INTEGER, _data TEXT)");
            db.execSQL("CREATE TABLE audio_media (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                    + " title TEXT, title_key TEXT, artist TEXT, album TEXT, duration INTEGER)");
            db.execSQL("CREATE TABLE files (_data TEXT)");
            Robolectric.setupContentProvider(MediaStore.class, "media");
            SensorManager sensors = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
            return db;
        }

        /**
         * The display name, title and title_key all take the file name, for example "one.mp3",
         * while artist, album and the 30000 ms duration are fixed.
         */
        static void addSong(String path) {
            String name = new File(path).getName();
            db.execSQL("INSERT INTO audio_media (_data, _display_name, title, title_key, artist, album, duration)"
                    + " VALUES (?, ?, ?, ?, 'Band', 'Album', 30000)", new Object[] {path, name, name, name});
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Grouping and having are passed as null, so only the projection, selection and sort
            // the app gives are applied.
            return db.query(table(uri), projection, selection, args, null, null, sort);
        }

        /**
         * The table is picked from the path segments. For external/audio/media the segments are
         * [external, audio, media], three of them, which gives "audio_media". For external/file
         * there are only two segments, which gives "files".
         */
        static String table(Uri uri) {
            // external/images/media, external/audio/media, external/video/media,
            // external/video/thumbnails, external/file
            return uri.getPathSegments().size() == 2 ? "files" : uri.getPathSegments().get(1) + "_" + uri.getPathSegments().get(2);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Inserts, deletes and updates are accepted and dropped, so writes from the app never
         * reach the tables.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private File camera, music, movies;
    private ActivityController<BrowseActivity> browse;

    @Before
    public void placeMedia() throws Exception {
        File sd = Environment.getExternalStorageDirectory();
        // Files must really exist on disk, not just in the tables, because the app opens the paths
        // stored in _data.
        camera = new File(sd, "DCIM/Camera");
        music = new File(sd, "Music");
        movies = new File(sd, "Movies");
        SQLiteDatabase db = MediaStore.open();
        for (String name : new String[] {"a.jpg", "b.jpg"}) {
            // Both photos go in one folder, which is why the picture tab lists a single Camera
            // folder.
            db.execSQL("INSERT INTO images_media (_data) VALUES (?)", new Object[] {file(camera, name)});
        }
        for (String name : new String[] {"one.mp3", "two.mp3"}) {
            String path = file(music, name);
            MediaStore.addSong(path);
            // The shadow player needs media info registered for a data source before it can play
            // that path. This entry gives a 30000 ms length and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(30000, 0));
        }
        String lyric = file(music, "one.lrc");
        FileOutputStream lrc = new FileOutputStream(lyric);
        // The lines are timed at 0.5 s, 3 s and 20 s. The lyric check idles 4000 ms, at which
        // point "second line" is the current line.
        lrc.write("[ti:One]\n[00:00.50]first line\n[00:03.00]second line\n[00:20.00]last line\n".getBytes("UTF-8"));
        lrc.close();
        // Only the lyric file is put in the files table, so a search of external/file for the
        // song's .lrc finds exactly that file.
        db.execSQL("INSERT INTO files (_data) VALUES (?)", new Object[] {lyric});
        db.execSQL("INSERT INTO video_media (_data) VALUES (?)", new Object[] {file(movies, "clip.mp4")});
    }

    @After
    public void tearDown() {
        if (browse != null) {
            // browse stays null for a test that never opened the browser.
            browse.pause().stop().destroy();
        }
    }

    private static String file(File dir, String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        // Three bytes are enough for a file to exist and be listed; the contents are never read
        // here.
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[] {1, 2, 3});
        out.close();
        return f.getPath();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the browser and waits for its media scan: the folder grid of the current tab. */
    private BrowseActivity openBrowser() throws Exception {
        browse = Robolectric.buildActivity(BrowseActivity.class).setup();
        // The media scan runs asynchronously, so both the static tabHost and the first grid have
        // to appear before the browser can be used.
        waitFor(() -> BrowseActivity.tabHost != null && grid(R.id.framelayoutpicturecontent) != null);
        return browse.get();
    }

    private GridView grid(int frame) {
        FrameLayout content = browse.get().findViewById(frame);
        // The content frame is empty until the scan adds its grid, and this helper assumes that
        // the first child is that grid.
        return content.getChildCount() == 0 ? null : (GridView) content.getChildAt(0);
    }

    private static String label(GridView grid, int position) {
        // A fresh row is built from the adapter, so the label can be read even when the grid has
        // not laid out its children.
        View item = grid.getAdapter().getView(position, null, grid);
        return ((TextView) item.findViewById(R.id.item_text)).getText().toString();
    }

    private Intent started(Class<? extends Activity> type) {
        Intent intent;
        // Started intents are consumed in order, and any that target other classes are dropped. If
        // none match, the method throws.
        while ((intent = shadowOf(browse.get()).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + type.getName());
    }

    @Test
    public void tabsListFoldersAndAPhotoOpensAndZooms() throws Exception {
        openBrowser();
        GridView folders = grid(R.id.framelayoutpicturecontent);
        assertEquals(1, folders.getAdapter().getCount());
        assertEquals("Camera", label(folders, 0));
        BrowseActivity.tabHost.setCurrentTab(1);
        assertEquals("Music", label(grid(R.id.framelayoutmusiccontent), 0));
        BrowseActivity.tabHost.setCurrentTab(2);
        assertEquals("Movies", label(grid(R.id.framelayoutvideocontent), 0));

        BrowseActivity.tabHost.setCurrentTab(0);
        folders = grid(R.id.framelayoutpicturecontent);
        folders.performItemClick(null, 0, 0);
        // Clicking a folder replaces the frame's grid, so the wait polls the new child until it
        // has an adapter.
        waitFor(() -> grid(R.id.framelayoutpicturecontent).getAdapter() != null);
        GridView photos = grid(R.id.framelayoutpicturecontent);
        assertEquals(2, photos.getAdapter().getCount());
        // Position 1 holding b.jpg pins the order that the folder lists its photos in.
        assertEquals("b.jpg", label(photos, 1));

        photos.performItemClick(null, 1, 1);
        Intent show = started(PictureShowActivity.class);
        ActivityController<PictureShowActivity> picture = Robolectric.buildActivity(PictureShowActivity.class, show).setup();
        // the picture clicked is shown, fitted to the screen; the zoom-in button enlarges it
        waitFor(() -> drawn(PictureShowActivity.mZoomView).contains("Camera/b.jpg"));
        String before = drawn(PictureShowActivity.mZoomView);
        PictureShowActivity.controlView.findViewById(R.id.menuitem_frou).performClick();
        String zoomed = drawn(PictureShowActivity.mZoomView);
        assertTrue(zoomed, zoomed.contains("Camera/b.jpg") && !zoomed.equals(before));
        // two fingers spread apart zoom it in further, and the view redraws
        View zoom = PictureShowActivity.mZoomView;
        // The two fingers start 100 px apart, at x 100 and 200, then the move spreads them to 200
        // px apart, at x 100 and 300, which doubles the span.
        touch(zoom, MotionEvent.ACTION_DOWN, 100, 100);
        touch(zoom, MotionEvent.ACTION_POINTER_2_DOWN, 100, 100, 200, 100);
        // The flag is cleared right before the move, so the check below counts only the
        // invalidation that the pinch itself caused.
        shadowOf(zoom).clearWasInvalidated();
        touch(zoom, MotionEvent.ACTION_MOVE, 100, 100, 300, 100);
        String pinched = drawn(zoom);
        assertTrue(pinched, shadowOf(zoom).wasInvalidated() && !pinched.equals(zoomed));
        picture.pause().stop().destroy();

        // a browser started while an earlier one had a folder open starts on the folders
        ActivityController<BrowseActivity> first = browse.pause().stop();
        openBrowser();
        assertEquals("Camera", label(grid(R.id.framelayoutpicturecontent), 0));
        first.destroy();
    }

    @Test
    public void aSongPlaysWithItsLyricAndNextAndPreviousMove() throws Exception {
        openBrowser();
        BrowseActivity.tabHost.setCurrentTab(1);
        grid(R.id.framelayoutmusiccontent).performItemClick(null, 0, 0);
        ActivityController<MyListView3> list = Robolectric.buildActivity(MyListView3.class, started(MyListView3.class)).setup();
        ListView songs = list.get().findViewById(R.id.drag_list);
        assertEquals(2, songs.getAdapter().getCount());
        // The list order is not assumed: the item whose map "path" ends in one.mp3 is found first,
        // and its index is the one clicked.
        int one = ((String) ((java.util.Map<?, ?>) songs.getAdapter().getItem(0)).get("path")).endsWith("one.mp3") ? 0 : 1;
        songs.performItemClick(null, one, one);
        Intent play = shadowOf(list.get()).getNextStartedActivity();
        ActivityController<musicplayer> player = Robolectric.buildActivity(musicplayer.class, play).setup();
        musicplayer screen = player.get();
        TextView title = screen.findViewById(R.id.titile);
        assertTrue(title.getText().toString().startsWith("one"));
        // playing also asserts that the shadow player is in STARTED, so this line checks both the
        // track and that playback actually began.
        assertEquals(DataSource.toDataSource(new File(music, "one.mp3").getPath()), playing(screen));

        // the picture gives way to the lyric, which follows the song
        screen.findViewById(R.id.sendtotvImageView).performClick();
        // Idling the main looper 4000 ms moves the song's clock past the 3 s lyric line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        View lyric = screen.findViewById(R.id.LyricShow);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.guochi2).getVisibility());
        assertEquals("second line", firstText(lyric));

        screen.findViewById(R.id.next).performClick();
        assertTrue(title.getText().toString().startsWith("two"));
        assertEquals(DataSource.toDataSource(new File(music, "two.mp3").getPath()), playing(screen));
        screen.findViewById(R.id.last).performClick();
        assertTrue(title.getText().toString().startsWith("one"));
        assertEquals(DataSource.toDataSource(new File(music, "one.mp3").getPath()), playing(screen));

        // paused by the user, the song stays paused when the screen comes back
        screen.findViewById(R.id.start).performClick();
        // A pause and resume cycle runs on the screen after the user pressed pause; the player
        // must stay PAUSED instead of being restarted.
        player.pause().resume();
        // myMediaPlayer is private, so it is read by reflection.
        android.media.MediaPlayer mp = ReflectionHelpers.getField(screen, "myMediaPlayer");
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(mp).getState());
        player.pause().stop().destroy();
        list.pause().stop().destroy();
    }

    @Test
    public void aVideoOpensInThePlayer() throws Exception {
        openBrowser();
        BrowseActivity.tabHost.setCurrentTab(2);
        // The first click opens the Movies folder, which replaces the grid; videos is read again
        // afterwards.
        grid(R.id.framelayoutvideocontent).performItemClick(null, 0, 0);
        GridView videos = grid(R.id.framelayoutvideocontent);
        assertEquals("clip.mp4", label(videos, 0));
        videos.performItemClick(null, 0, 0);
        ActivityController<VideoPlayerActivity> player =
                Robolectric.buildActivity(VideoPlayerActivity.class, started(VideoPlayerActivity.class)).setup();
        VideoView video = player.get().findViewById(R.id.vv);
        assertEquals(new File(movies, "clip.mp4").getPath(), shadowOf(video).getVideoPath());
        // START means the player screen called start on the VideoView, not just set the path.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        player.pause().stop().destroy();
    }

    @Test
    public void withoutATvDroppingAFolderOnTheTvBarAsksToConnectOne() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is reported as connected before the browser starts, and no TV runs in this class.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        openBrowser();
        dragFirstToTv(grid(R.id.framelayoutpicturecontent));
        Dialog asked = ShadowDialog.getLatestDialog();
        assertNotNull(asked);
        ViewGroup text = asked.findViewById(R.id.id_recordlayout);
        // The dialog's text is the first child of id_recordlayout and must match the disconnect_tv
        // string.
        assertEquals(context().getString(R.string.disconnect_tv), ((TextView) text.getChildAt(0)).getText().toString());
    }

    /** Long-presses the grid's first item and drags it down onto the TV bar. */
    static void dragFirstToTv(GridView grid) {
        // Idling lets the grid lay out, so its first child exists and has real bounds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View item = grid.getChildAt(0);
        View image = item.findViewById(R.id.item_image);
        // The press lands on the centre of the image, with the image's offset inside its row added
        // to the row's offset inside the grid.
        float x = item.getLeft() + image.getLeft() + image.getWidth() / 2f;
        float y = item.getTop() + image.getTop() + image.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger is held for a second, longer than the platform's long-press timeout, so the
        // press turns into a drag before the finger moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The drop point sits 2 px inside the grid's bottom edge, where the TV bar is expected.
        float bottom = grid.getHeight() - 2;
        // The event times continue past the held second, so the move and the release come after
        // the long press in time order.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, x, bottom, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, x, bottom, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Flings the phone to the right and back, a second after the last shake. */
    static void shake() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SensorManager sensors = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (float x : new float[] {0, 20, 0}) {
            // The readings go from rest to 20 on x and back to rest, with z held at 9.8 for
            // gravity, so only the sideways jolt changes.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {x, 0, 9.8f}).build());
        }
    }

    private static DataSource playing(musicplayer screen) {
        android.media.MediaPlayer mp = ReflectionHelpers.getField(screen, "myMediaPlayer");
        ShadowMediaPlayer shadow = shadowOf(mp);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        return shadow.getDataSource();
    }

    private static String firstText(View view) {
        // The size is kept at least 1 by 1 because createBitmap rejects a zero size, and a view
        // that is not laid out measures 0.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // Event 0 is the first drawText call, which is the lyric line drawn first.
        return ((ShadowLegacyCanvas) Shadow.extract(canvas)).getDrawnTextEvent(0).text;
    }

    /** A touch of as many fingers as x, y pairs are given. */
    private static void touch(View view, int action, float... xy) {
        // Each x, y pair is one finger, so an odd trailing value is ignored.
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[fingers.length];
        for (int i = 0; i < fingers.length; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Pointer ids run 0 to n-1 in argument order, and ACTION_POINTER_2_DOWN above relies on
        // the second finger being index 1.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, fingers.length, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static String drawn(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return ((ShadowLegacyCanvas) Shadow.extract(canvas)).getDescription();
    }
}
