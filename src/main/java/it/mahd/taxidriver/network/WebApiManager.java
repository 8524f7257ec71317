package it.mahd.taxidriver.network;

import android.content.Context;

import com.fenritor.network.util.HttpParam;
import com.fenritor.network.util.HttpParamsList;
import com.fenritor.util.Log;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Requests to the server made on the calling thread. HttpURLConnection goes through the JVM's
 * proxy settings (http.proxyHost/http.proxyPort, https.proxyHost/https.proxyPort for https) when they are set.
 */
public class WebApiManager {

    public static ServerResult requestPostServer(Context context, String url, HttpParamsList headers, Object model) {
        return requestPostServer(context, url, headers, model, 0);
    }

    /**
     * Posts the model as JSON; the result is not OK on any failure or when the reply is not a
     * JSON object. A timeout of 0 waits without limit.
     */
    public static ServerResult requestPostServer(Context context, String url, HttpParamsList headers, Object model, int timeout) {
        try {
            // A non-2xx answer throws in send and gives a result that is not OK.
            byte[] reply = send("POST", url, headers, "application/json", postContent(model), timeout);
            // new JSONObject throws on a JSON array or non-JSON text, which also gives not OK.
            return new ServerResult(new JSONObject(new String(reply, StandardCharsets.UTF_8)));
        } catch (Exception e) {
            Log.printStackTrace(e);
            return new ServerResult(null);
        }
    }

    // The model's own toPostContent() where it has one (AutoLoginModel), else its Gson JSON.
    private static String postContent(Object model) {
        // AutoLoginModel's own JSON is plain Gson output too, so both paths give the same body.
        if (model instanceof AutoLoginModel) {
            return ((AutoLoginModel) model).toPostContent();
        }
        // Gson leaves null fields out of the body.
        return new Gson().toJson(model);
    }

    /**
     * Sends one request and returns the reply body; an answer other than 2xx throws. The
     * caller's headers come after the content type, so they can replace it.
     */
    static byte[] send(String method, String url, HttpParamsList headers, String contentType, String body, int timeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            // For HttpURLConnection a timeout of 0 means no limit.
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            if (contentType != null) {
                connection.setRequestProperty("Content-Type", contentType);
            }
            if (headers != null) {
                for (HttpParam header : headers) {
                    // setRequestProperty replaces an earlier value for the same key, so a caller's
                    // Content-Type overrides contentType.
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                // Must come before getOutputStream, which sends the request with this body.
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            // Waits for the answer, bounded by the read timeout. It is -1 when the reply is not
            // valid HTTP, and that throws below.
            int code = connection.getResponseCode();
            // For example 200 and 204 pass, while 301, 404 and -1 throw.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            // Reads 8 KiB at a time until the end of the stream. The whole body is held in memory.
            while ((count = in.read(buffer)) != -1) {
                reply.write(buffer, 0, count);
            }
            in.close();
            return reply.toByteArray();
        } finally {
            // Runs on success and on failure. The body of a non-2xx answer is not read.
            connection.disconnect();
        }
    }
}
