/*
 * Stand-in backend (stubs/): a small working replacement for the app's server, which can't be had here.
 * The app's URLs name several *.example hosts that all stand for this one server; only the path matters.
 * The app reaches it through the JVM proxy settings (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>).
 * Plain Java with com.sun.net.httpserver and an in-memory store (seeded by Seed): accounts with SMS codes
 * (written to the log, as a gateway would send them) and sessions, recipes, meals, comments, likes,
 * collections, circles, activities, follows, messages, points, goods, cart, refunds, shares, uploaded pictures
 * (served at GET /image/<path>) and the shop's web pages as plain HTML. Listens on 127.0.0.1 only.
 * Start: java com.talnodex.backend.StubBackend [port]   (0 or none = a free port; the port is printed).
 */
package com.talnodex.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class StubBackend {

    static final String[] CATEGORIES = {"家常菜", "川菜", "粤菜", "东南亚菜", "日韩料理", "西餐", "母婴餐谱", "甜点烘培", "主食小吃", "创意菜", "其它"};
    static final long DAY = 24L * 3600 * 1000;

    /** A failure reply: result "1" with desc; login failures also carry "logintag". */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final boolean login;

        Fail(String desc) {
            this(desc, false);
        }

        Fail(String desc, boolean login) {
            super(desc);
            this.login = login;
        }
    }

    private interface Handler {
        Row handle(Row req);
    }

    private final HttpServer server;
    private final ExecutorService pool;
    private final Map<String, Handler> routes = new HashMap<>();
    private boolean verbose;
    private String cookieSession;
    private final Random random = new Random();

    // the store
    long seq = 1;
    final Map<Long, Row> users = new LinkedHashMap<>(), recipes = new LinkedHashMap<>(), meals = new LinkedHashMap<>(),
            comments = new LinkedHashMap<>(), circles = new LinkedHashMap<>(), links = new LinkedHashMap<>(),
            activities = new LinkedHashMap<>(), msgs = new LinkedHashMap<>(), goods = new LinkedHashMap<>(),
            collects = new LinkedHashMap<>(), wealth = new LinkedHashMap<>(), refunds = new LinkedHashMap<>(),
            suggests = new LinkedHashMap<>(), addresses = new LinkedHashMap<>(), banners = new LinkedHashMap<>(),
            reasons = new LinkedHashMap<>();
    final Map<Long, Set<Long>> members = new HashMap<>(), applies = new HashMap<>();
    final Set<String> follows = new LinkedHashSet<>(), favours = new HashSet<>();
    final Map<String, Integer> evaluations = new HashMap<>(), shares = new HashMap<>();
    final Map<String, Long> sessions = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Set<String> verified = new HashSet<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<Long, Map<Long, Integer>> carts = new HashMap<>();
    Row version = Row.of("versionName", "1.0.0", "force", 0, "desc", "");

    private StubBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        routes();
        Seed.load(this);
    }

    /** Starts a seeded backend on 127.0.0.1 (port 0 = a free port). */
    public static StubBackend start(int port) {
        try {
            StubBackend b = new StubBackend(port);
            b.server.start();
            return b;
        } catch (IOException e) {
            throw new IllegalStateException("stub backend can't listen on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Puts a new version of the app on the server: checkVersion offers it to every older one. */
    public synchronized void release(String versionName, boolean force, String desc) {
        version = Row.of("versionName", versionName, "force", force ? 1 : 0, "desc", desc, "file", "foodtime-" + versionName + ".apk");
    }

    /** How often an object (category 1 recipe, 2 meal, 3 goods) has been shared, as the share statistics count it. */
    public synchronized int shareCount(int category, long objectId) {
        return shares.getOrDefault(category + ":" + objectId, 0);
    }

    /** The last SMS code sent to a mobile (what the gateway delivered), or null. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public static void main(String[] args) {
        StubBackend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        b.verbose = true;
        System.out.println("StubBackend listening on 127.0.0.1:" + b.port());
    }

    // ------------------------------------------------------------------ dispatch

    private void routes() {
        // account
        on("/foodtime/user/login", this::login);
        on("/foodtime/user/judgeGroupInfo", this::judgeGroupInfo);
        on("/foodtime/user/getVerifyCode", this::getVerifyCode);
        on("/foodtime/user/verifyPhone", this::verifyPhone);
        on("/api/user/register", this::register);
        on("/foodtime/user/register", this::register);
        on("/api/user/updatePassword", this::updatePassword);
        on("/api/user/updateLoginName", this::updateLoginName);
        on("/foodtime/user/updateUserPhoto", this::updateUserPhoto);
        on("/foodtime/user/updateMobile", this::updateMobile);
        on("/foodtime/user/logout", this::logout);
        on("/foodtime/app/checkVersion", this::checkVersion);
        // home and search
        on("/mealsvc/index/showHeadline", this::showHeadline);
        on("/mealsvc/index/showGoods", r -> ok(Row.of("bannerList", new ArrayList<>(banners.values()))));
        on("/mealsvc/groupDetail/queryGroupUpdate", this::queryGroupUpdate);
        on("/foodtime/menu/searchDishlList", this::searchDishes);
        on("/foodtime/good/searchGoodByName", this::searchGoods);
        // recipes
        on("/foodtime/menu/getMenu", this::getMenu);
        on("/foodtime/menu/getCuisineItem", this::getCuisineItem);
        on("/foodtime/menu/getDishDetail", this::getDishDetail);
        on("/foodtime/menu/addMenu", r -> saveMenu(r, false));
        on("/foodtime/menu/editMenu", r -> saveMenu(r, true));
        on("/foodtime/menu/delMenu", this::delMenu);
        on("/foodtime/menu/getCookbookByUser", this::getCookbookByUser);
        on("/foodtime/favour/addFavour", r -> favour(r, true));
        on("/foodtime/favour/delFavour", r -> favour(r, false));
        on("/foodtime/collect/addCollect", r -> collect(r, true));
        on("/foodtime/collect/delCollect", r -> collect(r, false));
        on("/foodtime/evaluate/addEvaluate", this::evaluate);
        // meals and comments
        on("/foodtime/meal/getMeals", this::getMeals);
        on("/foodtime/meal/getMealDetail", this::getMealDetail);
        on("/foodtime/meal/getUserMealByPage", this::getUserMeals);
        on("/foodtime/meal/addMeal", this::addMeal);
        on("/foodtime/meal/delMeal", this::delMeal);
        on("/foodtime/comment/getComments", this::getComments);
        on("/foodtime/comment/addComment", this::addComment);
        on("/foodtime/comment/delComment", this::delComment);
        // circles
        on("/foodtime/group/queryMyGroups", r -> circleList(r, c -> isMember(c.l("id"), caller(r)), false));
        on("/foodtime/group/queryNewGroups", r -> circleList(r, c -> true, false));
        on("/foodtime/group/queryHotGroups", r -> circleList(r, c -> true, true));
        on("/foodtime/group/searchGroups", r -> circleList(r, c -> c.s("groupName").contains(r.s("name").trim()), false));
        on("/foodtime/group/queryGroupDetail", r -> ok(Row.of("group", circleView(circle(r.l("id"))))));
        on("/foodtime/group/modifyGroup", this::modifyGroup);
        on("/foodtime/group/memberSearch.do", this::memberSearch);
        on("/foodtime/groupDetail/getGroupActi", this::getGroupActi);
        on("/foodtime/contuser/joinGroup.do", this::joinGroup);
        on("/foodtime/contuser/quitGroup.do", this::quitGroup);
        on("/foodtime/contuser/queryContainerUsers", this::queryContainerUsers);
        on("/foodtime/contuser/delMember", this::delMember);
        on("/foodtime/contuser/queryRecommendUsers", r -> inviteCandidates(r, ""));
        on("/foodtime/contuser/queryUsers", r -> inviteCandidates(r, r.s("name").trim()));
        on("/foodtime/contuser/inviteMembers.do", this::inviteMembers);
        on("/foodtime/userrelationship/focusMember.do", r -> focus(r, true));
        on("/foodtime/userrelationship/unfocusMember.do", r -> focus(r, false));
        on("/mealsvc/userrelationship/queryFocusList", this::queryFocusList);
        on("/foodtime/groupCookbook/getCookbookList", this::getCookbookList);
        on("/mealsvc/groupCookbook/getCookbookList", this::getCookbookList);
        on("/foodtime/groupCookbook/searchCookbookList.do", this::searchCookbookList);
        on("/foodtime/groupCookbook/recommendCookbook", this::recommendCookbook);
        on("/foodtime/groupCookbook/delCookbook", this::delCookbook);
        on("/mealsvc/groupCookbook/delCookbook", this::delCookbook);
        // circle activities
        on("/foodtime/activity/getGroupActivities", this::getGroupActivities);
        on("/foodtime/activity/delActivity", this::delActivity);
        on("/foodtime/activity/getApplyWelfare", this::getApplyWelfare);
        on("/foodtime/activity/applyActivity", this::applyActivity);
        on("/foodtime/activity/editActieffect", this::editActieffect);
        // messages
        on("/foodtime/message/getMsgActive", r -> msgList(r, "active"));
        on("/foodtime/message/getMsgBenefits", r -> msgList(r, "benefits"));
        on("/foodtime/message/getMsgInter", r -> r.containsKey("acId") ? fightBenefits(r) : msgList(r, "inter"));
        on("/app/message/getMsgSystem", r -> msgList(r, "system"));
        on("/mealsvc/message/updateReaded", this::updateReaded);
        on("/mealsvc/message/getNoReadMessageNum", this::unreadCount);
        // person
        on("/mealsvc/zone/showZone", this::showZone);
        on("/mealsvc/zone/editZone", this::editZone);
        on("/mealsvc/wealth/queryTimeWealth", this::queryTimeWealth);
        on("/foodtime/suggest/addSuggest", this::addSuggest);
        on("/mealsvc/collect/queryCollectList", this::queryCollectList);
        on("/mealsvc/collect/delCollect", this::delUserCollect);
        on("/mealsvc/trolley/addGoodNumInTrolley.do", this::addToCart);
        on("/mealsvc/user/queryAddresses", this::queryAddresses);
        // refunds
        on("/foodtime/dictionary/getRefundType", r -> ok(Row.of("type", new ArrayList<>(reasons.values()))));
        on("/foodtime/order/applyRefund", this::applyRefund);
        // shares made through the share board
        on("/foodtime/share/sharedStatistics", this::sharedStatistics);
    }

    private void on(String path, Handler h) {
        routes.put(path, h);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (verbose) System.out.println(ex.getRequestMethod() + " " + path);
            synchronized (this) {
                cookieSession = cookie(ex.getRequestHeaders().getFirst("Cookie"));
                Handler h = routes.get(path);
                if (h != null) {
                    Row out;
                    try {
                        String text = new String(body, StandardCharsets.UTF_8).trim();
                        Object req = text.isEmpty() ? new Row() : Json.parse(text);
                        out = h.handle(req instanceof Row ? (Row) req : new Row());
                    } catch (IllegalArgumentException e) {
                        out = fail("请求格式错误");
                    } catch (Fail f) {
                        out = fail(f.getMessage());
                        if (f.login) out.put("logintag", "1");
                    }
                    json(ex, out);
                } else if (path.equals("/fileService-1.0/upload.do")) {
                    Row out;
                    try {
                        out = upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
                    } catch (Fail f) {
                        out = fail(f.getMessage());
                    }
                    json(ex, out);
                } else if (path.startsWith("/image/") && files.containsKey(path.substring(7))) {
                    send(ex, 200, mime(path), files.get(path.substring(7)));
                } else if (path.equals("/foodtime/app/download/" + version.s("file"))) {
                    // The reply is labelled as an Android package, but `updateFile` builds a plain
                    // zip whose only entry is a text file. A real release package would carry the
                    // manifest and signature that Android's package installer needs, so the
                    // installer would reject this download; only the download path, the content
                    // type and a non-empty body match a real update.
                    send(ex, 200, "application/vnd.android.package-archive", updateFile());
                } else if (path.startsWith("/foodtime/jsp/") || path.startsWith("/foodtime/toview/")) {
                    send(ex, 200, "text/html; charset=utf-8", page(path, ex.getRequestURI().getRawQuery()));
                } else {
                    send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void json(HttpExchange ex, Row out) throws IOException {
        // The client reads the reply in the charset that Content-Type names.
        send(ex, 200, "application/json; charset=utf-8", Json.write(out).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }

    private static String cookie(String header) {
        if (header == null) return null;
        for (String part : header.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("sessionId")) return kv[1];
        }
        return null;
    }

    private static String mime(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") ? "image/png" : p.endsWith(".gif") ? "image/gif" : "image/jpeg";
    }

    // ------------------------------------------------------------------ shared helpers

    static Row ok() {
        return Row.of("result", "0", "desc", "", "data", new Row());
    }

    static Row ok(Row data) {
        return Row.of("result", "0", "desc", "", "data", data);
    }

    static Row fail(String desc) {
        return Row.of("result", "1", "desc", desc);
    }

    static long now() {
        return System.currentTimeMillis();
    }

    long nextId() {
        return seq++;
    }

    /** The calling user from the session the body (sessionId/session) or the cookie carries, or null. */
    Long caller(Row r) {
        for (String k : new String[]{"sessionId", "session"}) {
            Long u = sessions.get(r.s(k));
            if (u != null && users.containsKey(u)) return u;
        }
        Long u = cookieSession == null ? null : sessions.get(cookieSession);
        return u != null && users.containsKey(u) ? u : null;
    }

    long me(Row r) {
        Long u = caller(r);
        if (u == null) throw new Fail("请先登录", true);
        return u;
    }

    /** The user a body names under key, else the caller. */
    long who(Row r, String key) {
        long id = r.l(key);
        return id > 0 && users.containsKey(id) ? id : me(r);
    }

    /** Like who, but an anonymous viewer is 0 instead of a failure. */
    long viewer(Row r, String key) {
        long id = r.l(key);
        if (id > 0 && users.containsKey(id)) return id;
        Long u = caller(r);
        return u == null ? 0 : u;
    }

    Row user(long id) {
        Row u = users.get(id);
        if (u == null) throw new Fail("用户不存在");
        return u;
    }

    Row circle(long id) {
        Row c = circles.get(id);
        if (c == null) throw new Fail("圈子不存在");
        return c;
    }

    private static Row author(Map<Long, Row> users, long id) {
        Row u = users.get(id);
        return u == null ? Row.of("id", id) : u;
    }

    static <T> List<T> newest(Collection<T> rows) {
        List<T> l = new ArrayList<>(rows);
        Collections.reverse(l);
        return l;
    }

    static List<Row> filter(Collection<Row> rows, Predicate<Row> p) {
        return newest(rows).stream().filter(p).collect(Collectors.toList());
    }

    /** The paging object: pageSize, currentPage, totalCount, totalPage, listdata. */
    static Row page(List<Row> all, Row r, Function<Row, Row> view) {
        int size = r.i("pageSize") > 0 ? r.i("pageSize") : 20;
        int no = r.i("pageNo") > 0 ? r.i("pageNo") : 1;
        int total = all.size();
        int from = (int) Math.min((long) (no - 1) * size, total);
        int to = (int) Math.min((long) no * size, total);
        List<Row> rows = all.subList(from, to).stream().map(view).collect(Collectors.toList());
        return Row.of("pageSize", size, "currentPage", no, "totalCount", total, "totalPage", (total + size - 1) / size, "listdata", rows);
    }

    static String first(String pictures) {
        int k = pictures.indexOf(',');
        return k < 0 ? pictures : pictures.substring(0, k);
    }

    void msg(long to, long from, String kind, int category, long objectId, String content) {
        long id = nextId();
        msgs.put(id, Row.of("id", id, "kind", kind, "category", category, "content", content, "readState", 0,
                "createTime", now(), "receiveUid", to, "sendUid", from, "objectId", objectId));
    }

    void points(long uid, int motion, int dollar, String name, long time) {
        long id = nextId();
        wealth.put(id, Row.of("id", id, "uid", uid, "motion", motion, "motionDollar", dollar, "motionName", name, "createTime", time));
    }

    Row masterOf(long uid) {
        for (Row c : circles.values()) if (c.l("masterUid") == uid) return c;
        return null;
    }

    /** The circle a user masters, else the first one he belongs to, else null. */
    Row homeCircle(long uid) {
        Row c = masterOf(uid);
        if (c != null) return c;
        for (Row k : circles.values()) if (isMember(k.l("id"), uid)) return k;
        return null;
    }

    boolean isMember(long circleId, Long uid) {
        return uid != null && members.getOrDefault(circleId, Collections.emptySet()).contains(uid);
    }

    void join(long circleId, long uid) {
        members.computeIfAbsent(circleId, k -> new LinkedHashSet<>()).add(uid);
    }

    int focusState(long viewer, long other) {
        return (follows.contains(viewer + ">" + other) ? 1 : 0) + (follows.contains(other + ">" + viewer) ? 2 : 0);
    }

    // ------------------------------------------------------------------ views

    Row userView(Row u) {
        return Row.of("id", u.l("id"), "loginName", u.s("loginName"), "mobile", u.s("mobile"), "userLevel", u.i("userLevel"),
                "userPhoto", u.s("userPhoto"), "groupMaster", masterOf(u.l("id")) != null ? 1 : 0, "isExpert", u.i("isExpert"));
    }

    Row memberView(long viewer, Row u) {
        return Row.of("id", u.l("id"), "loginName", u.s("loginName"), "userPhoto", u.s("userPhoto"),
                "focusState", focusState(viewer, u.l("id")), "groupMaster", masterOf(u.l("id")) != null ? 1 : 0);
    }

    Row circleView(Row c) {
        return Row.of("id", c.l("id"), "groupName", c.s("groupName"), "groupDesc", c.s("groupDesc"), "picture", c.s("picture"),
                "background", c.s("background"), "masterUid", c.l("masterUid"), "masterName", author(users, c.l("masterUid")).s("loginName"),
                "currentSize", members.getOrDefault(c.l("id"), Collections.emptySet()).size(), "maxSize", c.i("maxSize"));
    }

    Row recipeCard(Row m) {
        Row u = author(users, m.l("userId"));
        return Row.of("id", m.l("id"), "title", m.s("title"), "picture", m.s("picture"), "userId", m.l("userId"),
                "userName", u.s("loginName"), "userLevel", u.i("userLevel"), "userPhoto", u.s("userPhoto"),
                "groupMaster", masterOf(m.l("userId")) != null ? 1 : 0, "category", m.i("category"), "categoryName", CATEGORIES[m.i("category")]);
    }

    Row mealView(Row m, long viewer) {
        Row u = author(users, m.l("uid"));
        Row master = masterOf(m.l("uid"));
        List<Row> list = comments.values().stream().filter(c -> c.l("objectId") == m.l("id")).map(this::commentView).collect(Collectors.toList());
        return Row.of("id", m.l("id"), "createTime", m.l("createTime"), "menuId", m.l("menuId"), "description", m.s("description"),
                "dishName", m.s("dishName"), "picture", m.s("picture"), "uid", m.l("uid"), "userLevel", u.i("userLevel"),
                "userName", u.s("loginName"), "address", m.s("address"), "userPhoto", u.s("userPhoto"),
                "favour", favours.contains("2:" + viewer + ":" + m.l("id")) ? 1 : 0,
                "favourCount", favours.stream().filter(f -> f.startsWith("2:") && f.endsWith(":" + m.l("id"))).count(),
                "commentList", list, "merchant", u.s("merchant"), "groupMaster", master != null ? 1 : 0,
                "groupId", master != null ? master.l("id") : 0);
    }

    Row commentView(Row c) {
        return Row.of("id", c.l("id"), "fromUid", c.l("fromUid"), "toUid", c.l("toUid"), "fromUname", author(users, c.l("fromUid")).s("loginName"),
                "toUname", c.l("toUid") > 0 ? author(users, c.l("toUid")).s("loginName") : "", "createTime", c.l("createTime"),
                "objectId", c.l("objectId"), "comment", c.s("comment"));
    }

    boolean running(Row a) {
        return now() < a.l("endTime");
    }

    Row activityView(Row a) {
        return Row.of("id", a.l("id"), "category", a.i("category"), "title", a.s("title"), "description", a.s("description"),
                "picture", a.s("picture"), "startTime", a.l("startTime"), "endTime", a.l("endTime"), "openStartTime", a.l("openStartTime"),
                "openEndTime", a.l("openEndTime"), "commName", a.s("commName"), "dealPrice", a.d("dealPrice"), "boolend", running(a));
    }

    Row linkView(Row k) {
        Row m = recipes.getOrDefault(k.l("cookbookId"), new Row());
        return Row.of("id", k.l("id"), "cookbookId", k.l("cookbookId"), "title", m.s("title"), "photo", m.s("picture"), "isRecommend", k.b("isRecommend"));
    }

    Row msgView(Row m) {
        return m.pick("id", "category", "content", "readState", "createTime", "receiveUid", "sendUid", "objectId");
    }

    // ------------------------------------------------------------------ account

    static final Pattern MOBILE = Pattern.compile("1\\d{10}");

    Row byMobile(String mobile) {
        for (Row u : users.values()) if (u.s("mobile").equals(mobile)) return u;
        return null;
    }

    Row byName(String name) {
        for (Row u : users.values()) if (u.s("loginName").equals(name)) return u;
        return null;
    }

    Row addUser(String mobile, String password, String name, int level) {
        long id = nextId();
        StringBuilder invite = new StringBuilder();
        for (int k = 0; k < 6; k++) invite.append((char) ('A' + random.nextInt(26)));
        Row u = Row.of("id", id, "loginName", name, "mobile", mobile, "passWord", password, "userLevel", level, "userPhoto", "",
                "isExpert", 0, "merchant", "", "background", "", "description", "", "inviteNum", invite.toString(), "createTime", now());
        users.put(id, u);
        return u;
    }

    private Row loggedIn(Row u) {
        String sid = Long.toHexString(random.nextLong()) + Long.toHexString(now());
        sessions.put(sid, u.l("id"));
        Row out = ok(Row.of("user", userView(u)));
        out.put("sessionId", sid);
        return out;
    }

    Row login(Row r) {
        Row u = byMobile(r.s("mobile"));
        if (u == null || !u.s("passWord").equals(r.s("passWord"))) throw new Fail("手机号或密码错误");
        return loggedIn(u);
    }

    Row judgeGroupInfo(Row r) {
        Row c = masterOf(who(r, "userId"));
        Row data = Row.of("isMaster", c != null ? 1 : 0);
        if (c != null) data.put("group", Row.of("id", c.l("id")));
        return ok(data);
    }

    Row getVerifyCode(Row r) {
        String mobile = r.s("mobile");
        if (!MOBILE.matcher(mobile).matches()) throw new Fail("手机号格式不正确");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("[sms] to " + mobile + ": 您的验证码是 " + code);
        return ok();
    }

    private void checkCode(String mobile, String code) {
        String sent = smsCodes.get(mobile);
        if (sent == null) throw new Fail("请先获取验证码");
        if (!sent.equals(code)) throw new Fail("验证码错误");
    }

    private Row inviter(String inviteNum) {
        if (inviteNum.isEmpty()) return null;
        for (Row u : users.values()) if (u.s("inviteNum").equalsIgnoreCase(inviteNum)) return u;
        throw new Fail("邀请码不存在");
    }

    Row verifyPhone(Row r) {
        String mobile = r.s("mobile");
        checkCode(mobile, r.s("verifyCode"));
        // requestType 1: the mobile registers, so it must be free; 2: its password is reset, so it must exist
        if (r.i("requestType") == 1 && byMobile(mobile) != null) throw new Fail("该手机号已注册");
        if (r.i("requestType") == 2 && byMobile(mobile) == null) throw new Fail("该手机号未注册");
        inviter(r.s("inviteNum").trim());
        smsCodes.remove(mobile);
        verified.add(mobile);
        return ok();
    }

    Row register(Row r) {
        String mobile = r.s("mobile");
        if (!MOBILE.matcher(mobile).matches()) throw new Fail("手机号格式不正确");
        if (byMobile(mobile) != null) throw new Fail("该手机号已注册");
        if (!r.s("verifyCode").isEmpty()) checkCode(mobile, r.s("verifyCode"));
        else if (!verified.contains(mobile)) throw new Fail("请先验证手机号");
        if (r.s("passWord").isEmpty()) throw new Fail("请输入密码");
        String name = r.s("loginName").trim();
        if (name.isEmpty()) name = "食客" + mobile.substring(7);
        if (byName(name) != null) throw new Fail("用户名已存在");
        Row invitedBy = inviter(r.s("inviteNum").trim());
        smsCodes.remove(mobile);
        verified.remove(mobile);
        Row u = addUser(mobile, r.s("passWord"), name, 1);
        points(u.l("id"), 1, 10, "注册奖励", now());
        if (invitedBy != null) points(invitedBy.l("id"), 2, 5, "邀请好友", now());
        msg(u.l("id"), 0, "system", 0, 0, "欢迎加入\n\n\n欢迎你，" + name + "！晒饭饭、发菜谱、加入圈子都能赚积分。");
        return loggedIn(u);
    }

    Row updatePassword(Row r) {
        String mobile = r.s("mobile");
        Row u = byMobile(mobile);
        if (u == null) throw new Fail("该手机号未注册");
        if (!verified.contains(mobile)) throw new Fail("请先验证手机号");
        if (r.s("passWord").isEmpty()) throw new Fail("请输入密码");
        verified.remove(mobile);
        u.put("passWord", r.s("passWord"));
        return loggedIn(u);
    }

    Row updateLoginName(Row r) {
        Row u = user(who(r, "id"));
        String name = r.s("loginName").trim();
        if (name.isEmpty()) throw new Fail("请输入用户名");
        Row other = byName(name);
        if (other != null && other != u) throw new Fail("用户名已存在");
        u.put("loginName", name);
        return ok(Row.of("user", userView(u)));
    }

    Row updateUserPhoto(Row r) {
        Row u = user(who(r, "id"));
        if (r.s("userPhoto").isEmpty()) throw new Fail("请选择头像");
        u.put("userPhoto", r.s("userPhoto"));
        return ok(Row.of("user", userView(u)));
    }

    Row updateMobile(Row r) {
        Row u = user(who(r, "id"));
        String mobile = r.s("mobile");
        if (!MOBILE.matcher(mobile).matches()) throw new Fail("手机号格式不正确");
        Row other = byMobile(mobile);
        if (other != null && other != u) throw new Fail("该手机号已注册");
        checkCode(mobile, r.s("verifyCode"));
        smsCodes.remove(mobile);
        u.put("mobile", mobile);
        return ok(Row.of("user", userView(u)));
    }

    Row logout(Row r) {
        sessions.remove(r.s("sessionId"));
        sessions.remove(r.s("session"));
        if (cookieSession != null) sessions.remove(cookieSession);
        return ok();
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int p = k < x.length ? parseInt(x[k]) : 0, q = k < y.length ? parseInt(y[k]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    Row checkVersion(Row r) {
        if (compareVersions(r.s("versionName"), version.s("versionName")) >= 0) return ok(Row.of("upgrade", 0));
        Row out = ok(Row.of("upgrade", 1, "downlink", "http://m.service.example/foodtime/app/download/" + version.s("file"),
                "force", version.i("force"), "version", version.s("versionName")));
        out.put("desc", version.s("desc"));
        return out;
    }

    /** The update file checkVersion points to: a zip naming the version (no real, signed app can be built here). */
    private byte[] updateFile() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.setLevel(0);
                zip.putNextEntry(new ZipEntry("version.txt"));
                StringBuilder text = new StringBuilder();
                while (text.length() < 2048) text.append("foodtime ").append(version.s("versionName")).append('\n').append(version.s("desc")).append('\n');
                zip.write(text.toString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ home and search

    private String mealTitle(Row m) {
        String t = m.s("dishName").isEmpty() ? m.s("description") : m.s("dishName");
        return t.length() > 20 ? t.substring(0, 20) : t;
    }

    Row showHeadline(Row r) {
        return ok(Row.of(
                "fanfanList", page(newest(meals.values()), r, m -> Row.of("subId", m.l("id"), "title", mealTitle(m), "picture", first(m.s("picture")))),
                "cookbookList", page(newest(recipes.values()), r, m -> Row.of("subId", m.l("id"), "title", m.s("title"), "picture", first(m.s("picture")))),
                "groupList", page(newest(circles.values()), r, c -> Row.of("subId", c.l("id"), "title", c.s("groupName"), "picture", c.s("picture")))));
    }

    /** Latest visible activity of a circle: a claimed welfare or an interaction. */
    private Row latestActivity(long circleId) {
        for (Row a : newest(activities.values()))
            if (a.l("groupId") == circleId && (a.i("category") == 2 || a.i("effect") == 1)) return a;
        return null;
    }

    Row queryGroupUpdate(Row r) {
        Long u = caller(r);
        Row c = u == null ? null : homeCircle(u);
        Row data = Row.of("hint", c == null);
        if (c != null) {
            Row a = latestActivity(c.l("id"));
            if (a != null) data.put("activity", activityView(a));
            data.put("group", circleView(c));
        }
        return ok(data);
    }

    Row searchDishes(Row r) {
        String key = r.s("keyword").trim();
        return ok(Row.of("jsonArray", page(filter(recipes.values(), m -> m.s("title").contains(key)), r, this::recipeCard)));
    }

    Row searchGoods(Row r) {
        String key = r.s("name").trim();
        return ok(Row.of("goods", page(filter(goods.values(), g -> g.s("name").contains(key)), r, g -> g.pick("id", "name", "pic", "price"))));
    }

    // ------------------------------------------------------------------ recipes

    Row getMenu(Row r) {
        List<Row> list = new ArrayList<>();
        for (int cat = 0; cat < CATEGORIES.length; cat++) {
            final int c = cat;
            filter(recipes.values(), m -> m.i("category") == c).stream().limit(4).map(this::recipeCard).forEach(list::add);
        }
        return ok(Row.of("cookbook", list));
    }

    Row getCuisineItem(Row r) {
        return ok(Row.of("jsonArray", page(filter(recipes.values(), m -> m.l("category") == r.l("cuisId")), r, this::recipeCard)));
    }

    Row recipe(long id) {
        Row m = recipes.get(id);
        if (m == null) throw new Fail("该菜品不存在！");
        return m;
    }

    Row getDishDetail(Row r) {
        Row m = recipe(r.l("id"));
        long v = viewer(r, "userId");
        Row out = recipeCard(m);
        long id = m.l("id");
        out.with("description", m.s("description"), "favour", favours.contains("1:" + v + ":" + id) ? 1 : 0,
                "collect", findCollect(v, 1, id) != null ? 1 : 0, "evaluate", evaluations.getOrDefault(v + ":" + id, 0),
                "totalCount", evaluations.keySet().stream().filter(k -> k.endsWith(":" + id)).count(),
                "deliciousCount", evaluations.entrySet().stream().filter(e -> e.getKey().endsWith(":" + id) && e.getValue() == 3).count(),
                "tips", m.s("tips"), "ckTag", m.s("ckTag"), "material", m.get("material"), "seasonings", m.get("seasonings"), "method", m.get("method"));
        return ok(Row.of("cookbook", out));
    }

    private static List<Row> items(Row r, String key, String... fields) {
        List<Row> out = new ArrayList<>();
        for (Object o : r.list(key)) {
            if (!(o instanceof Row)) continue;
            Row src = (Row) o, item = new Row();
            for (String f : fields) item.put(f, f.equals("ordinal") ? (Object) src.l(f) : src.s(f));
            out.add(item);
        }
        return out;
    }

    Row addRecipe(long uid, String title, int category, String description, String picture, List<Row> material,
                  List<Row> seasonings, List<Row> method, String tips) {
        long id = nextId();
        Row m = Row.of("id", id, "userId", uid, "createTime", now());
        fillRecipe(m, title, category, description, picture, material, seasonings, method, tips);
        recipes.put(id, m);
        // a member's recipe is shared into the circles he belongs to
        for (Row c : circles.values()) {
            if (isMember(c.l("id"), uid)) {
                long lid = nextId();
                links.put(lid, Row.of("id", lid, "groupId", c.l("id"), "cookbookId", id, "isRecommend", false));
            }
        }
        return m;
    }

    private static void fillRecipe(Row m, String title, int category, String description, String picture, List<Row> material,
                                   List<Row> seasonings, List<Row> method, String tips) {
        m.with("title", title, "category", category, "description", description, "picture", picture, "material", material,
                "seasonings", seasonings, "method", method, "tips", tips, "ckTag", CATEGORIES[category]);
    }

    Row saveMenu(Row r, boolean edit) {
        long uid = who(r, "userId");
        String title = r.s("title").trim();
        int cat = r.i("category");
        if (title.isEmpty()) throw new Fail("请输入菜名");
        if (cat < 0 || cat >= CATEGORIES.length) throw new Fail("请选择分类");
        List<Row> material = items(r, "material", "name", "standard"), seasonings = items(r, "seasonings", "name", "standard");
        List<Row> method = items(r, "method", "ordinal", "picPath", "describe");
        Row m;
        if (edit) {
            m = recipe(r.l("id"));
            if (m.l("userId") != uid) throw new Fail("只能修改自己的菜谱");
            fillRecipe(m, title, cat, r.s("description"), r.s("picture"), material, seasonings, method, r.s("tips"));
        } else {
            m = addRecipe(uid, title, cat, r.s("description"), r.s("picture"), material, seasonings, method, r.s("tips"));
            points(uid, 3, 5, "发布菜谱", now());
            if (r.b("isSync")) addMeal(uid, r.s("description"), title, m.l("id"), r.s("picture"), "");
        }
        return ok(Row.of("id", m.l("id")));
    }

    Row delMenu(Row r) {
        Row m = recipe(r.l("id"));
        if (m.l("userId") != me(r)) throw new Fail("只能删除自己的菜谱");
        long id = m.l("id");
        recipes.remove(id);
        links.values().removeIf(k -> k.l("cookbookId") == id);
        collects.values().removeIf(c -> c.i("category") == 1 && c.l("objectId") == id);
        favours.removeIf(f -> f.startsWith("1:") && f.endsWith(":" + id));
        evaluations.keySet().removeIf(k -> k.endsWith(":" + id));
        return ok();
    }

    Row getCookbookByUser(Row r) {
        long uid = who(r, "userId");
        return ok(Row.of("cookbookList", page(filter(recipes.values(), m -> m.l("userId") == uid), r,
                m -> m.pick("id", "title", "picture"))));
    }

    private boolean exists(int category, long objectId) {
        return category == 1 ? recipes.containsKey(objectId) : category == 2 ? meals.containsKey(objectId) : goods.containsKey(objectId);
    }

    Row favour(Row r, boolean add) {
        int cat = r.i("category");
        long uid = who(r, "fromUid"), obj = r.l("objectId");
        if (!exists(cat, obj)) throw new Fail("内容不存在");
        if (add) favours.add(cat + ":" + uid + ":" + obj);
        else favours.remove(cat + ":" + uid + ":" + obj);
        return ok();
    }

    Row findCollect(long uid, int category, long objectId) {
        for (Row c : collects.values())
            if (c.l("uid") == uid && c.i("category") == category && c.l("objectId") == objectId) return c;
        return null;
    }

    Row addCollect(long uid, int category, long objectId) {
        Row c = findCollect(uid, category, objectId);
        if (c != null) return c;
        long id = nextId();
        c = Row.of("id", id, "uid", uid, "category", category, "objectId", objectId, "createTime", now());
        collects.put(id, c);
        return c;
    }

    Row collect(Row r, boolean add) {
        int cat = r.i("category") == 0 ? 1 : r.i("category");
        long uid = who(r, "uid"), obj = r.l("objectId");
        if (!exists(cat, obj)) throw new Fail("内容不存在");
        if (add) addCollect(uid, cat, obj);
        else collects.values().removeIf(c -> c.l("uid") == uid && c.i("category") == cat && c.l("objectId") == obj);
        return ok();
    }

    Row evaluate(Row r) {
        long uid = who(r, "fromUid");
        Row m = recipe(r.l("objectId"));
        int level = r.i("level");
        if (level < 1 || level > 3) throw new Fail("请选择评价");
        String key = uid + ":" + m.l("id");
        if (evaluations.containsKey(key)) throw new Fail("您已经评价过了");
        evaluations.put(key, level);
        return ok();
    }

    // ------------------------------------------------------------------ meals and comments

    Row addMeal(long uid, String description, String dishName, long menuId, String picture, String address) {
        long id = nextId();
        Row m = Row.of("id", id, "uid", uid, "description", description, "dishName", dishName, "menuId", menuId,
                "picture", picture, "address", address, "createTime", now());
        meals.put(id, m);
        return m;
    }

    Row meal(long id) {
        Row m = meals.get(id);
        if (m == null) throw new Fail("该饭饭不存在");
        return m;
    }

    Row getMeals(Row r) {
        long v = viewer(r, "userId");
        return ok(Row.of("jsonArray", page(newest(meals.values()), r, m -> mealView(m, v))));
    }

    Row getMealDetail(Row r) {
        return ok(Row.of("fanfan", mealView(meal(r.l("id")), viewer(r, "userId"))));
    }

    Row getUserMeals(Row r) {
        long uid = who(r, "uid");
        return ok(Row.of("jsonArray", page(filter(meals.values(), m -> m.l("uid") == uid), r,
                m -> m.pick("id", "dishName", "description", "picture", "createTime"))));
    }

    Row addMeal(Row r) {
        long uid = who(r, "uid");
        if (r.s("description").trim().isEmpty() && r.s("picture").isEmpty()) throw new Fail("请输入内容或选择图片");
        Row m = addMeal(uid, r.s("description"), "", 0, r.s("picture"), r.s("address"));
        points(uid, 4, 2, "晒饭饭", now());
        return ok(Row.of("id", m.l("id")));
    }

    Row delMeal(Row r) {
        Row m = meal(r.l("id"));
        if (m.l("uid") != me(r)) throw new Fail("只能删除自己的饭饭");
        long id = m.l("id");
        meals.remove(id);
        comments.values().removeIf(c -> c.l("objectId") == id);
        favours.removeIf(f -> f.startsWith("2:") && f.endsWith(":" + id));
        collects.values().removeIf(c -> c.i("category") == 2 && c.l("objectId") == id);
        return ok();
    }

    Row getComments(Row r) {
        long obj = r.l("objId");
        return ok(Row.of("jsonArray", page(comments.values().stream().filter(c -> c.l("objectId") == obj).collect(Collectors.toList()),
                r, this::commentView)));
    }

    Row addComment(long mealId, long from, long to, String text) {
        long id = nextId();
        Row c = Row.of("id", id, "category", 2, "objectId", mealId, "fromUid", from, "toUid", to, "comment", text, "createTime", now());
        comments.put(id, c);
        return c;
    }

    Row addComment(Row r) {
        Row m = meal(r.l("objectId"));
        long from = who(r, "fromUid"), to = r.l("toUid");
        String text = r.s("comment").trim();
        if (text.isEmpty()) throw new Fail("请输入评论内容");
        if (to > 0) user(to);
        Row c = addComment(m.l("id"), from, to, text);
        String name = user(from).s("loginName");
        if (m.l("uid") != from) msg(m.l("uid"), from, "system", 0, m.l("id"), "新评论\n\n\n" + name + "评论了你的饭饭：" + text);
        if (to > 0 && to != from && to != m.l("uid")) msg(to, from, "system", 0, m.l("id"), "新回复\n\n\n" + name + "回复了你：" + text);
        points(from, 5, 1, "评论", now());
        return ok(Row.of("commentId", c.l("id")));
    }

    Row delComment(Row r) {
        Row c = comments.get(r.l("id"));
        if (c == null) throw new Fail("评论不存在");
        long u = me(r);
        if (c.l("fromUid") != u && author(meals, c.l("objectId")).l("uid") != u) throw new Fail("只能删除自己的评论");
        comments.remove(c.l("id"));
        return ok();
    }

    // ------------------------------------------------------------------ circles

    Row circleList(Row r, Predicate<Row> which, boolean hot) {
        List<Row> list = filter(circles.values(), which);
        if (hot) list.sort(Comparator.comparingInt((Row c) -> -members.getOrDefault(c.l("id"), Collections.emptySet()).size()));
        return ok(Row.of("groups", page(list, r, this::circleView)));
    }

    Row addCircle(long master, String name, String desc, int maxSize) {
        long id = nextId();
        Row c = Row.of("id", id, "groupName", name, "groupDesc", desc, "picture", "", "background", "", "masterUid", master,
                "maxSize", maxSize, "createTime", now());
        circles.put(id, c);
        join(id, master);
        return c;
    }

    private Row mastered(long circleId, Row r) {
        Row c = circle(circleId);
        if (c.l("masterUid") != me(r)) throw new Fail("只有圈主可以这样做");
        return c;
    }

    Row modifyGroup(Row r) {
        Row c = mastered(r.l("id"), r);
        String name = r.s("groupName").trim();
        if (name.isEmpty() || name.length() > 20) throw new Fail("圈名需为1到20个字");
        c.with("groupName", name, "groupDesc", r.s("groupDesc"));
        if (r.containsKey("picture")) c.put("picture", r.s("picture"));
        if (r.containsKey("background")) c.put("background", r.s("background"));
        return ok(Row.of("group", circleView(c)));
    }

    Row getGroupActi(Row r) {
        Row c = circle(r.l("groupId"));
        long id = c.l("id");
        Row data = new Row();
        for (Row k : links.values()) if (k.l("groupId") == id && k.b("isRecommend")) data.put("dish", linkView(k));
        for (Row a : newest(activities.values())) {
            if (a.l("groupId") != id || !running(a)) continue;
            if (a.i("category") == 1 && a.i("effect") == 1 && !data.containsKey("welfare")) data.put("welfare", activityView(a));
            if (a.i("category") == 2 && !data.containsKey("interact")) data.put("interact", activityView(a));
        }
        data.put("userInfo", Row.of("isJoin", isMember(id, caller(r))));
        return ok(data);
    }

    Row joinGroup(Row r) {
        Row c = circle(r.l("containerId"));
        long u = me(r), id = c.l("id");
        if (isMember(id, u)) throw new Fail("你已经是该圈成员了");
        if (members.getOrDefault(id, Collections.emptySet()).size() >= c.i("maxSize")) throw new Fail("圈子人数已满");
        join(id, u);
        msg(c.l("masterUid"), u, "system", 0, id, "新成员\n\n\n" + user(u).s("loginName") + "加入了你的圈子" + c.s("groupName"));
        return ok();
    }

    Row quitGroup(Row r) {
        Row c = circle(r.l("containerId"));
        long u = me(r), id = c.l("id");
        if (!isMember(id, u)) throw new Fail("你不是该圈成员");
        members.get(id).remove(u);
        if (c.l("masterUid") == u) {
            // the longest-standing member takes over; an empty circle has no master
            Set<Long> rest = members.get(id);
            c.put("masterUid", rest.isEmpty() ? 0L : rest.iterator().next());
        }
        return ok();
    }

    Row queryContainerUsers(Row r) {
        Row c = circle(r.l("containerId"));
        long v = viewer(r, "");
        String name = r.s("name").trim();
        List<Row> list = new ArrayList<>();
        for (long uid : members.getOrDefault(c.l("id"), Collections.emptySet())) {
            Row u = users.get(uid);
            if (u != null && u.s("loginName").contains(name)) list.add(memberView(v, u));
        }
        list.sort(Comparator.comparingInt((Row u) -> u.l("id") == c.l("masterUid") ? 0 : 1));
        return ok(Row.of("userList", page(list, r, x -> x).get("listdata")));
    }

    Row memberSearch(Row r) {
        Row req = new Row();
        req.putAll(r);
        req.with("containerId", r.l("circleId"));
        return queryContainerUsers(req);
    }

    Row delMember(Row r) {
        Row c = mastered(r.l("containerId"), r);
        long m = r.l("memberId");
        if (m <= 0) throw new Fail("请选择要删除的成员");
        if (m == c.l("masterUid")) throw new Fail("不能删除圈主");
        if (!isMember(c.l("id"), m)) throw new Fail("该用户不是圈成员");
        members.get(c.l("id")).remove(m);
        msg(m, c.l("masterUid"), "system", 0, c.l("id"), "圈子通知\n\n\n你已被移出圈子" + c.s("groupName"));
        return ok();
    }

    Row inviteCandidates(Row r, String name) {
        Row c = circle(r.l("containerId"));
        long v = viewer(r, "");
        List<Row> list = new ArrayList<>();
        for (Row u : users.values())
            if (u.l("id") != v && !isMember(c.l("id"), u.l("id")) && u.s("loginName").contains(name)) list.add(memberView(v, u));
        // people the caller follows first
        list.sort(Comparator.comparingInt((Row u) -> -(u.i("focusState") & 1)));
        return ok(Row.of("userList", page(list, r, x -> x).get("listdata")));
    }

    Row inviteMembers(Row r) {
        Row c = mastered(r.l("containerId"), r);
        long id = c.l("id");
        int full = 0;
        for (Object o : r.list("ids")) {
            long uid = o instanceof Number ? ((Number) o).longValue() : Row.of("v", o).l("v");
            if (!users.containsKey(uid) || isMember(id, uid)) continue;
            if (members.get(id).size() >= c.i("maxSize")) {
                full++;
                continue;
            }
            join(id, uid);
            msg(uid, c.l("masterUid"), "system", 0, id, "圈子邀请\n\n\n" + user(c.l("masterUid")).s("loginName") + "邀请你加入了圈子" + c.s("groupName"));
        }
        if (full > 0) throw new Fail("圈子人数已满，有" + full + "人未能加入");
        return ok();
    }

    Row focus(Row r, boolean on) {
        long u = me(r), m = r.l("memberId");
        user(m);
        if (u == m) throw new Fail("不能关注自己");
        if (on && follows.add(u + ">" + m)) msg(m, u, "system", 0, u, "新粉丝\n\n\n" + user(u).s("loginName") + "关注了你");
        if (!on) follows.remove(u + ">" + m);
        return ok();
    }

    Row queryFocusList(Row r) {
        long u = me(r);
        List<Row> list = new ArrayList<>();
        for (String f : newest(follows))
            if (f.startsWith(u + ">")) {
                Row x = users.get(Long.parseLong(f.substring(f.indexOf('>') + 1)));
                if (x != null) list.add(memberView(u, x));
            }
        return ok(Row.of("userList", page(list, r, x -> x).get("listdata")));
    }

    Row getCookbookList(Row r) {
        long gid = r.l("groupId");
        if (gid == 0) {
            Row c = homeCircle(me(r));
            gid = c == null ? 0 : c.l("id");
        }
        final long id = gid;
        return ok(Row.of("groupCookbooks", page(filter(links.values(), k -> k.l("groupId") == id), r, this::linkView)));
    }

    Row searchCookbookList(Row r) {
        long gid = circle(r.l("groupId")).l("id");
        String name = r.s("name").trim();
        boolean byMember = r.i("type") == 2;
        List<Row> list = filter(links.values(), k -> {
            if (k.l("groupId") != gid) return false;
            Row m = recipes.getOrDefault(k.l("cookbookId"), new Row());
            return (byMember ? author(users, m.l("userId")).s("loginName") : m.s("title")).contains(name);
        });
        return ok(Row.of("groupCookbooks", page(list, r, this::linkView).get("listdata")));
    }

    private Row link(Row r) {
        Row k = links.get(r.l("id"));
        if (k == null) throw new Fail("该菜谱已不在圈中");
        mastered(k.l("groupId"), r);
        return k;
    }

    Row recommendCookbook(Row r) {
        Row k = link(r);
        boolean on = r.b("isRecommend");
        if (on) for (Row o : links.values()) if (o.l("groupId") == k.l("groupId")) o.put("isRecommend", false);
        k.put("isRecommend", on);
        return ok();
    }

    Row delCookbook(Row r) {
        links.remove(link(r).l("id"));
        return ok();
    }

    // ------------------------------------------------------------------ circle activities

    Row activity(long id) {
        Row a = activities.get(id);
        if (a == null) throw new Fail("无此活动");
        return a;
    }

    /** A welfare offered by a merchant; groupId 0 until a circle master wins it. */
    Row addWelfare(long shopUid, String title, String content, String commName, double marketPrice, double dealPrice,
                   int inventory, long start, long end) {
        long id = nextId();
        Row a = Row.of("id", id, "category", 1, "groupId", 0L, "effect", 0, "publisherUid", shopUid, "title", title,
                "description", content, "picture", "", "welTitle", title, "welContent", content, "commName", commName,
                "marketPrice", marketPrice, "dealPrice", dealPrice, "shopUserName", author(users, shopUid).s("merchant"),
                "amount", 0, "inventoryNum", inventory, "startTime", start, "endTime", end, "openStartTime", start, "openEndTime", end,
                "createTime", now());
        activities.put(id, a);
        for (Row c : circles.values()) msg(c.l("masterUid"), shopUid, "inter", 1, id, "新福利：" + title + "，快来为你的圈子抢吧");
        return a;
    }

    Row addInteraction(long groupId, long uid, String title, String sketch, String description, String picture, long beginApply, int people) {
        long id = nextId();
        Row a = Row.of("id", id, "category", 2, "groupId", groupId, "effect", 0, "publisherUid", uid, "title", title,
                "sketch", sketch, "description", description, "picture", picture, "beginApplyTime", beginApply,
                "lastApplyTime", beginApply + 2 * DAY, "openStartTime", beginApply + 3 * DAY, "openEndTime", beginApply + 4 * DAY,
                "startTime", beginApply, "endTime", beginApply + 4 * DAY, "peopleNO", people, "createTime", now());
        activities.put(id, a);
        for (long m : members.getOrDefault(groupId, Collections.emptySet()))
            if (m != uid) msg(m, uid, "active", 2, id, author(users, uid).s("loginName") + "发起了互动：" + title);
        return a;
    }

    Row getGroupActivities(Row r) {
        long gid = circle(r.l("containerId")).l("id");
        return ok(Row.of("activitys", page(filter(activities.values(),
                a -> a.l("groupId") == gid && (a.i("category") == 2 || a.i("effect") == 1)), r, this::activityView)));
    }

    Row delActivity(Row r) {
        Row a = activity(r.l("id"));
        mastered(a.l("groupId"), r);
        if (running(a)) throw new Fail("活动进行中，不能删除");
        activities.remove(a.l("id"));
        applies.remove(a.l("id"));
        return ok();
    }

    Row getApplyWelfare(Row r) {
        Row a = activity(r.l("id"));
        long id = a.l("id");
        Row pub = author(users, a.l("publisherUid"));
        Row data = Row.of("effect", a.i("effect"), "activityId", id, "groupId", a.l("groupId"),
                "ispart", applies.getOrDefault(id, Collections.emptySet()).contains(caller(r)) ? 1 : 0,
                "user", Row.of("loginName", pub.s("loginName"), "userPhoto", pub.s("userPhoto")));
        if (a.i("category") == 1) {
            data.put("nhcWelfare", a.pick("id", "welTitle", "welContent", "commName", "marketPrice", "dealPrice", "shopUserName",
                    "amount", "inventoryNum", "startTime", "endTime", "picture"));
        } else {
            Row in = a.pick("id", "title", "sketch", "description", "beginApplyTime", "lastApplyTime", "openStartTime", "openEndTime",
                    "startTime", "endTime", "peopleNO", "picture", "createTime");
            in.put("currentPNO", applies.getOrDefault(id, Collections.emptySet()).size());
            data.put("nhcInteract", in);
        }
        return ok(data);
    }

    Row applyActivity(Row r) {
        if (r.containsKey("actiName")) {
            long uid = who(r, "uid");
            Row c = circle(r.l("groupId"));
            if (!isMember(c.l("id"), uid)) throw new Fail("加入圈子后才能发起互动");
            String title = r.s("actiName").trim();
            if (title.isEmpty()) throw new Fail("请输入活动名称");
            addInteraction(c.l("id"), uid, title, r.s("content"), r.s("content"), r.s("logo"), now(), 20);
            return ok();
        }
        Row a = activity(r.l("activityId"));
        long u = me(r), id = a.l("id");
        if (a.i("category") != 2) throw new Fail("该活动不能报名");
        if (!isMember(a.l("groupId"), u)) throw new Fail("加入圈子后才能报名");
        Set<Long> set = applies.computeIfAbsent(id, k -> new LinkedHashSet<>());
        if (set.contains(u)) throw new Fail("你已经报名了");
        if (now() > a.l("lastApplyTime")) throw new Fail("报名已截止");
        if (set.size() >= a.i("peopleNO")) throw new Fail("报名人数已满");
        set.add(u);
        return ok();
    }

    Row fightBenefits(Row r) {
        long u = me(r);
        Row c = masterOf(u);
        if (c == null) throw new Fail("只有圈主才能抢福利");
        Row a = activity(r.l("acId"));
        if (a.i("category") != 1 || !running(a)) throw new Fail("该福利已结束");
        if (a.l("groupId") != 0 && a.l("groupId") != c.l("id")) throw new Fail("该福利已被其他圈子抢走了");
        if (a.l("groupId") == 0) {
            a.with("groupId", c.l("id"), "effect", 0);
            msg(u, 0, "benefits", 1, a.l("id"), "你为圈子" + c.s("groupName") + "抢到了福利：" + a.s("title") + "，快去领取吧");
        }
        return ok();
    }

    Row editActieffect(Row r) {
        Row a = activity(r.l("id"));
        Row c = mastered(a.l("groupId"), r);
        int effect = r.i("effect");
        if (effect != 1 && effect != 2) throw new Fail("请选择领取或放弃");
        if (a.i("effect") != 0) throw new Fail("该福利已处理过了");
        Row m = msgs.get(r.l("messageId"));
        if (m != null && m.l("receiveUid") == c.l("masterUid")) m.put("readState", 1);
        if (effect == 2) {
            // given up: the welfare is free for other circles again
            a.with("groupId", 0L, "effect", 0);
            return ok();
        }
        a.put("effect", 1);
        for (long u : members.getOrDefault(c.l("id"), Collections.emptySet()))
            if (u != c.l("masterUid")) msg(u, c.l("masterUid"), "active", 1, a.l("id"), "圈主为大家领取了福利：" + a.s("title"));
        return ok();
    }

    // ------------------------------------------------------------------ messages

    Row msgList(Row r, String kind) {
        long u = who(r, "userId");
        return ok(Row.of("sysMessage", page(filter(msgs.values(), m -> m.l("receiveUid") == u && m.s("kind").equals(kind)), r, this::msgView)));
    }

    Row updateReaded(Row r) {
        Row m = msgs.get(r.l("messageId"));
        Long u = caller(r);
        if (m != null && (u == null || m.l("receiveUid") == u)) m.put("readState", 1);
        return ok();
    }

    Row unreadCount(Row r) {
        long u = me(r);
        return ok(Row.of("mesNum", msgs.values().stream().filter(m -> m.l("receiveUid") == u && m.i("readState") == 0).count()));
    }

    // ------------------------------------------------------------------ person

    Row showZone(Row r) {
        Row u = user(r.l("uid") > 0 ? r.l("uid") : me(r));
        long uid = u.l("id");
        Row c = masterOf(uid);
        Row recipe = filter(recipes.values(), m -> m.l("userId") == uid).stream().findFirst().orElse(null);
        Row zone = Row.of("uid", uid, "name", u.s("loginName"), "userPhoto", u.s("userPhoto"), "background", u.s("background"),
                "description", u.s("description"), "focusState", focusState(viewer(r, ""), uid), "merchant", u.s("merchant"),
                "groupMaster", c != null ? 1 : 0, "cookbookId", recipe != null ? recipe.l("id") : 0,
                "cookbookName", recipe != null ? recipe.s("title") : "", "cookbookPicture", recipe != null ? recipe.s("picture") : "");
        if (c != null) zone.put("groupId", c.l("id"));
        return ok(Row.of("zone", zone));
    }

    Row editZone(Row r) {
        Row u = user(me(r));
        if (r.containsKey("background")) u.put("background", r.s("background"));
        if (r.containsKey("description")) u.put("description", r.s("description"));
        return ok();
    }

    Row queryTimeWealth(Row r) {
        long u = me(r), from = r.l("timeBegin"), to = r.l("timeEnd");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd"), time = new SimpleDateFormat("HH:mm");
        long firstTime = user(u).l("createTime");
        Map<String, Row> days = new TreeMap<>(Comparator.reverseOrder());
        for (Row w : wealth.values()) {
            if (w.l("uid") != u) continue;
            firstTime = Math.min(firstTime, w.l("createTime"));
            if (w.l("createTime") < from || w.l("createTime") > to) continue;
            Date at = new Date(w.l("createTime"));
            Row d = days.computeIfAbsent(day.format(at), k -> Row.of("timeStr", k, "totalDollar", 0L, "wealthList", new ArrayList<Row>()));
            d.put("totalDollar", d.l("totalDollar") + w.l("motionDollar"));
            @SuppressWarnings("unchecked") List<Row> items = (List<Row>) d.get("wealthList");
            items.add(0, Row.of("motion", w.i("motion"), "motionDollar", w.i("motionDollar"), "motionName", w.s("motionName"), "timeStr", time.format(at)));
        }
        return ok(Row.of("firstTime", firstTime, "returnList", new ArrayList<>(days.values())));
    }

    Row addSuggest(Row r) {
        long uid = who(r, "uid");
        String text = r.s("description").trim();
        if (text.isEmpty()) throw new Fail("请输入您的意见");
        long id = nextId();
        suggests.put(id, Row.of("id", id, "uid", uid, "content", r.s("content"), "description", text, "createTime", now()));
        return ok();
    }

    Row collectView(Row c) {
        long obj = c.l("objectId");
        Row v = Row.of("id", c.l("id"), "objectId", obj, "name", "", "picture", "", "price", 0.0);
        if (c.i("category") == 1 && recipes.containsKey(obj)) v.with("name", recipes.get(obj).s("title"), "picture", recipes.get(obj).s("picture"));
        if (c.i("category") == 2 && meals.containsKey(obj)) v.with("name", mealTitle(meals.get(obj)), "picture", meals.get(obj).s("picture"));
        if (c.i("category") == 3 && goods.containsKey(obj)) v.with("name", goods.get(obj).s("name"), "picture", goods.get(obj).s("pic"), "price", goods.get(obj).d("price"));
        return v;
    }

    Row queryCollectList(Row r) {
        Long u = caller(r);
        int cat = r.i("category");
        return ok(Row.of("collectList", page(filter(collects.values(), c -> u != null && c.l("uid") == u && c.i("category") == cat
                && exists(cat, c.l("objectId"))), r, this::collectView)));
    }

    Row delUserCollect(Row r) {
        Row c = collects.get(r.l("id"));
        if (c == null || c.l("uid") != me(r)) throw new Fail("收藏不存在");
        collects.remove(c.l("id"));
        return ok();
    }

    Row queryAddresses(Row r) {
        long u = me(r);
        return ok(Row.of("addressList", page(filter(addresses.values(), a -> a.l("uid") == u), r,
                a -> a.pick("id", "name", "mobile", "address"))));
    }

    Row addToCart(Row r) {
        long u = me(r), g = r.l("goodId");
        if (!goods.containsKey(g)) throw new Fail("商品不存在");
        carts.computeIfAbsent(u, k -> new LinkedHashMap<>()).merge(g, 1, Integer::sum);
        return ok();
    }

    Row applyRefund(Row r) {
        long u = me(r);
        String reason = r.s("refundReason");
        if (reasons.values().stream().noneMatch(x -> x.s("name").equals(reason))) throw new Fail("请选择退款原因");
        for (Row x : refunds.values())
            if (x.l("orderId") == r.l("orderId") && x.l("itemId") == r.l("id")) throw new Fail("该订单已申请过退款");
        long id = nextId();
        refunds.put(id, Row.of("id", id, "uid", u, "orderId", r.l("orderId"), "itemId", r.l("id"), "refundReason", reason,
                "refundDesc", r.s("refundDesc"), "refundPicture", r.s("refundPicture"), "state", "申请中", "createTime", now()));
        return ok();
    }

    Row sharedStatistics(Row r) {
        int category = r.i("category");
        long id = r.l("objectId");
        Map<Long, Row> of = category == 1 ? recipes : category == 2 ? meals : category == 3 ? goods : null;
        if (of == null || !of.containsKey(id)) throw new Fail("分享的内容不存在");
        shares.merge(category + ":" + id, 1, Integer::sum);
        return ok();
    }

    // ------------------------------------------------------------------ upload and pages

    private static final Pattern NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int k = Math.max(0, from); k <= data.length - what.length; k++) {
            for (int j = 0; j < what.length; j++) if (data[k + j] != what[j]) continue outer;
            return k;
        }
        return -1;
    }

    private static String clean(String name) {
        name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        return name.replaceAll("^\\.+", "");
    }

    /**
     * multipart/form-data: the boundary comes from the Content-Type (the app's starts and ends with "--", so a part
     * line is "--" + boundary and only "--" + boundary + "--" closes). The reply's path keeps the file's name.
     */
    Row upload(String contentType, byte[] body) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!bm.find()) throw new Fail("上传格式错误");
        String boundary = bm.group(1).trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        String project = "foodtime", fileName = null;
        byte[] data = null;
        int p = indexOf(body, delim, 0);
        while (p >= 0) {
            int q = p + delim.length;
            if (q + 1 < body.length && body[q] == '-' && body[q + 1] == '-') break;
            int he = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), q);
            if (he < 0) break;
            String headers = new String(body, q, he - q, StandardCharsets.UTF_8);
            int end = indexOf(body, next, he + 4);
            if (end < 0) break;
            byte[] content = Arrays.copyOfRange(body, he + 4, end);
            Matcher fn = FILENAME.matcher(headers), nm = NAME.matcher(headers);
            if (fn.find()) {
                fileName = fn.group(1);
                data = content;
            } else if (nm.find() && nm.group(1).equals("project")) {
                project = new String(content, StandardCharsets.UTF_8).trim();
            }
            p = end + 2;
        }
        if (data == null || data.length == 0) throw new Fail("没有收到文件");
        String name = clean(fileName);
        if (name.isEmpty()) name = "file.jpg";
        if (!name.contains(".")) name += ".jpg";
        project = clean(project).isEmpty() ? "foodtime" : clean(project);
        String dir = project + "/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/";
        String path = dir + name;
        int dot = name.lastIndexOf('.');
        for (int n = 1; files.containsKey(path); n++) path = dir + name.substring(0, dot) + "_" + n + name.substring(dot);
        files.put(path, data);
        return Row.of("result", "0", "desc", "", "path", path);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A shop web page (its web application isn't rebuilt): names the page and its parameters. */
    private byte[] page(String path, String rawQuery) {
        String name = path.substring("/foodtime/".length());
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(name)).append("</title></head><body><h1>").append(esc(name)).append("</h1><ul>");
        if (rawQuery != null) {
            for (String kv : rawQuery.split("&")) {
                if (kv.isEmpty()) continue;
                String[] p = kv.split("=", 2);
                b.append("<li>").append(esc(URLDecoder.decode(p[0], StandardCharsets.UTF_8))).append(" = ")
                        .append(esc(p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "")).append("</li>");
            }
        }
        b.append("</ul></body></html>");
        return b.toString().getBytes(StandardCharsets.UTF_8);
    }
}
