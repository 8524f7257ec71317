package it.mahd.taxidriver.network;

import android.os.AsyncTask;

import com.fenritor.network.util.HttpParam;
import com.fenritor.network.util.HttpParamsList;
import com.fenritor.util.Log;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * One request to the url given to execute; the listener gets the reply body on the main thread,
 * or null on any failure. Method 1 sends the params as a query string. Method 0 posts the body as
 * JSON (params, if any, then go in the query string), or else the params as a form; with neither
 * there is nothing to post and it is a GET (the directions url of Util.getDistanceAndDuration).
 */
public class RequestServer extends AsyncTask<String, Void, String> {

    public interface ResultServerInterface {
        void OnResultListener(String result);
    }

    /**
     * 1 is a GET with the params in the query string. Any other value takes the body, form or
     * plain GET path below.
     */
    private int method;
    private HttpParamsList headers;
    private String body;
    private HttpParamsList params;
    private int timeout;
    private ResultServerInterface listener;

    public RequestServer(int method, HttpParamsList headers, String body, HttpParamsList params) {
        this(method, headers, body, params, 0, null);
    }

    public RequestServer(int method, HttpParamsList headers, String body, HttpParamsList params, ResultServerInterface listener) {
        this(method, headers, body, params, 0, listener);
    }

    /** A timeout of 0 (the other constructors) waits without limit. */
    public RequestServer(int method, HttpParamsList headers, String body, HttpParamsList params, int timeout, ResultServerInterface listener) {
        this.method = method;
        this.headers = headers;
        this.body = body;
        this.params = params;
        this.timeout = timeout;
        this.listener = listener;
    }

    public void setOnResultListener(ResultServerInterface listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            byte[] reply;
            if (method == 1) {
                reply = WebApiManager.send("GET", Url.createHttpGETUrl(urls[0], params), headers, null, null, timeout);
            } else if (body != null) {
                // With a body, the params go in the query string, not in the body.
                reply = WebApiManager.send("POST", Url.createHttpGETUrl(urls[0], params), headers, "application/json", body, timeout);
            } else if (params != null) {
                // Form body: key=value pairs joined by &, each part URL-encoded in UTF-8. For
                // example a=1 and b=x&y give a=1&b=x%26y.
                StringBuilder form = new StringBuilder();
                for (HttpParam param : params) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    // URLEncoder turns a space into +, as form encoding expects. A null key or
                    // value throws, and the listener gets null.
                    form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
                reply = WebApiManager.send("POST", urls[0], headers, "application/x-www-form-urlencoded", form.toString(), timeout);
            } else {
                reply = WebApiManager.send("GET", urls[0], headers, null, null, timeout);
            }
            // The reply is read as UTF-8 whatever charset the server declares.
            return new String(reply, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, including a non-2xx answer thrown by WebApiManager.send, comes back as
            // null.
            Log.printStackTrace(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // With no listener the reply is dropped.
        if (listener != null) {
            listener.OnResultListener(result);
        }
    }
}
