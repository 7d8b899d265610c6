package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game server, which can't be had: a small in-memory HTTP server on 127.0.0.1
 * (free port) that answers the app's PHP addresses. Each address is recognised by the last
 * segment of its path, whatever host or folders come before it. Fields
 * come from the query string and the form-encoded body; answers are JSON. Pictures sent to
 * uppic.php are served back at /pics/&lt;user ID&gt;.jpg. Gift codes are read from
 * stubs/giftcodes.txt (relative to the working directory), one "CODE COINS" a line.
 */
public class GameServer {
    public static final String DEFAULT_VERSION = "1.1.6";
    static final String RANDOM = "حریف شانسی";
    static final long TURN_MS = 48L * 3600 * 1000;
    static final String[] ANSWERS = {"name", "family", "food", "fruit", "town", "country", "color", "animal"};
    /** A round side as sent: the eight answers, then time and score. */
    static final String[] SIDE_FIELDS = {"name", "family", "food", "fruit", "town", "country", "color", "animal", "time", "score"};
    static final String[][] SIDE_KEYS = {
            {"nameo", "familyo", "foodo", "friuto", "towno", "cntryo", "coloro", "animalo", "timeo", "scoreo"},
            {"namet", "familyt", "foodt", "fruitt", "townt", "cntryt", "colort", "animalt", "timet", "scoret"}};
    static final int SCORE = 9;

    static final class User {
        final int id;
        final String username, gmail, pass, nameuser, familyuser, mac;
        String pic = "0", picmob = "", code = "";
        int score, win, draw, lose, coin = 200;
        byte[] picture;

        User(int id, Form q) {
            this.id = id;
            username = q.field("username"); gmail = q.field("gmail"); pass = q.field("pass");
            nameuser = q.field("nameuser"); familyuser = q.field("familyuser"); mac = q.field("macAddress");
        }
        int level() { return 1 + score / 100; }
        int firstlvl() { return (score % 100) * 360 / 100; }
    }

    static final class Game {
        final int id;
        final String[] players = new String[2], pic = new String[2], lvl = new String[2], fin = {"", ""};
        String turn, status = "play";
        long turnStart;
        final List<Round> rounds = new ArrayList<>();
        Game(int id) { this.id = id; }
        int seat(String user) { return user.equals(players[0]) ? 0 : user.equals(players[1]) ? 1 : -1; }
        boolean playing() { return status.equals("play"); }
        String lastIdg() { return rounds.isEmpty() ? "0" : String.valueOf(rounds.get(rounds.size() - 1).idg); }
    }

    static final class Round {
        final int idg;
        final String word;
        final String[][] side = new String[2][];
        boolean fin;
        Round(int idg, String word) { this.idg = idg; this.word = word; }
    }

    static final class Conv {
        final String id, me, you, picme, picyou;
        String newsender = "";
        final List<String[]> msgs = new ArrayList<>();
        final Set<String> readBy = new HashSet<>();
        Conv(String id, String me, String you, String picme, String picyou) {
            this.id = id; this.me = me; this.you = you; this.picme = picme; this.picyou = picyou;
        }
        boolean has(String user) { return me.equals(user) || you.equals(user); }
        String other(String user) { return me.equals(user) ? you : me; }
        boolean unreadBy(String user) { return has(user) && !msgs.isEmpty() && !readBy.contains(user); }
    }

    static final class Alert {
        final String to, sender, senderpic, contex, senderlvl;
        Alert(String to, String sender, String senderpic, String contex, String senderlvl) {
            this.to = to; this.sender = sender; this.senderpic = senderpic; this.contex = contex; this.senderlvl = senderlvl;
        }
    }

    /** Request fields; a missing field reads as "". */
    static final class Form extends HashMap<String, String> {
        String field(String key) { String v = get(key); return v == null ? "" : v; }
        boolean yes(String key) { return "yes".equals(get(key)); }
    }

    private final HttpServer http;
    private final String currentVersion;
    private volatile boolean maintenance;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Game> games = new ArrayList<>();
    private final List<Alert> alerts = new ArrayList<>();
    private final Set<String> friends = new HashSet<>();
    private final List<Conv> convs = new ArrayList<>();
    private final List<Map<String, String>> words = new ArrayList<>();
    private final Map<String, Integer> giftCodes = new LinkedHashMap<>();
    private int nextRound = 1;

