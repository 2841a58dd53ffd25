/*
 * Finds the playable HTML5 video address of a web page. It loads the page in a WebView that
 * presents an iPad user agent, then injects a script that polls the page for a video tag and
 * reports its source through a JavaScript bridge. init must run first to install the bridge and
 * the page callbacks. Parse then posts the load to the UI thread and blocks its own thread,
 * polling flags and the current address that the callbacks and the bridge update. Parse has to run
 * off the UI thread, because onPageFinished, which injects the script, is delivered there.
 */
package com.ralsadex.multiscreen.webvideo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Html5VideoParser
{

    private String mPageUrl;

    /**
     * iPad user agent
     */
    private static final String IPAD_UASTRING = "Mozilla/5.0 AppleCoreMedia/1.0.0.9A334 (iPad; U; CPU OS 5_0 like Mac OS X; en_us) AppleWebKit/534.46 (KHTML, like Gecko) Version/5.1 Mobile/9A334 Safari/7534.48.3";

    /**
     * Query parameter for the MTK media player UA string
     */
    private static final String MTK_MEDIAPLAYER_UASTRING_INTERFACE = "?mtkUAString=";

    /**
     * JAVASCRIPT Code for HTML5 video parser
     */
    private static final String VIDEOJSCRIPT = "javascript: var timerid = setInterval(\"__check_video()\", 1000);"
            + "function __check_video(){"
            + "var titletext = ''; var titletags = document.getElementsByTagName('title');"
            + "if (titletags != null && titletags.length >= 1) {titletext = titletags[0].textContent;}"
            + "var videotags = document.getElementsByTagName('video');"
            + "if (videotags!= null && videotags.length >= 1) {"
            + "var srcattr = videotags[0].getAttribute('src');"
            + "if (srcattr != null) {window.local_obj.showSource(srcattr, titletext);window.clearInterval(timerid);"
            + "} else {var childs = videotags[0].getElementsByTagName('source');"
            + "if (childs != null && childs.length >= 1) {for (var i=0; i<childs.length; i++) {window.local_obj.showSource(childs[i].getAttribute('src'), titletext);"
            + "window.clearInterval(timerid);" + "}}}} };";

    /**************** member variables ****************/
    private Context mContext;

    private WebView mWebView;

    /**
     * Set when a page load finishes; Parse's first exit condition needs it together with
     * parseFinish.
     */
    private boolean pageFinish = false;

    /**
     * True once the bridge has reported a source since the last page start, page finish or Parse
     * call.
     */
    private boolean parseFinish = false;

    /**
     * Copy of mCurURL taken when Parse starts, so that a report repeating the previous result does
     * not end the wait through the second or third condition.
     */
    private String mLastURL = "";

    /**
     * Latest resolved video address from the bridge. Parse sets it to null before loading, so a
     * non-null value means a report arrived after the call began.
     */
    private String mCurURL = "";

    private String mVideoTitle = "";

    private boolean mStopFlag = false;

    /**
     * JavaScript bridge exposed to the page as local_obj
     * 
     */
    final class InJavaScriptLocalObj
    {
        /**
         * Called from the page script with a video src and the page title. Absolute http or https
         * addresses are kept as they are; anything else is resolved against the WebView's current
         * URL. On a page at path /a/b.html, src v.mp4 resolves to /a/v.mp4 on the same host, and
         * /v.mp4 to the host root. When several source children are reported one after another,
         * each call overwrites mCurURL, so the last one stays.
         */
        public void showSource(String html, String title)
        {
            Log.e("URL", "showSource!!!!" + html);

            if (html == null)
            {
                return;
            }

            // A fixed text in place of an address is ignored like a null source.
            if (html.equals("解析失败"))
            {
                return;
            }

            String videoURL = null;
            if (!html.matches("(?i)^https?://.*"))
            {
                // This requires some domain information.
                String URL = mWebView.getUrl();

                // find the scheme and host of the current page
                Pattern ptnDomain = Pattern.compile("(https?://[^/]+).*");
                Matcher matcherDomain = ptnDomain.matcher(URL);
                // Resolution is only tried when the page URL has an http or https scheme and host.
                // Otherwise, or if resolution fails, mCurURL becomes null while parseFinish is
                // still set.
                if (matcherDomain.find())
                {
                    try
                    {
                        videoURL = new java.net.URL(new java.net.URL(URL), html).toString();
                    }
                    catch (MalformedURLException e)
                    {
                        videoURL = null;
                    }
                }
            }
            else
            {
                videoURL = html;
            }

            mCurURL = videoURL;
            mVideoTitle = title;
            Log.e("html5 video", "pageFinish = " + pageFinish + " parse video url = " + videoURL);
            parseFinish = true;
        }

        @SuppressWarnings("unused")
        public void showTitle(String title)
        {
            Log.w("^^^^^^^^^^^^^^^",
                    "^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ title = "
                            + title);
        }
    }

    public Html5VideoParser(Activity context, int webViewRes)
    {
        this.mContext = context;

        // webViewRes is a view id looked up in the activity's current content view, so that view
        // must already be set when the parser is built.
        mWebView = (WebView) ((Activity) mContext).findViewById(webViewRes);
    }

    public void destroy()
    {
        WebView webview = mWebView;
        // The field is cleared before the view is destroyed, so init and Parse must not be called
        // after destroy.
        mWebView = null;
        webview.destroy();
    }

    public void init()
    {
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Images are neither loaded nor fetched; the injected script reads only the title, video
        // and source tags.
        mWebView.getSettings().setLoadsImagesAutomatically(false);
        mWebView.getSettings().setBlockNetworkImage(true);

        // Present the WebView as an iPad
        mWebView.getSettings().setUserAgentString(IPAD_UASTRING);

        // The name local_obj must match window.local_obj in the injected script.
        mWebView.addJavascriptInterface(new InJavaScriptLocalObj(),
                "local_obj");

        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // html5 video capture, add javascript code
                super.onPageFinished(view, url);

                // Reset parse URL flag
                parseFinish = false;
                pageFinish = true;

                Log.e("", "mWebView onPageFinished;");
                // Injects the polling script. Every second it reads the page title and the first
                // video element, and reports that element's src attribute, or else the src of each
                // source child, then clears its timer. A page without a video keeps polling until
                // the next load.
                mWebView.loadUrl(VIDEOJSCRIPT);
            }

            // A new document clears any earlier report, so the wait looks for a report from the
            // script on the new page.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                // Reset parse URL flag
                parseFinish = false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Log.e("!", "Loading url :" + url);
                // Every navigation is reloaded in this same WebView with its cache cleared, and
                // returning true stops the default handling. Redirects and links therefore stay
                // inside the parser, and each one restarts the start and finish callbacks.
                view.clearCache(true);
                view.loadUrl(url);

                return true;
            }

        });
    }

    /**
     * Blocks for up to about 20 seconds. Returns a list with one NetVideoInfo holding the title
     * and the video address, or an empty list on timeout.
     */
    public List<NetVideoInfo> Parse(String pageUrl)
    {
        List<NetVideoInfo> netVideoList = new ArrayList<NetVideoInfo>();
        NetVideoInfo VideoItem = new NetVideoInfo();

        parseFinish = false;
        pageFinish = false;

        this.mPageUrl = pageUrl;
        mLastURL = mCurURL;
        mCurURL = null;
        ((Activity) mContext).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.e("!!!!!!!!!!!!!!!!!!!!!!", "Load Loading url :"
                        + mPageUrl);
                mWebView.loadUrl(mPageUrl);
            }
        });

        // wait for parse end
        int i = 20;
        // The loop checks up to 21 times with a one-second sleep between checks. i starts at 20,
        // each pass sleeps and then decrements, and the check made when i has reached 0 is the
        // last.
        while (true)
        {
            // First exit: the page finished and a report arrived after it, even if that address is
            // null or repeats the previous one.
            if ((parseFinish == true) && (pageFinish == true))
            {
                VideoItem.setVideoName(mVideoTitle);
                VideoItem.getUrlList().add(mCurURL);
                Log.e("~~~~~~~~~~~~", "cond 01");
                break;
            }

            // The other exits need no finished page. A non-null report counts when there was no
            // previous address or when it differs from the previous one, so a repeat of the last
            // page's video is ignored.
            if ((parseFinish == true) && (mCurURL != null))
            {
                if (mLastURL == null)
                {
                    VideoItem.setVideoName(mVideoTitle);
                    VideoItem.getUrlList().add(mCurURL);
                    Log.e("~~~~~~~~~~~~", "cond 02");
                    break;
                }
                else if (!mCurURL.equals(mLastURL))
                {
                    VideoItem.setVideoName(mVideoTitle);
                    VideoItem.getUrlList().add(mCurURL);
                    Log.e("~~~~~~~~~~~~", "cond 03");
                    break;
                }
            }
            if (i<=0)
            {
                break;
            }
            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            i--;
        }

        // Only a found address produces an entry.
        if (VideoItem.getUrlList().size() > 0)
        {
            netVideoList.add(VideoItem);
        }
        return netVideoList;
    }

    public void setStopFlag()
    {
        mStopFlag = true;
    }
}
