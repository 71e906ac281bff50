package com.fenremex.base.net;

import android.content.Context;

import org.apache.http.HttpHost;

public class NetUtil {

    /**
     * The system HTTP proxy (http.proxyHost / http.proxyPort, which Android sets for the current
     * network), or null when there is none.
     */
    public static HttpHost getDefaultProxy(Context context) {
        String host = System.getProperty("http.proxyHost");
        if (host == null || host.length() == 0) {
            return null;
        }
        int port = 80;
        String portText = System.getProperty("http.proxyPort");
        if (portText != null && portText.length() > 0) {
            try {
                port = Integer.parseInt(portText);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return new HttpHost(host, port);
    }
}
