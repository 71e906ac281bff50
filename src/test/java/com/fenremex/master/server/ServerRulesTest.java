/*
 * Checks the test server's behaviour directly over HTTP, with no app code involved: session rules
 * for /v/ paths, paging of the captain list by item offset, state carried from one call to the
 * next, and how push tokens and statistics are recorded. Each request goes through a Proxy object
 * aimed at this class's own DecorServer on a free port. Because of that, the host in a URL only
 * has to be well formed, and the tests name several different hosts that all reach the same
 * server. post() fails the test on any status other than 200 and parses the body as a JSON object.
 * The users counter gives every registered user a distinct mobile within the run.
 */
package com.fenremex.master.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import server.Api;
import server.DecorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The server rules the app's jobs rest on, over HTTP through the server as proxy. The server is this class's
 * own, so the app tests' proxy setting and server state stay as they are.
 */
public class ServerRulesTest {
    /**
     * Started once before the first test and stopped after the last one.
     */
    private static DecorServer server;
    private static Proxy proxy;
    /**
     * Static because JUnit makes a new instance for each test, and the count must keep rising
     * across them so mobiles never repeat.
     */
    private static int users;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the server bind any free port; getPort() then reports the port it got.
        server = new DecorServer(0);
        // Passed to each openConnection call rather than set through the proxy system properties.
        proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.getPort()));
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /** POSTs a form (with an optional sid header) to whatever host is named and returns the parsed answer. */
    private static JSONObject post(String url, String form, String sidHeader) throws Exception {
        // Through an HTTP proxy the full URL is sent to the local server, whatever host it names.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(proxy);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
        if (sidHeader != null) {
            // The session can travel as this header instead of a sid form field;
            // aVPathRefusesWithoutAValidSession checks both ways.
            c.setRequestProperty("sid", sidHeader);
        }
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        // Checking the status first makes an HTTP error fail here, before getInputStream would
        // throw an IOException for it.
        assertEquals(200, c.getResponseCode());
        InputStream in = c.getInputStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            b.write(buf, 0, n);
        }
        in.close();
        // Every endpoint used below answers a JSON object, whose code field the tests compare.
        return JSON.parseObject(b.toString("UTF-8"));
    }

    private static JSONObject post(String url, String form) throws Exception {
        return post(url, form, null);
    }

    /** A fresh registered user's mobile; the password is "secret1". */
    private static String newUser() throws Exception {
        // 1370000 plus the counter padded to four digits; for example the first call gives
        // 13700000001 and the twelfth gives 13700000012.
        String mobile = "1370000" + String.format("%04d", ++users);
        assertEquals("SUCCESS", post("http://api.example/main/user/sendsms", "flag=1&mobile=" + mobile).getString("code"));
        // The verification code is read straight from the server's Api, which is what lets
        // registration go on without any message.
        String code = server.api().smsCode(mobile);
        JSONObject reg = post("http://main.decor-app.example/main/user/reg", "mobile=" + mobile + "&verifyCode=" + code
                + "&pwd=secret1&name=" + URLEncoder.encode("规则", "UTF-8"));
        assertEquals("SUCCESS", reg.getString("code"));
        return mobile;
    }

    private static String login(String mobile) throws Exception {
        // The sid inside the answer's data object is what the /v/ paths accept afterward.
        JSONObject r = post("http://main.example/main/user/login", "mobile=" + mobile + "&pwd=secret1&deviceId=d1");
        assertEquals("SUCCESS", r.getString("code"));
        return r.getJSONObject("data").getString("sid");
    }

    private static JSONArray captains(String city, String params, int offset, int size) throws Exception {
        // params and the offsets are sent as given; only the city is URL-encoded, since it is
        // non-ASCII text.
        return post("http://api.example/main/shifu/shifulist", "city=" + URLEncoder.encode(city, "UTF-8") + "&params=" + params
                + "&pageIndex=" + offset + "&pageSize=" + size).getJSONArray("data");
    }

    private static List<String> uids(JSONArray list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            out.add(list.getJSONObject(i).getString("uid"));
        }
        return out;
    }

    @Test
    public void aVPathRefusesWithoutAValidSession() throws Exception {
        String url = "http://main.decor-app.example/main/order/v/orderList";
        JSONObject none = post(url, "");
        assertEquals("FAIL", none.getString("code"));
        // With neither a sid field nor a header the answer is FAIL, with the message 请先登录.
        assertEquals("请先登录", none.getString("msg"));
        // A well-formed but unknown sid is refused the same way as a missing one.
        assertEquals("FAIL", post(url, "sid=0123456789abcdef").getString("code"));

        String sid = login(newUser());
        assertEquals("SUCCESS", post(url, "sid=" + sid).getString("code"));
        // The same sid sent only as the header passes as well.
        assertEquals("SUCCESS", post(url, "", sid).getString("code"));
        // a path without /v/ needs none
        assertEquals("SUCCESS", post("http://main.example/main/banner/findAll", "").getString("code"));

        assertEquals("SUCCESS", post("http://main.example/main/user/logout", "sid=" + sid).getString("code"));
        // After logout the same sid is refused, so logout ends the session on the server.
        assertEquals("FAIL", post(url, "sid=" + sid).getString("code"));
    }

    @Test
    public void theCaptainListPagesByItemOffset() throws Exception {
        List<String> all = uids(captains("深圳", "k1", 0, 100));
        // 深圳 has 26 captains for params k1; a page size of 100 fetches them all in one call.
        assertEquals(26, all.size());
        assertEquals(all.subList(0, 20), uids(captains("深圳", "k1", 0, 20)));
        // Offset 20 with size 20 returns only the 6 that remain, items 20 to 25.
        assertEquals(all.subList(20, 26), uids(captains("深圳", "k1", 20, 20)));
        // pageIndex counts items, not pages
        assertEquals(all.subList(5, 8), uids(captains("深圳", "k1", 5, 3)));
        // Offset 1 with size 20 gives items 1 through 20, a window that no page number could
        // produce.
        assertEquals(all.subList(1, 21), uids(captains("深圳", "k1", 1, 20)));
        // past the end: an empty list, never null
        assertEquals(0, captains("深圳", "k1", 26, 20).size());
        // A city with no captains also answers an empty array.
        assertEquals(0, captains("成都", "k1", 0, 20).size());
        // the city is the same with or without its trailing 市
        assertEquals(all, uids(captains("深圳市", "k1", 0, 100)));
    }

    @Test
    public void anAnswerReflectsAnEarlierCall() throws Exception {
        String sid = login(newUser());
        // The first 杭州 captain and its orderNum, taken before any booking.
        JSONObject before = captains("杭州", "k1", 0, 20).getJSONObject(0);
        String captain = before.getString("uid");
        // Before any booking, the server allows this user to book this captain.
        assertEquals("SUCCESS", post("http://main.example/main/order/v/validateOrder", "uid=" + captain, sid).getString("code"));

        String booking = "sid=" + sid + "&uid=" + captain + "&orderType=1&name=" + URLEncoder.encode("规则", "UTF-8")
                + "&telephone=13700000000&style=1&houseType=1&areaVal=90&city=" + URLEncoder.encode("杭州", "UTF-8");
        assertEquals("SUCCESS", post("http://main.example/main/order/v/addBid", booking).getString("code"));

        JSONObject after = null;
        // The captain is found again by uid rather than by position.
        for (Object o : captains("杭州", "k1", 0, 20)) {
            if (captain.equals(((JSONObject) o).getString("uid"))) {
                after = (JSONObject) o;
            }
        }
        // The booking raised the captain's orderNum by exactly one, as seen in a later and
        // separate call.
        assertEquals(before.getIntValue("orderNum") + 1, after.getIntValue("orderNum"));
        // A second check or a second booking for the same captain now answers ORDER_EXIT.
        assertEquals("ORDER_EXIT", post("http://main.example/main/order/v/validateOrder", "uid=" + captain, sid).getString("code"));
        assertEquals("ORDER_EXIT", post("http://main.example/main/order/v/addBid", booking).getString("code"));
        // The orders come back under zxlist, not data; here the sid is sent only as the header,
        // and the single record shows the refused booking added nothing.
        JSONArray records = post("http://main.example/main/order/v/orderList", "", sid).getJSONArray("zxlist");
        assertEquals(1, records.size());
        assertEquals(captain, records.getJSONObject(0).getString("uid"));
    }

    @Test
    public void pushTokensAndStatisticsAreRecorded() throws Exception {
        String mobile = newUser();
        String uid = server.api().user(mobile).s("uid");
        // at start, before login: the token with the device id
        assertEquals("SUCCESS", post("http://main.example/main/token/getToken", "token=t-rules&deviceId=dev-rules").getString("code"));
        // find scans under the Api object's lock and returns the first matching record.
        Api.M token = find(server.api().tokens(), "token", "t-rules");
        assertEquals("dev-rules", token.s("deviceId"));
        assertNull(token.s("uid"));
        // after login the same token is bound to the user, not recorded twice
        String sid = login(mobile);
        // Another host, now with a sid: the server finds the existing token record and fills in
        // the user.
        assertEquals("SUCCESS", post("http://push.example/main/token/getToken", "token=t-rules&deviceId=dev-rules&sid=" + sid).getString("code"));
        assertEquals(uid, find(server.api().tokens(), "token", "t-rules").s("uid"));
        // Counting every record with this token shows that the second call updated the first
        // record instead of adding one.
        int copies = 0;
        for (Api.M t : server.api().tokens()) {
            copies += "t-rules".equals(t.s("token")) ? 1 : 0;
        }
        assertEquals(1, copies);
        // A post without a token is not accepted; the test only requires an answer other than
        // SUCCESS.
        assertNotEquals("SUCCESS", post("http://main.example/main/token/getToken", "deviceId=dev-rules").getString("code"));

        // a statistics post: form-encoded values arrive decoded, whichever host (a fixed IP) is named
        assertEquals("SUCCESS", post("http://203.0.113.10:2015/statistics/statis/addHeaderVisit?",
                "device=Android&deviceId=dev-rules&terminalType=Pixel+7+Pro&pageCode=1&city=" + URLEncoder.encode("深圳", "UTF-8")).getString("code"));
        // The values came from the form body: the + signs in terminalType arrive as spaces and the
        // percent-encoded city arrives as 深圳.
        Api.M event = find(server.api().events(), "deviceId", "dev-rules");
        assertEquals("addHeaderVisit", event.s("event"));
        assertEquals("Pixel 7 Pro", event.s("terminalType"));
        assertEquals("深圳", event.s("city"));
    }

    /**
     * Returns the first record whose value under key equals value, or null; the lock is the Api
     * object, so the scan stays apart from other code that locks it while changing a list.
     */
    private static Api.M find(List<Api.M> list, String key, String value) {
        synchronized (server.api()) {
            for (Api.M m : list) {
                if (value.equals(m.s(key))) {
                    return m;
                }
            }
        }
        return null;
    }
}
