package standin.page;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the video web sites (a plain stand-in): an HTTP server on loopback that serves a
 * page with an HTML5 video ({@code /video.html}), the video itself ({@code /media/clip.mp4}) and
 * a watch page ({@code /watch?v=...}) whose flashvars carry the stream map that a watch page of a
 * video site carries, pointing at the same video. Requests for another host reach it as a proxy
 * ({@code -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>}); the path alone picks the answer.
 * By hand: {@code mvn -q -pl stubs compile exec:java -Dexec.mainClass=standin.page.PageStandIn
 * -Dexec.args=8099}.
 */
public class PageStandIn {
    public static final String TITLE = "Stand-in video";
    private final HttpServer server;

    /** Port 0 takes a free one. */
    public PageStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/video.html", exchange -> send(exchange, "text/html",
                "<html><head><title>" + TITLE + "</title></head><body>"
                        + "<video controls><source src=\"/media/clip.mp4\" type=\"video/mp4\"></video>"
                        + "</body></html>"));
        // Every /watch request gets this same page whatever its v parameter, so all watch pages
        // point at the one clip, unlike a video site, where each video id has its own stream map.
        server.createContext("/watch", exchange -> send(exchange, "text/html",
                "<html><head><title>" + TITLE + "</title></head><body><script>var player ="
                        + " \"<embed type=\\\"application/x-shockwave-flash\\\" flashvars=\\\"fmt_list=18"
                        + "&amp;url_encoded_fmt_stream_map=url%3D" + twice(videoUrl())
                        + "%26quality%3Dmedium%26type%3Dvideo%252Fmp4\\\">\";</script></body></html>"));
        server.createContext("/media/clip.mp4", exchange -> {
            // The clip is 64 KiB of zero bytes, not a playable MP4, though it is sent as
            // video/mp4.
            byte[] clip = new byte[64 * 1024];
            exchange.getResponseHeaders().set("Content-Type", "video/mp4");
            exchange.sendResponseHeaders(200, clip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(clip);
            }
        });
    }

    public PageStandIn start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String pageUrl() {
        return "http://127.0.0.1:" + port() + "/video.html";
    }

    public String videoUrl() {
        return "http://127.0.0.1:" + port() + "/media/clip.mp4";
    }

    private static String twice(String url) {
        return URLEncoder.encode(URLEncoder.encode(url, StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        PageStandIn pages = new PageStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println("pages on " + pages.pageUrl());
    }
}
