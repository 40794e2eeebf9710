/*
 * Serves every request from one JSON catalog read at construction, with its {base} and {hostport}
 * placeholders replaced so that every URL in it points back at this server. handle is
 * synchronized, so the bookmarks, favourites and speedReports that record and report change are
 * touched by one request at a time, although the executor runs many threads. Card, search and
 * content answers are Jackson nodes built from the catalog, while the two live answers are XML
 * written by hand through esc. Every /img/ path gets the same poster, and .apk paths under /files/
 * honour a Range header. A NotFound thrown while answering becomes a 404, and any other exception
 * there becomes a 500.
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * STAND-IN for the app's content server, for tests and local runs only (never built into the app).
 * A small HTTP server on 127.0.0.1 that answers every endpoint the tasks and loaders call from the
 * made-up catalog in stubs/catalog.json: it filters by the request's values, keeps favourites and
 * playback positions in memory, and derives the link code from the device id. It never activates a
 * device: the link-code answer is always isValid "1" (code shown), never "3".
 * Start on its own: java stubs.ContentServer PORT
 */
public class ContentServer {

    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpServer server;
    private final String base;
    private final JsonNode catalog;
    private final Map<String, String> bookmarks = new HashMap<>();
    private final Set<String> favourites = new LinkedHashSet<>();
    // every "Vel" (speed test) report, as its query values
    public final List<Map<String, String>> speedReports = new ArrayList<>();

