// Stand-in for the company's UUMS HTTP server (contexts uums, tsms, chims) and its file server (/fms), working on seed.json data in memory.
package stubs.uums;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

public class UumsServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String[] REPAIR_STATES = {"待付款", "待分配", "待处理", "处理中", "待确认", "订单成功", "订单关闭"};
    static final String[] COMPLAINT_STATES = {"待分配", "待处理", "处理中", "订单成功", "订单关闭"};
    /**
     * Five minutes in ms. It is how long an SMS code stays usable in smsRight, and how long a
     * phone passed by checkRandomCodeServlet counts as verified for addNewUserServlet and
     * changeUserPhoneServlet.
     */
    static final long CODE_TTL = 5 * 60 * 1000L;

    static class Account { String userAccount, phone, password, nickName, userName, birthday, sex, email, imagePath, userId; }
    static class Community { String organizationSeq, areaName, propertyName; }
    static class ServiceType { String id, name; }
    static class Team { String organizationSeq, leader; List<String> serviceTypeIds; }
    static class Worker { String id, name, phone, sex, typeId, organizationSeq, url; }
    static class Step { int state; String time, remark; }
    static class FileRef { int type; String fileUrl; int lengthOfTime; }
    static class Fillup { String name, title, detailRemark, recordTime, fillPrice; int type; }
    static class Reply { String replyTime; List<FileRef> pics = new ArrayList<>(), voices = new ArrayList<>(); List<String> contents = new ArrayList<>(); }
    static class Bill { String id, billsNo, organizationSeq, serviceTypeId, householdName, householdPhone, householdAddress, workerId, evaluateRemark; int satisfaction; List<Step> schedule = new ArrayList<>(); }
    static class Repair extends Bill { String serviceName, serviceRemark, recordTime, promissoryTime, iconUrl; double servicePrice, fillupPrice; int isFree, refoundState = -2, fillupState = -1; List<Fillup> fillupList = new ArrayList<>(); List<FileRef> fileList = new ArrayList<>(); }
    static class Complaint extends Bill { String complaintTime, complaintRemark; List<FileRef> pics = new ArrayList<>(), voices = new ArrayList<>(); List<Reply> replyList = new ArrayList<>(); }
    static class Seed { List<Account> accounts; List<Community> communities; List<ServiceType> serviceTypes; List<Team> teams; List<Worker> workers; List<Repair> repairs; List<Complaint> complaints; }
    static class Session { Account account; long time; }
    static class Sent { String code; long time; }

    interface Handler { JsonObject run(Call c) throws Exception; }

    static class Bad extends RuntimeException { Bad(String m) { super(m); } }

    /** One servlet call: its body and the account behind its token. */
    static class Call {
        JsonObject body;
        Account user;

        String s(String k) {
            JsonElement e = body.get(k);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        String req(String k) {
            String v = s(k);
            if (v == null || v.trim().isEmpty()) throw new Bad("缺少参数" + k);
            return v.trim();
        }

        String opt(String k) { String v = s(k); return v == null ? "" : v.trim(); }

        /**
         * Numbers pass through Double, so "3.7" gives 3. An empty or missing value gives def, and
         * anything unparsable throws Bad, which call turns into result 001.
         */
        int i(String k, int def) {
            String v = opt(k);
            try { return v.isEmpty() ? def : (int) Double.parseDouble(v); } catch (NumberFormatException e) { throw new Bad("参数格式错误" + k); }
        }

        int n(String k) { req(k); return i(k, 0); }

        double d(String k) {
            try { return Double.parseDouble(req(k)); } catch (NumberFormatException e) { throw new Bad("参数格式错误" + k); }
        }
    }

    private final HttpServer http;
    private final Seed d;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Sent> sms = new HashMap<>();
    private final Map<String, Long> verified = new HashMap<>();
    private final Map<String, String> picCodes = new HashMap<>();
    private final Map<String, String> picImages = new HashMap<>();
    private final Map<String, Integer> pwdSends = new HashMap<>();
    /**
     * Uploads and their thumbnails live only in this map, keyed by the stored name that
     * /fms/files/ serves. Nothing reaches disk, so they vanish when the process stops.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<JsonObject> advices = new ArrayList<>();
    private final Random rnd = new Random();
    private final long stamp = System.currentTimeMillis() / 1000 % 1000000;
    private int seq;

    public static UumsServer start(int port, File seedFile) throws IOException {
        return new UumsServer(port, seedFile);
    }

    public static void main(String[] args) throws IOException {
        start(Integer.getInteger("uums.port", 8099), new File("stubs/uums/seed.json"));
    }

    private UumsServer(int port, File seedFile) throws IOException {
        d = GSON.fromJson(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8), Seed.class);
        routes();
        // Bound to the loopback interface only, so just clients on the same machine reach it.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        log("UUMS stand-in on " + base() + "/ (" + d.accounts.size() + " accounts, " + d.repairs.size() + " repairs, " + d.complaints.size() + " complaints)");
        for (Account a : d.accounts) xmppRegister(a);
    }

    public int getPort() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow(); }

    String base() { return "http://127.0.0.1:" + getPort(); }

    static void log(String s) { System.out.println("[uums] " + s); }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static String nz(String s) { return s == null ? "" : s; }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange x) throws IOException {
        try {
            String p = x.getRequestURI().getPath();
            if ("GET".equals(x.getRequestMethod())) { get(x, p); return; }
            byte[] in = x.getRequestBody().readAllBytes();
            if (p.equals("/fms/imagesUpload") || p.equals("/fms/filesUpload")) { json(x, upload(x, in, p.endsWith("imagesUpload"))); return; }
            String[] seg = p.split("/");
            // Servlet paths must be exactly /<context>/servlet/<name>, which splits into four
            // segments with an empty first one. The handler key is context/name, and any other
            // POST path gets result 004.
            Handler h = seg.length == 4 && seg[2].equals("servlet") ? handlers.get(seg[1] + "/" + seg[3]) : null;
            JsonObject reply;
            if (h == null) reply = res("004", -1, "找不到对应的方法");
            else reply = call(seg[1] + "/" + seg[3], h, new String(in, StandardCharsets.UTF_8));
            log("POST " + p + " -> " + reply.get("result").getAsString() + "/" + reply.get("code").getAsString() + " " + reply.get("reason").getAsString());
            json(x, reply);
        } catch (Exception e) {
            e.printStackTrace();
            json(x, res("005", -1, "服务器错误"));
        }
    }

    private JsonObject call(String key, Handler h, String text) throws Exception {
        JsonObject req, header;
        Call c = new Call();
        try {
            req = JsonParser.parseString(text).getAsJsonObject();
            header = req.has("header") && req.get("header").isJsonObject() ? req.getAsJsonObject("header") : new JsonObject();
            c.body = req.has("body") && req.get("body").isJsonObject() ? req.getAsJsonObject("body") : new JsonObject();
        } catch (Exception e) {
            return res("001", -1, "消息格式错误");
        }
        // Every servlet runs under this lock, one at a time, so the seed lists and the maps need
        // no other guard although requests arrive on a thread pool.
        synchronized (this) {
            if (!open.contains(key)) {
                JsonElement t = header.get("token");
                Session s = t == null || t.isJsonNull() ? null : sessions.get(t.getAsString());
                if (s == null) return res("002", -1, "Token验证错误");
                // The token lifetime is read on each call from uums.tokenTtl in seconds, default
                // 86400 (one day). An expired token is removed, so a second try with it gets 002
                // instead of 003.
                if (System.currentTimeMillis() - s.time > Long.getLong("uums.tokenTtl", 86400) * 1000) {
                    sessions.remove(t.getAsString());
                    return res("003", -1, "Token过期");
                }
                c.user = s.account;
            }
            try {
                return h.run(c);
            } catch (Bad e) {
                return res("001", -1, e.getMessage());
            }
        }
    }

    private void get(HttpExchange x, String p) throws IOException {
        byte[] out = null;
        String type = "application/octet-stream";
        if (p.startsWith("/fms/files/")) {
            synchronized (this) { out = files.get(p.substring(11)); }
            String t = URLConnection.guessContentTypeFromName(p);
            if (t != null) type = t;
        } else if (p.startsWith("/uums/picRandom/") && p.endsWith(".png")) {
            String code;
            synchronized (this) { code = picImages.get(p.substring(16, p.length() - 4)); }
            if (code != null) { out = picture(code); type = "image/png"; }
        } else if (p.startsWith("/chims/apk/") && p.endsWith(".apk")) {
            out = apk(p.substring(11));
            type = "application/vnd.android.package-archive";
        }
        log("GET " + p + " -> " + (out == null ? 404 : 200));
        x.getResponseHeaders().set("Content-Type", type);
        if (out == null) { x.sendResponseHeaders(404, -1); x.close(); return; }
        x.sendResponseHeaders(200, out.length);
        try (OutputStream os = x.getResponseBody()) { os.write(out); }
    }

    private static void json(HttpExchange x, JsonObject o) throws IOException {
        byte[] b = GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        x.sendResponseHeaders(200, b.length);
        try (OutputStream os = x.getResponseBody()) { os.write(b); }
    }

    static JsonObject res(String result, int code, String reason) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("reason", reason);
        o.addProperty("code", String.valueOf(code));
        return o;
    }

    static JsonObject ok(int code, String reason) { return res("000", code, reason); }

    static JsonObject fail(String reason) { return res("005", -1, reason); }

    static JsonObject with(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    // ---------------------------------------------------------------- files, pictures, APK

    private JsonObject upload(HttpExchange x, byte[] in, boolean image) throws IOException {
        // Only the first multipart part that carries a filename is stored and answered; later file
        // parts of the same request are ignored.
        String ct = nz(x.getRequestHeaders().getFirst("Content-Type"));
        int bi = ct.indexOf("boundary=");
        if (bi < 0) return res("001", -1, "不是multipart/form-data请求");
        byte[] delim = ("--" + ct.substring(bi + 9).split(";")[0].replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        for (int at = indexOf(in, delim, 0); at >= 0; ) {
            int next = indexOf(in, delim, at + delim.length);
            if (next < 0) break;
            int hEnd = indexOf(in, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
            if (hEnd > 0 && hEnd < next) {
                String head = new String(in, at, hEnd - at, StandardCharsets.UTF_8);
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (m.find()) {
                    // next - 2 drops the CRLF that ends the part before the next delimiter, and
                    // the max keeps the range valid for an empty part.
                    byte[] data = Arrays.copyOfRange(in, hEnd + 4, Math.max(hEnd + 4, next - 2));
                    // A name without a dot is stored as .jpg for images and .amr otherwise. The
                    // extension also picks the thumbnail format and the Content-Type guessed on
                    // download.
                    String name = m.group(1), ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).toLowerCase() : (image ? ".jpg" : ".amr");
                    JsonObject item = new JsonObject();
                    synchronized (this) {
                        String id = stamp + "_" + (++seq);
                        files.put(id + ext, data);
                        if (image) {
                            String t = "t_" + id + ext;
                            files.put(t, thumbnail(data, ext));
                            item.addProperty("o_path", base() + "/fms/files/" + id + ext);
                            item.addProperty("t_path", base() + "/fms/files/" + t);
                        } else {
                            item.addProperty("path", base() + "/fms/files/" + id + ext);
                        }
                    }
                    log("stored " + name + " (" + data.length + " bytes) as " + item);
                    JsonArray list = new JsonArray();
                    list.add(item);
                    return with(ok(0, "上传成功"), "list", list);
                }
            }
            at = next;
        }
        return res("001", -1, "没有上传文件");
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /**
     * Scales so the longer side is at most 200 px and never enlarges: 800x600 gives f = 0.25 and a
     * 200x150 thumbnail. Bytes that ImageIO cannot read or write are kept unchanged as the
     * thumbnail.
     */
    static byte[] thumbnail(byte[] data, String ext) {
        try {
            BufferedImage src = ImageIO.read(new java.io.ByteArrayInputStream(data));
            if (src == null) return data;
            double f = Math.min(1.0, 200.0 / Math.max(src.getWidth(), src.getHeight()));
            int w = Math.max(1, (int) (src.getWidth() * f)), h = Math.max(1, (int) (src.getHeight() * f));
            BufferedImage t = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = t.createGraphics();
            g.drawImage(src, 0, 0, w, h, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(t, ext.equals(".png") ? "png" : "jpg", out);
            return out.size() > 0 ? out.toByteArray() : data;
        } catch (Exception e) {
            return data;
        }
    }

    static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
            "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    /** The picture code drawn with a 3x5 dot font, so no system font is needed. */
    static byte[] picture(String code) throws IOException {
        // Each digit takes 3 dots plus one gap column, and the image has a one-dot margin, at 6 px
        // per dot: a 4-digit code gives 102 x 42 px. Only digit characters work, which
        // getPicRandomServlet always supplies.
        int k = 6;
        BufferedImage img = new BufferedImage((code.length() * 4 + 1) * k, 7 * k, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(0xEEF3F8));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(new java.awt.Color(0x1F4E79));
        for (int n = 0; n < code.length(); n++) {
            String dots = DIGITS[code.charAt(n) - '0'];
            for (int i = 0; i < 15; i++) if (dots.charAt(i) == '1') g.fillRect((1 + n * 4 + i % 3) * k, (1 + i / 3) * k, k, k);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static String latestVersion() { return System.getProperty("uums.latestVersion", "1.0"); }

    /**
     * The download is no app, only a zip holding version.txt with the version. It is served just
     * under the name that csGetLatestSoftwareVersionServlet hands out.
     */
    static byte[] apk(String name) throws IOException {
        if (!name.equals("communitystaff-" + latestVersion() + ".apk")) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry("version.txt"));
            z.write(latestVersion().getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- data helpers

    Account byPhoneOrAccount(String s) {
        for (Account a : d.accounts) if (s.equals(a.phone) || s.equals(a.userAccount)) return a;
        return null;
    }

    Account byPhone(String phone) {
        for (Account a : d.accounts) if (phone.equals(a.phone)) return a;
        return null;
    }

    List<Team> ledTeams(Account a, String org) {
        return d.teams.stream().filter(t -> t.leader.equals(a.userAccount) && (org.isEmpty() || org.equals(t.organizationSeq))).collect(Collectors.toList());
    }

    List<Worker> workerRecords(Account a) {
        return d.workers.stream().filter(w -> w.phone.equals(a.phone)).collect(Collectors.toList());
    }

    Set<String> orgs(Account a) {
        Set<String> s = new LinkedHashSet<>();
        for (Community c : d.communities)
            if (!ledTeams(a, c.organizationSeq).isEmpty() || workerRecords(a).stream().anyMatch(w -> w.organizationSeq.equals(c.organizationSeq)))
                s.add(c.organizationSeq);
        return s;
    }

    Worker worker(String id) {
        for (Worker w : d.workers) if (w.id.equals(id)) return w;
        return null;
    }

    String typeName(String id) {
        for (ServiceType t : d.serviceTypes) if (t.id.equals(id)) return t.name;
        return null;
    }

    Community community(String org) {
        for (Community c : d.communities) if (c.organizationSeq.equals(org)) return c;
        return null;
    }

    /**
     * A bill's state is the state of its last step, so every bill needs at least one step in its
     * schedule.
     */
    static int state(Bill b) { return b.schedule.get(b.schedule.size() - 1).state; }

    boolean owner(Account a, Bill b) { return b.workerId != null && workerRecords(a).stream().anyMatch(w -> w.id.equals(b.workerId)); }

    /** Leaders see every bill of their communities; workers their own and the unassigned ones of their service types. */
    boolean visible(Account a, Bill b, String org) {
        if (!org.isEmpty() && !org.equals(b.organizationSeq)) return false;
        if (!ledTeams(a, b.organizationSeq).isEmpty() || owner(a, b)) return true;
        return b.workerId == null && workerRecords(a).stream().anyMatch(w -> w.organizationSeq.equals(b.organizationSeq) && w.typeId.equals(b.serviceTypeId));
    }

    /**
     * Busy means a repair in states 2 to 4 or a complaint in states 1 to 2 assigned to this
     * worker. delWorkPeople refuses to remove such a worker, and editWorkPeople refuses to change
     * their service type.
     */
    boolean busy(Worker w) {
        return d.repairs.stream().anyMatch(r -> w.id.equals(r.workerId) && state(r) >= 2 && state(r) <= 4)
                || d.complaints.stream().anyMatch(c -> w.id.equals(c.workerId) && state(c) >= 1 && state(c) <= 2);
    }

    static void step(Bill b, int state, String remark) {
        Step s = new Step();
        s.state = state;
        s.time = now();
        s.remark = remark;
        b.schedule.add(s);
    }

    /** The worker record that the caller works a bill of this community under. */
    Worker self(Account a, Bill b) {
        List<Worker> mine = workerRecords(a).stream().filter(w -> w.organizationSeq.equals(b.organizationSeq)).collect(Collectors.toList());
        for (Worker w : mine) if (w.typeId.equals(b.serviceTypeId)) return w;
        return mine.isEmpty() ? null : mine.get(0);
    }

    static boolean inDates(String time, String start, String end) {
        String day = nz(time).length() >= 10 ? time.substring(0, 10) : nz(time);
        return (start.length() < 10 || day.compareTo(start.substring(0, 10)) >= 0) && (end.length() < 10 || day.compareTo(end.substring(0, 10)) <= 0);
    }

    static boolean hasWords(String words, String... fields) {
        if (words.isEmpty()) return true;
        for (String f : fields) if (f != null && f.contains(words)) return true;
        return false;
    }

    /**
     * No SMS goes out: the six-digit code is only logged. The key joins purpose and phone, so reg
     * and pwd codes for one number stay apart, and a new request replaces the old code.
     */
    void newSms(String purpose, String phone) {
        Sent s = new Sent();
        s.code = String.format("%06d", rnd.nextInt(1000000));
        s.time = System.currentTimeMillis();
        sms.put(purpose + phone, s);
        log("SMS to " + phone + ": " + s.code);
    }

    /**
     * A matching code works once, since it is removed on success, while a wrong code leaves it in
     * place.
     */
    boolean smsRight(String purpose, String phone, String code) {
        Sent s = sms.get(purpose + phone);
        if (s == null || !s.code.equals(code) || System.currentTimeMillis() - s.time > CODE_TTL) return false;
        sms.remove(purpose + phone);
        return true;
    }

    static boolean phoneOk(String phone) { return phone.matches("1\\d{10}"); }

    /**
     * Runs the program named by uums.xmppRegister with account, password, phone and nickname, and
     * is skipped when that property is unset. Called from servlets, it runs under the server lock,
     * so it can hold up every request for up to 60 s.
     */
    void xmppRegister(Account a) {
        String exe = System.getProperty("uums.xmppRegister");
        if (exe == null || exe.isEmpty()) return;
        try {
            Process p = new ProcessBuilder(exe, a.userAccount, a.password, nz(a.phone), nz(a.nickName)).inheritIO().start();
            if (!p.waitFor(60, TimeUnit.SECONDS)) p.destroyForcibly();
            log("xmppRegister " + a.userAccount + " -> exit " + (p.isAlive() ? "timeout" : p.exitValue()));
        } catch (Exception e) {
            log("xmppRegister " + a.userAccount + " failed: " + e);
        }
    }

    JsonObject page(List<JsonObject> all, Call c) {
        // pageSize and pageNum below 1 become 1. With 45 bills, pageSize 20 and pageNum 3, 40 are
        // skipped, 5 are listed and pageCount is (45 + 19) / 20 = 3.
        int size = Math.max(1, c.i("pageSize", 20)), num = Math.max(1, c.i("pageNum", 1));
        JsonArray list = new JsonArray();
        all.stream().skip((long) (num - 1) * size).limit(size).forEach(list::add);
        return with(ok(0, "查询成功"), "list", list, "totalCount", all.size(), "pageNum", num, "pageCount", (all.size() + size - 1) / size, "pageSize", size);
    }

    JsonObject steps(Bill b, String[] names) {
        JsonArray list = new JsonArray();
        for (Step s : b.schedule) list.add(with(new JsonObject(), "recordTime", s.time, "remark", names[s.state] + "：" + nz(s.remark)));
        int[] states = b.schedule.stream().mapToInt(s -> s.state).toArray();
        return with(new JsonObject(), "currentState", String.valueOf(state(b)), "scheduleState", states, "scheduleList", list);
    }

    JsonObject workerJson(Worker w) {
        return with(new JsonObject(), "id", w.id, "name", w.name, "phone", w.phone, "sex", w.sex, "typeId", w.typeId, "typeName", typeName(w.typeId), "url", w.url);
    }

    JsonObject counts(List<? extends Bill> bills, boolean repair) {
        int[] n = new int[7];
        for (Bill b : bills) n[state(b)]++;
        // Complaint states have no wait-confirm step, so o = 1 shifts them. Complaint state 0
        // counts as waitingAssign, 3 as success and 4 as close, and waitConfirm is always 0 for
        // complaints.
        int o = repair ? 0 : 1;
        return with(new JsonObject(), "waitConfirm", String.valueOf(repair ? n[4] : 0), "waitingAssign", String.valueOf(n[1 - o]),
                "waitingDeal", String.valueOf(n[2 - o]), "dealing", String.valueOf(n[3 - o]), "success", String.valueOf(repair ? n[5] : n[3]),
                "close", String.valueOf(repair ? n[6] : n[4]), "total", String.valueOf(bills.size()));
    }

    // ---------------------------------------------------------------- servlets

    private void on(boolean login, String ctx, String name, Handler h) {
        handlers.put(ctx + "/" + name, h);
        if (!login) open.add(ctx + "/" + name);
    }

    private void routes() {
        on(false, "uums", "getAllConfigsServlet", c -> {
            String xmpp = System.getProperty("uums.xmppPort", "5222"), sip = System.getProperty("uums.sipPort", "5060");
            String[][] kv = {{"outerOpenfireIp", "127.0.0.1"}, {"outerOpenfirePort", xmpp}, {"outerTalkbackSipIp", "127.0.0.1"},
                    {"outerTalkbackSipPort", sip}, {"outerTalkbackSipBackUpIp", "127.0.0.1"}, {"outerTalkbackSipBackUpPort", sip},
                    {"outerTalkbackSipDomain", "127.0.0.1"}, {"fileServerUrl", base()}, {"uums_server", base() + "/uums/"},
                    {"tsms_server", base() + "/tsms/"}, {"chims_server", base() + "/chims/"}};
            JsonArray list = new JsonArray();
            for (String[] e : kv) list.add(with(new JsonObject(), "key", e[0], "value", e[1]));
            return with(ok(0, "查询成功"), "serverConfigs", list, "accounts", new JsonArray());
        });
        on(false, "uums", "userLoginServlet", c -> {
            Account a = byPhoneOrAccount(c.req("account"));
            String pw = c.req("password");
            if (a == null) return ok(1, "帐号不存在");
            if (!a.password.equals(pw)) return ok(2, "密码错误");
            if (orgs(a).isEmpty()) return ok(3, "非工作人员帐号不能登录");
            Session s = new Session();
            s.account = a;
            s.time = System.currentTimeMillis();
            String token = UUID.randomUUID().toString().replace("-", "");
            sessions.put(token, s);
            return with(ok(0, "登录成功"), "token", token, "userAccount", a.userAccount);
        });
        on(false, "uums", "getRandomCodeServlet", c -> {
            String phone = c.req("phone");
            if (!phoneOk(phone)) return ok(0, "手机号码格式不正确");
            newSms("reg", phone);
            return ok(1, "验证码已发送");
        });
        on(false, "uums", "checkRandomCodeServlet", c -> {
            String phone = c.req("phone");
            if (!smsRight("reg", phone, c.req("randomCode"))) return ok(0, "验证码错误");
            verified.put(phone, System.currentTimeMillis());
            return ok(1, "验证通过");
        });
        on(false, "uums", "addNewUserServlet", c -> {
            String phone = c.req("phone"), pw = c.opt("password");
            if (byPhone(phone) != null) return ok(1, "该手机号码已注册");
            Long v = verified.get(phone);
            if (v == null || System.currentTimeMillis() - v > CODE_TTL) return ok(2, "验证已过期，请重新获取验证码");
            if (pw.isEmpty()) return ok(3, "密码不能为空");
            Account a = new Account();
            a.phone = phone;
            a.password = pw;
            a.nickName = c.opt("nickName").isEmpty() ? phone : c.opt("nickName");
            a.userName = a.nickName;
            a.birthday = "";
            a.sex = "1";
            a.email = "";
            a.imagePath = "";
            // New userAccount numbers go above 80000 and above every numeric one present. userId
            // takes the highest numeric userId plus one.
            int max = 80000, id = 0;
            for (Account o : d.accounts) {
                if (o.userAccount.matches("\\d+")) max = Math.max(max, Integer.parseInt(o.userAccount));
                if (o.userId.matches("\\d+")) id = Math.max(id, Integer.parseInt(o.userId));
            }
            a.userAccount = String.valueOf(max + 1);
            a.userId = String.valueOf(id + 1);
            d.accounts.add(a);
            verified.remove(phone);
            log("new account " + a.userAccount + " phone " + phone);
            xmppRegister(a);
            return ok(0, "注册成功");
        });
        on(false, "uums", "getPicRandomServlet", c -> {
            String phone = c.req("phone"), code = String.format("%04d", rnd.nextInt(10000)), serial = String.valueOf(++seq);
            picCodes.put(phone, code);
            picImages.put(serial, code);
            log("picture code for " + phone + ": " + code);
            return with(ok(0, "获取成功"), "picRandomUrl", base() + "/uums/picRandom/" + serial + ".png");
        });
        on(false, "uums", "getRandomCodeForPasswordServlet", c -> {
            String phone = c.req("phone"), pic = c.opt("picRandom");
            if (byPhone(phone) == null) return ok(0, "该手机号码未注册");
            if (!pic.equals(picCodes.get(phone))) return ok(2, "图形验证码错误");
            picCodes.remove(phone);
            // Allows at most five password codes per phone per calendar day, counted under the
            // phone plus yyyyMMdd.
            String key = phone + new SimpleDateFormat("yyyyMMdd").format(new Date());
            int n = pwdSends.getOrDefault(key, 0);
            if (n >= 5) return ok(-1, "今日获取验证码次数已超出限制");
            pwdSends.put(key, n + 1);
            newSms("pwd", phone);
            return ok(1, "验证码已发送");
        });
        on(false, "uums", "findPasswordServlet", c -> {
            String phone = c.req("phone");
            Account a = byPhone(phone);
            if (a == null || !smsRight("pwd", phone, c.req("randomCode"))) return ok(0, "验证码错误");
            // The new six-digit password is only logged. Every session of the account is dropped,
            // so its old tokens stop working.
            a.password = String.format("%06d", rnd.nextInt(1000000));
            sessions.values().removeIf(s -> s.account == a);
            log("SMS to " + phone + ": 您的新密码是 " + a.password);
            xmppRegister(a);
            return ok(1, "新密码已发送到手机");
        });
        on(true, "uums", "updateUserPasswordServlet", c -> {
            String old = c.req("oldPassword"), pw = c.opt("newPassword");
            if (!c.user.password.equals(old)) return ok(2, "原密码错误");
            if (pw.isEmpty()) return ok(3, "新密码不能为空");
            c.user.password = pw;
            xmppRegister(c.user);
            return ok(1, "密码修改成功");
        });
        on(true, "uums", "changeUserPhoneServlet", c -> {
            String phone = c.opt("phone");
            if (phone.isEmpty()) return ok(3, "手机号码不能为空");
            if (!c.user.password.equals(c.opt("password"))) return ok(1, "密码错误");
            Account other = byPhone(phone);
            if (other != null && other != c.user) return ok(2, "手机号码已被注册");
            Long v = verified.get(phone);
            if (v == null || System.currentTimeMillis() - v > CODE_TTL) return ok(5, "手机号码未通过验证");
            verified.remove(phone);
            for (Worker w : workerRecords(c.user)) w.phone = phone;
            c.user.phone = phone;
            return ok(0, "手机号码已更换");
        });
        on(true, "uums", "searchUserInfoServlet", c -> {
            Account a = c.user;
            return with(ok(0, "查询成功"), "obj", with(new JsonObject(), "userName", nz(a.userName), "nickName", nz(a.nickName), "birthday", nz(a.birthday),
                    "sex", nz(a.sex), "imagePath", nz(a.imagePath), "email", nz(a.email), "userId", a.userId));
        });
        on(true, "uums", "viewUserInfoServlet", c -> {
            String ua = c.req("userAccount");
            Account a = d.accounts.stream().filter(o -> o.userAccount.equals(ua)).findFirst().orElse(null);
            if (a == null) return fail("用户不存在");
            return with(ok(0, "查询成功"), "nickName", nz(a.nickName), "imagePath", nz(a.imagePath), "birthday", nz(a.birthday), "sex", nz(a.sex), "mobile", a.phone);
        });
        on(true, "uums", "updateUserInfoServlet", c -> {
            JsonElement o = c.body.get("obj");
            if (o == null || !o.isJsonObject()) throw new Bad("缺少参数obj");
            Call in = new Call();
            in.body = o.getAsJsonObject();
            String sex = in.s("sex");
            if (sex != null && !sex.equals("1") && !sex.equals("2")) throw new Bad("参数格式错误sex");
            Account a = c.user;
            if (in.s("userName") != null) a.userName = in.s("userName");
            if (in.s("nickName") != null) a.nickName = in.s("nickName");
            if (in.s("birthday") != null) a.birthday = in.s("birthday");
            if (sex != null) a.sex = sex;
            if (in.s("imagePath") != null) a.imagePath = in.s("imagePath");
            if (in.s("email") != null) a.email = in.s("email");
            return ok(0, "修改成功");
        });
        on(true, "uums", "searchAllUserInfoServlet", c -> {
            JsonArray list = new JsonArray();
            for (String ua : c.opt("userAccount").split(","))
                for (Account a : d.accounts) if (a.userAccount.equals(ua.trim())) list.add(with(new JsonObject(), "userAccount", a.userAccount, "imagePath", nz(a.imagePath)));
            return with(ok(0, "查询成功"), "list", list);
        });
        on(true, "chims", "csGetLatestSoftwareVersionServlet", c -> {
            if (!c.req("name").equals("CMS_STAFF_PHONE")) return fail("没有该软件的版本信息");
            String v = latestVersion();
            return with(ok(0, "查询成功"), "version", v, "url", base() + "/chims/apk/communitystaff-" + v + ".apk",
                    "description", "<p>版本 " + v + "</p>", "status", "1", "isUpdate", "0", "isChannel", System.getProperty("uums.isChannel", "1"));
        });
        on(true, "chims", "addUserAdivceRsponseServlet", c -> {
            String msg = c.req("msg");
            JsonObject a = with(new JsonObject(), "userAccount", c.user.userAccount, "userId", c.opt("userId"), "sex", c.opt("sex"), "age", c.opt("age"), "msg", msg, "time", now());
            advices.add(a);
            log("advice " + a);
            return ok(0, "反馈成功");
        });

        on(true, "tsms", "queryWorkerAreas", c -> {
            JsonArray list = new JsonArray();
            for (String org : orgs(c.user)) list.add(with(new JsonObject(), "areaName", community(org).areaName, "organizationSeq", org));
            return with(ok(0, "查询成功"), "list", list);
        });
        on(true, "tsms", "queryWorkerRepairsBills", c -> {
            String st = c.opt("currentState"), words = c.opt("keywords"), org = c.opt("organizationSeq");
            List<JsonObject> all = d.repairs.stream()
                    .filter(r -> visible(c.user, r, org) && (st.isEmpty() || st.equals(String.valueOf(state(r))))
                            && inDates(r.recordTime, c.opt("recordStartTime"), c.opt("recordEndTime"))
                            && hasWords(words, r.householdAddress, r.serviceRemark, r.billsNo, r.householdName, r.serviceName))
                    .sorted((a, b) -> b.recordTime.compareTo(a.recordTime))
                    .map(r -> with(new JsonObject(), "id", r.id, "currentState", String.valueOf(state(r)), "householdAddress", r.householdAddress,
                            "serviceRemark", r.serviceRemark, "recordTime", r.recordTime, "iconUrl", r.iconUrl, "promissoryTime", r.promissoryTime,
                            "refoundState", r.refoundState, "isDistribute", r.workerId == null ? 0 : 1, "serviceTypeId", r.serviceTypeId))
                    .collect(Collectors.toList());
            return page(all, c);
        });
        on(true, "tsms", "queryWorkerComplaintBills", c -> {
            String st = c.opt("currentState"), words = c.opt("keywords"), org = c.opt("organizationSeq"), reply = c.opt("replyState");
            List<JsonObject> all = d.complaints.stream()
                    .filter(b -> visible(c.user, b, org) && (st.isEmpty() || st.equals(String.valueOf(state(b))))
                            && (reply.isEmpty() || reply.equals(b.replyList.isEmpty() ? "0" : "1"))
                            && inDates(b.complaintTime, c.opt("recordStartTime"), c.opt("recordEndTime"))
                            && hasWords(words, b.householdAddress, b.complaintRemark, b.billsNo, b.householdName))
                    .sorted((a, b) -> b.complaintTime.compareTo(a.complaintTime))
                    .map(b -> with(new JsonObject(), "id", b.id, "serviceTypeId", b.serviceTypeId, "householdAddress", b.householdAddress,
                            "complaintTime", b.complaintTime, "complaintRemark", b.complaintRemark, "currentState", String.valueOf(state(b)),
                            "isDistribute", b.workerId == null ? 0 : 1))
                    .collect(Collectors.toList());
            return page(all, c);
        });
        on(true, "tsms", "queryWorkerRepiarBillsInfo", c -> {
            Repair r = repair(c.req("id"));
            if (r == null || !visible(c.user, r, "")) return fail("工单不存在");
            JsonObject o = steps(r, REPAIR_STATES);
            double paid = r.fillupState == 1 ? r.fillupPrice : 0;
            with(o, "householdName", r.householdName, "householdPhone", r.householdPhone, "householdAddress", r.householdAddress, "billsNo", r.billsNo,
                    "recordTime", r.recordTime, "satisfaction", r.satisfaction, "isOwner", owner(c.user, r),
                    "fileList", r.fileList, "allPrice", String.valueOf(r.servicePrice + paid), "isFree", r.isFree, "fillupPrice", r.fillupPrice,
                    "servicePrice", r.servicePrice, "promissoryTime", r.promissoryTime, "evaluateRemark", r.evaluateRemark, "serviceName", r.serviceName,
                    "isDistribute", r.workerId == null ? 0 : 1, "refoundState", r.refoundState, "fillupState", r.fillupState,
                    "fillupList", r.fillupList.isEmpty() ? null : r.fillupList, "propertyName", community(r.organizationSeq).propertyName,
                    "serviceRemark", r.serviceRemark);
            return with(ok(0, "查询成功"), "detail", o);
        });
        on(true, "tsms", "queryWorkerComplaintBillsInfo", c -> {
            Complaint b = complaint(c.req("id"));
            if (b == null || !visible(c.user, b, "")) return fail("投诉单不存在");
            JsonObject o = steps(b, COMPLAINT_STATES);
            JsonArray replies = new JsonArray();
            for (Reply r : b.replyList) replies.add(with(new JsonObject(), "reply", r));
            with(o, "householdName", b.householdName, "householdPhone", b.householdPhone, "householdAddress", b.householdAddress, "billsNo", b.billsNo,
                    "recordTime", b.complaintTime, "satisfaction", b.satisfaction, "isOwner", owner(c.user, b),
                    "complaint", with(new JsonObject(), "complaintTime", b.complaintTime, "pics", b.pics, "voices", b.voices, "contents", List.of(nz(b.complaintRemark))),
                    "evaluateRemark", b.evaluateRemark, "isDistribute", b.workerId == null ? 0 : 1, "replyList", replies);
            return with(ok(0, "查询成功"), "detail", o);
        });
        on(true, "tsms", "setWorkerRepairBillsCurrentState", c -> {
            Repair r = repair(c.req("id"));
            int to = c.n("currentState"), from;
            if (r == null) return fail("工单不存在");
            from = state(r);
            if (from == 6) return ok(3, "订单已关闭，不能进行处理");
            if (r.refoundState == 0) return ok(2, "用户申请退款并且退款成功，不能处理");
            // refoundState 1 means a pending refund. Only currentState 1 is accepted then, which
            // sets it to 0 and closes the order with step 6.
            if (r.refoundState == 1) {
                if (to != 1) return ok(1, "用户已申请退款，无需处理");
                r.refoundState = 0;
                step(r, 6, "同意退款，订单关闭（" + c.user.nickName + "）");
                return ok(0, "订单已关闭");
            }
            if (to == 3 && (from == 1 || from == 2)) {
                if (from == 2 && !owner(c.user, r) && ledTeams(c.user, r.organizationSeq).isEmpty()) return fail("该订单不是您负责的");
                if (from == 1) {
                    Worker w = self(c.user, r);
                    if (w == null) return fail("您不是该小区的工作人员");
                    r.workerId = w.id;
                }
                step(r, 3, worker(r.workerId).name + "开始处理");
            } else if (to == 4 && from == 3) {
                if (!owner(c.user, r) && ledTeams(c.user, r.organizationSeq).isEmpty()) return fail("该订单不是您负责的");
                step(r, 4, worker(r.workerId).name + "处理完成，等待用户确认");
            } else {
                return ok(4, "订单当前为" + REPAIR_STATES[from] + "，不能进行该操作");
            }
            return ok(0, "操作成功");
        });
        on(true, "tsms", "setFillupState", c -> {
            Repair r = repair(c.req("id"));
            int to = c.n("fillupState");
            if (r == null) return fail("工单不存在");
            if (r.fillupState == 1) return ok(1, "用户已支付补缴费用");
            if (state(r) >= 5) return ok(2, "订单已完成，不能发起补交");
            if (r.isFree == 1) return ok(3, "免费订单无需补交费用");
            Fillup f = new Fillup();
            f.name = c.user.nickName;
            f.recordTime = now();
            f.type = to;
            if (to == 0) {
                double price = c.d("fillupPrice");
                if (price <= 0) throw new Bad("参数格式错误fillupPrice");
                r.fillupState = 0;
                r.fillupPrice = price;
                f.title = "补交费用";
                f.fillPrice = String.valueOf(price);
                f.detailRemark = c.opt("fillupRemark");
            } else if (to == 1) {
                if (r.fillupState != 0) return ok(3, "没有待支付的补交费用");
                f.title = "取消补交费用";
                f.fillPrice = String.valueOf(r.fillupPrice);
                f.detailRemark = "取消补交费用 ￥" + r.fillupPrice;
                r.fillupState = -1;
                r.fillupPrice = 0;
            } else {
                throw new Bad("参数格式错误fillupState");
            }
            r.fillupList.add(f);
            return ok(0, "操作成功");
        });
        on(true, "tsms", "setWorkerComplaintBillsCurrentState", c -> {
            Complaint b = complaint(c.req("id"));
            int to = c.n("currentState"), from;
            if (b == null) return fail("投诉单不存在");
            from = state(b);
            if (from == 4) return ok(1, "订单已关闭，不能进行处理");
            if (to == 2 && (from == 0 || from == 1)) {
                if (from == 1 && !owner(c.user, b) && ledTeams(c.user, b.organizationSeq).isEmpty()) return fail("该投诉单不是您负责的");
                if (from == 0) {
                    Worker w = self(c.user, b);
                    if (w == null) return fail("您不是该小区的工作人员");
                    b.workerId = w.id;
                }
                step(b, 2, worker(b.workerId).name + "开始处理");
            } else if (to == 3 && from == 2) {
                if (!owner(c.user, b) && ledTeams(c.user, b.organizationSeq).isEmpty()) return fail("该投诉单不是您负责的");
                step(b, 3, worker(b.workerId).name + "处理完成");
            } else {
                return ok(2, "投诉单当前为" + COMPLAINT_STATES[from] + "，不能进行该操作");
            }
            return ok(0, "操作成功");
        });
        on(true, "tsms", "addWorkerComplaintReply", c -> {
            Complaint b = complaint(c.req("id"));
            if (b == null) return fail("投诉单不存在");
            if (state(b) == 4) return fail("订单已关闭，不能回复");
            Reply r = new Reply();
            r.replyTime = now();
            if (!c.opt("replyRemark").isEmpty()) r.contents.add(c.opt("replyRemark"));
            JsonElement list = c.body.get("list");
            if (list != null && list.isJsonArray())
                for (JsonElement e : list.getAsJsonArray()) {
                    FileRef f = GSON.fromJson(e, FileRef.class);
                    if (f.fileUrl != null && !f.fileUrl.isEmpty()) (f.type == 2 ? r.voices : r.pics).add(f);
                }
            if (r.contents.isEmpty() && r.pics.isEmpty() && r.voices.isEmpty()) throw new Bad("回复内容不能为空");
            b.replyList.add(r);
            return with(ok(0, "回复成功"), "id", b.id);
        });
        on(true, "tsms", "queryDistributePeople", c -> {
            String type = c.opt("serviceTypeId");
            Set<String> orgs = orgs(c.user);
            JsonArray list = new JsonArray();
            for (Worker w : d.workers)
                if (orgs.contains(w.organizationSeq) && (type.isEmpty() || type.equals(w.typeId))) list.add(workerJson(w));
            return with(ok(0, "查询成功"), "list", list);
        });
        on(true, "tsms", "distributePeople", c -> {
            String billId = c.req("billId");
            Worker w = worker(c.req("peopleId"));
            int cat = c.n("billCategory");
            Bill b = cat == 1 ? repair(billId) : cat == 2 ? complaint(billId) : null;
            if (b == null) return fail("工单不存在");
            int from = state(b);
            if (cat == 1) {
                Repair r = (Repair) b;
                if (from == 6 || r.refoundState == 0) return ok(2, "订单已关闭");
                if (r.refoundState == 1) return ok(1, "用户申请退款，暂不能分配");
                if (from < 1 || from > 3) return ok(3, "订单当前为" + REPAIR_STATES[from] + "，不能分配");
            } else {
                if (from >= 3) return ok(1, "订单已关闭");
            }
            if (w == null || !w.organizationSeq.equals(b.organizationSeq)) return fail("该人员不属于该小区");
            b.workerId = w.id;
            step(b, cat == 1 ? 2 : 1, "分配给" + w.name + "（" + c.user.nickName + "）");
            return ok(0, "分配成功");
        });
        on(true, "tsms", "queryWorkerDataCount", c -> {
            String org = c.opt("organizationSeq"), type = c.opt("billType"), start = c.opt("startTime"), end = c.opt("endTime");
            List<Repair> rs = d.repairs.stream().filter(r -> visible(c.user, r, org) && inDates(r.recordTime, start, end)).collect(Collectors.toList());
            List<Complaint> cs = d.complaints.stream().filter(b -> visible(c.user, b, org) && inDates(b.complaintTime, start, end)).collect(Collectors.toList());
            JsonObject o = ok(0, "查询成功");
            if (type.isEmpty()) {
                JsonObject r = counts(rs, true), k = counts(cs, false), t = new JsonObject();
                // totalCount adds the repair and complaint figures field by field, since both
                // count objects have the same keys.
                for (String f : r.keySet()) t.addProperty(f, String.valueOf(r.get(f).getAsInt() + k.get(f).getAsInt()));
                with(o, "totalCount", t);
            }
            if (!type.equals("2")) with(o, "repairCount", counts(rs, true));
            if (!type.equals("1")) with(o, "complaintCount", counts(cs, false));
            return o;
        });
        on(true, "tsms", "queryWorkPeoples", c -> {
            List<Team> teams = ledTeams(c.user, c.opt("organizationSeq"));
            if (teams.isEmpty()) return ok(1, "该工作人员不是责任人");
            JsonArray people = new JsonArray(), types = new JsonArray();
            Set<String> typeIds = new LinkedHashSet<>();
            for (Team t : teams) {
                for (Worker w : d.workers) if (w.organizationSeq.equals(t.organizationSeq)) people.add(workerJson(w));
                typeIds.addAll(t.serviceTypeIds);
            }
            for (String id : typeIds) types.add(with(new JsonObject(), "id", id, "name", typeName(id)));
            return with(ok(0, "查询成功"), "peopleList", people, "leaderTypeList", types);
        });
        on(true, "tsms", "addWorkPeople", c -> {
            List<Team> teams = ledTeams(c.user, c.opt("organizationSeq"));
            if (teams.isEmpty()) return fail("该工作人员不是责任人");
            Team t = teams.get(0);
            String phone = c.req("phone"), type = c.req("serviceTypeId");
            if (!t.serviceTypeIds.contains(type)) throw new Bad("参数格式错误serviceTypeId");
            if (d.workers.stream().anyMatch(w -> w.organizationSeq.equals(t.organizationSeq) && w.phone.equals(phone))) return ok(1, "小区内已存在该联系方式");
            Worker w = new Worker();
            int max = 0;
            for (Worker o : d.workers) if (o.id.matches("w\\d+")) max = Math.max(max, Integer.parseInt(o.id.substring(1)));
            w.id = "w" + (max + 1);
            w.name = c.req("name");
            w.sex = c.opt("sex").isEmpty() ? "1" : c.opt("sex");
            w.phone = phone;
            w.typeId = type;
            w.organizationSeq = t.organizationSeq;
            w.url = c.opt("url").equals("null") ? "" : c.opt("url");
            d.workers.add(w);
            return ok(0, "添加成功");
        });
        on(true, "tsms", "editWorkPeople", c -> {
            Worker w = worker(c.req("id"));
            if (w == null) return fail("该成员不存在");
            if (ledTeams(c.user, w.organizationSeq).isEmpty()) return fail("该工作人员不是责任人");
            String phone = c.opt("phone"), type = c.opt("newServiceTypeId");
            if (!phone.isEmpty() && d.workers.stream().anyMatch(o -> o != w && o.organizationSeq.equals(w.organizationSeq) && o.phone.equals(phone)))
                return ok(1, "小区内已存在该联系方式");
            if (!type.isEmpty() && !type.equals(w.typeId)) {
                if (busy(w)) return ok(2, "该人员有处理任务，无法编辑");
                if (typeName(type) == null) throw new Bad("参数格式错误newServiceTypeId");
                w.typeId = type;
            }
            if (!c.opt("name").isEmpty()) w.name = c.opt("name");
            if (!c.opt("sex").isEmpty()) w.sex = c.opt("sex");
            if (!phone.isEmpty()) w.phone = phone;
            if (!c.opt("url").isEmpty() && !c.opt("url").equals("null")) w.url = c.opt("url");
            return ok(0, "保存成功");
        });
        on(true, "tsms", "delWorkPeople", c -> {
            Worker w = worker(c.req("peopleId"));
            if (w == null) return fail("该成员不存在");
            if (ledTeams(c.user, w.organizationSeq).isEmpty()) return fail("该工作人员不是责任人");
            if (busy(w)) return ok(1, "该人员有任务处理，无法删除");
            d.workers.remove(w);
            return ok(0, "删除成功");
        });
    }

    Repair repair(String id) { return d.repairs.stream().filter(r -> r.id.equals(id)).findFirst().orElse(null); }

    Complaint complaint(String id) { return d.complaints.stream().filter(b -> b.id.equals(id)).findFirst().orElse(null); }
}
