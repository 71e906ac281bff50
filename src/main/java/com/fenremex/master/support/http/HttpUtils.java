/*
 * Sends form-encoded POSTs and file GETs over HttpURLConnection. doPost merges the caller's
 * parameters with the login session id (only when logged in) and the device id, and encodes them
 * through encode. It returns the response body as text, or null on any non-200 status or I/O
 * error. download streams a GET response into a file, feeding the listener after each chunk, and
 * reports whether the byte count matched the announced length. Both calls block the calling thread
 * until the transfer ends or a timeout hits, and both disconnect the connection on every exit
 * path.
 */
package com.fenremex.master.support.http;

import com.fenremex.master.app.config.AppProperty;
import com.fenremex.master.business.common.listener.DownloadProgressListener;
import com.fenremex.master.business.manager.UserAccountManager;
import com.fenremex.master.support.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form POSTs to the server, carrying the session id and the device id, and file downloads.
 */
public class HttpUtils implements IHttpConstants {
    private static final String TAG = "HttpUtils";

    public static String doPost(String url) {
        return doPost(url, null);
    }

    /** The body of an HTTP 200 answer, else null. */
    public static String doPost(String url, Map<String, Object> params) {
        // A copy leaves the caller's map untouched. A caller's deviceId entry is always replaced,
        // and its sid entry is replaced when a session exists.
        Map<String, Object> form = new LinkedHashMap<String, Object>();
        if (params != null) {
            form.putAll(params);
        }
        // The session id is sent only for a logged-in user; otherwise no sid goes into the body or
        // the headers.
        String sid = UserAccountManager.getInstance().isLogined() ? UserAccountManager.getSid() : null;
        if (sid != null) {
            form.put("sid", sid);
        }
        String deviceId = AppProperty.getUUID();
        // deviceId may be null; encode then leaves it out of the body, and the header below is
        // skipped.
        form.put("deviceId", deviceId);

        HttpURLConnection conn = null;
        try {
            // Encoding happens before connecting, so an encoding failure never opens a connection.
            byte[] body = encode(form).getBytes(CHART_SET);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_IN_MILLIONS);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod(POST_METHOD);
            conn.setRequestProperty("Content-Type", CONTENT_TYPE);
            // The same ids go out both as form fields and as request headers.
            if (sid != null) {
                conn.setRequestProperty("sid", sid);
            }
            if (deviceId != null) {
                conn.setRequestProperty("deviceId", deviceId);
            }
            conn.setDoOutput(true);
            // The exact body length is declared, so the body streams without buffering and carries
            // a matching Content-Length.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            // getResponseCode sends the request and waits for the status; any status other than
            // 200, other 2xx codes included, yields null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, url + " answered " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            in.close();
            // The answer is decoded in the same charset the request was encoded with.
            return bos.toString(CHART_SET);
        } catch (IOException e) {
            Log.e(TAG, "doPost " + url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Builds key=value pairs joined by '&', URL-encoding both sides, and skips null values
     * entirely, so a map of only nulls gives an empty body. Example: {a: 1, b: null, c: "x y"}
     * becomes a=1&c=x+y.
     */
    private static String encode(Map<String, Object> form) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : form.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), CHART_SET)).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), CHART_SET));
        }
        return sb.toString();
    }

    /** GETs url into the file savePath, reporting (total size, bytes so far); true when complete. */
    public static boolean download(String url, String savePath, DownloadProgressListener listener) {
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_IN_MILLIONS);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod(GET_METHOD);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, url + " answered " + conn.getResponseCode());
                return false;
            }
            // getContentLength gives -1 when the server sends no length, so total can be negative;
            // listeners receive it as is.
            long total = conn.getContentLength();
            File file = new File(savePath);
            // Missing parent folders are created; if that fails, opening the FileOutputStream
            // below throws an IOException and the method returns false.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            in = conn.getInputStream();
            // An existing file at savePath is overwritten, and a partly written file stays on disk
            // when the transfer fails.
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long current = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                current += len;
                if (listener != null) {
                    // Reported after each chunk on the calling thread; read may return fewer than
                    // 8192 bytes, so the number of calls is not fixed by the size.
                    listener.onDownload(total, current);
                }
            }
            // With an unknown length, any clean end counts as success; otherwise the bytes written
            // must equal the announced length, so a body cut short returns false.
            return total < 0 || current == total;
        } catch (IOException e) {
            Log.e(TAG, "download " + url, e);
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
