// Stand-in for the three web services the app calls by host name: the lyrics wiki
// (lyrics.wikia.com), chartlyrics (api.chartlyrics.com) and Last.fm (ws.audioscrobbler.com), with
// the images they link to. One HTTP server on 127.0.0.1:80 answers by Host header from the
// catalogue in stubs/web/catalogue.json; stubs/hosts points the three names at this machine.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServices {
    static final File WEB = new File("stubs/web");
    static final String WIKI = "http://lyrics.wikia.com/";
    static final String IMAGES = "http://ws.audioscrobbler.com/images/";
    private static HttpServer server;
    private static JSONObject catalogue;

    /** Starts the server once for this JVM. */
    public static synchronized void start() throws IOException, JSONException {
        if (server != null) {
            return;
        }
        catalogue = new JSONObject(new String(Files.readAllBytes(new File(WEB, "catalogue.json").toPath()),
                StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", WebServices::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        try {
            if (path.startsWith("/images/")) {
                File image = new File(WEB, "images/" + new File(path).getName());
                send(exchange, image.isFile() ? 200 : 404, "image/png",
                        image.isFile() ? Files.readAllBytes(image.toPath()) : new byte[0]);
            } else if (host.equals("lyrics.wikia.com")) {
                wiki(exchange, path, query);
            } else if (host.equals("api.chartlyrics.com")) {
                chartlyrics(exchange, path, query);
            } else if (host.equals("ws.audioscrobbler.com")) {
                lastfm(exchange, query);
            } else {
                send(exchange, 404, "text/plain", "unknown host".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void wiki(HttpExchange exchange, String path, Map<String, String> query)
            throws IOException, JSONException {
        if (path.equals("/api.php")) {
            JSONObject song = song(query.get("artist"), query.get("song"), true);
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<LyricsResult><artist>"
                    + esc(song == null ? query.get("artist") : song.getString("artist")) + "</artist><song>"
                    + esc(song == null ? query.get("song") : song.getString("title")) + "</song><lyrics>"
                    + (song == null ? "Not found" : esc(excerpt(song))) + "</lyrics><url>"
                    + (song == null ? WIKI : esc(pageUrl(song))) + "</url></LyricsResult>";
            send(exchange, 200, "text/xml", xml);
            return;
        }
        for (JSONObject song : songs()) {
            if (song.optBoolean("wiki", true) && path.equals(new URL(pageUrl(song)).getPath())) {
                send(exchange, 200, "text/html", "<html><head><title>" + esc(song.getString("title"))
                        + "</title></head><body><div class=\"lyricbox\"><script>showAd();</script>"
                        + esc(song.getString("lyrics")).replace("\n", "<br />") + "</div></body></html>");
                return;
            }
        }
        send(exchange, 404, "text/html", "<html><body>There is no page here.</body></html>");
    }

    private static void chartlyrics(HttpExchange exchange, String path, Map<String, String> query)
            throws IOException, JSONException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        if (path.endsWith("/SearchLyricText")) {
            String text = query.getOrDefault("lyricText", "").toLowerCase();
            xml.append("<ArrayOfSearchLyricResult xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
            int id = 0;
            for (JSONObject song : songs()) {
                // TrackId is the song's 1-based place in the catalogue, not an id from
                // ChartLyrics' own database.
                id++;
                if (!text.isEmpty() && song.getString("lyrics").toLowerCase().contains(text)) {
                    xml.append("<SearchLyricResult><TrackId>").append(id).append("</TrackId><SongUrl>")
                            .append(esc(pageUrl(song))).append("</SongUrl><ArtistUrl>").append(WIKI)
                            .append(esc(song.getString("artist").replace(' ', '_'))).append("</ArtistUrl><Artist>")
                            .append(esc(song.getString("artist"))).append("</Artist><Song>")
                            .append(esc(song.getString("title"))).append("</Song></SearchLyricResult>");
                }
            }
            // The real service closes its list with an empty, nil result.
            xml.append("<SearchLyricResult xsi:nil=\"true\" /></ArrayOfSearchLyricResult>");
        } else if (path.endsWith("/SearchLyricDirect")) {
            JSONObject song = song(query.get("artist"), query.get("song"), false);
            // ChartLyrics' GetLyricResult also carries fields such as TrackId, LyricId,
            // LyricChecksum and LyricUrl, which this answer leaves out.
            xml.append("<GetLyricResult><LyricSong>").append(song == null ? "" : esc(song.getString("title")))
                    .append("</LyricSong><LyricArtist>").append(song == null ? "" : esc(song.getString("artist")))
                    .append("</LyricArtist><LyricCovertArtUrl>").append(song == null ? "" : albumImage(song))
                    .append("</LyricCovertArtUrl><Lyric>").append(song == null ? "" : esc(song.getString("lyrics")))
                    .append("</Lyric></GetLyricResult>");
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, "text/xml", xml.toString());
    }

    private static void lastfm(HttpExchange exchange, Map<String, String> query) throws IOException, JSONException {
        // No api_key parameter is ever read here, whereas Last.fm rejects calls that lack a valid
        // key.
        String method = query.getOrDefault("method", "");
        String artist = query.getOrDefault("artist", "");
        JSONObject answer = new JSONObject();
        if (method.equals("album.getinfo")) {
            for (JSONObject album : list("albums")) {
                if (same(album.getString("artist"), artist) && same(album.getString("name"), query.get("album"))) {
                    // Only name, artist and images are returned, while Last.fm's album.getinfo
                    // also answers tracks, listener counts and more.
                    answer.put("album", new JSONObject().put("name", album.getString("name"))
                            .put("artist", album.getString("artist")).put("image", images(album.getString("image"))));
                }
            }
        } else if (method.equals("artist.getinfo")) {
            for (JSONObject known : list("artists")) {
                if (same(known.getString("name"), artist)) {
                    answer.put("artist", new JSONObject().put("name", known.getString("name"))
                            .put("image", images(known.getString("image"))));
                }
            }
        } else if (method.equals("artist.gettopalbums") || method.equals("artist.gettoptracks")) {
            boolean albums = method.endsWith("albums");
            JSONArray top = new JSONArray();
            for (JSONObject entry : albums ? list("albums") : songs()) {
                if (same(entry.getString("artist"), artist)) {
                    top.put(new JSONObject().put("name", entry.getString(albums ? "name" : "title"))
                            .put("image", images(albums ? entry.getString("image") : albumImageName(entry))));
                }
            }
            if (top.length() > 0) {
                answer.put(albums ? "topalbums" : "toptracks", new JSONObject().put(albums ? "album" : "track", top));
            }
        }
        if (answer.length() == 0) {
            answer.put("error", 6).put("message", "The item you supplied could not be found");
        }
        send(exchange, 200, "application/json", answer.toString());
    }

    /**
     * Finds a song by artist and title as the callers send them: any case, extra spaces, and
     * possibly only the first words of each (the player sends at most three).
     */
    static JSONObject song(String artist, String title, boolean wikiOnly) throws JSONException {
        for (JSONObject song : songs()) {
            if ((!wikiOnly || song.optBoolean("wiki", true)) && starts(song.getString("artist"), artist)
                    && starts(song.getString("title"), title)) {
                return song;
            }
        }
        return null;
    }

    static boolean starts(String name, String words) {
        String given = normal(words);
        return !given.isEmpty() && (normal(name) + " ").startsWith(given + " ");
    }

    static boolean same(String name, String words) {
        return normal(name).equals(normal(words));
    }

    static String normal(String text) {
        return text == null ? "" : text.replace("-", "").trim().replaceAll("\\s+", " ").toLowerCase();
    }

    static List<JSONObject> songs() throws JSONException {
        return list("songs");
    }

    static List<JSONObject> list(String name) throws JSONException {
        JSONArray array = catalogue.getJSONArray(name);
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        return items;
    }

    static String albumImageName(JSONObject song) throws JSONException {
        for (JSONObject album : list("albums")) {
            if (album.getString("name").equals(song.getString("album"))) {
                return album.getString("image");
            }
        }
        return "";
    }

    static String albumImage(JSONObject song) throws JSONException {
        String name = albumImageName(song);
        return name.isEmpty() ? "" : IMAGES + name;
    }

    /** Last.fm's four sizes of one picture. */
    static JSONArray images(String name) throws JSONException {
        JSONArray images = new JSONArray();
        for (String size : new String[] { "small", "medium", "large", "extralarge" }) {
            images.put(new JSONObject().put("#text", name.isEmpty() ? "" : IMAGES + name).put("size", size));
        }
        return images;
    }

    static String pageUrl(JSONObject song) throws JSONException {
        return WIKI + (song.getString("artist") + ":" + song.getString("title")).replace(' ', '_');
    }

    /** The wiki's API answers only the first words of the lyrics. */
    static String excerpt(JSONObject song) throws JSONException {
        String lyrics = song.getString("lyrics");
        return lyrics.substring(0, Math.min(lyrics.length(), 20)) + "[...]";
    }

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static Map<String, String> parse(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
