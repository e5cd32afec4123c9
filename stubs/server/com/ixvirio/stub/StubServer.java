// A local stand-in for the comic site and the config server, used by the tests and the start command.
package com.ixvirio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

/**
 * Serves the site's pages (`/`, `/top.php`, `/category.php`, `/comic.php`, `/chapter.php`), the cover and page
 * images, the config JSON (any path ending in `/app.json`, read from [configFile] on every request) and the launch
 * report (any path ending in `/qd.php`, counted) on 127.0.0.1. Every page is computed from `stubs/server/comics.txt`
 * and the request's parameters; an unknown path or id gets a 404. Files resolve against the working directory.
 */
public final class StubServer {
    /** Comics per category page, small so that paging shows with the few comics of the data file. */
    public static final int PAGE_SIZE = 4;
    /**
     * The path is relative, so it resolves against the working directory: when the server is
     * started from another directory, reading comics.txt fails and start throws.
     */
    private static final Path ROOT = Path.of("stubs", "server");
    /**
     * Fixes both which query keys the category page keeps and their order in every category link
     * built by with, for example cid before sort before page.
     */
    private static final List<String> CATEGORY_KEYS = List.of("cid", "city", "audience", "is_end", "sort", "tag", "keyword", "page");

    /**
     * One chapter line of the data file; pages is how many page images the chapter has, numbered
     * from 1.
     */
    record Chapter(long id, long comicId, String title, String date, int pages) {}

