// Stand-in for the app's backend: the HTTP endpoints (accounts, PPTs, NPPs, albums, tags, live rooms, pages).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import backend.Server.Raw;
import backend.Server.Refusal;
import backend.Server.Req;
import backend.Server.Upload;

/**
 * All endpoints over in-memory data. Field names of the data classes are the JSON keys the app's beans read.
 */
final class Api {

    /**
     * Dispatches each request by its path inside one synchronized handle call, so the in-memory
     * maps are read and changed by only one request at a time. Login, verification-code,
     * registration, third-party login, the player and the /files/, /deck/, /html/ and /static/
     * paths are answered without a token; every other path first looks the token up in tokens and
     * throws a Refusal with 401 when it finds no user. A single seq counter numbers users, PPTs,
     * directories, albums, NPPs, live rooms, live ids and stored file names, so no two of these
     * share an id. The view methods (profile, nppView, albumView, dirView) recompute derived
     * fields on the stored objects themselves before returning them. Uploads are written under the
     * data folder's files/ and decks/ID folders and served back through /files/ and /deck/;
     * /html/MD5 resolves to the last PPT in insertion order with that md5.
     */
    static final class User {
        int userId;
        String username;
        String nickname;
        String headerUrl = "";
        String backgroundUrl = "";
        String signature = "";
        String description = "";
        int sex, nppNum, pptNum, albumNum;
        String birthday = "";
        String location = "";
        int enterpriseId;
        transient String salt;
        transient String hash;
        final transient List<String> tags = new ArrayList<>();
    }

    static class Owned {
        int userId;
    }

    static final class Ppt extends Owned {
        int pptId, directoryId, pageAmount, size, playNum, favoriteNum;
        String filename, status, thumb, thumbMedium, thumbLarge, htmlUrl, md5, privateKey = "";
        long uploadTime;
        boolean favorite;
        transient List<String> pages = new ArrayList<>();
    }

    static final class Npp extends Owned {
        int nppId, pptId, albumId, pageAmount, playNum, audioSize, audioLength;
        String title, description, nickname, headerUrl, thumb, thumbMedium, thumbEditor, thumbLarge, htmlUrl, md5;
        String audioUrl, audioUrlMp3, privateKey = "", firstClassCategory, tagNames, actionList, albumName;
        double price;
        long createTime, uploadTime;
    }

    static final class Album extends Owned {
        int albumId, nppNum;
        String title, thumb;
        long createTime;
        transient String cover;
    }

    static final class Dir extends Owned {
        int directoryId, pptNum;
        String directoryName, directoryThumb;
        long createTime;
    }

    static final class Room extends Owned {
        long roomId;
        int liveRoomId, nppId;
        String roomName, roomDescription, liveId, liveKey, roomAddress, status;
        long liveTime;
    }

    private final Server server;
    private final SecureRandom random = new SecureRandom();
    private int seq;
    private final Map<Integer, User> users = new HashMap<>();
    private final Map<String, User> byPhone = new HashMap<>();
    private final Map<String, User> byOpenId = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<Integer, Ppt> ppts = new LinkedHashMap<>();
    private final Map<Integer, Npp> npps = new LinkedHashMap<>();
    private final Map<Integer, Album> albums = new LinkedHashMap<>();
    private final Map<Integer, Dir> dirs = new LinkedHashMap<>();
    private final Map<Long, Room> rooms = new LinkedHashMap<>();

    Api(Server server) {
        this.server = server;
    }

    synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    synchronized Object handle(Req r) {
        String path = r.path;
        switch (path) {
            case "/api/login":
                return login(r);
            case "/api/register/sendVerificationCodeForRegister":
                return sendCode(r, true);
            case "/api/login/sendVerificationCodeForForgetPassword":
                return sendCode(r, false);
            case "/api/register/validateVCAndUpdatePasswordForRegister":
                return register(r);
            case "/api/login/validateVCAndUpdatePasswordForForgetPassword":
                return resetPassword(r);
            case "/api/wechat/appLogin":
                return thirdLogin(r, "wechat");
            case "/tencent/qqAppLogin":
                return thirdLogin(r, "qq");
            case "/weibo/appLogin":
                return thirdLogin(r, "weibo");
            case "/npp/player2Mobile1":
                return player(r);
            default:
        }
        if (path.startsWith("/files/")) return file(new File(server.dataDir, "files"), path.substring(7));
        if (path.startsWith("/deck/")) return deck(r, path.substring(6));
        if (path.startsWith("/html/")) return htmlDir(r, path.substring(6));
        if (path.startsWith("/static/")) return www(path.substring(8).replace("controlWrapper1.", "controlWrapper."));
        r.user = r.token != null ? tokens.get(r.token) : null;
        if (r.user == null) throw new Refusal(401, "请先登录");
        User u = r.user;
        switch (path) {
            case "/app/contact":
                return contact(r);
            case "/income":
                return income(u);
            case "/api/user":
                return userInfo(r);
            case "/logout":
                tokens.remove(r.token);
                return "退出成功";
            case "/api/user/updateNickname":
                u.nickname = required(r, "nickname");
                return "修改成功";
            case "/api/user/updateSignature":
                u.signature = r.p.containsKey("signature") ? r.get("signature") : "";
                return "修改成功";
            case "/api/user/updateSex":
                int sex = num(r, "sex");
                if (sex != 0 && sex != 1) throw new Refusal(400, "性别不正确");
                u.sex = sex;
                return "修改成功";
            case "/api/user/updateBirthday":
                String birthday = required(r, "birthday");
                if (!birthday.matches("\\d{7,8}")) throw new Refusal(400, "生日格式不正确");
                u.birthday = birthday;
                return "修改成功";
            case "/api/user/updateLocation":
                u.location = required(r, "location");
                return "修改成功";
            case "/api/user/updateHeader":
                u.headerUrl = store(upload(r));
                return null;
            case "/api/updateBackground":
                u.backgroundUrl = store(upload(r));
                return null;
            case "/api/user/feedback":
                feedback(u, required(r, "content"), r.get("type"), r.get("platform"), r.get("version"));
                return "反馈成功";
            case "/api/npp/universalImageUpload":
            case "/api/feedback":
                Map<String, Object> url = new LinkedHashMap<>();
                url.put("url", store(upload(r)));
                return url;
            default:
        }
        if (path.startsWith("/api/ppt")) return pptApi(r, u);
        if (path.startsWith("/api/npp")) return nppApi(r, u);
        throw new Refusal(404, "接口不存在: " + path);
    }

    // ---------------------------------------------------------------- accounts

    private Object login(Req r) {
        User u = byPhone.get(required(r, "account"));
        if (u == null || !hash(u.salt, required(r, "password")).equals(u.hash)) throw new Refusal(400, "账号或密码错误");
        return session(u);
    }

