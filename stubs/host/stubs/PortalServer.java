/*
 * Stand-in for the middleware portal the app talks to (no such server can be had here).
 * A small working HTTP server on 127.0.0.1 (OkHttp's MockWebServer with a dispatcher) that computes
 * every answer from stubs/host/portal.json and the request: tokens for the account in the data,
 * refresh of a token, 401 for a bad or expired token, paging by offset and limit, favourites that
 * stay set, stream links per channel or file, EPG laid out around the current time, the message queue,
 * the SRT files of the movies' subtitle files.
 * The app's fixed host names reach it through stubs/hosts (the JVM's jdk.net.hosts.file).
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

public class PortalServer extends Dispatcher
{
    public static final int PORT = 80;
    private static final Pattern USER_PATH = Pattern.compile("^/stalker_portal/api/v3/users/(\\d+)(/.*)?$");

    private final JsonObject data;
    private final MockWebServer server = new MockWebServer();
    private final Set<String> accessTokens = new HashSet<>();
    private final Set<String> refreshTokens = new HashSet<>();
    private final Map<String, Boolean> favourites = new HashMap<>();
    private final Set<Integer> sessions = new HashSet<>();
    private final AtomicInteger counter = new AtomicInteger();
    private final List<RecordedRequest> requests = new ArrayList<>();
    private String parentPassword;
    /** Milliseconds the answer to epg?next=1 is held back, as on a slow network. */
    public volatile long nextDelay;
    private boolean pingsUnanswered;

    public PortalServer() throws IOException
    {
        data = new JsonParser().parse(new String(Files.readAllBytes(new File("stubs/host/portal.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        parentPassword = data.getAsJsonObject("settings").get("parent_password").getAsString();
        server.setDispatcher(this);
    }

    public PortalServer start() throws IOException
    {
        server.start(InetAddress.getByName(System.getProperty("portal.address", "127.0.0.1")), PORT);
        return this;
    }

    public void stop() throws IOException
    {
        server.shutdown();
    }

    public JsonObject data()
    {
        return data;
    }

    /** Ends every token handed out so far, as the portal does when a token expires. */
    public synchronized void expireAccessTokens()
    {
        accessTokens.clear();
    }

    /** Leaves every later ping unanswered, as a portal that has stopped responding does: the client times out. */
    public synchronized void stopAnsweringPings()
    {
        pingsUnanswered = true;
    }

    /** Answers pings again, as the portal does once it is back. */
    public synchronized void answerPings()
    {
        pingsUnanswered = false;
    }

    public synchronized List<RecordedRequest> requests()
    {
        return new ArrayList<>(requests);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request)
    {
        requests.add(request);
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        Map<String, String> form = form(request);
        if (pingsUnanswered && path.endsWith("/ping"))
        {
            return new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE);
        }
        if (path.endsWith("/c/version.js"))
        {
            return new MockResponse().setBody("var ver = '" + data.get("version").getAsString() + "';");
        }
        if (path.equals("/stalker_portal/auth/token"))
        {
            return token(form);
        }
        if (path.equals("/"))
        {
            return new MockResponse().setBody("images");
        }
        if (path.startsWith("/api/v1/activation-codes"))
        {
            return error(403, "Access denied");
        }
        if (path.startsWith("/subtitles/") && path.endsWith(".srt"))
        {
            return subtitles(path.substring("/subtitles/".length(), path.length() - ".srt".length()));
        }
        Matcher m = USER_PATH.matcher(path);
        if (!m.matches())
        {
            return error(404, "Not found");
        }
        String auth = request.getHeader("Authorization");
        if (auth == null || !accessTokens.contains(auth.replaceFirst("^\\S+\\s+", "")))
        {
            return error(401, "Access denied");
        }
        if (Integer.parseInt(m.group(1)) != account().get("user_id").getAsInt())
        {
            return error(403, "Access denied");
        }
        return api(request.getMethod(), m.group(2) == null ? "" : m.group(2), url, form);
    }

    private MockResponse token(Map<String, String> form)
    {
        JsonObject account = account();
        boolean granted;
        if ("refresh_token".equals(form.get("grant_type")))
        {
            granted = refreshTokens.remove(form.get("refresh_token"));
            if (!granted)
            {
                return error(400, "request_token not valid");
            }
        }
        else
        {
            String code = form.get("activation_code");
            boolean byCode = code != null && !code.isEmpty();
            // The code page sends the code without its mask's separators.
            granted = byCode ? account.get("activation_code").getAsString().replace(":", "").equalsIgnoreCase(code.replace(":", ""))
                    : account.get("login").getAsString().equals(form.get("username"))
                    && account.get("password").getAsString().equals(form.get("password"));
            if (!granted)
            {
                return error(400, byCode ? "Activation code not found" : "Username or password is incorrect");
            }
        }
        int n = counter.incrementAndGet();
        String access = "access-" + n;
        String refresh = "refresh-" + n;
        accessTokens.add(access);
        refreshTokens.add(refresh);
        JsonObject token = new JsonObject();
        token.addProperty("access_token", access);
        token.addProperty("refresh_token", refresh);
        token.addProperty("user_id", account.get("user_id").getAsInt());
        token.addProperty("activation_code", account.get("activation_code").getAsString());
        JsonObject v3 = new JsonObject();
        v3.addProperty("token_type", "Bearer");
        v3.addProperty("mac_algorithm", "");
        v3.addProperty("mac_key", "");
        JsonObject api = new JsonObject();
        api.add("v3", v3);
        token.add("api", api);
        return json(200, token);
    }

    private MockResponse api(String method, String path, HttpUrl url, Map<String, String> form)
    {
        String[] p = path.split("/");
        String head = p.length > 1 ? p[1] : "";
        if ("GET".equals(method))
        {
            switch (head)
            {
                case "":
                case "ping":
                    return ok(new JsonObject());
                case "settings":
                    JsonObject settings = data.getAsJsonObject("settings").deepCopy();
                    settings.addProperty("parent_password", parentPassword);
                    return ok(settings);
                case "themes":
                    JsonElement theme = data.getAsJsonObject("themes").get(p.length > 2 ? p[2] : "");
                    return theme == null ? error(404, "Not found") : ok(theme);
                case "modules":
                    return ok(data.get("modules"));
                case "tv-genres":
                    return ok(data.get("tv_genres"));
                case "tv-channels":
                    if (p.length == 2)
                    {
                        return page(channels(), url);
                    }
                    if ("link".equals(p.length > 3 ? p[3] : ""))
                    {
                        return link("http://stream.example/live/" + p[2] + ".m3u8");
                    }
                    if ("epg".equals(p.length > 3 ? p[3] : ""))
                    {
                        return epg(p[2], url).setHeadersDelay("1".equals(url.queryParameter("next")) ? nextDelay : 0, TimeUnit.MILLISECONDS);
                    }
                    break;
                case "epg":
                    return link("http://stream.example/archive/" + p[2] + ".m3u8");
                case "movie-categories":
                    return ok(data.get("movie_categories"));
                case "movies":
                    return movies(p, url);
                case "radio-channels":
                    return page(radioChannels(), url);
                case "message":
                    JsonArray messages = data.getAsJsonArray("messages");
                    return ok(messages.size() == 0 ? new JsonObject() : messages.remove(0));
                default:
                    break;
            }
            return error(404, "Not found");
        }
        if ("PUT".equals(method))
        {
            if (("tv-channels".equals(head) || "radio-channels".equals(head) || "movies".equals(head)) && p.length == 3)
            {
                if (form.containsKey("favorite"))
                {
                    for (String id : p[2].split(","))
                    {
                        favourites.put(head + "/" + id, Boolean.parseBoolean(form.get("favorite")));
                    }
                }
                return ok(new JsonObject());
            }
            if ("settings".equals(head))
            {
                if (form.containsKey("parent_password"))
                {
                    parentPassword = form.get("parent_password");
                }
                return ok(new JsonObject());
            }
            if ("movies".equals(head) && p.length == 5 && "files".equals(p[3]))
            {
                JsonObject movie = movie(p[2]);
                if (movie == null)
                {
                    return error(404, "Not found");
                }
                if (form.containsKey("watched_status"))
                {
                    movie.addProperty("watched_status", form.get("watched_status"));
                    movie.addProperty("last_watched_file_id", Integer.parseInt(p[4]));
                }
                if (form.containsKey("watched_time"))
                {
                    movie.addProperty("watched_time", Integer.parseInt(form.get("watched_time")));
                }
                return ok(new JsonObject());
            }
            return error(404, "Not found");
        }
        if ("POST".equals(method) && "media-info".equals(head))
        {
            int session = counter.incrementAndGet();
            sessions.add(session);
            JsonObject answer = new JsonObject();
            answer.addProperty("session_id", session);
            return ok(answer);
        }
        if ("DELETE".equals(method) && "media-info".equals(head) && p.length == 3)
        {
            return sessions.remove(Integer.parseInt(p[2])) ? ok(new JsonObject()) : error(404, "Not found");
        }
        return error(405, "Method not allowed");
    }

    private JsonArray channels()
    {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("tv_channels"))
        {
            JsonObject channel = e.getAsJsonObject().deepCopy();
            String id = channel.get("id").getAsString();
            Boolean favourite = favourites.get("tv-channels/" + id);
            if (favourite != null)
            {
                channel.addProperty("favorite", favourite ? "1" : "0");
            }
            channel.addProperty("url", "http://stream.example/live/" + id + ".m3u8");
            for (JsonElement g : data.getAsJsonArray("tv_genres"))
            {
                if (g.getAsJsonObject().get("id").getAsString().equals(channel.get("genre_id").getAsString()))
                {
                    channel.add("genre", g);
                }
            }
            list.add(channel);
        }
        return list;
    }

    private JsonArray radioChannels()
    {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("radio_channels"))
        {
            JsonObject channel = e.getAsJsonObject().deepCopy();
            String id = channel.get("id").getAsString();
            Boolean favourite = favourites.get("radio-channels/" + id);
            if (favourite != null)
            {
                channel.addProperty("favorite", favourite);
            }
            channel.addProperty("url", "http://stream.example/radio/" + id + ".mp3");
            list.add(channel);
        }
        return list;
    }

    /**
     * Programmes of one channel, an hour each, laid out from three hours before the current hour;
     * the first half of the channels keep an archive of what has been shown.
     */
    private JsonArray programmes(int channelId, long from, long to)
    {
        JsonArray names = data.getAsJsonArray("programme_names");
        long hour = System.currentTimeMillis() / 1000 / 3600 * 3600;
        boolean archive = false;
        for (JsonElement c : data.getAsJsonArray("tv_channels"))
        {
            if (c.getAsJsonObject().get("id").getAsInt() == channelId)
            {
                archive = "1".equals(c.getAsJsonObject().get("archive").getAsString());
            }
        }
        JsonArray list = new JsonArray();
        for (int i = 0; i < 12; i++)
        {
            long start = hour + (i - 3) * 3600L;
            if (start + 3600 <= from || (to > 0 && start >= to))
            {
                continue;
            }
            JsonObject programme = new JsonObject();
            programme.addProperty("id", channelId * 100 + i);
            programme.addProperty("name", names.get((channelId + i) % names.size()).getAsString());
            programme.addProperty("start", start);
            programme.addProperty("in_archive", archive && start + 3600 <= System.currentTimeMillis() / 1000 ? 1 : 0);
            list.add(programme);
        }
        return list;
    }

    private MockResponse epg(String ids, HttpUrl url)
    {
        long now = System.currentTimeMillis() / 1000;
        boolean next = "1".equals(url.queryParameter("next"));
        long from = next ? now : parseLong(url.queryParameter("from"), 0);
        long to = next ? now + 2 * 3600 : parseLong(url.queryParameter("to"), 0);
        String[] list = ids.split(",");
        if (list.length == 1)
        {
            return ok(programmes(Integer.parseInt(list[0]), from, to));
        }
        JsonObject map = new JsonObject();
        for (String id : list)
        {
            map.add(id, programmes(Integer.parseInt(id), from, to));
        }
        return ok(map);
    }

    private MockResponse movies(String[] p, HttpUrl url)
    {
        if (p.length == 2)
        {
            JsonArray list = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("movies"))
            {
                JsonObject movie = withFavourite(e.getAsJsonObject());
                String category = url.queryParameter("categoryId");
                if ((category == null || category.equals(e.getAsJsonObject().get("category_id").getAsString())) && matches(movie, url))
                {
                    list.add(movie);
                }
            }
            return page(sorted(list, url.queryParameter("sortby")), url);
        }
        JsonObject movie = movie(p[2]);
        if (movie == null)
        {
            return error(404, "Not found");
        }
        if (p.length == 3)
        {
            return ok(withFavourite(movie));
        }
        if ("files".equals(p[3]))
        {
            if (p.length == 4)
            {
                return ok(files(movie.getAsJsonArray("files")));
            }
            return link("http://stream.example/vod/" + p[4] + ".mp4");
        }
        if ("seasons".equals(p[3]) && movie.has("seasons"))
        {
            JsonArray seasons = movie.getAsJsonArray("seasons");
            if (p.length == 4)
            {
                JsonArray list = new JsonArray();
                for (JsonElement s : seasons)
                {
                    JsonObject season = new JsonObject();
                    season.add("id", s.getAsJsonObject().get("id"));
                    season.add("name", s.getAsJsonObject().get("name"));
                    list.add(season);
                }
                return page(list, url);
            }
            for (JsonElement s : seasons)
            {
                if (s.getAsJsonObject().get("id").getAsString().equals(p[4]) && p.length == 6 && "episodes".equals(p[5]))
                {
                    JsonArray list = new JsonArray();
                    for (JsonElement e : s.getAsJsonObject().getAsJsonArray("episodes"))
                    {
                        JsonObject episode = e.getAsJsonObject().deepCopy();
                        episode.add("season_id", s.getAsJsonObject().get("id"));
                        episode.add("files", files(episode.getAsJsonArray("files")));
                        list.add(episode);
                    }
                    return page(list, url);
                }
            }
        }
        return error(404, "Not found");
    }

    private JsonObject movie(String id)
    {
        for (JsonElement e : data.getAsJsonArray("movies"))
        {
            if (e.getAsJsonObject().get("id").getAsString().equals(id))
            {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject withFavourite(JsonObject movie)
    {
        JsonObject copy = movie.deepCopy();
        copy.remove("seasons");
        copy.remove("category_id");
        copy.add("files", files(copy.getAsJsonArray("files")));
        Boolean favourite = favourites.get("movies/" + copy.get("id").getAsString());
        if (favourite != null)
        {
            copy.addProperty("favorite", favourite);
        }
        return copy;
    }

    private static JsonArray files(JsonArray files)
    {
        JsonArray list = new JsonArray();
        for (JsonElement e : files)
        {
            JsonObject file = e.getAsJsonObject().deepCopy();
            String id = file.get("id").getAsString();
            file.addProperty("url", "sub".equals(file.get("type").getAsString())
                    ? "http://portal.example/subtitles/" + id + ".srt" : "http://stream.example/vod/" + id + ".mp4");
            list.add(file);
        }
        return list;
    }

    /**
     * The SRT file of a movie's or an episode's "sub" file: three cues of ten seconds, at 20, 40
     * and 60 seconds, each reading the movie's name, the file's language and the cue's number, and
     * a blank line more at the end, as many files have.
     */
    private MockResponse subtitles(String fileId)
    {
        for (JsonElement m : data.getAsJsonArray("movies"))
        {
            JsonArray files = m.getAsJsonObject().getAsJsonArray("files").deepCopy();
            for (JsonElement s : m.getAsJsonObject().has("seasons") ? m.getAsJsonObject().getAsJsonArray("seasons") : new JsonArray())
            {
                for (JsonElement e : s.getAsJsonObject().getAsJsonArray("episodes"))
                {
                    files.addAll(e.getAsJsonObject().getAsJsonArray("files"));
                }
            }
            for (JsonElement f : files)
            {
                JsonObject file = f.getAsJsonObject();
                if ("sub".equals(file.get("type").getAsString()) && file.get("id").getAsString().equals(fileId))
                {
                    StringBuilder srt = new StringBuilder();
                    for (int n = 1; n <= 3; n++)
                    {
                        srt.append(n).append("\r\n")
                                .append(String.format("00:00:%02d,000 --> 00:00:%02d,000", n * 20, n * 20 + 10)).append("\r\n")
                                .append(m.getAsJsonObject().get("name").getAsString()).append(" (")
                                .append(file.getAsJsonArray("languages").get(0).getAsString()).append(") ").append(n)
                                .append("\r\n\r\n");
                    }
                    srt.append("\r\n");
                    return new MockResponse().setHeader("Content-Type", "application/x-subrip").setBody(srt.toString());
                }
            }
        }
        return error(404, "Not found");
    }

    private boolean matches(JsonObject movie, HttpUrl url)
    {
        String genres = url.queryParameter("genreId");
        if (genres != null && !genres.isEmpty())
        {
            boolean any = false;
            for (JsonElement g : movie.getAsJsonArray("genres"))
            {
                for (String id : genres.split(","))
                {
                    any |= g.getAsJsonObject().get("id").getAsString().equals(id);
                }
            }
            if (!any)
            {
                return false;
            }
        }
        if ("true".equals(url.queryParameter("favorite")) && !movie.get("favorite").getAsBoolean())
        {
            return false;
        }
        if ("true".equals(url.queryParameter("not_ended")) && !"not_ended".equals(movie.get("watched_status").getAsString()))
        {
            return false;
        }
        String year = url.queryParameter("year");
        if (year != null && !year.isEmpty() && !year.equals(movie.get("year").getAsString()))
        {
            return false;
        }
        String search = url.queryParameter("search");
        return search == null || movie.get("name").getAsString().toLowerCase().contains(search.toLowerCase());
    }

    private static JsonArray sorted(JsonArray list, String sortBy)
    {
        List<JsonElement> items = new ArrayList<>();
        list.forEach(items::add);
        if ("name".equals(sortBy))
        {
            items.sort((a, b) -> a.getAsJsonObject().get("name").getAsString().compareTo(b.getAsJsonObject().get("name").getAsString()));
        }
        else if ("rating".equals(sortBy))
        {
            items.sort((a, b) -> Float.compare(b.getAsJsonObject().get("rating_imdb").getAsFloat(), a.getAsJsonObject().get("rating_imdb").getAsFloat()));
        }
        else if ("year".equals(sortBy))
        {
            items.sort((a, b) -> b.getAsJsonObject().get("year").getAsString().compareTo(a.getAsJsonObject().get("year").getAsString()));
        }
        else
        {
            items.sort((a, b) -> Integer.compare(b.getAsJsonObject().get("added").getAsInt(), a.getAsJsonObject().get("added").getAsInt()));
        }
        JsonArray out = new JsonArray();
        items.forEach(out::add);
        return out;
    }

    /**
     * One page of a list, cut by the request's offset and limit (the page size of the data when no
     * limit is asked). Its paging object is what the client reads for the pages that follow: the
     * position reached as "total", the page size as "offset" and the whole count as "limit".
     */
    private MockResponse page(JsonArray all, HttpUrl url)
    {
        int offset = (int) parseLong(url.queryParameter("offset"), 0);
        int limit = (int) parseLong(url.queryParameter("limit"), data.get("page_size").getAsInt());
        JsonArray items = new JsonArray();
        for (int i = offset; i < Math.min(all.size(), offset + limit); i++)
        {
            items.add(all.get(i));
        }
        JsonObject paging = new JsonObject();
        paging.addProperty("total", offset + items.size());
        paging.addProperty("offset", limit);
        paging.addProperty("limit", all.size());
        JsonObject body = new JsonObject();
        body.add("data", items);
        body.add("paging", paging);
        return json(200, body);
    }

    private MockResponse link(String url)
    {
        JsonObject answer = new JsonObject();
        answer.addProperty("url", url);
        return ok(answer);
    }

    private JsonObject account()
    {
        return data.getAsJsonObject("account");
    }

    private static MockResponse ok(JsonElement value)
    {
        JsonObject body = new JsonObject();
        body.add("data", value);
        return json(200, body);
    }

    private static MockResponse error(int code, String message)
    {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        body.addProperty("message", message);
        return json(code, body);
    }

    private static MockResponse json(int code, JsonElement body)
    {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json")
                .setBody(new Gson().toJson(body));
    }

    private static long parseLong(String value, long fallback)
    {
        try
        {
            return value == null ? fallback : Long.parseLong(value);
        }
        catch (NumberFormatException e)
        {
            return fallback;
        }
    }

    private static Map<String, String> form(RecordedRequest request)
    {
        Map<String, String> form = new HashMap<>();
        String body = request.getBody().readUtf8();
        for (String pair : body.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
            {
                try
                {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
                catch (IOException ignored)
                {
                }
            }
        }
        return form;
    }
}
