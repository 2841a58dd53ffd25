/*
 * Keeps one TCP link to a peer at the stored ip on port 6845 and exchanges Java-serialized strings
 * over it. connect opens the socket, builds the object streams and starts a doThread that runs
 * ReceiveMsg; until then dos is null, and a send that writes to it returns false because the
 * resulting exception is caught. The send methods each write either one command string (a Constant
 * code, optionally followed by a decimal number) or a JSON playlist. They are synchronized so that
 * writes from callers and from the reader thread don't interleave. ReceiveMsg dispatches incoming
 * codes to MainActivity.myService and MainActivity.pl until the stream ends or fails, then clears
 * isContect and closes the socket.
 */
package com.ralsadex.kwktv.kwktv1.socket;

import android.util.Log;

import com.ralsadex.kwktv.kwktv1.MainActivity;
import com.ralsadex.kwktv.kwktv1.common.MusicList;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetSocket {

    Thread thread = null;
    /**
     * Socket of the current link. connect replaces it with a new one on each attempt that finds
     * isContect false.
     */
    Socket s = null;
    private InetSocketAddress isa = null;
    ObjectInputStream dis = null;
    ObjectOutputStream dos = null;
    /**
     * Last message read by ReceiveMsg; it is written only on the reader thread.
     */
    private String reMsg = null;
    /**
     * Set true by connect as soon as the socket connects, before the streams exist. It is cleared
     * when connect fails or the read loop ends. While it is true, connect returns at once without
     * opening a socket.
     */
    public Boolean isContect = false;
    public String ip = null;
    /**
     * Kept as text and parsed with Integer.parseInt in connect; a non-numeric value would send
     * every connect attempt into its catch.
     */
    private String port = "6845";
    private List<Info> list = new ArrayList<Info>();

    public NetSocket(String ip, List<Info> list) {
        this.ip = ip;
        this.list = list;
    }

    /**
     * Succeeds only when connect succeeds and myService.checkopenSocket is also true. A fresh
     * connection sets that flag, but an existing connection returns without touching it, so a flag
     * cleared elsewhere makes this return false.
     */
    public boolean insocket() {
        boolean connected = connect();
        if (connected && MainActivity.myService.checkopenSocket) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes the whole list as one String holding a JSON array of objects with keys url, name and
     * isplaying, with no command code in front. A put that throws is ignored, and the object is
     * still added with the keys it already has. A null list throws NullPointerException from the
     * loop, which sits outside the try. Returns true only when writeObject and flush both
     * complete.
     */
    public synchronized boolean SendPlayList(List<Info> list) {
        boolean ret = false;
        JSONArray json_list = new JSONArray();
        JSONObject obj;
        for (Info info : list) {
            obj = new JSONObject();
            try {
                obj.put("url", info.getUrl());
                obj.put("name", info.getName());
                obj.put("isplaying", info.isPlaying());
            } catch (Exception e) {
            }
            json_list.put(obj);
        }
        try {
            dos.writeObject(json_list.toString());
            dos.flush();
            ret = true;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Sends the bare PAUSE_PLAY code. The other no-argument senders below follow the same write,
     * flush, return-true pattern with their own code, and return false if either call throws,
     * including when dos is still null.
     */
    public synchronized boolean Pause() {
        boolean ret = false;
        try {
            dos.writeObject(Constant.PAUSE_PLAY);
            dos.flush();
            ret = true;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public synchronized boolean Stop() {
        boolean ret = false;
        try {
            dos.writeObject(Constant.STOP_PLAY);
            dos.flush();
            ret = true;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public synchronized boolean Play() {
        boolean ret = false;
        try {
            dos.writeObject(Constant.RESUME_PLAY);
            dos.flush();
            ret = true;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public synchronized boolean Next() {
        boolean ret = false;
        try {
            dos.writeObject(Constant.PLAY_NEXT);
            dos.flush();
            ret = true;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public synchronized boolean Forward() {
        boolean ret = false;
        try {
            dos.writeObject(Constant.PLAY_FORWARD);
            dos.flush();
            ret = true;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The level is appended as decimal text with no separator: setVolume(35) writes "01230335".
     * This is the same layout ReceiveMsg parses for incoming values.
     */
    public synchronized boolean setVolume(int Volume) {
        boolean ret = false;
        try {
            dos.writeObject(Constant.CHANGE_VOLUME + Volume);
            dos.flush();
            ret = true;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * SeekTo(90) writes "01231690". A negative time keeps its minus sign, giving "012316-5" for
     * -5.
     */
    public synchronized boolean SeekTo(int time) {
        boolean ret = false;
        try {
            dos.writeObject(Constant.SEEK_TO + time);
            dos.flush();
            ret = true;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public synchronized boolean GetAudioTrack() {
        boolean ret = false;
        try {
            dos.writeObject(Constant.GET_AUDIOTRACK);
            dos.flush();
            ret = true;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Besides direct calls, ReceiveMsg calls this on the reader thread whenever a PHONE_LIVE code
     * arrives, so the code is echoed back on the same socket.
     */
    public synchronized boolean SendPhone_Live() {
        boolean ret = false;
        try {
            dos.writeObject(Constant.PHONE_LIVE);
            dos.flush();
            ret = true;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public synchronized boolean ChangeAudioTrack() {
        boolean ret = false;
        try {
            dos.writeObject(Constant.CHANGE_AUDIOTRACK);
            dos.flush();
            ret = true;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public synchronized boolean MicOn() {
        boolean ret = false;
        try {
            dos.writeObject(Constant.MIC_ON);
            dos.flush();
            ret = true;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public synchronized boolean MicOff() {
        boolean ret = false;
        try {
            dos.writeObject(Constant.MIC_OFF);
            dos.flush();
            ret = true;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public synchronized boolean StartRecord() {
        boolean ret = false;
        try {
            dos.writeObject(Constant.RECORD_START);
            dos.flush();
            ret = true;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Only writes the request and returns without waiting; any TV_CURRENT_VOLUME message is
     * handled later by ReceiveMsg whenever it arrives.
     */
    public synchronized boolean Get_Volume() {
        boolean ret = false;
        try {
            dos.writeObject(Constant.GET_VOLUME);
            dos.flush();
            ret = true;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Writes ON_LIVE only while myService.checkopenSocket is true. When the flag is false nothing
     * is sent and true is still returned, so false here always means a failed write.
     */
    public synchronized boolean StopOnLive() {
        boolean ret = false;
        if (MainActivity.myService.checkopenSocket) {
            try {
                dos.writeObject(Constant.ON_LIVE);
                dos.flush();
                ret = true;
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ret = true;
        }
        return ret;
    }

    public synchronized boolean StopRecord() {
        boolean ret = false;
        try {
            dos.writeObject(Constant.RECORD_STOP);
            dos.flush();
            ret = true;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @SuppressWarnings("unused") private synchronized boolean SendCMD(String cmd_s) {
        boolean ret = false;
        try {
            dos.writeObject(Constant.SEND_CMD + cmd_s);
            dos.flush();
            ret = true;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same result as connect. Unlike insocket, it ignores myService.checkopenSocket, and when
     * already connected it returns true without probing the socket.
     */
    public boolean QueryConnect() {
        boolean ret = false;
        ret = connect();
        return ret;
    }

    /**
     * Reuses the link while isContect is true, and otherwise opens a new socket. Any exception in
     * the try (a refused or timed-out connect, an unresolvable ip, a failed stream setup) calls
     * myService.disconnettotv, clears isContect and returns false.
     */
    private boolean connect() {
        boolean ret = true;
        if (isContect) {
            ret = isContect;
        } else {
            try {
                s = new Socket();
                isa = new InetSocketAddress(ip, Integer.parseInt(port));
                // Blocks the calling thread for up to 1000 ms. A timeout throws
                // SocketTimeoutException, which the catch below handles.
                s.connect(isa, 1000);

                if (s.isConnected()) {
                    isContect = true;
                    // insocket and StopOnLive read this flag later.
                    MainActivity.myService.checkopenSocket = true;
                    ret = true;
                    // 实例化一个接收流和一个发送流
                    dos = new ObjectOutputStream(s.getOutputStream());
                    // The output stream is built first because the ObjectOutputStream constructor
                    // writes the stream header, while the ObjectInputStream constructor blocks
                    // until it reads the peer's header. In the reverse order, both ends could wait
                    // forever if the peer does the same.
                    dis = new ObjectInputStream(s.getInputStream()) {
                        @Override
                        protected Class<?> resolveClass(ObjectStreamClass desc)
                                throws IOException, ClassNotFoundException {
                            // Resolves only class descriptors named java.lang.String. Any other
                            // class makes readObject throw InvalidClassException, an IOException
                            // that ends ReceiveMsg's loop.
                            if (!String.class.getName().equals(desc.getName())) {
                                throw new InvalidClassException(desc.getName(), "unexpected class");
                            }
                            return super.resolveClass(desc);
                        }

                        @Override
                        protected Class<?> resolveProxyClass(String[] interfaces)
                                throws IOException, ClassNotFoundException {
                            // Dynamic proxy classes are refused outright with the same exception.
                            throw new InvalidClassException("proxy", "unexpected class");
                        }
                    };

                    // Started only after both streams exist, since ReceiveMsg reads dis
                    // immediately; each successful connect starts one such thread.
                    doThread dt = new doThread();
                    dt.start();
                }
            } catch (Exception e) {
                // Also runs for failures after isContect was set true above, which is why the flag
                // is reset here as well.
                MainActivity.myService.disconnettotv();
                isContect = false;
                e.printStackTrace();
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Closing the socket also closes dis and dos. Nothing is done while dos is still null, and the
     * closed stream objects stay in the fields until the next successful connect replaces them.
     */
    private void disConnect() {
        if (dos != null) {
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the reader thread. The first malformed number or I/O error ends the loop for good,
     * and then isContect is cleared and the socket is closed.
     */
    private void ReceiveMsg() {
        if (isContect) {
            try {

                // readObject blocks until a message arrives. A null object from the peer ends the
                // loop normally, and isContect turning false ends it only once the current read
                // returns.
                while (isContect && (reMsg = (String) dis.readObject()) != null) {
                    // Every received message, recognised or not, resets myService.timenumber to 0.
                    MainActivity.myService.timenumber = 0;
                    SimpleDateFormat dateformat1 = null;
                    dateformat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    dateformat1.format(new Date());

                    // getCmdType compares the full six-character prefix, and every code tested
                    // below is distinct, so at most one branch matches and their order does not
                    // change the result.
                    if (reMsg != null) // 监听过程
                    {
                        if (getCmdType(reMsg, Constant.TV_CHANGE_AUDIOTRACK)) {
                            Log.v("zxs", "TV_CHANGE_AUDIOTRACK");
                            MainActivity.myService.tv_change_audiotrack();
                        } else if (getCmdType(reMsg, Constant.TV_CURRENT_TIME)) {
                            // The value is everything after the code: "012302125" gives 125. An
                            // empty or non-numeric suffix throws NumberFormatException, which
                            // leaves the loop.
                            int time = Integer.valueOf(reMsg.substring(Constant.CMD_TPYE_LEN, reMsg.length()));
                            Log.v("zxs", "Time==" + time);
                            MainActivity.myService.update_time_begin(time);
                        } else if (getCmdType(reMsg, Constant.TV_CURRENT_VOLUME)) {
                            int volume = Integer.valueOf(reMsg.substring(Constant.CMD_TPYE_LEN, reMsg
                                    .length()));
                            MainActivity.myService.update_volume(volume);
                            Log.v("zxs", "Volume==" + volume);
                        } else if (getCmdType(reMsg, Constant.TV_CURRENT_MICVOLUME)) {
                            int volume = Integer.valueOf(reMsg.substring(Constant.CMD_TPYE_LEN, reMsg
                                    .length()));
                            MainActivity.myService.update_Micvolume(volume);
                            Log.v("zxs", "Volume==" + volume);
                        } else if (getCmdType(reMsg, Constant.TV_CURRENT_ACCOMVOLUME)) {
                            int volume = Integer.valueOf(reMsg.substring(Constant.CMD_TPYE_LEN, reMsg
                                    .length()));
                            MainActivity.myService.update_Accomvolume(volume);
                            Log.v("zxs", "Volume==" + volume);
                        } else if (getCmdType(reMsg, Constant.TV_MIC_OFF)) {
                            Log.v("zxs", "TV_MIC_OFF");
                        } else if (getCmdType(reMsg, Constant.PHONE_LIVE)) {
                            // Runs on this reader thread. Because the method is synchronized, the
                            // reply waits for any write another thread has in progress.
                            SendPhone_Live();
                        } else if (getCmdType(reMsg, Constant.TV_MIC_ON)) {
                            Log.v("zxs", "TV_MIC_ON");
                        } else if (getCmdType(reMsg, Constant.TV_PAUSE)) {
                            Log.v("zxs", "TV_PAUSE");
                            MainActivity.myService.tv_pause();
                        } else if (getCmdType(reMsg, Constant.TV_RESUME)) {
                            Log.v("zxs", "TV_RESUME");
                            MainActivity.myService.tv_resume();
                        } else if (getCmdType(reMsg, Constant.TV_PLAY_END)) {
                            Log.v("zxs", "TV_PLAY_END");
                        } else if (getCmdType(reMsg, Constant.TV_PLAY_FORWARD)) {
                            // 不做处理
                        } else if (getCmdType(reMsg, Constant.TV_PLAYINGSTATUS)) {
                            Log.v("7", Integer.valueOf(reMsg.substring(Constant.CMD_TPYE_LEN, reMsg
                                    .length()))
                                    + "===状态");
                            // The status is the number after the code, so "0123342" passes 2; the
                            // suffix is parsed once for the log above and again here.
                            MainActivity.myService.changeplayingstatus(Integer.valueOf(reMsg.substring(
                                    Constant.CMD_TPYE_LEN, reMsg.length())));
                        } else if (getCmdType(reMsg, Constant.TV_PLAY_NEXT)) {
                            // gonexttv runs first, so changetoinfo builds the returned playlist
                            // from pl's links and getThis_num as they are after that call. An
                            // empty link list sends PLAYING_COMPLETE instead of a playlist, and
                            // myService.next runs in both cases.
                            MainActivity.pl.gonexttv();
                            if (MainActivity.pl.getLinks().size() == 0) {
                                complete();
                            } else {
                                SendPlayList(changetoinfo(MainActivity.pl.getLinks()));
                            }
                            MainActivity.myService.next();
                        } else if (getCmdType(reMsg, Constant.TV_RECORD_START)) {
                            Log.v("zxs", "TV_RECORD_START");
                        } else if (getCmdType(reMsg, Constant.TV_RECORD_STOP)) {
                            Log.v("zxs", "TV_RECORD_STOP");
                        } else if (getCmdType(reMsg, Constant.TV_SEND_CMD)) {
                            Log.v("zxs", "TV_RECORD_STOP==" + reMsg.substring(Constant.CMD_TPYE_LEN, reMsg.length()));
                        } else if (getCmdType(reMsg, Constant.TV_STOPED)) {
                            Log.v("zxs", "TV_STOPED");
                        } else if (getCmdType(reMsg, Constant.TV_TOTALTIME)) {
                            // "012327240" passes 240 to update_time_end.
                            MainActivity.myService.update_time_end(Integer.valueOf(reMsg.substring(Constant.CMD_TPYE_LEN, reMsg
                                    .length())));
                            Log.v("zxs", "TV_TOTALTIME==" + Integer.valueOf(reMsg.substring(Constant.CMD_TPYE_LEN, reMsg
                                    .length())));
                        } else if (getCmdType(reMsg, Constant.ON_LIVE)) {
                            MainActivity.myService.timenumber = 0;
                        } else if (getCmdType(reMsg, Constant.KTV_EXIT)) {
                            MainActivity.myService.disconnettotv();
                        } else if (getCmdType(reMsg, Constant.TV_AUDIOTRACK)) {
                            // The track number follows the code, so "0123331" hands 1 to
                            // savetrack.
                            int temptrack = Integer.valueOf(reMsg.substring(Constant.CMD_TPYE_LEN, reMsg
                                    .length()));
                            MainActivity.myService.savetrack(temptrack);

                        } else {
                            // Unrecognised codes are only logged, and the loop reads the next
                            // message.
                            Log.v("zxs", "unknown CMD");
                        }
                    }

                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (SocketException e) {
                // SocketException is caught before IOException, its superclass, as Java requires.
                // A blocked readObject throws it once disConnect or the peer closes the socket.
                System.out.println("exit!");
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Cleared before closing, so a later connect call sees the link as down and opens
                // a fresh socket.
                isContect = false;
                disConnect();
            }

        }
    }

    /**
     * Each successful connect starts a new instance; run executes ReceiveMsg and the thread ends
     * when that returns.
     */
    class doThread extends Thread // 接收消息线程
    {
        public void run() {
            ReceiveMsg();
        }
    }

    /**
     * True when the first CMD_TPYE_LEN characters of msg equal type. A shorter msg makes substring
     * throw StringIndexOutOfBoundsException, which none of ReceiveMsg's catch clauses names, so
     * only its finally block runs before the reader thread ends.
     */
    private boolean getCmdType(String msg, String type) {

        if (msg.substring(0, Constant.CMD_TPYE_LEN).equals(type)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds one Info per MusicList entry in the same order, taking name from getMUSIC_NAME and
     * url from getMUSICID. Only the entry whose index equals pl.getThis_num() is flagged as
     * playing: with three entries and index 1, only the second is flagged, and an index outside
     * 0..size-1 flags none.
     */
    private List<Info> changetoinfo(List<MusicList> lis) {
        List<Info> returnlist = new ArrayList<Info>();
        for (int i = 0; i < lis.size(); i++) {
            MusicList ml = lis.get(i);
            Info info = new Info();
            info.setName(ml.getMUSIC_NAME());
            info.setUrl(ml.getMUSICID());
            if (i == MainActivity.pl.getThis_num()) {
                info.setPlaying(true);
            }
            returnlist.add(info);

        }
        return returnlist;
    }

    /**
     * Writes the request and returns without waiting; ReceiveMsg handles TV_CURRENT_MICVOLUME
     * messages whenever they arrive.
     */
    public synchronized boolean Get_MicVolume() {
        boolean ret = false;
        try {
            dos.writeObject(Constant.GET_MICVOLUME);
            dos.flush();
            ret = true;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * setMicVolume(80) writes "01233780".
     */
    public synchronized boolean setMicVolume(int MicVolume) {
        boolean ret = false;
        try {
            dos.writeObject(Constant.CHANGE_MICVOLUME + MicVolume);
            dos.flush();
            ret = true;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public synchronized boolean Get_AccomVolume() {
        boolean ret = false;
        try {
            dos.writeObject(Constant.GET_ACCOMVOLUME);
            dos.flush();
            ret = true;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * setAccomVolume(0) writes "0123390", the code followed by a single digit.
     */
    public synchronized boolean setAccomVolume(int AccomVolume) {
        boolean ret = false;
        try {
            dos.writeObject(Constant.CHANGE_ACCOMVOLUME + AccomVolume);
            dos.flush();
            ret = true;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public synchronized boolean replay() {
        boolean ret = false;
        try {
            dos.writeObject(Constant.REPEAT);
            dos.flush();
            ret = true;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Only writes PHONE_EXIT; it neither clears isContect nor closes the socket.
     */
    public synchronized boolean phone_exit() {
        boolean ret = false;
        try {
            dos.writeObject(Constant.PHONE_EXIT);
            dos.flush();
            ret = true;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Besides direct calls, ReceiveMsg sends this from the reader thread when the playlist is
     * empty after a TV_PLAY_NEXT.
     */
    public synchronized boolean complete() {
        boolean ret = false;
        try {
            dos.writeObject(Constant.PLAYING_COMPLETE);
            dos.flush();
            ret = true;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
