/*
 * Runs a small HTTP/1.0 server on a fixed port that answers each request with one response built
 * from the app's bundled assets. One shared instance is created on first use, and its constructor
 * starts a background thread whose accept loop hands each client socket to a new handler thread.
 * The handler reads header lines up to the blank line and takes the path from the GET line. It
 * serves one of four named assets as raw bytes or, for any other path, an HTML template filled
 * with either the playlist set through setPlayList or the escaped, URL-decoded path. Asset reads
 * go through the Context stored by getInstance and return null while it is unset.
 */
package com.ralsadex.multiscreen.webvideo;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.StringTokenizer;

public class WebPage2Server {
    /**
     * The port is bound once when the server thread starts; if binding fails, the accept loop
     * never runs and only a log entry is left.
     */
    public final static int HTTP_SRV_PORT = 10010 ;    
    
    private final String TAG = "WebPageServer";
    private ServerSocket mSrvSocket = null ;
    private ServerThread mServerThread = null ;
    
    /**
     * Single shared instance, created on the first getInstance call and reused by every later
     * call.
     */
    private static WebPage2Server mThis = null ;
    
    /**
     * Set by setPlayList; while non-null it replaces the per-request file entry in every HTML
     * response.
     */
    private String mPlayListString;

    /**
     * Overwritten on each getInstance call; handler threads use it to reach the asset manager.
     */
    private Context mContext;
    
    /**
     * Starting the thread here means the server begins listening as soon as the instance exists,
     * before getInstance has assigned mContext.
     */
    private WebPage2Server(){
        mServerThread = new ServerThread(this);
        mServerThread.start() ;
    }
    
    /**
     * Creates and starts the server only on the first call, but always replaces the stored Context
     * with the argument, so later asset reads use the most recent caller's Context.
     */
    public static WebPage2Server getInstance(Context aContext){
        if (mThis == null){
            mThis = new WebPage2Server();
            
        }

        mThis.mContext = aContext;
        return mThis ;
    }

    /**
     * Thread whose run simply calls ServerStart, which blocks for as long as the server is up.
     */
    private class ServerThread extends Thread{
        
        WebPage2Server mServer = null ; 
        
        public ServerThread(WebPage2Server aServer){
            mServer = aServer;
        }
        
        @Override
        public void run() {            
            if(mServer != null){
                mServer.ServerStart();
            }
        }   
    }
    
    /**
     * Binds the port and accepts clients in an endless loop, giving each socket its own handler
     * thread so one slow client does not hold up the others. An exception while building a handler
     * is logged and the loop continues. An exception from bind or accept exits the loop and stops
     * the server.
     */
    private void ServerStart(){
        try {
            mSrvSocket = new ServerSocket(HTTP_SRV_PORT);
            Log.i(TAG , "httpServer running on port " + mSrvSocket.getLocalPort());
            while (true) {
                Socket clntSocket = mSrvSocket.accept();    
                Log.i(TAG, "New connection accepted " + 
                        clntSocket.getInetAddress() + ":"+ clntSocket.getPort());
                try {
                    httpRequestHandler request = new httpRequestHandler(clntSocket);
                    new Thread(request).start() ;
                } catch (Exception e) {
                   Log.e(TAG, e.getMessage());
                }
            }
        } catch (Exception e) {
           Log.e(TAG, e.getMessage());
        }
    }
    
    class httpRequestHandler implements Runnable {
        final static String CRLF = "\r\n";
        Socket mClntSocket;
        InputStream mClntinput;
        OutputStream mClntoutput;
        BufferedReader mClntReader;
        /**
         * Opens both socket streams up front; a failure here is thrown back to ServerStart, which
         * logs it and keeps accepting.
         */
        public httpRequestHandler(Socket socket) throws Exception{
            this.mClntSocket = socket;
            this.mClntinput = socket.getInputStream();
            this.mClntoutput = socket.getOutputStream();
            // Request lines are read through this reader, while the response is written as raw
            // bytes to mClntoutput.
            this.mClntReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        }
        
        /**
         * Reads a whole asset into an array sized by available() and filled by one read call;
         * returns null when there is no Context or the open or read throws.
         */
        private byte[] GetLocalFileBytes(String fileName) {
        	AssetManager assets = null;
			if(null != mContext){
				assets = mContext.getAssets();
			}
			if(null != assets){
				BufferedInputStream localBis = null;
				try{
					localBis = new BufferedInputStream(assets.open(fileName));
					byte bytesArray[] = new byte[localBis.available()];
					localBis.read(bytesArray);
					return bytesArray;
				}catch(Exception localException){
					localException.printStackTrace();
				}finally{
					if(null != localBis){
						try{
							localBis.close();
						}catch (IOException e) {
						}
					}
				}
			}
			return null;
		}
        
