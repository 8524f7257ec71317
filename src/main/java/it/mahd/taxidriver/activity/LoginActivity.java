/*
 * Runs a login screen that refills mUser, mSoTai and the remembered password from stored settings,
 * keeps the newest phone position in the static loacationPhone, and tracks a Bluetooth stage in
 * loginEvent from sticky EventBus events. The position comes from the fused location client, the
 * GPSTracker callback and the saved instance state. actionLogin lets a login through once there is
 * a network, both credential fields are filled, the stage is 2 and, when distance checking is on,
 * a position is known. LongOperation then posts one of three request models off the main thread,
 * and on status 1 the token and settings are stored before startMain replaces the task with Main.
 * A stored token or a service event can skip the form, and the screen also dims the window, opens
 * admin settings, recovers passwords and exits the process.
 */
package it.mahd.taxidriver.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenritor.network.util.HttpParamsList;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.gson.Gson;
import com.orhanobut.dialogplus.DialogPlus;

import it.mahd.taxidriver.BuildConfig;
import it.mahd.taxidriver.Main;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.AdsunService;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.app.GPSTracker;
import it.mahd.taxidriver.event.LoginEvent;
import it.mahd.taxidriver.event.ServiceToLoginEvent;
import it.mahd.taxidriver.model.LoginModelWithLocation;
import it.mahd.taxidriver.model.LoginModelWithOS;
import it.mahd.taxidriver.model.SettingMode;
import it.mahd.taxidriver.network.AutoLoginModel;
import it.mahd.taxidriver.network.LoginModelMoi;
import it.mahd.taxidriver.network.RequestServer;
import it.mahd.taxidriver.network.ResultLogin;
import it.mahd.taxidriver.network.ServerResult;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.network.WebApiManager;
import it.mahd.taxidriver.util.AudioPlayer;
import it.mahd.taxidriver.util.Util;
import it.mahd.taxidriver.util.UtilView;
import it.mahd.taxidriver.util.dilatingdotsprogressbar.DilatingDotsProgressBar;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object takes clicks, GPSTracker position callbacks, GoogleApiClient connection callbacks and
 * fused location updates, so every position source writes the same static loacationPhone field
 * that the login checks read.
 */
