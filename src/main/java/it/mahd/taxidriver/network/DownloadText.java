package it.mahd.taxidriver.network;

/**
 * Downloads a text (GET of the url given to execute); the listener gets it on the main thread, or
 * null on failure. DownloadText.ResultServerInterface is RequestServer's interface.
 */
public class DownloadText extends RequestServer {

    public DownloadText(ResultServerInterface listener) {
        // Method 1 with no headers, body or params: a plain GET with no time limit.
        super(1, null, null, null, listener);
    }
}
