// Stand-in for the program's servers: box, forum, task, tool and chat APIs and the push websocket.
package com.quadavan.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * One MockWebServer on 127.0.0.1:80 answers every host the app uses (they reach it through
 * -Djdk.net.hosts.file=stubs/server/hosts). Requests go by Host header and path: /api/&lt;method&gt;
 * to the handlers registered by BoxApi, ForumApi and ToolApi, /connect to the websocket of
 * PushHub, /app/version to the update check; any other path answers a placeholder image or page.
 */
public class StubServer {

    /** Answers one API method; the result is the whole JSON body. */
    public interface Handler {
        JsonElement handle(Call call);
    }

    public static final String SEED = "stubs/server/seed.json";

    /** MockWebServer logs every request at INFO; kept here so the level holds. */
    private static final Logger LOG = Logger.getLogger(MockWebServer.class.getName());

    private final MockWebServer server = new MockWebServer();
    private final Map<String, Handler> routes = new HashMap<>();
    public final Store store;
    public final PushHub push;

    public StubServer() throws IOException {
        this(new File(System.getProperty("stubserver.seed", SEED)));
    }

    public StubServer(File seed) throws IOException {
        try (FileInputStream in = new FileInputStream(seed)) {
            store = Store.load(in);
        }
        LOG.setLevel(Level.WARNING);
        push = new PushHub(store);
        new BoxApi(store, push).register(routes);
        new ForumApi(store).register(routes);
        new ToolApi(store).register(routes);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return StubServer.this.dispatch(request);
            }
        });
    }

    public void start() throws IOException {
        start(80);
    }

    public void start(int port) throws IOException {
        server.start(InetAddress.getByName("app.example"), port);
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    public static void main(String[] args) throws Exception {
        StubServer stub = new StubServer();
        stub.start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        System.out.println("stub server listening on 127.0.0.1:" + stub.server.getPort());
        Thread.currentThread().join();
    }

    MockResponse dispatch(RecordedRequest request) {
        Call call = new Call(request);
        if (call.path.equals("/connect")) {
            return push.accept(call);
        }
        synchronized (store) {
            Handler handler = routes.get(call.host + call.path);
            if (handler != null) {
                return json(handler.handle(call));
            }
            if (call.host.equals("box.example") && call.path.equals("/app/version")) {
                JsonObject out = new JsonObject();
                out.addProperty("code", 0);
                out.addProperty("msg", "");
                out.add("data", store.single("version"));
                return json(out);
            }
            if (call.path.startsWith("/api/")) {
                return new MockResponse().setResponseCode(404).setBody("{\"code\":404,\"msg\":\"no such api\"}");
            }
            JsonObject video = store.findStr("videos", "playUrl", "http://" + call.host + call.path);
            if (video != null) {
                return videoFile(video, request.getHeader("Range"));
            }
            if (call.host.equals("static.example") && call.path.matches("/maps/\\d+\\.zip")) {
                JsonObject map = store.find("maps", "id", Long.parseLong(call.path.replaceAll("\\D", "")));
                if (map != null) {
                    return new MockResponse().setHeader("Content-Type", "application/zip")
                            .setBody(new Buffer().write(mapZip(map)));
                }
            }
            byte[] uploaded = store.uploads.get(call.host + call.path);
            if (uploaded != null) {
                return new MockResponse().setHeader("Content-Type", call.path.endsWith(".png") ? "image/png"
                        : "application/octet-stream").setBody(new Buffer().write(uploaded));
            }
        }
        return staticFile(call);
    }

    static MockResponse json(JsonElement body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString());
    }

    /**
     * The file of a listed video (playUrl): 64 KB made from its id, so a download really
     * completes; "Range: bytes=N-" (a resumed download) gets the rest with 206.
     */
    private static MockResponse videoFile(JsonObject video, String range) {
        byte[] data = new byte[64 * 1024];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31 + Store.lng(video, "id"));
        }
        int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
        MockResponse out = new MockResponse().setHeader("Content-Type", "video/mp4")
                .setBody(new Buffer().write(data, from, data.length - from));
        return from == 0 ? out : out.setResponseCode(206)
                .setHeader("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
    }

    /** Images (and anything on the image hosts) get a PNG placeholder, pages a small page. */
    private static MockResponse staticFile(Call call) {
        String p = call.path.toLowerCase();
        if (p.matches(".*\\.(png|jpe?g|gif|webp|bmp)$") || call.host.startsWith("img.")
                || call.host.startsWith("static.") || call.host.startsWith("avatar.")) {
            boolean square = p.contains("avatar") || p.contains("head") || p.contains("icon");
            int color = 0x808080 | (call.path.hashCode() & 0x7f7f7f);
            return new MockResponse().setHeader("Content-Type", "image/png")
                    .setBody(new Buffer().write(png(square ? 96 : 320, square ? 96 : 180, color)));
        }
        if (p.matches(".*\\.(mp4|flv|m3u8|zip|apk)$")) {
            return new MockResponse().setResponseCode(404);
        }
        String title = call.host + call.path;
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                        + "</title></head><body><h3>" + title + "</h3></body></html>");
    }

    /** A map's package as the game exports it: one folder named gameMapId with its description and thumbnail. */
    static byte[] mapZip(JsonObject map) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                String dir = Store.str(map, "gameMapId") + "/";
                zip.putNextEntry(new ZipEntry(dir + "wdesc.fb"));
                zip.write((Store.str(map, "author") + "\n" + Store.str(map, "introduction") + "\n"
                        + Store.str(map, "name")).getBytes("UTF-8"));
                zip.putNextEntry(new ZipEntry(dir + "thumb.png_"));
                zip.write(png(64, 64, 0x4caf50));
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + width * 3];
                for (int x = 0; x < width; x++) {
                    row[1 + x * 3] = (byte) (rgb >> 16);
                    row[2 + x * 3] = (byte) (rgb >> 8);
                    row[3 + x * 3] = (byte) rgb;
                }
                for (int y = 0; y < height; y++) {
                    z.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(out);
            data.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(ihdr);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[]{8, 2, 0, 0, 0});
            chunk(data, "IHDR", ihdr.toByteArray());
            chunk(data, "IDAT", raw.toByteArray());
            chunk(data, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        out.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