    private Object sendCode(Req r, boolean register) {
        String phone = required(r, "phoneNumber");
        if (!phone.matches("\\d{5,15}")) throw new Refusal(400, "请输入正确的手机号");
        if (register && byPhone.containsKey(phone)) throw new Refusal(400, "该手机号已注册");
        if (!register && !byPhone.containsKey(phone)) throw new Refusal(400, "该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("code for " + phone + ": " + code);
        return "验证码已发送";
    }

    private void checkCode(String phone, Req r) {
        String code = codes.get(phone);
        if (code == null || !code.equals(r.get("code"))) throw new Refusal(400, "验证码错误");
    }

    private Object register(Req r) {
        String phone = required(r, "phoneNumber");
        checkCode(phone, r);
        if (byPhone.containsKey(phone)) throw new Refusal(400, "该手机号已注册");
        String password = password(r);
        User u = newUser("用户" + phone.substring(Math.max(0, phone.length() - 4)));
        u.username = phone;
        u.enterpriseId = opt(r, "enterpriseId", 0);
        setPassword(u, password);
        byPhone.put(phone, u);
        codes.remove(phone);
        return session(u);
    }

    private Object resetPassword(Req r) {
        String phone = required(r, "phoneNumber");
        checkCode(phone, r);
        User u = byPhone.get(phone);
        if (u == null) throw new Refusal(400, "该手机号未注册");
        setPassword(u, password(r));
        codes.remove(phone);
        tokens.values().removeIf(x -> x == u);
        return profile(u);
    }

    private Object thirdLogin(Req r, String platform) {
        String openid = first(r, "openid", "openId", "uid", "unionid");
        if (openid == null) throw new Refusal(400, "缺少 openid");
        User u = byOpenId.get(platform + ":" + openid);
        if (u == null) {
            String name = first(r, "nickname", "userName", "name");
            u = newUser(name != null ? name : ("wechat".equals(platform) ? "微信用户" : "qq".equals(platform) ? "QQ用户" : "微博用户"));
            String head = first(r, "headerUrl", "headimgurl", "iconurl");
            if (head != null) {
                u.headerUrl = head.replaceFirst("^https?:", "");
            }
            byOpenId.put(platform + ":" + openid, u);
        }
        return session(u);
    }

    private User newUser(String nickname) {
        User u = new User();
        u.userId = ++seq;
        u.nickname = nickname;
        users.put(u.userId, u);
        return u;
    }

    private static String password(Req r) {
        String password = required(r, "newPassword");
        if (password.length() < 6) throw new Refusal(400, "密码至少6位");
        return password;
    }

    private void setPassword(User u, String password) {
        u.salt = hex(bytes(16));
        u.hash = hash(u.salt, password);
    }

    private JsonObject session(User u) {
        String token = hex(bytes(16));
        tokens.put(token, u);
        JsonObject o = new Gson().toJsonTree(profile(u)).getAsJsonObject();
        o.addProperty("accessToken", token);
        o.addProperty("token", token);
        return o;
    }

    /** The user with the counts and the description (= signature) brought up to date. */
    private User profile(User u) {
        u.description = u.signature;
        u.nppNum = published(u.userId).size();
        u.pptNum = mine(ppts.values(), u.userId).size();
        u.albumNum = mine(albums.values(), u.userId).size();
        return u;
    }

    private Object userInfo(Req r) {
        int id = opt(r, "userId", r.user.userId);
        User u = users.get(id);
        if (u == null) throw new Refusal(404, "用户不存在");
        return profile(u);
    }

    private void feedback(User u, String content, String type, String platform, String version) {
        String line = System.currentTimeMillis() + "\t" + u.userId + "\t" + type + "\t" + platform + "\t" + version + "\t" + content.replace('\n', ' ') + "\n";
        try {
            Files.write(new File(server.dataDir, "feedback.txt").toPath(), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.out.println("feedback from " + u.userId + ": " + content);
    }

    // ---------------------------------------------------------------- PPTs and directories

    private Object pptApi(Req r, User u) {
        switch (r.path) {
            case "/api/ppt/uploadPpt": {
                Upload up = upload(r);
                Ppt p = new Ppt();
                p.pptId = ++seq;
                p.userId = u.userId;
                p.filename = up.filename;
                p.directoryId = opt(r, "directoryId", 0);
                p.size = up.data.length;
                p.md5 = hex(digest("MD5", up.data));
                p.uploadTime = System.currentTimeMillis();
                store(up);
                setPages(p, pagesOf(up));
                p.status = "CONVERTED";
                ppts.put(p.pptId, p);
                return p;
            }
            case "/api/ppt":
                if (r.p.containsKey("pptId")) return owned(ppts, num(r, "pptId"), u, "PPT");
                List<Ppt> list = mine(ppts.values(), u.userId);
                if (r.p.containsKey("directoryId")) {
                    int d = num(r, "directoryId");
                    list.removeIf(p -> p.directoryId != d);
                }
                list.sort(Comparator.comparingInt((Ppt p) -> p.pptId).reversed());
                return page(list, r);
            case "/api/ppt/directory":
                if ("POST".equals(r.method)) {
                    Dir d = new Dir();
                    d.directoryId = ++seq;
                    d.userId = u.userId;
                    d.directoryName = r.p.containsKey("directoryName") ? r.get("directoryName") : required(r, "name");
                    d.createTime = System.currentTimeMillis();
                    dirs.put(d.directoryId, d);
                    return dirView(d);
                }
                List<Object> out = new ArrayList<>();
                for (Dir d : mine(dirs.values(), u.userId)) {
                    out.add(dirView(d));
                }
                return out;
            case "/api/ppt/directory/delete": {
                // with a name the app uses it to rename; without one it deletes and moves the PPTs to the root
                Dir d = owned(dirs, num(r, "directoryId"), u, "目录");
                if (r.p.containsKey("name")) {
                    d.directoryName = required(r, "name");
                } else {
                    dirs.remove(d.directoryId);
                    for (Ppt p : ppts.values()) {
                        if (p.directoryId == d.directoryId) {
                            p.directoryId = 0;
                        }
                    }
                }
                return dirView(d);
            }
            case "/api/ppt/updateDirectoryThumb":
                owned(dirs, num(r, "directoryId"), u, "目录").directoryThumb = required(r, "thumbMedium");
                return "设置成功";
            case "/api/ppt/updateFilename": {
                Ppt p = owned(ppts, num(r, "pptId"), u, "PPT");
                p.filename = required(r, "filename");
                return p;
            }
            case "/api/ppt/delete": {
                Ppt p = owned(ppts, num(r, "pptId"), u, "PPT");
                ppts.remove(p.pptId);
                deleteTree(deckDir(p.pptId));
                return "删除成功";
            }
            case "/api/ppt/makePublic": {
                Ppt p = owned(ppts, num(r, "pptId"), u, "PPT");
                p.privateKey = "";
                return p;
            }
            case "/api/ppt/makePrivate": {
                Ppt p = owned(ppts, num(r, "pptId"), u, "PPT");
                p.privateKey = required(r, "privateKey");
                return p;
            }
            default:
                throw new Refusal(404, "接口不存在: " + r.path);
        }
    }

    private Dir dirView(Dir d) {
        d.pptNum = 0;
        for (Ppt p : ppts.values()) {
            if (p.directoryId == d.directoryId) {
                d.pptNum++;
            }
        }
        return d;
    }

    // ---------------------------------------------------------------- NPPs, albums, tags, live rooms

    private Object nppApi(Req r, User u) {
        switch (r.path) {
            case "/api/npp/addNpp": {
                Ppt p = owned(ppts, num(r, "pptId"), u, "PPT");
                return newNpp(u, p, r.p.containsKey("title") ? r.get("title") : p.filename);
            }
            case "/api/npp/addNppFromAlbum": {
                Ppt p = new Ppt();
                p.pptId = ++seq;
                p.userId = u.userId;
                p.md5 = required(r, "md5");
                p.filename = r.p.containsKey("title") && !r.get("title").isEmpty() ? r.get("title") : "相册" + p.pptId;
                p.uploadTime = System.currentTimeMillis();
                p.status = "CONVERTED";
                ppts.put(p.pptId, p);
                Npp n = newNpp(u, p, r.get("title"));
                n.md5 = p.md5;
                return n;
            }
            case "/api/npp/uploadImageFromAlbum": {
                Ppt p = owned(ppts, num(r, "pptId"), u, "PPT");
                List<Upload> pages = unzipImages(upload(r));
                if (pages.isEmpty()) throw new Refusal(400, "压缩包里没有图片");
                setPages(p, pages);
                return "上传成功，共" + pages.size() + "页";
            }
            case "/api/npp/uploadAudio": {
                Upload up = upload(r);
                String name = up.filename.replaceFirst("\\..*$", "");
                Npp n = owned(npps, r.p.containsKey("nppId") ? num(r, "nppId") : parse(name, "nppId"), u, "NPP");
                n.audioUrl = store(up);
                n.audioUrlMp3 = n.audioUrl;
                n.audioSize = up.data.length;
                return n.audioUrl;
            }
            case "/api/npp/updateNpp/V2":
            case "/api/npp/editNPP":
                return updateNpp(r, u, owned(npps, num(r, "nppId"), u, "NPP"));
            case "/api/npp":
                if (r.p.containsKey("nppId")) {
                    Npp n = npps.get(num(r, "nppId"));
                    if (n == null || (n.userId != u.userId && n.uploadTime == 0)) throw new Refusal(404, "NPP不存在");
                    return nppView(n);
                }
                return page(published(opt(r, "userId", u.userId)), r);
            case "/api/npp/nppsWithoutAlbum": {
                List<Npp> list = published(opt(r, "userId", u.userId));
                list.removeIf(n -> n.albumId != 0);
                return page(list, r);
            }
            case "/api/npp/getNppByAlbumId": {
                int albumId = num(r, "albumId");
                List<Npp> list = published(-1);
                list.removeIf(n -> n.albumId != albumId);
                return page(list, r);
            }
            case "/api/npp/delete": {
                Npp n = owned(npps, num(r, "nppId"), u, "NPP");
                npps.remove(n.nppId);
                return n;
            }
            case "/api/npp/updateLiveStatus": {
                int nppId = num(r, "nppId");
                int roomId = num(r, "roomId");
                String status = required(r, "status");
                for (Room room : rooms.values()) {
                    if (room.userId == u.userId && room.liveRoomId == roomId) {
                        room.status = status;
                        room.nppId = nppId;
                    }
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("nppId", nppId);
                m.put("roomId", roomId);
                m.put("status", status);
                return m;
            }
            case "/api/npp/getAlbumByUserId": {
                List<Object> out = new ArrayList<>();
                for (Album a : mine(albums.values(), opt(r, "userId", u.userId))) {
                    out.add(albumView(a));
                }
                return out;
            }
            case "/api/npp/createAlbum": {
                Album a = new Album();
                a.albumId = ++seq;
                a.userId = u.userId;
                a.title = required(r, "title");
                a.createTime = System.currentTimeMillis();
                albums.put(a.albumId, a);
                return albumView(a);
            }
            case "/api/npp/deleteAlbum": {
                Album a = owned(albums, num(r, "albumId"), u, "专辑");
                albums.remove(a.albumId);
                npps.values().removeIf(n -> n.albumId == a.albumId);
                return "删除成功";
            }
            case "/api/npp/updateAlbumThumb":
                owned(albums, num(r, "albumId"), u, "专辑").cover = required(r, "thumbMedium");
                return "设置成功";
            case "/api/npp/getTags": {
                Set<String> names = new LinkedHashSet<>(u.tags);
                for (Npp n : mine(npps.values(), u.userId)) {
                    if (n.tagNames != null) {
                        for (String t : n.tagNames.split(",")) {
                            if (!t.trim().isEmpty()) {
                                names.add(t.trim());
                            }
                        }
                    }
                }
                List<Object> out = new ArrayList<>();
                for (String t : names) {
                    out.add(Collections.singletonMap("tagName", t));
                }
                return out;
            }
            case "/api/npp/createTag": {
                String t = required(r, "tagName");
                if (!u.tags.contains(t)) u.tags.add(t);
                return u.tags.indexOf(t) + 1;
            }
            case "/api/npp/firstClassCategory": {
                Set<String> names = new LinkedHashSet<>();
                names.add("自媒体");
                for (Npp n : npps.values()) {
                    if (n.firstClassCategory != null && !n.firstClassCategory.isEmpty()) {
                        names.add(n.firstClassCategory);
                    }
                }
                return new ArrayList<>(names);
            }
            case "/api/npp/getAllRoom":
                return mine(rooms.values(), u.userId);
            case "/api/npp/addLiveRoom": {
                Room room = new Room();
                room.roomId = ++seq;
                room.liveRoomId = (int) room.roomId;
                room.userId = u.userId;
                room.roomAddress = "http:" + server.host() + "/npp/present2GuestA?roomId=" + room.roomId;
                rooms.put(room.roomId, room);
                return editRoom(r, room, true);
            }
            case "/api/npp/uodateLiveRoom":
                return editRoom(r, owned(rooms, (long) num(r, "roomId"), u, "直播间"), false);
            case "/api/npp/deleteLiveRoom":
                rooms.remove(owned(rooms, (long) num(r, "roomId"), u, "直播间").roomId);
                return "删除成功";
            case "/api/npp/addLive": {
                Room room = owned(rooms, (long) num(r, "roomId"), u, "直播间");
                room.nppId = owned(npps, num(r, "nppId"), u, "NPP").nppId;
                room.liveId = String.valueOf(++seq);
                room.liveKey = hex(bytes(8));
                room.status = "NOT_STARTING";
                return room;
            }
            default:
                throw new Refusal(404, "接口不存在: " + r.path);
        }
    }

    private Npp newNpp(User u, Ppt p, String title) {
        Npp n = new Npp();
        n.nppId = ++seq;
        n.pptId = p.pptId;
        n.userId = u.userId;
        n.title = title;
        n.md5 = p.md5;
        n.createTime = System.currentTimeMillis();
        npps.put(n.nppId, n);
        return nppView(n);
    }

    private Object updateNpp(Req r, User u, Npp n) {
        if (r.p.containsKey("title")) n.title = r.get("title");
        if (r.p.containsKey("description")) n.description = r.get("description");
        if (r.p.containsKey("audioSize")) n.audioSize = num(r, "audioSize");
        if (r.p.containsKey("audioLength")) n.audioLength = num(r, "audioLength");
        if (r.p.containsKey("firstClassCategory")) n.firstClassCategory = r.get("firstClassCategory");
        if (r.p.containsKey("tagNames")) n.tagNames = r.get("tagNames");
        if (r.p.containsKey("actionList")) n.actionList = r.get("actionList");
        if (r.p.containsKey("privateKey")) n.privateKey = r.get("privateKey").trim();
        if (r.p.containsKey("price")) n.price = Double.parseDouble(r.get("price"));
        if (r.p.containsKey("albumId")) n.albumId = opt(r, "albumId", 0) > 0 ? owned(albums, num(r, "albumId"), u, "专辑").albumId : 0;
        // isAbort "1" keeps it a draft; anything else publishes it
        if (!"1".equals(r.get("isAbort")) && n.uploadTime == 0) {
            n.uploadTime = System.currentTimeMillis();
        }
        return nppView(n);
    }

    /** Fills in what comes from the PPT, the album and the author. */
    private Npp nppView(Npp n) {
        Ppt p = ppts.get(n.pptId);
        if (p != null) {
            n.pageAmount = p.pageAmount;
            n.thumb = p.thumb;
            n.thumbMedium = p.thumb;
            n.thumbEditor = p.thumb;
            n.thumbLarge = p.thumb;
            n.htmlUrl = p.htmlUrl;
        }
        Album a = albums.get(n.albumId);
        n.albumName = a != null ? a.title : null;
        User u = users.get(n.userId);
        n.nickname = u.nickname;
        n.headerUrl = u.headerUrl;
        return n;
    }

    /** Published NPPs, newest first; userId -1 = everybody's. */
    private List<Npp> published(int userId) {
        List<Npp> list = new ArrayList<>();
        for (Npp n : npps.values()) {
            if (n.uploadTime > 0 && (userId == -1 || n.userId == userId)) {
                list.add(nppView(n));
            }
        }
        list.sort(Comparator.comparingLong((Npp n) -> n.uploadTime).thenComparingInt(n -> n.nppId).reversed());
        return list;
    }

    /** The count of published NPPs and the thumb: the cover set by the app, else the first NPP's. */
    private Album albumView(Album a) {
        a.nppNum = 0;
        a.thumb = a.cover;
        for (Npp n : published(a.userId)) {
            if (n.albumId == a.albumId) {
                a.nppNum++;
                a.thumb = a.thumb != null ? a.thumb : n.thumb;
            }
        }
        return a;
    }

    private Room editRoom(Req r, Room room, boolean create) {
        if (create || r.p.containsKey("roomName")) room.roomName = required(r, "roomName");
        if (r.p.containsKey("roomDescription")) room.roomDescription = r.get("roomDescription");
        if (r.p.containsKey("liveTime")) room.liveTime = (long) Double.parseDouble(r.get("liveTime"));
        return room;
    }

    // ---------------------------------------------------------------- pages and files

    /** /deck/ID/index.html (the deck page), /deck/ID/pages.js (its page list), /deck/ID/pK.ext (pages). */
    private Object deck(Req r, String rest) {
        int slash = rest.indexOf('/');
        if (slash < 0) return notFound();
        String id = rest.substring(0, slash);
        Ppt p = id.matches("\\d+") ? ppts.get(Integer.parseInt(id)) : null;
        String name = rest.substring(slash + 1);
        if (p == null || !name.matches("|index.html|pages.js")) return file(p == null ? null : deckDir(p.pptId), name);
        if (!name.equals("pages.js")) return www("controlWrapper.html");
        Gson gson = new Gson();
        String js = "deckPages=" + gson.toJson(p.pages) + ";\n";
        Npp n = r.p.containsKey("nppId") ? npps.get(num(r, "nppId")) : null;
        if (n != null && n.pptId == p.pptId) {
            js += "deckAudio=" + gson.toJson(n.audioUrlMp3 != null ? "http:" + n.audioUrlMp3 : "") + ";\n";
            String actions;
            try {
                actions = new JsonParser().parse(n.actionList).getAsJsonArray().toString();
            } catch (RuntimeException e) {
                actions = "[]";
            }
            js += "deckActions=" + actions + ";\n";
        }
        return new Raw("application/javascript; charset=utf-8", js.getBytes(StandardCharsets.UTF_8));
    }

    /** /html/MD5/...: the deck of the newest PPT with that md5; data/pres/sbK.png is its page K. */
    private Object htmlDir(Req r, String rest) {
        int slash = rest.indexOf('/');
        Ppt p = null;
        for (Ppt x : ppts.values()) {
            if (slash > 0 && rest.substring(0, slash).equals(x.md5)) p = x;
        }
        if (p == null) return notFound();
        String name = rest.substring(slash + 1);
        if (name.matches("data/pres/sb\\d+\\.png")) {
            int k = Integer.parseInt(name.replaceAll("\\D", "")) - 1;
            if (k < 0 || k >= p.pages.size()) return notFound();
            name = p.pages.get(k);
        }
        return deck(r, p.pptId + "/" + name);
    }

    /** The published NPP as the deck page playing its audio. */
    private Object player(Req r) {
        Npp n = npps.get(num(r, "nppId"));
        if (n == null || n.uploadTime == 0) throw new Refusal(404, "NPP不存在");
        n.playNum++;
        Raw raw = new Raw("text/html", new byte[0]);
        raw.status = 302;
        raw.location = "/deck/" + n.pptId + "/index.html?nppId=" + n.nppId;
        return raw;
    }

    private Object contact(Req r) {
        String sent = "";
        if (r.p.containsKey("content") && !r.get("content").trim().isEmpty()) {
            feedback(r.user, r.get("content"), "CONTACT", "web", "");
            sent = "<p>已收到，我们会尽快联系你。</p>";
        }
        return html("联系客服", sent + "<form method='post'><input type='hidden' name='accessToken' value='" + esc(r.token)
                + "'><textarea name='content' rows='6' style='width:100%' placeholder='请描述你的问题和联系方式'></textarea>"
                + "<button type='submit'>提交</button></form>");
    }

    private Object income(User u) {
        StringBuilder rows = new StringBuilder();
        for (Npp n : published(u.userId)) {
            rows.append("<tr><td>").append(esc(n.title)).append("</td><td>").append(String.format("%.2f", n.price))
                    .append("</td><td>").append(n.playNum).append("</td></tr>");
        }
        return html("我的收入", "<p>" + esc(u.nickname) + " 累计收入 ¥0.00（暂无订单）</p>"
                + "<table border='1' cellpadding='4'><tr><th>有声PPT</th><th>价格</th><th>播放</th></tr>" + rows + "</table>");
    }

    private static Raw html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
        return new Raw("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }

    /** A file of stubs/backend/www (from the class path if packaged, else -Dbackend.www or stubs/backend/www). */
    private static Object www(String name) {
        if (!name.matches("[\\w.-]+")) return notFound();
        try (InputStream in = Api.class.getResourceAsStream("/backend/www/" + name)) {
            if (in != null) return new Raw(type(name), Server.readAll(in));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file(new File(System.getProperty("backend.www", "stubs/backend/www")), name);
    }

    private static Object file(File dir, String name) {
        File f = new File(String.valueOf(dir), name);
        if (dir == null || !name.matches("[\\w.-]+") || !f.isFile()) return notFound();
        try {
            return new Raw(type(name), Files.readAllBytes(f.toPath()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Raw notFound() {
        Raw raw = new Raw("text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        raw.status = 404;
        return raw;
    }

    private static String type(String name) {
        String ext = ext(name);
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "html": return "text/html; charset=utf-8";
            case "js": return "application/javascript; charset=utf-8";
            case "pdf": return "application/pdf";
            case "mp3": return "audio/mpeg";
            case "m4a": case "mp4": return "audio/mp4";
            case "amr": return "audio/amr";
            case "zip": return "application/zip";
            default: return "application/octet-stream";
        }
    }

    private static String ext(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    private static boolean isImage(String name) {
        return ext(name).matches("png|jpe?g|gif|webp|bmp");
    }

    private Upload upload(Req r) {
        Upload up = r.files.get("file");
        if (up == null || up.data.length == 0) throw new Refusal(400, "缺少文件");
        return up;
    }

    /** Saves an upload under the data folder's files/ and returns its scheme-less URL. */
    private String store(Upload up) {
        String name = (++seq) + "-" + up.filename.replaceAll("[^\\w.-]", "_");
        write(new File(server.dataDir, "files"), name, up.data);
        return server.host() + "/files/" + name;
    }

    private static void write(File dir, String name, byte[] data) {
        dir.mkdirs();
        try {
            Files.write(new File(dir, name).toPath(), data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private File deckDir(int pptId) {
        return new File(new File(server.dataDir, "decks"), String.valueOf(pptId));
    }

    /** Writes the pages as p0.ext, p1.ext, ... and points the PPT at them. */
    private void setPages(Ppt p, List<Upload> pages) {
        File dir = deckDir(p.pptId);
        deleteTree(dir);
        p.pages = new ArrayList<>();
        for (int i = 0; i < pages.size(); i++) {
            p.pages.add("p" + i + "." + ext(pages.get(i).filename));
            write(dir, p.pages.get(i), pages.get(i).data);
        }
        p.pageAmount = pages.size();
        p.thumb = server.host() + "/deck/" + p.pptId + "/p0." + ext(pages.get(0).filename);
        p.thumbMedium = p.thumb;
        p.thumbLarge = p.thumb;
        p.htmlUrl = server.host() + "/html/" + p.md5 + "/index.html";
    }

    /** The upload itself if it is an image, else one drawn page per slide (or the file as it is). */
    private static List<Upload> pagesOf(Upload up) {
        List<Upload> pages = new ArrayList<>();
        if (isImage(up.filename)) {
            pages.add(up);
            return pages;
        }
        try {
            if (System.getProperty("java.awt.headless") == null) {
                System.setProperty("java.awt.headless", "true");
            }
            int n = slideCount(up);
            for (int i = 0; i < n; i++) {
                BufferedImage im = new BufferedImage(1600, 900, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = im.createGraphics();
                g.setColor(new Color(0xF4F4F4));
                g.fillRect(0, 0, 1600, 900);
                g.setColor(new Color(0x2B5797));
                g.fillRect(0, 0, 1600, 24);
                g.setColor(new Color(0x222222));
                g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 64));
                FontMetrics fm = g.getFontMetrics();
                String title = up.filename + "  " + (i + 1) + "/" + n;
                g.drawString(title, Math.max(20, (1600 - fm.stringWidth(title)) / 2), 470);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(im, "png", out);
                Upload page = new Upload();
                page.filename = "p" + i + ".png";
                page.data = out.toByteArray();
                pages.add(page);
            }
        } catch (Throwable e) {
            pages.clear();
            pages.add(up);
        }
        return pages;
    }

    /** Slides of a .pptx (its ppt/slides/slideN.xml entries), pages of a .pdf, else one. */
    private static int slideCount(Upload up) {
        int n = 0;
        if (ext(up.filename).equals("pptx")) {
            try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(up.data))) {
                ZipEntry e;
                while ((e = in.getNextEntry()) != null) {
                    if (e.getName().matches("ppt/slides/slide\\d+\\.xml")) n++;
                }
            } catch (IOException e) {
                n = 0;
            }
        } else if (ext(up.filename).equals("pdf")) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("/Type\\s*/Page(?![a-zA-Z])")
                    .matcher(new String(up.data, StandardCharsets.ISO_8859_1));
            while (m.find()) n++;
        }
        return Math.max(1, n);
    }

    /** The images of a zip, in the order of the number after the last '-' of their names (md5-1.png, md5-2.png, ...). */
    private static List<Upload> unzipImages(Upload zip) {
        TreeMap<String, Upload> sorted = new TreeMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.data))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                String name = e.getName().substring(e.getName().lastIndexOf('/') + 1);
                if (e.isDirectory() || !isImage(name)) continue;
                Upload up = new Upload();
                up.filename = name;
                up.data = Server.readAll(in);
                String base = name.substring(0, name.lastIndexOf('.'));
                String k = base.substring(base.lastIndexOf('-') + 1);
                sorted.put(k.matches("\\d+") ? String.format("%09d", Long.parseLong(k)) : "~" + name, up);
            }
        } catch (IOException e) {
            throw new Refusal(400, "压缩包无法读取");
        }
        return new ArrayList<>(sorted.values());
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    // ---------------------------------------------------------------- helpers

    /** offset = index of the last item the app already has (-1 for the first page), limit = page size. */
    private static <T> List<T> page(List<T> list, Req r) {
        int from = Math.max(0, opt(r, "offset", -1) + 1);
        int limit = opt(r, "limit", 0);
        int to = limit > 0 ? Math.min(list.size(), from + limit) : list.size();
        return from >= to ? new ArrayList<T>() : new ArrayList<>(list.subList(from, to));
    }

    private static <T extends Owned> List<T> mine(Collection<T> all, int userId) {
        List<T> out = new ArrayList<>();
        for (T t : all) {
            if (t.userId == userId) {
                out.add(t);
            }
        }
        return out;
    }

    private static <T extends Owned> T owned(Map<?, T> all, Object id, User u, String what) {
        T t = all.get(id);
        if (t == null || t.userId != u.userId) throw new Refusal(404, what + "不存在");
        return t;
    }

    private static String required(Req r, String k) {
        String v = r.get(k);
        if (v == null || v.trim().isEmpty()) throw new Refusal(400, "缺少参数 " + k);
        return v.trim();
    }

    private static int num(Req r, String k) {
        return parse(required(r, k), k);
    }

    private static int opt(Req r, String k, int def) {
        String v = r.get(k);
        return v == null || v.trim().isEmpty() ? def : parse(v.trim(), k);
    }

    private static int parse(String v, String k) {
        try {
            return (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new Refusal(400, "参数不正确 " + k);
        }
    }

    private static String first(Req r, String... keys) {
        for (String k : keys) {
            if (r.get(k) != null && !r.get(k).trim().isEmpty()) return r.get(k).trim();
        }
        return null;
    }

    private byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static String hash(String salt, String password) {
        return hex(digest("SHA-256", (salt + ":" + password).getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }
}
