// Stand-in for the chords web site, used by the tests and the Start runner: a small in-process
// HTTP server serving the made-up songs of site/songs.txt. The app reaches it through the JVM's
// HTTP proxy setting, so requests name the real host; routing looks only at path and query.
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.*;

public class ChordSite {
    /** Initial letters numbered 1..54 for /chords/N/; any other initial is 0. */
    private static final String LETTERS = "абвгдежзиклмнопрстуфхцчшщэюя" + "abcdefghijklmnopqrstuvwxyz";
    /** The app cuts exactly 18 characters off the end of a song page's title. */
    private static final String TITLE_TAIL = "аккорды для гитары";

    private static final Pattern CHORDS = Pattern.compile("/chords/(\\d{1,9})/");
    private static final Pattern ARTIST = Pattern.compile("/artist/(\\d{1,9})/");
    private static final Pattern SONG = Pattern.compile("/song/(\\d{1,9})/(\\d{1,9})");
    private static final Pattern QUERY = Pattern.compile("(?:^|&)q=([^&]*)");

    private static class Artist {
        String name;
        int number;                               // 1-based: the artist page is /artist/K/
        List<Song> songs = new ArrayList<>();
    }

    private static class Song {
        Artist artist;
        String title;
        int number;                               // 1-based within the artist: the song page is /song/K/J
        StringBuilder text = new StringBuilder();
        int served;                               // how many times its page was served
    }

    private final List<Artist> artists = new ArrayList<>();
    private final List<Song> songs = new ArrayList<>();
    private HttpServer server;

    /** Starts the server on 127.0.0.1 on a free port and points the JVM's HTTP proxy setting at it
     *  (System properties http.proxyHost=127.0.0.1, http.proxyPort=<port>, and http.nonProxyHosts="" ),
     *  so the app's own http://... addresses reach it unchanged. Returns the server. */
    public static ChordSite start() throws IOException {
        ChordSite site = new ChordSite();
        site.load();
        site.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.server.createContext("/", site::handle);
        site.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(site.server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
        return site;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
    }

    private void load() throws IOException {
        InputStream in = ChordSite.class.getResourceAsStream("songs.txt");
        if (in == null) throw new IOException("site/songs.txt is not on the class path");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            Artist artist = null;
            Song song = null;
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("#")) continue;
                if (line.startsWith("@ ")) {
                    artist = new Artist();
                    artist.name = line.substring(2).trim();
                    artist.number = artists.size() + 1;
                    artists.add(artist);
                    song = null;
                } else if (line.startsWith("= ") && artist != null) {
                    song = new Song();
                    song.artist = artist;
                    song.title = line.substring(2).trim();
                    song.number = artist.songs.size() + 1;
                    artist.songs.add(song);
                    songs.add(song);
                } else if (song != null) {
                    song.text.append(line).append('\n');
                }
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            URI uri = exchange.getRequestURI();
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null || host.isBlank()) host = "localhost";
            String page = route(uri.getPath(), uri.getRawQuery(), host);
            byte[] body = (page != null ? page : "<html><body>Not found</body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(page != null ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
        }
    }

    /** Returns the page for a path, or null for 404. */
    private synchronized String route(String path, String rawQuery, String host) {
        StringBuilder rows = new StringBuilder();
        Matcher m;
        if (path.equals("/search/")) {
            Matcher q = QUERY.matcher(rawQuery == null ? "" : rawQuery);
            String text = q.find() ? URLDecoder.decode(q.group(1), StandardCharsets.UTF_8).trim() : "";
            text = text.toLowerCase(Locale.ROOT);
            if (text.isEmpty()) return listPage("Поиск", rows);
            for (Artist a : artists)
                if (a.name.toLowerCase(Locale.ROOT).contains(text)) artistRow(rows, a, host);
            for (Song s : songs)
                if (s.title.toLowerCase(Locale.ROOT).contains(text)) songRow(rows, s, host);
            return listPage("Поиск", rows);
        }
        if (path.equals("/chords/top_songs.php")) {
            List<Song> top = new ArrayList<>(songs);
            top.sort(Comparator.comparingInt((Song s) -> s.served).reversed()); // stable: ties keep data order
            for (Song s : top) songRow(rows, s, host);
            return listPage("Популярные песни", rows);
        }
        if ((m = CHORDS.matcher(path)).matches()) {
            int n = Integer.parseInt(m.group(1));
            for (Artist a : artists)
                if (letterNumber(a.name) == n) artistRow(rows, a, host);
            return listPage("Исполнители", rows);
        }
        if ((m = ARTIST.matcher(path)).matches()) {
            int k = Integer.parseInt(m.group(1));
            if (k < 1 || k > artists.size()) return null;
            Artist a = artists.get(k - 1);
            for (Song s : a.songs) songRow(rows, s, host);
            return listPage(a.name, rows);
        }
        if ((m = SONG.matcher(path)).matches()) {
            int k = Integer.parseInt(m.group(1)), j = Integer.parseInt(m.group(2));
            if (k < 1 || k > artists.size() || j < 1 || j > artists.get(k - 1).songs.size()) return null;
            Song s = artists.get(k - 1).songs.get(j - 1);
            s.served++;
            String name = s.artist.name + " - " + s.title;
            return "<html><head><title>" + name + ", " + TITLE_TAIL + "</title></head><body><h1>" + name
                    + "</h1><pre>" + s.text.toString().stripTrailing() + "</pre></body></html>";
        }
        return null;
    }

    /** 1..28 for the Cyrillic letters, 29..54 for the Latin ones, 0 for anything else. */
    private static int letterNumber(String name) {
        return name.isEmpty() ? 0 : LETTERS.indexOf(Character.toLowerCase(name.charAt(0))) + 1;
    }

    /** An artist row: both anchors show the name and link to http://HOST/artist/K/ . */
    private static void artistRow(StringBuilder rows, Artist a, String host) {
        row(rows, "http://" + host + "/artist/" + a.number + "/", a.name, a.name);
    }

    /** A song row: the app turns //HOST/song/K/J/ into http://HOST/song/K/J . */
    private static void songRow(StringBuilder rows, Song s, String host) {
        row(rows, "//" + host + "/song/" + s.artist.number + "/" + s.number + "/", s.artist.name, s.title);
    }

    private static void row(StringBuilder rows, String ref, String artist, String text2) {
        rows.append("<tr><td><a href=\"").append(ref).append("\" class=\"artist\">").append(artist).append("</a></td>")
            .append("<td><a href=\"").append(ref).append("\" class=\"artist\">").append(text2).append("</a></td>")
            .append("<td class=\"b-favorite-over\"></td></tr>\n");
    }

    private static String listPage(String heading, StringBuilder rows) {
        return "<html><head><title>" + heading + "</title></head><body><h1>" + heading + "</h1>\n<table>\n"
                + rows + "</table></body></html>";
    }
}
