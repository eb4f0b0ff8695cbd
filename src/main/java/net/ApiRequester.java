package net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import callback.ApiCallback;
import core.ApiRequest;
import util.Logger;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends a call to the account server, whose address (such as http://host:port) is the setting
 * xn.account.server, a Java system property. The request goes as JSON in a POST, on the executor's
 * thread. A 2xx reply is read into the callback's class and given to onSuccess; onFinish follows
 * in every case. A failure (no server set or reached, an error status, a body that cannot be read)
 * is only logged.
 */
public class ApiRequester extends ApiRequest {
    public static final String SERVER_SETTING = "xn.account.server";
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public ApiRequester(String path) {
        super(path);
    }

    public <T> void request(Context ctx, Object req, ApiCallback<T> callback) {
        executor.execute(() -> send(req, callback));
    }

    public final <T> void send(Object req, ApiCallback<T> callback) {
        HttpURLConnection connection = null;
        try {
            String server = System.getProperty(SERVER_SETTING);
            if (TextUtils.isEmpty(server)) {
                throw new IOException("no account server: set " + SERVER_SETTING);
            }
            connection = (HttpURLConnection) new URL(server + path).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(new Gson().toJson(req).getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException(path + " answered " + code);
            }
            T response;
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                response = new Gson().fromJson(reader, callback.responseClass);
            }
            if (response == null) {
                throw new IOException(path + " answered an empty body");
            }
            callback.onSuccess(code, response, connection.getContentType());
        } catch (Exception e) {
            Logger.log(callback.tag + " " + Log.getStackTraceString(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            callback.onFinish();
        }
    }
}
