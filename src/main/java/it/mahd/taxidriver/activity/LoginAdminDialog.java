package it.mahd.taxidriver.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.fenritor.network.util.HttpParamsList;

import org.json.JSONException;
import org.json.JSONObject;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.network.RequestServer;
import it.mahd.taxidriver.network.Url;

/**
 * Asks for the admin password and checks it with the server: the callback gets the server's token,
 * or null when the password is refused or the server can't be reached.
 */
public class LoginAdminDialog {

    public interface ICallbackResult {
        void onCallbackResult(String token);
    }

    private final Activity activity;
    private final ICallbackResult callbackResult;

    public LoginAdminDialog(Activity activity, ICallbackResult callbackResult) {
        this.activity = activity;
        this.callbackResult = callbackResult;
    }

    public void showDialogLogin() {
        final EditText edtPassword = new EditText(activity);
        edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        edtPassword.setHint("Mật khẩu admin");
        new AlertDialog.Builder(activity)
                .setTitle("Đăng nhập admin")
                .setView(edtPassword)
                .setPositiveButton("Đăng nhập", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkPassword(edtPassword.getText().toString());
                    }
                })
                .setNegativeButton("Hủy", null)
                .show();
    }

    private void checkPassword(String password) {
        HttpParamsList params = new HttpParamsList();
        params.put("password", password);
        new RequestServer(1, null, null, params, new RequestServer.ResultServerInterface() {
            @Override
            public void OnResultListener(String result) {
                String token = null;
                String message = activity.getString(R.string.error_server);
                if (result != null) {
                    try {
                        JSONObject reply = new JSONObject(result);
                        message = reply.getString("message");
                        if (reply.getInt("status") == 1) {
                            token = message;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (token == null) {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
                callbackResult.onCallbackResult(token);
            }
        }).execute(Url.getAdminUrl(activity));
    }
}