    record Comic(long id, String title, String author, String status, int cid, int city, int audience, List<String> tags,
                 int hits, int fav, int sale, String listed, String score, String description, List<Chapter> chapters) {
        /**
         * The date of the last chapter in file order, not the latest by date; the listed date is
         * used only for a comic with no chapters.
         */
        String updated() { return chapters.isEmpty() ? listed : chapters.get(chapters.size() - 1).date(); }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    /**
     * Atomic because handlers run on the executor's threads, several at once.
     */
    private final AtomicInteger launchReports = new AtomicInteger();
    /**
     * Display names per table (cat, city, aud), each keyed by numeric id, in file order.
     */
    private final Map<String, Map<Integer, String>> names = new LinkedHashMap<>();
    /**
     * Insertion-ordered maps keyed by id; chapters is the flat index that chapter and image look
     * up directly.
     */
    private final Map<Long, Comic> comics = new LinkedHashMap<>();
    private final Map<Long, Chapter> chapters = new LinkedHashMap<>();
    /**
     * Volatile because setConfigFile runs on the caller's thread while requests read the field on
     * server threads.
     */
    private volatile Path configFile = ROOT.resolve("config.json");

    /**
     * Loads the data before binding, so a bad data file fails before any socket is opened.
     */
    private StubServer(int port) throws IOException {
        loadData(ROOT.resolve("comics.txt"));
        // A backlog of 0 leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Daemon threads, so a server that is never stopped does not keep the JVM from exiting.
        executor = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        // A single context on / receives every path; handle does all routing.
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts listening on 127.0.0.1; port 0 takes a free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            // Unchecked, so callers such as the test rule need no throws clause; the cause keeps
            // the IOException, for example a port in use or a bad data line.
            throw new IllegalStateException("stub server failed to start: " + e.getMessage(), e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        // A delay of 0 closes the listener at once without waiting for open exchanges; shutdownNow
        // then interrupts any handler threads still running.
        server.stop(0);
        executor.shutdownNow();
    }

    /** Number of launch reports received since start. */
    public int launchReports() { return launchReports.get(); }

    /** The config JSON served from now on; the file is read again on every request. */
    public void setConfigFile(Path file) { configFile = file; }

    /** `java stubs/server/com/ixvirio/stub/StubServer.java [port]` from the project root; runs until killed. */
    public static void main(String[] args) throws InterruptedException {
        // The port defaults to 8080; the printed base URL is what clients point at.
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(stub.baseUrl());
        // A thread joining itself waits forever, which keeps the non-daemon main thread alive
        // while the daemon handler threads serve.
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- data

    private void loadData(Path file) throws IOException {
        // One record per line, with fields split on |; blank lines and lines starting with # are
        // skipped, and an unknown record type stops loading with an IOException.
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            // Limit -1 keeps trailing empty fields, so a line ending in | still has its last
            // field, as an empty string.
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                // For example, cat|1|X stores X under id 1 in the cat table; a repeated id keeps
                // the later name.
                case "cat", "city", "aud" -> names.computeIfAbsent(f[0], k -> new LinkedHashMap<>()).put(Integer.parseInt(f[1]), f[2]);
                // A comic line needs fields 1 to 14: id, title, author, status, cid, city,
                // audience, tags split on /, hits, fav, sale, listed date, score and description.
                case "comic" -> comics.put(Long.parseLong(f[1]), new Comic(Long.parseLong(f[1]), f[2], f[3], f[4],
                        Integer.parseInt(f[5]), Integer.parseInt(f[6]), Integer.parseInt(f[7]), Arrays.asList(f[8].split("/")),
                        Integer.parseInt(f[9]), Integer.parseInt(f[10]), Integer.parseInt(f[11]), f[12], f[13], f[14], new ArrayList<>()));
                case "chapter" -> {
                    // A chapter line gives the comic id first and the chapter's own id second,
                    // then title, date and page count.
                    Chapter chapter = new Chapter(Long.parseLong(f[2]), Long.parseLong(f[1]), f[3], f[4], Integer.parseInt(f[5]));
                    Comic comic = comics.get(chapter.comicId());
                    // Chapters attach only to a comic already read, so the file must list each
                    // comic before its chapters.
                    if (comic == null) throw new IOException("chapter before its comic in " + file + ": " + line);
                    comic.chapters().add(chapter);
                    chapters.put(chapter.id(), chapter);
                }
                default -> throw new IOException("unknown record in " + file + ": " + line);
            }
        }
        // Every comic needs a chapter, because comic and home take the first or last chapter
        // without checking for an empty list.
        for (Comic c : comics.values()) if (c.chapters().isEmpty()) throw new IOException("comic " + c.id() + " has no chapter in " + file);
    }

    /**
     * An unknown table or id gives an empty string, not null.
     */
    private String name(String table, int id) { return names.getOrDefault(table, Map.of()).getOrDefault(id, ""); }

    /**
     * Ties are broken by ascending id, so every ordering is the same from run to run.
     */
    private List<Comic> sorted(Comparator<Comic> order) {
        return comics.values().stream().sorted(order.thenComparing(Comic::id)).collect(Collectors.toList());
    }

    /**
     * Highest value first; for example, hits of 98000 come before 5000.
     */
    private static Comparator<Comic> desc(ToIntFunction<Comic> field) { return Comparator.comparingInt(field).reversed(); }

    /**
     * Newest first by updated(), with dates compared as text.
     */
    private static final Comparator<Comic> BY_UPDATE = Comparator.comparing(Comic::updated).reversed();

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange exchange) throws IOException {
        // Config and launch-report paths match by suffix under any prefix and are checked before
        // images and pages; every other page path must match exactly.
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.endsWith("/app.json")) {
                Path file = configFile;
                // A missing file answers 404 with no config; an existing file is sent as is,
                // whatever it holds, and is read fresh each time.
                if (!Files.isRegularFile(file)) { send(exchange, 404, "text/plain; charset=utf-8", bytes("no config")); return; }
                send(exchange, 200, "application/json; charset=utf-8", Files.readAllBytes(file));
                return;
            }
            if (path.endsWith("/qd.php")) {
                // Counted for every method and body; the reply is always ok.
                launchReports.incrementAndGet();
                send(exchange, 200, "text/plain; charset=utf-8", bytes("ok"));
                return;
            }
            if (path.startsWith("/img/")) { image(exchange, path); return; }
            // Pages that do not exist give null, which becomes the 404 below. That covers an
            // unknown path, a rank type outside the four, and an id that parseId turns into -1 or
            // that no comic or chapter has.
            String html = switch (path) {
                case "/", "/index.php" -> home();
                case "/top.php" -> rank(query.getOrDefault("type", ""));
                case "/category.php" -> category(query);
                case "/comic.php" -> comic(comics.get(parseId(query.get("id"))));
                case "/chapter.php" -> chapter(chapters.get(parseId(query.get("id"))));
                default -> null;
            };
            if (html == null) send(exchange, 404, "text/plain; charset=utf-8", bytes("404 not found"));
            else send(exchange, 200, "text/html; charset=utf-8", bytes(html));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain; charset=utf-8", bytes(String.valueOf(e)));
        } finally {
            // Closed on every path, including when send itself throws.
            exchange.close();
        }
    }

    /** `/img/cover/<comicId>.png` and `/img/page/<chapterId>/<page>` (no extension); anything else is a 404. */
    private void image(HttpExchange exchange, String path) throws IOException {
        // The leading slash gives an empty first part: /img/cover/5.png splits into 4 parts and
        // /img/page/12/3 into 5.
        String[] p = path.split("/");
        String file = null;
        // Replacing .png also accepts an id with no extension at all, which the check below turns
        // back into a 404.
        if (p.length == 4 && p[2].equals("cover") && comics.containsKey(parseId(p[3].replace(".png", "")))) file = "cover.png";
        if (p.length == 5 && p[2].equals("page") && chapters.containsKey(parseId(p[3]))) {
            // Pages count from 1 up to the chapter's page count; 0, or a non-digit that parses to
            // -1, leaves no file.
            long page = parseId(p[4]);
            if (page >= 1 && page <= chapters.get(parseId(p[3])).pages()) file = "page.png";
        }
        // file == null is tested first, so p[2] is read only once a branch has matched; /img/
        // alone splits into just two parts.
        if (file == null || p[2].equals("cover") && !p[3].endsWith(".png")) { send(exchange, 404, "text/plain; charset=utf-8", bytes("404")); return; }
        // All covers share one image file and all pages share another.
        send(exchange, 200, "image/png", Files.readAllBytes(ROOT.resolve("images").resolve(file)));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        // no-store keeps clients from reusing an earlier answer, so config and pages are fetched
        // anew each time.
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        boolean head = exchange.getRequestMethod().equals("HEAD");
        // For HEAD, -1 tells HttpServer that no body follows; otherwise the exact byte length is
        // sent.
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> result = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return result;
        // Each pair is decoded after splitting, so an encoded & or = inside a value stays in it; a
        // key without = maps to an empty string, and a repeated key keeps its last value.
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            result.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return result;
    }

    /** Plain digits only, else -1. */
    private static long parseId(String value) {
        // At most 18 digits always fits in a long; 007 gives 7, while -3, 1.5, an empty string or
        // null give -1.
        return value != null && value.matches("\\d{1,18}") ? Long.parseLong(value) : -1;
    }

    // ---------------------------------------------------------------- pages

    private String home() {
        // Builds four sections in order: a JSON list of hero slides, today's picks, hot comics and
        // the full list by latest update.
        StringBuilder b = new StringBuilder();
        b.append("<section class=\"home-hero\"><script id=\"home-hero-slides\" type=\"application/json\">[");
        // The three highest scores, compared as score strings (as text, not as numbers); with
        // fewer comics there are fewer slides.
        List<Comic> hero = sorted(Comparator.comparing(Comic::score).reversed()).subList(0, Math.min(3, comics.size()));
        for (int i = 0; i < hero.size(); i++) {
            Comic c = hero.get(i);
            // Every value in the slide JSON goes through json; items after the first get a leading
            // comma.
            b.append(i == 0 ? "" : ",").append("{\"url\":\"/comic.php?id=").append(c.id()).append("\",\"name\":").append(json(c.title()))
                    .append(",\"subtitle\":").append(json(c.description())).append(",\"author\":").append(json(c.author()))
                    .append(",\"topic\":").append(json(String.join(" / ", c.tags()))).append(",\"heat\":").append(json(heat(c.hits())))
                    .append(",\"image\":").append(json(cover(c))).append("}");
        }
        b.append("]</script></section>\n<aside class=\"today-panel\"><h2>今日推荐</h2>\n");
        int rank = 0;
        // The five most favourited comics, with badges numbered from 1.
        for (Comic c : sorted(desc(Comic::fav)).subList(0, Math.min(5, comics.size()))) {
            b.append("<article class=\"pick-row\"><span class=\"rank-badge\">").append(++rank).append("</span><img data-src=\"")
                    .append(cover(c)).append("\" alt=\"\"><h3>").append(comicLink(c)).append("</h3><div class=\"pick-meta\"><p>")
                    .append(esc(c.author())).append("</p></div><span class=\"heat\">").append(heat(c.hits())).append("</span></article>\n");
        }
        b.append("</aside>\n<section id=\"hot\"><h2>热门漫画</h2>\n");
        rank = 0;
        // The six highest by hits; rank was reset to 0 so the numbers start again at 1.
        for (Comic c : sorted(desc(Comic::hits)).subList(0, Math.min(6, comics.size()))) {
            b.append("<article class=\"comic-card\"><span class=\"hot-rank\">").append(++rank).append("</span><img src=\"").append(cover(c))
                    .append("\" alt=\"\"><h3>").append(comicLink(c)).append("</h3><p>").append(esc(c.description())).append("</p></article>\n");
        }
        b.append("</section>\n<section class=\"desktop-latest-section\"><h2>最近更新</h2>\n");
        for (Comic c : sorted(BY_UPDATE)) {
            // The same last chapter whose date updated() gives.
            Chapter last = c.chapters().get(c.chapters().size() - 1);
            b.append("<article class=\"update-card\"><img src=\"").append(cover(c)).append("\" alt=\"\"><h3>").append(comicLink(c))
                    .append("</h3><p class=\"update-chapter\">").append(esc(last.title())).append("</p><p class=\"update-tags\">")
                    .append(esc(String.join(" / ", c.tags()))).append("</p><p class=\"update-desc\">").append(esc(c.description()))
                    .append("</p><div class=\"update-foot\"><span>").append(c.score()).append("</span><span>").append(c.updated())
                    .append("</span></div></article>\n");
        }
        b.append("</section>");
        return page("首页", "", b.toString());
    }

    private String rank(String type) {
        String title;
        Comparator<Comic> order;
        Function<Comic, String> value;
        switch (type) {
            // An empty type is the popularity list; each case sets the heading, the order and the
            // value shown per row.
            case "" -> { title = "local_fire_department 人气榜"; order = desc(Comic::hits); value = c -> heat(c.hits()); }
            case "new" -> { title = "trending_up 新作榜"; order = Comparator.comparing(Comic::listed).reversed(); value = c -> c.listed() + " 上架"; }
            case "fav" -> { title = "emoji_events 收藏榜"; order = desc(Comic::fav); value = c -> heat(c.fav()) + " 收藏"; }
            case "sale" -> { title = "leaderboard 畅销榜"; order = desc(Comic::sale); value = c -> heat(c.sale()) + " 销量"; }
            // Any other type returns null, which handle answers with a 404.
            default -> { return null; }
        }
        StringBuilder b = new StringBuilder("<section class=\"rank-table\"><h2>").append(title).append("</h2>\n");
        int rank = 0;
        for (Comic c : sorted(order)) {
            b.append("<article class=\"table-row\"><span class=\"rank-num\">").append(++rank).append("</span><a class=\"comic-cell\" href=\"/comic.php?id=")
                    .append(c.id()).append("\"><img src=\"").append(cover(c)).append("\" alt=\"\"><b>").append(esc(c.title()))
                    .append("</b><span><span>").append(esc(c.author())).append("</span></span></a>");
            // Each tag links to the category page filtered by that tag.
            for (String tag : c.tags()) {
                b.append("<a href=\"").append(esc(categoryUrl(Map.of("tag", tag)))).append("\"><small>").append(esc(tag)).append("</small></a>");
            }
            b.append("<span class=\"hot\">").append(esc(value.apply(c))).append("</span></article>\n");
        }
        // Drops the icon name before the first space: local_fire_department 人气榜 gives 人气榜 as the
        // document title.
        return page(title.substring(title.indexOf(' ') + 1), "", b.append("</section>").toString());
    }

    /** Filters narrow the list, `sort` orders it (default `update`) and `page` pages it by [PAGE_SIZE]. */
    private String category(Map<String, String> query) {
        // Keeps known keys with non-empty trimmed values, but never page, so links built from
        // params start at page 1 unless they set page themselves.
        Map<String, String> params = new LinkedHashMap<>();
        for (String key : CATEGORY_KEYS) {
            String v = query.getOrDefault(key, "").trim();
            if (!v.isEmpty() && !key.equals("page")) params.put(key, v);
        }
        // An unknown sort value orders like update, yet no sort chip is marked on, since none
        // equals it.
        String sort = params.getOrDefault("sort", "update");
        String keyword = params.getOrDefault("keyword", "").toLowerCase();
        // Filters apply after sorting. Each given id must equal the comic's as text, and is_end is
        // 2 for 已完结 and 1 otherwise. A tag matches one of the comic's tags or its category name,
        // and the keyword must occur in the lower-cased title or author, or in the description as
        // written.
        List<Comic> list = sorted(switch (sort) {
            case "hits" -> desc(Comic::hits);
            case "daily" -> desc(Comic::sale);
            case "score" -> Comparator.comparing(Comic::score).reversed();
            default -> BY_UPDATE;
        }).stream().filter(c -> matches(params.get("cid"), c.cid()) && matches(params.get("city"), c.city())
                && matches(params.get("audience"), c.audience())
                && matches(params.get("is_end"), c.status().equals("已完结") ? 2 : 1)
                && (!params.containsKey("tag") || c.tags().contains(params.get("tag")) || name("cat", c.cid()).equals(params.get("tag")))
                && (keyword.isEmpty() || c.title().toLowerCase().contains(keyword) || c.author().toLowerCase().contains(keyword)
                        || c.description().contains(keyword)))
                .collect(Collectors.toList());
        // Ceiling division with at least one page: 9 comics give (9 + 3) / 4 = 3 pages, and no
        // comics give 1.
        int pages = Math.max(1, (list.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        long requested = parseId(query.get("page"));
        // A value outside 1 to 10000, or one that is not digits, falls back to page 1; a page past
        // the last is kept and shows an empty grid.
        int page = requested >= 1 && requested <= 10000 ? (int) requested : 1;
        StringBuilder b = new StringBuilder("<section class=\"filter-card\"><div class=\"filter-head\"><h2>筛选</h2><p>共 ")
                .append(list.size()).append(" 部 · 第 ").append(page).append(" / ").append(pages).append(" 页 · 每页 ")
                .append(PAGE_SIZE).append(" 部</p></div>\n");
        filterRow(b, params, "分类", "cid", names.getOrDefault("cat", Map.of()));
        filterRow(b, params, "受众", "audience", names.getOrDefault("aud", Map.of()));
        filterRow(b, params, "地区", "city", names.getOrDefault("city", Map.of()));
        b.append("<div class=\"filter-row\"><div class=\"filter-label\">排序</div><div class=\"chips\">");
        // Each sort chip keeps the filters and replaces sort; since params has no page, the link
        // starts at page 1.
        for (String[] o : new String[][] {{"update", "最近更新"}, {"hits", "人气最高"}, {"daily", "今日热卖"}, {"score", "评分最高"}}) {
            chip(b, with(params, "sort", o[0]), o[1], sort.equals(o[0]));
        }
        b.append("</div></div>\n");
        filterRow(b, params, "进度", "is_end", Map.of(1, "连载中", 2, "已完结"));
        // A keyword wins over a tag for the heading.
        String heading = params.containsKey("keyword") ? "搜索：" + params.get("keyword")
                : params.containsKey("tag") ? "标签：" + params.get("tag") : "漫画列表";
        b.append("</section>\n<div class=\"list-head\"><h2>").append(esc(heading)).append("</h2></div>\n<section class=\"grid\">\n");
        // Both ends are clamped to the list size: page 3 of 9 comics shows index 8 only, and page
        // 5 shows nothing.
        for (Comic c : list.subList(Math.min(list.size(), (page - 1) * PAGE_SIZE), Math.min(list.size(), page * PAGE_SIZE))) {
            b.append("<article class=\"card\"><img src=\"").append(cover(c)).append("\" alt=\"\"><span class=\"score\">").append(c.score())
                    .append("</span><span class=\"genre\">").append(esc(name("cat", c.cid()))).append("</span><h3>").append(comicLink(c))
                    .append("</h3><div class=\"meta\">").append(esc(c.status() + " · " + c.author())).append("</div></article>\n");
        }
        b.append("</section>\n<nav class=\"pager\">");
        // Pager links keep every filter and set only page.
        for (int i = 1; i <= pages; i++) chip(b, with(params, "page", String.valueOf(i)), String.valueOf(i), i == page);
        return page("漫画分类", "", b.append("</nav>").toString());
    }

    /**
     * A missing filter matches every value; "3" matches only the value 3.
     */
    private static boolean matches(String wanted, int value) { return wanted == null || wanted.equals(String.valueOf(value)); }

    /** A row with "全部" (the key removed) and one option per id; each link keeps the other chosen filters. */
    private void filterRow(StringBuilder b, Map<String, String> params, String label, String key, Map<Integer, String> options) {
        b.append("<div class=\"filter-row\"><div class=\"filter-label\">").append(label).append("</div><div class=\"chips\">");
        // Passing null to with drops the key, so 全部 clears just this filter and is marked on when
        // the key is absent.
        chip(b, with(params, key, null), "全部", !params.containsKey(key));
        // TreeMap orders the options by ascending id, whatever the order of the given map.
        new TreeMap<>(options).forEach((id, text) -> chip(b, with(params, key, String.valueOf(id)), text, String.valueOf(id).equals(params.get(key))));
        b.append("</div></div>\n");
    }

    /**
     * The URL is escaped for the attribute, so the & between parameters is written as &amp;.
     */
    private static void chip(StringBuilder b, Map<String, String> params, String text, boolean on) {
        b.append("<a").append(on ? " class=\"on\"" : "").append(" href=\"").append(esc(categoryUrl(params))).append("\">").append(esc(text)).append("</a>");
    }

    private static Map<String, String> with(Map<String, String> params, String key, String value) {
        Map<String, String> result = new LinkedHashMap<>();
        for (String k : CATEGORY_KEYS) {
            // Output follows CATEGORY_KEYS order, with the value for key replaced and nulls left
            // out.
            String v = k.equals(key) ? value : params.get(k);
            if (v != null) result.put(k, v);
        }
        return result;
    }

    private static String categoryUrl(Map<String, String> params) {
        // Values are URL-encoded, while keys come from CATEGORY_KEYS or fixed names; an empty map
        // gives the bare path.
        return "/category.php" + (params.isEmpty() ? "" : "?" + params.entrySet().stream()
                .map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)).collect(Collectors.joining("&")));
    }

    private String comic(Comic c) {
        // An unknown comic arrives as null and gives null, which is the 404.
        if (c == null) return null;
        List<Chapter> list = c.chapters();
        // loadData guarantees at least one chapter, so both exist and can be the same chapter.
        Chapter first = list.get(0), last = list.get(list.size() - 1);
        StringBuilder b = new StringBuilder("<section class=\"cinema\"><img class=\"cinema-cover\" src=\"").append(cover(c))
                .append("\" alt=\"\">\n<div class=\"cinema-info\"><h1 id=\"cinema-title\">").append(esc(c.title()))
                .append("</h1><span class=\"badge\">").append(esc(c.status())).append("</span>");
        for (String tag : c.tags()) b.append("<a class=\"badge\" href=\"").append(esc(categoryUrl(Map.of("tag", tag)))).append("\">").append(esc(tag)).append("</a>");
        b.append("<p>").append(esc(c.description())).append("</p></div>\n<div class=\"cinema-strip\">");
        String[][] strip = {{"作者", c.author()}, {"分类", name("aud", c.audience()) + " / " + name("cat", c.cid())},
                {"题材", String.join(" / ", c.tags())}, {"热度", heat(c.hits())}, {"章节总数", String.valueOf(list.size())}, {"最新", last.title()}};
        for (String[] s : strip) b.append("<div><span>").append(s[0]).append("</span><b>").append(esc(s[1])).append("</b></div>");
        b.append("</div>\n<div class=\"hero-actions\"><a class=\"primary\" href=\"/chapter.php?id=").append(first.id()).append("\">")
                .append(esc(first.title())).append(" &gt;</a></div>\n<a class=\"latest-box-link\" href=\"/chapter.php?id=").append(last.id())
                .append("\">最新更新 ").append(esc(last.title())).append(" 去阅读 &gt;</a></section>\n")
                .append("<section class=\"side-card\"><h3>更新信息</h3><p class=\"desc\">更新时间：").append(c.updated())
                .append("\n最新章节：").append(esc(last.title())).append("\n章节总数：").append(list.size())
                .append("\n状态：").append(esc(c.status())).append("</p></section>\n<div class=\"latest-chapter-list\">");
        // The latest three, newest first: 5 chapters give indexes 4, 3 and 2, and 2 chapters give
        // 1 and 0.
        for (int i = list.size() - 1; i >= Math.max(0, list.size() - 3); i--) {
            Chapter ch = list.get(i);
            b.append("<a href=\"/chapter.php?id=").append(ch.id()).append("\"><b>").append(esc(ch.title())).append("</b><span>")
                    .append(ch.date()).append("</span></a>");
        }
        b.append("</div>\n<section class=\"full-chapters\"><h2>全部章节</h2><div class=\"all-chapter-grid\">");
        for (Chapter ch : list) {
            // Identity with last marks only the final chapter as new.
            b.append("<a").append(ch == last ? " class=\"new\"" : "").append(" href=\"/chapter.php?id=").append(ch.id()).append("\">")
                    .append(esc(ch.title())).append("</a>");
        }
        b.append("</div></section>\n<section class=\"related\"><h2>相关推荐</h2>\n");
        // Scores 2 for the same category plus 1 for any shared tag. The comic itself scores 3 and
        // is then removed, leaving the best three others, with ties broken by id.
        List<Comic> related = sorted(desc(o -> (o.cid() == c.cid() ? 2 : 0) + (o.tags().stream().anyMatch(c.tags()::contains) ? 1 : 0)));
        related.remove(c);
        for (Comic o : related.subList(0, Math.min(3, related.size()))) {
            b.append("<article class=\"rec\"><a href=\"/comic.php?id=").append(o.id()).append("\"><img src=\"").append(cover(o))
                    .append("\" alt=\"\"></a><h3>").append(esc(o.title())).append("</h3><p>").append(esc(String.join(" / ", o.tags())))
                    .append("</p></article>\n");
        }
        return page(c.title(), "", b.append("</section>").toString());
    }

    private String chapter(Chapter ch) {
        // An unknown chapter gives null, which is the 404.
        if (ch == null) return null;
        // Every loaded chapter belongs to a loaded comic, so this lookup finds one.
        Comic c = comics.get(ch.comicId());
        int index = c.chapters().indexOf(ch);
        // ld collects an ItemList of the page image URLs for the head, built alongside the img
        // tags.
        StringBuilder ld = new StringBuilder("<script type=\"application/ld+json\">{\"@context\":\"https://schema.org\",\"@type\":\"ItemList\",\"name\":")
                .append(json(ch.title() + "图片列表")).append(",\"itemListElement\":[");
        StringBuilder b = new StringBuilder("<nav class=\"reader-crumb\"><a href=\"/\">首页</a><a href=\"/comic.php?id=").append(c.id())
                .append("\">").append(esc(c.title())).append("</a><h1>").append(esc(ch.title())).append("</h1></nav>\n<section class=\"reader-images\">");
        for (int p = 1; p <= ch.pages(); p++) {
            // A site-relative URL without an extension, as image hosts often serve them.
            String url = "/img/page/" + ch.id() + "/" + p;
            ld.append(p == 1 ? "" : ",").append("{\"@type\":\"ListItem\",\"position\":").append(p)
                    .append(",\"item\":{\"@type\":\"ImageObject\",\"url\":\"").append(url).append("\"}}");
            b.append("<img data-page=\"").append(p).append("\" src=\"").append(url).append("\" alt=\"\">");
        }
        b.append("</section>\n<section class=\"reader-finish\">");
        // Previous and next links appear only when such a chapter exists in file order.
        if (index > 0) b.append("<a href=\"/chapter.php?id=").append(c.chapters().get(index - 1).id()).append("\">上一话</a>");
        b.append("<a href=\"/comic.php?id=").append(c.id()).append("\">目录</a>");
        if (index < c.chapters().size() - 1) b.append("<a href=\"/chapter.php?id=").append(c.chapters().get(index + 1).id()).append("\">下一话</a>");
        // ld goes into the head unescaped; the title joins the comic and chapter names.
        return page(c.title() + " " + ch.title(), ld.append("]}</script>").toString(), b.append("</section>").toString());
    }

    // ---------------------------------------------------------------- helpers

    /** Wraps a body in a document, padded to at least 600 characters (the app rejects bodies under 500). */
    private static String page(String title, String head, String body) {
        // The title is escaped, while head and body are inserted as given.
        String html = "<!doctype html>\n<html lang=\"zh-CN\"><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title>"
                + head + "</head>\n<body>\n" + body + "\n</body></html>\n";
        // Short documents get a comment of spaces: a 450-character document gains 150 spaces plus
        // the comment marks, 608 characters in all.
        return html.length() >= 600 ? html : html + "<!--" + " ".repeat(600 - html.length()) + "-->\n";
    }

    /**
     * An absolute URL on this server's own base, unlike the site-relative page links.
     */
    private String cover(Comic c) { return baseUrl() + "/img/cover/" + c.id() + ".png"; }

    private static String comicLink(Comic c) { return "<a href=\"/comic.php?id=" + c.id() + "\">" + esc(c.title()) + "</a>"; }

    /** 98000 gives "9.8万"; below ten thousand the plain number. */
    private static String heat(int n) { return n >= 10000 ? String.format(Locale.ROOT, "%.1f万", n / 10000.0) : String.valueOf(n); }

    /**
     * & is replaced first, so the entities added after it are not escaped again.
     */
    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A JSON string literal, safe inside a script element. */
    private static String json(String s) {
        // Backslashes go first, so the escapes added after them stay single.
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("</", "<\\/") + "\"";
    }

    /**
     * UTF-8, matching the charset named in every text content type.
     */
    private static byte[] bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }
}