public class LoginActivity extends Activity implements View.OnClickListener,
        GPSTracker.CustomLocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener
{
    /**
     * Request code given to startResolutionForResult by both startLocationUpdates and enableLoc;
     * onActivityResult only shows a toast for it. It is distinct from 1, 3 and 5, the other
     * request codes handled there, so results can be told apart.
     */
    private static final int REQUEST_ENABLE_LOCATION = 4;
    private static final int RESET_GPS = 10000;
    /**
     * Null-checked before use in onPostExecute, so while it is null a rejected login simply plays
     * no sound.
     */
    public AudioPlayer audio;
    /**
     * Request code for BluetoothActivity, started from the btn_bluetooth click and from LoginEvent
     * stage 4; its result stores the chosen device in settingMode and then posts LoginEvent stage
     * 5.
     */
    public static final int REQUEST_CONNECT_DEVICE_LOGIN = 1;
    /**
     * Bundle key under which onSaveInstanceState stores loacationPhone and updateValuesFromBundle
     * reads it back after the activity is recreated.
     */
    protected static final String KEY_LOCATION = "location";
    protected static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * The field where the user input their name.
     */
    private EditText mUser;
    private EditText mMatkhau;
    private EditText mSoTai;
    private TextView txtBluetooth;

    private TextView txtCompany;
    private Button mOK;
    private ImageButton mBluetooth;
    private Button btnForgetPass;
    private CheckBox cbUseBluetooth;
    private CheckBox cbRememberPass;
    private LinearLayout llBluetooth;
    private LinearLayout llUseBluetooth;
    private ImageButton imgbBluetooth;
    private LinearLayout llStatusLogin;
    private TextView txtLoginStatus;
    private boolean isSaveFlag = false;
    private ImageView adminLogin;


    public static final int DIM_TIME_DELAY = 1000 * 60 * 5;
    /**
     * Created during construction on the main thread, so the posted runnable runs on the UI
     * thread, where window attributes may be changed.
     */
    Handler hlTimeout = new Handler();
    Runnable screentimeout = new Runnable()
    {

        @Override
        public void run()
        {
            setScreenBrightess(0F);
        }
    };
    private static int countBt = 5;
    private static boolean isChangeAddress = true;
    private DialogPlus dialogLostConnect;
    private TextView txtThongBaoBT;
    protected LocationRequest mLocationRequest;
    protected LocationSettingsRequest mLocationSettingsRequest;
    // The desired interval for location updates. Inexact. Updates may be more or less frequent.
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    /**
     * Evaluates to 10000 / 2 = 5000 ms, the shortest gap accepted between fused location updates.
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    private Dialog inputAdmin;
    private Dialog dialogLoading;
    private ImageButton btnEditableSoTai;
    private LinearLayout llSoTai;
    private View dividerSoTai;
    private static boolean isLoginable = false;
    private ImageButton btnLockSoTai;
    private ProgressBar progXacThuc;
    private LinearLayout llMatKhau;

    /**
     * Set to true in onResume and back to false in onPause, so it is true exactly while this
     * screen is resumed.
     */
    public static boolean isLoginRunning = false;

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, not just in onCreate, so values changed by the admin or Bluetooth
        // screens show up as soon as the user returns.
        checkView();

        // Starts the dim countdown of DIM_TIME_DELAY (1000 * 60 * 5 = 300000 ms, five minutes).
        // When it fires, setScreenBrightess(0F) blanks the window, but only if the hard-brightness
        // setting is on; a touch brings it back (onUserInteraction). onPause stops the countdown.
        hlTimeout.postDelayed(screentimeout, DIM_TIME_DELAY);
        isLoginRunning = true;
        // Needs mGoogleApiClient and mLocationSettingsRequest, which onCreate builds before the
        // first onResume; it re-runs the settings check on every resume, which also retries after
        // the user refused the location dialog.
        startLocationUpdates();


        // Skips the form when a token is stored, a number is saved and a connection exists. For
        // example, with a non-empty token and saved number but no network, the form stays so the
        // offline path in actionLogin can be offered.
        if (!getApp().Token.getValue().isEmpty() && !getApp().getSetting().getSotai().isEmpty() && Util.isConnected(this)) {
            startMain();
        }
    }

    /**
     * Timer that drives runAutoLogin's polling. It is cancelled in onPause, on any successful
     * login, and when the admin or Bluetooth screens are opened, so no poll runs behind them.
     */
    private Timer timerTask;
    /**
     * Period in milliseconds between runAutoLogin attempts; the first attempt starts with no
     * delay.
     */
    private int timeReset = 5000;
    public static final int REQUEST_CONNECT_DEVICE_LOGIN_IMG = 3;
    public static final int REQUEST_SETTING_ADMIN = 5;
    private TextView txtVersion;
    private GPSTracker gpsTracker;
    private Dialog dialog;
    private LocationManager locManager;

    /**
     * Static, so it survives across instances of this activity; null means no fix yet. It is
     * written by onConnected, onLocationChanged, onChangeLocation and the bundle restore, and read
     * by actionLogin's gate and by LongOperation.
     */
    private static Location loacationPhone;

    /**
     * Polls the auto-login endpoint every timeReset ms while a number and MaCongTy are both
     * stored. Each tick sends the current mUser text, the fixed FD05 value and the IMEI. The first
     * reply with status 1 and a message stores that message as the token, stops the timer and
     * opens Main.
     */
    public void runAutoLogin()
    {
        if (!getApp().getSetting().getSotai().isEmpty() && !getApp().MaCongTy.getValue().isEmpty()) {
            // Cancels any earlier timer first, so repeated calls never leave two pollers running.
            if (timerTask != null) {
                timerTask.cancel();
            }
            timerTask = new Timer();
            timerTask.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    // Re-checked on every tick because the network or settings can change while
                    // the timer runs; a failed check just waits for the next tick.
                    if (isNetworkAvailable(LoginActivity.this) && !getApp().getSetting().getSotai().isEmpty()
                            && !getApp().MaCongTy.getValue().isEmpty()) {
                        // dang nhap tren web
                        HttpParamsList headers = HttpParamsList.putQuick("content-type", "application/json");
                        headers.put("Accept", "application/json");
                        AutoLoginModel autologin = new AutoLoginModel();
                        autologin.buildData(mUser.getText().toString().trim(), "FD05".trim(), getApp().getImei());
                        RequestServer server = new RequestServer(0, headers, autologin
                                .toPostContent(), null, new RequestServer.ResultServerInterface()
                        {
                            @Override
                            public void OnResultListener(String result)
                            {
                                // Cleared before the reply is parsed, so a null, malformed or
                                // non-success reply leaves the token empty, which actionLogin and
                                // onResume treat as not logged in.
                                getApp().Token.setValue("");
                                if (result != null) {
                                    try {
                                        JSONObject serverJsonObject = new JSONObject(result);

                                        if (serverJsonObject.has("status")) {
                                            if (serverJsonObject.getInt("status") == 1) {
                                                if (serverJsonObject.has("message")) {
                                                    getApp().Token.setValue(serverJsonObject.getString("message"));
                                                    // Cancelling before startMain stops further ticks
                                                    // from posting requests after this screen has
                                                    // finished.
                                                    timerTask.cancel();
                                                    startMain();
                                                    finish();
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        });
                        server.execute(Url.getAutoLoginUrl(getApplicationContext()));
                    }

                }
            }, 0, timeReset);
        }
    }

    private AlertDialog alertDialog;
    private DilatingDotsProgressBar mDilatingDotsProgressBar;
    private GoogleApiClient googleApiClient;
    private ImageView btnActionMenu;
    private SettingMode settingMode;
    /**
     * Undoes what onResume starts. Removing screentimeout matters because onResume posts it again,
     * and without removal each pause and resume would stack another pending dim.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        if (timerTask != null) {
            timerTask.cancel();
        }
        hlTimeout.removeCallbacks(screentimeout);
        isLoginRunning = false;

    }

    private boolean checkLoginInStack()
    {
        ActivityManager am = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(10);

        if (taskInfo.get(1).numActivities == 1 && taskInfo.get(0).topActivity.getClassName().equals(this.getClass().getName())) {
            Log.i(TAG, "This is last activity in the stack");
        }

        return false;

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Starts AdsunService before any UI exists, so it keeps running independently of whether
        // this screen stays open; showConfirmExit is the place that stops it.
        startService(new Intent(getApplicationContext(), AdsunService.class));
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(getApp().getRequestedOrientation());
        setContentView(R.layout.activity_login);
        //Log Info device
        getApp().Logs.writeInfoUser(getApp().getSetting());
        txtVersion = (TextView) findViewById(R.id.txt_version_app);
        mUser = (EditText) findViewById(R.id.edt_user);
        mMatkhau = (EditText) findViewById(R.id.edt_matkhau);
        mSoTai = (EditText) findViewById(R.id.edt_sotai);
        txtBluetooth = (TextView) findViewById(R.id.txt_bluetooth);
        mOK = (Button) findViewById(R.id.btn_ok);
        cbRememberPass = (CheckBox) findViewById(R.id.cb_remember_pass);
        btnForgetPass = (Button) findViewById(R.id.btnForgetPass);
        adminLogin = (ImageView) findViewById(R.id.img_login_admin);
        btnActionMenu = (ImageView) findViewById(R.id.btnActionMenu);
        imgbBluetooth = (ImageButton) findViewById(R.id.imgb_bluetooth);
        btnEditableSoTai = (ImageButton) findViewById(R.id.icon_sotai_login);
        txtThongBaoBT = (TextView) findViewById(R.id.txt_thongbao_dangnhap);
        progXacThuc = (ProgressBar) findViewById(R.id.prog_xacthuc);
        txtLoginStatus = (TextView) findViewById(R.id.txt_login_status);
        llSoTai = (LinearLayout) findViewById(R.id.ll_sotai);
        dividerSoTai = findViewById(R.id.view1);
        mDilatingDotsProgressBar = (DilatingDotsProgressBar) findViewById(R.id.progress);
        // Only mOK and btnActionMenu route through this activity's onClick switch; adminLogin and
        // imgbBluetooth get their own anonymous listeners below.
        mOK.setOnClickListener(this);
        btnActionMenu.setOnClickListener(this);
        // The keyboard Done action on the password field runs the same actionLogin as the OK
        // button, and returning true consumes it. Unlike the OK button it posts no LoginEvent.
        mMatkhau.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    actionLogin();
                    handled = true;
                }
                return handled;
            }
        });
        // Opens SettingAdmin only when LoginAdminDialog's callback returns a non-null token.
        // onActivityResult has no branch for REQUEST_SETTING_ADMIN, so that result goes only to
        // super.
        imgbBluetooth.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LoginAdminDialog loginAdminDialog = new LoginAdminDialog(LoginActivity.this,new LoginAdminDialog.ICallbackResult() {
                    @Override
                    public void onCallbackResult(String token) {
                        if (token!=null)
                        {
                            Intent intent = new Intent(getApplicationContext(), SettingAdmin.class);
                            startActivityForResult(intent, REQUEST_SETTING_ADMIN);
                        }

                    }
                });
                loginAdminDialog.showDialogLogin();
            }
        });
        adminLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When BuildConfig.DEBUG_TYPE is true the admin password dialog is skipped and
                // SettingAdmin opens directly; otherwise this works like imgbBluetooth.
                if (!BuildConfig.DEBUG_TYPE) {
                    LoginAdminDialog loginAdminDialog = new LoginAdminDialog(LoginActivity.this,new LoginAdminDialog.ICallbackResult() {
                        @Override
                        public void onCallbackResult(String token) {
                            if (token!=null)
                            {
                                Intent intent = new Intent(getApplicationContext(), SettingAdmin.class);
                                startActivityForResult(intent, REQUEST_SETTING_ADMIN);
                            }

                        }
                    });
                    loginAdminDialog.showDialogLogin();
                } else {
                    Intent intent = new Intent(getApplicationContext(), SettingAdmin.class);
                    startActivityForResult(intent, REQUEST_SETTING_ADMIN);
                }
            }
        });
        // The lock toggle is wired only when isUserSetSoTai is set; otherwise tapping
        // btnEditableSoTai does nothing and mSoTai keeps whatever enabled state the layout gives
        // it.
        if (getApp().getSetting().isUserSetSoTai()) {
            btnEditableSoTai.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (mSoTai.isEnabled()) {
                        mSoTai.setEnabled(false);
                        btnEditableSoTai.setImageResource(R.drawable.ic_locked);
                    } else {
                        mSoTai.setEnabled(true);
                        btnEditableSoTai.setImageResource(R.drawable.ic_unlocked);
                    }
                }
            });
        }
        btnForgetPass.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Checks only the text length, not whether it is made of digits: 10 or 11
                // characters pass, so "0912345678" opens the confirm dialog, while 9 or 12
                // characters get the invalid-number dialog.
                if (!mUser.getText().toString().isEmpty()) {
                    if (mUser.getText().toString().length() > 9 && mUser.getText().toString().length() < 12) {
                        // gui yeu cau tra lai mat khau
                        showDialogSendPass();
                    } else {
                        UtilView.showDialogWithContent(LoginActivity.this, "Thông báo", "Vui lòng nhập số điện thoại hợp lệ!");
                    }

                } else {
                    UtilView.showDialogWithContent(LoginActivity.this, "Thông báo", "Vui lòng nhập số điện thoại vào ô tên đăng nhập!");
                }
            }
        });


        //reset gia tri
        getApp().MaCongTy.setValue("FD05");
        //Auto connect bluetooth;
        getApp().isAutoConnect.setValue(true);

        alertDialog = new AlertDialog.Builder(this).create();
        // Keeps the system from timing the screen out while this screen is shown; dimming is done
        // by screentimeout instead.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        versionApp();
        // Cached settings reference; onActivityResult later writes the chosen Bluetooth device
        // into this same object.
        settingMode = getApp().getSetting();
        // When Bluetooth is both used and checked, the local stage starts at 1, so actionLogin
        // refuses until an event sets stage 2; otherwise stage 2 is set right away and login needs
        // no Bluetooth step.
        if (getApp().getSetting().isUseBluetooth() && getApp()
                .getSetting().isCheckBluetooth()) {
            txtLoginStatus.setVisibility(View.VISIBLE);
            txtLoginStatus.setText("YÊU CẦU XÁC THỰC BLUETOOTH");
            loginEvent.setProgIdConnectBT(1);
        } else {
            loginEvent.setProgIdConnectBT(2);
            txtLoginStatus.setVisibility(View.GONE);
        }

        alphaAnimation();

        // Order matters: createLocationRequest must run before buildLocationSettingsRequest, which
        // adds mLocationRequest to its builder.
        buildGoogleApiClient();
        createLocationRequest();
        buildLocationSettingsRequest();
        // Must run after buildLocationSettingsRequest, which clears loacationPhone, so a position
        // restored from the bundle is kept.
        updateValuesFromBundle(savedInstanceState);
        // Passing this as the listener routes GPSTracker positions to onChangeLocation, a second
        // source for loacationPhone alongside the fused updates.
        gpsTracker = new GPSTracker(this, this);

        checkVersionWithGooglePlay();
    }

    /**
     * Compares the installed version with versionGooglePlay part by part, and a missing local part
     * counts as 0. For example, local 1.2 against store 1.3 differs at index 1 (2 < 3) and shows
     * the update dialog; local 1.2 against 1.2.1 compares 0 < 1 and shows it. Local 1.3 against
     * 1.2 stops with no dialog, and extra local parts are never reached, so 1.2.5 against 1.2
     * shows nothing.
     */
    private void checkVersionWithGooglePlay()
    {
        // Versions are compared number by number, so "1.10" is newer than "1.9". A part that is not
        // a number ends the comparison, so an empty or non-numeric store version offers no update.
        String[] localVerSion = Util.getCurrentVersionApp(getApplicationContext()).split("\\.");
        String[] googelPlayVersion = getApp().versionGooglePlay.getValue().split("\\.");
        try {
            for (int i = 0; i < googelPlayVersion.length; i++) {
                int local = i < localVerSion.length ? Integer.parseInt(localVerSion[i]) : 0;
                int googlePlay = Integer.parseInt(googelPlayVersion[i]);
                if (local != googlePlay) {
                    if (local < googlePlay) {
                        Main.showUpdateDialog(getApp().versionGooglePlay.getValue(), this);
                    }
                    break;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a non-null saved location replaces loacationPhone; if none was known at save time, the
     * value stays null until a live fix arrives.
     */
    private void updateValuesFromBundle(Bundle savedInstanceState)
    {
        if (savedInstanceState != null) {
            // Restore the last known phone location from the Bundle.
            if (savedInstanceState.keySet().contains(KEY_LOCATION)) {

                Location location = savedInstanceState.getParcelable(KEY_LOCATION);
                if(location!=null){
                    loacationPhone = location;
                }
            }
        }
    }

    private void alphaAnimation()
    {
    }

    /**
     * Registers this activity for connection callbacks; onStart connects and onStop disconnects
     * the client, and onConnected seeds loacationPhone.
     */
    protected synchronized void buildGoogleApiClient()
    {
        Log.i(TAG, "Building GoogleApiClient");
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Sets up the location request with high accuracy and a fast update interval.
     */
    protected void createLocationRequest()
    {
        mLocationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        // This one request object feeds both the settings check and requestLocationUpdates, so
        // both see the same accuracy and intervals.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Uses a {@link LocationSettingsRequest.Builder} to build
     * a {@link LocationSettingsRequest} that is used for checking
     * if a device has the needed location settings, and resets the phone location.
     */
    protected void buildLocationSettingsRequest()
    {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
        // No position until a real fix arrives from onConnected or the listeners, so a
        // distance-checked login waits for one instead of sending 0,0.
        loacationPhone = null;
    }

    /**
     * Asks whether device settings meet mLocationRequest. On success, updates start and arrive in
     * onLocationChanged; when a resolution is needed, the system dialog opens and its result comes
     * back to onActivityResult as REQUEST_ENABLE_LOCATION. When settings cannot be changed it only
     * logs, so loacationPhone is then fed by GPSTracker alone.
     */
    protected void startLocationUpdates()
    {
        LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, mLocationSettingsRequest)
                .setResultCallback(new ResultCallback<LocationSettingsResult>()
                {

                    @Override
                    public void onResult(LocationSettingsResult locationSettingsResult)
                    {
                        final com.google.android.gms.common.api.Status status = locationSettingsResult.getStatus();
                        switch (status.getStatusCode()) {
                            case com.google.android.gms.common.api.CommonStatusCodes.SUCCESS:
                                Log.i(TAG, "All location settings are satisfied.");

                                //noinspection MissingPermission
                                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, LoginActivity.this);
                                break;
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                Log.i(TAG, "Location settings are not satisfied. Attempting to upgrade " + "location settings ");
                                try {
                                    // Show the dialog by calling startResolutionForResult(), and check the result
                                    // in onActivityResult().
                                    status.startResolutionForResult(LoginActivity.this, REQUEST_ENABLE_LOCATION);
                                } catch
                                        (
                                        IntentSender.SendIntentException e
                                        )

                                {
                                    Log.i(TAG, "PendingIntent unable to execute request.");
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                String errorMessage = "Location settings are inadequate, and cannot be " + "fixed here. Fix in Settings.";
                                Log.e(TAG, errorMessage);

                                break;
                        }

                    }
                });
    }

    protected void stopLocationUpdates()
    {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this).setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>()
        {
            @Override
            public void onResult(com.google.android.gms.common.api.Status status)
            {
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Stored before super so the position is in the bundle; a null value is written as is, and
        // updateValuesFromBundle ignores it on restore.
        savedInstanceState.putParcelable(KEY_LOCATION, loacationPhone);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Uses the last known fused position as an early fix before any update arrives;
     * getLastLocation may return null, in which case loacationPhone is left as it was.
     */
    @Override
    public void onConnected(Bundle connectionHint)
    {
        Location lastLocaton = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if(lastLocaton!=null){
            loacationPhone = lastLocaton;
        }

        getApp().Logs.writeLog(TAG, "onConnected", "da ket noi GoogleApiClient");
    }

    public void versionApp()
    {
        // Outside the store build the label shows getCurrentVersionCode; in the store build it
        // shows getCurrentVersionApp, the same string checkVersionWithGooglePlay splits.
        if (!Util.isAppInGooglePlay()) {
            txtVersion.setText(getString(R.string.version_app_title) + " "
                    + Util.getCurrentVersionCode(this));
        } else {
            txtVersion.setText(getString(R.string.version_app_title) + " "
                   + Util.getCurrentVersionApp(this));
        }
    }

    /**
     * Does nothing unless isHardScreenBrightess is on. A brightness of 0 also sets alpha to 0 so
     * the window turns transparent; any other value, such as BRIGHTNESS_OVERRIDE_NONE (-1) from
     * onUserInteraction, sets alpha back to 1 and hands brightness back to the system.
     */
    public void setScreenBrightess(float screenBrightness)
    {
        if (getApp().getSetting().isHardScreenBrightess()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = screenBrightness;
            if (screenBrightness == 0) lp.alpha = 0;
            else lp.alpha = 1;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onUserInteraction()
    {
        // Any touch or key restores the screen, but screentimeout is not reposted here; the
        // countdown starts again only in the next onResume.
        setScreenBrightess(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    /**
     * Fills the form from stored state. For isKDV the number row is hidden and mSoTai cleared,
     * since that login sends no number. The password is refilled only while getPassDisplay is
     * non-empty, which onPostExecute leaves set only when cbRememberPass was checked.
     */
    public void checkView()
    {
        // init data
        mUser.setText(getApp().getUser_2());
        mSoTai.setText(getApp().getSotai());
        if (getApp().isKDV()) {
            // The row views are null-checked before visibility changes, so a layout without them
            // still fills the text fields.
            if (llSoTai != null && dividerSoTai != null) {
                llSoTai.setVisibility(View.GONE);
                dividerSoTai.setVisibility(View.GONE);
            }
            mSoTai.setText("");
        } else {
            if (llSoTai != null && dividerSoTai != null) {
                llSoTai.setVisibility(View.VISIBLE);
                dividerSoTai.setVisibility(View.VISIBLE);
            }

        }

        if (getApp().getSetting().getPassDisplay()!=null && !getApp().getSetting().getPassDisplay().isEmpty()) {
            mMatkhau.setText(getApp().getPass());
            cbRememberPass.setChecked(true);

        } else cbRememberPass.setChecked(false);
    }

    /**
     * Static so the timer thread in runAutoLogin can call it. It returns true whenever an active
     * network object exists, without asking whether that network is actually connected.
     */
    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    public DDApplication getApp()
    {
        return (DDApplication) getApplication();
    }

    /**
     * Runs the login request off the main thread and turns the JSON reply into a ResultLogin;
     * onPostExecute then acts on its flag on the main thread.
     */
    private class LongOperation extends AsyncTask<String, Void, ResultLogin>
    {
        private int flag;
        ResultLogin resultLogin = new ResultLogin();

        @Override
        protected ResultLogin doInBackground(String... files)
        {

            try {

                HttpParamsList headers = HttpParamsList.putQuick("content-type", "application/json");
                headers.put("Accept", "application/json");

                ServerResult serverResult;
                String url;
                // Chooses one of three request shapes. Without isKDV and without distance
                // checking, LoginModelMoi goes to getLoginUrlMoi. With distance checking,
                // LoginModelWithLocation adds latitude and longitude and goes to getLogin3. With
                // isKDV, LoginModelWithOS, with no number, goes to getLoginmoiver3.
                if (!getApp().isKDV()) {
                    if (!getApp().IsCheckDistance.getValue()) {
                        LoginModelMoi login = new LoginModelMoi();
                        url = Url.getLoginUrlMoi(LoginActivity.this);
                        login.buildData(mUser.getText().toString().trim(), mMatkhau
                                        .getText()
                                        .toString()
                                        .trim(), getApp().getImei(),
                                mSoTai.getText().toString());
                        serverResult = WebApiManager.requestPostServer(LoginActivity.this, url, headers, login, 20000);

                    } else {
                        // loacationPhone is dereferenced here without a check; actionLogin starts
                        // this task in distance mode only when loacationPhone is non-null.
                        LoginModelWithLocation login = new LoginModelWithLocation();
                        url = Url.getLogin3(LoginActivity.this);
                        login.buildData("FD05", mUser.getText().toString().trim(),
                                mMatkhau
                                        .getText()
                                        .toString()
                                        .trim(), getApp().getImei(),
                                mSoTai.getText().toString(), loacationPhone.getLatitude(), loacationPhone
                                        .getLongitude());

                        serverResult = WebApiManager.requestPostServer(LoginActivity.this, url, headers, login, 20000);
                    }

                } else {
                    LoginModelWithOS loginModelWithOS = new LoginModelWithOS("android", "", "", mUser
                            .getText()
                            .toString()
                            .trim(), mMatkhau.getText().toString().trim(), getApp().getImei(), "FD05");
                    url = Url.getLoginmoiver3(LoginActivity.this);
                    serverResult = WebApiManager.requestPostServer(LoginActivity.this, url, headers, loginModelWithOS, 20000);
                }


                // Copies only the keys that are present. status is read as a string and parsed, so
                // both 1 and "1" give flag 1; a non-numeric status throws, and the catch below
                // returns the result filled so far.
                if (serverResult != null && serverResult.isOK()) {
                    JSONObject serverJsonObject = serverResult.content;
                    if (serverJsonObject.has("status")) {
                        resultLogin.setFlag(Integer.parseInt(serverJsonObject.getString("status")));
                    }
                    if (serverJsonObject.has("message")) {
                        resultLogin.setMessage(serverJsonObject.getString("message"));
                    }
                    if (serverJsonObject.has("bs")) {
                        resultLogin.setBs(serverJsonObject.getString("bs"));
                    }
                    if (serverJsonObject.has("model")) {
                        resultLogin.setModel(serverJsonObject.getString("model"));
                    }
                    if (serverJsonObject.has("socho")) {
                        resultLogin.setSocho(serverJsonObject.getInt("socho"));
                    }
                    if (serverJsonObject.has("Icon")) {
                        resultLogin.setIcon(serverJsonObject.getString("Icon"));
                    }
                    if (serverJsonObject.has("sotai")) {
                        resultLogin.setSotai(serverJsonObject.getString("sotai"));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return resultLogin;
        }

        protected void onProgressUpdate(Void... progress)
        {
        }

        protected void onPreExecute()
        {
        }

        /**
         * Dismisses the loading dialog first so every outcome clears it, including a flag value
         * that no branch below handles.
         */
        protected void onPostExecute(ResultLogin result)
        {

            if (dialogLoading != null && dialogLoading.isShowing()) {
                dialogLoading.dismiss();
            }

            // Status 1 means success: polling stops, the message becomes the token, IsHandleLogout
            // is cleared and the vehicle fields from the reply go into the settings. The whole
            // SettingMode is then saved as JSON in Setting before Main opens. The local
            // settingMode hides the field of the same name.
            if (result.getFlag() == 1) {
                if (timerTask != null) {
                    timerTask.cancel();
                }
                getApp().Token.setValue(result.getMessage());
                getApp().IsHandleLogout.setValue(false);
                SettingMode settingMode = getApp().getSetting();
                settingMode.setModel(result.getModel());
                settingMode.setBs(result.getBs());
                settingMode.setSocho(result.getSocho());
                settingMode.setIcon(result.getIcon());
                // For isKDV the number saved is the one the server returned, since that form hides
                // mSoTai; the other path saves what was typed.
                if (getApp().isKDV()) {
                    settingMode.setPasswordKdv(mMatkhau.getText().toString().trim());
                    settingMode.setUserKdv(mUser.getText().toString());
                    settingMode.setSotaiKdv(result.getSotai());
                } else {
                    settingMode.setPassword(mMatkhau.getText().toString().trim());
                    settingMode.setUser(mUser.getText().toString());
                    settingMode.setSotai(mSoTai.getText().toString());
                }
                // The visible password is kept only when the box is checked; an empty string makes
                // checkView leave the field blank and the box unchecked next time.
                if (cbRememberPass.isChecked())
                    settingMode.setPassDisplay(mMatkhau.getText().toString().trim());
                else settingMode.setPassDisplay("");
                getApp().User.setValue(mUser.getText().toString().trim());
                getApp().Setting.setValue(new Gson().toJson(settingMode));
                getApp().IsNotDisplayBluetooth.setValue(false);
                getApp().Logs.writeLog(TAG, "LongOperation", "Dang nhat thanh cong: "
                        + mUser.getText().toString().trim());
                startMain();
            } else if (result.getFlag() == 0) {
                if (audio != null) {
                    audio.playIncorrect();
                }

                // Compares the exact server text, so only that message is swapped for
                // R.string.lost_device; any other message is shown as received.
                if (result.getMessage().equals("Không tìm thấy thiết bị")) {
                    UtilView.showDialogWithContent(LoginActivity.this, "Thông báo đăng nhập", getString(R.string.lost_device));
                } else {
                    UtilView.showDialogWithContent(LoginActivity.this, "Thông báo đăng nhập", result.getMessage());
                }
            } else if (result.getFlag() == -1) {
                // With IsSongSong on and not isKDV, the user may continue offline. The token gets
                // the literal "token tam" only when empty, so an existing token is kept, and Main
                // then starts with a non-empty token that also lets onResume skip this form later.
                if(!getApp().isKDV() && getApp().IsSongSong.getValue()){
                    UtilView.showDialogComfirm(LoginActivity.this, "Thông báo", "Không có kết nối mạng bạn có muốn đăng nhập offline", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if(getApp().Token.getValue().isEmpty()){
                                getApp().Token.setValue("token tam");
                            }
                            startMain();
                        }
                    });

                }else UtilView.showDialogWithContent(LoginActivity.this, "Thông báo đăng nhập", getString(R.string.error_server));
            }
        }

    }

    private class AutoLoginTask extends AsyncTask<String, Void, Void>
    {
        private int flag = 0;

        protected Void doInBackground(String... files)
        {
            try {
                String url = Url.getAutoLoginUrl(LoginActivity.this);
                HttpParamsList headers = HttpParamsList.putQuick(
                        "content-type", "application/json");
                headers.put("Accept", "application/json");

                AutoLoginModel autologin = new AutoLoginModel();
                autologin.buildData(mUser.getText().toString().trim(), "FD05".trim(), getApp().getImei());

                ServerResult serverResult = WebApiManager.requestPostServer(
                        LoginActivity.this, url, headers, autologin);

                if (serverResult != null && serverResult.isOK()) {
                    JSONObject serverJsonObject = serverResult.content;
                    if (serverJsonObject.has("status")) {
                        flag = Integer.parseInt(serverJsonObject
                                .getString("status"));
                    }
                    if (serverJsonObject.has("message")) {
                        getApp().Token
                                .setValue(serverJsonObject.getString("message"));
                    }

                } else {
                    flag = -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(Void dataResult)
        {
            if (flag == 1) {
                timerTask.cancel();
                getApp().IsAdminLogin.setValue(true);
                startMain();
                finish();

            }
        }

        protected void onPreExecute()
        {
        }

        protected void onProgressUpdate(Void... progress)
        {

        }
    }

    /**
     * Decision tree for a manual login. Without a network, only the offline confirm or an error
     * dialog appears. With a stored token, Main opens with no request. Otherwise both fields must
     * be filled, stage must be 2, and in distance mode a position must be known. For example, with
     * all filled and stage 2 but distance mode on and no fix yet, a retry dialog appears and no
     * request is sent.
     */
    public void actionLogin()
    {
        if (isNetworkAvailable(this)) {
            if (getApp().Token.getValue().isEmpty()) {
                if ("FD05".trim()
                        .length() > 0
                        && mMatkhau.getText().toString().length() > 0
                        && mUser.getText().toString().length() > 0) {
                    if (loginEvent.getProgIdConnectBT() == 2) {
                        if (!getApp().IsCheckDistance.getValue() || loacationPhone != null) {
                            // The dot dialog is stored in dialogLoading so
                            // LongOperation.onPostExecute can dismiss it once the reply arrives.
                            dialogLoading = UtilView.getDialogLoadingDot(this);
                            dialogLoading.show();
                            LongOperation function = new LongOperation();
                            function.execute("");
                        } else
                            UtilView.showDialogWithContent(this, getString(R.string.thongbao_dangnhap), "Điện thoại(tablet) chưa lấy được vị trí vui lòng thử lại sau.");
                    } else {
                        // Bluetooth has not been authenticated yet
                        UtilView.showDialogOnTop(this,"CHƯA XÁC THỰC BLUETOOTH","");
                    }
                } else {
                    UtilView.showDialogWithContent(this, getString(R.string.thongbao_dangnhap), "Vui lòng cài đặt mã công ty, số tài, mật khẩu đầy đủ trước khi đăng nhập");
                }
            } else {
                startMain();
            }
        } else {
            // check user configSong song login
            if (!getApp().isKDV() && getApp().IsSongSong.getValue()) {
                // Same offline confirm as the flag -1 branch in LongOperation, so a missing
                // network before the request and a failed request both lead to the same choice.
                UtilView.showDialogComfirm(LoginActivity.this, "Thông báo", "Không có kết nối mạng bạn có muốn đăng nhập offline", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (getApp().Token.getValue().isEmpty()) {
                            getApp().Token.setValue("token tam");
                        }
                        startMain();
                    }
                });

            } else {
                UtilView.showDialogWithContent(this, getString(R.string.thongbao_dangnhap), getString(R.string.ket_noi_mang));
            }
        }

    }

    /**
     * Dispatches clicks for views that registered this activity as their listener.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {

            case R.id.img_login_admin:
            {
                if (timerTask != null) {
                    timerTask.cancel();
                }
                if (!BuildConfig.DEBUG_TYPE) {
                    LoginAdminDialog loginAdminDialog = new LoginAdminDialog(LoginActivity.this,new LoginAdminDialog.ICallbackResult() {
                        @Override
                        public void onCallbackResult(String token) {
                            if (token!=null)
                            {
                                Intent intent = new Intent(getApplicationContext(), SettingAdmin.class);
                                startActivityForResult(intent, REQUEST_SETTING_ADMIN);
                            }

                        }
                    });
                    loginAdminDialog.showDialogLogin();
                } else {
                    Intent intent = new Intent(getApplicationContext(), SettingAdmin.class);
                    startActivityForResult(intent, REQUEST_SETTING_ADMIN);
                }
            }
            break;
            case R.id.btnBack:
            {
                super.onBackPressed();
            }
            break;
            case R.id.btnActionMenu:
            {
                showPopupWindow(v);
            }
            break;
            case R.id.btn_ok:
            {
                // After the login attempt a fresh LoginEvent is posted; this activity is itself a
                // subscriber from onStart on, so onEvent receives it too.
                actionLogin();
                EventBus.getDefault().post(new LoginEvent());

            }
            break;

            case R.id.btn_bluetooth:
            {
                // The timer is cancelled after launching the picker so no auto-login opens Main
                // while the device list is shown.
                Intent intent = new Intent(this, BluetoothActivity.class);
                startActivityForResult(intent, REQUEST_CONNECT_DEVICE_LOGIN);
                if (timerTask != null) {
                    timerTask.cancel();
                }
            }
            break;

        }

    }

    public void adminLogin()
    {
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Registering for sticky events delivers the last sticky LoginEvent and ServiceToLoginEvent
     * right away, so a Bluetooth stage or login-available command posted while this screen was
     * stopped still takes effect.
     */
    public void onStart()
    {
        super.onStart();
        EventBus.getDefault().register(this);
        mGoogleApiClient.connect();

    }

    /**
     * Mirrors onStart, so no events are delivered to a stopped screen and the location client is
     * not left connected.
     */
    public void onStop()
    {
        super.onStop();
        EventBus.getDefault().unregister(this);
        mGoogleApiClient.disconnect();
    }

    /**
     * Local copy of the Bluetooth stage that actionLogin checks; only 2 allows a login. Field
     * initializers run before onCreate, so it exists when onCreate sets the first stage.
     */
    private LoginEvent loginEvent = new LoginEvent();

    /**
     * Handles only events with isCheckBT set. Stage 0 shows the lost device address, 1 shows
     * connecting, and 2 unblocks login and hides the dots; these three copy the stage into
     * loginEvent. Stage 4 opens BluetoothActivity. Any other stage only shows the status text and
     * dots without changing loginEvent, and events without isCheckBT just hide the status.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event)
    {
        Log.d("LoginEven", "da nhan tren activity " + event.getProgIdConnectBT());
        if (event != null) {
            Log.d("Login", "da nhay dem onven" + event.getId());
            if (event.isCheckBT()) {
                txtLoginStatus.setVisibility(View.VISIBLE);
                mDilatingDotsProgressBar.showNow();
                switch (event.getProgIdConnectBT()) {
                    case 0:
                        txtLoginStatus.setText("Mất kết nối đến thiết bị "+getApp().getSetting().getBluetoothAddress()+", chờ kết nối lại.");
                        loginEvent.setProgIdConnectBT(0);
                        break;
                    case 1:
                        txtLoginStatus.setText("Đang kết nối đến thiết bị bluetooth " + getApp().getSetting().getBluetoothName());
                        loginEvent.setProgIdConnectBT(1);
                        break;
                    case 2:
                        txtLoginStatus.setText("Xác thực thành công có thể đăng nhập ");
                        loginEvent.setProgIdConnectBT(2);
                        mDilatingDotsProgressBar.hideNow();
                        break;
                    case 4:
                        Log.d("LoginEven", "da nhan tren bat tren activity " + event.getProgIdConnectBT());
                        Intent intent = new Intent(this, BluetoothActivity.class);
                        startActivityForResult(intent, REQUEST_CONNECT_DEVICE_LOGIN);
                        break;
                }
            } else {
                txtLoginStatus.setVisibility(View.GONE);
            }

        }

    }


    /**
     * Only LOGIN_AVAILIBLE acts. Since && binds tighter than ||, the test reads: token non-empty
     * and either (a number is saved and not isKDV) or isKDV. For example, isKDV with a token but
     * no number still opens Main.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ServiceToLoginEvent event)
    {
        {
            switch (event.getCommand()) {
                case LOGIN_AVAILIBLE:
                    if (!getApp().Token.getValue().isEmpty() && (!getApp().getSetting().getSotai()
                            .isEmpty() && !getApp().isKDV() ||getApp().isKDV())) {
                        startMain();
                    }
                    break;
            }
        }
    }


    /**
     * CLEAR_TASK together with NEW_TASK replaces the whole task with Main, so Back from Main
     * cannot return here; finish() also ends this instance.
     */
    private void startMain()
    {
        Intent intent = new Intent(getApplicationContext(), Main.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Called by GPSTracker; stores its position in the same static field as the fused updates,
     * whichever arrives last winning.
     */
    @Override
    public void onChangeLocation(Location location)
    {
        Log.d("TestLocation", "da thay doi toa do " + location.getLatitude() + " dssd " + location.getLongitude());
        if(location!=null){
            loacationPhone = location;
        }
    }

    /**
     * Receives fused updates requested in startLocationUpdates after a successful settings check.
     */
    @Override
    public void onLocationChanged(Location location)
    {
        if(location!=null){
            loacationPhone = location;
        }
    }


    /**
     * On a disabled provider report, enableLoc tries to bring up the location dialog; it builds
     * its own client only once, so later reports do nothing.
     */
    @Override
    public void onProviderDisabled(String provider)
    {
        Log.d("TestLocation", "da thay doi trang thai + " + provider);
        enableLoc();
    }


    @Override
    public void onConnectionSuspended(int i)
    {

    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
    {
    }

    /**
     * Builds the overflow menu with a themed context. The Bluetooth item is shown only when not
     * isKDV and Bluetooth is in use, and the admin item only when not isKDV. Returning true marks
     * every item click as handled.
     */
    void showPopupWindow(View view) {

        Context wrapper = new ContextThemeWrapper(this,R.style.MyMaterialDesignTheme_PopupOverlay);
        final PopupMenu popup = new PopupMenu(wrapper, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_login, popup.getMenu());
        popup.getMenu().findItem(R.id.action_settings_bluetooth).setVisible(!getApp().isKDV() && getApp().getSetting().isUseBluetooth());
        popup.getMenu().findItem(R.id.action_settings_admin).setVisible(!getApp().isKDV());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.action_settings_bluetooth:
                        // Even when visible, the Bluetooth item opens ConnectBluetoothActivity
                        // only after isUserSettingBT is set; otherwise it shows a toast asking for
                        // admin setup first.
                        if (getApp().getSetting().isUseBluetooth() && getApp().getSetting().isUserSettingBT()) {
                            Intent intent = new Intent(getApplicationContext(), ConnectBluetoothActivity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(LoginActivity.this, "Vui lòng cài đặt bluetooth bằng quyền admin trước khi cài đặt.", Toast.LENGTH_LONG).show();
                        }
                        break;

                    case R.id.action_exit:
                        showConfirmExit();
                        break;

                    case R.id.action_settings_admin:
                        if(!BuildConfig.DEBUG_TYPE){
                            LoginAdminDialog loginAdminDialog = new LoginAdminDialog(LoginActivity.this,new LoginAdminDialog.ICallbackResult() {
                                @Override
                                public void onCallbackResult(String token) {
                                    if (token!=null)
                                    {
                                        Intent intent = new Intent(getApplicationContext(), SettingAdmin.class);
                                        startActivityForResult(intent, REQUEST_SETTING_ADMIN);
                                    }

                                }
                            });
                            loginAdminDialog.showDialogLogin();
                        }else {
                            Intent intent = new Intent(getApplicationContext(), SettingAdmin.class);
                            startActivityForResult(intent, REQUEST_SETTING_ADMIN);
                        }

                        break;

                    default:
                        break;
                }
                return true;
            }
        });

        popup.show();
    }

    /**
     * Confirms, then shuts everything down in order: cancels all notifications, stores IsExit,
     * stops AdsunService, finishes, shows the home screen and kills the process. IsExit is written
     * before the kill so it is stored before the process ends.
     */
    private void showConfirmExit()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle);
        builder.setTitle("Yêu cầu xác nhận");
        builder.setMessage("Ứng dụng sẽ bị tắt kể cả chạy ngầm bạn không thể nhận cuốc mới và thông báo mới. Bạn có chắc thoát ứng dụng!");
        builder.setPositiveButton("Xác nhận", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                getApp().Logs.writeLog(TAG, "showConfirmExit", "Tai xe nhan thoat úng dung");

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
                getApp().IsExit.setValue(true);
                stopService(new Intent(getApplicationContext(), AdsunService.class));

                finish();
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);

                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);



            }
        });
        builder.setNegativeButton("Hủy", null);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {

            }
        });
        builder.show();
    }




    /**
     * Opens the system data roaming settings screen in a new task.
     */
    public void gotoSetting() {
        Intent intent = new Intent();

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS);
        startActivity(intent);
    }



    /**
     * Handles results from the Bluetooth pickers and the location dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("bluetoothLEService", "tra lai ket qua huy " + resultCode);
        switch (requestCode) {

            case REQUEST_CONNECT_DEVICE_LOGIN:

                // The picked name and address go only into the cached settingMode object here, not
                // serialized into Setting as the REQUEST_CONNECT_DEVICE_LOGIN_IMG branch does. A
                // cancel sets ignoreScanBT instead.
                if (resultCode == RESULT_OK) {
                    String address = data.getStringExtra(BluetoothActivity.EXTRA_DEVICE_ADDRESS);
                    String name = data.getStringExtra(BluetoothActivity.EXTRA_DEVICE_NAME);
                    settingMode.setBluetoothName(name);
                    settingMode.setBluetoothAddress(address);
                } else if (resultCode == RESULT_CANCELED) {
                    getApp().ignoreScanBT = true;
                    Log.d("bluetoothLEService", "tra lai ket qua huy ");
                }

                // Posted whether the picker succeeded or was cancelled, so listeners always learn
                // that the picker closed, with stage 5.
                LoginEvent loginToServiceEvent = new LoginEvent();
                loginToServiceEvent.setProgIdConnectBT(5);
                EventBus.getDefault().post(loginToServiceEvent);


                break;

            case REQUEST_CONNECT_DEVICE_LOGIN_IMG:

                if (resultCode == RESULT_OK) {
                    String address = data.getStringExtra(BluetoothActivity.EXTRA_DEVICE_ADDRESS);
                    String name = data.getStringExtra(BluetoothActivity.EXTRA_DEVICE_NAME);

                    // Saves only when the chosen address differs from BtAddress, then writes the
                    // settings as JSON; picking the same device again changes nothing.
                    if (!address.equals(getApp().BtAddress.getValue()))
                    {
                        getApp().getSetting().setBluetoothName(name);
                        getApp().getSetting().setBluetoothAddress(address);
                        getApp().Setting.setValue(new Gson().toJson(getApp().getSetting()));
                    }

                }
                break;


            case REQUEST_ENABLE_LOCATION:
                if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, "chua bat gps", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "da bat gps", Toast.LENGTH_LONG).show();
                }
                break;


        }
    }


    private void showInfoLogin(String title, String content)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Sphinx_Dialog_Alert);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton("XÁC NHẬN", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                builder.create().dismiss();
            }
        });
        builder.create().show();
    }

    private Dialog showProgressDialogWithTitle(String content)
    {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(content);
        return progressDialog;
    }

    /**
     * After confirmation, posts the mUser text as sdt plus the IMEI to getQuenMatKhau on the
     * thread pool. Status 1 shows a sent dialog, and a null reply shows a failure dialog. Any
     * other status, or a reply that fails to parse, shows nothing.
     */
    private void showDialogSendPass()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);

        builder.setTitle("Thông báo");
        builder.setMessage("Tin nhắn chứa mật khẩu sẽ được gửi đến số: " + mUser.getText().toString() + ".Bạn muốn gửi tin nhắn đến số điện thoại trên!");
        builder.setPositiveButton("Xác nhận", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                HttpParamsList params = new HttpParamsList();
                params.put("sdt", mUser.getText().toString());
                params.put("imei", getApp().getImei());
                RequestServer task = new RequestServer(1, null, null, params, new RequestServer.ResultServerInterface()
                {
                    @Override
                    public void OnResultListener(String result)
                    {
                        if (result != null) {
                            try {
                                JSONObject serverJsonObject = new JSONObject(result);
                                if (serverJsonObject.getInt("status") == 1) {
                                    UtilView.showDialogWithContent(LoginActivity.this, "Thông báo", "Đã gửi yêu cầu lấy lại mật khẩu vui lòng kiểm tra tin nhắn!");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else
                            UtilView.showDialogWithContent(LoginActivity.this, "Thông báo", "Gửi yêu cần không thành công, vui lòng thử lại sau!");
                    }

                });
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url.getQuenMatKhau(getApplicationContext()));

            }
        });
        builder.setNegativeButton("Hủy", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /*
    * intent filter for the bluetooth service broadcasts
    * */
    private static IntentFilter makeGattUpdateIntentFilterService()
    {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_begin_connect_bt");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("action_not_found_device");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_ENABLE_LOGIN_NOT_BLUETOOTH");
        return intentFilter;
    }

    private int countNotFoundDevice = 2;
    private GoogleApiClient mGoogleApiClient;

    protected static final int REQUEST_CHECK_SETTINGS = 1;
    public static final int REQUEST_ENABLE_BT = 2;
    protected static final String KEY_REQUESTING_LOCATION_UPDATES = "requesting-location-updates";
    protected static final String KEY_LAST_UPDATED_TIME_STRING = "last-updated-time-string";

    /**
     * Uses enableLoc only when the device has a location feature but the GPS provider is off;
     * without the feature it shows R.string.khong_gps. Any exception is swallowed silently.
     */
    public void checkGPS()
    {
        try {
            boolean hasGps = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION);
            if (hasGps) {
                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    enableLoc();
                }
            } else {
                Toast.makeText(this, R.string.khong_gps, Toast.LENGTH_LONG)
                        .show();
            }
        } catch (Exception e) {
        }
    }
    /**
     * Builds a second client, separate from mGoogleApiClient, the first time only, and checks
     * settings against its own 30 s / 5 s request. setAlwaysShow(true) asks the system dialog to
     * offer no never option; its result returns as REQUEST_ENABLE_LOCATION.
     */
    private void enableLoc()
    {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks()
                    {
                        @Override
                        public void onConnected(Bundle bundle)
                        {

                        }

                        @Override
                        public void onConnectionSuspended(int i)
                        {
                            // Reconnects at once after a suspension so a pending settings check
                            // can still complete.
                            googleApiClient.connect();
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener()
                    {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult)
                        {
                            Log.d("Location error", "Location error " + connectionResult.getErrorCode());
                        }
                    }).build();
            googleApiClient.connect();

            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

            builder.setAlwaysShow(true);

            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>()
            {
                @Override
                public void onResult(LocationSettingsResult result)
                {
                    final com.google.android.gms.common.api.Status status = result.getStatus();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            // All location settings are satisfied. The client can
                            // initialize location requests here.
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the user
                            // a dialog.
                            try {
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                status.startResolutionForResult(LoginActivity.this, REQUEST_ENABLE_LOCATION);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Location settings are not satisfied. However, we have no way to fix the
                            // settings so we won't show the dialog.
                            break;
                    }
                }
            });
        }
    }

}
