// Stand-in server for the outside services the app calls, on loopback, as its own process:
//  - the ad server (HTTP, port 80): /appAds/ answers one promoted app from appads.tsv;
//  - the video site's data API in the YouTube Data API v3 shape (HTTPS, port 443):
//    /youtube/v3/videos?chart=mostPopular and /youtube/v3/search?q=, over catalogue.tsv;
//  - the player endpoint the stream extractor stand-in asks (/youtubei/v1/player?videoId=),
//    the audio addresses it names (/videoplayback) and the thumbnails (/vi/ID/hqdefault.jpg).
// Run: java stubs/StandInServer.java [stubs folder]. The hosts file beside it points the names here.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    static Path dir;

    public static void main(String[] args) throws Exception {
        dir = Path.of(args.length > 0 ? args[0] : "stubs");
        InetAddress loopback = InetAddress.getByName("127.0.0.1");

        HttpServer ads = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        ads.createContext("/appAds/", StandInServer::appAds);
        ads.start();

        char[] password = "songok-standin".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(dir.resolve("standin.p12").toFile())) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer site = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        site.setHttpsConfigurator(new HttpsConfigurator(ssl));
        site.createContext("/youtube/v3/", StandInServer::dataApi);
        site.createContext("/youtubei/v1/player", StandInServer::player);
        site.createContext("/videoplayback", StandInServer::audio);
        // Every thumbnail path gets the same PNG as image/png, whereas the real hqdefault.jpg
        // thumbnails are per-video JPEG images.
        site.createContext("/vi/", exchange -> send(exchange, 200, "image/png", Files.readAllBytes(dir.resolve("thumb.png"))));
        site.start();
        System.out.println("Stand-in server on 127.0.0.1:80 and :443");
    }

    static List<String[]> rows(String file) throws Exception {
        return Files.readAllLines(dir.resolve(file)).stream()
                .filter(line -> !line.isBlank() && !line.startsWith("#"))
                .map(line -> line.split("\t")).collect(Collectors.toList());
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws java.io.IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void json(HttpExchange exchange, int status, String body) throws java.io.IOException {
        send(exchange, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** One promoted app: the one after the app named by id, else the first. */
    static void appAds(HttpExchange exchange) throws java.io.IOException {
        try {
            if (exchange.getRequestURI().getPath().endsWith("icon.png")) {
                send(exchange, 200, "image/png", Files.readAllBytes(dir.resolve("thumb.png")));
                return;
            }
            List<String[]> apps = rows("appads.tsv");
            String id = query(exchange).get("id");
            int next = 0;
            for (int i = 0; i < apps.size(); i++) {
                if (apps.get(i)[0].equals(id)) next = (i + 1) % apps.size();
            }
            String[] app = apps.get(next);
            String host = exchange.getRequestHeaders().getFirst("Host");
            json(exchange, 200, "{\"name\":" + quote(app[1]) + ",\"intro\":" + quote(app[2])
                    + ",\"install\":" + quote(app[3])
                    + ",\"link\":" + quote("https://play.google.com/store/apps/details?id=" + app[0])
                    + ",\"icon\":" + quote("http://" + host + "/appAds/icon.png") + "}");
        } catch (Exception e) {
            json(exchange, 500, "{}");
        }
    }

    static String snippet(String[] song) {
        return "\"snippet\":{\"title\":" + quote(song[1]) + ",\"channelTitle\":" + quote(song[2])
                + ",\"categoryId\":\"10\",\"thumbnails\":{\"high\":{\"url\":"
                + quote("https://i.ytimg.com/vi/" + song[0] + "/hqdefault.jpg") + "}}}";
    }

    /** Popular music sorted by view count, or the songs whose titles hold every word searched. */
    static void dataApi(HttpExchange exchange) throws java.io.IOException {
        try {
            Map<String, String> params = query(exchange);
            // maxResults is not capped here, while the real Data API accepts at most 50.
            int max = Integer.parseInt(params.getOrDefault("maxResults", "5"));
            // Any non-empty key passes here, whereas the real Data API rejects a key it does not
            // recognise.
            if (params.getOrDefault("key", "").isEmpty()) {
                json(exchange, 403, "{\"error\":{\"code\":403,\"message\":\"key missing\"}}");
                return;
            }
            List<String[]> songs = new ArrayList<>(rows("catalogue.tsv"));
            List<String> items = new ArrayList<>();
            // The chart and id parameters are ignored, so every /videos request gets the
            // catalogue's top songs by view count. The real API returns the videos that its id or
            // chart filter names.
            if (exchange.getRequestURI().getPath().endsWith("/videos")) {
                songs.sort(Comparator.comparingLong((String[] song) -> Long.parseLong(song[3])).reversed());
                for (String[] song : songs.subList(0, Math.min(max, songs.size()))) {
                    items.add("{\"kind\":\"youtube#video\",\"id\":" + quote(song[0]) + "," + snippet(song)
                            + ",\"contentDetails\":{\"duration\":" + quote(song[4])
                            + "},\"statistics\":{\"viewCount\":" + quote(song[3]) + "}}");
                }
            } else if (exchange.getRequestURI().getPath().endsWith("/search")) {
                List<String> words = Arrays.asList(params.getOrDefault("q", "").toLowerCase(Locale.ROOT).split("\\W+"));
                for (String[] song : songs) {
                    List<String> title = Arrays.asList(song[1].toLowerCase(Locale.ROOT).split("\\W+"));
                    // Only titles are matched, every query word must appear, and results keep
                    // catalogue order, unlike real search, which ranks by relevance over more than
                    // titles.
                    if (items.size() < max && title.containsAll(words)) {
                        items.add("{\"kind\":\"youtube#searchResult\",\"id\":{\"kind\":\"youtube#video\",\"videoId\":"
                                + quote(song[0]) + "}," + snippet(song) + "}");
                    }
                }
            } else {
                json(exchange, 404, "{\"error\":{\"code\":404}}");
                return;
            }
            json(exchange, 200, "{\"items\":[" + String.join(",", items) + "]}");
        } catch (Exception e) {
            json(exchange, 400, "{\"error\":{\"code\":400,\"message\":" + quote(String.valueOf(e)) + "}}");
        }
    }

    static String[] song(String videoId) throws Exception {
        for (String[] song : rows("catalogue.tsv")) {
            if (song[0].equals(videoId)) return song;
        }
        return null;
    }

    /** A video's formats with their addresses, or 404 when the site has no such video. */
    static void player(HttpExchange exchange) throws java.io.IOException {
        try {
            String videoId = query(exchange).get("videoId");
            String[] song = song(videoId);
            if (song == null) {
                json(exchange, 404, "{\"playabilityStatus\":{\"status\":\"ERROR\"}}");
                return;
            }
            List<String> formats = new ArrayList<>();
            for (String format : song[5].split(",")) {
                String[] itagMime = format.split(":");
                String itag = itagMime[0].replace("!", "");
                formats.add("{\"itag\":" + itag + ",\"mimeType\":" + quote(itagMime[1]) + ",\"url\":"
                        + quote("https://www.youtube.com/videoplayback?id=" + videoId + "&itag=" + itag) + "}");
            }
            json(exchange, 200, "{\"videoDetails\":{\"videoId\":" + quote(videoId) + ",\"title\":" + quote(song[1])
                    + "},\"streamingData\":{\"adaptiveFormats\":[" + String.join(",", formats) + "]}}");
        } catch (Exception e) {
            json(exchange, 500, "{}");
        }
    }

    /** Bytes of a listed format; 404 for a format marked "!" or not listed. */
    static void audio(HttpExchange exchange) throws java.io.IOException {
        try {
            Map<String, String> params = query(exchange);
            String[] song = song(params.get("id"));
            boolean served = song != null && Arrays.asList(song[5].split(",")).stream()
                    .anyMatch(format -> format.startsWith(params.get("itag") + ":"));
            // The body is a short text naming the video and format, not playable audio, even
            // though it is labelled audio/mp4.
            byte[] body = served ? ("audio " + params.get("id") + " " + params.get("itag")).getBytes(StandardCharsets.UTF_8) : new byte[0];
            send(exchange, served ? 200 : 404, "audio/mp4", body);
        } catch (Exception e) {
            send(exchange, 500, "text/plain", new byte[0]);
        }
    }
}