    public ContentServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        String hostPort = "127.0.0.1:" + server.getAddress().getPort();
        base = "http://" + hostPort;
        try (InputStream in = ContentServer.class.getResourceAsStream("/stubs/catalog.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            catalog = mapper.readTree(text.replace("{base}", base).replace("{hostport}", hostPort));
        }
        catalog.get("initialBookmarks").fields().forEachRemaining(e -> bookmarks.put(e.getKey(), e.getValue().asText()));
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ContentServer s = new ContentServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Content server stand-in on " + s.getBaseUrl());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String path = ex.getRequestURI().getPath();
        try {
            switch (path) {
                case "/anlinkcodeget.php": json(ex, linkCode(q)); break;
                case "/anautentica.php": json(ex, account()); break;
                case "/anrequests.php": json(ex, cards(q)); break;
                case "/angetlinkfilev2.php": json(ex, links(q.get("token1"))); break;
                case "/ansearchpart.php": json(ex, search(q)); break;
                case "/angrabapos.php": send(ex, 200, "text/plain", record(q)); break;
                case "/angetchannelsnewepg.php": send(ex, 200, "text/xml", epg(q)); break;
                case "/angetchannels.php": send(ex, 200, "text/xml", channels(q)); break;
                case "/updater.php": send(ex, 200, "text/plain", mapper.writeValueAsString(catalog.get("updates")) + "\n"); break;
                case "/speedtest.bin": sendPaced(ex, new byte[catalog.get("speedtestBytes").asInt()]); break;
                case "/ancontent.php": json(ex, content(q)); break;
                case "/anstream.php": json(ex, stream(q.get("idContent"))); break;
                case "/anreport.php": send(ex, 200, "text/plain", report(q)); break;
                default:
                    if (path.startsWith("/img/")) {
                        try (InputStream in = ContentServer.class.getResourceAsStream("/stubs/poster.png")) {
                            sendBytes(ex, "image/png", in.readAllBytes());
                        }
                    } else if (path.startsWith("/files/") && path.endsWith(".apk")) {
                        // an update package named in "updates": made-up bytes of the file's name
                        byte[] apk = path.repeat(8192).getBytes(StandardCharsets.UTF_8);
                        String range = ex.getRequestHeaders().getFirst("Range");
                        if (range != null && range.matches("bytes=\\d+-\\d*")) {
                            // a part, as a download client resuming or probing the length asks for it
                            String[] ends = range.substring(6).split("-", -1);
                            int from = Integer.parseInt(ends[0]), to = ends[1].isEmpty() ? apk.length - 1 : Math.min(Integer.parseInt(ends[1]), apk.length - 1);
                            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + apk.length);
                            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                            ex.sendResponseHeaders(206, to - from + 1);
                            try (OutputStream out = ex.getResponseBody()) {
                                out.write(apk, from, to - from + 1);
                            }
                        } else {
                            sendBytes(ex, "application/vnd.android.package-archive", apk);
                        }
                    } else {
                        send(ex, 404, "text/plain", "not found: " + path);
                    }
            }
        } catch (NotFound nf) {
            send(ex, 404, "text/plain", nf.getMessage());
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    // ---- login

    private JsonNode linkCode(Map<String, String> q) {
        ObjectNode user = mapper.createObjectNode();
        String device = q.get("eq");
        if (device == null || device.isEmpty()) {
            user.put("isValid", "0").put("comment", "No device id was sent").put("idUser", "");
        } else {
            // the code the user enters on the provider's site; this stand-in never reports it entered
            user.put("isValid", "1").put("comment", catalog.get("linkComment").asText())
                    .put("idUser", String.format("%06d", Math.floorMod(device.hashCode(), 1000000)));
        }
        return mapper.createObjectNode().set("usuario", user);
    }

    private JsonNode account() {
        ObjectNode user = catalog.get("account").deepCopy();
        user.set("allServers", catalog.get("servers"));
        return mapper.createObjectNode().set("usuario", user);
    }

    // ---- cards

    private JsonNode content(String id) {
        for (JsonNode c : catalog.get("contents")) if (c.get("idContent").asText().equals(id)) return c;
        return null;
    }

    // An episode: the series' details with the episode's own values over them.
    private JsonNode episode(JsonNode series, JsonNode episode) {
        ObjectNode merged = series.deepCopy();
        merged.remove("seasons");
        return merged.setAll((ObjectNode) episode);
    }

    // A ContentItem/ContentInfo card of a catalog content, with this server's favourite and position.
    private ObjectNode card(JsonNode c, String group, String description) {
        ObjectNode card = mapper.createObjectNode();
        for (String key : new String[]{"idContent", "title", "idLayout", "contentType", "idOption", "releaseDate", "rated",
                "lenght", "plot", "actors", "genre", "starRating"})
            card.put(key, c.path(key).asText(""));
        String id = card.get("idContent").asText();
        StringBuilder all = new StringBuilder();
        for (JsonNode quality : c.path("qualities"))
            all.append(all.length() > 0 ? "/" : "").append(quality.get("id").asText()).append("~").append(quality.get("label").asText());
        card.put("allContent", all.toString());
        card.put("group", group).put("description", description).put("order", "0");
        card.put("bookmarkPosition", bookmarks.getOrDefault(id, "0"));
        card.put("favorite", favourites.contains(id) ? "1" : "0");
        card.put("hdPosterUrl", base + "/img/" + id + ".png").put("hdBackgroundImageUrl", base + "/img/" + id + "_bg.png");
        return card;
    }

    private ArrayNode cards(Map<String, String> q) {
        ArrayNode out = mapper.createArrayNode();
        if ("20".equals(q.get("idopt"))) {
            // the episodes of series token1; group is the season's number, description its label, order the episode's in its season
            JsonNode series = content(q.get("token1"));
            if (series == null) return out;
            int number = 0;
            for (JsonNode season : series.path("seasons")) {
                int order = 0;
                number++;
                for (JsonNode episode : season.get("episodes")) {
                    ObjectNode card = card(episode(series, episode), String.valueOf(number), season.get("label").asText());
                    card.put("idLayout", episode.path("idLayout").asText("rplayer")).put("order", String.valueOf(++order));
                    out.add(card);
                }
            }
            return out;
        }
        // a category grid (idopt a genre id): the contents of that genre
        for (JsonNode c : catalog.get("contents"))
            for (JsonNode category : c.path("categories"))
                if (category.asText().equals(q.get("idopt"))) out.add(card(c, "category", "Category"));
        if (out.size() > 0) return out;
        // home rows: runs of equal group; favourites first when there are any
        for (String id : favourites) if (content(id) != null) out.add(card(content(id), "favourites", "My list"));
        for (JsonNode row : catalog.get("home")) {
            for (JsonNode menu : row.path("cards")) {
                ObjectNode card = menu.deepCopy();
                card.put("group", row.get("group").asText()).put("description", row.get("description").asText());
                card.put("hdPosterUrl", base + "/img/" + menu.get("idContent").asText() + ".png");
                out.add(card);
            }
            for (JsonNode id : row.path("contents"))
                out.add(card(content(id.asText()), row.get("group").asText(), row.get("description").asText()));
        }
        return out;
    }

    private ArrayNode links(String id) {
        ArrayNode out = mapper.createArrayNode();
        String[] media = media(id);
        out.addObject().put("rurlmedia", media[0]).put("rurlmediasubt", media[1]);
        return out;
    }

    // The stream and subtitle URLs of a film or an episode, or of one of their qualities.
    private String[] media(String id) {
        for (JsonNode c : catalog.get("contents")) {
            List<JsonNode> items = new ArrayList<>(List.of(c));
            for (JsonNode season : c.path("seasons")) season.get("episodes").forEach(items::add);
            for (JsonNode item : items) {
                String[] media = media(item, id);
                if (media != null) return media;
            }
        }
        throw new NotFound("unknown content " + id);
    }

    // Those of content c when id is its own (its url, else its first quality) or one of its qualities'; else null.
    private String[] media(JsonNode c, String id) {
        boolean own = c.get("idContent").asText().equals(id);
        if (own && c.has("url")) return new String[]{c.get("url").asText(), ""};
        for (JsonNode quality : c.path("qualities"))
            if (own || quality.get("id").asText().equals(id))
                return new String[]{quality.get("url").asText(), quality.get("subtitle").asText()};
        return null;
    }

    // Labels when no label (token2) is sent: the years for option 51, the initials for 52, else the
    // genres; otherwise the cards of label token2: a genre id, a year, an initial or a title search.
    private ArrayNode search(Map<String, String> q) {
        ArrayNode out = mapper.createArrayNode();
        String label = q.get("token2");
        if (label == null) {
            Set<String> labels = new java.util.TreeSet<>();
            if ("51".equals(q.get("idopt"))) labels.addAll(years());
            if ("52".equals(q.get("idopt"))) for (JsonNode c : catalog.get("contents")) labels.add(c.get("title").asText().substring(0, 1));
            for (String l : labels) out.addObject().put("title", l).put("idContent", l);
            if (labels.isEmpty())
                for (JsonNode category : catalog.get("categories"))
                    out.addObject().put("title", category.get("title").asText()).put("idContent", category.get("id").asText());
            return out;
        }
        for (JsonNode c : catalog.get("contents"))
            if (matches(c, label)) out.add(card(c, "search", "Search"));
        return out;
    }

    private boolean matches(JsonNode c, String label) {
        String title = c.get("title").asText();
        return categoryOrYear(c, label) || (label.length() == 1 ? title.startsWith(label) : title.toLowerCase().contains(label.toLowerCase()));
    }

    private Set<String> years() {
        Set<String> years = new java.util.TreeSet<>();
        for (JsonNode c : catalog.get("contents")) years.add(c.get("releaseDate").asText().substring(0, 4));
        return years;
    }

    // ---- values sent back: favourites (token3 Fav), positions (Posicion), speed test (Vel), playback start (idopt inicio)

    private String record(Map<String, String> q) {
        String action = q.getOrDefault("token3", "");
        if ("Fav".equals(action)) {
            String id = seriesOf(q.get("token1"));
            if (content(id) == null) throw new NotFound("unknown content " + id);
            if (!favourites.remove(id)) favourites.add(id);
            return favourites.contains(id) ? "1" : "0";
        }
        if ("Posicion".equals(action)) bookmarks.put(q.get("token1"), q.get("token2"));
        if ("Vel".equals(action)) speedReports.add(q);
        return "OK";
    }

    // The series of an episode id (the season screen's favourite entry carries its first episode's); other ids as given.
    private String seriesOf(String id) {
        for (JsonNode c : catalog.get("contents"))
            for (JsonNode season : c.path("seasons"))
                for (JsonNode episode : season.get("episodes"))
                    if (episode.get("idContent").asText().equals(id)) return c.get("idContent").asText();
        return id;
    }

    private String report(Map<String, String> q) {
        if ("Posicion".equals(q.get("action")))
            bookmarks.put(q.get("contentId"), "1".equals(q.get("ended")) ? "0" : String.valueOf(Long.parseLong(q.get("data")) / 1000));
        return "OK";
    }

    // ---- live: channels of the category named by idopt, else by token1 (all when neither names one)

    private List<JsonNode> liveChannels(Map<String, String> q) {
        List<JsonNode> out = new ArrayList<>();
        String category = null;
        for (JsonNode c : catalog.get("live").get("categories")) {
            String id = c.get("id").asText();
            if (id.equals(q.get("idopt")) || (category == null && id.equals(q.get("token1")))) category = id;
        }
        for (JsonNode channel : catalog.get("live").get("channels"))
            if (category == null || channel.get("category").asText().equals(category)) out.add(channel);
        return out;
    }

    private String categoriesText() {
        StringBuilder text = new StringBuilder();
        for (JsonNode c : catalog.get("live").get("categories"))
            text.append(text.length() > 0 ? "," : "").append(c.get("id").asText()).append("-").append(c.get("title").asText());
        return text.toString();
    }

    // Programmes of a channel: fixed-length slots, the first one starting one slot before the current one.
    private List<String[]> programmes(JsonNode channel) {
        long slot = catalog.get("live").get("programmeMinutes").asLong() * 60;
        long start = System.currentTimeMillis() / 1000 / slot * slot - slot;
        List<String[]> out = new ArrayList<>();
        java.text.SimpleDateFormat hm = new java.text.SimpleDateFormat("HH:mm");
        for (JsonNode title : channel.get("programmes")) {
            String time = hm.format(new java.util.Date(start * 1000)) + " - " + hm.format(new java.util.Date((start + slot) * 1000));
            out.add(new String[]{title.asText(), String.valueOf(start), String.valueOf(slot), time});
            start += slot;
        }
        return out;
    }

    private String epg(Map<String, String> q) {
        long now = System.currentTimeMillis() / 1000;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feed>\n");
        xml.append(item("0", "Guide", "", categoriesText(), "", "", "", "LIVE", now)).append(">\n<ChildItems>\n</ChildItems>\n</Item>\n");
        for (JsonNode channel : liveChannels(q)) {
            xml.append(item(channel, "LIVE", now)).append(">\n<ChildItems>\n");
            for (String[] p : programmes(channel))
                xml.append("<ChildItem TITLE=\"").append(esc(p[0])).append("\" PLAYSTART=\"").append(p[1]).append("\" Descriptionp=\"")
                        .append(esc(p[0] + " on " + channel.get("title").asText())).append("\" PLAYDURATION=\"").append(p[2])
                        .append("\" Image=\"\" Subtitle=\"\" Description=\"").append(p[3]).append("\"/>\n");
            xml.append("</ChildItems>\n</Item>\n");
        }
        return xml.append("</feed>\n").toString();
    }

    private String channels(Map<String, String> q) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feed>\n");
        xml.append(item("0", "Channels", "", "", "", categoriesText(), "", "Live", -1)).append("/>\n");
        for (JsonNode channel : liveChannels(q)) {
            xml.append(item(channel, "Live", -1)).append(">\n");
            long now = System.currentTimeMillis() / 1000;
            for (String[] p : programmes(channel))
                if (Long.parseLong(p[1]) + Long.parseLong(p[2]) > now)
                    xml.append("<Program TITLE=\"").append(esc(p[0])).append("\" PLAYSTART=\"").append(p[1])
                            .append("\" Description=\"").append(p[3]).append("\"/>\n");
            xml.append("</Item>\n");
        }
        return xml.append("</feed>\n").toString();
    }

