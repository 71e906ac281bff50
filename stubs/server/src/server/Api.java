// Stands in for the app's back-end API: the state and the answer of every path, seeded from seed.json.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public final class Api {
    static final String IMG = "http://img.decor-app.example";
    static final String WEB = "http://m.decor-app.example";

    /** A JSON object with a few typed getters. */
    public static final class M extends LinkedHashMap<String, Object> {
        private static final long serialVersionUID = 1L;

        M(Object... kv) {
            for (int i = 0; i < kv.length; i += 2) put((String) kv[i], kv[i + 1]);
        }

        public String s(String k) {
            Object v = get(k);
            return v == null ? null : v.toString();
        }

        M with(Object... kv) {
            for (int i = 0; i < kv.length; i += 2) put((String) kv[i], kv[i + 1]);
            return this;
        }

        int i(String k) {
            return num(s(k), 0);
        }

        double d(String k) {
            try {
                return Double.parseDouble(s(k));
            } catch (Exception e) {
                return 0;
            }
        }
    }

    private final List<M> users, captains, members, comments, replies, orders, banners, suits, singles, messages;
    private final List<M> collects = new ArrayList<M>(), feedback = new ArrayList<M>(), tokens = new ArrayList<M>(),
            events = new ArrayList<M>(), recs = new ArrayList<M>();
    private final List<List<Object>> cities, depts, nodes, styles, houseTypes, areas, colors, spaces, parts;
    private final M version;
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, String[]> codes = new HashMap<String, String[]>();
    private final Map<String, String> lastCode = new HashMap<String, String>();
    private final Set<String> useful = new HashSet<String>(), read = new HashSet<String>();
    private final List<byte[]> uploads = new ArrayList<byte[]>();
    private final Random rnd = new Random();
    private final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @SuppressWarnings("unchecked")
    Api(Map<String, Object> seed) {
        users = table(seed, "users");
        captains = table(seed, "captains");
        members = table(seed, "members");
        comments = table(seed, "comments");
        replies = table(seed, "replies");
        orders = table(seed, "orders");
        banners = table(seed, "banners");
        suits = table(seed, "suits");
        singles = table(seed, "singles");
        messages = table(seed, "messages");
        cities = (List<List<Object>>) seed.get("cities");
        depts = (List<List<Object>>) seed.get("depts");
        nodes = (List<List<Object>>) seed.get("nodes");
        styles = (List<List<Object>>) seed.get("styles");
        houseTypes = (List<List<Object>>) seed.get("houseTypes");
        areas = (List<List<Object>>) seed.get("areas");
        colors = (List<List<Object>>) seed.get("colors");
        spaces = (List<List<Object>>) seed.get("spaces");
        parts = (List<List<Object>>) seed.get("parts");
        version = new M();
        version.putAll((Map<String, Object>) seed.get("version"));
        for (M u : users) u.putAll(new M("headImg", IMG + "/img/head/" + u.s("uid") + "_200x200.png", "userType", "1", "memberid", ""));
        List<Object> texts = (List<Object>) seed.get("commentTexts"), names = (List<Object>) seed.get("commentUsers");
        for (int i = 0; i < comments.size(); i++) {
            M c = comments.get(i);
            c.putAll(new M("comment", texts.get(c.i("comment")), "userName", names.get(c.i("userName"))));
            c.putAll(new M("id", String.valueOf(i + 1), "type", "1", "author", null, "buildImgs", imgs("comment", String.valueOf(i + 1), c.i("imgs"))));
        }
        for (M r : replies) r.putAll(new M("type", "1", "creatorImg", IMG + "/img/head/reply_200x200.png"));
        for (M o : orders) o.putAll(new M("id", String.valueOf(orders.indexOf(o) + 1), "dptimes", "3", "dptype", "0", "classify", "0"));
        for (int i = 0; i < messages.size(); i++) messages.get(i).putAll(new M("id", String.valueOf(i + 1), "user", "", "type", "0"));
    }

    @SuppressWarnings("unchecked")
    private static List<M> table(Map<String, Object> seed, String key) {
        Map<String, Object> t = (Map<String, Object>) seed.get(key);
        List<Object> f = (List<Object>) t.get("fields");
        List<M> out = new ArrayList<M>();
        for (Object row : (List<Object>) t.get("rows")) {
            M m = new M();
            for (int i = 0; i < f.size(); i++) m.put((String) f.get(i), String.valueOf(((List<Object>) row).get(i)));
            out.add(m);
        }
        return out;
    }

    // ---- accessors for tests ----
    public synchronized String smsCode(String mobile) { return lastCode.get(mobile); }
    public synchronized M user(String mobile) { return find(users, "mobile", mobile); }
    public synchronized String uidOfSid(String sid) { return sessions.get(sid); }
    public List<M> users() { return Collections.unmodifiableList(users); }
    public List<M> comments() { return Collections.unmodifiableList(comments); }
    public List<M> orders() { return Collections.unmodifiableList(orders); }
    public List<M> collects() { return Collections.unmodifiableList(collects); }
    public List<M> messages() { return Collections.unmodifiableList(messages); }
    public List<M> feedback() { return Collections.unmodifiableList(feedback); }
    public List<M> tokens() { return Collections.unmodifiableList(tokens); }
    public List<M> events() { return Collections.unmodifiableList(events); }

    synchronized byte[] upload(String name) {
        int n = num(name.replaceAll("\\..*", ""), 0);
        return n > 0 && n <= uploads.size() ? uploads.get(n - 1) : null;
    }

    // ---- dispatch ----
    synchronized M handle(DecorServer.Req r) {
        String p = r.path;
        if (p.startsWith("/statistics/")) {
            M e = new M("event", p.substring(p.lastIndexOf('/') + 1).replace("?", ""), "time", now());
            e.putAll(r.params);
            e.put("tls", r.h("x-tls"));
            events.add(e);
            return ok();
        }
        if (p.startsWith("/debug/sms")) {
            String c = lastCode.get(r.p("mobile"));
            return c == null ? fail("FAIL", "no code sent to this mobile") : ok().with("data", c);
        }
        if (p.contains("/version/") || p.contains("checkVersion") || "bank_version".equals(r.p("openType"))) return version(r);
        if (!p.startsWith("/main/")) return fail("FAIL", "unknown path " + p);
        String sid = r.p("sid") != null ? r.p("sid") : r.h("sid");
        M u = sid == null || sessions.get(sid) == null ? null : find(users, "uid", sessions.get(sid));
        String who = u != null ? u.s("uid") : r.p("deviceId") != null ? r.p("deviceId") : r.h("deviceId") != null ? r.h("deviceId") : "anonymous";
        if (p.contains("/v/") && u == null) return fail("FAIL", "请先登录");
        switch (p.substring(5).trim()) {
            case "/user/sendsms": return sendSms(r);
            case "/user/reg": return register(r);
            case "/user/login": return login(r);
            case "/user/resetpwd": return resetPwd(r);
            case "/user/v/updatepwd": return updatePwd(r, u);
            case "/user/logout": if (sid != null) sessions.remove(sid); return ok();
            case "/user/v/updName": return updUser(r, u, null, false);
            case "/user/v/updHeadImg": return r.p("headImg") == null ? fail("PARAMETER_ERROR", "请选择头像") : updUser(r, u, r.p("headImg"), false);
            case "/user/v/updateuser": // an unchanged avatar comes back as its URL
                return updUser(r, u, r.p("base64img") != null && r.p("base64img").startsWith("http") ? null : r.p("base64img"), true);
            case "/user/feedback": return feedback(r, u, who);
            case "/user/cityList": return cityList();
            case "/shifu/shifulist": return captainList(r);
            case "/shifu/shifudetail": return captainDetail(r, who);
            case "/shifu/shifuschema": return team(r);
            case "/shifu/comment": return commentList(r, who);
            case "/shifu/commentext": return replyList(r);
            case "/shifu/v/addcommentext": return addReply(r, u);
            case "/shifu/useful": return toggleUseful(r, who);
            case "/shifu/v/addcomment": return addComment(r, u);
            case "/shifu/commentlist": return oldCommentList(r, who);
            case "/shifu/v/checkcomment": return ok().with("data", String.valueOf(remaining(u, r.p("uid"))));
            case "/order/v/validateOrder": return validateOrder(r, u);
            case "/order/selzxStyle": return ok().with("data", decorateTypes(styles, "style"));
            case "/order/selzxType": return ok().with("data", decorateTypes(houseTypes, "type"));
            case "/order/v/addBid": return addBid(r, u);
            case "/order/v/orderList": return ok().with("zxlist", records(u, "zx", false), "tjlist", records(u, "tj", false));
            case "/order/v/selOrderAll": return ok().with("data", new M("zxlist", records(u, "zx", true), "tjlist", records(u, "tj", true)));
            case "/order/v/addOrder": return addOrder(r, u);
            case "/order/selxgt": return ok().with("data", suitsForStyle(r.p("style")));
            case "/xgt/getSuitXgtType": return ok().with("data", suitTypes());
            case "/xgt/getSingleXgtType": return ok().with("data", singleTypes(r.p("space"), r.p("part")));
            case "/xgt/suitXgt": return pictures(r, true);
            case "/xgt/singleXgt": return pictures(r, false);
            case "/xgt/suitXgtDetail": {
                M s = find(suits, "id", r.p("id"));
                return s == null ? fail("FAIL", "套图不存在") : ok().with("data", list(suitView(s, 0)));
            }
            case "/xgt/v/xgtCollect": return collect(r, u);
            case "/myCollect/v/getFirstList": return collectTypes(u);
            case "/myCollect/v/findByType": return collectList(r, u);
            case "/message/v/selMessageAll": return messageList(r, u);
            case "/message/v/selMessage": return messageDetail(r, u);
            case "/message/v/hasNoReadMsg": {
                int n = 0;
                for (M m : myMessages(u)) if (!read.contains(m.s("id") + "|" + u.s("uid"))) n++;
                return ok().with("data", String.valueOf(n));
            }
            case "/myInvite/v/invatation": return ok().with("data", new M("content", u.s("name") + "邀请您一起找靠谱装修工长，注册时填写邀请码 "
                    + u.s("myInvicode"), "logo", IMG + "/img/logo/app_200x200.png", "url", WEB + "/invite/?code=" + u.s("myInvicode")));
            case "/myInvite/v/query": return inviteList(r, u);
            case "/myLeaderRec/v/add": {
                M m = new M("uid", u.s("uid"), "createTime", now());
                m.putAll(r.params);
                m.remove("sid");
                recs.add(m);
                return ok();
            }
            case "/banner/findAll": {
                List<M> l = new ArrayList<M>();
                for (M b : banners) l.add(copy(b).with("img", IMG + "/img/banner/" + b.s("id") + "_720x300.png"));
                return ok().with("data", l);
            }
            case "/token/getToken": return token(r, u, who);
            default: return fail("FAIL", "unknown path " + p);
        }
    }

    // ---- account ----
    private M sendSms(DecorServer.Req r) {
        String mobile = trim(r.p("mobile")), flag = r.p("flag") == null ? "1" : r.p("flag");
        if (mobile == null || !mobile.matches("1\\d{10}")) return fail("PARAMETER_ERROR", "请输入正确的手机号");
        boolean known = find(users, "mobile", mobile) != null;
        if ("1".equals(flag) && known) return fail("ACCOUNT_REGISTERED", "该手机号已注册");
        if ("2".equals(flag) && !known) return fail("ACCOUNT_UNREGISTER", "该手机号未注册");
        String code = String.format("%06d", rnd.nextInt(1000000));
        codes.put(mobile + "/" + flag, new String[]{code, String.valueOf(System.currentTimeMillis() + 10 * 60000)});
        lastCode.put(mobile, code);
        System.out.println("[server] SMS to " + mobile + " (flag " + flag + "): verification code " + code);
        return ok();
    }

    private boolean codeOk(String mobile, String flag, String code) {
        String[] c = codes.get(mobile + "/" + flag);
        return c != null && c[0].equals(trim(code)) && Long.parseLong(c[1]) > System.currentTimeMillis();
    }

    private M register(DecorServer.Req r) {
        String mobile = trim(r.p("mobile")), pwd = r.p("pwd"), name = trim(r.p("name")), inv = trim(r.p("invitationCode"));
        if (mobile == null || !mobile.matches("1\\d{10}")) return fail("PARAMETER_ERROR", "请输入正确的手机号");
        if (find(users, "mobile", mobile) != null) return fail("ACCOUNT_REGISTERED", "该手机号已注册");
        if (!codeOk(mobile, "1", r.p("verifyCode"))) return fail("FAIL", "验证码错误或已过期");
        if (pwd == null || pwd.length() < 6) return fail("PARAMETER_ERROR", "密码不能少于6位");
        if (name == null) return fail("PARAMETER_ERROR", "请输入昵称");
        M inviter = inv == null ? null : find(users, "myInvicode", inv.toUpperCase());
        if (inv != null && inviter == null) return fail("FAIL", "邀请码不存在");
        codes.remove(mobile + "/1");
        String uid = "u" + (users.size() + 1), code;
        do {
            code = "";
            for (int i = 0; i < 6; i++) code += "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(rnd.nextInt(32));
        } while (find(users, "myInvicode", code) != null);
        M u = new M("uid", uid, "mobile", mobile, "pwd", pwd, "name", name, "city", "", "myInvicode", code,
                "inviterUid", inviter == null ? "" : inviter.s("uid"), "headImg", IMG + "/img/head/" + uid + "_200x200.png", "userType", "1", "memberid", "");
        users.add(u);
        message(uid, "注册成功", "欢迎您，" + name + "！您的邀请码是 " + code + "，邀请好友一起找靠谱工长。");
        return session(u, r);
    }

    private M login(DecorServer.Req r) {
        M u = find(users, "mobile", trim(r.p("mobile")));
        if (u == null) return fail("ACCOUNT_UNREGISTER", "该手机号未注册");
        if (r.p("pwd") == null || !u.s("pwd").equals(r.p("pwd"))) return fail("FAIL", "密码错误");
        return session(u, r);
    }

    private M session(M u, DecorServer.Req r) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, u.s("uid"));
        return ok().with("data", userData(u).with("sid", sid, "device", "android", "deviceId", r.p("deviceId") == null ? r.h("deviceId") : r.p("deviceId")));
    }

    private M userData(M u) {
        M d = copy(u).with("headimg", u.s("headImg"), "team", "", "loginType", "1", "verifyCode", "");
        d.remove("pwd");
        return d;
    }

    private M resetPwd(DecorServer.Req r) {
        String mobile = trim(r.p("mobile")), pwd = r.p("pwd");
        M u = find(users, "mobile", mobile);
        if (u == null) return fail("ACCOUNT_UNREGISTER", "该手机号未注册");
        if (!codeOk(mobile, "2", r.p("verifyCode"))) return fail("FAIL", "验证码错误或已过期");
        if (pwd == null || pwd.length() < 6) return fail("PARAMETER_ERROR", "密码不能少于6位");
        codes.remove(mobile + "/2");
        u.put("pwd", pwd);
        return ok();
    }

    private M updatePwd(DecorServer.Req r, M u) {
        String pwd = r.p("newpwd");
        if (!u.s("pwd").equals(r.p("oldpwd"))) return fail("FAIL", "原密码错误");
        if (pwd == null || pwd.length() < 6) return fail("PARAMETER_ERROR", "密码不能少于6位");
        u.put("pwd", pwd);
        return ok();
    }

    private M updUser(DecorServer.Req r, M u, String img, boolean full) {
        if (img != null) {
            String url = store(img);
            if (url == null) return fail("PARAMETER_ERROR", "图片格式不正确");
            u.put("headImg", url);
        } else if (!full && trim(r.p("name")) == null) {
            return fail("PARAMETER_ERROR", "请输入昵称");
        }
        if (trim(r.p("name")) != null) u.put("name", trim(r.p("name")));
        return ok().with("data", full ? userData(u) : new M("uid", u.s("uid"), "name", u.s("name"), "headimg", u.s("headImg")));
    }

    private M feedback(DecorServer.Req r, M u, String who) {
        if (trim(r.p("content")) == null) return fail("PARAMETER_ERROR", "请输入反馈内容");
        feedback.add(new M("who", who, "uid", u == null ? "" : u.s("uid"), "content", r.p("content"), "email", r.p("email"), "createTime", now()));
        return ok();
    }

    private M cityList() {
        List<M> hot = new ArrayList<M>();
        Map<String, List<M>> groups = new java.util.TreeMap<String, List<M>>();
        for (List<Object> c : cities) {
            if (Long.valueOf(1).equals(c.get(2))) hot.add(new M("name", c.get(0)));
            if (!groups.containsKey(c.get(1))) groups.put((String) c.get(1), new ArrayList<M>());
            groups.get(c.get(1)).add(new M("name", c.get(0)));
        }
        List<M> l = new ArrayList<M>();
        for (Map.Entry<String, List<M>> e : groups.entrySet()) l.add(new M("initial", e.getKey(), "list", e.getValue()));
        return ok().with("hotCityList", hot, "cityList", l);
    }

    // ---- captains ----
    private M captain(String key) {
        M c = find(captains, "uid", key);
        return c != null ? c : find(captains, "id", key);
    }

    private List<M> commentsOf(String uid) {
        List<M> l = new ArrayList<M>();
        for (M c : comments) if (c.s("uid").equals(uid)) l.add(c);
        Collections.sort(l, (a, b) -> a.s("createTime").equals(b.s("createTime")) ? b.i("id") - a.i("id") : b.s("createTime").compareTo(a.s("createTime")));
        return l;
    }

    private static String avg(List<M> l, String... keys) {
        double s = 0;
        for (M c : l) for (String k : keys) s += c.d(k);
        return l.isEmpty() ? "0" : String.format("%.1f", s / l.size() / keys.length);
    }

    private M captainView(M c) {
        String uid = c.s("uid");
        List<M> cs = commentsOf(uid);
        String praise = avg(cs, "linkStar", "serveStar", "timeStar");
        int ord = c.i("baseOrders"), team = 0;
        for (M o : orders) if (uid.equals(o.s("captain"))) ord++;
        for (M m : members) if (m.s("memberId").equals(c.s("id"))) team++;
        M v = copy(c).with("logo", IMG + "/img/logo/" + uid + "_200x200.png", "register", c.s("name"), "praise", praise,
                "synthe", String.valueOf(Math.round(Double.parseDouble(praise) * 20)), "commentCount", String.valueOf(cs.size()),
                "count", String.valueOf(cs.size()), "orderNum", String.valueOf(ord), "total", String.valueOf(cs.size()),
                "schemaCount", String.valueOf(team), "buildStr", c.s("build"), "shareUrl", WEB + "/shifu/" + uid + "/",
                "description", c.s("name") + "工长，从业" + c.s("workYears") + "年，擅长" + c.s("ability") + "，主要服务" + c.s("scopeArea") + "。");
        v.remove("baseOrders");
        v.remove("build");
        return v;
    }

    private M captainList(DecorServer.Req r) {
        String city = city(r.p("city")), sort = r.p("params") == null ? "k1" : r.p("params");
        final List<M> l = new ArrayList<M>();
        for (M c : captains) if (city == null || city.equals(city(c.s("city")))) l.add(captainView(c));
        final String key = sort.startsWith("z") ? "orderNum" : sort.startsWith("w") ? "workYears" : sort.startsWith("j") ? "price" : "praise";
        final int dir = sort.endsWith("2") ? 1 : -1;
        Collections.sort(l, (a, b) -> {
            int t = Double.compare(a.d(key), b.d(key));
            if (t == 0 && key.equals("praise")) t = Double.compare(a.d("commentCount"), b.d("commentCount"));
            return t != 0 ? dir * t : a.i("id") - b.i("id");
        });
        return ok().with("data", page(l, num(r.p("pageIndex"), 0), num(r.p("pageSize"), 20)));
    }

    private List<M> team(M c) {
        List<M> l = new ArrayList<M>();
        for (M m : members)
            if (m.s("memberId").equals(c.s("id")))
                l.add(copy(m).with("department", m.s("dept"), "userImage", IMG + "/img/member/" + c.s("id") + "_" + members.indexOf(m) + "_160x160.png"));
        return l;
    }

    private M captainDetail(DecorServer.Req r, String who) {
        M c = captain(r.p("uid") != null ? r.p("uid") : r.p("memberId"));
        if (c == null) return fail("FAIL", "工长不存在");
        M v = captainView(c);
        List<M> cl = new ArrayList<M>();
        for (M cm : page(commentsOf(c.s("uid")), 0, 5)) cl.add(commentView(cm, who));
        M d = ok();
        d.putAll(v);
        return d.with("commentList", cl, "data", new M("shifudetail", v, "schemalist", team(c)));
    }

    private M team(DecorServer.Req r) {
        M c = captain(r.p("memberId") != null ? r.p("memberId") : r.p("uid"));
        if (c == null) return fail("FAIL", "工长不存在");
        List<M> t = team(c), l = new ArrayList<M>();
        for (List<Object> d : depts) {
            List<M> ms = new ArrayList<M>();
            for (M m : t) if (m.s("dept").equals(d.get(0))) ms.add(m);
            l.add(new M("dept", d.get(0), "icon", d.get(1), "list", ms.isEmpty() ? null : ms));
        }
        return ok().with("data", l);
    }

    // ---- comments ----
    private M commentView(M c, String who) {
        String key = c.s("id") + "|" + c.s("type") + "|";
        int n = 0, rc = 0;
        for (String s : useful) if (s.startsWith(key)) n++;
        for (M r : replies) if (r.s("commentId").equals(c.s("id")) && r.s("type").equals(c.s("type"))) rc++;
        M v = copy(c).with("commentId", c.s("id"), "usefulCount", String.valueOf(n), "count", String.valueOf(rc),
                "useful", useful.contains(key + who) ? "1" : "0");
        v.remove("imgs");
        v.remove("author");
        return v;
    }

    private M commentList(DecorServer.Req r, String who) {
        M c = captain(r.p("uid"));
        if (c == null) return fail("FAIL", "工长不存在");
        List<M> all = commentsOf(c.s("uid")), l = new ArrayList<M>();
        String node = r.p("node");
        for (M cm : all) if (node == null || "0".equals(node) || node.equals(cm.s("node"))) l.add(cm);
        List<M> out = new ArrayList<M>();
        for (M cm : page(l, num(r.p("pageIndex"), 0), num(r.p("pageSize"), 20))) out.add(commentView(cm, who));
        List<M> nl = new ArrayList<M>();
        for (List<Object> n : nodes) nl.add(new M("id", n.get(0), "name", n.get(1)));
        return ok().with("synthe", Math.round(Double.parseDouble(avg(all, "linkStar", "serveStar", "timeStar")) * 20),
                "linkStar", avg(all, "linkStar"), "serveStar", avg(all, "serveStar"), "timeStar", avg(all, "timeStar"),
                "count", l.size(), "nodeList", nl, "commentList", out);
    }

    private M replyList(DecorServer.Req r) {
        List<M> l = new ArrayList<M>();
        String type = r.p("type") == null ? "1" : r.p("type");
        for (M x : replies)
            if (x.s("commentId").equals(r.p("commentId")) && x.s("type").equals(type))
                l.add(copy(x).with("id", String.valueOf(replies.indexOf(x) + 1)));
        return ok().with("data", page(l, num(r.p("pageIndex"), 0), num(r.p("pageSize"), 200)));
    }

    private M addReply(DecorServer.Req r, M u) {
        M c = find(comments, "id", r.p("commentId"));
        if (c == null) return fail("FAIL", "评价不存在");
        if (trim(r.p("content")) == null) return fail("PARAMETER_ERROR", "请输入回复内容");
        replies.add(new M("commentId", c.s("id"), "creatorName", u.s("name"), "content", r.p("content"), "createTime", now(),
                "type", r.p("type") == null ? c.s("type") : r.p("type"), "creatorImg", u.s("headImg")));
        if (c.s("author") != null && !c.s("author").equals(u.s("uid")))
            message(c.s("author"), "您的评价有新回复", u.s("name") + " 回复了您的评价：" + r.p("content"));
        return ok();
    }

    private M toggleUseful(DecorServer.Req r, String who) {
        M c = find(comments, "id", r.p("commentId"));
        if (c == null) return fail("FAIL", "评价不存在");
        String key = c.s("id") + "|" + (r.p("type") == null ? c.s("type") : r.p("type")) + "|" + who;
        if (!useful.remove(key)) useful.add(key);
        return ok();
    }

    private M openOrder(M u, String captainUid) {
        if (u != null) for (M o : orders) if (o.s("user").equals(u.s("uid")) && o.s("captain").equals(captainUid) && o.i("dptimes") > 0) return o;
        return null;
    }

    private int remaining(M u, String key) {
        M c = captain(key);
        M o = c == null ? null : openOrder(u, c.s("uid"));
        return o == null ? 0 : o.i("dptimes");
    }

    private M addComment(DecorServer.Req r, M u) {
        M c = captain(r.p("uid"));
        if (c == null) return fail("FAIL", "工长不存在");
        if (trim(r.p("comment")) == null) return fail("PARAMETER_ERROR", "请输入评价内容");
        M o = openOrder(u, c.s("uid"));
        if (o == null) return fail("FAIL", "您没有可评价的预约");
        String classify = r.p("classify"), urls = "";
        String node = "2".equals(classify) ? "1" : classify != null ? "2" : String.valueOf(4 - o.i("dptimes"));
        if (r.p("imgFiles") != null)
            for (String b : r.p("imgFiles").split(",")) {
                String url = b.trim().isEmpty() ? null : store(b);
                if (url != null) urls += (urls.isEmpty() ? "" : "|") + url;
            }
        comments.add(new M("uid", c.s("uid"), "userName", u.s("name"), "node", node, "linkStar", star(r.p("linkStar")),
                "serveStar", star(r.p("serveStar")), "timeStar", star(r.p("timeStar")), "comment", r.p("comment"), "createTime", now(),
                "id", String.valueOf(comments.size() + 1), "type", "1", "author", u.s("uid"), "buildImgs", urls));
        int left = o.i("dptimes") - 1;
        o.put("dptimes", String.valueOf(left));
        o.put("dptype", left > 0 ? "1" : "2");
        return ok();
    }

    private M oldCommentList(DecorServer.Req r, String who) {
        M c = captain(r.p("uid"));
        if (c == null) return fail("FAIL", "工长不存在");
        boolean measure = "2".equals(r.p("classify"));
        List<M> l = new ArrayList<M>(), out = new ArrayList<M>();
        int mine = 0;
        for (M cm : commentsOf(c.s("uid"))) {
            if ("1".equals(cm.s("node")) == measure) l.add(cm);
            if (who.equals(cm.s("author"))) mine++;
        }
        for (M cm : page(l, num(r.p("pageIndex"), 0), num(r.p("pageSize"), 10))) {
            M a = cm.s("author") == null ? null : find(users, "uid", cm.s("author"));
            out.add(new M("comment", cm.s("comment"), "createTimeStr", cm.s("createTime"), "username", cm.s("userName"),
                    "logo", a != null ? a.s("headImg") : IMG + "/img/head/comment_200x200.png"));
        }
        return ok().with("count", l.size(), "myAllCount", mine, "data", out);
    }

    // ---- orders ----
    private String conflict(M u, M c) {
        for (M o : orders) {
            if (!o.s("user").equals(u.s("uid"))) continue;
            if (c != null && "zx".equals(o.s("kind")) && c.s("uid").equals(o.s("captain"))) return "ORDER_EXIT";
            if (c == null && "tj".equals(o.s("kind"))) return "BID_EXIT";
        }
        return null;
    }

    private M conflictReply(String code) {
        return fail(code, "ORDER_EXIT".equals(code) ? "您已预约过该工长，请耐心等待工长联系" : "您已提交过装修需求，请耐心等待客服联系");
    }

    private M validateOrder(DecorServer.Req r, M u) {
        M c = r.p("uid") == null ? null : captain(r.p("uid"));
        if (r.p("uid") != null && c == null) return fail("FAIL", "工长不存在");
        String code = conflict(u, c);
        return code == null ? ok() : conflictReply(code);
    }

    private M pick(String city) {
        M best = null;
        for (M c : captains)
            if (city == null || city.equals(city(c.s("city")))) {
                M v = captainView(c);
                if (best == null || v.d("praise") > best.d("praise")) best = v;
            }
        return best == null ? (city == null ? null : pick(null)) : captain(best.s("uid"));
    }

    private M newOrder(M u, M c, String kind, DecorServer.Req r) {
        M o = new M("user", u.s("uid"), "captain", c.s("uid"), "kind", kind, "style", r.p("style"), "houseType", r.p("houseType"),
                "areaVal", r.p("areaVal"), "createTime", now(), "id", String.valueOf(orders.size() + 1), "dptimes", "3", "dptype", "0",
                "classify", "0", "name", r.p("name"), "telephone", r.p("telephone"), "province", r.p("province"), "city", r.p("city"), "area", r.p("area"), "tls", r.h("x-tls"));
        orders.add(o);
        message(u.s("uid"), "预约成功", "您已成功预约" + c.s("name") + "工长（电话 " + c.s("registerMobile") + "），工长将尽快与您联系。");
        return o;
    }

    private M addBid(DecorServer.Req r, M u) {
        boolean generic = "2".equals(r.p("orderType")) || r.p("uid") == null;
        M c = generic ? null : captain(r.p("uid"));
        if (!generic && c == null) return fail("FAIL", "工长不存在");
        String code = conflict(u, c);
        if (code != null) return conflictReply(code);
        if (generic) c = pick(city(r.p("city") != null ? r.p("city") : u.s("city")));
        newOrder(u, c, generic ? "tj" : "zx", r);
        return ok().with("data", suitsForStyle(r.p("style")));
    }

    private M addOrder(DecorServer.Req r, M u) {
        M c = r.p("sfUid") != null ? captain(r.p("sfUid")) : r.p("memberId") != null ? captain(r.p("memberId")) : null;
        if ((r.p("sfUid") != null || r.p("memberId") != null) && c == null) return fail("FAIL", "工长不存在");
        if (c != null)
            for (M o : orders)
                if (o.s("user").equals(u.s("uid")) && "zx".equals(o.s("kind")) && c.s("uid").equals(o.s("captain"))) {
                    if (!"0".equals(o.s("classify"))) return fail("ORDER_EXIT", "您已申请过量房，请耐心等待工长联系");
                    o.put("classify", "1");
                    return ok();
                }
        String code = conflict(u, c);
        if (code != null) return conflictReply(code);
        newOrder(u, c != null ? c : pick(city(u.s("city"))), c != null ? "zx" : "tj", r);
        return ok();
    }

    private List<M> records(M u, String kind, boolean old) {
        List<M> l = new ArrayList<M>();
        for (M o : orders) {
            if (!o.s("user").equals(u.s("uid")) || !kind.equals(o.s("kind"))) continue;
            M c = captain(o.s("captain"));
            M v = new M("id", o.s("id"), "uid", c.s("uid"), "memberId", c.s("id"), "sfName", c.s("name"), "sfPhone", c.s("registerMobile"),
                    "sfLogo", IMG + "/img/logo/" + c.s("uid") + "_200x200.png", "createTimeStr", o.s("createTime"));
            if (old) v.put("classify", o.i("classify"));
            else v.putAll(new M("authentication", c.s("authentication"), "gold", c.s("gold"), "dptimes", o.s("dptimes"), "dptype", o.s("dptype")));
            l.add(0, v);
        }
        return l;
    }

    private List<M> decorateTypes(List<List<Object>> src, String kind) {
        List<M> l = new ArrayList<M>();
        for (List<Object> t : src) l.add(new M("id", t.get(0), "name", t.get(1), "field", IMG + "/img/" + kind + "/" + t.get(0) + "_300x200.png"));
        return l;
    }

    // ---- renderings ----
    private List<M> suitsForStyle(String style) {
        List<M> l = new ArrayList<M>();
        for (M s : suits) if (l.size() < 6 && (style == null || s.s("style").equals(style))) l.add(suitView(s, l.size()));
        return l.isEmpty() && style != null ? suitsForStyle(null) : l;
    }

    private M group(String id, String name, List<List<Object>> src, String keep, String sel) {
        List<M> l = new ArrayList<M>();
        l.add(new M("id", "0", "name", "不限", "field", "", "isSelect", sel == null));
        for (List<Object> t : src)
            if (keep == null || t.size() > 2 && keep.equals(t.get(2)))
                l.add(new M("id", t.get(0), "name", t.get(1), "field", t.size() > 2 && id.equals("color") ? t.get(2) : "", "isSelect", t.get(0).equals(sel)));
        return new M("id", id, "name", name, "typeList", l);
    }

    private List<M> suitTypes() {
        return list(group("style", "风格", styles, null, null), group("type", "户型", houseTypes, null, null),
                group("area", "面积", areas, null, null), group("color", "颜色", colors, null, null));
    }

    private List<M> singleTypes(String space, String part) {
        String partSpace = null;
        for (List<Object> p : parts) if (p.get(0).equals(part)) partSpace = (String) p.get(2);
        List<List<Object>> sp = new ArrayList<List<Object>>();
        for (List<Object> s : spaces) if (partSpace == null || partSpace.equals(s.get(0))) sp.add(s);
        return list(group("style", "风格", styles, null, null), group("space", "空间", sp, null, space),
                group("part", "局部", parts, space, part), group("color", "颜色", colors, null, null));
    }

    private M suitView(M s, int pos) {
        String id = s.s("id"), base = IMG + "/img/suit/" + id;
        List<String> pages = new ArrayList<String>();
        for (int k = 1; k <= s.i("pages"); k++) pages.add(base + "_" + k + "_800x600.png");
        return new M("id", id, "title", s.s("title"), "img", pages.get(0), "imgWater", pages.get(0), "smallImg", base + "_s_400x300.png",
                "width", 400, "height", 300, "bigWidth", 800, "bigHeight", 600, "suitId", num(id, 0), "position", pos, "start", pos,
                "count", pages.size(), "shareUrl", WEB + "/xgt/suit/" + id + "/", "detailList", pages);
    }

    private M singleView(M s, int pos) {
        String id = s.s("id"), base = IMG + "/img/single/" + id;
        int w = s.i("width"), h = s.i("height");
        String water = base + "_w_" + w + "x" + h + ".png";
        return new M("id", id, "title", s.s("title"), "img", base + "_" + w + "x" + h + ".png", "imgWater", water,
                "smallImg", base + "_s_" + w / 2 + "x" + h / 2 + ".png", "width", w / 2, "height", h / 2, "bigWidth", w, "bigHeight", h,
                "suitId", 0, "position", pos, "postion", pos, "start", pos, "count", 1, "shareUrl", WEB + "/xgt/single/" + id + "/",
                "detailList", list(water));
    }

    private M pictures(DecorServer.Req r, boolean suit) {
        String[] keys = suit ? new String[]{"style", "type", "area", "color"} : new String[]{"style", "space", "part", "color"};
        List<M> all = suit ? suits : singles, l = new ArrayList<M>();
        boolean filtered = false;
        for (String k : keys) filtered |= r.p(k) != null && !"0".equals(r.p(k));
        for (M s : all) {
            boolean okay = true;
            for (String k : keys) okay &= r.p(k) == null || "0".equals(r.p(k)) || r.p(k).equals(s.s(k));
            if (okay) l.add(s);
        }
        int start = num(r.p("start"), 0), count = num(r.p("count"), 20);
        M reply = ok();
        if (l.isEmpty() && filtered && start == 0) {
            l = all;
            reply = fail("RECOMMEND", "没有找到符合条件的效果图，为您推荐以下效果图");
        }
        List<M> out = new ArrayList<M>();
        for (M s : page(l, start, count)) out.add(suit ? suitView(s, start + out.size()) : singleView(s, start + out.size()));
        return reply.with("data", out);
    }

    // ---- collects ----
    private M collect(DecorServer.Req r, M u) {
        String type = r.p("type"), field = r.p("field");
        if (!"1".equals(type) && !"2".equals(type) || field == null) return fail("PARAMETER_ERROR", "参数错误");
        for (M c : collects)
            if (c.s("uid").equals(u.s("uid")) && c.s("type").equals(type) && c.s("field").equals(field)) return fail("XGT_COLLECT", "已收藏过");
        collects.add(new M("id", collects.size() + 1, "uid", u.s("uid"), "type", type, "field", field, "title", r.p("title"),
                "url", r.p("url"), "imgWidth", num(r.p("imgWidth"), 400), "imgHeight", num(r.p("imgHeight"), 300), "createTime", now()));
        return ok();
    }

    private List<M> myCollects(M u, String type) {
        List<M> l = new ArrayList<M>();
        for (M c : collects) if (c.s("uid").equals(u.s("uid")) && (type == null || c.s("type").equals(type))) l.add(0, c);
        return l;
    }

    private M collectTypes(M u) {
        List<M> l = new ArrayList<M>();
        String[] names = {"单图", "套图"};
        for (int t = 1; t <= 2; t++) {
            int n = myCollects(u, String.valueOf(t)).size();
            if (n > 0) l.add(new M("title", names[t - 1], "count", n, "type", t));
        }
        return ok().with("data", l);
    }

    private M collectList(DecorServer.Req r, M u) {
        int start = num(r.p("start"), 0);
        List<M> out = new ArrayList<M>();
        for (M c : page(myCollects(u, r.p("type")), start, num(r.p("pageSize"), 20))) {
            M s = "2".equals(c.s("type")) ? find(suits, "id", c.s("field")) : null;
            out.add(copy(c).with("content", "", "field2", "", "lastUpdateTime", c.s("createTime"), "valid", 1, "position", start + out.size(),
                    "shareUrl", s != null ? WEB + "/xgt/suit/" + s.s("id") + "/" : c.s("field"),
                    "detailList", s != null ? suitView(s, 0).get("detailList") : list("2".equals(c.s("type")) ? c.s("url") : c.s("field"))));
        }
        return ok().with("data", out);
    }

    // ---- messages, invites, tokens ----
    private void message(String uid, String title, String content) {
        messages.add(new M("title", title, "content", content, "createTime", now(), "id", String.valueOf(messages.size() + 1), "user", uid, "type", "1"));
    }

    private List<M> myMessages(M u) {
        List<M> l = new ArrayList<M>();
        for (M m : messages) if (m.s("user").isEmpty() || m.s("user").equals(u.s("uid"))) l.add(0, m);
        return l;
    }

    private M messageView(M m, M u, boolean content) {
        M v = new M("id", m.i("id"), "type", m.s("type"), "title", m.s("title"), "createTime", m.s("createTime"),
                "createTimeStr", m.s("createTime"), "isRead", read.contains(m.s("id") + "|" + u.s("uid")) ? 1 : 0);
        if (content) v.put("content", m.s("content"));
        return v;
    }

    private M messageList(DecorServer.Req r, M u) {
        List<M> out = new ArrayList<M>();
        for (M m : page(myMessages(u), num(r.p("pageIndex"), 0), num(r.p("pageSize"), 20))) out.add(messageView(m, u, false));
        return ok().with("data", out);
    }

    private M messageDetail(DecorServer.Req r, M u) {
        for (M m : myMessages(u))
            if (m.s("id").equals(r.p("messageId"))) {
                read.add(m.s("id") + "|" + u.s("uid"));
                return ok().with("data", messageView(m, u, true));
            }
        return fail("FAIL", "消息不存在");
    }

    private M inviteList(DecorServer.Req r, M u) {
        List<M> l = new ArrayList<M>();
        for (M f : users) if (u.s("uid").equals(f.s("inviterUid"))) l.add(new M("friendName", f.s("name"), "logo", f.s("headImg")));
        return ok().with("data", page(l, num(r.p("start"), 0), num(r.p("pageSize"), 20)));
    }

    private M token(DecorServer.Req r, M u, String who) {
        if (r.p("token") == null) return fail("PARAMETER_ERROR", "token为空");
        M t = find(tokens, "token", r.p("token"));
        if (t == null) tokens.add(t = new M("token", r.p("token")));
        t.put("deviceId", r.p("deviceId") != null ? r.p("deviceId") : r.h("deviceId"));
        if (u != null) t.put("uid", u.s("uid"));
        t.put("time", now());
        return ok();
    }

    private M version(DecorServer.Req r) {
        String pack = r.p("pack");
        if (pack != null && !pack.equals(version.s("pack"))) return fail("FAIL", "没有该应用的版本信息").with("flag", false);
        int have = num(r.p("vcode"), num(r.p("version"), 0)), v = version.i("version");
        String url = "http://download.decor-app.example/apk/master-" + v + ".apk";
        M d = copy(version).with("id", 1, "name", "装修工长", "versionId", v, "versionCode", String.valueOf(v), "audit", 0,
                "url", url, "code", "master");
        if ("bank_version".equals(r.p("openType"))) // the old screens show the text as it is
            d.put("instructions", d.s("instructions").replace("</p><p>", "\n").replaceAll("<[^>]+>", ""));
        return ok().with("msg", v > have ? "发现新版本" : "已是最新版本", "flag", v > have, "data", d);
    }

    /** Title of the plain page served for a web address the app opens. */
    static String pageTitle(String path) {
        String[][] t = {{"seepic", "看效果图"}, {"bjfa", "装修预算"}, {"article", "装修学堂"}, {"zxgs", "装修故事"}, {"jq", "0甲醛装修"},
                {"zxxd", "装修贷款"}, {"selMycouPon", "我的优惠券"}, {"selRecommendList", "我的推荐"}, {"recShow", "推荐工长"},
                {"selRecDetail", "推荐详情"}, {"addRec", "添加推荐"}, {"downLoad", "工长入驻"}, {"index", "首页"}, {"banner", "活动"},
                {"shifu", "工长详情"}, {"xgt", "效果图"}, {"invite", "邀请好友"}, {"agreement", "用户协议"}};
        for (String[] e : t) if (path.contains("/" + e[0])) return e[1];
        return "装修";
    }

    // ---- helpers ----
    private String store(String base64) {
        try {
            byte[] b = Base64.getMimeDecoder().decode(base64.replace(' ', '+'));
            if (b.length == 0) return null;
            uploads.add(b);
            return IMG + "/upload/" + uploads.size() + (b[0] == (byte) 0xFF ? ".jpg" : ".png");
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String imgs(String kind, String id, int n) {
        String s = "";
        for (int k = 1; k <= n; k++) s += (k > 1 ? "|" : "") + IMG + "/img/" + kind + "/" + id + "_" + k + "_600x450.png";
        return s;
    }

    private static String star(String v) {
        return String.valueOf(Math.max(1, Math.min(5, num(v, 5))));
    }

    private static String city(String c) {
        c = trim(c);
        return c == null ? null : c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
    }

    private String now() {
        return fmt.format(new Date());
    }

    static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static String trim(String s) {
        return s == null || s.trim().isEmpty() ? null : s.trim();
    }

    private static M find(List<M> l, String k, String v) {
        if (v != null) for (M m : l) if (v.equals(m.s(k))) return m;
        return null;
    }

    private static M copy(M m) {
        M c = new M();
        c.putAll(m);
        return c;
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> list(Object... items) {
        List<T> l = new ArrayList<T>();
        for (Object o : items) l.add((T) o);
        return l;
    }

    private static <T> List<T> page(List<T> l, int off, int size) {
        off = Math.max(0, Math.min(off, l.size()));
        return new ArrayList<T>(l.subList(off, Math.min(l.size(), off + (size > 0 ? size : 20))));
    }

    static M ok() {
        return new M("code", "SUCCESS", "msg", "成功");
    }

    static M fail(String code, String msg) {
        return new M("code", code, "msg", msg);
    }
}
