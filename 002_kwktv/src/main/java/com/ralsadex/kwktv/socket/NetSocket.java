/*
 * Keeps one TCP link from the phone to a TV-side player on port 6845 and exchanges only String
 * objects over Java object streams. connect() opens the socket, builds both streams and starts a
 * background reader thread. That thread runs ReceiveMsg(), which routes each incoming message by
 * its six-character prefix to MainActivity.myService or MainActivity.pl, and sometimes answers at
 * once. Every public command method writes one prefixed String and reports only whether the write
 * and flush threw. isContect is the shared state: connect() sets it, the reader loop checks it,
 * and the reader's finally block clears it and closes the socket, so the next connect() starts
 * over with a new socket.
 */
package com.ralsadex.kwktv.socket;

import android.util.Log;

import com.ralsadex.kwktv.MainActivity;
import com.ralsadex.kwktv.common.MusicList;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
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
     * Opened by connect() and closed by disConnect() when the reader loop ends.
     */
    Socket s = null;

    private InetSocketAddress isa = null;

    /**
     * Read only by the reader thread. The filter built in connect() means readObject here yields a
     * String, or null, or throws.
     */
    ObjectInputStream dis = null;

    /**
     * Shared by every command method and by replies sent from the reader thread. All of those
     * methods are synchronized on this instance, so two messages are never written into the stream
     * at the same time.
     */
    ObjectOutputStream dos = null;

    /**
     * Holds the latest message; only the reader thread assigns it.
     */
    private String reMsg = null;

    /**
     * True from a successful connect() until the reader loop exits. While it is true, connect()
     * returns at once and reuses the open socket.
     */
    public Boolean isContect = false;

    public String ip = null;

    /**
     * Parsed with Integer.parseInt on each connect attempt; text that does not parse falls into
     * connect's catch block and the attempt reports failure.
     */
    private String port = "6845";

    /**
     * Replaced by the constructor argument. SendPlayList and SendPlayList_update serialize their
     * own list parameter, not this field.
     */
    private List<Info> list = new ArrayList<Info>();

    /**
     * Exact payloads tested in the record-status branch of ReceiveMsg: "1" calls record_on(), "0"
     * calls record_off(), and any other payload is ignored.
     */
    private String RECORD_OFF = "0";
    private String RECORD_ON = "1";

    /**
     * Only stores the target address and the list; no network work happens until insocket() or
     * QueryConnect() calls connect().
     */
    public NetSocket(String ip, List<Info> list) {
        super();
        this.ip = ip;
        this.list = list;
    }

    /**
     * When a link is already open, connect() returns true without touching the service, so the
     * result then depends on checkopenSocket alone. On a fresh success connect() sets that flag
     * itself before returning.
     */
    public boolean insocket() {
        if (connect() && MainActivity.myService.checkopenSocket) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Turns each Info into a JSON object with fixed keys, with listid always "0". A put that
     * throws leaves that object with only the keys added so far, and the object is still appended
     * to the array. Two songs produce one String: "012354" followed by a two-element JSON array.
     */
    public synchronized boolean SendPlayList(List<Info> list) {
        boolean ret = false;
        Log.v("psm", "SendPlayList   list== " + list.size());
        JSONArray json_list = new JSONArray();

        for (Info i : list) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("url", i.getUrl());
                obj.put("name", i.getName());
                obj.put("album", i.getALBUM());
                obj.put("artist", i.getARTIST());
                obj.put("duration", i.getDURATION());
                obj.put("listid", "0");
                obj.put("path", i.getPATH());
                obj.put("isplaying", i.isPlaying());
            } catch (Exception ee) {
            }
            json_list.put(obj);

        }


        // The code and the JSON text go out as a single String object. With an empty list the
        // payload is "[]". Any exception is printed and the method returns false.
        try {
            dos.writeObject("012354" + json_list.toString());// 发送到电视机去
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
     * Builds the same JSON array as SendPlayList and differs only in the code prefix, so a change
     * to the item keys has to be made in both methods.
     */
    public synchronized boolean SendPlayList_update(List<Info> list) {
        boolean ret = false;
        Log.v("psm", "SendPlayList_update   list== " + list.size());
        JSONArray json_list = new JSONArray();

        for (Info i : list) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("url", i.getUrl());
                obj.put("name", i.getName());
                obj.put("album", i.getALBUM());
                obj.put("artist", i.getARTIST());
                obj.put("duration", i.getDURATION());
                obj.put("listid", "0");
                obj.put("path", i.getPATH());
                obj.put("isplaying", i.isPlaying());
            } catch (Exception ee) {
            }
            json_list.put(obj);

        }


        try {
            dos.writeObject("012351" + json_list.toString());// 发送到电视机去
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
     * Like the other no-argument commands, it writes only the six-character code and returns true
     * once write and flush finish. It waits for no reply; any answer from the TV arrives later on
     * the reader thread.
     */
    public synchronized boolean Pause() {
        boolean ret = false;
        try {
            dos.writeObject("012320");
            dos.flush();
            ret = true;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }


    public synchronized boolean GetTVListNums() {
        boolean ret = false;
        try {
            dos.writeObject("012347");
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
     * Also called from the reader thread when a received list count is positive. Because the
     * method is synchronized, it first waits for any command a UI caller is still writing.
     */
    public synchronized boolean GetTVList_Forupdate() {
        boolean ret = false;
        Log.v("psm", "GetTVList_Forupdate==");
        try {
            dos.writeObject("012349");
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
            dos.writeObject("012317");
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
            dos.writeObject("012321");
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
            dos.writeObject("012314");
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
            dos.writeObject("012315");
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
     * The value is appended in decimal after the code, with no separator or padding, so volume 35
     * goes out as "01230335" and -1 as "012303-1". No range check is done here.
     */
    public synchronized boolean setVolume(int volume) {

        boolean ret = false;
        Log.v("psm", "volume==" + volume);
        try {
            dos.writeObject("012303" + volume);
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
     * The time is appended unchanged, so 90 becomes "01231690". There is no unit conversion or
     * bounds check.
     */
    public synchronized boolean SeekTo(int time) {

        boolean ret = false;
        try {
            dos.writeObject("012316" + time);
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
            dos.writeObject("012332");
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
     * The reader thread calls this whenever an incoming message carries this same code, so such a
     * message is answered by sending the code back. The method is public, so UI code can send it
     * too.
     */
    public synchronized boolean SendPhone_Live() {

        boolean ret = false;
        try {
            dos.writeObject("012335");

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
            dos.writeObject("012322");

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
            dos.writeObject("012312");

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
            dos.writeObject("012313");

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
            dos.writeObject("012310");

            dos.flush();
            ret = true;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public synchronized boolean Get_Volume() {

        boolean ret = false;
        try {
            dos.writeObject("012329");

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
     * When the service reports no open socket, it returns true without writing. A false result
     * therefore only means that a write attempt threw.
     */
    public synchronized boolean StopOnLive() {

        boolean ret = false;
        if (MainActivity.myService.checkopenSocket) {
            try {
                dos.writeObject("012330");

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
            dos.writeObject("012311");
            dos.flush();
            Log.v("psm", "dos.writeObject(Constant.RECORD_STOP)");
            ret = true;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }


    /**
     * Wraps cmd behind its own prefix and appends it as is. String concatenation turns a null cmd
     * into the text "null".
     */
    private synchronized boolean SendCMD(String cmd) {
        boolean ret = false;
        try {
            dos.writeObject("012326" + cmd);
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
     * Unlike insocket(), it ignores the service's checkopenSocket flag and returns connect()'s own
     * result.
     */
    public boolean QueryConnect() {
        return connect();
    }

    /**
     * Keeps the blocking readObject calls of ReceiveMsg() off the caller's thread. connect()
     * starts one such thread for each successful connection.
     */
    class doThread extends Thread {
        public void run() {
            ReceiveMsg();
        }
    }

    /**
     * Opens a new socket with a 1000 ms connect timeout. The output stream is created before the
     * input stream because the ObjectInputStream constructor blocks until it reads the peer's
     * stream header; if both sides did it in the other order, each would wait on the other. A
     * timeout, an unresolved host, port text that does not parse, or a failure building either
     * stream all lead to the catch block and a false result.
     */
    private boolean connect() {

        if (isContect) {
            return isContect;
        }
        try {
            /* 创建Socket */
            s = new Socket();
            /* 根据Socket设置InetSocketAddress */
            isa = new InetSocketAddress(ip, Integer.parseInt(port));
            /* 连接上InetSocketAddress的 ip与端口 */
            s.connect(isa, 1000);
            if (s.isConnected()) {
                /* 设置控制位为 连接中 */
                isContect = true;
                // Marks the link open for the service; insocket() and StopOnLive() read this flag.
                MainActivity.myService.checkopenSocket = true;
                /* 获取 ss与其它 socket连接 的通道 */
                dos = new ObjectOutputStream(s.getOutputStream());
                // The anonymous subclass rejects every class except java.lang.String while
                // deserializing. A message of any other type makes readObject throw
                // InvalidClassException instead of building that object. That exception is an
                // IOException, so it ends the reader loop.
                dis = new ObjectInputStream(s.getInputStream()) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        if (!String.class.getName().equals(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "unexpected class in stream");
                        }
                        return super.resolveClass(desc);
                    }

                    // Dynamic proxy classes are rejected outright, since none of them can be a
                    // String.
                    @Override
                    protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                        throw new InvalidClassException("proxy", "unexpected class in stream");
                    }
                };
                // Started only after both streams exist, because ReceiveMsg reads dis and some of
                // its branches write to dos.
                new doThread().start();

            }
            return true;
        } catch (Exception e) {
            // Tells the service to drop its TV link and clears the flag, so a later call retries
            // with a brand-new socket.
            MainActivity.myService.disconnettotv();
            isContect = false;
            Log.v("7", "无法连接");
            e.printStackTrace();

            return false;
        }
    }

    /**
     * Closing the socket also closes its underlying input and output streams. The dos check skips
     * the close when connect() never got as far as creating the output stream.
     */
    private void disConnect() {
        if (dos != null)
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    // Every message from the TV starts with a six-digit command code, followed by its payload.
    private void ReceiveMsg() {

        // The loop ends when isContect turns false, when the peer writes a null object, or when
        // readObject throws, for example EOFException after the peer closes. A payload that fails
        // to parse also ends it.
        try {
            if (!isContect) {
                return;
            }
            try {
                while (isContect && (reMsg = (String) dis.readObject()) != null) {
                    // Resets the service's timenumber to zero for every message received, whatever
                    // its code.
                    MainActivity.myService.timenumber = 0;
                    SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    dateformat1.format(new Date());
                    if (reMsg != null) {
                        // Each branch compares only the first six characters through getCmdType,
                        // and the payload starts at index 6. For "01230545", the volume branch
                        // parses "45" and calls update_volume(45).
                        if (getCmdType(reMsg, "012308")) {
                            Log.v("zxs", "TV_CHANGE_AUDIOTRACK");
                            MainActivity.myService.tv_change_audiotrack();

                        } else if (getCmdType(reMsg, "012302")) {
                            // An empty or non-numeric payload throws NumberFormatException. That
                            // is caught after the loop, which ends the reader, and the finally
                            // block then closes the connection.
                            int Time = Integer.valueOf(reMsg.substring(6, reMsg.length()));

                            Log.v("zxs", "Time==" + Time);
                            MainActivity.myService.update_time_begin(Time);

                        } else if (getCmdType(reMsg, "012305")) {// 音量
                            int Volume = Integer.valueOf(reMsg.substring(6, reMsg.length()));
                            MainActivity.myService.update_volume(Volume);
                            Log.v("zxs", "Volume==" + Volume);
                        } else if (getCmdType(reMsg, "012341")) {// 音量

                            int MicVolume = Integer.valueOf(reMsg.substring(6, reMsg.length()));
                            MainActivity.myService.update_Micvolume(MicVolume);
                            Log.v("zxs", "Volume==" + MicVolume);
                        } else if (getCmdType(reMsg, "012342")) {// 音量

                            int AccomVolume = Integer.valueOf(reMsg.substring(6, reMsg.length()));
                            MainActivity.myService.update_Accomvolume(AccomVolume);
                            Log.v("zxs", "Volume==" + AccomVolume);
                        } else if (getCmdType(reMsg, "012324")) {
                            Log.v("zxs", "TV_MIC_OFF");
                        } else if (getCmdType(reMsg, "012335")) {
                            // The reply is sent from this reader thread. The synchronized method
                            // waits for any UI write in progress, so reading pauses until the
                            // reply is written.
                            SendPhone_Live();
                        } else if (getCmdType(reMsg, "012323")) {
                            Log.v("zxs", "TV_MIC_ON");
                        } else if (getCmdType(reMsg, "012301")) {
                            Log.v("zxs", "TV_PAUSE");
                            MainActivity.myService.tv_pause();
                        } else if (getCmdType(reMsg, "012328")) {
                            Log.v("zxs", "TV_RESUME");
                            MainActivity.myService.tv_resume();
                        } else if (getCmdType(reMsg, "012300")) {
                            Log.v("zxs", "TV_PLAY_END");

                        } else if (getCmdType(reMsg, "012307")) {

                        } else if (getCmdType(reMsg, "012334")) {
                            Log.v("7", Integer.valueOf(reMsg.substring(6, reMsg.length())) + "===状态");
                            // The payload is parsed twice, once for the log and once for the
                            // service call. Both parses see the same text, so they give the same
                            // number.
                            MainActivity.myService.changeplayingstatus(Integer.valueOf(reMsg.substring(6, reMsg.length())));
                        } else if (getCmdType(reMsg, "012306")) {
                            // First advances the playlist. If no links remain, it sends the
                            // completion code; otherwise it resends the whole list, with the
                            // current index marked as playing. In both cases the service is then
                            // told to move on with next().
                            MainActivity.pl.gonexttv();
                            if (MainActivity.pl.getLinks().size() == 0) {
                                complete();
                            } else {
                                SendPlayList(changetoinfo(MainActivity.pl.getLinks()));
                            }

                            MainActivity.myService.next();

                        } else if (getCmdType(reMsg, "012318")) {
                            Log.v("zxs", "TV_RECORD_START");

                        } else if (getCmdType(reMsg, "012319")) {
                            Log.v("zxs", "TV_RECORD_STOP");

                        } else if (getCmdType(reMsg, "012325")) {
                            Log.v("zxs", "TV_RECORD_STOP==" + reMsg.substring(6, reMsg.length()));

                        } else if (getCmdType(reMsg, "012309")) {
                            Log.v("zxs", "TV_STOPED");
                        } else if (getCmdType(reMsg, "012327")) {

                            MainActivity.myService.update_time_end(Integer.valueOf(reMsg.substring(6, reMsg.length())));
                            Log.v("zxs", "TV_TOTALTIME==" + Integer.valueOf(reMsg.substring(6, reMsg.length())));

                        } else if (getCmdType(reMsg, "012330")) {
                            MainActivity.myService.timenumber = 0;

                        } else if (getCmdType(reMsg, "012331")) {
                            // Only notifies the service. The loop itself keeps reading until one
                            // of its own exit conditions occurs.
                            MainActivity.myService.disconnettotv();
                        } else if (getCmdType(reMsg, "012333")) {
                            int track = Integer.valueOf(reMsg.substring(6, reMsg.length()));
                            MainActivity.myService.savetrack(track);
                        } else if (getCmdType(reMsg, "012348")) {


                            // A count of zero or less asks the service to send its own list. A
                            // positive count requests the TV's list through GetTVList_Forupdate().
                            int listnums = Integer.valueOf(reMsg.substring(6, reMsg.length()));
                            Log.v("psm", "tv_listnums=" + listnums);
                            if (listnums <= 0) {
                                MainActivity.myService.sendlist();
                            } else {
                                GetTVList_Forupdate();
                            }

                        } else if (getCmdType(reMsg, "012346")) {
                            Log.v("psm", "SEND_TV_LIST=" + reMsg.substring(6, reMsg.length()));
                        } else if (getCmdType(reMsg, "012350")) {
                            Log.v("psm", "SEND_TV_LIST_FORUPDATE=" + reMsg.substring(6, reMsg.length()));
                            // The payload is handed over unparsed, and getlist runs before
                            // sendlist2 on this same thread.
                            MainActivity.myService.getlist(reMsg.substring(6, reMsg.length()));
                            MainActivity.myService.sendlist2();
                        } else if (getCmdType(reMsg, "012356")) {
                            // A positive count is stored in the static MainActivity.RECORDER_NUM
                            // before the list is requested. Because this thread handles messages
                            // one at a time, the count is already set before any later message is
                            // processed.
                            int listnums = Integer.valueOf(reMsg.substring(6, reMsg.length()));
                            Log.v("psm", "RECORD_listnums=" + listnums);
                            if (listnums <= 0) {
                                MainActivity.myService.record_notsucess();
                            } else {
                                MainActivity.RECORDER_NUM = listnums;
                                GET_TV_RECORD_LIST();
                            }

                        } else if (getCmdType(reMsg, "012352")) {
                            Log.v("psm", "GET_TV_RECORD_LIST=" + reMsg.substring(6, reMsg.length()));
                            MainActivity.myService.record_sucess(reMsg.substring(6, reMsg.length()));
                        } else if (getCmdType(reMsg, "012357")) {
                            // The test is an exact string match, so a payload such as " 1" or "01"
                            // matches neither constant and nothing is called.
                            String status = reMsg.substring(6, reMsg.length());
                            if (RECORD_ON.equals(status)) {
                                MainActivity.myService.record_on();
                            } else if (RECORD_OFF.equals(status)) {
                                MainActivity.myService.record_off();
                            }


                        } else {
                            // An unrecognised code is only logged, and the loop goes on reading.
                            Log.v("psm", "unknown CMD");
                        }

                    }


                }


            } catch (NumberFormatException e) {
                // Caught inside the outer try, so a bad number ends the loop but still reaches the
                // finally block.
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        } catch (SocketException ex) {
            // Caught before the broader IOException, so a reset or closed socket during a read
            // prints only this line.
            System.out.println("exit!");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Whatever ended the loop, the flag is cleared before closing, so the next connect()
            // builds a fresh socket instead of returning early.
            isContect = false;
            disConnect();
        }


    }

    /**
     * Compares the first six characters with the given code. A message shorter than six characters
     * makes substring throw StringIndexOutOfBoundsException. None of ReceiveMsg's catch clauses
     * match that exception, so it leaves the reader thread after the finally block has run.
     */
    private boolean getCmdType(String reMsg, String type) {
        if (reMsg.substring(0, 6).equals(type)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each Info carries only the name, plus MUSICID as its url; this method sets no other fields.
     * The entry whose index equals the playlist's current number is marked as playing. With three
     * links and getThis_num() returning 1, only the second entry is marked.
     */
    private List<Info> changetoinfo(List<MusicList> lis) {
        List<Info> returnlist = new ArrayList<Info>();
        for (int i = 0; i < lis.size(); i++) {
            MusicList m_temp = lis.get(i);
            Info info = new Info();
            info.setName(m_temp.getMUSIC_NAME());
            info.setUrl(m_temp.getMUSICID());
            if (i == MainActivity.pl.getThis_num()) {
                info.setPlaying(true);
            }
            returnlist.add(info);

        }

        return returnlist;

    }

    public synchronized boolean Get_MicVolume() {
        boolean ret = false;
        try {
            dos.writeObject("012338");
            dos.flush();
            ret = true;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return ret;
    }

    public synchronized boolean GET_TV_RECORD_STATUS() {
        boolean ret = false;
        try {
            dos.writeObject("012358");
            dos.flush();
            ret = true;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public synchronized boolean CLEAR_TV_RECORDED_LIST() {
        boolean ret = false;
        try {
            dos.writeObject("012360");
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
     * The file name is appended unchanged after the code, so "a.wav" goes out as "012359a.wav".
     * There is no separator; the fixed six-character prefix is what marks where the name begins.
     */
    public synchronized boolean DEL_TV_RECORDED_FILE(String delfilename) {
        boolean ret = false;
        try {
            dos.writeObject("012359" + delfilename);
            dos.flush();
            ret = true;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }


    public synchronized boolean GET_TV_RECORD_LISTNUMS() {
        boolean ret = false;
        try {
            dos.writeObject("012355");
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
     * Also sent from the reader thread, right after a positive recording count has been stored in
     * MainActivity.RECORDER_NUM.
     */
    public synchronized boolean GET_TV_RECORD_LIST() {
        boolean ret = false;
        try {
            dos.writeObject("012353");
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
     * Uses the same decimal encoding as setVolume, behind its own prefix, so 20 becomes
     * "01233720".
     */
    public synchronized boolean setMicVolume(int volume) {
        boolean ret = false;
        try {
            dos.writeObject("012337" + volume);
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
            dos.writeObject("012340");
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
     * Same encoding again, so 20 becomes "01233920". There is no range check.
     */
    public synchronized boolean setAccomVolume(int volume) {
        boolean ret = false;
        try {
            dos.writeObject("012339" + volume);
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
            dos.writeObject("012336");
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
     * Only sends the code. It neither clears isContect nor closes the socket, so the reader keeps
     * running until the peer closes or a read fails.
     */
    public synchronized boolean phone_exit() {
        boolean ret = false;
        try {
            dos.writeObject("012344");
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
     * Sent from the reader thread when advancing leaves the playlist with no links. Because it is
     * public, other callers can send it as well.
     */
    public synchronized boolean complete() {
        boolean ret = false;
        try {
            dos.writeObject("012343");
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
