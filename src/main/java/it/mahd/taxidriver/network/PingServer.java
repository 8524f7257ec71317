package it.mahd.taxidriver.network;

import android.os.SystemClock;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Measures, every PERIOD ms from start() until stop(), how long the server takes to answer a GET
 * of the url, and hands it in ms to the listener on the timer's thread (not the main thread).
 * Any HTTP answer counts. No answer within TIMEOUT gives TIMEOUT; no answer at all (the server
 * can't be reached) gives WAITING. Book shows these as "timeout" and "wait..".
 */
public class PingServer {

    public interface PingServerListener {
        void onPingServerResult(long result);
    }

    /**
     * TIMEOUT bounds connecting and reading separately. A ping of 2900 ms to connect plus 2900 ms
     * to read still reports the measured 5800.
     */
    public static final int TIMEOUT = 3000;
    /**
     * Far above any measured time, which is at most about 2 x TIMEOUT, so it can't be taken for
     * one.
     */
    public static final long WAITING = 100000L;
    /**
     * The one timer thread runs pings in turn, so they never overlap and a slow ping delays the
     * next.
     */
    public static final long PERIOD = 5000L;

    private String url;
    /**
     * Set from other threads and read on the timer thread. volatile lets the next run see a new
     * listener.
     */
    private volatile PingServerListener listener;
    private Timer timer;

    public PingServer(String url) {
        this.url = url;
    }

    public void setOnPingServerResult(PingServerListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Stops any running timer first, so a second start() never leaves two timers pinging.
        stop();
        // A daemon thread, so a timer left running does not keep the process alive.
        timer = new Timer("PingServer", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                long result = ping();
                // Read once, so a listener cleared after the check is not called as null.
                PingServerListener current = listener;
                if (current != null) {
                    current.onPingServerResult(result);
                }
            }
        }, 0, PERIOD);
    }

    public void stop() {
        if (timer != null) {
            // cancel does not interrupt a ping under way, so its result can still reach the
            // listener after stop().
            timer.cancel();
            timer = null;
        }
    }

    private long ping() {
        // elapsedRealtime is not moved by wall-clock changes, so the difference is a true
        // duration.
        long start = SystemClock.elapsedRealtime();
        try {
            // A malformed url also throws an IOException and gives WAITING every period.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            try {
                // Only the round trip to the status line is timed. No body is read.
                connection.getResponseCode();
            } finally {
                connection.disconnect();
            }
            return SystemClock.elapsedRealtime() - start;
        } catch (SocketTimeoutException e) {
            return TIMEOUT;
        } catch (IOException e) {
            return WAITING;
        }
    }
}
