package it.mahd.taxidriver.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.fenritor.network.util.HttpParamsList;
import com.fenritor.util.Log;

/**
 * Downloads a driver's picture: execute(url, driverId) sends a GET with the driver id as the
 * DriverId parameter (the key the server uses for it, TaxiModel.DRIVERID). The listener gets the
 * decoded Bitmap on the main thread, or null on failure or when the reply is not an image.
 */
public class DownLoadImage extends AsyncTask<String, Void, Bitmap> {

    public interface DownloadImageListener {
        void onDownloadImageCompleted(Bitmap bitmap);
    }

    private DownloadImageListener listener;

    /**
     * The context is not kept; only the listener is.
     */
    public DownLoadImage(Context context, DownloadImageListener listener) {
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(String... args) {
        try {
            // args[0] is the url and args[1] the driver id. With fewer args this throws, and the
            // listener gets null.
            String url = Url.createHttpGETUrl(args[0], HttpParamsList.putQuick(TaxiModel.DRIVERID, args[1]));
            // A timeout of 0 waits without limit.
            byte[] image = WebApiManager.send("GET", url, null, null, null, 0);
            // decodeByteArray returns null for bytes that are not an image, and the listener gets
            // that null.
            return BitmapFactory.decodeByteArray(image, 0, image.length);
        } catch (Exception e) {
            Log.printStackTrace(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (listener != null) {
            listener.onDownloadImageCompleted(bitmap);
        }
    }
}
