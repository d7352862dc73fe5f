/*
 * Static helpers for HTTP calls to addresses built by AppUtils.serverUrl. fetchUrl performs a GET
 * and returns response text, and postJson sends a JSON body by POST and reports whether it
 * succeeded. Each call opens its own HttpURLConnection and disconnects it in a finally block, so
 * no connection outlives the call. Errors are printed, not thrown, and callers see them only as a
 * null or false result.
 */
package com.obnevex.vizmato.YouTubeExplorer;

import com.obnevex.vizmato.dialog.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpHelper {
    private static final String TAG = HttpHelper.class.getSimpleName();

    /**
     * Returns null when the response code isn't 200 or an IOException occurs; on 200 it returns
     * the text read, which is an empty string if the body has no line.
     */
    public static String fetchUrl(String urlString) {

        HttpURLConnection conn = null;
        try {
            URL url = new URL(AppUtils.serverUrl(urlString));
            conn = (HttpURLConnection) url.openConnection();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder response = new StringBuilder("");
                String line;
                if ((line = br.readLine()) != null) {
                    response.append(line);
                }
                br.close();

                return response.toString();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Returns true only when the server answers 200 after the body has been written; a non-200
     * code, a malformed URL or any I/O failure gives false. The connect and read timeouts are both
     * 10 seconds.
     */
    static boolean postJson(String url, String json) {
        HttpURLConnection conn = null;
        StringBuilder response = new StringBuilder();
        try {
            conn = (HttpURLConnection) (new URL(AppUtils.serverUrl(url)).openConnection());
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/json");

            //Connect
            conn.connect();

            //Write
            OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
            // The writer uses the platform's default charset; closing it flushes the JSON into the
            // request body before the response code is read.
            writer.write(json);
            writer.close();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line).append("\n");
                }
                reader.close();
            } else {
                return false;
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return true;
    }
}
