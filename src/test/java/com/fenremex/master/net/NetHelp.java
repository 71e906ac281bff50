package com.fenremex.master.net;

import com.fenremex.master.AppHost;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;

/** The net tests' helpers: the server called directly, and the network cut and restored. */
final class NetHelp {
    private NetHelp() {
    }

    /** POSTs a form to the server through the system proxy and returns the answer. */
    static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            b.write(buf, 0, n);
        }
        in.close();
        return b.toString("UTF-8");
    }

    /** Registers a fresh user on the server and returns its mobile; the password is "secret1". */
    static String newUser() throws Exception {
        String mobile = "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
        post("http://main.example/main/user/sendsms", "flag=1&mobile=" + mobile);
        String code = AppHost.server().api().smsCode(mobile);
        post("http://main.example/main/user/reg", "mobile=" + mobile + "&verifyCode=" + code + "&pwd=secret1&name="
                + URLEncoder.encode("网测", "UTF-8"));
        return mobile;
    }

    /** Cuts the way to the server: the proxy points at a closed port. */
    static void offline() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int dead = s.getLocalPort();
        s.close();
        System.setProperty("http.proxyPort", String.valueOf(dead));
        System.setProperty("https.proxyPort", String.valueOf(dead));
    }

    static void online() throws Exception {
        AppHost.server().useAsProxy();
    }
}
