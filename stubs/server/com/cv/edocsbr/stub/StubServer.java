// Stand-in for the app's HTTP API server (app_api_v1), which can't be had here: a small working
// replacement on NanoHTTPD that answers every call the app makes from the data in seed.json, keeps
// what the app changes in memory, and serves one placeholder PNG for image URLs. Start it on a free
// loopback port and point the app at it with -Dedocs.baseurl=<baseUrl()>.
package com.cv.edocsbr.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class StubServer extends NanoHTTPD {

    /** A plain grey PNG: every image URL of the seed answers with it. */
    private static final byte[] PLACEHOLDER = placeholder();
    private static final String[] MONTHS = {"ม.ค.", "ก.พ.", "มี.ค.", "เม.ย.", "พ.ค.", "มิ.ย.", "ก.ค.", "ส.ค.", "ก.ย.", "ต.ค.", "พ.ย.", "ธ.ค."};

    /** Everything the server knows, as loaded from seed.json and changed since. */
    public final JsonObject data;
    /** Uploaded files by name, served under files/. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The one-time codes last sent to each phone. */
    public final Map<String, String> otps = new ConcurrentHashMap<>();
    private final Random random = new Random();

    public StubServer() {
        super("127.0.0.1", 0);
        data = JsonParser.parseReader(new InputStreamReader(
                StubServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        Map<String, String> uploads = new HashMap<>();
        try {
            if (session.getMethod() == Method.POST) {
                // The app's multipart forms are UTF-8 without saying so; NanoHTTPD would read them as ASCII.
                String type = session.getHeaders().get("content-type");
                if (type != null && type.startsWith("multipart/form-data") && !type.contains("charset")) {
                    session.getHeaders().put("content-type", type + "; charset=UTF-8");
                }
                session.parseBody(uploads);
            }
            String path = session.getUri().substring(1);
            if (path.startsWith("files/")) {
                byte[] png = files.getOrDefault(path.substring(6), PLACEHOLDER);
                return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(png), png.length);
            }
            if (!path.startsWith("app_api_v1/")) {
                return newFixedLengthResponse(Response.Status.OK, MIME_HTML, "<html><body>" + path + "</body></html>");
            }
            String fn = path.substring("app_api_v1/".length());
            Map<String, String> params = session.getParms();
            JsonObject body = uploads.containsKey("postData") && !uploads.get("postData").isEmpty()
                    ? JsonParser.parseString(uploads.get("postData")).getAsJsonObject() : new JsonObject();
            params.forEach((k, v) -> {
                if (!body.has(k)) body.addProperty(k, v);
            });
            if (params.containsKey("redirect")) {
                Response redirect = newFixedLengthResponse(Response.Status.REDIRECT, MIME_HTML, "");
                redirect.addHeader("Location", params.get("redirect"));
                return redirect;
            }
            JsonElement reply = answer(fn, body, uploads);
            if (reply == null) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "unknown function " + fn);
            }
            String json = reply.toString().replace("{base}", baseUrl());
            return newFixedLengthResponse(Response.Status.OK, "application/json", json);
        } catch (IOException | ResponseException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
    }

    private JsonElement answer(String fn, JsonObject in, Map<String, String> uploads) throws IOException {
        switch (fn) {
            case "userLogin": return login(in);
            case "setNotiToken": {
                JsonObject u = first("users", q -> str(q, "id").equals(str(in, "uid")));
                if (u != null) u.addProperty("push_token", str(in, "token"));
                return status("success", "");
            }
            case "logout": return status("success", "");
            case "forgot_password":
                return first("users", u -> str(u, "email").equalsIgnoreCase(str(in, "email"))) != null
                        ? status("success", "ส่งลิงก์ตั้งรหัสผ่านใหม่ไปที่อีเมลแล้ว")
                        : status("failed", "ไม่พบอีเมลนี้ในระบบ");
            case "notiCount": {
                JsonObject out = new JsonObject();
                out.addProperty("countNoti", filter("notices", n -> str(n, "uid").equals(str(in, "uid")) && !n.get("read").getAsBoolean()).size());
                return out;
            }
            case "noticeList": {
                JsonArray out = filter("notices", n -> str(n, "uid").equals(str(in, "uid")));
                out.forEach(n -> n.getAsJsonObject().addProperty("read", true));
                return out;
            }
            case "bannerList": return page(array("banners"), in);
            case "messageList": return page(array("messages"), in);
            case "newsList": {
                String cid = "news_deposit".equals(str(in, "cmd")) ? "deposit" : str(in, "cid");
                return page(filter("news", n -> str(n, "cid").equals(cid)), in);
            }
            case "newsDetail": return byId("news", in);
            case "galleryList": return array("gallery");
            case "galleryDetail": return byId("gallery", in);
            case "importantPlaceList": return array("places");
            case "placeDetail": return byId("places", in);
            case "eventList": return array("events");
            case "eventDetail": return byId("events", in);
            case "categoryList": return array("provinces");
            case "patientList":
                return page(filter("patients", p -> str(p, "fullname").contains(str(in, "textSearch"))
                        || str(p, "citizen_id").contains(str(in, "textSearch"))), in);
            case "PatientDetail": return byId("patients", in);
            case "adminList": {
                String cid = str(in, "menu").isEmpty() ? "material" : str(in, "menu");
                return page(rows(filter("requests", r -> str(r, "cid").equals(cid)
                        && (str(r, "patient_name") + " " + fullname(str(r, "uid"))).contains(str(in, "textSearch")))), in);
            }
            case "followList": {
                boolean returns = "returnStatus".equals(str(in, "menu"));
                return page(rows(filter("requests", r -> str(r, "uid").equals(str(in, "uid"))
                        && (!returns || str(r, "cid").equals("material") && Integer.parseInt(str(r, "status")) >= 9))), in);
            }
            case "adminListDetail": {
                JsonObject r = request(str(in, "id"), str(in, "cid"));
                return r == null ? null : detail(r);
            }
            case "categoryMatList": {
                int current = str(in, "currentStatus").isEmpty() ? 1 : Integer.parseInt(str(in, "currentStatus"));
                JsonArray out = new JsonArray();
                for (JsonElement s : data.getAsJsonObject("statuses").getAsJsonArray(str(in, "cmd"))) {
                    if (Integer.parseInt(str(s.getAsJsonObject(), "id")) >= current) {
                        JsonObject item = new JsonObject();
                        item.addProperty("id", str(s.getAsJsonObject(), "id"));
                        item.addProperty("subject", str(s.getAsJsonObject(), "admin"));
                        out.add(item);
                    }
                }
                return out;
            }
            case "updateStatus": {
                JsonObject r = request(str(in, "id"), str(in, "cid"));
                if (r == null) return status("failed", "ไม่พบคำขอ");
                for (String key : new String[]{"status", "send_date", "return_date"}) {
                    if (!str(in, key).isEmpty()) r.addProperty(key, str(in, key));
                }
                return status("success", "");
            }
            case "add_sign": {
                JsonObject r = first("requests", q -> str(q, "uploadKey").equals(str(in, "uploadKey")));
                if (r == null || !uploads.containsKey("img")) return new JsonArray();
                String name = "sign_" + UUID.randomUUID() + ".png";
                files.put(name, Files.readAllBytes(Paths.get(uploads.get("img"))));
                String type = str(in, "type");
                String round = "returnStatus".equals(str(in, "menu")) ? "_return" : "";
                String field = "sign_" + type + round;
                r.addProperty(field, "{base}files/" + name);
                r.addProperty(field + "_date", today());
                if ("admin_approve".equals(type)) r.addProperty("status", "2");
                if ("nayok".equals(type)) {
                    r.addProperty("sign", "1");
                    r.addProperty("status", "3");
                }
                // A material request is handed over (9) or taken back (12) once both parties of that round have signed.
                if (("citizen".equals(type) || "admin".equals(type)) && "material".equals(str(r, "cid"))
                        && !str(r, "sign_citizen" + round).isEmpty() && !str(r, "sign_admin" + round).isEmpty()) {
                    r.addProperty("status", round.isEmpty() ? "9" : "12");
                }
                return status("success", "{base}files/" + name);
            }
            case "profileUpdate": {
                JsonObject u = first("users", q -> str(q, "id").equals(str(in, "uid")));
                if (u == null) return status("failed", "ไม่พบผู้ใช้");
                for (String key : new String[]{"fullname", "position", "citizen_id", "government", "province", "address", "gender"}) {
                    u.addProperty(key, str(in, key));
                }
                if (uploads.containsKey("img0")) {
                    String name = "avatar_" + str(in, "uid") + ".png";
                    files.put(name, Files.readAllBytes(Paths.get(uploads.get("img0"))));
                    u.addProperty("avatar", "{base}files/" + name);
                }
                return status("success", "แก้ไขข้อมูลเรียบร้อยแล้ว");
            }
            case "getImage": {
                JsonArray out = new JsonArray();
                for (String set : new String[]{"news", "gallery", "places", "events"}) {
                    JsonObject item = first(set, q -> str(q, "table").equals(str(in, "table")) && str(q, "uploadKey").equals(str(in, "uploadKey")));
                    if (item != null) out.addAll(item.getAsJsonArray("img"));
                }
                return out;
            }
            case "requestOtp": {
                String code = String.format("%06d", random.nextInt(1000000));
                otps.put(str(in, "phone"), code);
                System.out.println("SMS to " + str(in, "phone") + ": your code is " + code);
                return status("success", "ส่งรหัส OTP ไปที่ " + str(in, "phone") + " แล้ว");
            }
            case "sendContactus": {
                if (str(in, "otp").isEmpty() || !str(in, "otp").equals(otps.get(str(in, "phone")))) {
                    return status("failed", "รหัส OTP ไม่ถูกต้อง");
                }
                otps.remove(str(in, "phone"));
                JsonObject m = new JsonObject();
                for (String key : new String[]{"uid", "phone", "subject", "description"}) m.addProperty(key, str(in, key));
                m.addProperty("status", "รอดำเนินการ");
                m.addProperty("color", "#F9A825");
                array("contactus").add(m);
                return status("success", "ส่งข้อความถึงเทศบาลเรียบร้อยแล้ว");
            }
            case "contactusList": return filter("contactus", m -> str(m, "uid").equals(str(in, "uid")));
            case "contactCity": return data.getAsJsonObject("city");
            default: return null;
        }
    }

    private JsonObject login(JsonObject in) {
        JsonObject u = first("users", q -> str(q, "username").equals(str(in, "username")) && str(q, "password").equals(str(in, "password")));
        JsonObject out = status(u == null ? "failed" : "success", u == null ? "ชื่อผู้ใช้หรือรหัสผ่านไม่ถูกต้อง" : "เข้าสู่ระบบสำเร็จ");
        out.addProperty("status_text", u == null ? "failed" : "success");
        if (u != null) {
            String token = UUID.randomUUID().toString();
            u.addProperty("authen_app_token", token);
            out.addProperty("id", str(u, "id"));
            out.addProperty("fullname", str(u, "fullname"));
            out.addProperty("userclass", str(u, "userclass"));
            out.addProperty("authen_app_token", token);
        }
        return out;
    }

    /** A request as a list row: its names and colour come from the status table of its cid. */
    private JsonArray rows(JsonArray requests) {
        JsonArray out = new JsonArray();
        for (JsonElement e : requests) {
            JsonObject r = e.getAsJsonObject();
            JsonObject s = status(r);
            JsonObject row = new JsonObject();
            row.addProperty("id", Integer.parseInt(str(r, "id")));
            row.addProperty("cate_name", str(r, "cate_name"));
            row.addProperty("fullname", fullname(str(r, "uid")));
            row.addProperty("status", str(s, "name"));
            row.addProperty("status_citizen", str(s, "citizen"));
            row.addProperty("color", str(s, "color"));
            row.addProperty("cid", str(r, "cid"));
            row.addProperty("sign", str(r, "sign"));
            out.add(row);
        }
        return out;
    }

    private JsonObject detail(JsonObject r) {
        JsonObject s = status(r);
        JsonObject out = new JsonObject();
        for (String key : new String[]{"create_date", "cate_name", "patient_name", "patient_citizen_id", "address", "patient_age",
                "status", "patient_id_card_img", "patient_doc_prove_img", "latitude", "longitude", "send_date", "return_date",
                "sign_citizen", "sign_admin", "sign_citizen_return", "sign_admin_return", "sign_citizen_date", "sign_admin_date",
                "sign_citizen_return_date", "sign_admin_return_date", "cid", "uploadKey", "car_date", "car_time"}) {
            out.addProperty(key, str(r, key));
        }
        JsonObject user = first("users", u -> str(u, "id").equals(str(r, "uid")));
        out.addProperty("fullname", str(user, "fullname"));
        out.addProperty("phone", str(user, "phone"));
        out.addProperty("status_name", str(s, "name"));
        out.addProperty("status_name_admin", str(s, "admin"));
        out.addProperty("color", str(s, "color"));
        out.addProperty("send_date_thai", thaiDate(str(r, "send_date")));
        out.addProperty("return_date_thai", thaiDate(str(r, "return_date")));
        return out;
    }

    private JsonObject status(JsonObject request) {
        for (JsonElement s : data.getAsJsonObject("statuses").getAsJsonArray(str(request, "cid"))) {
            if (str(s.getAsJsonObject(), "id").equals(str(request, "status"))) return s.getAsJsonObject();
        }
        return new JsonObject();
    }

    private JsonObject request(String id, String cid) {
        return first("requests", r -> str(r, "id").equals(id) && (cid.isEmpty() || str(r, "cid").equals(cid)));
    }

    private String fullname(String uid) {
        return str(first("users", u -> str(u, "id").equals(uid)), "fullname");
    }

    /** "dd-MM-yyyy" with a Buddhist-era year, as "d <month> yy". */
    static String thaiDate(String date) {
        if (date.isEmpty()) return "";
        String[] parts = date.split("-");
        return Integer.parseInt(parts[0]) + " " + MONTHS[Integer.parseInt(parts[1]) - 1] + " " + parts[2].substring(2);
    }

    private static String today() {
        java.time.LocalDate d = java.time.LocalDate.now();
        return String.format("%02d-%02d-%d", d.getDayOfMonth(), d.getMonthValue(), d.getYear() + 543);
    }

    private static byte[] placeholder() {
        BufferedImage image = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x90A4AE));
        g.fillRect(0, 0, 160, 100);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** start counts pages of rows: start=2, rows=30 gives rows 60 to 89. */
    private static JsonArray page(JsonArray all, JsonObject in) {
        int rows = in.has("rows") ? in.get("rows").getAsInt() : all.size();
        int from = (in.has("start") ? in.get("start").getAsInt() : 0) * rows;
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + rows); i++) out.add(all.get(i));
        return out;
    }

    private JsonObject byId(String set, JsonObject in) {
        return first(set, q -> str(q, "id").equals(str(in, "id")));
    }

    public JsonArray array(String set) {
        return data.getAsJsonArray(set);
    }

    public JsonObject first(String set, Predicate<JsonObject> test) {
        JsonArray found = filter(set, test);
        return found.size() == 0 ? null : found.get(0).getAsJsonObject();
    }

    /** Synchronized like serve, so a caller on another thread sees each request's changes whole. */
    public synchronized JsonArray filter(String set, Predicate<JsonObject> test) {
        JsonArray out = new JsonArray();
        for (JsonElement e : array(set)) {
            if (test.test(e.getAsJsonObject())) out.add(e);
        }
        return out;
    }

    public static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static JsonObject status(String status, String msg) {
        JsonObject out = new JsonObject();
        out.addProperty("status", status);
        out.addProperty("msg", msg);
        return out;
    }
}