        /**
         * Decodes a text asset as GBK and rejoins its lines with \n, so "a\r\nb" becomes "a\nb\n";
         * returns null when there is no Context or reading fails.
         */
        private String getLocalFileString(String fileName) {
        	AssetManager assets = null;
			if(null != mContext){
				assets = mContext.getAssets();
			}
			if(null != assets){
				BufferedReader reader = null;
				try{
					reader = new BufferedReader(new InputStreamReader(assets.open(fileName),"GBK"));
					StringBuffer content = new StringBuffer();
					String text = null;
					while( null != (text = reader.readLine())){
						content.append(text);
						content.append("\n");
					}
					return content.toString();
				}catch(Exception localException){
					localException.printStackTrace();
				}finally{
					if(null != reader){
						try{
							reader.close();
						}catch (IOException e) {
						}
					}
				}
			}
			return null;
		}
              
        /**
         * Parses the request headers and writes one complete response, then closes the streams;
         * the status is always 200 and only the body and its type depend on the requested name.
         */
        private void processRequest() throws Exception{
            Log.i(TAG, "processRequest------------------");
            
            //RFC format
            //      request-line    = method SP Request-URI SP HTTP-Version CRLF
            //      status-line     = HTTP-Version SP Status-Code SP Reason-Phrase CRLF
            //      message-header  = field-name ":" [ field-value ]
            //      Request         = Request-Line
            //                           *(( general-header
            //                            | request-header
            //                            | entity-header) CRLF)
            //                           CRLF
            //                           [message-body]
            //
            //      Response        = Status-Line
            //                           *(( general-header
            //                            | request-header
            //                            | entity-header )CRLF)
            //                           CRLF
            //                           [message-body]
            String filename = "00000000000000000000000000000000";
            
            // Only feeds the initial Content-Length line, which the HTML branch rebuilds from the
            // encoded body and the asset branches never write.
            int fileSize = 0 ; // File size
            String string = this.mClntReader.readLine();
            // readLine strips line terminators, so the empty string is what stops the loop at the
            // blank line; a null from a client that closes early makes equals throw, and run
            // catches it.
            while(!string.equals(CRLF) && !string.equals("")) {	
				// A header containing Range stops header parsing at once, so only lines before it
				// are considered; the range value is logged but does not limit the body.
				if(string.contains("Range") || string.contains("range")){
		            StringTokenizer s = new StringTokenizer(string);
		            String token = s.nextToken();
		            String range = s.nextToken();	            
		            Log.i(TAG , "processRequest range = " + range);
		            break;
		            
				}else if(string.contains("GET") || string.contains("get")){
					StringTokenizer s = new StringTokenizer(string);
		            String token = s.nextToken();
		            token = s.nextToken();	            
		            filename = token.substring(1, token.length());
		            Log.i(TAG , "processRequest filename = " + filename);
				}
				string = this.mClntReader.readLine();	         	
            }  

            String serverLine = "Server: Simple java Http Server" + CRLF;
            String connectionLine = "Connection: close" + CRLF;

            // Used only by the HTML fallback; the asset comparisons below use the raw,
            // still-encoded name, and the one-argument decode uses the platform default charset.
            String realFileName = URLDecoder.decode(filename);
            String statusLine = "HTTP/1.0 200 OK" + CRLF;

            String contentLengthLine = "Content-Length: " + fileSize + CRLF;
            // Status and Server lines are written before branching, so every response starts with
            // them.
            this.mClntoutput.write(statusLine.getBytes());
            this.mClntoutput.write(serverLine.getBytes());
            
            // Each asset branch computes Content-Length from the asset's byte count, then writes
            // the blank line and the bytes; if the asset cannot be read, bytesArray is null, the
            // length call throws, and the response ends after the headers already sent.
            if(filename.equalsIgnoreCase("player.swf")){
            	String contentTypeLine = "Content-type: application/x-shockwave-flash"+CRLF;
            	this.mClntoutput.write(contentTypeLine.getBytes());
            	byte[] bytesArray = GetLocalFileBytes("player.swf");
            	StringBuffer bufferLength = new StringBuffer("Content-Length: ");
            	bufferLength.append(bytesArray.length);
            	bufferLength.append(CRLF);
            	this.mClntoutput.write(bufferLength.toString().getBytes());
            	this.mClntoutput.write(connectionLine.getBytes());                	
            	this.mClntoutput.write(CRLF.getBytes());
            	// Goes only to standard output; it is not part of the response.
            	System.out.println(CRLF);
            	this.mClntoutput.write(bytesArray);
            }else if(filename.equalsIgnoreCase("swfobject.js")){
            	String contentTypeLine = "Content-type: application/x-javascript"+CRLF;
            	this.mClntoutput.write(contentTypeLine.getBytes());
            	byte[] bytesArray = GetLocalFileBytes("swfobject.js");
            	StringBuffer bufferLength = new StringBuffer("Content-Length: ");
            	bufferLength.append(bytesArray.length);
            	bufferLength.append(CRLF);
            	this.mClntoutput.write(bufferLength.toString().getBytes());
            	this.mClntoutput.write(connectionLine.getBytes());                	
            	this.mClntoutput.write(CRLF.getBytes());
            	System.out.println(CRLF);
            	this.mClntoutput.write(bytesArray);
            }else if(filename.equalsIgnoreCase("jwplayer.js")){
            	String contentTypeLine = "Content-type: application/x-javascript"+CRLF;
            	this.mClntoutput.write(contentTypeLine.getBytes());
            	byte[] bytesArray = GetLocalFileBytes("jwplayer.js");
            	StringBuffer bufferLength = new StringBuffer("Content-Length: ");
            	bufferLength.append(bytesArray.length);
            	bufferLength.append(CRLF);
            	this.mClntoutput.write(bufferLength.toString().getBytes());
            	this.mClntoutput.write(connectionLine.getBytes());                	
            	this.mClntoutput.write(CRLF.getBytes());
            	System.out.println(CRLF);
            	this.mClntoutput.write(bytesArray);
            }else if(filename.equalsIgnoreCase("cover.jpg")){
            	String contentTypeLine = "Content-type: application/x-javascript"+CRLF;
            	this.mClntoutput.write(contentTypeLine.getBytes());
            	byte[] bytesArray = GetLocalFileBytes("cover.jpg");
            	StringBuffer bufferLength = new StringBuffer("Content-Length: ");
            	bufferLength.append(bytesArray.length);
            	bufferLength.append(CRLF);
            	this.mClntoutput.write(bufferLength.toString().getBytes());
            	this.mClntoutput.write(connectionLine.getBytes());                	
            	this.mClntoutput.write(CRLF.getBytes());
            	System.out.println(CRLF);
            	this.mClntoutput.write(bytesArray);
            }else{
	            // Any other name, including the empty path or the default when no GET line was
	            // read, gets the template, used as a String.format pattern with one argument; e.g.
	            // "clip%20a.mp4" decodes to "clip a.mp4" and becomes file: "clip a.mp4".
	            String entityBody = getLocalFileString("index.html");
	            if(mPlayListString != null){
	            	// The playlist text is inserted as given, with no escaping.
	            	entityBody = String.format(entityBody, mPlayListString);
	            }else{
	            	entityBody = String.format(entityBody, "file: \"" + escapeJsString(realFileName) + "\"");
	            }
	            String contentTypeLine = "Content-type: text/html"+CRLF;
	            this.mClntoutput.write(contentTypeLine.getBytes());
	
	            // Content-Length counts the encoded bytes, not the characters
	            byte[] entityBytes = entityBody.getBytes();
	            contentLengthLine = "Content-Length: " + entityBytes.length + CRLF;
	            
	            this.mClntoutput.write(contentLengthLine.getBytes());
	            this.mClntoutput.write(connectionLine.getBytes());
	            
	            this.mClntoutput.write(CRLF.getBytes());
	            System.out.println(CRLF);
	            this.mClntoutput.write(entityBytes);
	            Log.i(TAG, "entityBody = " + entityBody);
            }
            
            // Closes output, reader and socket on the normal path; run closes the socket again in
            // its finally block, which also covers paths that throw before reaching here.
            try {
                this.mClntoutput.close();
                this.mClntReader.close();
                this.mClntSocket.close();
            } catch (Exception e) {
            }
        }
        
    
        private String escapeJsString(String value) {
            StringBuilder out = new StringBuilder(value.length());
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>'
                        || c == '&' || c == '\u2028' || c == '\u2029') {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            return out.toString();
        }
    
        /**
         * Any exception from processRequest, including a client that disconnects mid-headers, is
         * printed, and the socket is still closed.
         */
        @Override
        public void run() {
            try {
                processRequest();
            } catch (Exception e) {
               e.printStackTrace() ;
            } finally {
                try {
                    this.mClntSocket.close();
                } catch (Exception e) {
                }
            }
        }
    }  
    
    /**
     * Affects requests handled after the assignment; passing null switches back to the per-request
     * file entry.
     */
    public void setPlayList(String playListString) {
		mPlayListString = playListString;
	}
}
