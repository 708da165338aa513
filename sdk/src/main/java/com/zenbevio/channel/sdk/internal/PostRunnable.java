package com.zenbevio.channel.sdk.internal;

import android.util.Log;

import com.google.gson.Gson;
import com.zenbevio.channel.sdk.AppConfiguration;
import com.zenbevio.channel.sdk.editor.xiaomi.BuildConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Posts a body to the backend as JSON. The base URL is the system property channel.sdk.endpoint
 * where it is set, else ENDPOINT_DEBUG or ENDPOINT by AppConfiguration.IS_DEBUG.
 */
class PostRunnable implements Runnable {
    private final String path;
    private final Object body;

    PostRunnable(String path, Object body) {
        this.path = path;
        this.body = body;
    }

    @Override
    public void run() {
        post(path, body);
    }

    /**
     * Tries after each wait of AppConfiguration.RETRY_WAIT_TIME (seconds) while the backend can't
     * be reached or answers 5xx.
     *
     * @return the answer's body, or null when the backend refuses the request or all tries fail
     */
    static String post(String path, Object body) {
        String endpoint = System.getProperty("channel.sdk.endpoint",
                AppConfiguration.IS_DEBUG ? BuildConfig.ENDPOINT_DEBUG : BuildConfig.ENDPOINT);
        byte[] json = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        for (int wait : AppConfiguration.RETRY_WAIT_TIME) {
            try {
                Thread.sleep(wait * 1000L);
                HttpURLConnection connection = (HttpURLConnection) new URL(endpoint + path).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json);
                }
                int code = connection.getResponseCode();
                Log.i(AppConfiguration.UNITY_TAG, "[PostRunnable]" + path + ": " + code);
                if (code >= 500)
                    continue;
                if (code >= 300)
                    return null;
                try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                    return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                }
            } catch (IOException e) {
                Log.i(AppConfiguration.UNITY_TAG, "[PostRunnable]" + path + ": " + e);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }
}