    private GameServer(String currentVersion, boolean maintenance) throws IOException {
        this.currentVersion = currentVersion;
        this.maintenance = maintenance;
        loadGiftCodes(Path.of("stubs", "giftcodes.txt"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a stand-in whose current version is 1.1.6, not in maintenance. */
    public static GameServer start() { return start(DEFAULT_VERSION, false); }

    public static GameServer start(String currentVersion) { return start(currentVersion, false); }

    public static GameServer start(String currentVersion, boolean maintenance) {
        try {
            return new GameServer(currentVersion, maintenance);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:PORT", usable as the game.server setting. */
    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public void setMaintenance(boolean on) { maintenance = on; }

    private void loadGiftCodes(Path file) {
        try {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length == 2 && !parts[0].startsWith("#")) giftCodes.put(parts[0], num(parts[1]));
            }
        } catch (IOException e) {
            // no codes file: no gift codes
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String[] segs = ex.getRequestURI().getPath().split("/");
            String name = segs.length == 0 ? "" : segs[segs.length - 1];
            if (segs.length >= 2 && segs[segs.length - 2].equals("pics")) {
                byte[] pic;
                synchronized (this) { pic = picture(name); }
                if (pic == null) send(ex, 404, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "image/jpeg", pic);
                return;
            }
            Form q = new Form();
            parseForm(ex.getRequestURI().getRawQuery(), q);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), q);
            JSONObject answer;
            synchronized (this) { answer = answer(name, q); }
            if (answer == null) send(ex, 404, "text/plain", ("unknown address " + name).getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static void parseForm(String raw, Form into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String name, Form q) {
        switch (name) {
            case "add.php": return add(q);
            case "chekexists.php": return chekexists(q);
            case "selectalert.php": return selectalert(q);
            case "serch.php": return serch(q);
            case "Tchart.php": return tchart();
            case "checkusercoin.php": return t(addCoins(anyCase(q.field("frr")), 20) ? 1 : 0);
            case "coinvideo.php": return t(addCoins(q.field("username"), 20) ? 1 : 0);
            case "buycoin.php": return t(addCoins(q.field("username"), num(q.field("coin"))) ? 1 : 0);
            case "giftcode.php": return giftcode(q);
            case "uppic.php": return uppic(q);
            case "addgamealert.php": case "addalert.php": return addAlert(q);
            case "addfrrlist.php": return addfrrlist(q);
            case "addgamereq.php": return addgamereq(q);
            case "MessageShowListAddItem.php": return messageListAdd(q);
            case "MessageShowList.php": return messageList(q);
            case "messageshowcontex.php": return messageShow(q);
            case "messageadd.php": return messageAdd(q);
            case "addgame.php": return addgame(q);
            case "addresultgame.php": return addresult(q);
            case "slctgamerseult.php": return gameResult(q);
            case "finishgameresult.php": return finishGame(q);
            case "selectgamelist.php": return gameList(q);
            case "selecnotgame.php": return t(hasMyTurn(q.field("username")) ? 1 : 0);
            case "addword.php": return addword(q);
            case "checkword.php": return checkword(q);
            case "helpword.php": return helpword(q);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- JSON helpers

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    /** An answer with "t" (a number) first, then the given pairs. */
    static JSONObject t(int t, Object... kv) {
        Object[] all = new Object[kv.length + 2];
        all[0] = "t"; all[1] = t;
        System.arraycopy(kv, 0, all, 2, kv.length);
        return obj(all);
    }

    static JSONArray arr(List<JSONObject> items) { return new JSONArray(items); }

    static int num(String s) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    static String str(int n) { return String.valueOf(n); }

    static boolean begins(String answer, String letter) {
        String a = answer.trim(), l = letter.trim();
        return !a.isEmpty() && !l.isEmpty() && a.startsWith(l);
    }

    // ---------------------------------------------------------------- users

    private JSONObject add(Form q) {
        if (users.containsKey(q.field("username"))) return t(0);
        users.put(q.field("username"), new User(users.size() + 1, q));
        return t(1);
    }

    private JSONObject chekexists(Form q) {
        User u = users.get(q.field("username"));
        int t = u == null || !u.pass.equals(q.field("pass")) ? 0 : u.mac.equals(q.field("macAddress")) ? 1 : 2;
        JSONObject c = t == 1 ? obj("ID", u.id, "username", u.username, "gmail", u.gmail, "pass", u.pass,
                "level", str(u.level()), "score", str(u.score), "pic", u.pic, "picmob", u.picmob,
                "win", str(u.win), "draw", str(u.draw), "lose", str(u.lose), "coin", str(u.coin),
                "code", u.code, "firstlvl", u.firstlvl()) : new JSONObject();
        boolean newer = q.containsKey("version") && !q.field("version").equals(currentVersion);
        try {
            c.put("serverpair", maintenance ? "1" : "0").put("newversion", newer ? "1" : "0");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return t(t, "usertemp", new JSONArray().put(c));
    }

    private JSONObject selectalert(Form q) {
        String me = q.field("username");
        User u = users.get(me);
        List<JSONObject> profile = new ArrayList<>(), waiting = new ArrayList<>();
        if (u != null) {
            int cgame = (int) games.stream().filter(g -> g.playing() && g.seat(me) >= 0).count();
            profile.add(obj("level", str(u.level()), "score", str(u.score), "pic", u.pic, "win", str(u.win),
                    "draw", str(u.draw), "lose", str(u.lose), "coin", str(u.coin), "cgame", cgame,
                    "firstlvl", u.firstlvl(), "msg", unread(me, null) ? "1" : "0"));
        }
        for (Iterator<Alert> it = alerts.iterator(); it.hasNext(); ) {
            Alert a = it.next();
            if (!a.to.equals(me)) continue;
            waiting.add(obj("sender", a.sender, "senderpic", a.senderpic, "contex", a.contex, "senderlvl", a.senderlvl));
            it.remove();
        }
        return obj("profile", arr(profile), "alertslct", arr(waiting));
    }

    private static JSONObject card(User u) {
        return obj("username", u.username, "level", str(u.level()), "pic", u.pic,
                "win", str(u.win), "draw", str(u.draw), "lose", str(u.lose));
    }

    private JSONObject serch(Form q) {
        User u = users.get(q.field("name"));
        return u == null ? t(0) : t(1, "serch", arr(List.of(card(u))));
    }

    private JSONObject tchart() {
        List<JSONObject> top = new ArrayList<>();
        users.values().stream()
                .sorted(Comparator.comparingInt(User::level).thenComparingInt(u -> u.score).reversed())
                .limit(30).forEach(u -> top.add(card(u)));
        return obj("tchart", arr(top));
    }

    // ---------------------------------------------------------------- coins

    private boolean addCoins(String user, int coins) {
        User u = users.get(user);
        if (u != null) u.coin += coins;
        return u != null;
    }

    /** The username that is the name whatever the case of its letters, or null when none is. */
    private String anyCase(String name) {
        return users.keySet().stream().filter(name::equalsIgnoreCase).findFirst().orElse(null);
    }

    /** 75 coins when a game is started or requested with coin "yes". */
    private void chargeGame(String user, Form q) {
        if (q.yes("coin")) addCoins(user, -75);
    }

    private JSONObject giftcode(Form q) {
        User u = users.get(q.field("username"));
        Integer coins = giftCodes.get(q.field("code"));
        if (u == null || coins == null || q.field("code").equals(u.code)) return t(0);
        u.code = q.field("code");
        u.coin += coins;
        return t(1);
    }

    private JSONObject uppic(Form q) {
        User u = users.get(q.field("username"));
        if (u == null) return t(0);
        u.coin -= num(q.field("total"));
        u.picture = Base64.getMimeDecoder().decode(q.field("pic"));
        u.picmob = q.field("picmb");
        u.pic = url() + "/pics/" + u.id + ".jpg";
        return t(1);
    }

    private byte[] picture(String file) {
        for (User u : users.values()) if (u.picture != null && file.equals(u.id + ".jpg")) return u.picture;
        return null;
    }

    // ---------------------------------------------------------------- requests, friends, messages

    private JSONObject addAlert(Form q) {
        String from = q.field("usme"), to = q.field("usernameyou"), contex = q.field("contex");
        for (Alert a : alerts)
            if (a.to.equals(to) && a.sender.equals(from) && a.contex.equals(contex)) return t(0);
        alerts.add(new Alert(to, from, q.field("picme"), contex, q.field("levelme")));
        chargeGame(from, q);
        return t(1);
    }

    private JSONObject addfrrlist(Form q) {
        String a = q.field("usernameme"), b = q.field("usernameyou");
        String key = a.compareTo(b) < 0 ? a + "\n" + b : b + "\n" + a;
        return t(friends.add(key) ? 1 : 0);
    }

    private JSONObject addgamereq(Form q) {
        String me = q.field("usernameme"), you = q.field("usernameyou");
        for (Game g : games) if (g.playing() && g.seat(me) >= 0 && g.seat(you) >= 0) return t(0);
        Game g = newGame(you, q.field("picyou"), q.field("levelyou"));
        g.players[1] = me; g.pic[1] = q.field("picme"); g.lvl[1] = q.field("levelme");
        chargeGame(me, q);
        return t(1);
    }

    private Conv conv(String a, String b) {
        for (Conv c : convs) if (c.has(a) && c.other(a).equals(b)) return c;
        return null;
    }

    private Conv convById(String id) {
        for (Conv c : convs) if (c.id.equals(id)) return c;
        return null;
    }

    /** Whether user has an unread message, from other or (other null) from anyone. */
    private boolean unread(String user, String other) {
        for (Conv c : convs) if (c.unreadBy(user) && (other == null || c.other(user).equals(other))) return true;
        return false;
    }

    private JSONObject messageListAdd(Form q) {
        String me = q.field("usernameme"), you = q.field("usernameyou");
        Conv c = conv(me, you);
        int t = 0;
        if (c == null) {
            convs.add(c = new Conv(q.field("ID"), me, you, q.field("picme"), q.field("picyou")));
            t = 1;
        }
        boolean mine = c.me.equals(me);  // name the other side as seen by the caller
        return t(t, "messageID", arr(List.of(obj("ID", c.id,
                "usernameyou", mine ? c.you : c.me, "picyou", mine ? c.picyou : c.picme))));
    }

    private JSONObject messageList(Form q) {
        String me = q.field("username");
        List<JSONObject> list = new ArrayList<>();
        for (Conv c : convs) {
            if (!c.has(me)) continue;
            boolean read = !c.newsender.isEmpty() && c.readBy.contains(c.other(c.newsender));
            list.add(obj("ID", c.id, "usernameme", c.me, "usernameyou", c.you, "picme", c.picme,
                    "picyou", c.picyou, "newsender", c.newsender, "r", read ? "true" : "false"));
        }
        return list.isEmpty() ? t(0) : t(1, "messageidtemp", arr(list));
    }

    private JSONObject messageShow(Form q) {
        Conv c = convById(q.field("ID"));
        if (c == null || c.msgs.isEmpty()) return t(0);
        c.readBy.add(q.field("username"));
        List<JSONObject> list = new ArrayList<>();
        for (int i = c.msgs.size() - 1; i >= 0; i--) list.add(obj("sender", c.msgs.get(i)[0], "message", c.msgs.get(i)[1]));
        return t(1, "mescontex", arr(list));
    }

    private JSONObject messageAdd(Form q) {
        Conv c = convById(q.field("ID"));
        if (c == null) return t(0);
        c.msgs.add(new String[]{q.field("sender"), q.field("mes")});
        c.newsender = q.field("sender");
        c.readBy.clear();
        c.readBy.add(c.newsender);
        return t(1);
    }

    // ---------------------------------------------------------------- games

    private Game newGame(String one, String pic, String level) {
        Game g = new Game(games.size() + 1);
        g.players[0] = one; g.pic[0] = pic; g.lvl[0] = level;
        setTurn(g, one);
        games.add(g);
        return g;
    }

    private static void setTurn(Game g, String user) {
        g.turn = user;
        g.turnStart = System.currentTimeMillis();
    }

    private Game gameById(String id) {
        for (Game g : games) if (str(g.id).equals(id.trim())) return g;
        return null;
    }

    private boolean hasMyTurn(String user) {
        for (Game g : games) if (g.playing() && user.equals(g.turn)) return true;
        return false;
    }

    private JSONObject addgame(Form q) {
        String me = q.field("username");
        chargeGame(me, q);
        for (Game g : games) {
            if (!g.playing() || !RANDOM.equals(g.players[1]) || g.players[0].equals(me)) continue;
            g.players[1] = me; g.pic[1] = q.field("pic"); g.lvl[1] = q.field("level");
            if (RANDOM.equals(g.turn)) setTurn(g, me);
            return t(2, "addgame", arr(List.of(obj("ID", str(g.id), "playerone", g.players[0],
                    "lvlone", g.lvl[0], "picone", g.pic[0], "IDG", g.lastIdg()))));
        }
        Game g = newGame(me, q.field("pic"), q.field("level"));
        g.players[1] = RANDOM; g.pic[1] = "0"; g.lvl[1] = "0";
        return t(1);
    }

    private JSONObject addresult(Form q) {
        String me = q.field("usernameme"), id = q.field("ID");
        Game g = null;
        if (id.equals(me)) {
            for (Game x : games) if (x.players[0].equals(me)) g = x;  // the newest one
        } else {
            g = gameById(id);
        }
        if (g == null) return t(0);
        int side = q.field("n").equals("1") ? 0 : q.field("n").equals("2") ? 1 : Math.max(g.seat(me), 0);
        String[] answers = new String[SIDE_FIELDS.length];
        for (int i = 0; i < answers.length; i++) answers[i] = q.field(SIDE_FIELDS[i]);
        if (q.field("gs").equals("0")) {
            if (g.rounds.size() < 4) {
                Round r = new Round(nextRound++, q.field("word"));
                r.side[side] = answers;
                g.rounds.add(r);
            }
            setTurn(g, g.players[1 - side]);
        } else {
            Round r = null;
            for (Round x : g.rounds) if (str(x.idg).equals(q.field("IDG").trim())) r = x;
            if (r == null) return t(0);
            if (!r.fin) {
                r.side[side] = answers;
                if (r.side[1 - side] == null) {
                    r.side[1 - side] = new String[SIDE_FIELDS.length];
                    Arrays.fill(r.side[1 - side], "");
                }
                r.side[1 - side][SCORE] = q.field("scorey");
                r.fin = true;
                for (int s = 0; s < 2; s++) {
                    User u = users.get(g.players[s]);
                    if (u != null) u.score += num(r.side[s][SCORE]);
                }
            }
            setTurn(g, g.players[side]);
        }
        if (q.yes("frtm")) addCoins(me, -80);
        return t(1);
    }

    private JSONObject gameResult(Form q) {
        Game g = gameById(q.field("ID"));
        if (g == null) return t(0);
        List<JSONObject> rounds = new ArrayList<>();
        for (Round r : g.rounds) {
            JSONObject o = obj("IDG", str(r.idg), "word", r.word, "finr", r.fin ? "fin" : "un");
            try {
                for (int s = 0; s < 2; s++)
                    for (int i = 0; i < SIDE_FIELDS.length; i++)
                        o.put(SIDE_KEYS[s][i], r.side[s] == null ? "" : r.side[s][i]);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            rounds.add(o);
        }
        String msg = unread(q.field("myus"), q.field("yous")) ? "1" : "0";
        return t(1, "slcgameresult", arr(rounds), "alert", arr(List.of(obj("msg", msg))));
    }

    private JSONObject finishGame(Form q) {
        Game g = gameById(q.field("ID"));
        if (g == null || !g.playing()) return t(0);  // counted once only
        g.status = "finish";
        setFinal(g, q.field("pone"), q.field("plone"));
        setFinal(g, q.field("ptwo"), q.field("pltwo"));
        return t(1);
    }

    private void setFinal(Game g, String user, String result) {
        if (g.seat(user) >= 0) g.fin[g.seat(user)] = result;
        User u = users.get(user);
        if (u == null) return;
        if (result.equals("win")) u.win++;
        else if (result.equals("draw")) u.draw++;
        else if (result.equals("lose")) u.lose++;
    }

    private JSONObject gameList(Form q) {
        String me = q.field("username");
        List<JSONObject> list = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (boolean playing : new boolean[]{true, false}) {
            for (Game g : games) {
                if (g.seat(me) < 0 || g.playing() != playing) continue;
                long left = Math.max(0, (TURN_MS - (now - g.turnStart)) / 1000);
                list.add(obj("ID", str(g.id), "IDG", g.lastIdg(), "status", g.status, "gamest", g.turn,
                        "playerone", g.players[0], "playertwo", g.players[1], "picone", g.pic[0], "pictwo", g.pic[1],
                        "lvlone", g.lvl[0], "lvltwo", g.lvl[1], "playeronefinal", g.fin[0],
                        "playertwofinal", g.fin[1], "gamet", String.valueOf(left)));
            }
        }
        return list.isEmpty() ? t(0) : t(1, "slcgme", arr(list));
    }

    // ---------------------------------------------------------------- words

    private JSONObject addword(Form q) {
        Map<String, String> entry = new LinkedHashMap<>();
        for (String k : ANSWERS) entry.put(k, q.field(k.equals("town") ? "city" : k));
        words.add(entry);
        return t(1);
    }

    private static JSONObject answers(Map<String, String> values) {
        JSONObject o = new JSONObject();
        try {
            for (String k : ANSWERS) o.put(k, values.get(k));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    private JSONObject checkword(Form q) {
        Map<String, String> marks = new HashMap<>();
        for (String k : ANSWERS) marks.put(k, begins(q.field(k), q.field("word")) ? "correct" : "incorrect");
        return obj("correctlist", arr(List.of(answers(marks))));
    }

    private JSONObject helpword(Form q) {
        User u = users.get(q.field("username"));
        String help = q.field("help");
        List<JSONObject> found = new ArrayList<>();
        if (u != null && u.coin >= 60 && Arrays.asList(ANSWERS).contains(help))
            for (Map<String, String> e : words) if (begins(e.get(help), q.field("word"))) found.add(answers(e));
        if (found.isEmpty()) return t(0, "helpword", new JSONArray());  // the app reads the array first
        u.coin -= 60;
        return t(1, "helpword", arr(found));
    }
}
