package it.mahd.taxidriver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The main screen, opened after login. Its screen comes later.
 */
public class Main extends Activity {

    /** Offers the newer version found on Google Play, opening its Play Store page. */
    public static void showUpdateDialog(String version, final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Cập nhật ứng dụng")
                .setMessage("Đã có phiên bản mới " + version + ", bạn có muốn cập nhật không?")
                .setPositiveButton("Cập nhật", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton("Để sau", null)
                .show();
    }
}
