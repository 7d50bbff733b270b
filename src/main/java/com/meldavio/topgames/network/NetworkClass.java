/*
 * Sends a form POST over HttpURLConnection and reports only the HTTP status. The reply's body is
 * never read, and any failure, from encoding to connecting or writing, comes back as -1 instead of
 * an exception.
 */
package com.meldavio.topgames.network;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class NetworkClass {

    /**
     * POSTs the pairs as an url-encoded form and returns the server's response code, or -1 when
     * the call fails.
     */
    public int performPostCall(String requestURL, HashMap<String, String> postDataParams) {
        try {
            StringBuilder form = new StringBuilder();
            // The pairs follow the HashMap's iteration order, not insertion order; each key and
            // value is UTF-8 url-encoded, so {q: "a b"} becomes q=a+b, and a null key or value
            // makes encode throw, which ends in -1.
            for (Map.Entry<String, String> entry : postDataParams.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }

            HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
            // Both limits are 15 seconds, so a silent server ends in a timeout exception and -1
            // rather than a call that never returns.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            os.write(form.toString().getBytes("UTF-8"));
            os.close();

            // This blocks until the status line arrives, and it is the point where a refused or
            // failed exchange throws.
            int responseCode = conn.getResponseCode();
            conn.disconnect();
            return responseCode;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