    // A channel's Item: numbered by its catalog id, with its picture (text) and logo served under /img/.
    private String item(JsonNode channel, String liveName, long now) {
        String id = channel.get("id").asText();
        return item(id, channel.get("title").asText(), channel.get("category").asText(), base + "/img/" + id + "_card.png", base + "/img/" + id + ".png",
                channel.get("url").asText(), channel.get("format").asText(), liveName, now);
    }

    // The opening tag of an Item, without its end; liveName is "LIVE" for the guide, "Live" for the channel list.
    private String item(String number, String title, String category, String text, String icon, String url, String format, String liveName, long now) {
        return "<Item EpisodeNumber=\"" + number + "\" title=\"" + esc(title) + "\" description=\"" + esc(title) + "\" text=\"" + esc(text)
                + "\" HDSMALLICONURL=\"" + esc(icon) + "\" shortdescriptionline1=\"" + esc(category) + "\" url=\"" + esc(url)
                + "\" streamformat=\"" + esc(format) + "\" " + liveName + "=\"true\" categories=\"" + esc(category) + "\""
                + (now >= 0 ? " now=\"" + now + "\"" : "");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    // ---- newer screens' loaders

    private ObjectNode info(JsonNode c) {
        ObjectNode info = mapper.createObjectNode();
        info.put("idOpt", c.path("contentType").asText()).put("idContent", c.get("idContent").asText())
                .put("idCategoria", c.path("categories").path(0).asInt()).put("title", c.get("title").asText())
                .put("urltrailer", base + "/media/" + c.get("idContent").asText() + "_trailer.mp4").put("imdbRating", c.path("starRating").asText(""))
                .put("year", c.path("releaseDate").asText("").replaceAll("-.*", "")).put("rated", c.path("rated").asText(""))
                .put("runtime", c.path("lenght").asText("") + " min").put("plot", c.path("plot").asText(""))
                .put("actors", c.path("actors").asText("")).put("genero", c.path("genre").asText(""))
                .put("posterBack", base + "/img/" + c.get("idContent").asText() + "_bg.png");
        ArrayNode all = info.putArray("allContent");
        for (JsonNode quality : c.path("qualities")) all.add(quality.get("id").asText() + "~" + quality.get("label").asText());
        if (c.has("url")) all.add(c.get("idContent").asText() + "~HD");
        return info;
    }

    private ObjectNode season(String title, List<JsonNode> cards) {
        ObjectNode season = mapper.createObjectNode().put("title", title);
        ArrayNode out = season.putArray("cards");
        for (JsonNode c : cards) out.add(c);
        return season;
    }

    private ObjectNode content(Map<String, String> q) {
        ObjectNode answer = mapper.createObjectNode();
        ArrayNode data = answer.putArray("data");
        String category = q.getOrDefault("category", "");
        String query = q.getOrDefault("query", "");
        if (q.get("idContent") != null) {
            // a series: one row per season
            JsonNode series = content(q.get("idContent"));
            if (series == null) throw new NotFound("unknown content " + q.get("idContent"));
            for (JsonNode s : series.path("seasons")) {
                List<JsonNode> episodes = new ArrayList<>();
                for (JsonNode e : s.get("episodes")) {
                    episodes.add(info(episode(series, e)));
                }
                data.add(season(s.get("label").asText(), episodes));
            }
            answer.set("featuring", info(series));
        } else if (query != null && !query.isEmpty()) {
            List<JsonNode> found = new ArrayList<>();
            for (JsonNode c : catalog.get("contents"))
                if (c.get("title").asText().toLowerCase().contains(query.toLowerCase())) found.add(info(c));
            if (!found.isEmpty()) data.add(season("Results", found));
        } else if ("0".equals(category) || "-1".equals(category)) {
            // the list of genres ("0") or years ("-1"), each with its cards
            if ("0".equals(category)) {
                for (JsonNode cat : catalog.get("categories")) data.add(season(cat.get("title").asText(), infos(cat.get("id").asText())));
            } else {
                for (String year : years()) data.add(season(year, infos(year)));
            }
        } else if (category != null && !category.isEmpty()) {
            data.add(season(category, infos(category)));
        } else {
            // the home menu: one row per home row of contents, the menu entries as rows of their own
            for (JsonNode row : catalog.get("home")) {
                List<JsonNode> cards = new ArrayList<>();
                for (JsonNode id : row.path("contents")) cards.add(info(content(id.asText())));
                if (!cards.isEmpty()) data.add(season(row.get("description").asText(), cards));
            }
            ArrayNode menu = answer.putArray("menu");
            for (JsonNode cat : catalog.get("categories")) menu.add(season(cat.get("title").asText(), infos(cat.get("id").asText())));
            answer.set("featuring", info(catalog.get("contents").get(0)));
            // the genre cards: no content id, the category id
            List<JsonNode> genres = new ArrayList<>();
            for (JsonNode cat : catalog.get("categories"))
                genres.add(mapper.createObjectNode().put("idCategoria", cat.get("id").asInt()).put("title", cat.get("title").asText()));
            data.add(season("Genres", genres));
            answer.put("nextEpiSec", catalog.get("nextEpiSec").asInt()).put("liveTvBufSeg", catalog.get("liveTvBufSeg").asInt()).put("imdbIconUrl", base + "/img/imdb.png");
        }
        return answer;
    }

    private List<JsonNode> infos(String label) {
        List<JsonNode> out = new ArrayList<>();
        // each card carries the category (or year) it is listed under
        for (JsonNode c : catalog.get("contents"))
            if (categoryOrYear(c, label)) out.add(info(c).put("idCategoria", label.matches("\\d+") ? Integer.parseInt(label) : 0));
        return out;
    }

    private boolean categoryOrYear(JsonNode c, String label) {
        for (JsonNode category : c.path("categories")) if (category.asText().equals(label)) return true;
        return c.get("releaseDate").asText().startsWith(label + "-");
    }

    private JsonNode stream(String id) {
        String[] media = media(id);
        return mapper.createObjectNode().put("urlMedia", media[0]).put("urlSubtitle", media[1]);
    }

    // ---- HTTP

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            q.put(name, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private void json(HttpExchange ex, JsonNode body) throws IOException {
        send(ex, 200, "application/json", mapper.writeValueAsString(body));
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendBytes(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // the speed test's file, 16 KB every 20 ms (about 6 Mbit/s) like a real link, so that its download shows progress
    private static void sendPaced(HttpExchange ex, byte[] bytes) throws IOException, InterruptedException {
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            for (int i = 0; i < bytes.length; i += 16384) {
                out.write(bytes, i, Math.min(16384, bytes.length - i));
                out.flush();
                Thread.sleep(20);
            }
        }
    }

    private static class NotFound extends RuntimeException {
        NotFound(String message) {
            super(message);
        }
    }
}
