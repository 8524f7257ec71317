/*
 * Runs the driver's main trip screen as a retained fragment. It inflates the book_new layout and
 * starts a map view, then reacts to TaxiModelNew snapshots delivered through EventBus. Each
 * snapshot goes through onSyncedData into changeState, which sets the ViewFlipper page, the taxi
 * marker, the address card and the customer panel; a dispatch snapshot opens the dispatch dialog.
 * Most driver actions post numbered ServiceEvent commands through pushServerCommand and show a
 * loading dialog, which a ServiceCMDEvent, a server reply or a 10 s fallback closes. Ending a trip
 * runs through checkProgessViettelPay into the fare dialogs and payment requests, then
 * KetThucCuocActivity, with the final money and distance kept in static fields and in the
 * application's per-trip maps.
 */
package it.mahd.taxidriver.activity;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.fenritor.network.util.HttpParamsList;
import com.github.florent37.expansionpanel.ExpansionLayout;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.huhx0015.hxaudio.audio.HXSound;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import it.mahd.taxidriver.BuildConfig;
import it.mahd.taxidriver.Dialog.TabbedDialog;
import it.mahd.taxidriver.Main;
import it.mahd.taxidriver.PlaceAutocomplete.AutoCompleteLocation;
import it.mahd.taxidriver.PlaceAutocomplete.CountryPicker;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.event.ServiceCMDEvent;
import it.mahd.taxidriver.event.ServiceEvent;
import it.mahd.taxidriver.event.ServiceToBookEvent;
import it.mahd.taxidriver.model.AppConfig;
import it.mahd.taxidriver.model.BangGiaTuyen;
import it.mahd.taxidriver.model.CircularImageView;
import it.mahd.taxidriver.model.Command;
import it.mahd.taxidriver.model.ConfigServer;
import it.mahd.taxidriver.model.CuocVangLai;
import it.mahd.taxidriver.model.CuocVangLaiVer2;
import it.mahd.taxidriver.model.CustomeAddress;
import it.mahd.taxidriver.model.DetailTuyenModel;
import it.mahd.taxidriver.model.DiaChiBatDau;
import it.mahd.taxidriver.model.DiaChiKetThuc;
import it.mahd.taxidriver.model.DieuXeDialog;
import it.mahd.taxidriver.model.MessageImageModel;
import it.mahd.taxidriver.model.PayOnlineModel;
import it.mahd.taxidriver.model.PayQRCodeModel;
import it.mahd.taxidriver.model.Point;
import it.mahd.taxidriver.model.QRCodeCardModel;
import it.mahd.taxidriver.model.QRCodeModel;
import it.mahd.taxidriver.model.ResQRCodeViettel;
import it.mahd.taxidriver.model.RespoCuocVangLai;
import it.mahd.taxidriver.model.ResultSCCCardModel;
import it.mahd.taxidriver.model.ResultViaRoute;
import it.mahd.taxidriver.model.RootRespModel;
import it.mahd.taxidriver.model.SettingUserModel;
import it.mahd.taxidriver.model.TaxiModelNew;
import it.mahd.taxidriver.model.ThongTinDinhVi;
import it.mahd.taxidriver.model.ThongTinDongHo;
import it.mahd.taxidriver.model.ThongTinKhachHang;
import it.mahd.taxidriver.model.ThongTinKhachHang2;
import it.mahd.taxidriver.model.UpdateDistance;
import it.mahd.taxidriver.model.UpdatePrice;
import it.mahd.taxidriver.model.UpdateTaxiMeterVer2;
import it.mahd.taxidriver.network.ConditionModel;
import it.mahd.taxidriver.network.DieuXeModel;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.network.DownloadText;
import it.mahd.taxidriver.network.PingServer;
import it.mahd.taxidriver.network.RequestServer;
import it.mahd.taxidriver.network.TaxiModel;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.util.AudioPlayer;
import it.mahd.taxidriver.util.BlinkTextView;
import it.mahd.taxidriver.util.Controllers;
import it.mahd.taxidriver.util.DistanceModel;
import it.mahd.taxidriver.util.Geocode;
import it.mahd.taxidriver.util.GetDistanceandTimeAsyncTask;
import it.mahd.taxidriver.util.InfoListviewAdapter;
import it.mahd.taxidriver.util.LocationMarker;
import it.mahd.taxidriver.util.NumberTextWatcherNew;
import it.mahd.taxidriver.util.PhoneNumberTextWatcher;
import it.mahd.taxidriver.util.RippleBackground;
import it.mahd.taxidriver.util.ServerRequest;
import it.mahd.taxidriver.util.SlidetoSelect.UnlockBar;
import it.mahd.taxidriver.util.Util;
import it.mahd.taxidriver.util.UtilView;
import it.mahd.taxidriver.util.widget.AutoFitEditText;
import it.mahd.taxidriver.util.widget.ListAddressAdapter;
import it.mahd.taxidriver.util.widget.PinEntryEditText;
import it.mahd.taxidriver.util.widget.androidtagview.TagContainerLayout;
import it.mahd.taxidriver.util.widget.androidtagview.TagView;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import me.grantland.widget.AutofitTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Màn hình hành trình của tài xế
 *
 * Fragment for the driver's trip screen: customer details, pickup and destination addresses,
 * status tags, the incoming dispatch dialog, the fare and the route, reacting to trip-state
 * updates. The two isUpdate flags gate whether meter text and dialog figures are refreshed from
 * incoming models. It builds the fare confirmation, route-tariff summary and payment dialogs
 * (the route-tariff one recomputes the fare as the distance changes), pushes taxi meter updates
 * to the server, and hands off to trip ending or online payment.
 *
 * The fragment is its own location, map-ready, click, image-download and ping listener. Each
 * callback arrives on whichever thread its source uses, so keep view changes on the main thread.
 */
public class Book extends Fragment implements LocationListener, OnMapReadyCallback, View.OnClickListener, DownLoadImage.DownloadImageListener, PingServer.PingServerListener {

    /**
     * typePolyline values for findDirections and handleGetDirectionsResult. 0 draws the route from
     * the car to the pickup point and 1 the route to the destination. Any other value draws
     * nothing, but the camera is still fitted to the first and last points returned.
     */
    public static final int POLYLINE_DIEMDON = 0;
    public static final int POLYLINE_DIEMDEN = 1;
    //================================================================================================
    public static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
    /**
     * State codes compared with TaxiModel.getState(). changeState acts only on ROI (1), BAN (2),
     * XEP_TAI (3), DANG_DON_KHACH (5) and DANG_CHO_KHACH (6). onSyncedData sends NHAN_DIEU_XE (4)
     * to the dispatch dialog. CAP_NHAT is not among the states switched on here.
     */
    public static final int CAP_NHAT = 100;  //TAI Xe Trong Ca
    public static final int XEP_TAI = 3;  //Xep Tai
    /**
     * States 5 and 6 are the trip states. In them the marker switches to the carrying icon, the
     * customer panel shows, setStateBaoBan receives null and NhanDieuXe opens no dispatch dialog.
     */
    public static final int DANG_DON_KHACH = 5;  //CO Khach
    public static final int DANG_CHO_KHACH = 6;  //KHONG Khach
    public static final int NHAN_DIEU_XE = 4;
    public static final String KEY_PUT = "serialize_data";

    public static final int BAN = 2;
    public static final int DANG_XUAT = 0;
    /**
     * Result codes carried by ServiceToBookEvent. 101 shows the success state dialog, 102 and 103
     * show a failure dialog with different closing text, and 104 clears the banner only while it
     * still shows the Google location error.
     */
    public static final int TUNG_DIEM_SUCCESS = 101;
    public static final int TUNG_DIEM_FAILURE = 102;
    public static final int TUNG_DIEM_ERROR = 103;
    public static final int CONNECTED_LOCATION = 104;

    /**
     * View tag that addXacNhanDon looks up inside cardViewInfoCustomer to find and remove the
     * pickup-confirmation view.
     */
    private static final String TAG_XACNHAN_DON = "xac_nhan_don_khach";
    public static final int ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS = 3;
    /**
     * Five minutes in milliseconds: 5 × 60 × 1000 = 300,000.
     */
    public static final int DIM_TIME_DELAY_SCREEN = 5 * 60 * 1000;
    public static final int ROI = 1;
    /**
     * Static, so it is shared by every instance and readable from outside. It is true from
     * onResume until onPause of this fragment.
     */
    public static boolean isBookRunning = false;
    /**
     * Ping thresholds in milliseconds for onPingServerResult. A result of 100,000 or more shows
     * "wait..", and one of 3,000 or more shows "timeout" in red.
     */
    static final int TIMEOUT = 3000;//3S
    static final int MAXTIME = 100000;
    // distance and money
    public static double distanceFinal = 0;
    /**
     * Static figures of the trip being ended, shared by every instance and kept after the fragment
     * goes. checkKetthucCuoc, saveMeterFigure and checkProgessViettelPay overwrite them, and the
     * KDV end path sends them in updateTaxiMeter. distanceFinal uses the meter's units;
     * saveMeterFigure turns typed km into them by multiplying by 1000.
     */
    public static double moneyFinal = 0;
    /**
     * Static current trip. changeState sets it back to null whenever a state-1 snapshot arrives.
     */
    private static DieuXeModel curentCuoc = null;
    private static final String TAG = "BookFragment";
    private static final int SCAN_QR_CODE = 1;
    public AudioPlayer audio;
    /**
     * Public gate for searchAddressInMap. Once it is true, further calls open no picker until some
     * code sets it back to false.
     */
    public boolean isClickSearchAddress = false;
    //Google map
    Marker mPositionMarker;
    /**
     * Point where the red trip trail was last extended. In state 6 a new red segment is drawn only
     * when the car is more than 10 (Util.getDistance units) from this point, and the point then
     * moves to the car. removePolylineTrip nulls it, so the next move starts a new trail.
     */
    private Location oldLocationPolyline;
    /*
    ----------------
       Khai báo map
     */
    MapView mMapView;
    /**
     * Copied into the window width and height of the pay confirmation dialog in
     * showConfirmPayOnline.
     */
    private int height = 0;
    private int width = 0;
    /**
     * Measured height of the customer card. The global layout listener in onCreateView makes the
     * card visible once this is above 0.
     */
    private int heightCustome;
    private RelativeLayout cardViewInfoCustomer;
    private LinearLayout llActionCall, llInfoDriver, llEstimateMoney, llCancel, llCancelByCustomer;
    private CardView cardView, cardViewAddress;
    private TextView txtRank, txtSubTitle1, txtSubTitle2, txtMoneyMeter,
            txtStartTime, txtTimeTrip, txtEndAddress, txtStatus3G, txtStatusApp, txtStatusBluetooth,
            txtStatusGPS, txtStatusIR, txtStatusGsm, txtDiemKhachDen, txtTimeWaitMeter, txtDistanceMeter,
            txtViTien, txtPromotionMoney, txtMarquee, txtDonVi1, txtDonVi2, txtContentDonKhach,
            txtCuocDuocNhan, txtHuyCuoc, txtNhanCuoc, txtName, txtNow, txtNote, txtVote, txtEstimateMoney;
    /**
     * Bound again each time the trip-detail or route-detail dialog opens, so updates write into
     * the dialog opened last.
     */
    private AutofitTextView txtSoTai, txtNetMoney;
    /**
     * Meter field of the open trip or route dialog. It is nulled when the trip dialog is
     * cancelled, and updateViewInfoCuoc returns early while it is null.
     */
    private EditText txtMeterMoney;
    private CircularImageView imgUser;
    private ImageView imgDataFrom;
    /* Khai bao cong viec
        -----
        Điều khiển hiển thị màn hình
     */
    public ExpansionLayout llInfoCustomer;
    /*
    --------
        Giao dien
     */
    private ExpansionLayout expansionLayout;
    private LinearLayout llDetailTuyen, llNhacKhach, llControlKhachHang, llStatusCustomer, llStatusConnect,
            llFaceMeter, llAddressDiemDon, llAddressDiemDen, llDonKhach;
    private LinearLayout cvInfoDriver;
    private Button btnDonKhach;
    /**
    * Component UI
    **/
    private ImageButton btnClearAddress, btnNavigationDiemDen, btnNavigationDiemDon;
    private ViewFlipper switcherState;
    private Button btnStateDonkhachByHired, btnStateDonkhachByNhackhach, btnStateDonkhachByLaixehuy, btnStateDonkhachByKhachhuy,
            btnStateDonkhachByDonduockhach, btnStateChokhachStop, btnStateChokhachByKetthuc, btnStateXeptaiByHuyxeptai,
            btnStateXeptaiByKhachvay, btnStateRoiByXeptai, btnStateRoiByKhachvay, btnStateRoiByBaoban, btnStateBanByHuybaoban,
            btnHired, btnStateDieuxeByTuchoi, btnStateDieuxeByNhandiem;
    private TagContainerLayout tagGroup;
    private ListView listView;
    private Marker positionCarMarker1;//Vị trí xe bắt đầu cuốc
    private Marker positionCarMarker2;
    private Marker positionCustomer;
    private Marker positionDestination; //Vị trí điểm xuống
    private Polyline diemdonPolyline, diemdenPolyline;
    private TaxiModel OldTaximodel;
    SharedPreferences pref;
    Controllers conf = new Controllers();
    ServerRequest sr = new ServerRequest();
    private UtilView utilView = new UtilView();

    //Dialog
    private DieuXeDialog DieuxeDialog;
    /**
     * Slide control used in KDV mode. The label that updateViewKhachHang sets decides whether a
     * completed slide starts or ends the trip.
     */
    private UnlockBar unlockBar;
    /*
    -----------
     Các Popup Dialog
     */
    private Dialog infoCuocDialog, infoTuyenDialog, dialogLoading, dialogLostConect, loadingTinhLai,
            LoadingDialogbySync, dialogComfirmMoneyMeter;
    private ActionBar actionBar;
    /**
     * Points parsed once in onCreate from the fixed "longitude ; latitude" list.
     */
    private List<LatLng> position;
    private RelativeLayout rootView;
    /**
     * detailView is the content view of the trip-detail (showInfoCuoc) or route-detail
     * (showDetailTuyen) dialog last opened.
     */
    private View view1, detailView, viewAddress, viewVi;
    private LatLng addressDonKhach;
    private LatLng addressLatLong;
    private LocationManager locManager;
    private CameraPosition cameraPosition;

    /**
     * True while the lost-connection dialog is up. onSyncedData shows that dialog once per outage
     * and clears the flag on the first good snapshot.
     */
    private boolean isShowed = false;
    /**
     * Bound to the looper of the thread that creates this fragment. It carries the 10 s fallback
     * that closes the loading dialog, and command results and meter replies cancel that fallback.
     */
    Handler handlerDismissDialog = new Handler();
    String test = "";
    /**
     * Posted on handlerDismissDialog to close the loading dialog if no command result or
     * updateTaxiMeter reply arrives in time (either removes it). The null and isShowing checks
     * let it run harmlessly if the dialog was never created or is already closed.
     */
    Runnable runnableDismissDialog = new Runnable() {

        @Override
        public void run() {
            if (dialogLoading != null && dialogLoading.isShowing())
                dialogLoading.dismiss();

        }
    };

    /**
     * 600,000 ms, ten minutes.
     */
    private static final int DIM_TIME_DELAY = 600000;
    /**
     * Time stamp of the server message dialog now on screen. A message with the same time is not
     * shown twice, and dismissing the dialog clears the value so the next message can appear.
     */
    private String timeInfoServer = "";
    private GoogleMap mMap;
    private UiSettings mUiSettings;

    /**
     * Holds the id of the last dispatch handled by NhanDieuXe, so repeated snapshots of the same
     * dispatch do not reopen the dialog.
     */
    String currentAddress = "";
    private AutofitTextView txtUserName;
    private TextView txtPhoneNumber;
    private String oldInfo = "null";
    private String oldIdCuoc = "";
    /**
     * While false, stateChoKhach stops writing the trip dialog's meter field and figures. It
     * becomes false when the driver types in that field, and true again when the dialog opens,
     * when Bluetooth meter data locks the field, or on a programmatic change.
     */
    private boolean isUpdateInfoCuoc = true;
    private LatLngBounds latlngBounds;
    /**
     * Customer id whose destination has already been applied. updateViewKhachHang applies a
     * destination once per id, so later snapshots of the same trip do not replace it.
     */
    private int idCuocDiemDen;
    private int idThongbao;
    /**
     * Public fields that mirror the arguments of the last showPayOnline call, plus whether its
     * dialog is showing.
     */
    public boolean isShowDialogPayOnline = false;
    public int idCuocDialogPayOnline = 0, typeThanhToan = 0;
    public Dialog dialogPayOnline;
    //Thông tin cước khách hàng
    public double moneyDialogPayOnline = 0, discountDialogPayOnline = 0;
    /**
     * Milliseconds left on the open payment, updated on each 100 ms tick of the dialog's countdown
     * and 0 once it expires.
     */
    public long timeoutDialogPayOnline = 0;
    /**
     * Scanned cards keyed by card id, cleared by each showPayOnline. An id already present is
     * refused as a duplicate. The sum of the values must reach the amount before card payment is
     * enabled.
     */
    public HashMap<Integer, ResultSCCCardModel> listQRCode = new HashMap<>();
    /**
     * Same rule as isUpdateInfoCuoc, for the route-tariff dialog and its kilometre field.
     */
    private boolean isUpdateInfoTuyen = true;
    /**
     * True while a route request is in flight. findDirections ignores new requests until the
     * result handler, an empty result, an exception in drawing, or onResume clears it.
     */
    private boolean isDirectionFinding = false;
    /**
     * Numbered drop-off markers. showListAddress fills it once per trip, and changeState removes
     * and clears them when the car becomes free.
     */
    private List<Marker> listStopPoint = new ArrayList<>();
    private HashMap<Integer, Polyline> hashMapPolylineDiemDon = new HashMap<>();
    /**
     * Destination route per customer id. Key 0 holds the route of a destination the driver edited
     * by hand. updateViewKhachHang requests a destination route only for an id not yet in this
     * map, and clearDiemDen replaces the whole map.
     */
    private HashMap<Integer, Polyline> hashMapPolylineDiemDen = new HashMap<>();//Danh sách đường đi đến điểm đến
    private int type = 0;
    private int idCuoc;
    /**
     * Holds the previous and current car positions. MarkerManager fills it before each animation,
     * and animateMarker and updateCamera read the bearing, distance and animate flag from it.
     */
    private LocationMarker locationMarker = new LocationMarker();
    /**
     * Bearing at the end of the last animation, used as the start rotation of the next one.
     */
    private float lastRorate = 0;
    /**
     * Position in the list that startTestMoveMarket walks through, shared across timer ticks.
     */
    int testMoveIndex = 0;
    ArrayList<Polyline> listPolyline = new ArrayList<>();
    /**
     * Red segments of the trail driven in state 6, removed from the map by removePolylineTrip.
     */
    private List<Polyline> listPolylineTrip = new ArrayList<>();
    /**
     * True while a marker animation runs. MarkerManager starts a new animation only when this is
     * false; positions that arrive mid-animation only update locationMarker.
     */
    private boolean isAnimating = false;
    Handler handlerResetMapIdle = new Handler();
    /**
     * Fallback that marks the map idle again 5 s after a gesture or a programmatic zoom, so
     * automatic camera moves resume.
     */
    Runnable runnableResetMapIdle = new Runnable() {
        @Override
        public void run() {
            isMapIdle = true;
        }
    };
    /**
     * While true, animateMarker lets the camera follow the car. A user gesture or a programmatic
     * zoom sets it false; camera idle, a cancelled move or the 5 s fallback set it true again.
     */
    private boolean isMapIdle = false;
    /**
     * Set in onMapReady. updateViewKhachHang requests no pickup or destination route before it is
     * true.
     */
    private boolean isMapReady = false;
    private Place placeDienDen = null;
    private boolean isEditDiemDen = false;
    /**
     * Dispatch countdown. A new dispatch cancels and replaces it, and accepting cancels it.
     */
    private CountDownTimer countTimer;

    /**
     * Acts only when the hard-brightness setting is on. A brightness of exactly 0 also sets the
     * window alpha to 0, which hides the content, and any other value restores alpha 1. It changes
     * the activity's window, so call it on the main thread.
     */
    public void setScreenBrightess(float brightess) {
        if (getApp().getSetting().isHardScreenBrightess()) {
            WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
            layoutParams.screenBrightness = brightess;
            if (brightess == 0) {
                layoutParams.alpha = 0;
            } else {
                layoutParams.alpha = 1;
            }
            getActivity().getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * Guards the driver avatar download so it starts at most once per view creation. onCreateView
     * resets it, and the download callback sets it even when the download fails.
     */
    private boolean isLoadedImage;

    /**
     * Runs once per fragment instance. Because onCreateView calls setRetainInstance(true), a
     * recreated activity keeps this instance and onCreate does not run again, so the points are
     * parsed only once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixed route given as "longitude ; latitude" lines
        position = UtilView.getPosition("105.484344 ; 21.503311\n" +
                "105.504906 ; 21.485123\n" +
                "105.522690 ; 21.464922\n" +
                "105.530830 ; 21.440762\n" +
                "105.550285 ; 21.426962\n" +
                "105.570938 ; 21.407894\n" +
                "105.592422 ; 21.390020\n" +
                "105.596184 ; 21.385967\n" +
                "105.596191 ; 21.385983\n" +
                "105.596222 ; 21.386013\n" +
                "105.595909 ; 21.386005\n" +
                "105.595909 ; 21.386004\n" +
                "105.595909 ; 21.385998\n" +
                "105.605911 ; 21.372322\n" +
                "105.606033 ; 21.357313\n" +
                "105.605553 ; 21.356201\n" +
                "105.628250 ; 21.340313\n" +
                "105.648094 ; 21.317960\n" +
                "105.648095 ; 21.317961\n" +
                "105.648094 ; 21.317960\n" +
                "105.648095 ; 21.317961\n" +
                "105.648094 ; 21.317960\n" +
                "105.660500 ; 21.290686\n" +
                "105.684280 ; 21.272020\n" +
                "105.709572 ; 21.255554\n" +
                "105.739273 ; 21.253035\n" +
                "105.739708 ; 21.252848\n" +
                "105.739792 ; 21.252810\n" +
                "105.740112 ; 21.252642\n" +
                "105.765259 ; 21.240160\n" +
                "105.777077 ; 21.217365\n" +
                "105.777489 ; 21.217037\n" +
                "105.804031 ; 21.212680\n" +
                "105.833130 ; 21.202980\n" +
                "105.824936 ; 21.175640\n" +
                "105.819351 ; 21.146368\n" +
                "105.832878 ; 21.124622\n" +
                "105.850395 ; 21.107145\n" +
                "105.853752 ; 21.102594\n" +
                "105.873600 ; 21.078337\n" +
                "105.888800 ; 21.054422\n" +
                "105.906914 ; 21.033250\n" +
                "105.934891 ; 21.022448\n" +
                "105.938820 ; 21.020730\n" +
                "105.939600 ; 21.020208\n" +
                "105.939602 ; 21.020209\n" +
                "105.939603 ; 21.020208\n" +
                "105.939604 ; 21.020207\n" +
                "105.948318 ; 21.013967\n" +
                "105.958200 ; 21.006720\n" +
                "105.979042 ; 20.985521\n" +
                "105.996185 ; 20.961775\n" +
                "106.012505 ; 20.949383\n" +
                "106.021843 ; 20.945286\n" +
                "106.022339 ; 20.945074\n" +
                "106.051430 ; 20.934746\n" +
                "106.080940 ; 20.926743\n" +
                "106.109261 ; 20.915089\n" +
                "106.139854 ; 20.920006\n" +
                "106.168877 ; 20.927440\n" +
                "106.196762 ; 20.934757\n" +
                "106.225479 ; 20.936460\n" +
                "106.256706 ; 20.933900\n" +
                "106.288704 ; 20.936201\n" +
                "106.311478 ; 20.947739\n" +
                "106.315361 ; 20.949995\n" +
                "106.344600 ; 20.948008\n" +
                "106.368256 ; 20.958946\n" +
                "106.394119 ; 20.975416\n" +
                "106.423683 ; 20.978752\n" +
                "106.452583 ; 20.969112\n" +
                "106.481812 ; 20.973562");
    }

    /**
     * Builds the whole view tree on each view creation. It binds views, wires listeners to this
     * fragment, starts the map asynchronously, requests the server config and the app-config JSON,
     * and hooks the ping listener. Because the instance is retained, every view field from an
     * earlier view is overwritten here and the view-bound dialogs are made again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("BookFragment", "khoi tao lai ui");
        // inflate and return the layout
        View v = inflater.inflate(R.layout.book_new, container,
                false);
        // Retaining the instance skips onCreate on the next activity recreation, but onCreateView
        // and onDestroyView still run. That is why every view field and dialog is rebuilt in this
        // method.
        setRetainInstance(true);
        // Giữ fragment khi activity được tạo lại
        rootView = (RelativeLayout) v.findViewById(R.id.root_view);
        // Casts the host activity to Main. The action bar, title, user name, avatar, menu title
        // and ping server all come from it, so this fragment works only inside Main.
        actionBar = ((Main) getActivity()).getSupportActionBar();
        setTitle("XE SẴN SÀNG ĐÓN KHÁCH");
        switcherState = (ViewFlipper) v.findViewById(R.id.switcher_state);
        // Private preferences file named AppTaxiDriver.
        pref = getActivity().getSharedPreferences("AppTaxiDriver", Context.MODE_PRIVATE);
        mMapView = (MapView) v.findViewById(R.id.mapView);
        txtStatus3G = (TextView) v.findViewById(R.id.txt_status_3g);
        txtStatusGPS = (TextView) v.findViewById(R.id.txt_status_gps);
        txtStatusGsm = (TextView) v.findViewById(R.id.txt_status_gsm);
        txtStatusBluetooth = (TextView) v.findViewById(R.id.txt_status_blutooth);
        txtStatusIR = (TextView) v.findViewById(R.id.txt_status_IR);
        // Hidden at start. setIR shows it once a snapshot carries an infrared value outside KDV
        // mode.
        txtStatusIR.setVisibility(View.GONE);

        // The Bluetooth status label appears only when Bluetooth is enabled in settings and the
        // app is not in KDV mode.
        if (getApp().getSetting().isUseBluetooth() && !getApp().isKDV()) {
            txtStatusBluetooth.setVisibility(View.VISIBLE);
        } else {
            txtStatusBluetooth.setVisibility(View.GONE);
        }
        // Digital-style font loaded from the assets for the three meter readouts below.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "digital.ttf");
        txtMarquee = (TextView) rootView.findViewById(R.id.TextView03);
        // A TextView scrolls marquee text only while selected, so it is selected here.
        txtMarquee.setSelected(true);
        txtMoneyMeter = (TextView) rootView.findViewById(R.id.txt_money_meter);
        imgDataFrom = (ImageView) rootView.findViewById(R.id.imgDataFrom);
        txtMoneyMeter.setTypeface(font);
        txtDistanceMeter = (TextView) rootView.findViewById(R.id.txt_distance_meter);
        txtDistanceMeter.setTypeface(font);
        txtTimeWaitMeter = (TextView) rootView.findViewById(R.id.txt_time_meter);
        txtTimeWaitMeter.setTypeface(font);

        // Both buttons start hidden. changeState shows the hired button in state 1 when
        // IsSongSong, a Bluetooth link and non-KDV mode all hold.
        btnHired = (Button) rootView.findViewById(R.id.btn_state_roi_hired);
        btnDonKhach = (Button) rootView.findViewById(R.id.btn_state_roi_donkhach);
        btnHired.setVisibility(View.GONE);
        btnDonKhach.setVisibility(View.GONE);
        llFaceMeter = (LinearLayout) v.findViewById(R.id.ll_face);
        // The meter face starts hidden. displayToMeter shows it when meter data arrives in
        // IsSongSong mode outside KDV.
        llFaceMeter.setVisibility(View.GONE);
        btnHired.setOnClickListener(this);
        btnDonKhach.setOnClickListener(this);
        cardView = (CardView) v.findViewById(R.id.cardview);

        btnStateRoiByBaoban = (Button) v.findViewById(R.id.btn_state_roi_baoban);
        Log.d("onCreateView", btnStateRoiByBaoban.toString());
        btnStateRoiByKhachvay = (Button) v.findViewById(R.id.btn_state_roi_khachvay);
        btnStateRoiByXeptai = (Button) v.findViewById(R.id.btn_state_roi_xeptai);
        btnStateBanByHuybaoban = (Button) v.findViewById(R.id.btn_state_ban_huybaoban);
        btnStateXeptaiByHuyxeptai = (Button) v.findViewById(R.id.btn_state_xeptai_huyxeptai);
        btnStateXeptaiByKhachvay = (Button) v.findViewById(R.id.btn_state_xeptai_khachvay);
        btnStateDonkhachByDonduockhach = (Button) v.findViewById(R.id.btn_state_donkhach_donduockhach);
        btnStateDonkhachByNhackhach = (Button) v.findViewById(R.id.btn_state_donkhach_nhackhach);
        btnStateDonkhachByKhachhuy = (Button) v.findViewById(R.id.btn_state_donkhach_khachhuy);
        btnStateDonkhachByHired = (Button) v.findViewById(R.id.btn_state_donkhach_hired);
        btnStateDonkhachByLaixehuy = (Button) v.findViewById(R.id.btn_state_donkhach_laixehuy);
        btnStateChokhachByKetthuc = (Button) v.findViewById(R.id.btn_state_chokhach_ketthuc);
        btnStateChokhachStop = (Button) v.findViewById(R.id.btn_state_chokhach_stop);
        btnStateChokhachStop.setVisibility(View.GONE);
        txtStatusApp = (TextView) v.findViewById(R.id.txt_status_app);
        txtStatusApp.setVisibility(View.GONE);
        cvInfoDriver = (LinearLayout) v.findViewById(R.id.InfoDriver);
        txtViTien = (TextView) v.findViewById(R.id.txt_vitaikhoan);
        txtVote = (TextView) v.findViewById(R.id.txt_vote);
        txtHuyCuoc = (TextView) v.findViewById(R.id.txt_tylehuy);
        txtNhanCuoc = (TextView) v.findViewById(R.id.txt_tylenhan);
        viewVi = rootView.findViewById(R.id.viewVi);
        expansionLayout = (ExpansionLayout) v.findViewById(R.id.expansionLayout);
        // Expanding the panel hides the main control row and collapsing brings it back. The header
        // text also depends on IsSongSong: one pair of titles with it and another without it.
        expansionLayout.addListener(new ExpansionLayout.Listener() {
            @Override
            public void onExpansionChanged(ExpansionLayout expansionLayout, boolean expanded) {
                if (expanded) {
                    v.findViewById(R.id.llRootControl).setVisibility(View.GONE);
                    if (getApp().IsSongSong.getValue()) {
                        ((TextView) v.findViewById(R.id.txtTitleExpansionHeader)).setText("Bảng giá");
                    } else {
                        ((TextView) v.findViewById(R.id.txtTitleExpansionHeader)).setText("");
                    }
                } else {
                    v.findViewById(R.id.llRootControl).setVisibility(View.VISIBLE);
                    if (getApp().IsSongSong.getValue()) {
                        ((TextView) v.findViewById(R.id.txtTitleExpansionHeader)).setText("Thông tin");
                    } else {
                        ((TextView) v.findViewById(R.id.txtTitleExpansionHeader)).setText("Thống kê nhanh trong ngày");
                    }
                }
            }
        });
        // Spaces become underscores so the model name can form part of the price-table image name;
        // a model of "A B" becomes "A_B".
        String model = getApp().getSetting().getModel().replace(" ", "_");
        String sotai = getApp().getSetting().getSotai();
        Log.d("BookFragment", "url la: " + Url.getImageUrl("banggia_" + Util.splitSoTaiToDonVi(sotai) + "_" + model + ".png.jpg"));
        // Drops Picasso's cached copy of the price-table image. The load below also skips the
        // network and memory caches, so the image is fetched fresh each time.
        Picasso.with(getActivity())
                .invalidate(Url.getImageUrl("banggia_" + Util.splitSoTaiToDonVi(sotai) + "_" + model + ".png.jpg"));
        // The price-table image shows only outside KDV mode with IsSongSong on.
        if (!getApp().isKDV() && getApp().IsSongSong.getValue()) {
            rootView.findViewById(R.id.imgBangGia).setVisibility(View.VISIBLE);
            Picasso.with(getActivity())
                    .load(Url.getImageUrl("banggia_" + Util.splitSoTaiToDonVi(sotai) + "_" + model + ".png.jpg"))
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE).into(
                    (ImageView) v.findViewById(R.id.imgBangGia));
        }

        txtRank = (TextView) v.findViewById(R.id.txt_rank_number);
        imgUser = (CircularImageView) v.findViewById(R.id.img_user);
        txtUserName = (AutofitTextView) v.findViewById(R.id.txt_user_name);
        txtUserName.setText(getApp().DriverName.getValue());
        txtSoTai = (AutofitTextView) v.findViewById(R.id.txt_user_sotai);
        txtSoTai.setText("Số tài: " + getApp().getSetting().getSotai());
        txtContentDonKhach = (TextView) v.findViewById(R.id.content_address_person);
        txtContentDonKhach.setText("");
        txtName = (TextView) v.findViewById(R.id.txt_name);
        txtNote = (TextView) v.findViewById(R.id.txt_note);
        llDonKhach = (LinearLayout) v.findViewById(R.id.ll_don_khach);
        llActionCall = (LinearLayout) v.findViewById(R.id.llActionCall);
        llNhacKhach = (LinearLayout) v.findViewById(R.id.ll_nhac_khach);
        llCancelByCustomer = (LinearLayout) v.findViewById(R.id.ll_khach_huy);
        llCancel = (LinearLayout) v.findViewById(R.id.ll_cancel_cuoc);
        llStatusCustomer = (LinearLayout) v.findViewById(R.id.llStatusCustomer);
        txtPhoneNumber = (TextView) v.findViewById(R.id.txtPhoneNumber);
        btnNavigationDiemDon = (ImageButton) v.findViewById(R.id.btnNavigationDiemDon);
        btnNavigationDiemDen = (ImageButton) v.findViewById(R.id.btnNavigationDiemDen);
        cardViewInfoCustomer = (RelativeLayout) v.findViewById(R.id.info_customer);

        llAddressDiemDon = (LinearLayout) v.findViewById(R.id.llAddressDiemDon);
        llAddressDiemDen = (LinearLayout) v.findViewById(R.id.llAddressDiemDen);
        llAddressDiemDen.setOnClickListener(this);
        cardViewAddress = (CardView) v.findViewById(R.id.cardViewAddress);
        cardViewAddress.setVisibility(View.GONE);
        viewAddress = v.findViewById(R.id.viewAddress);
        // Null-checked before use below, so a layout without the slide control still works.
        unlockBar = (UnlockBar) v.findViewById(R.id.slide_to_select);
        llStatusConnect = (LinearLayout) v.findViewById(R.id.ll_status);
        llInfoDriver = (LinearLayout) v.findViewById(R.id.llInfoDriver);
        llInfoCustomer = (ExpansionLayout) v.findViewById(R.id.llInfoCustomer);
        llInfoCustomer.setVisibility(View.GONE);
        llInfoCustomer.setOnClickListener(this);
        llControlKhachHang = (LinearLayout) v.findViewById(R.id.llControlDonKhach);
        tagGroup = (TagContainerLayout) v.findViewById(R.id.tag_group);
        tagGroup.setTheme(-1);
        tagGroup.setTagBackgroundColor(Color.TRANSPARENT);
        llControlKhachHang.setVisibility(View.GONE);
        view1 = v.findViewById(R.id.view1);
        view1.setVisibility(View.GONE);
        llDonKhach.setOnClickListener(this);
        llActionCall.setOnClickListener(this);
        llNhacKhach.setOnClickListener(this);
        llCancelByCustomer.setOnClickListener(this);
        llCancel.setOnClickListener(this);
        btnNavigationDiemDon.setOnClickListener(this);
        btnNavigationDiemDen.setOnClickListener(this);
        v.findViewById(R.id.btn_action_menu_diemdon).setOnClickListener(this);
        v.findViewById(R.id.btn_action_menu_diemden).setOnClickListener(this);
        v.findViewById(R.id.btn_donkhach_ketxe).setOnClickListener(this);
        /*
       Slide qua xac nhan khach lên xe
     */
        if (unlockBar != null)
            unlockBar.setOnUnlockListener(new UnlockBar.OnUnlockListener() {

                @Override
                public void onUnlock() {
                    // The label decides the action. With the unlock_instructions text (set during
                    // pickup) the slide sends command 9 then 105 and waits on the loading dialog.
                    // With any other label, such as the end-trip text set in state 6, it runs
                    // checkKetthucCuoc.
                    if (unlockBar.getTextLabel().equals(getString(R.string.unlock_instructions))) {   // Cho xac nhan khach len xe
                        Log.d("BookFragment", "da unlock bat dau cuoc");
                        pushServerCommand(9);
                        pushServerCommand(105);
                        showDialogLoading();
                    } else { // Ket thuc cuoc
                        Log.d("BookFragment", "da unlock ket thuc cuoc");
                        checkKetthucCuoc();
                    }

                }
            });

        txtDiemKhachDen = (TextView) v.findViewById(R.id.content_address_diemden);
        txtDiemKhachDen.setText("");
        btnClearAddress = (ImageButton) v.findViewById(R.id.btn_clear_address);
        btnClearAddress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clearing the destination resets the edit flag and the saved destination, hides
                // the address rows and removes the destination route and markers.
                if (txtDiemKhachDen != null) {
                    txtDiemKhachDen.setText("");
                    getApp().isEditDiemDen.setValue(false);
                    getApp().saveLocationDiemDen(null);
                    updateViewAddress();
                    clearDiemDen();
                    getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan xoa thong tin diemden");
                }
            }
        });
        cardViewInfoCustomer.setVisibility(View.INVISIBLE);

        // The card starts INVISIBLE so it is still measured. This listener is not removed, so
        // after every layout pass it shows the card once its height is above 0.
        cardViewInfoCustomer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // The measured height is kept for the card logic; a height of 0 leaves the card
                // invisible.
                heightCustome = cardViewInfoCustomer.getHeight();
                if (heightCustome > 0)
                    cardViewInfoCustomer.setVisibility(View.VISIBLE);
            }
        });
        // Placeholder dialog so NhanDieuXe can call isShowing() before the first dispatch arrives.
        DieuxeDialog = new DieuXeDialog(getContext());
        btnStateRoiByBaoban.setOnClickListener(this);
        btnStateRoiByKhachvay.setOnClickListener(this);
        btnStateRoiByXeptai.setOnClickListener(this);
        btnStateBanByHuybaoban.setOnClickListener(this);
        btnStateXeptaiByHuyxeptai.setOnClickListener(this);
        btnStateXeptaiByKhachvay.setOnClickListener(this);
        btnStateDonkhachByDonduockhach.setOnClickListener(this);
        btnStateDonkhachByNhackhach.setOnClickListener(this);
        btnStateDonkhachByKhachhuy.setOnClickListener(this);
        btnStateDonkhachByLaixehuy.setOnClickListener(this);
        btnStateChokhachByKetthuc.setOnClickListener(this);
        btnStateChokhachStop.setOnClickListener(this);
        btnStateDonkhachByHired.setOnClickListener(this);
        llInfoCustomer.setOnClickListener(this);

        FragmentManager myFM = getChildFragmentManager();
        SupportMapFragment fragment = (SupportMapFragment) myFM.findFragmentById(R.id.mapView);
        // A MapView needs its lifecycle forwarded by hand: onCreate and onResume here, and
        // onResume, onPause, onLowMemory and onDestroy in the matching callbacks below.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();// needed to get the map to display immediately
        try {
            // Initializes the maps classes so BitmapDescriptorFactory and camera updates work. A
            // failure is only printed.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // onMapReady on this fragment runs later. Until then mMap is null, MarkerManager skips the
        // marker, and isMapReady stops route requests from customer data.
        mMapView.getMapAsync(this);
        // Khởi tạo dialog thông tin cước
        infoCuocDialog = null;
        // The loading dialog belongs to the activity it was made on, so a new one is made after a
        // rotation.
        dialogLoading = null;

        // Sync-loading dialog. onResume shows it in KDV mode or without IsSongSong, and the first
        // good snapshot closes it once the device is connected.
        LoadingDialogbySync = utilView.DialogLoadingWithContent(getString(R.string.dialog_loading_sync_content), getActivity());
        // Loading dialog for the fare recalculation in checkKetthucCuoc.
        loadingTinhLai = UtilView.getDialogLoadingDot(getActivity());
        /*
        * Khởi tạo giá trị mặc định cho các biến để bắt đầu vào màn hình book
        * */
        isLoadedImage = false;
        isDirectionFinding = false;
        // Markers from an earlier map belong to that map, so the list is emptied and
        // showListAddress adds them again on the new one.
        listStopPoint.clear();
        /*
        * Lay thong so tren server
        * */
        getConfigParams();
        // Lay file json ve cho phep cach hoat dong
        new DownloadText(new DownloadText.ResultServerInterface() {
            @Override
            public void OnResultListener(String result) {
                // The downloaded JSON is parsed into AppConfig and serialized back before it is
                // stored. Only fields known to AppConfig are kept in the saved value. A screen
                // already closed keeps nothing.
                AppConfig appConfig = new Gson().fromJson(result, AppConfig.class);
                if (getApp() != null)
                    getApp().AppConfig.setValue(new Gson().toJson(appConfig));
            }
        }).execute(Url.getImageUrl("DriverAppConfig.json.jpg"));

        ((Main) getActivity()).pingServer.setOnPingServerResult(this);
        // Applies the starting visibility; the first snapshot then sets the real layout through
        // changeState.
        setDefaultView();

        return v;
    }

    /**
     * Set lại view mặc định của màn hình book
     */
    private void setDefaultView() {
        // In KDV mode the driver info row is hidden; otherwise the driver card is hidden. The
        // slide bar starts hidden until a trip state shows it.
        if (getApp().isKDV()) {
            llInfoDriver.setVisibility(View.GONE);
        } else {
            if (cvInfoDriver != null)
                cvInfoDriver.setVisibility(View.GONE);
        }
        if (unlockBar != null) {
            unlockBar.setVisibility(View.GONE);
        }
    }

    /**
     * Yêu cầu bỏ qua tối ưu pin cho ứng dụng (Android 6.0 trở lên)
     */
    private void showOptimizations() {
        // Opens the system request only when this package is not exempt yet. Any failure, such as
        // no activity to handle the intent, is printed and ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                String packageName = getActivity().getPackageName();
                PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
                if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    getActivity().startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hiển thị thông tin phiên bản mới một lần
     */
    public void showWhatNew() {
        // isWhatNew persists in the application, so the dialog appears once. The what_new items
        // are joined with no separator, so each item must carry its own line breaks.
        if (!getApp().isWhatNew.getValue()) {
            String[] items = getActivity().getResources().getStringArray(R.array.what_new);
            String content = "";
            for (String item : items) {
                content += item;
            }
            UtilView.showDialogWithContent(getContext(), "Có gì mới?", content);
            getApp().isWhatNew.setValue(true);
        }
    }

    /**
     * Hiển thị dialog loading và yêu cầu chờ đợi
     */
    private void showDialogLoading() {
        // Made lazily on first use and then reused; the user cannot cancel it. Each call posts
        // another 10 s dismiss, and a single removeCallbacks removes every pending post of that
        // runnable at once.
        if (dialogLoading == null) {
            dialogLoading = UtilView.getDialogLoadingDot(getContext());
            dialogLoading.setCancelable(false);
        }
        dialogLoading.show();
        handlerDismissDialog.postDelayed(runnableDismissDialog, 10000);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration follows onStart and onStop. Sticky events posted while stopped arrive at
        // the next onStart, while plain Command events posted meanwhile reach no subscriber here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Places the state switcher at the bottom-right corner of the parent; when isEverLock is true
     * it sits directly above R.id.ll_face instead of on the bottom edge.
     */
    private void setLayoutLLSwButton(boolean isEverLock) {
        RelativeLayout.LayoutParams p;
        p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (isEverLock) {
            p.addRule(RelativeLayout.ABOVE, R.id.ll_face);
        } else {
            p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        switcherState.setLayoutParams(p);
    }


    /**
     * Returns null once the fragment has no activity. The config and app-config callbacks and
     * onDownloadImageCompleted check for that before touching the application.
     */
    public DDApplication getApp() {
        return getActivity() != null ? (DDApplication) getActivity().getApplication() : null;
    }

    /**
     * Sticky and delivered on the main thread, so the last snapshot is replayed at each onStart
     * and every view change in onSyncedData runs on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(TaxiModelNew event) {
        onSyncedData(event);
    }

    /**
     * Sticky event, delivered on the main thread, so the latest service result is replayed when
     * this subscriber registers; once shown it is removed, so it is not shown again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ServiceToBookEvent event) {
        if (event != null) {
            EventBus.getDefault().removeStickyEvent(event);
            switch (event.getCommand()) {
                case TUNG_DIEM_SUCCESS:
                    UtilView.showDialogState(getContext(), getString(R.string.nhadiem_thanhcong), 2);
                    getApp().Logs.writeLog("BookFragment", "onEvent", "hiem giao dien tung diem thanh cong");
                    break;

                case TUNG_DIEM_FAILURE:
                    UtilView.showDialogState(getContext(), false, getString(R.string.nhandiem_khong_thanhcong_begin) + "\r\n" + getString(R.string.nhandiem_khong_thanhcong_end));
                    getApp().Logs.writeLog("BookFragment", "ServiceToBookEvent", "Hien thong bao Đã có tài nhận trước");
                    break;
                case TUNG_DIEM_ERROR:
                    UtilView.showDialogState(getContext(), false, getString(R.string.nhandiem_khong_thanhcong_begin) + "\r\n" + getString(R.string.nhandiem_khong_thanhcong_error));
                    getApp().Logs.writeLog("BookFragment", "ServiceToBookEvent", "Hien thong bao Đã xảy ra lỗi mạng trong quá trình gửi yêu cầu");
                    break;

                // Clears the banner only if it still shows the Google location error text; any
                // other banner stays.
                case CONNECTED_LOCATION:
                    closeThongBao(getString(R.string.location_google_error));
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * No thread mode is given, so this runs on the posting thread. The whole meter command string
     * is compared, including its trailing CR LF, so posts must use exactly the same strings. Type
     * 1 shows the failure message and type 2 the success message for each command.
     */
    @Subscribe
    public void onEvent(Command command) {
        switch (command.getCmd()) {
            case "*$$$$$$,METER|HIRED|015#\r\n":
                if (command.getType() == 1) {
                    Snackbar.make(rootView, "Bắt đầu cuốc không thành công, vui lòng thử lại", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } else if (command.getType() == 2) {
                    Snackbar.make(rootView, "Bắt đầu cuốc thành công", Snackbar.LENGTH_LONG)
                            .show();

                }
                break;

            case "*$$$$$$,METER|STOP|233#\r\n":
                if (command.getType() == 1) {
                    Snackbar.make(rootView, "Đã có lỗi vui lòng thử lại", Snackbar.LENGTH_LONG).show();
                } else if (command.getType() == 2) {
                    // The message depends on the meter's current stop flag: if stopped, it reports
                    // the command that resumes waiting-time charging, otherwise the one that
                    // pauses it. Without meter data no message appears.
                    if (getApp().getRootTaxiModel() != null && getApp().getRootTaxiModel().getThongTinDinhVi() != null
                            && getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo() != null) {
                        if (getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo().isStop()) {
                            Snackbar.make(rootView, "Đã gửi lệnh tiếp tục tính tiền chờ", Snackbar.LENGTH_LONG).show();
                        } else {
                            Snackbar.make(rootView, "Đã gửi lệnh ngưng tính tiền chờ", Snackbar.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            case "*$$$$$$,METER|VACANT|096#\r\n":
                if (command.getType() == 1) {
                    Snackbar.make(rootView, "Kết thúc cuốc không thành công, vui lòng thử lại", Snackbar.LENGTH_LONG).show();
                } else if (command.getType() == 2) {
                    Snackbar.make(rootView, "Đã gửi lệnh kết thúc, đồng hồ sẽ ngưng tính tiền", Snackbar.LENGTH_LONG).show();
                }
                break;

            // READ1 and DELETE results are accepted and ignored.
            case "*$$$$$$,METER|READ1|224#\r\n":
                break;

            case "*$$$$$$,METER|DELETE|086#\r\n":
                break;

            default:
                break;
        }
    }

    /**
     * Status 1 and status 2 both close the loading dialog and cancel its fallback; other statuses
     * change nothing. The sticky event is not removed, so the last one is delivered again at every
     * onStart and closes any loading dialog then.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ServiceCMDEvent event) {
        if (event.getStatus() == 2) {
            if (dialogLoading != null && dialogLoading.isShowing()) {
                dialogLoading.dismiss();
            }
            handlerDismissDialog.removeCallbacks(runnableDismissDialog);

        } else if (event.getStatus() == 1) {
            if (dialogLoading != null && dialogLoading.isShowing()) {
                dialogLoading.dismiss();
            }
            handlerDismissDialog.removeCallbacks(runnableDismissDialog);
        }
    }

    /*==============================================================================================
                                                                                Ham nhan du lieu Sync
                                                                                Den ve tu server
                                                                                Server --> Driver
      ==============================================================================================*/
    public void onSyncedData(TaxiModelNew syncedDoc) {

        // Entry point for each snapshot. The IR, GPS and Bluetooth labels update first. A good
        // snapshot clears the offline banner and lost-connection dialog, then, if its command is
        // non-zero, updates driver info, state, dispatch and server messages. An error snapshot
        // shows the lost-connection dialog once and may still drive the meter from Bluetooth data.
        // Any exception is printed and the rest of the snapshot is skipped.
        try {
            // setIR(null) hides the infrared label, so a snapshot without positioning data or
            // without an IR value hides it.
            if (syncedDoc.getThongTinDinhVi() != null) {
                if (syncedDoc.getThongTinDinhVi().getIR() != null) {
                    setIR(syncedDoc.getThongTinDinhVi().getIR());
                } else {
                    setIR(null);
                }
            } else {
                setIR(null);
            }

            // GPS and Bluetooth labels update on every snapshot, error or not.
            setGPS(syncedDoc.isGps());

            setBluetooth(syncedDoc.isConnectBT());

            if (!syncedDoc.isError()) {
                getCurentTime();
                // Closes the offline banner only if that message is the one shown.
                closeThongBao(getString(R.string.thongbao_off_data));

                // First good snapshot after an outage. The saved outage start is cleared so the
                // next outage records its own start.
                if (isShowed) {
                    isShowed = false;
                    Log.w("BookFragment", "xoa thong tin loi ket noi");

                    if (!getApp().beginLostConnect.getValue().isEmpty()) {
                        getApp().beginLostConnect.setValue("");
                    }
                    if (dialogLostConect != null && dialogLostConect.isShowing()) {
                        dialogLostConect.dismiss();
                    }
                }

                if (LoadingDialogbySync != null && LoadingDialogbySync.isShowing()) {
                    // The sync dialog stays up while the device reports no connection, even after
                    // a good snapshot.
                    if (Util.isConnected(getActivity())) {
                        LoadingDialogbySync.dismiss();
                    }
                }

                // A command of 0 skips every driver, state and message update below. Only the
                // connection and banner handling above runs.
                if (syncedDoc.getCommand() != 0) {

                    updateInfoDriver(syncedDoc);

                    setGSM(syncedDoc.isGsm());

                    setZone(syncedDoc);

                    Log.d("BookFragment", "trang thai den " + new Gson().toJson(syncedDoc));

                    getApp().DriverName.setValue(syncedDoc.getDriverName());
                    ((Main) getActivity()).setUserName(syncedDoc.getDriverName());
                    // tải ảnh đại diện của tài xế một lần
                    if (!isLoadedImage && syncedDoc.getDriverId() != null && !syncedDoc.getDriverId().isEmpty()
                            && !syncedDoc.getDriverId().equals("null")) {
                        // The avatar download starts once: the driver id must be present,
                        // non-empty and not the text "null". onDownloadImageCompleted fills the
                        // avatar in this screen and in Main.
                        new DownLoadImage(getContext(), this).execute(Url.getAvata(getContext()), syncedDoc.getDriverId());
                        isLoadedImage = true;
                    }
                    if (syncedDoc.getDriverName() != null) {
                        txtUserName.setText(syncedDoc.getDriverName());
                    }
                    txtSoTai.setText("Số tài: " + getApp().getSetting().getSotai());

                    changeState(syncedDoc);
                    // A dispatch snapshot opens the dispatch dialog after changeState has updated
                    // the rest of the screen; NhanDieuXe skips a dispatch id it has already
                    // handled.
                    if (syncedDoc.getState() == NHAN_DIEU_XE) NhanDieuXe(syncedDoc);

                    // Commands 33 and 34 carry a server message. Command 0 is posted back, and the
                    // message shows only if its image model has type 0 and a time different from
                    // the message now on screen.
                    if (syncedDoc.getCommand() == 33 || syncedDoc.getCommand() == 34) {
                        pushServerCommand(0);
                        MessageImageModel messageImageModel = syncedDoc.getMessageImageModel();
                        if (messageImageModel != null && messageImageModel.getType() == 0 && !timeInfoServer.equals(messageImageModel.getTime())) {
                            UtilView.showDialogWithContent(getContext(), getString(R.string.info_server_title), syncedDoc.getMsg(), new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    timeInfoServer = "";
                                }
                            });
                            timeInfoServer = messageImageModel.getTime();
                            getApp().Logs.writeLog("BookFragment", "onSyncedData", "hien thong bao lenh 33: " + syncedDoc.getMsg());
                        }
                    }

                    // Command 35 carries the message as JSON in getMsg(). It is parsed into
                    // MessageImageModel and shown under the same type and time rule, and every
                    // parsed message is logged.
                    if (syncedDoc.getCommand() == 35) {
                        MessageImageModel messageImageModel = new Gson().fromJson(syncedDoc.getMsg(), MessageImageModel.class);
                        if (messageImageModel != null) {
                            if (messageImageModel.getType() == 0 && !timeInfoServer.equals(messageImageModel.getTime())) {
                                UtilView.showDialogWithContent(getContext(), "Thông báo từ server", messageImageModel.getContent(), new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        timeInfoServer = "";
                                    }
                                });
                                timeInfoServer = messageImageModel.getTime();
                            }
                            getApp().Logs.writeLog("BookFragment", "onSyncedData", "hien thong bao lenh 35: " + new Gson().toJson(messageImageModel));
                        }
                    }

                    if (syncedDoc != null) {
                        // The meter-lost banner follows isMatDongHo on each snapshot with a
                        // non-zero command.
                        if (syncedDoc.isMatDongHo()) {
                            showThongBao(getString(R.string.thongbao_mat_dongho));
                            getApp().Logs.writeLog("BookFragment", "onSyncedData", "hien thong bao mat dong ho ");
                        } else {
                            closeThongBao(getString(R.string.thongbao_mat_dongho));
                        }
                    }

                }
            } else {
                // Shows a cancellable lost-connection dialog once per outage and records the
                // outage start only if none is saved yet.
                if (!isShowed) {
                    dialogLostConect = new UtilView().getDialogLoading(getString(R.string.notyfication_off_data), getContext());
                    dialogLostConect.setCancelable(true);
                    dialogLostConect.show();
                    if (getApp().beginLostConnect.getValue().isEmpty()) {
                        getApp().Logs.writeLog("AdsunService", "DongBoserver", "xay ra loi trong qua trinh dong bo tu luc: " + UtilView.getCurentTimeÌnfo());
                        getApp().beginLostConnect.setValue(UtilView.getCurentTimeÌnfo());
                    }
                    isShowed = true;
                }
                showThongBao(getString(R.string.thongbao_off_data));
                // Marks offline mode in the application; nothing in this method clears it.
                getApp().isOfflineMode.setValue(true);
                // With IsSongSong, outside KDV and with Bluetooth connected, the screen is driven
                // from local data during an outage. Meter data forces state 6 and shows it on the
                // meter face; without meter data the state is forced to 1.
                if (syncedDoc != null && syncedDoc.getThongTinDinhVi() != null && getApp().IsSongSong.getValue()
                        && !getApp().isKDV() && syncedDoc.isConnectBT()) {
                    if (syncedDoc.getThongTinDinhVi().getThongTinDongHo() != null) {
                        syncedDoc.setState(DANG_CHO_KHACH);
                        displayToMeter(syncedDoc.getThongTinDinhVi().getThongTinDongHo());
                    } else {
                        syncedDoc.setState(ROI);
                    }
                    // changeState runs only for a non-zero latitude, so a snapshot without a fix
                    // does not move the marker to 0,0.
                    if (syncedDoc.getThongTinDinhVi().getLat() != 0 && syncedDoc.getThongTinDinhVi().getLat() != 0) {
                        changeState(syncedDoc);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only when the text differs, so repeated snapshots with the same title leave the title
     * view as it is.
     */
    private void setTitle(String title) {
        if (((Main) getActivity()).Title != null && !((Main) getActivity()).Title.getText().toString().equals(title)) {
            ((Main) getActivity()).Title.setText(title);
            ((Main) getActivity()).Title.setSelected(true);
        }
    }

    /**
     * Moves the taxi marker for every snapshot, then, only for states 1, 2, 3, 5 and 6, refreshes
     * addresses, customer panel, menu title, state page, screen title and banners. The casts to
     * TaxiModelNew require callers to pass that subclass, as onSyncedData does.
     */
    private void changeState(final TaxiModel taxiModel) {
        MarkerManager(taxiModel);

        if (taxiModel.getState() == ROI || taxiModel.getState() == BAN || taxiModel.getState() == XEP_TAI
                || taxiModel.getState() == DANG_DON_KHACH || taxiModel.getState() == DANG_CHO_KHACH) {

            updateViewAddress();

            updateViewKhachHang(((TaxiModelNew)taxiModel).getThongTinKhachHang());

            // The menu title becomes the destination label while carrying a customer and the
            // route-finding label in every other state handled here.
            if (taxiModel.getState() == DANG_CHO_KHACH) {
                ((Main) getActivity()).updateTitleMenu(getResources().getString(R.string.diem_den));
            } else {
                ((Main) getActivity()).updateTitleMenu(getResources().getString(R.string.tim_duong));
            }

            String title = "";
            // setStateBaoBan gets true or false outside the trip states, true only for BAN, and
            // null in states 5 and 6.
            if(taxiModel.getState() != DANG_CHO_KHACH && taxiModel.getState() != DANG_DON_KHACH) {
                (((Main) getActivity())).setStateBaoBan(taxiModel.getState() == BAN);
            } else {
                (((Main) getActivity())).setStateBaoBan(null);
            }

            // Each state picks a ViewFlipper child: state 1 → 0, 2 → 1, 3 → 2, 5 → 3, 6 → 4 and 4
            // → 10. The child order in the layout must match these indexes.
            switch (taxiModel.getState()) {
                case ROI:
                    title = getString(R.string.state_roi_title);
                    // The hired button needs IsSongSong, a Bluetooth link and non-KDV mode, the
                    // same condition the pickup and carrying pages use for their meter buttons.
                    if (getApp().IsSongSong.getValue() && (((TaxiModelNew) taxiModel).isConnectBT() && !getApp().isKDV()))
                        btnHired.setVisibility(View.VISIBLE);
                    else
                        btnHired.setVisibility(View.GONE);

                    // State 1 means a free taxi. This resets all trip leftovers: the current trip,
                    // the trip polyline, the stop markers, the trip, route and money dialogs, and
                    // the saved payment info and paid flag.
                    switcherState.setDisplayedChild(0);
                    getApp().isBatDauCuocDisplay.setValue(false);
                    getApp().saveViettelPayInfo(null);
                    getApp().isThanhToanThanhCong.setValue(false);
                    curentCuoc = null;
                    removePolylineTrip();
                    if (listStopPoint != null && listStopPoint.size() > 0) {
                        for (Marker marker : listStopPoint) {
                            marker.remove();
                        }
                        listStopPoint.clear();
                    }

                    if (infoCuocDialog != null && infoCuocDialog.isShowing()) {
                        infoCuocDialog.dismiss();
                    }
                    if (infoTuyenDialog != null && infoTuyenDialog.isShowing()) {
                        infoTuyenDialog.dismiss();
                    }
                    if (dialogComfirmMoneyMeter != null && dialogComfirmMoneyMeter.isShowing()) {
                        dialogComfirmMoneyMeter.dismiss();
                    }
                    infoCuocDialog = null;
                    // Turns server notices back on; showConfirmPayOnline turns them off while a
                    // payment is confirmed.
                    getApp().setShowThongBao(true);

                    break;

                case BAN:
                    title = getString(R.string.state_ban_title);
                    switcherState.setDisplayedChild(1);

                    break;

                case XEP_TAI:
                    title = getString(R.string.state_xeptai_title);
                    switcherState.setDisplayedChild(2);

                    break;

                case NHAN_DIEU_XE:
                    title = getString(R.string.state_nhandieuxe_title);
                    // Stores the dispatch's customer fields in the application for later screens.
                    switcherState.setDisplayedChild(10);
                    saveDataInfoAddress(taxiModel);
                    break;

                case DANG_DON_KHACH:
                    title = getString(R.string.state_dangdonkhach_title);
                    switcherState.setDisplayedChild(3);
                    rootView.findViewById(R.id.llRootControl).setVisibility(View.VISIBLE);
                    if (getApp().IsSongSong.getValue() && (((TaxiModelNew) taxiModel).isConnectBT() && !getApp().isKDV()))
                        btnStateDonkhachByHired.setVisibility(View.VISIBLE);
                    else
                        btnStateDonkhachByHired.setVisibility(View.GONE);

                    if (taxiModel.getCuocNhan() != null) {
                        Log.d("BookFragment", "dia chi don khach la: " + new Gson().toJson(taxiModel.getCuocNhan()));
                    } else {
                        Log.d("BookFragment", "dia chi don khach null");
                    }
                    stateDonKhach(taxiModel);


                    break;

                case DANG_CHO_KHACH:
                    title = getString(R.string.state_chokhach_title);
                    rootView.findViewById(R.id.llRootControl).setVisibility(View.VISIBLE);

                    switcherState.setDisplayedChild(4);
                    if (getApp().IsSongSong.getValue() && (((TaxiModelNew) taxiModel).isConnectBT() && !getApp().isKDV()))
                        btnStateChokhachStop.setVisibility(View.VISIBLE);
                    else
                        btnStateChokhachStop.setVisibility(View.GONE);

                    if (taxiModel.getCuocNhan() != null) {
                        Log.d("BookFragment", "dia chi don khach la: " + new Gson().toJson(taxiModel.getCuocNhan()));
                    } else {
                        Log.d("BookFragment", "dia chi don khach null");
                    }
                    stateChoKhach(taxiModel);

                    break;

            }
            // A locked taxi replaces the state title and shows the lock banner; unlocking closes
            // only that banner.
            if (taxiModel.isKhoaTai()) {
                setTitle(getString(R.string.state_khoatai_title));
                showThongBao(getString(R.string.thongbao_khoa_tai));
            } else {
                setTitle(title);
                closeThongBao(getString(R.string.thongbao_khoa_tai));
            }

            // When the distance to the driver reaches the configured logout distance (which must
            // be positive) while the root state is free or busy, a banner shows the rounded
            // distance. With a limit of 500 and a distance of 612.4 it shows 612 between the two
            // message halves. Otherwise the banner is closed if it shows that message.
            if (getApp().getDistanceToDriver() >= getApp().getConfigServer().getKhoangcachkiemtralogout()
                    && getApp().getConfigServer().getKhoangcachkiemtralogout() > 0
                    && getApp().getRootTaxiModel() != null
                    && (getApp().getRootTaxiModel().getState() == ROI || getApp().getRootTaxiModel().getState() == BAN)) {
                showThongBao(getString(R.string.thongbao_bao_ban_a) + Math.round(getApp().getDistanceToDriver()) + getString(R.string.thongbao_bao_ban_b));
            } else {
                closeThongBao(getString(R.string.thongbao_bao_ban_a));
            }
        }
    }

    /**
     * There is one banner, so a new message replaces the previous one, and later closeThongBao
     * calls match only the message last shown.
     */
    private void showThongBao(String message) {
        txtStatusApp.setVisibility(View.VISIBLE);
        txtStatusApp.setText(message);
    }

    /**
     * The status banner is hidden only when it is empty or currently shows text containing message.
     * A different message that is still on screen is left alone, so callers pass the message, or
     * its prefix, that they want removed.
     */
    private void closeThongBao(String message) {
        if (txtStatusApp.getText().toString().isEmpty() || txtStatusApp.getText().toString().contains(message)) {
            txtStatusApp.setVisibility(View.GONE);
        }
    }

    /**
     * Skips updates while the driver card is hidden. Rates show as a count over dispatched trips:
     * 2 cancelled of 10 dispatched reads "2/10".
     */
    private void updateInfoDriver(TaxiModelNew taxiModel) {
        if (taxiModel != null) {
            if (cvInfoDriver != null && cvInfoDriver.getVisibility() == View.VISIBLE) {
                txtViTien.setText(UtilView.getFormatNumble().format(taxiModel.getViTien()) + " VND");
                txtVote.setText(UtilView.getFormatNumble1().format(taxiModel.getVote()));
                txtHuyCuoc.setText(taxiModel.getSoCuocHuy() + "/" + taxiModel.getSoCuocDuocDieu());
                txtNhanCuoc.setText(taxiModel.getSoCuocNhan() + "/" + taxiModel.getSoCuocDuocDieu());
            }
        }
    }

    /**
     * Recomputes the address card from the text of the two address fields. An empty field hides
     * its row and removes its route and markers. The divider shows only when both rows show, and
     * the card hides when both are empty. Needs a root taxi model, since it reads its customer
     * info first.
     */
    private void updateViewAddress() {
        if (getApp().getRootTaxiModel().getThongTinKhachHang() == null) {
            txtContentDonKhach.setText("");
            // A destination the driver edited is kept even when the snapshot has no customer.
            if (!getApp().isEditDiemDen.getValue())
                txtDiemKhachDen.setText("");
        }

        txtContentDonKhach.setSingleLine(getApp().getSettingUser().isSingleAddress());
        txtDiemKhachDen.setSingleLine(getApp().getSettingUser().isSingleAddress());

        if (txtContentDonKhach.getText().toString().isEmpty()) {
            llAddressDiemDon.setVisibility(View.GONE);
            viewAddress.setVisibility(View.GONE);
            clearDiemDon();
        } else {
            llAddressDiemDon.setVisibility(View.VISIBLE);
            viewAddress.setVisibility(View.GONE);
        }

        if (txtDiemKhachDen.getText().toString().isEmpty()) {
            llAddressDiemDen.setVisibility(View.GONE);
            viewAddress.setVisibility(View.GONE);
            clearDiemDen();
        } else {
            llAddressDiemDen.setVisibility(View.VISIBLE);
            viewAddress.setVisibility(View.VISIBLE);
        }

        if (txtContentDonKhach.getText().toString().isEmpty() && txtDiemKhachDen.getText().toString().isEmpty()) {
            cardViewAddress.setVisibility(View.GONE);

        } else {
            cardViewAddress.setVisibility(View.VISIBLE);
        }

        if (llAddressDiemDon.getVisibility() == View.GONE || llAddressDiemDen.getVisibility() == View.GONE) {
            viewAddress.setVisibility(View.GONE);
        } else {
            viewAddress.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * Sets the panel layout for the current state, then, with customer data, fills pickup,
	 * destination, name, note, phone and tags, and requests routes. The state is read from the
	 * application's root model, not from the argument. At the end the customer id is marked as
	 * shown in DDApplication.infoCustomeShowed.
	 */
	private void updateViewKhachHang(ThongTinKhachHang thongTinKhachHang) {
		// Cập nhật view của khách hàng.
		if (getApp().getRootTaxiModel().getState() == DANG_DON_KHACH) {
			cardViewInfoCustomer.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.llShowInfoCustom).setOnClickListener(this);
			rootView.findViewById(R.id.btnShowInfoCustom).setOnClickListener(this);
			llInfoDriver.setVisibility(View.GONE);
			if (cvInfoDriver != null) {
				cvInfoDriver.setVisibility(View.GONE);
			}

			llInfoCustomer.setVisibility(View.VISIBLE);
			view1.setVisibility(View.VISIBLE);
			llControlKhachHang.setVisibility(View.VISIBLE);
			// In KDV mode the slide bar replaces the buttons, and this label makes a completed
			// slide start the trip.
			if (getApp().isKDV() && unlockBar != null) {
        unlockBar.setVisibility(View.VISIBLE);
				unlockBar.setTextLabel(getString(R.string.unlock_instructions));
			}
      llFaceMeter.setVisibility(View.GONE);
			// The state switcher shows during pickup only with IsSongSong and outside KDV mode.
			if (getApp().IsSongSong.getValue() && !getApp().isKDV()) {
				switcherState.setVisibility(View.VISIBLE);
			} else {
				switcherState.setVisibility(View.GONE);
			}
		} else if (getApp().getRootTaxiModel().getState() == DANG_CHO_KHACH) {
		  // While carrying a customer, KDV mode labels the slide bar with the end-trip text and
		  // hides the end button; other modes show the end button.
		  rootView.findViewById(R.id.ll_info_customer).setVisibility(View.VISIBLE);
      if (getApp().getRootTaxiModel().getThongTinKhachHang() != null) {
        view1.setVisibility(View.VISIBLE);
        cardViewInfoCustomer.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.llShowInfoCustom).setOnClickListener(this);
        rootView.findViewById(R.id.btnShowInfoCustom).setOnClickListener(this);
        llInfoCustomer.setVisibility(View.VISIBLE);
      } else {
        llStatusConnect.setVisibility(View.VISIBLE);
        llInfoCustomer.setVisibility(View.GONE);
        view1.setVisibility(View.GONE);
      }
      llControlKhachHang.setVisibility(View.GONE);
			if (getApp().isKDV() && unlockBar != null) {
				unlockBar.setVisibility(View.VISIBLE);
				unlockBar.setTextLabel(getString(R.string.unlock_instructions_ketthuc));
				btnStateChokhachByKetthuc.setVisibility(View.GONE);
			} else {
				btnStateChokhachByKetthuc.setVisibility(View.VISIBLE);
			}
			switcherState.setVisibility(View.VISIBLE);
			if (cvInfoDriver != null) {
				cvInfoDriver.setVisibility(View.GONE);
			}
			// The driver info row comes back only for a walk-in trip (no customer) outside
			// IsSongSong and KDV mode.
			if (getApp().getRootTaxiModel().getThongTinKhachHang() == null && !getApp().IsSongSong.getValue() && !getApp().isKDV()) {
        llInfoDriver.setVisibility(View.VISIBLE);
      } else {
        llInfoDriver.setVisibility(View.GONE);
      }
		} else {
      // Any other state shows the driver card. KDV mode shows the wallet view in place of the info
      // row, and the slide bar, meter face and customer panel are hidden.
      llStatusConnect.setVisibility(View.VISIBLE);
			cvInfoDriver.setVisibility(View.VISIBLE);
			if (getApp().isKDV()) {
				llInfoDriver.setVisibility(View.GONE);
				if (viewVi != null) {
					viewVi.setVisibility(View.VISIBLE);
				}
			} else {
				if (cvInfoDriver != null && viewVi != null) {
					viewVi.setVisibility(View.GONE);
				}
				llInfoDriver.setVisibility(View.VISIBLE);
			}

      if (unlockBar != null) {
        unlockBar.setVisibility(View.GONE);
      }
      llControlKhachHang.setVisibility(View.GONE);
			switcherState.setVisibility(View.VISIBLE);
      llFaceMeter.setVisibility(View.GONE);
      llInfoCustomer.setVisibility(View.GONE);
      view1.setVisibility(View.GONE);
		}

		// Cập nhật điểm đón, điểm đến và thông tin khách hàng.
		if (thongTinKhachHang != null) {
			// The pickup text is written only during pickup and only when it changed, so
			// updateViewAddress runs again only for new data.
			if (thongTinKhachHang.getLocation() != null
					&& thongTinKhachHang.getLocation().getAddr() != null
					&& !thongTinKhachHang.getLocation().getAddr().equals(txtContentDonKhach.getText().toString())
					&& getApp().getRootTaxiModel().getState() == DANG_DON_KHACH) {
				txtContentDonKhach.setText(thongTinKhachHang.getLocation().getAddr());
				if (getApp().getSettingUser().getSizeDonKhach() != 0) {
					txtContentDonKhach.setTextSize(getApp().getSettingUser().getSizeDonKhach());
				}
				updateViewAddress();
			}

			// Once the customer is aboard the pickup text is cleared, which makes
			// updateViewAddress hide the pickup row and its route on its next run.
			if (getApp().getRootTaxiModel().getState() == DANG_CHO_KHACH) {
        txtContentDonKhach.setText("");
        if (getApp().getSettingUser().getSizeDonKhach() != 0) {
          txtContentDonKhach.setTextSize(getApp().getSettingUser().getSizeDonKhach());
        }
      }

			// A pickup route tagged with this customer's id is already on the map, so it is not
			// requested again.
			boolean isDrawDiemDon = true;
			if (diemdonPolyline != null && diemdonPolyline.getTag() != null
					&& (int) diemdonPolyline.getTag() == thongTinKhachHang.getId()) {
				isDrawDiemDon = false;
			}

			// A route is requested only once the map is ready, the pickup row is visible and
			// pickup text exists.
			if (isDrawDiemDon && isMapReady && llAddressDiemDon.getVisibility() == View.VISIBLE && !txtContentDonKhach.getText().toString().isEmpty()
					&& thongTinKhachHang.getLocation() != null) {
				findDirections(getApp().getRootTaxiModel().getThongTinDinhVi().getLat(),
						getApp().getRootTaxiModel().getThongTinDinhVi().getLng(),
						thongTinKhachHang.getLocation().getLat(), thongTinKhachHang.getLocation().getLng(), "driving",
						true, POLYLINE_DIEMDON);
			}

			// The customer's destination is applied at most once per customer id: only while
			// carrying the customer, only when the driver has not edited it, only with a non-empty
			// address and only with non-zero coordinates.
			if (thongTinKhachHang.getEnd() != null
					&& thongTinKhachHang.getEnd().getAddr() != null &&
					!thongTinKhachHang.getEnd().getAddr().equals(txtDiemKhachDen.getText().toString()) && !thongTinKhachHang.getEnd().getAddr().isEmpty()
					&& idCuocDiemDen != thongTinKhachHang.getId() && getApp().getRootTaxiModel().getState() == DANG_CHO_KHACH &&
					!getApp().isEditDiemDen.getValue()
					&& thongTinKhachHang.getEnd().getLat() != 0 && thongTinKhachHang.getEnd().getLng() != 0) {
				if (thongTinKhachHang.getEnd().getAddr() != null && !thongTinKhachHang.getEnd().getAddr().isEmpty()) {
				  // A route is drawn only if no destination route is stored for this id yet and
				  // the map is ready.
				  if (hashMapPolylineDiemDen.get(thongTinKhachHang.getId()) == null && isMapReady && getApp().getRootTaxiModel().getState() == DANG_CHO_KHACH &&
              !getApp().isEditDiemDen.getValue()
              && thongTinKhachHang.getEnd().getLat() != 0 && thongTinKhachHang.getEnd().getLng() != 0 && thongTinKhachHang.getEnd().getAddr() != null && !thongTinKhachHang.getEnd().getAddr().isEmpty()) {
  					setupDiemDen(new it.mahd.taxidriver.model.Location(thongTinKhachHang.getEnd()), "");
          }
				} else {
					txtDiemKhachDen.setText("Không có địa chỉ điểm đến");
				}
				// Recording the id stops later snapshots of this trip from replacing the
				// destination, and the edit flag is reset.
				idCuocDiemDen = thongTinKhachHang.getId();
				getApp().isEditDiemDen.setValue(false);
			}

			// Cập nhật tên khách hàng và điện thoại.
			if (thongTinKhachHang.getName() != null && !thongTinKhachHang.getName().equals(txtName.toString())) {
				txtName.setVisibility(View.VISIBLE);
				txtName.setText(thongTinKhachHang.getName());
				if (getApp().getSettingUser().getSizeNameCustomer() != 0) {
					txtName.setTextSize(getApp().getSettingUser().getSizeNameCustomer());
				}
			} else {
				txtName.setVisibility(View.GONE);
			}

			if (thongTinKhachHang.getNote() != null && !thongTinKhachHang.getNote().equals(txtNote)
					&& !thongTinKhachHang.getNote().isEmpty()) {
				txtNote.setVisibility(View.VISIBLE);
				txtNote.setText("Ghi chú: " + thongTinKhachHang.getNote());
				if (getApp().getSettingUser().getSizeNameCustomer() != 0) {
					txtNote.setTextSize(getApp().getSettingUser().getSizeNameCustomer());
				}
			} else {
				txtNote.setVisibility(View.GONE);
			}

			// The number shows only for a trip in the application's accepted map. Otherwise the
			// call row still shows, but with empty text, and tapping it does nothing.
			if (thongTinKhachHang.getPhone() != null && !thongTinKhachHang.getPhone().isEmpty()) {
				txtPhoneNumber.setText(getApp().getHashMapNhanDon(thongTinKhachHang.getId()) ? thongTinKhachHang.getPhone() : "");
				llActionCall.setVisibility(View.VISIBLE);
				if (getApp().getSettingUser().getSizeNameCustomer() != 0) {
					txtPhoneNumber.setTextSize(getApp().getSettingUser().getSizeNameCustomer() + 8);
				}
			} else {
				llActionCall.setVisibility(View.GONE);
			}

			// Tags follow the data: each one is added or updated while its condition holds and
			// removed otherwise, keyed by its string.
			if (thongTinKhachHang.getIsselloff()) {
				addStautsCustomerViewGroup(getString(R.string.txt_khuyen_mai), getString(R.string.txt_khuyen_mai), R.drawable.shape_rectangle_fill_red, 17, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showInfoPromotion(getApp().getRootTaxiModel().getThongTinKhachHang());
					}
				});
			} else {
				removeStautsCustomerViewGroup(getString(R.string.txt_khuyen_mai));
			}

			if (thongTinKhachHang.getIdBangGiaTuyen() != 0 && thongTinKhachHang.getBangGiaTuyen() != null) {
				addStautsCustomerViewGroup(getString(R.string.txt_tuyen), getString(R.string.txt_tuyen), R.drawable.shape_rectangle_fill_red, 17, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showBangGiaTuyen(getApp().getRootTaxiModel().getThongTinKhachHang());
					}
				});
			} else {
				removeStautsCustomerViewGroup(getString(R.string.txt_tuyen));
			}

			// Money and distance tags show only in KDV mode. Distance arrives in metres and is
			// divided by 1000.0, so 12,500 becomes 12.5 before formatting with the Km suffix.
			if (thongTinKhachHang.getMoney() != 0 && getApp().isKDV()) {
				String money = UtilView.getFormatNumble().format(Math.round(thongTinKhachHang.getMoney())) + "đ";
				addStautsCustomerViewGroup(money, getString(R.string.tag_money), 0, 17, null);
			} else {
				removeStautsCustomerViewGroup(getString(R.string.tag_money));
			}

			if (thongTinKhachHang.getDistance() != 0 && getApp().isKDV()) {
				String distance = UtilView.getFormatNumble2().format(thongTinKhachHang.getDistance()/1000.0) + "Km";
				addStautsCustomerViewGroup(distance, getString(R.string.tag_distance), 0, 17, null);
			} else {
				removeStautsCustomerViewGroup(getString(R.string.tag_distance));
			}

			// Static map in DDApplication, shared by every screen of the app.
			DDApplication.infoCustomeShowed.put(thongTinKhachHang.getId(), true);
		} else {
			txtContentDonKhach.setText("");
		}
	}

	/**
	 * Adds or updates a status row in llStatusCustomer, keyed by the tag on the row's title. A
	 * non-zero colour tints the transparent background with MULTIPLY and colours the text the
	 * same.
	 */
	private void addStautsCustomer(String name, String tagItem, int colorCode, float sizeText, View.OnClickListener onclickListener) {
    TextView  textViewCheck = checkStautsCustomer(tagItem);
    if (textViewCheck != null) {
      textViewCheck.setText(name);
    } else {
      LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View rowView = inflater.inflate(R.layout.status_customer_item, null);
      TextView textView = (TextView) rowView.findViewById(R.id.txtTitle);
      if (colorCode != 0) {
        Drawable unwrappedDrawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_rectangle_fill_transparent);
        unwrappedDrawable.setColorFilter(new PorterDuffColorFilter(colorCode, PorterDuff.Mode.MULTIPLY));
        textView.setBackground(unwrappedDrawable);
        textView.setTextColor(colorCode);
      }
      textView.setText(name);
      textView.setTag(tagItem);
      if (sizeText > 0) {
        textView.setTextSize(sizeText);
      }
      if (onclickListener != null) {
        rowView.setOnClickListener(onclickListener);
      }
      llStatusCustomer.addView(rowView);
    }
	}

	/**
	 * Like addStautsCustomer, but in tagGroup and with a drawable resource as background. The tag
	 * is set on both the row and its title, so removeStautsCustomerViewGroup can match on the row.
	 */
	private void addStautsCustomerViewGroup(String name, String tagItem, int drawableres, float sizeText, View.OnClickListener onclickListener) {
    TextView  textViewCheck = checkStautsCustomerViewGroup(tagItem);
    if (textViewCheck != null) {
      textViewCheck.setText(name);
    } else {
      LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View rowView = inflater.inflate(R.layout.status_customer_item, null);
      rowView.setTag(tagItem);
      TextView textView = (TextView) rowView.findViewById(R.id.txtTitle);
      if (drawableres != 0) {
        Drawable unwrappedDrawable = ContextCompat.getDrawable(getContext(), drawableres);
        textView.setBackground(unwrappedDrawable);
      }
      textView.setText(name);
      textView.setTag(tagItem);
      if (sizeText > 0) {
        textView.setTextSize(sizeText);
      }
      if (onclickListener != null) {
        rowView.setOnClickListener(onclickListener);
      }
      tagGroup.addView(rowView);
    }
	}

	/**
	 * Linear search by title tag that returns the first match or null. Every child's title must
	 * carry a String tag, since the tag is cast and compared directly.
	 */
	private TextView checkStautsCustomer(String tag) {
    final int count = llStatusCustomer.getChildCount();
    if (count > 0) {
      for (int i = 0; i < count; i++) {
        View view = llStatusCustomer.getChildAt(i);
        if (view != null) {
          TextView titleView = (TextView) view.findViewById(R.id.txtTitle);
          if (titleView != null && ((String) titleView.getTag()).equals(tag)) {
            return titleView;
          }
        }
      }
    }
    return null;
  }

	/**
	 * Same search over tagGroup; every child there must have a title with a String tag.
	 */
	private TextView checkStautsCustomerViewGroup(String tag) {
    final int count = tagGroup.getChildCount();
    if (count > 0) {
      for (int i = 0; i < count; i++) {
        View view = tagGroup.getChildAt(i);
        if (view != null) {
          TextView titleView = (TextView) view.findViewById(R.id.txtTitle);
          if (titleView != null && ((String) titleView.getTag()).equals(tag)) {
            return titleView;
          }
        }
      }
    }
    return null;
  }

	/**
	 * Removes rows whose title tag equals tag; the loop bound is the child count taken before any
	 * removal.
	 */
	private void removeStautsCustomer(String tag) {
		final int count = llStatusCustomer.getChildCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				View view = llStatusCustomer.getChildAt(i);
				if (view != null) {
					TextView titleView = (TextView) view.findViewById(R.id.txtTitle);
					if (titleView != null && ((String) titleView.getTag()).equals(tag)) {
						llStatusCustomer.removeViewAt(i);
					}
				}
			}
		}
	}

  /**
   * Matches on the row's own tag, which addStautsCustomerViewGroup sets.
   */
  private void removeStautsCustomerViewGroup(String tag) {
    final int count = tagGroup.getChildCount();
    if (count > 0) {
      for (int i = 0; i < count; i++) {
        View view = tagGroup.getChildAt(i);
        if (view != null && ((String) view.getTag()).equals(tag)) {
          tagGroup.removeViewAt(i);
        }
      }
    }
  }

	/**
	 *  Nhận điều xe
	 */
	private void NhanDieuXe(final TaxiModel taxiModel) {
		// Only outside states 5 and 6, and only once per dispatch id.
		if (taxiModel.getState() != DANG_DON_KHACH && taxiModel.getState() != DANG_CHO_KHACH &&  !currentAddress.equals(taxiModel.getId())) {
			// Builds a fresh dialog for this dispatch: countdown, ripple, accept by tap or slide,
			// and a count of dispatches shown in a row.
			currentAddress = taxiModel.getId();

			// If a dispatch dialog is still up, its count is carried over, so the new one shows
			// count + 1; a third dispatch in a row shows 3.
			int count = 0;
			if (DieuxeDialog.isShowing()) {
				count = DieuxeDialog.count;
				DieuxeDialog.dismiss();
			}

			// Build the dispatch dialog.
			DieuxeDialog = new DieuXeDialog(getContext());
			DieuxeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			DieuxeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			DieuxeDialog.setContentView(R.layout.dieuxe_dialog);
			DieuxeDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			ProgressBar progBar = (ProgressBar) DieuxeDialog.findViewById(R.id.progress_bar);
			BlinkTextView txtTip = (BlinkTextView) DieuxeDialog.findViewById(R.id.txt_tip);
			RelativeLayout llNhanDiem = (RelativeLayout) DieuxeDialog.findViewById(R.id.ll_background_dieuxe);
			RippleBackground background = (RippleBackground) DieuxeDialog.findViewById(R.id.ripple_background_dieuxe);
			Button btnTuChoi = (Button) DieuxeDialog.findViewById(R.id.btn_tuchoi_dialog);
			LinearLayout llSoCuocDieu = (LinearLayout) DieuxeDialog.findViewById(R.id.ll_socuoc_dieu);
			final TextView txtSoCuoc = (TextView) DieuxeDialog.findViewById(R.id.txt_socuoc_dieu);

			txtSoCuoc.setText(String.valueOf(count + 1));

			// With tungdiem on, the count row shows and reject is hidden; the next line hides
			// reject in both cases.
			if (getApp().getConfigServer().getTungdiem()) {
				llSoCuocDieu.setVisibility(View.VISIBLE);
				btnTuChoi.setVisibility(View.GONE);
			} else {
				llSoCuocDieu.setVisibility(View.GONE);
				btnTuChoi.setVisibility(View.VISIBLE);
			}
			btnTuChoi.setVisibility(View.GONE);

			// The count is read back from the text just set, so it equals the previous count plus
			// one.
			DieuxeDialog.count = Integer.valueOf(txtSoCuoc.getText().toString());

			final BlinkTextView titleCount = (BlinkTextView) DieuxeDialog.findViewById(R.id.nhan_diem_count);

			txtTip.setFadingDuration(300);
			titleCount.setFadingDuration(1000);
			titleCount.setDelayAfterFadein(0);
			titleCount.setDelayAfterFadeout(0);

			// Progress max is the countdown in tenths of a second: a 15 s countdown gives 150
			// steps, one per 100 ms tick.
			progBar.setMax(getApp().getConfigServer().getCountdown() * 10);

			Log.d("testViewDialog", "ma code 0");
			background.startRippleAnimation();

			// Countdown over the configured number of seconds, ticking every 100 ms.
			if (countTimer != null) {
				countTimer.cancel();
				countTimer = null;
			}
			// The timer's callbacks run on the looper of the thread that created it. The post
			// inside onTick only defers the view update by one message.
			countTimer = new CountDownTimer(getApp().getConfigServer().getCountdown() * 1000, 100) {
				public void onTick(long millisUntilFinished) {

					Handler handler = new Handler();
					handler.post(new Runnable() {
						public void run() {
							titleCount.setText(millisUntilFinished / 1000 + "s");
							// Remaining time divided by 100 sets the bar, so it empties as time
							// runs out: at 7,300 ms left the title shows "7s" and progress 73.
							progBar.setProgress((int) millisUntilFinished / 100);
							Log.d("timer", "timer:" + millisUntilFinished);
						}
					});
				}
				// When the countdown ends the dialog closes without sending any command.
				public void onFinish() {
					DieuxeDialog.dismiss();

				}
			};

			// With the one-touch setting a tap on the background accepts; otherwise the slide bar
			// must be used. Accepting cancels the timer and sends command 100 with tungdiem on,
			// else 6.
			if (getApp().getSettingUser().isOneTouch()) {
				llNhanDiem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (countTimer != null) {
							countTimer.cancel();
						}
						if (getApp().getConfigServer().getTungdiem()) {
							pushServerCommand(100);
						} else {
							pushServerCommand(6);
						}
						DieuxeDialog.dismiss();
					}
				});
				txtTip.setVisibility(View.VISIBLE);
			} else {
				final UnlockBar slideToAccept = (UnlockBar) DieuxeDialog.findViewById(R.id.slide_to_select);
				slideToAccept.setOnUnlockListener(new UnlockBar.OnUnlockListener() {
					@Override
					public void onUnlock() {
						if (countTimer != null) {
							countTimer.cancel();
						}
						if (getApp().getConfigServer().getTungdiem()) {
							pushServerCommand(100);
						} else {
							pushServerCommand(6);
						}
						DieuxeDialog.dismiss();
					}
				});
				txtTip.setVisibility(View.GONE);
			}

			// Reject sends command 101 after closing the dialog.
			btnTuChoi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DieuxeDialog.dismiss();
					pushServerCommand(101);
				}
			});
			countTimer.start();

			// Only a cancel (back key or touch outside) pauses the sound; dismissing after accept
			// or timeout does not call this listener.
			DieuxeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					// this code will be executed after the dialog has cancelled (called upon the
					// onCancel event
					HXSound.pause();
				}
			});

			DieuxeDialog.show();
		}
	}

	/**
	 * Writes the pickup address when it changed. getLocation() must not be null whenever customer
	 * info is present.
	 */
	private void stateDonKhach(TaxiModel taxiModel) {
		ThongTinKhachHang thongTinKhachHang = ((TaxiModelNew) taxiModel).getThongTinKhachHang();
		if (thongTinKhachHang != null && thongTinKhachHang.getLocation().getAddr() != null
				&& !thongTinKhachHang.getLocation().getAddr().equals(txtContentDonKhach.getText().toString())) {
			txtContentDonKhach.setText(thongTinKhachHang.getLocation().getAddr());
			if (getApp().getSettingUser().getSizeDonKhach() != 0) {
				txtContentDonKhach.setTextSize(getApp().getSettingUser().getSizeDonKhach());
			}
			updateViewAddress();
		}
	}

    /**
     * Removes the view tagged TAG_XACNHAN_DON only when isShow is false, then reveals the customer
     * info and the phone, which shows only for accepted trips.
     */
    private void addXacNhanDon(ThongTinKhachHang thongTinKhachHang, boolean isShow) {
        if (cardViewInfoCustomer != null && cardViewInfoCustomer.findViewWithTag(TAG_XACNHAN_DON) != null && !isShow) {
            cardViewInfoCustomer.removeView(cardViewInfoCustomer.findViewWithTag(TAG_XACNHAN_DON));
            rootView.findViewById(R.id.ll_info_customer).setVisibility(View.VISIBLE);
            txtPhoneNumber.setText((getApp().getHashMapNhanDon(thongTinKhachHang.getId()) ? thongTinKhachHang.getPhone() : ""));
            getApp().Logs.writeLog("BookFragment", "addXacNhanDon", "Dong giao dien nhan don hien thong tin khach hang: " + new Gson().toJson(thongTinKhachHang));
        }
    }

    /**
     * Reflection finds PopupMenu's mPopup helper and calls setForceShowIcon(true) so menu icons
     * appear. If the field or method is missing, the error is printed and the menu shows without
     * icons. The anchor's id picks the pickup or the destination menu.
     */
    void showPopupWindow(View view) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        // Force the popup menu to show item icons
        try {
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (view.getId() == R.id.btn_action_menu_diemdon) {
            popup.getMenuInflater().inflate(R.menu.popupmenu, popup.getMenu());
        } else {
            popup.getMenuInflater().inflate(R.menu.popup_in_chokhach, popup.getMenu());
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_reload_route_diemden:
                        // Route from the car's current position to the destination, tagged with
                        // POLYLINE_DIEMDEN; without a destination only a toast is shown.
                        if (getApp().getLocationDiemDen() != null)
                            findDirections(getApp().getRootTaxiModel().getLat(), getApp().getRootTaxiModel().getLng(),
                                    getApp().getLocationDiemDen().getLat(), getApp().getLocationDiemDen().getLng(), "driving", true, POLYLINE_DIEMDEN);
                        else
                            Toast.makeText(getActivity(), "Không có thông tin điểm đến", Toast.LENGTH_LONG).show();
                        break;
                    case R.id.action_change_size_diemden:
                        showDialogChangeSizeOnBottom(R.id.action_chage_size);
                        break;
                    case R.id.action_reload_route_diemdon:
                        // Same for the pickup point as POLYLINE_DIEMDON; both the customer info and
                        // its location must be present.
                        if (getApp().getThongTinKhachHang() != null && getApp().getThongTinKhachHang().getLocation() != null)
                            findDirections(getApp().getRootTaxiModel().getLat(), getApp().getRootTaxiModel().getLng(),
                                    getApp().getThongTinKhachHang().getLocation().getLat(), getApp().getThongTinKhachHang().getLocation().getLng(), "driving", true, POLYLINE_DIEMDON);
                        else
                            Toast.makeText(getActivity(), "Không có thông tin điểm đón", Toast.LENGTH_LONG).show();
                        break;
                    case R.id.action_change_size_diemdon:
                        showDialogChangeSizeOnBottom(R.id.action_chage_size);
                        break;
                }
                return true;
            }
        });

        popup.show();
    }

    /**
     * Same icon call; every item id goes to showConfirmDialog, which has cases for the
     * customer-cancel and driver-cancel menu items.
     */
    void showPopupCancel(View view) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        // Force the popup menu to show item icons
        try {
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        popup.getMenuInflater().inflate(R.menu.popup_menu_cancel_donkhach, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                showConfirmDialog(item.getItemId());
                return true;
            }
        });
        popup.show();
    }

    private void checkViewDonKhach(Boolean donkhach, Boolean diemden, Boolean reloadRoute) {

    }

    /**
     * Bottom sheet with a seek bar for text size. Only action_chage_size and action_chage_size_sdt
     * preset, preview and save a size; any other viewId opens the bar at 0 and changes nothing.
     */
    public void showDialogChangeSizeOnBottom(int viewId) {
        com.orhanobut.dialogplus.Holder holder = new ViewHolder(R.layout.setting_textview_dialog);
        DialogPlus dialog = DialogPlus.newDialog(getContext())
                .setContentHolder(holder)
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setExpanded(false)
                .setContentBackgroundResource(android.R.color.transparent)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOverlayBackgroundResource(R.color.black_with_alpha)
                .create();
        SeekBar seekBar = (SeekBar) dialog.getHolderView().findViewById(R.id.change_size_text);
        // The bar runs from 0 to 40. Stopping below 10 snaps to 10 before saving, so a size of 6
        // is saved as 10.
        seekBar.setMax(40);
        switch (viewId) {
            case R.id.action_chage_size:
                seekBar.setProgress(getApp().getSettingUser().getSizeDonKhach());
                break;
            case R.id.action_chage_size_sdt:
                seekBar.setProgress(getApp().getSettingUser().getSizeNameCustomer());
                break;
        }

        Log.d("testTextsizw", "gai tri cua chu " + getApp().getSettingUser().getSizeDonKhach());

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int currentProgress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change previews at once, but the value is saved only when the drag stops.
                currentProgress = progress;
                Log.d("testTextsizw", "gai tri cua chu onProgressChanged " + progress);
                switch (viewId) {
                    case R.id.action_chage_size:

                        txtContentDonKhach.setTextSize(currentProgress);
                        txtDiemKhachDen.setTextSize(currentProgress);
                        break;
                    case R.id.action_chage_size_sdt:
                        if (txtPhoneNumber != null) {
                            // The phone is drawn 8 larger than the name and note, the same offset
                            // updateViewKhachHang applies.
                            txtPhoneNumber.setTextSize(currentProgress + 8);
                        }
                        if (txtName != null) {
                            txtName.setTextSize(currentProgress);
                        }
                        if (txtNote != null)
                        {
                            txtNote.setTextSize(currentProgress);
                        }
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d("testTextsizw", "gai tri cua chu tao onStopTrackingTouch " + currentProgress);
                if (currentProgress < 10) {
                    currentProgress = 10;
                    seekBar.setProgress(currentProgress);
                }
                switch (viewId) {
                    case R.id.action_chage_size:
                        SettingUserModel settingUserModel = getApp().getSettingUser();
                        // One size is saved for both the pickup and the destination text.
                        settingUserModel.setSizeDonKhach(currentProgress);
                        settingUserModel.setSizeDiemDen(currentProgress);
                        getApp().SettingUser.setValue(new Gson().toJson(settingUserModel));
                        break;
                    case R.id.action_chage_size_sdt:
                        SettingUserModel settingUserModel1 = getApp().getSettingUser();
                        settingUserModel1.setSizeNameCustomer(currentProgress);
                        getApp().SettingUser.setValue(new Gson().toJson(settingUserModel1));
                        break;
                }

            }
        });
        dialog.show();
    }


    /**
     * Popup anchored on the card view; both items open the size sheet of the pickup and destination
     * text, which share one size.
     */
    private void showPopupMenu() {
        PopupMenu popup = new PopupMenu(getContext(), cardView);
        popup.getMenuInflater().inflate(R.menu.popup_menu_donkhach, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_settings_textsize_diemdon:
                        showDialogChangeSizeOnBottom(R.id.action_chage_size);
                        break;
                    case R.id.action_settings_textsize_diemden:
                        showDialogChangeSizeOnBottom(R.id.action_chage_size);
                        break;
                }
                return true;
            }
        });

        popup.show();
    }

    /**
     * Runs for each state-6 snapshot. It refreshes the open trip dialog unless the driver is
     * editing it, drives the meter face, refreshes the open route dialog by the same rule, and
     * shows the start-of-trip notice once per trip.
     */
    private void stateChoKhach(TaxiModel taxiModel) {

        // Clears the edit flag on every state-6 snapshot.
        getApp().isEditDiemDen.setValue(false);
        if (infoCuocDialog != null && infoCuocDialog.isShowing() && ((TaxiModelNew) taxiModel).getThongTinDinhVi() != null && ((TaxiModelNew) taxiModel).getThongTinDinhVi().getThongTinDongHo() != null) {
            ThongTinDongHo thongTinDongHo = ((TaxiModelNew) taxiModel).getThongTinDinhVi().getThongTinDongHo();
            ThongTinKhachHang thongTinKhachHang = ((TaxiModelNew) taxiModel).getThongTinKhachHang();
            // Skipped in KDV mode and while the driver's own value is in the field. With a
            // promotion the field shows money, otherwise kilometres: 8,450 m shows 8.45 before
            // formatting.
            if (isUpdateInfoCuoc && !getApp().isKDV()) {
                if (txtMeterMoney != null) {
                    if ((thongTinKhachHang != null && thongTinKhachHang.getIsselloff()) || getApp().isKDV())
                        txtMeterMoney.setText(UtilView.getFormatNumble().format(thongTinDongHo.getMoney()));
                    else
                        txtMeterMoney.setText(UtilView.getFormatNumble1().format(thongTinDongHo.getDistance() / 1000.0));
                    if (txtMeterMoney.isEnabled())
                        txtMeterMoney.setSelection(txtMeterMoney.getText().length());
                }
                updateViewInfoCuoc(thongTinDongHo.getMoney(), thongTinDongHo.getDistance(), thongTinDongHo.getTimeWait(), ((TaxiModelNew) taxiModel).getThongTinKhachHang());
            }

        }

        if (taxiModel != null && ((TaxiModelNew) taxiModel).getThongTinDinhVi() != null) {
            ThongTinDongHo thongTinDongHo = ((TaxiModelNew) taxiModel).getThongTinDinhVi().getThongTinDongHo();
            if (thongTinDongHo != null) {
                displayToMeter(thongTinDongHo);
                // The route dialog is refreshed only while showing and while the driver is not
                // typing in it; the km come from the meter distance divided by 1000.
                if (infoTuyenDialog != null && infoTuyenDialog.isShowing()) {
                    Log.d("updateDetailTuyen", "cap nhat lai view tuyen");

                    if (isUpdateInfoTuyen) {
                        if (txtMeterMoney != null) {
                            txtMeterMoney.setText(UtilView.getFormatNumble1().format(thongTinDongHo.getDistance() / 1000.0));
                            if (txtMeterMoney.isEnabled())
                                txtMeterMoney.setSelection(txtMeterMoney.getText().length());
                        }
                        updateDetailTuyen(thongTinDongHo.getDistance() / 1000.0, getApp().getRootTaxiModel().getThongTinKhachHang());
                        ThongTinKhachHang thongTinKhachHang = ((TaxiModelNew) taxiModel).getThongTinKhachHang();
                        if (thongTinKhachHang != null)
                            txtTimeTrip.setText(UtilView.timeTrip(getApp().getHashMapTimeDonKhach(thongTinKhachHang.getId()), UtilView.getCurentTimeÌnfoServer()));
                    }
                }
            }


        }

        // isBatDauCuocDisplay persists in the application and changeState clears it when the car
        // becomes free, so the notice and the zoom to level 16 happen once per trip.
        if (!getApp().isBatDauCuocDisplay.getValue()) {
            UtilView.showDialogState(getContext(), true, "BẮT ĐẦU CUỐC XE");
            zoomMapByIndex(16f);
            getApp().isBatDauCuocDisplay.setValue(true);
        }

    }

    /**
     * Centres on the last known taxi position at the given zoom and marks the map busy, so
     * automatic following pauses until the camera settles or 5 s pass.
     */
    public void zoomMapByIndex(float indexZoom) {
        if (mMap != null && getApp().getRootTaxiModel() != null && getApp().getRootTaxiModel().getThongTinDinhVi() != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(getApp().getRootTaxiModel().getThongTinDinhVi().getLat(), getApp().getRootTaxiModel().getThongTinDinhVi().getLng()), indexZoom));
            isMapIdle = false;
            handlerResetMapIdle.postDelayed(runnableResetMapIdle, 5000);
        }
    }

    /**
     * Slide-in dialog with the name, the phone (accepted trips only) and the description; it
     * closes on its button or after 10 s.
     */
    private void showInfoPromotion(ThongTinKhachHang thongTinKhachHang) {

        if (thongTinKhachHang != null) {
            Dialog infoPromotion = new Dialog(getContext());
            infoPromotion.requestWindowFeature(Window.FEATURE_NO_TITLE);

            Window window = infoPromotion.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            infoPromotion.setContentView(R.layout.info_promotion);
            TextView txtInfoName = infoPromotion.findViewById(R.id.txt_user_name_promotion);
            TextView txtInfoPhone = infoPromotion.findViewById(R.id.txt_phone_promotion);
            AutofitTextView txtInfoDescription = infoPromotion.findViewById(R.id.txt_description);

            txtInfoName.setText(thongTinKhachHang.getName());
            if (getApp().getHashMapNhanDon(thongTinKhachHang.getId()))
                txtInfoPhone.setText(thongTinKhachHang.getPhone());
            else
                txtInfoPhone.setText("");
            txtInfoDescription.setText(thongTinKhachHang.getDescription());
            Button btnDismiss = (Button) infoPromotion.findViewById(R.id.btn_xacnhan_promotion);
            btnDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (infoPromotion != null && infoPromotion.isShowing())
                        infoPromotion.dismiss();
                }
            });

            // Close the dialog automatically after 10 seconds
            Runnable runnableDismiss = new Runnable() {
                @Override
                public void run() {
                    if (infoPromotion != null && infoPromotion.isShowing())
                        infoPromotion.dismiss();
                }
            };
            // The 10 s close is posted even if the dialog is closed earlier; the isShowing check
            // then does nothing.
            new Handler().postDelayed(runnableDismiss, 10000);
            window.getAttributes().windowAnimations = R.style.DialogAnimation_Slide;
            infoPromotion.show();

        }
    }

    /**
     * Lists the route tariff lines built by Util.getItemBangGiaTuyen. Without a tariff a notice
     * shows instead.
     */
    private void showBangGiaTuyen(ThongTinKhachHang thongTinKhachHang) {

        if (thongTinKhachHang != null && thongTinKhachHang.getBangGiaTuyen() != null) {
            Dialog infoBangGiaTuyen = new Dialog(getContext());
            infoBangGiaTuyen.requestWindowFeature(Window.FEATURE_NO_TITLE);

            Window window = infoBangGiaTuyen.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            infoBangGiaTuyen.setContentView(R.layout.info_banggiatuyen_dialog);
            TextView txtTenBangGia = infoBangGiaTuyen.findViewById(R.id.txt_name_banggia);
            txtTenBangGia.setText(thongTinKhachHang.getBangGiaTuyen().getTenTuyen());
            ListView listView = infoBangGiaTuyen.findViewById(R.id.lvInfo);
            InfoListviewAdapter adapter = new InfoListviewAdapter(getActivity(), R.layout.show_info_listview_item, Util.getItemBangGiaTuyen(thongTinKhachHang.getBangGiaTuyen()));
            listView.setAdapter(adapter);
            Button btnDismiss = (Button) infoBangGiaTuyen.findViewById(R.id.btn_xacnhan_promotion);
            btnDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (infoBangGiaTuyen != null && infoBangGiaTuyen.isShowing())
                        infoBangGiaTuyen.dismiss();
                }
            });
            window.getAttributes().windowAnimations = R.style.DialogAnimation_Slide;
            infoBangGiaTuyen.show();

        } else {
            UtilView.showDialogOnTop(getActivity(), "Thông báo", "Không có bản giá tuyến!");
        }
    }


    /**
     * Recomputes the figures of the open trip dialog. With a promotion the discount comes from the
     * first condition whose range holds the fare, or from the flat promotion value when no
     * condition applies; percent values are a share of the fare. A fare of 120,000 with a matching
     * 10% rule gives 12,000 off and 108,000 net; a fixed 150,000 off the same fare shows 0, not a
     * negative amount.
     */
    private void updateViewInfoCuoc(double money, double distance, String timeWait, ThongTinKhachHang thongTinKhachHang) {
        Log.d("BookFragment", "test cap nhat view " + isUpdateInfoCuoc);
        // With Bluetooth meter data the field is locked and snapshot updates resume.
        if (getApp().getRootTaxiModel().isConnectBT() && txtMeterMoney != null) {
            txtMeterMoney.setEnabled(false);
            isUpdateInfoCuoc = true;
        }
        // Returns early until showInfoCuoc or showDetailTuyen has bound these views.
        if (txtNow == null || txtNetMoney == null || txtPromotionMoney == null || txtEndAddress == null
                || txtMeterMoney == null)
            return;
        double discountMoney = 0;
        double discount = 0;

        double fee = money;
        if (thongTinKhachHang != null && thongTinKhachHang.getIsselloff()) {
            ArrayList<ConditionModel> conditionModels = Util.filterConditionModel(thongTinKhachHang.getCondition(), getApp().getSetting().getModel(), getApp().getSetting().getSocho());
            if (conditionModels != null && conditionModels.size() > 0) {
                // With matching conditions the net is first set to the gross fare and then
                // overwritten below.
                txtNetMoney.setText(UtilView.getFormatNumble().format(fee));
                for (ConditionModel value : conditionModels) {
                    if (fee >= value.getMin() && fee <= value.getMax()) {
                        discount = value.getValue();
                        break;
                    }
                }

                if (thongTinKhachHang.getIspercent()) {
                    discountMoney = (discount * fee) / 100;
                } else {
                    discountMoney = discount;
                }
            } else {
                if (thongTinKhachHang.getIspercent()) {
                    discountMoney = (thongTinKhachHang.getMoneyselloff() * fee) / 100;
                } else {
                    discountMoney = thongTinKhachHang.getMoneyselloff();
                }
            }
        }
        txtNow.setText(UtilView.getCurentTimeÌnfo2());
        // KDV mode shows money labels even without a promotion; the second row then holds the
        // discount, which is 0.
        if ((thongTinKhachHang != null && thongTinKhachHang.getIsselloff()) || getApp().isKDV()) {
            txtSubTitle1.setText("TIỀN ĐỒNG HỒ");
            txtSubTitle2.setText("TIỀN KHUYẾN MÃI");
            txtDonVi1.setText("VND");
            txtDonVi2.setText("VND");
            txtPromotionMoney.setText(UtilView.getFormatNumble().format(discountMoney));
            if (fee - discountMoney >= 0)
                txtNetMoney.setText(UtilView.getFormatNumble().format(fee - discountMoney));
            else txtNetMoney.setText(UtilView.getFormatNumble().format(0L));
        } else {
            txtSubTitle1.setText("QUẢNG ĐƯỜNG");
            txtSubTitle2.setText("THỜI GIAN CHỜ");
            txtDonVi1.setText("Km");
            txtDonVi2.setText("");
            // The Km heading is the meter field's (the distance); this is the fare to pay.
            txtNetMoney.setText(UtilView.getFormatNumble().format(money));
            txtPromotionMoney.setText(timeWait);
        }
        if (getApp().isKDV())
            txtSubTitle1.setText("TIỀN CUỐC");
    }

  /**
   * Builds the end-of-trip fare dialog, one at a time. Start time and place come from the saved
   * meter record, and the end address is reverse-geocoded from the current position. The dialog
   * binds the shared fields txtNetMoney, txtMeterMoney and the labels, which updateViewInfoCuoc
   * and stateChoKhach then refresh. Its buttons close, finish (VACANT meter command or command
   * 106) or go on to payment.
   */
  private void showInfoCuoc(ThongTinKhachHang thongTinKhachHang, ThongTinDongHo thongTinDongHo) {
    // A second open while the dialog is up does nothing.
    if (infoCuocDialog != null && infoCuocDialog.isShowing()) return;
    if (thongTinDongHo == null) {
      Toast.makeText(getActivity(), "Chưa có thông tin từ đồng hồ", Toast.LENGTH_LONG).show();
    } else {
      Point point = getApp().restoreDiemDau();
      if (point == null)
        point = new Point();
      infoCuocDialog = new Dialog(getContext());
      infoCuocDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      infoCuocDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      infoCuocDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      detailView = LayoutInflater.from(getContext()).inflate(R.layout.detail_trip, null);

      final LinearLayout parentLinearLayout = (LinearLayout) detailView.findViewById(R.id.parent_linear_layout);
      infoCuocDialog.setContentView(detailView);
      infoCuocDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      infoCuocDialog.setCancelable(false);

      txtNetMoney = (AutofitTextView) infoCuocDialog.findViewById(R.id.txt_money_detail);
      txtMeterMoney = (EditText) infoCuocDialog.findViewById(R.id.txt_money_meter);
      txtMeterMoney.setEnabled(false);
      isUpdateInfoCuoc = true;
      // The field is editable only without a Bluetooth meter and outside KDV mode.
      if ((!getApp().getRootTaxiModel().isConnectBT() || txtMeterMoney == null) && !getApp().isKDV())
        txtMeterMoney.setEnabled(true);
      else
        txtMeterMoney.setEnabled(false);
      txtPromotionMoney = (TextView) infoCuocDialog.findViewById(R.id.txt_money_promotion);
      final TextView txtStartAddress = (TextView) infoCuocDialog.findViewById(R.id.txt_start_address);
      txtEndAddress = (TextView) infoCuocDialog.findViewById(R.id.txt_end_address);

      TextView txtStartTime = (TextView) infoCuocDialog.findViewById(R.id.txt_start_time);
      TextView txtEndTime = (TextView) infoCuocDialog.findViewById(R.id.txt_end_time);
      txtNow = (TextView) infoCuocDialog.findViewById(R.id.txt_time_now);
      TextView txtUserName = (TextView) infoCuocDialog.findViewById(R.id.txt_username_detail);
      txtSubTitle1 = (TextView) infoCuocDialog.findViewById(R.id.txt_subtitle1_detail);
      txtSubTitle2 = (TextView) infoCuocDialog.findViewById(R.id.txt_subtitle2_detail);

      txtDonVi1 = (TextView) infoCuocDialog.findViewById(R.id.txt_donvi1);
      txtDonVi2 = (TextView) infoCuocDialog.findViewById(R.id.txt_donvi2);
      LinearLayout addFee = (LinearLayout) detailView.findViewById(R.id.llThemPhi);
      // Each tap adds a fee row with a type spinner just before the add button; its delete button
      // removes the row, its parent.
      addFee.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          View rowView = inflater.inflate(R.layout.field_fee, null);

          ImageButton clear = (ImageButton) rowView.findViewById(R.id.delete_button);
          Spinner spinner = (Spinner) rowView.findViewById(R.id.type_spinner);
          ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
              getActivity(), R.array.types_fee, R.layout.spinner_item);
          spinner.setAdapter(adapter);
          clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
              parentLinearLayout.removeView((View)view.getParent());
            }
          });
          // Add the new row before the add field button.
          parentLinearLayout.addView(rowView, parentLinearLayout.getChildCount() - 1);
        }
      });
      // The header shows the phone only for an accepted trip; any other case shows a generic
      // title.
      if (thongTinKhachHang != null && thongTinKhachHang.getPhone() != null && !thongTinKhachHang.getPhone().isEmpty()) {
        if (getApp().getHashMapNhanDon(thongTinKhachHang.getId())) {
          txtUserName.setText(thongTinKhachHang.getPhone());
        } else {
          txtUserName.setText("Thông tin khách hàng");
        }
      } else {
        txtUserName.setText("Thông tin khách hàng");
      }
      txtNow.setText(UtilView.getCurentTimeÌnfo2());
      it.mahd.taxidriver.model.Location startLocation = new it.mahd.taxidriver.model.Location();
      String startTime = UtilView.getCurentTimeÌnfoServer();
      HashMap<String, ThongTinDongHo> tinDongHoHashMap = getApp().getHashMapTTDH();
      // Keys are strings: the customer id when a pickup address exists, else the meter's own trip
      // id, else "0" for a walk-in trip. Customer 4521 looks up "4521". With no record the start
      // time is now and the place is empty.
      if (tinDongHoHashMap != null) {
        if (thongTinKhachHang != null && thongTinKhachHang.getLocation() != null && thongTinKhachHang.getLocation().getAddr() != null && !thongTinKhachHang.getLocation().getAddr().isEmpty()) {
          ThongTinDongHo thongTinDongHoSave = tinDongHoHashMap.get(String.valueOf( thongTinKhachHang.getId()));
          if (thongTinDongHoSave != null) {
            startTime = thongTinDongHoSave.getStartTime();
            startLocation = thongTinDongHoSave.getStartLocation();
          }
        } else if (thongTinDongHo != null && thongTinDongHo.getIdCuoc() != null && thongTinDongHo.getIdCuoc().isEmpty() == false) {
          ThongTinDongHo thongTinDongHoSave = tinDongHoHashMap.get(thongTinDongHo.getIdCuoc());
          if (thongTinDongHoSave != null) {
            startTime = thongTinDongHoSave.getStartTime();
            startLocation = thongTinDongHoSave.getStartLocation();
          }
        } else {
          ThongTinDongHo thongTinDongHoSave = tinDongHoHashMap.get("0");
          if (thongTinDongHoSave != null) {
            startTime = thongTinDongHoSave.getStartTime();
            startLocation = thongTinDongHoSave.getStartLocation();
          }
        }
      }
      if (startLocation != null && startLocation.getAddr() != null) {
        txtStartAddress.setText(startLocation.getAddr());
      }
      txtStartTime.setText(UtilView.StringDateToTring(startTime));
      txtEndTime.setText(UtilView.getCurentTime_Hour());
      // The end address fills in when the reverse geocode returns; until then the field keeps its
      // layout text.
      new Geocode().getAddressFromLocation(getApp().getAppConfig(), getApp().getRootTaxiModel().getThongTinDinhVi().getLat(), getApp().getRootTaxiModel().getThongTinDinhVi().getLng(), new Geocode.IGeocodeCallback() {
        @Override
        public void onCompleteAddress(CustomeAddress customeAddress) {
          if (txtEndTime != null && customeAddress != null)
            txtEndAddress.setText(customeAddress.getFormattedAddress());
        }

        @Override
        public void onCompleteLocation(LatLng point) {

        }
      });
      // The meter field shows money with a promotion or in KDV mode, otherwise kilometres: 8,450 m
      // becomes 8.45.
      if ((thongTinKhachHang != null && thongTinKhachHang.getIsselloff())
          || getApp().isKDV()) {
        txtMeterMoney.setText(UtilView.getFormatNumble().format(thongTinDongHo.getMoney()));
      } else {
        txtMeterMoney.setText(UtilView.getFormatNumble1().format(thongTinDongHo.getDistance() / 1000.0));
      }
      // set select cursor to end of edit text
      if (txtMeterMoney.isEnabled())
        txtMeterMoney.setSelection(txtMeterMoney.getText().length());
      updateViewInfoCuoc(thongTinDongHo.getMoney(), thongTinDongHo.getDistance(), thongTinDongHo.getTimeWait(), thongTinKhachHang);
      // Repeats the discount calculation of updateViewInfoCuoc on the meter money, with the same
      // first-match rule.
      double discount = 0;
      double discountMoney = 0;
      double fee = thongTinDongHo.getMoney();
      if ((thongTinKhachHang != null && thongTinKhachHang.getIsselloff())) {
        ArrayList<ConditionModel> conditionModels = Util.filterConditionModel(thongTinKhachHang.getCondition(), getApp().getSetting().getModel(), getApp().getSetting().getSocho());
        if (conditionModels != null && conditionModels.size() > 0) {
          for (ConditionModel value : conditionModels) {
            if ((fee >= value.getMin() && fee <= value.getMax())) {
              discount = value.getValue();
              break;
            }
          }
          if (thongTinKhachHang.getIspercent()) {
            discountMoney = fee * discount / 100.0;
          } else {
            discountMoney = discount;
          }
        } else {
          if (thongTinKhachHang.getIspercent()) {
            discountMoney = thongTinKhachHang.getMoneyselloff() * fee / 100.0;
          } else {
            discountMoney = thongTinKhachHang.getMoneyselloff();
          }
        }
      }

      if ((thongTinKhachHang != null && thongTinKhachHang.getIsselloff())
          || getApp().isKDV()) {
        txtSubTitle1.setText("TIỀN ĐỒNG HỒ");
        txtSubTitle2.setText("TIỀN KHUYẾN MÃI");
        txtDonVi1.setText("VND");
        txtDonVi2.setText("VND");
        txtPromotionMoney.setText(UtilView.getFormatNumble().format(discountMoney));
        if (fee - discountMoney >= 0) {
          txtNetMoney.setText(UtilView.getFormatNumble().format(fee - discountMoney));
        } else {
          txtNetMoney.setText(UtilView.getFormatNumble().format(0L));
        }
      } else {
        txtSubTitle1.setText("QUẢNG ĐƯỜNG");
        txtSubTitle2.setText("THỜI GIAN CHỜ");
        txtDonVi1.setText("Km");
        txtDonVi2.setText("");
        txtNetMoney.setText(UtilView.getFormatNumble().format(thongTinDongHo.getMoney()));
        txtPromotionMoney.setText(thongTinDongHo.getTimeWait());
      }

      if (getApp().isKDV()) {
        txtSubTitle1.setText("TIỀN CUỐC");
      }
      Button btnCancel = (Button) infoCuocDialog.findViewById(R.id.btn_cancel_detail);
      btnCancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (infoCuocDialog != null && infoCuocDialog.isShowing())
            infoCuocDialog.dismiss();
          infoCuocDialog = null;
        }
      });
      // The close button hides when IsSongSong is off outside KDV mode, so the driver must finish
      // or pay.
      if (getApp().IsSongSong.getValue() == false && !getApp().isKDV()) {
        btnCancel.setVisibility(View.GONE);
      } else {
        btnCancel.setVisibility(View.VISIBLE);
      }
      Button btnXacNhan = (Button) infoCuocDialog.findViewById(R.id.btn_xacnhan_detail);
      btnXacNhan.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Finishing posts the VACANT meter command with IsSongSong outside KDV. In KDV mode it
          // sends command 106 and waits on the loading dialog. With neither, the dialog just
          // closes.
          if (getApp().IsSongSong.getValue() == true && !getApp().isKDV()) {
            Command command = new Command();
            command.setCmd("*$$$$$$,METER|VACANT|096#\r\n");
            EventBus.getDefault().post(command);
          }
          if (getApp().isKDV()) {
            pushServerCommand(106);
            showDialogLoading();
          }
          if (infoCuocDialog != null && infoCuocDialog.isShowing())
            infoCuocDialog.dismiss();
          infoCuocDialog = null;
        }
      });
      final it.mahd.taxidriver.model.Location finalStartLocation = startLocation;
      final String finalStartTime = startTime;
      Button btnPay = (Button) infoCuocDialog.findViewById(R.id.btn_pay_online);
      btnPay.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // A trip already paid cannot be paid again; KDV mode offers instead to end it with
          // command 106.
          if (getApp().isThanhToanThanhCong.getValue()) {
            if (getApp().isKDV()) {
              UtilView.showDialogComfirm(getActivity(), "Thông báo", "Cuốc xe đã được thanh toán không thể thanh toán lại, bạn có muốn kết thúc cuốc xe", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  if (which == DialogInterface.BUTTON_POSITIVE) {
                    pushServerCommand(106);
                    showDialogLoading();
                  }
                }
              });
            } else {
              Toast.makeText(getActivity(), "Cuốc xe đã được thanh toán không thể thanh toán lại", Toast.LENGTH_LONG).show();
            }
          } else {
            // Commas are stripped and the rest is parsed with US symbols, so "108,000" gives
            // 108000. A parse failure leaves money at 0.
            DecimalFormat df = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);
            df.applyPattern("#,###.##");
            df.setDecimalSeparatorAlwaysShown(true);
            String moneyString= txtNetMoney.getText().toString().replace(String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator()), "");
            double money = 0;
            try {
              money = df.parse(moneyString).doubleValue();
            } catch (ParseException e) {
              e.printStackTrace();
            }
            it.mahd.taxidriver.model.Location finalEndLocation = new it.mahd.taxidriver.model.Location();
            finalEndLocation.setLat(getApp().getRootTaxiModel().getThongTinDinhVi().getLat());
            finalEndLocation.setLng(getApp().getRootTaxiModel().getThongTinDinhVi().getLng());
            finalEndLocation.setAddr(txtEndAddress.getText().toString());
            CuocVangLaiVer2 cuocVangLai = new CuocVangLaiVer2();
            cuocVangLai.setDiaChiBatDau(new DiaChiBatDau(finalStartLocation));
            cuocVangLai.setDiaChiKetThuc(new DiaChiKetThuc(finalEndLocation));
            // set money cho tai xe thanh toan= money cua dong ho
            cuocVangLai.setSoTien((int) Math.round(getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo().getMoney()));
            // With a promotion the amount becomes the value in the meter field, and the discount
            // is that value minus the net shown: meter 120,000 and net 108,000 give 12,000.
            // Without one the amount is the rounded meter money and the discount 0.
            int discount = 0;
            cuocVangLai.setMaKhuyenMai("");
            if (thongTinKhachHang == null) {
              cuocVangLai.setIdCuocDongHo(String.valueOf(0));
            } else {
              cuocVangLai.setIdCuocDongHo(String.valueOf(thongTinKhachHang.getId()));
              cuocVangLai.setSdtKhachHang(thongTinKhachHang.getPhone());
              if (thongTinKhachHang.getIsselloff()) {
                cuocVangLai.setMaKhuyenMai(thongTinKhachHang.getSelloffcode());
                String meterMoney= txtMeterMoney.getText().toString().replace(String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator()), "");
                try {
                  discount = df.parse(meterMoney).intValue() - (int) money;
                  cuocVangLai.setSoTien(Math.round(df.parse(meterMoney).intValue()));
                } catch (ParseException e) {
                  e.printStackTrace();
                }
              }
            }
            // Times, distance and actual money are read from the live meter record when tapped and
            // rounded to whole units.
            cuocVangLai.setThoiGianBatDau(finalStartTime);
            cuocVangLai.setKhoangCach((int) Math.round(getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo().getDistance()));
            cuocVangLai.setThoiGianKetThuc(UtilView.DateToStringServer(Calendar.getInstance().getTime()));
            cuocVangLai.setKmThucTe((int) Math.round(getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo().getDistance()));
            cuocVangLai.setTienThucTe((int) Math.round(getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo().getMoney()));
            // Hands off to the payment-type sheet and closes this dialog.
            showDialogSelectOnBottom(cuocVangLai, getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo().getMoney(), discount);
            infoCuocDialog.dismiss();
          }
        }
      });
      // Without Bluetooth and with a promotion the driver may type the meter money. Each change
      // recomputes the figures; a typed change pauses snapshot updates, while a programmatic one
      // lets them resume.
      if (thongTinKhachHang != null && thongTinKhachHang.getIsselloff() && !getApp().getRootTaxiModel().isConnectBT()) {
        txtMeterMoney.setEnabled(true);
        txtMeterMoney.setSelected(false);
        txtMeterMoney.setSelection(txtMeterMoney.getText().length());
        txtMeterMoney.addTextChangedListener(new NumberTextWatcherNew(txtMeterMoney, new NumberTextWatcherNew.EditTextListener() {
          @Override
          public void onTextChanged(double value, boolean userChange) {
            isUpdateInfoCuoc = !userChange;
            txtMeterMoney.setEnabled(true);
            updateViewInfoCuoc(value, 0, "", thongTinKhachHang);
          }
        }));
      }
      // A cancel drops both references, so a later showInfoCuoc builds a fresh dialog and
      // updateViewInfoCuoc stops at its null check.
      infoCuocDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          infoCuocDialog = null;
          txtMeterMoney = null;
        }
      });
      infoCuocDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_Up_Down;
      infoCuocDialog.show();
    }
  }

  /**
   * Bottom sheet with three payment choices. Each stores its type on the trip and opens the
   * confirmation with the same meter money and discount: 0 continues to server confirmation and
   * code entry, 1 to the ViettelPay QR request and 2 to a card scan.
   */
  public void showDialogSelectOnBottom(final CuocVangLai cuocVangLai, final double meterMoney, final int discount) {
    Holder holder = new ViewHolder(R.layout.bottom_sheet_select_dialog);
    final DialogPlus dialog = DialogPlus.newDialog(getContext())
        .setContentHolder(holder)
        .setCancelable(true)
        .setGravity(Gravity.BOTTOM)
        .setExpanded(false)
        .setContentBackgroundResource(android.R.color.transparent)
        .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        .setOverlayBackgroundResource(R.color.black_with_alpha)
        .create();
    View.OnClickListener listener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        switch (view.getId()) {
          case R.id.btnPaySCC:
            cuocVangLai.setTypeThanhToan(0);
            showConfirmPayOnline(cuocVangLai, meterMoney, discount);
            dialog.dismiss();
            break;
          case R.id.btnOther:
            cuocVangLai.setTypeThanhToan(1);
            showConfirmPayOnline(cuocVangLai, meterMoney, discount);
            dialog.dismiss();
            break;
          case R.id.btnPayMoney:
            cuocVangLai.setTypeThanhToan(2);
            showConfirmPayOnline(cuocVangLai, meterMoney, discount);
            dialog.dismiss();
            break;
          default:
            break;
        }
      }
    };
    Button buttonSCC = (Button) dialog.findViewById(R.id.btnPaySCC);
    Button buttonMoney = (Button) dialog.findViewById(R.id.btnPayMoney);
    Button buttonOther = (Button) dialog.findViewById(R.id.btnOther);
    buttonSCC.setOnClickListener(listener);
    buttonMoney.setOnClickListener(listener);
    buttonOther.setOnClickListener(listener);
    dialog.show();
  }

    /**
     * Last check of the meter figure before KetThucCuocActivity. With a route tariff the figure is
     * km, otherwise money. Depending on the app config the figure is confirmed in a dialog or
     * saved directly; both paths call saveMeterFigure and start the end screen.
     */
    private void showComfirmMoneyMeter() {
        // A paid trip stops here unless IsSongSong is on.
        if (getApp().isThanhToanThanhCong.getValue() && !getApp().IsSongSong.getValue()) {
            Toast.makeText(this.getActivity(), "Cuốc xe đã được thanh toán!", Toast.LENGTH_LONG).show();
            return;
        }
        int idCuoc = 0;
        boolean isTuyen = false;
        if (getApp().getRootTaxiModel() != null && getApp().getRootTaxiModel().getThongTinDinhVi() != null) {
            if (getApp().getRootTaxiModel().getThongTinKhachHang() != null) {
                idCuoc = getApp().getRootTaxiModel().getThongTinKhachHang().getId();
                if (getApp().getRootTaxiModel().getThongTinKhachHang().getIdBangGiaTuyen() != 0
                        && getApp().getRootTaxiModel().getThongTinKhachHang().getBangGiaTuyen() != null) {
                    isTuyen = true;
                } else isTuyen = false;
            }
            ThongTinDongHo thongTinDongHo = getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo();
            if (thongTinDongHo != null) {
                // The dialog is built only when meter data exists; without it nothing happens.
                dialogComfirmMoneyMeter = new Dialog(getContext());

                dialogComfirmMoneyMeter.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogComfirmMoneyMeter.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));

                dialogComfirmMoneyMeter.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                dialogComfirmMoneyMeter.setCancelable(false);
                // setSoftInputMode replaces the whole mode, so this second call wins and the
                // keyboard starts hidden.
                dialogComfirmMoneyMeter.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                View view = LayoutInflater.from(getContext()).inflate(R.layout.confirm_money_meter_dialog, null);
                dialogComfirmMoneyMeter.setContentView(view);
                final AutoFitEditText txtMoney = (AutoFitEditText) dialogComfirmMoneyMeter.findViewById(R.id.txt_money_detail);
                if (isTuyen) {
                    ((TextView) dialogComfirmMoneyMeter.findViewById(R.id.text)).setText("Km ĐỒNG HỒ");
                    ((TextView) dialogComfirmMoneyMeter.findViewById(R.id.txtDonVi)).setText("Km");
                    txtMoney.setText(UtilView.getFormatNumble1().format(thongTinDongHo.getDistance() / 1000.0d));
                    ((TextView) dialogComfirmMoneyMeter.findViewById(R.id.txtComment)).setText("- Vui lòng kiểm tra chính xác km cần thanh toán với km hiển thị trên đồng hồ nếu sai vui lòng chỉnh sửa lại");
                } else {
                    ((TextView) dialogComfirmMoneyMeter.findViewById(R.id.text)).setText("Tiền đồng hồ");
                    ((TextView) dialogComfirmMoneyMeter.findViewById(R.id.txtDonVi)).setText("VND");
                    txtMoney.setText(UtilView.getFormatNumble().format(thongTinDongHo.getMoney()));
                    ((TextView) dialogComfirmMoneyMeter.findViewById(R.id.txtComment)).setText("- Vui lòng kiểm tra chính xác số tiền cần thanh toán với tiền hiển thị trên đồng hồ nếu sai vui lòng chỉnh sửa lại");
                }
                final TextView txtNow = (TextView) dialogComfirmMoneyMeter.findViewById(R.id.txt_time_now);
                txtNow.setText(UtilView.getCurentTimeÌnfo2());
                txtMoney.addTextChangedListener(new NumberTextWatcherNew(txtMoney, new NumberTextWatcherNew.EditTextListener() {
                    @Override
                    public void onTextChanged(double text, boolean isUser) {

                    }
                }));
                ImageButton btnClose = (ImageButton) dialogComfirmMoneyMeter.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogComfirmMoneyMeter.dismiss();
                    }
                });
                Button buttonConfirm = (Button) dialogComfirmMoneyMeter.findViewById(R.id.btn_confirm_pay_online);
                final int finalIdCuoc = idCuoc;
                final boolean finalIsTuyen = isTuyen;
                buttonConfirm.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        DecimalFormat df = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);
                        df.applyPattern("#,###.##");
                        df.setDecimalSeparatorAlwaysShown(true);
                        String moneyString = txtMoney.getText().toString().replace(String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator()), "");
                        try {
                            double money = df.parse(moneyString).doubleValue();
                            saveMeterFigure(finalIdCuoc, finalIsTuyen, money, thongTinDongHo);
                            Intent intent = new Intent(getActivity(), KetThucCuocActivity.class);
                            getActivity().startActivity(intent);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        dialogComfirmMoneyMeter.dismiss();
                    }
                });
                // With the config flag present, the dialog shows when the flag is true, or outside
                // KDV without IsSongSong (&& binds before ||); otherwise nothing happens. Without
                // the flag the figure is saved directly.
                if (getApp().getAppConfig() != null && getApp().getAppConfig().getHienThiDialogXacNhanTienTruocKhiThanhToan() != null) {
                    if (getApp().getAppConfig().getHienThiDialogXacNhanTienTruocKhiThanhToan()
                            || !getApp().isKDV() && !getApp().IsSongSong.getValue()) {
                        dialogComfirmMoneyMeter.show();
                    }
                } else {
                    // No confirmation setting: save the meter amount directly and finish the trip
                    DecimalFormat df = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);
                    df.applyPattern("#,###.##");
                    df.setDecimalSeparatorAlwaysShown(true);
                    // This reads the text set above: in route-fare mode the km figure, else the
                    // meter's money.
                    String moneyString = txtMoney.getText().toString().replace(String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator()), "");
                    try {
                        double money = df.parse(moneyString).doubleValue();
                        saveMeterFigure(finalIdCuoc, isTuyen, money, thongTinDongHo);
                        Intent intent = new Intent(getActivity(), KetThucCuocActivity.class);
                        getActivity().startActivity(intent);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Keeps the meter figure confirmed for the trip: in route-fare mode it is the km driven and the
     * meter's money stays; otherwise it is the money, with the meter's distance.
     */
    private void saveMeterFigure(int idCuoc, boolean isTuyen, double figure, ThongTinDongHo thongTinDongHo) {
        if (isTuyen) {
            distanceFinal = figure * 1000;
        } else {
            moneyFinal = figure;
            distanceFinal = thongTinDongHo.getDistance();
        }
        // Both values are stored under the trip id. In route mode moneyFinal keeps whatever it
        // held before this call.
        getApp().saveHashMapMoneyWithIdCuoc(idCuoc, moneyFinal);
        getApp().saveHashMapDistanceWithIdCuoc(idCuoc, distanceFinal);
    }

    /**
     * Confirmation sheet for a chosen payment. A trip id of 0 is a walk-in trip, which may be paid
     * even after a payment and needs a phone typed. The amount starts at the trip money minus the
     * discount. Type 0 goes through the server, type 2 through a card scan and type 1 through the
     * ViettelPay QR request.
     */
    private void showConfirmPayOnline(CuocVangLai cuocVangLai, double meterMoney, int discount) {
        boolean isVanglai = false;
        // Integer.valueOf throws for a non-numeric id; the callers fill it from String.valueOf of
        // an int.
        if (Integer.valueOf(cuocVangLai.getIdCuocDongHo()) == 0)
            isVanglai = true;

        if (getApp().isThanhToanThanhCong.getValue() && !isVanglai) {
            if (getApp().isKDV())
                UtilView.showDialogComfirm(getActivity(), "Thông báo", "Cuốc xe đã được thanh toán không thể thanh toán lại, bạn có muốn kết thúc cuốc xe", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            pushServerCommand(106);
                            showDialogLoading();
                        }
                    }
                });
            else
                Toast.makeText(getActivity(), "Cuốc xe đã được thanh toán không thể thanh toán lại", Toast.LENGTH_LONG).show();
            return;
        }

        // One-element array so the listeners below can change it. Money 120,000 with a discount of
        // 12,000 starts at 108,000, and the discount is added back before sending, giving 120,000.
        final int[] moneyEdit = {cuocVangLai.getSoTien() - discount};

        if (cuocVangLai.getMaKhuyenMai().isEmpty() && ((CuocVangLaiVer2) cuocVangLai).getTienThucTe() >= getApp().getConfigServer().getSoTienNhoNhatTaiXeDuocSua()) {
        }
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // Window size from the width and height fields.
        lp.width = width;
        lp.height = height;
        dialog.getWindow().setAttributes(lp);

        dialog.setCancelable(false);

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.confirm_pay_online_dialog, null);
        dialog.setContentView(view);
        AutoFitEditText txtMoney = (AutoFitEditText) dialog.findViewById(R.id.txt_money_detail);
        txtMoney.setEnabled(false);

        txtMoney.setText(UtilView.getFormatNumble().format(cuocVangLai.getSoTien() - discount));

        TextView txtNow = (TextView) dialog.findViewById(R.id.txt_time_now);
        TextView txtMeterMoney = (TextView) dialog.findViewById(R.id.txtMeterMoney);
        txtMeterMoney.setText("-Tiền đồng hồ: " + UtilView.getFormatNumble().format(meterMoney) + " đ");
        txtNow.setText(UtilView.getCurentTimeÌnfo2());

        final EditText edtSDT = (EditText) dialog.findViewById(R.id.txt_sdt);
        edtSDT.addTextChangedListener(new PhoneNumberTextWatcher(edtSDT));

        final CheckBox cbTuyen = (CheckBox) dialog.findViewById(R.id.cb_tuyen);
        final TextView txtComment = (TextView) dialog.findViewById(R.id.txtComment);
        if (((CuocVangLaiVer2) cuocVangLai).getCuocHopDong()) {
            txtComment.setText("Đang chọn tuyến cố định khi thanh toán");
            txtComment.setVisibility(View.VISIBLE);
        } else {
            txtComment.setVisibility(View.GONE);
        }

        // Phone entry is open for walk-in trips and for types 1 and 2; otherwise the field takes
        // no typing. The trip's stored phone is then written into it in both cases.
        if (isVanglai || cuocVangLai.getTypeThanhToan() == 1 || cuocVangLai.getTypeThanhToan() == 2) {
            edtSDT.setEnabled(true);
            edtSDT.setText("");
        } else
            edtSDT.setKeyListener(null);
        edtSDT.setText(cuocVangLai.getSdtKhachHang());

        final Button btnEdit = (Button) dialog.findViewById(R.id.btnEdit);
        btnEdit.setVisibility(View.VISIBLE);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edit opens the amount for typing; "Xong" locks it again only when the amount is
                // not 0.
                if (btnEdit.getText().equals(getString(R.string.edit))) {
                    txtMoney.setEnabled(true);
                    txtMoney.setSelection(txtMoney.getText().toString().length());
                    btnEdit.setText("Xong");
                } else {
                    if (moneyEdit[0] != 0) {
                        txtMoney.setEnabled(false);
                        btnEdit.setText(getString(R.string.edit));
                    }
                }
            }
        });

        // Checking the fixed-route box enables edit only when the actual money reaches the
        // configured minimum, and greys it otherwise; unchecking disables edit.
        cbTuyen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    txtComment.setText("Đang chọn tuyến cố định khi thanh toán");
                    txtComment.setVisibility(View.VISIBLE);

                    btnEdit.setEnabled(((CuocVangLaiVer2) cuocVangLai).getTienThucTe() >= getApp().getConfigServer().getSoTienNhoNhatTaiXeDuocSua());
                    btnEdit.setAlpha(((CuocVangLaiVer2) cuocVangLai).getTienThucTe() >= getApp().getConfigServer().getSoTienNhoNhatTaiXeDuocSua() ? 1.0f : 0.5f);
                } else {
                    txtComment.setVisibility(View.GONE);
                    btnEdit.setEnabled(false);
                    btnEdit.setAlpha(1.0f);
                }
            }
        });
        // Setting false on a box that is already unchecked fires no change, so the listener above
        // does not run here.
        cbTuyen.setChecked(false);

        ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final Button buttonConfirm = (Button) dialog.findViewById(R.id.btn_confirm_pay_online);
        final boolean finalIsVanglai = isVanglai;
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cuocVangLai.getTypeThanhToan() == 0) {
                    if (buttonConfirm.getText().toString().contains(getString(R.string.confirm))) {
                        // Server notices are turned off during the confirmation; changeState turns
                        // them on again when the car is free.
                        getApp().setShowThongBao(false);
                        if (finalIsVanglai) {

                            // A walk-in trip needs at least 10 characters in the phone field and a
                            // number that passes Util.validatePhoneNumber once the dots are
                            // removed.
                            if (edtSDT.getText().toString().length() >= 10) {
                                String edit = edtSDT.getText().toString().replace(".", "");
                                if (!Util.validatePhoneNumber(edit)) {
                                    UtilView.showDialogWithContent(getActivity(), "Thông báo", "Vui lòng nhập số điện thoại hợp lệ đã đăng ký SCC online", null);
                                } else {
                                    final Dialog dialogLoaing = UtilView.getDialogLoadingDot(getActivity());
                                    dialogLoaing.show();
                                    HttpParamsList headers = new HttpParamsList();
                                    headers.put("token", getApp().Token.getValue());
                                    //gui webservice pass so tien len server
                                    cuocVangLai.setSdtKhachHang(edtSDT.getText().toString().replace(".", ""));
                                    // The server receives the edited amount plus the discount, the
                                    // typed phone and the fixed-route choice.
                                    cuocVangLai.setSoTien(moneyEdit[0] + discount);
                                    ((CuocVangLaiVer2) cuocVangLai).setCuocHopDong(cbTuyen.isChecked());
                                    new RequestServer(0, headers, new Gson().toJson(cuocVangLai), null, new RequestServer.ResultServerInterface() {
                                        @Override
                                        public void OnResultListener(String result) {
                                            if (dialogLoaing != null && dialogLoaing.isShowing()) {
                                                dialogLoaing.dismiss();
                                            }
                                            if (result != null) {
                                                RespoCuocVangLai respoCuocVangLai = new Gson().fromJson(result, RespoCuocVangLai.class);

                                                if (respoCuocVangLai != null) {
                                                    // Status 1 with online payment opens the code entry.
                                                    // The amount is the server's total minus its
                                                    // computed promotion, and the timeout is the
                                                    // configured value times 1000: 300 becomes 300,000
                                                    // ms.
                                                    if (respoCuocVangLai.getStatus() == 1) {
                                                        dialog.dismiss();
                                                        if (respoCuocVangLai.getThanhToanOnline()) {
                                                            showPayOnline(
                                                                    respoCuocVangLai.getSoTien() - respoCuocVangLai.getSoTienKhuyenMaiDaTinh(),
                                                                    respoCuocVangLai.getSoTienKhuyenMaiDaTinh(),
                                                                    respoCuocVangLai.getIdCuoc(),
                                                                    getApp().getConfigServer().getTimeOutGiaoDichOnline() * 1000, true, cuocVangLai.getTypeThanhToan(), null, null);
                                                            dialog.dismiss();
                                                        } else {
                                                            UtilView.showDialogWithContent(getActivity(), "Thông báo", respoCuocVangLai.getMessage(), null);
                                                        }
                                                    } else {
                                                        UtilView.showDialogWithContent(getActivity(), "Thông báo", respoCuocVangLai.getMessage(), null);
                                                    }
                                                }
                                            }
                                        }
                                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url.taocuocvanglaiCotienthucte(getActivity()));
                                }
                            } else {
                                UtilView.showDialogWithContent(getActivity(), "Thông báo", "Vui lòng nhập số điện thoại hợp lệ đã đăng ký SCC online", null);
                            }
                        } else {
                            try {
                                final Dialog dialogLoaing = UtilView.getDialogLoadingDot(getActivity());
                                dialogLoaing.show();

                                UpdateTaxiMeterVer2 update;
                                // Contract trips send a zero amount with the actual money and
                                // distance; other trips send the edited amount plus discount with
                                // the actual money and km.
                                if (((CuocVangLaiVer2) cuocVangLai).getCuocHopDong()) {
                                    update = new UpdateTaxiMeterVer2(
                                            0,
                                            0,
                                            false,
                                            0,
                                            ((CuocVangLaiVer2) cuocVangLai).getTienThucTe(), ((CuocVangLaiVer2) cuocVangLai).getKhoangCach(), true);
                                } else {
                                    //cuoc khong phai hop dong
                                    update = new UpdateTaxiMeterVer2(
                                            Math.round(moneyEdit[0] + discount),
                                            0,
                                            false,
                                            0,
                                            ((CuocVangLaiVer2) cuocVangLai).getTienThucTe(), ((CuocVangLaiVer2) cuocVangLai).getKmThucTe(), true);
                                }

                                HttpParamsList headers = new HttpParamsList();
                                headers.put("token", getApp().Token.getValue());
                                new RequestServer(0, headers, new Gson().toJson(update), null, new RequestServer.ResultServerInterface() {
                                    @Override
                                    public void OnResultListener(String result) {
                                        if (dialogLoaing != null && dialogLoaing.isShowing())
                                            dialogLoaing.dismiss();
                                        if (result != null) {
                                            Log.d("BookFragment", "ket qua  UpdateTaxiMeterVer2 = " + result);
                                            try {
                                                JSONObject jsonObject = new JSONObject(result);
                                                if (jsonObject != null) {
                                                    // Status 2 opens the code entry with the edited
                                                    // amount; any other status shows the server's
                                                    // message.
                                                    if (!jsonObject.isNull("status") && jsonObject.getInt("status") == 2) {
                                                        DecimalFormat df = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);
                                                        df.applyPattern("#,###.##");
                                                        df.setDecimalSeparatorAlwaysShown(true);
                                                        String moneyString = txtMoney.getText().toString().replace(String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator()), "");
                                                        try {
                                                            df.parse(moneyString);
                                                        } catch (ParseException e) {
                                                            e.printStackTrace();
                                                        }
                                                        showPayOnline(moneyEdit[0], discount, Integer.valueOf(cuocVangLai.getIdCuocDongHo()),
                                                                getApp().getConfigServer().getTimeOutGiaoDichOnline() * 1000, true, cuocVangLai.getTypeThanhToan(), null, null);
                                                        dialog.dismiss();
                                                    } else {
                                                        UtilView.showDialogWithContent(getActivity(), "Thông báo", jsonObject.getString("message"), null);
                                                    }
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        } else {
                                            UtilView.showDialogState(getActivity(), false, "Giao dịch không thành công, vui lòng thử lại");
                                        }

                                    }
                                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url.getUpdatetaximeterVer2(getActivity()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (cuocVangLai.getTypeThanhToan() == 2) {
                    // Card payment starts with a card scan; only a scan result opens the payment
                    // dialog, carrying the card and the trip.
                    if (buttonConfirm.getText().toString().contains(getString(R.string.confirm))) {
                        Util.scanQRCard(getActivity(), getApp(), new Util.CallbackScanQRCard() {
                            @Override
                            public void onResult(ResultSCCCardModel rawResult) {
                                if (rawResult != null) {
                                    cuocVangLai.setSoTien(moneyEdit[0] + discount);
                                    String edit = edtSDT.getText().toString().replace(".", "");
                                    cuocVangLai.setSdtKhachHang(edit);
                                    showPayOnline(moneyEdit[0], discount, Integer.valueOf(cuocVangLai.getIdCuocDongHo()),
                                            getApp().getConfigServer().getTimeOutGiaoDichOnline() * 1000, true, cuocVangLai.getTypeThanhToan(), cuocVangLai, rawResult);
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                } else if (cuocVangLai.getTypeThanhToan() == 1) {
                    // ViettelPay: the amount plus discount and the typed phone go into the QR
                    // request.
                    if (buttonConfirm.getText().toString().contains(getString(R.string.confirm))) {

                        cuocVangLai.setSoTien(moneyEdit[0] + discount);
                        String edit = edtSDT.getText().toString().replace(".", "");
                        cuocVangLai.setSdtKhachHang(edit);

                        getQRCodeViettelPay(cuocVangLai, moneyEdit[0] + discount, discount);
                    }
                }
                // The sheet closes after every confirm tap; the outcome arrives in new dialogs.
                dialog.dismiss();
            }
        });
        // Keeps moneyEdit in step with the field and disables confirm for 0; typing 95,500.4
        // stores 95,500.
        txtMoney.addTextChangedListener(new NumberTextWatcherNew(txtMoney, new NumberTextWatcherNew.EditTextListener() {
            @Override
            public void onTextChanged(double value, boolean isUser) {
                moneyEdit[0] = (int) Math.round(value);
                buttonConfirm.setEnabled(value != 0);
            }
        }));

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
        dialog.show();
    }

    /**
     * Sends the meter body only when the token has 32 characters. The reply closes the loading
     * dialog and cancels its fallback, and a non-null reply posts ServiceCMDEvent(106, 2).
     */
    private void updateTaxiMeter(JSONObject body) {
        if (getApp().Token.getValue().length() == 32) {
            HttpParamsList headers = new HttpParamsList();
            headers.put("Accept", "application/json");
            headers.put("token", getApp().Token.getValue());
            new RequestServer(0, headers, body.toString(), null, new RequestServer.ResultServerInterface() {
                @Override
                public void OnResultListener(String result) {
                    if (dialogLoading != null && dialogLoading.isShowing()) {
                        dialogLoading.dismiss();
                    }
                    handlerDismissDialog.removeCallbacks(runnableDismissDialog);
                    if (result != null) {
                        com.fenritor.util.Log.d("bluetoothLeService", "gia tri cua request " + result);
                        EventBus.getDefault().post(new ServiceCMDEvent(106, 2));
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url.getUpdatetaximeter(getActivity()));
        }
    }

    /**
     * Payment dialog. Its arguments go into fields and, when isSave, into the application so the
     * payment can be restored. Type 0 shows transaction id and PIN fields, or a QR scan, checked
     * by the server; type 2 shows scanned cards whose total must reach the amount. A countdown
     * shows the time left. Success marks the trip paid, clears the saved info and ends the meter
     * trip like the finish button.
     */
    public void showPayOnline(double money, double discount, int idCuoc, long timeout, boolean isSave, int type, CuocVangLai cuocVangLai, ResultSCCCardModel resultSCCCardModel) {

        dialogPayOnline = new Dialog(getContext());
        this.moneyDialogPayOnline = money;
        this.discountDialogPayOnline = discount;
        this.idCuocDialogPayOnline = idCuoc;
        this.typeThanhToan = type;

        // Each dialog starts with an empty card list; saved cards are added back below for type 2.
        listQRCode.clear();

        // Save pay online info
        if (isSave) {
            getApp().savePayOnlineInfo(new PayOnlineModel(true, money, discount, idCuoc, Util.getCurentTimeÌnfo(), type));
        }

        dialogPayOnline.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPayOnline.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogPayOnline.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialogPayOnline.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialogPayOnline.setCancelable(false);

        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View view = mInflater.inflate(R.layout.pay_online_dialog, null);
        dialogPayOnline.setContentView(view);

        AutoFitEditText txtMoney = (AutoFitEditText) dialogPayOnline.findViewById(R.id.txt_money_detail);
        txtMoney.setText(UtilView.getFormatNumble().format(money));
        TextView txtNow = (TextView) dialogPayOnline.findViewById(R.id.txt_time_now);
        txtNow.setText(UtilView.getCurentTimeÌnfo2());

        txtMoney.setEnabled(false);

        txtMoney.addTextChangedListener(new NumberTextWatcherNew(txtMoney, new NumberTextWatcherNew.EditTextListener() {
            @Override
            public void onTextChanged(double number, boolean isUserInput) {
            }
        }));

        final PinEntryEditText pinEntryEditText = (PinEntryEditText) dialogPayOnline.findViewById(R.id.txt_pin_entry);
        final TextView txtTimeout = (TextView) dialogPayOnline.findViewById(R.id.txtTimeout);
        final EditText edtIdGiaoDich = (EditText) dialogPayOnline.findViewById(R.id.txt_id_giaodich);

        Button buttonPay = (Button) dialogPayOnline.findViewById(R.id.btn_pay_online);
        Button btnEdit = (Button) dialogPayOnline.findViewById(R.id.btnEdit);
        btnEdit.setVisibility(View.GONE);

        ImageButton btnClose = (ImageButton) dialogPayOnline.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing a type-0 payment asks first, since a cancelled payment cannot be
                // retried. Type 2 closes at once and forgets the saved cards. Other types do
                // nothing on close.
                if (typeThanhToan == 0) {

                    UtilView.showDialogComfirm(getActivity(),
                            "Thông báo",
                            "Thanh toán bị hủy sẽ không thể thanh toán lại bạn phải trả tiền mặt, bạn xác nhận hủy thanh toán ?",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        dialogPayOnline.dismiss();
                                        isShowDialogPayOnline = false;
                                        getApp().savePayOnlineInfo(null);
                                    }
                                }
                            }
                    );
                } else if (typeThanhToan == 2) {
                    dialogPayOnline.dismiss();
                    isShowDialogPayOnline = false;
                    getApp().saveHashMapAddQRCard(null);
                    getApp().savePayOnlineInfo(null);
                }
            }
        });

        final ImageButton btnScanQR = (ImageButton) dialogPayOnline.findViewById(R.id.btnScanCode);
        btnScanQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent slideactivity = new Intent(getActivity(), FullScannerActivity.class);
                slideactivity.putExtra("TypeThanhToan", 0);
                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(getActivity(), R.anim.animation, R.anim.animation2).toBundle();
                startActivityForResult(slideactivity, 0, bndlanimation);
            }
        });

        // The scanner reports through a static callback, so only the pay dialog opened last
        // receives its results.
        FullScannerActivity.callBack = new FullScannerActivity.CallBack() {
            @Override
            public void onResult(QRCodeCardModel rawResult) {

            }

            @Override
            public void onResult(QRCodeModel rawResult) {
                if (rawResult != null) {
                    QRCodeModel qrCodeModel = rawResult;
                    if (qrCodeModel != null) {
                        try {
                            // Both the id and the code from the QR must be non-empty.
                            if (!qrCodeModel.getId().isEmpty()) {
                                if (!qrCodeModel.getCode().isEmpty()) {
                                    final Dialog dialogLoaing = UtilView.getDialogLoadingDot(getActivity());
                                    dialogLoaing.show();
                                    HttpParamsList headers = new HttpParamsList()
                                            .put("token", getApp().Token.getValue());
                                    HttpParamsList params = new HttpParamsList();
                                    params.put("idGiaoDich", qrCodeModel.getId());
                                    params.put("code", qrCodeModel.getCode());
                                    params.put("cuocId", idCuoc);
                                    RequestServer tserver = new RequestServer(1, headers, null, params, new RequestServer.ResultServerInterface() {
                                        @Override
                                        public void OnResultListener(String result) {

                                            if (dialogLoaing != null && dialogLoaing.isShowing())
                                                dialogLoaing.dismiss();

                                            if (result != null) {
                                                try {
                                                    JSONObject jobject = new JSONObject(result);
                                                    if (jobject != null) {
                                                        // Status 1 is success: the trip is marked paid, then
                                                        // the meter trip ends with the VACANT command
                                                        // (IsSongSong, outside KDV) or command 106 (KDV).
                                                        if (!jobject.isNull("status") && jobject.getInt("status") == 1) {
                                                            getApp().isThanhToanThanhCong.setValue(true);
                                                            UtilView.showDialogState(getActivity(), true, jobject.getString("message"));
                                                            dialogPayOnline.dismiss();
                                                            isShowDialogPayOnline = false;
                                                            getApp().savePayOnlineInfo(null);
                                                            if (!getApp().isKDV()) {
                                                                if (getApp().IsSongSong.getValue()) {
                                                                    Command command = new Command();
                                                                    command.setCmd("*$$$$$$,METER|VACANT|096#\r\n");
                                                                    EventBus.getDefault().post(command);
                                                                }
                                                            } else {
                                                                pushServerCommand(106);
                                                                showDialogLoading();
                                                            }
                                                        } else UtilView.showDialogState(getActivity(), false, jobject.getString("message"));
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            } else
                                                UtilView.showDialogState(getActivity(), false, "Giao dịch không thành công");
                                        }
                                    });
                                    tserver.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url.xacThucThanhToan(getActivity()));
                                } else
                                    Toast.makeText(getActivity(), "Vui lòng nhập đầy đủ ID giao dịch và mã thanh toán", Toast.LENGTH_LONG).show();
                            } else
                                Toast.makeText(getActivity(), "Vui lòng nhập đầy đủ ID giao dịch và mã thanh toán", Toast.LENGTH_LONG).show();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        };

        // Asks the server to send the payment code again for idCuoc; either outcome shows the
        // server's message.
        Button btnResend = (Button) dialogPayOnline.findViewById(R.id.btn_resend);
        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpParamsList header = new HttpParamsList()
                        .put("token", getApp().Token.getValue());
                HttpParamsList params = new HttpParamsList();
                params.put("idCuoc", idCuoc);
                RequestServer tserver = new RequestServer(1, header, null, params, new RequestServer.ResultServerInterface() {
                    @Override
                    public void OnResultListener(String result) {
                        if (result != null) {
                            try {
                                JSONObject jobject = new JSONObject(result);
                                if (jobject != null) {
                                    if (!jobject.isNull("status") && jobject.getInt("status") == 1)
                                        Toast.makeText(getActivity(), jobject.getString("message"), Toast.LENGTH_LONG).show();
                                    else Toast.makeText(getActivity(), jobject.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });

                tserver.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url.resendPayCode(getActivity()));
            }
        });

        LinearLayout llDetailTuyen = (LinearLayout) dialogPayOnline.findViewById(R.id.llDetailTuyen);
        LayoutInflater inflater = null;
        if (llDetailTuyen != null) {
            llDetailTuyen.removeAllViews();
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        List<DetailTuyenModel> list = new ArrayList<>();
        // Three breakdown rows: gross (money + discount), discount, and the amount paid. 108,000
        // with 12,000 off reads 120,000, − 12,000 and 108,000.
        list.add(new DetailTuyenModel("Tiền cước", "", UtilView.getFormatNumble().format(money + discount) + "đ"));
        list.add(new DetailTuyenModel("Khuyến mãi", "", "- " + UtilView.getFormatNumble().format(discount) + "đ"));
        list.add(new DetailTuyenModel("Thanh toán", "", UtilView.getFormatNumble().format(money) + "đ"));

        if (list.size() > 0) {
            for (DetailTuyenModel item : list) {
                View rowView = inflater.inflate(R.layout.show_detail_tuyen_item, null);
                TextView txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
                TextView txtValue = (TextView) rowView.findViewById(R.id.txtValue);
                TextView txtTotal = (TextView) rowView.findViewById(R.id.txtTotal);
                txtTitle.setText(item.getValue1());
                txtValue.setText(item.getValue2());
                txtTotal.setText(item.getValue3());
                llDetailTuyen.addView(rowView);
            }
        }

        // The breakdown starts hidden, so the button starts as "+ Chi tiết".
        llDetailTuyen.setVisibility(View.GONE);
        Button btnShowDetail = (Button) dialogPayOnline.findViewById(R.id.btnDetail);
        if (llDetailTuyen.getVisibility() == View.VISIBLE) btnShowDetail.setText("- Ẩn chi tiết");
        else btnShowDetail.setText("+ Chi tiết");
        btnShowDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (llDetailTuyen.getVisibility() == View.GONE) {
                    btnShowDetail.setText("- Ẩn chi tiết");
                    llDetailTuyen.setVisibility(View.VISIBLE);
                } else {
                    btnShowDetail.setText("+ Chi tiết");
                    llDetailTuyen.setVisibility(View.GONE);
                }
            }
        });

        final LinearLayout parentLinearLayout = dialogPayOnline.findViewById(R.id.parent_linear_layout);
        final Button btnAddCard = dialogPayOnline.findViewById(R.id.btnAddCard);
        // Each scanned card not yet listed is added; the pay button is then enabled only if the
        // total covers money. A card already listed only shows a notice.
        btnAddCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.scanQRCard(getActivity(), getApp(), new Util.CallbackScanQRCard() {
                    @Override
                    public void onResult(ResultSCCCardModel rawResult) {
                        if (rawResult != null) {
                            if (listQRCode.get(rawResult.getId()) == null) {
                                addQRCardToView(parentLinearLayout, rawResult, money, btnAddCard, dialogPayOnline);
                                if (Util.totalMoneyCard(new ArrayList<>(listQRCode.values())) >= money) {
                                    buttonPay.setEnabled(true);
                                    TextView txtError = dialogPayOnline.findViewById(R.id.txtError);
                                    txtError.setVisibility(View.GONE);
                                } else {
                                    buttonPay.setEnabled(false);
                                    TextView txtError = dialogPayOnline.findViewById(R.id.txtError);
                                    txtError.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Card duplicate
                                UtilView.showDialogComfirmNotCancel(getActivity(),
                                        "Thông báo",
                                        "Thẻ đã được chọn vui lòng chọn thẻ khác",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }
                                );
                            }
                        }
                    }
                });
            }
        });

        // Type 2 hides the code entry and preloads either the card just scanned or the saved
        // cards; other types hide the card list.
        if (type == 2) {
            dialogPayOnline.findViewById(R.id.llPayOnline).setVisibility(View.GONE);

            // Add card create
            if (resultSCCCardModel != null) {
                addQRCardToView(parentLinearLayout, resultSCCCardModel, money, btnAddCard, dialogPayOnline);
            } else {
                // Add card saved
                HashMap<Integer, ResultSCCCardModel> listSave = getApp().getHashMapAddQRCard();
                if (listSave != null) {
                    ArrayList<ResultSCCCardModel> listQR = new ArrayList<>(listSave.values());
                    if (listQR.size() > 0) {
                        for (ResultSCCCardModel item : listQR) {
                            addQRCardToView(parentLinearLayout, item, money, btnAddCard, dialogPayOnline);
                        }
                    }
                }
            }

            btnResend.setVisibility(View.GONE);
        } else {
            dialogPayOnline.findViewById(R.id.llPayCard).setVisibility(View.GONE);
            btnResend.setVisibility(View.VISIBLE);
        }

        // Counts down in 100 ms ticks. The label adds 1 to the whole seconds, so 4,200 ms shows 5
        // and the last second shows 1. Expiry only changes the text; the dialog stays open.
        new CountDownTimer(timeout, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeoutDialogPayOnline = millisUntilFinished;
                txtTimeout.setText(String.format(Locale.getDefault(), "%s (%d)", "Thời gian tồn tại giao dịch", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));
            }

            public void onFinish() {
                txtTimeout.setText("Giao dịch hết hạn");
                timeoutDialogPayOnline = 0;
            }
        }.start();

        // The flag is set only once the dialog is actually on screen.
        dialogPayOnline.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                isShowDialogPayOnline = true;
            }
        });

        if (typeThanhToan == 0) {
            buttonPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!txtMoney.getText().toString().isEmpty()) {
                        // Needs the amount text plus both the transaction id and the PIN;
                        // otherwise a toast asks for them.
                        if (!pinEntryEditText.getText().toString().isEmpty() && !edtIdGiaoDich.getText().toString().isEmpty()) {
                            final Dialog dialogLoaing = UtilView.getDialogLoadingDot(getActivity());
                            dialogLoaing.show();
                            HttpParamsList headers = new HttpParamsList()
                                    .put("token", getApp().Token.getValue());
                            HttpParamsList params = new HttpParamsList();
                            params.put("idGiaoDich", edtIdGiaoDich.getText().toString());
                            params.put("code", pinEntryEditText.getText().toString());
                            params.put("cuocId", idCuoc);
                            RequestServer tserver = new RequestServer(1, headers, null, params, new RequestServer.ResultServerInterface() {
                                @Override
                                public void OnResultListener(String result) {

                                    if (dialogLoaing != null && dialogLoaing.isShowing())
                                        dialogLoaing.dismiss();

                                    if (result != null) {
                                        try {
                                            JSONObject jobject = new JSONObject(result);
                                            if (jobject != null) {
                                                if (!jobject.isNull("status") && jobject.getInt("status") == 1) {
                                                    getApp().isThanhToanThanhCong.setValue(true);
                                                    UtilView.showDialogState(getActivity(), true, jobject.getString("message"));
                                                    dialogPayOnline.dismiss();
                                                    isShowDialogPayOnline = false;
                                                    getApp().savePayOnlineInfo(null);
                                                    if (!getApp().isKDV()) {
                                                        if (getApp().IsSongSong.getValue()) {
                                                            Command command = new Command();
                                                            command.setCmd("*$$$$$$,METER|VACANT|096#\r\n");
                                                            EventBus.getDefault().post(command);
                                                        }
                                                    } else {
                                                        pushServerCommand(106);
                                                        showDialogLoading();
                                                    }
                                                } else UtilView.showDialogState(getActivity(), false, jobject.getString("message"));
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    } else
                                        UtilView.showDialogState(getActivity(), false, "Giao dịch không thành công");
                                }
                            });
                            tserver.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url.xacThucThanhToan(getActivity()));
                        } else
                            Toast.makeText(getActivity(), "Vui lòng nhập đầy đủ ID giao dịch và mã thanh toán", Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(getActivity(), "Chưa có thông tin số tiền vui lòng thử lại", Toast.LENGTH_LONG).show();
                }
            });
        } else if (typeThanhToan == 2) {
            buttonPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requires the card total to reach money and a trip object. The request
                    // carries the trip, its contract and actual figures, the customer id and
                    // promotion code (0 and empty for a walk-in), and the cards encoded by
                    // Util.toQRCodeString.
                    if (Util.totalMoneyCard(new ArrayList<>(listQRCode.values())) >= money) {
                        ThongTinKhachHang thongTinKhachHang = getApp().getRootTaxiModel().getThongTinKhachHang();
                        if (cuocVangLai != null) {
                            final Dialog dialogLoaing = UtilView.getDialogLoadingDot(getActivity());
                            dialogLoaing.show();
                            
                            PayQRCodeModel payQRCodeModel = new PayQRCodeModel(cuocVangLai);
                            payQRCodeModel.setCuocHopDong(false);
                            // The cast fails for a plain CuocVangLai; the default set just above
                            // then stays.
                            try {
                                payQRCodeModel.setCuocHopDong(((CuocVangLaiVer2) cuocVangLai).getCuocHopDong());
                                payQRCodeModel.setTienThucTe(((CuocVangLaiVer2) cuocVangLai).getTienThucTe());
                                payQRCodeModel.setKmThucTe(((CuocVangLaiVer2) cuocVangLai).getKmThucTe());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            if (thongTinKhachHang != null) {
                                payQRCodeModel.setCuocId(thongTinKhachHang.getId());
                                payQRCodeModel.setMaKhuyenMai(thongTinKhachHang.getSelloffcode());
                            } else {
                                payQRCodeModel.setCuocId(0);
                                payQRCodeModel.setMaKhuyenMai("");
                            }
                            payQRCodeModel.setSdtKhachHang(cuocVangLai.getSdtKhachHang());
                            payQRCodeModel.setQrCode(Util.toQRCodeString(new ArrayList<>(listQRCode.values())));

                            HttpParamsList headers = new HttpParamsList()
                                    .put("token", getApp().Token.getValue());
                            Gson gson = new Gson();
                            String json = gson.toJson(payQRCodeModel);

                            RequestServer tserver = new RequestServer(0, headers, json, null, new RequestServer.ResultServerInterface() {
                                @Override
                                public void OnResultListener(String result) {

                                    if (dialogLoaing != null && dialogLoaing.isShowing())
                                        dialogLoaing.dismiss();

                                    if (result != null) {
                                        // A body that is not a reply (empty or not JSON) is a failed
                                        // payment.
                                        RootRespModel repoRootModel = null;
                                        try {
                                            repoRootModel = new Gson().fromJson(result, RootRespModel.class);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        if (repoRootModel == null) {
                                            UtilView.showDialogState(getActivity(), false, "Giao dịch không thành công");
                                        } else if (repoRootModel.getStatus() == 1) {
                                            getApp().isThanhToanThanhCong.setValue(true);
                                            UtilView.showDialogState(getActivity(), true, repoRootModel.getMessage());
                                            dialogPayOnline.dismiss();
                                            isShowDialogPayOnline = false;
                                            getApp().saveHashMapAddQRCard(null);
                                            getApp().savePayOnlineInfo(null);
                                            if (!getApp().isKDV()) {
                                                if (getApp().IsSongSong.getValue()) {
                                                    Command command = new Command();
                                                    command.setCmd("*$$$$$$,METER|VACANT|096#\r\n");
                                                    EventBus.getDefault().post(command);
                                                }
                                            } else {
                                                pushServerCommand(106);
                                                showDialogLoading();
                                            }
                                        } else UtilView.showDialogState(getActivity(), false, repoRootModel.getMessage());
                                    }
                                }
                            });
                            // Runs on AsyncTask's serial executor, while the other requests here
                            // use the thread pool.
                            tserver.execute(Url.thanhToanQRCode(getActivity()));
                        }
                    }
                }
            });
        }

        // Sets the starting pay-button state from the cards preloaded above.
        if (cuocVangLai != null && cuocVangLai.getTypeThanhToan() == 2) {
            if (Util.totalMoneyCard(new ArrayList<>(listQRCode.values())) >= money) {
                buttonPay.setEnabled(true);
                TextView txtError = dialogPayOnline.findViewById(R.id.txtError);
                txtError.setVisibility(View.GONE);
            } else {
                buttonPay.setEnabled(false);
                TextView txtError = dialogPayOnline.findViewById(R.id.txtError);
                txtError.setVisibility(View.VISIBLE);
            }
        }

        dialogPayOnline.show();
    }

    /**
     * Adds one scanned card row and re-checks whether the cards now cover the fare. Nothing
     * happens for a null card, so no empty row is added. The add-card button and the error text are
     * hidden once the card total reaches money; with cards of 50,000 and 30,000 against a fare of
     * 70,000 the total of 80,000 hides both.
     */
    private void addQRCardToView(final LinearLayout parentView, ResultSCCCardModel resultSCCCardModel, final double money, final Button btnAddCard, final Dialog dialog) {
        // create a new row to be added.
        if (resultSCCCardModel != null) {
            listQRCode.put(resultSCCCardModel.getId(), resultSCCCardModel);
            // Every change to the list is saved in the application, so the cards are still there
            // when the dialog is reopened.
            getApp().saveHashMapAddQRCard(listQRCode);
            if (Util.totalMoneyCard(new ArrayList<ResultSCCCardModel>(listQRCode.values())) >= money) {
                btnAddCard.setVisibility(View.GONE);
                dialog.findViewById(R.id.txtError).setVisibility(View.GONE);
            }
            final View rowView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.card_scc_item, null);

            TextView txtCard = (TextView) rowView.findViewById(R.id.txtValue);
            final TextView txtEXD = (TextView) rowView.findViewById(R.id.txtExd);
            ImageButton clear = (ImageButton) rowView.findViewById(R.id.delete_button);
            final TextView txtIdCode = (TextView) rowView.findViewById(R.id.txtIdCode);
            clear.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    Log.d("BookFragment", "nhan xoa view " + txtIdCode.getText().toString());
                    // The delete button sits two levels below the row, so its grandparent is the
                    // row that is removed.
                    parentView.removeView((View) view.getParent().getParent());
                    // The card id is read back from the row's id text to remove the entry, then
                    // the total is checked again.
                    listQRCode.remove(Integer.valueOf(txtIdCode.getText().toString()));
                    getApp().saveHashMapAddQRCard(listQRCode);
                    Log.d("BookFragment", "nhan xoa view phan tu " + new ArrayList<ResultSCCCardModel>(listQRCode.values()).size());

                    if (Util.totalMoneyCard(new ArrayList<ResultSCCCardModel>(listQRCode.values())) >= money) {
                        btnAddCard.setVisibility(View.GONE);
                        dialog.findViewById(R.id.txtError).setVisibility(View.GONE);
                    } else {
                        btnAddCard.setVisibility(View.VISIBLE);
                        dialog.findViewById(R.id.txtError).setVisibility(View.VISIBLE);
                    }
                }
            });

            ImageButton btnScanQrCard = (ImageButton) rowView.findViewById(R.id.btnScanCode);
            btnScanQrCard.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            if (resultSCCCardModel != null) {
                txtCard.setText(UtilView.getFormatNumble().format(resultSCCCardModel.getMoney()));
                txtEXD.setText(UtilView.StringDateToTring2(resultSCCCardModel.getLimit()));
                txtIdCode.setText(String.valueOf(resultSCCCardModel.getId()));
                TextView txtCodeId = (TextView) rowView.findViewById(R.id.txtCodeId);
                txtCodeId.setText("Id: " + resultSCCCardModel.getCode());
            }
            parentView.addView(rowView, parentView.getChildCount());
        }

    }

    /**
     * KDV end-of-trip path started by the slide bar. With customer data it takes the estimated
     * money and distance and stores them for the trip. If the car is farther from the planned
     * drop-off than the configured return distance, it asks for the real route; a longer route
     * triggers a server price recalculation that the driver confirms. Most paths open
     * KetThucCuocActivity, while a failed route lookup shows an error instead.
     */
    private void checkKetthucCuoc() {

        if (getApp().getRootTaxiModel() != null) {

            final ThongTinKhachHang thongTinKhachHang = getApp().getRootTaxiModel().getThongTinKhachHang();
            final ThongTinDongHo thongTinDongHo = getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo();
            //Kiểm tra trong trạng thái có khách hay ko.
            if (thongTinKhachHang != null) {
                loadingTinhLai.show();

                // A meter with neither money nor distance takes the customer's estimate.
                if (thongTinDongHo.getMoney() == 0 && thongTinDongHo.getDistance() == 0) {
                    thongTinDongHo.setMoney(thongTinKhachHang.getMoney());
                    thongTinDongHo.setDistance(thongTinKhachHang.getDistance());
                }

                distanceFinal = thongTinKhachHang.getDistance();
                moneyFinal = thongTinKhachHang.getMoney();

                getApp().saveHashMapMoneyWithIdCuoc(thongTinKhachHang.getId(), moneyFinal);
                getApp().saveHashMapDistanceWithIdCuoc(thongTinKhachHang.getId(), distanceFinal);
                float checkDistance = getApp().getConfigServer().getKhoangcachtrakhach();
                // Starts far beyond any limit, so without a drop-off point any positive limit
                // sends the check to the route lookup.
                float realDistance = 1000000;

                if (thongTinKhachHang.getEnd() != null) {
                    realDistance = Util.getDistanceTo(getApp().getRootTaxiModel().getThongTinDinhVi().getLat(), getApp().getRootTaxiModel().getThongTinDinhVi().getLng(), thongTinKhachHang.getEnd().getLat(), thongTinKhachHang.getEnd().getLng());
                }

                // A limit of 0 or less turns the check off, and the end screen opens at once.
                if (realDistance > checkDistance && checkDistance > 0) {
                    // The route is measured from the pickup point to the current position.
                    GetDistanceandTimeAsyncTask getDistanceandTimeAsyncTask = new GetDistanceandTimeAsyncTask(getApp(),
                            String.valueOf(thongTinKhachHang.getLocation().getLat()),
                            String.valueOf(thongTinKhachHang.getLocation().getLng()),
                            String.valueOf(getApp().getRootTaxiModel().getThongTinDinhVi().getLat()),
                            String.valueOf(getApp().getRootTaxiModel().getThongTinDinhVi().getLng()));

                    getDistanceandTimeAsyncTask.setOnComplectedListener(new GetDistanceandTimeAsyncTask.IGetDistanceAsyncTask() {
                        @Override
                        public void onComplected(final DistanceModel distanceModel) {
                            if (distanceModel == null) {
                                UtilView.showDialogWithContent(getActivity(), "Thông báo", "Xảy ra lỗi trong quá trình lấy giá vui lòng thử lại sau");
                                if (loadingTinhLai.isShowing()) {
                                    loadingTinhLai.dismiss();
                                }
                            } else if (Double.valueOf(distanceModel.getDistance()) > thongTinKhachHang.getDistance()) {
                                // Only a route longer than the estimate triggers recalculation;
                                // equal or shorter keeps the estimate and opens the end screen.
                                String modelOrId = "";
                                UpdateDistance updateDistance = new UpdateDistance(String.valueOf(distanceModel.getDistance()),
                                        thongTinKhachHang.getLocation().getLat(),
                                        thongTinKhachHang.getLocation().getLng(),
                                        getApp().getRootTaxiModel().getThongTinDinhVi().getLat(),
                                        getApp().getRootTaxiModel().getThongTinDinhVi().getLng());

                                String bodyString = new Gson().toJson(updateDistance);

                                HttpParamsList headerInput = new HttpParamsList();
                                headerInput.put("token", getApp().Token.getValue());

                                HttpParamsList paramsInput = new HttpParamsList();
                                // The model up to its first underscore is sent: "VIOS_4" sends
                                // "VIOS".
                                String[] subs = getApp().getSetting().getModel().split("_");
                                if (subs.length > 0) {
                                    modelOrId = subs[0];
                                }

                                paramsInput.put("model", modelOrId);
                                paramsInput.put("idCuoc", thongTinKhachHang.getId());

                                RequestServer requestServer = new RequestServer(0, headerInput, bodyString, paramsInput, new RequestServer.ResultServerInterface() {
                                    @Override
                                    public void OnResultListener(String jsonResult) {
                                        if (jsonResult != null) {
                                            Log.d("book", "thong tin tinh lai tien " + jsonResult);
                                            UpdatePrice updatePrice = new Gson().fromJson(jsonResult, UpdatePrice.class);
                                            distanceFinal = Double.valueOf(distanceModel.getDistance());
                                            // A null or zero price keeps the estimate; any other
                                            // price becomes moneyFinal.
                                            if (Util.getPricefromServer(updatePrice, getApp().getSetting().getModel(), getApp().getSetting().getSocho()) != null
                                                    && Util.getPricefromServer(updatePrice, getApp().getSetting().getModel(), getApp().getSetting().getSocho()) != 0) {
                                                moneyFinal = Util.getPricefromServer(updatePrice, getApp().getSetting().getModel(), getApp().getSetting().getSocho());
                                                // Both distances show in km: 12,600 m gives
                                                // Math.round(12.6) = 13.
                                                String content = "Quảng đường khách hàng đã đi thay đổi so với dự kiến ban đầu( "
                                                        + UtilView.getFormatNumble().format(Math.round(distanceFinal / 1000))
                                                        + " Km so với "
                                                        + UtilView.getFormatNumble().format(Math.round(thongTinKhachHang.getDistance() / 1000))
                                                        + " Km), hệ thống sẽ tính lại cước phí";

                                                UtilView.showDialogComfirm(getContext(), "Tính lại cước phí", content, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Only the positive button saves the new figures and
                                                        // opens the end screen; another choice stays here
                                                        // with the estimate saved earlier for the trip.
                                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                                            getApp().saveHashMapDistanceWithIdCuoc(thongTinKhachHang.getId(), distanceFinal);
                                                            getApp().saveHashMapMoneyWithIdCuoc(thongTinKhachHang.getId(), moneyFinal);
                                                            Intent intent = new Intent(getActivity(), KetThucCuocActivity.class);
                                                            getActivity().startActivity(intent);
                                                        }
                                                    }
                                                });
                                                if (loadingTinhLai.isShowing()) {
                                                    loadingTinhLai.dismiss();
                                                }
                                            } else {
                                                // The end screen opens whichever button is pressed.
                                                if (loadingTinhLai.isShowing()) {
                                                    loadingTinhLai.dismiss();
                                                }
                                                UtilView.showDialogComfirm(getContext(), "Tính lại cước phí", "Không có giá của loại xe trên tổng đài nên giá sẽ được lấy theo ước tính ban đầu!.Vui lòng gọi tổng đài để biết thêm thông tin", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent intent = new Intent(getActivity(), KetThucCuocActivity.class);
                                                        getActivity().startActivity(intent);
                                                    }
                                                });
                                            }
                                        } else {
                                            // No reply opens the end screen with the estimate.
                                            Intent intent = new Intent(getActivity(), KetThucCuocActivity.class);
                                            getActivity().startActivity(intent);
                                            if (loadingTinhLai.isShowing()) {
                                                loadingTinhLai.dismiss();
                                            }
                                        }
                                    }
                                });
                                requestServer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url.getPrice(getContext()));
                            } else {
                                Intent intent = new Intent(getActivity(), KetThucCuocActivity.class);
                                getActivity().startActivity(intent);
                                if (loadingTinhLai.isShowing()) {
                                    loadingTinhLai.dismiss();
                                }
                            }
                        }
                    });
                    // Starts the route lookup; the listener above handles the result.
                    getDistanceandTimeAsyncTask.getDistance("");
                } else {
                    Intent intent = new Intent(getActivity(), KetThucCuocActivity.class);
                    getActivity().startActivity(intent);
                    if (loadingTinhLai.isShowing()) {
                        loadingTinhLai.dismiss();
                    }
                }
            }
        }

    }

    /**
     * Appends a pickup or stop row. The last row is titled as the end and hides its vertical
     * dotted connector.
     */
    private void addAddressToView(final LinearLayout parentView, String address, String time, boolean isDiemdon, boolean isLast) {


        final View rowView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_add_address, null);

        TextView txtAddress = (TextView) rowView.findViewById(R.id.txt_end_address);
        txtAddress.setTextColor(getResources().getColor(R.color.white));

        TextView txtTime = (TextView) rowView.findViewById(R.id.txt_end_time);

        TextView txtTitle = (TextView) rowView.findViewById(R.id.txt_tittle_end);
        ImageView imgDot = (ImageView) rowView.findViewById(R.id.dot2);

        txtAddress.setText(address);
        txtTime.setText(time);
        String title = "Địa điểm";
        int id = R.drawable.ic_point_destination;
        if (isDiemdon) {
            title = "Điểm đón";
            id = R.drawable.ic_point_pickup;
        }

        // The theme-aware getDrawable exists from Lollipop; older versions use the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imgDot.setImageDrawable(getResources().getDrawable(id, getActivity().getTheme()));

        } else {
            imgDot.setImageDrawable(getResources().getDrawable(id));

        }

        if (isLast) {
            title = "Kết thúc";
            rowView.findViewById(R.id.imgVerticalDot).setVisibility(View.GONE);

        }
        txtTitle.setText(title);

        parentView.addView(rowView, parentView.getChildCount());

    }


    /**
     * Read-only customer card in a dialog. The tags repeat promotion, route, and in KDV mode money
     * and distance; tapping the promotion tag opens its details.
     */
    private void showInfoCustomer(final ThongTinKhachHang thongTinKhachHang) {

        if (thongTinKhachHang != null) {
            final Dialog infoCustomerDialog = new Dialog(getContext());
            infoCustomerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            infoCustomerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            final View v = LayoutInflater.from(getContext()).inflate(R.layout.detail_info_customer, null);
            infoCustomerDialog.setContentView(v);

            infoCustomerDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            infoCustomerDialog.setCancelable(true);

            TextView txtStartAddress = (TextView) infoCustomerDialog.findViewById(R.id.txt_start_address);
            TextView txtEndAddress = (TextView) infoCustomerDialog.findViewById(R.id.txt_end_address);
            TextView txtPhone = (TextView) infoCustomerDialog.findViewById(R.id.txtPhoneNumber);
            TextView txtName = (TextView) infoCustomerDialog.findViewById(R.id.txt_name);
            LinearLayout llStatusCustomer = (LinearLayout) v.findViewById(R.id.llStatusCustomer);

            TagContainerLayout tagContainerLayout = (TagContainerLayout) v.findViewById(R.id.tag_layout);
            LinearLayout llAddress = (LinearLayout) infoCustomerDialog.findViewById(R.id.llAddress);
            tagContainerLayout.setTheme(-1);
            tagContainerLayout.setTagBackgroundColor(Color.TRANSPARENT);
            tagContainerLayout.setBackgroundColor(Color.TRANSPARENT);
            tagContainerLayout.setTagBackgroundColor(getResources().getColor(R.color.md_green_500));
            tagContainerLayout.setTagTextColor(getResources().getColor(R.color.white));
            tagContainerLayout.setTagBorderColor(Color.TRANSPARENT);
            tagContainerLayout.setGravity(Gravity.CENTER);
            txtName.setText(thongTinKhachHang.getName());

            tagContainerLayout.setIsTagViewClickable(true);
            tagContainerLayout.setOnTagClickListener(new TagView.OnTagClickListener() {

                @Override
                public void onTagClick(int position, String text) {
                    if (text.equals(getString(R.string.txt_khuyen_mai))) {
                        showInfoPromotion(thongTinKhachHang);
                    }
                }

                @Override
                public void onTagLongClick(int position, String text) {

                }

                @Override
                public void onTagCrossClick(int position) {

                }
            });


            if (thongTinKhachHang.getLocation() != null) {
                if (thongTinKhachHang.getLocation().getAddr() != null && !thongTinKhachHang.getLocation().getAddr().isEmpty()) {
                    txtStartAddress.setText(thongTinKhachHang.getLocation().getAddr());
                } else {
                    txtStartAddress.setText("Không có địa chỉ điểm đón");
                }
            }
            if (thongTinKhachHang.getEnd() != null) {
                if (thongTinKhachHang.getEnd().getAddr() != null && !thongTinKhachHang.getEnd().getAddr().isEmpty()) {
                    txtEndAddress.setText(thongTinKhachHang.getEnd().getAddr());
                } else {
                    txtEndAddress.setText("Không có địa chỉ điểm đến");
                }
            }


            TextView txtNote = (TextView) infoCustomerDialog.findViewById(R.id.txt_note);

            if (thongTinKhachHang != null) {
                if (thongTinKhachHang.getPhone() != null && !thongTinKhachHang.getPhone().isEmpty()) {
                    if (getApp().getHashMapNhanDon(thongTinKhachHang.getId())) {
                        txtPhone.setText(thongTinKhachHang.getPhone());
                    } else {
                        txtPhone.setText("");
                    }
                } else {
                    txtPhone.setText("Thông tin khách hàng");
                }

            }


            if (thongTinKhachHang.getNote() != null && !thongTinKhachHang.getNote().isEmpty()) {
                txtNote.setText("Ghi chú: " + thongTinKhachHang.getNote());
                txtNote.setVisibility(View.VISIBLE);

            }


            if (thongTinKhachHang.getIsselloff()) {

                tagContainerLayout.addTag(getString(R.string.txt_khuyen_mai));

            }

            if (thongTinKhachHang.getIdBangGiaTuyen() != 0 && thongTinKhachHang.getBangGiaTuyen() != null) {
                tagContainerLayout.addTag(getString(R.string.txt_tuyen));

            }
            if (thongTinKhachHang.getMoney() != 0 && getApp().isKDV()) {
                tagContainerLayout.addTag(UtilView.getFormatNumble().format(Math.round(thongTinKhachHang.getMoney())) + "đ");
            }
            if (thongTinKhachHang.getDistance() != 0 && getApp().isKDV()) {
                // Distance is divided by 1000 before formatting with the Km suffix.
                tagContainerLayout.addTag(UtilView.getFormatNumble2().format((thongTinKhachHang.getDistance()) / 1000) + "Km");
            }


            Button btnCancel = (Button) infoCustomerDialog.findViewById(R.id.btn_cancel_detail);
            btnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    infoCustomerDialog.dismiss();
                }
            });

            infoCustomerDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_Up_Down;

            infoCustomerDialog.show();

        }
    }


    /**
     * Route-tariff dialog. It shows start and end like showInfoCuoc, fills the meter field with km
     * and computes the tariff through updateDetailTuyen. Without a Bluetooth meter, or with no
     * distance, the km can be typed and each change recomputes. Confirming saves the typed km and
     * opens the end screen; paying builds a contract trip at the tariff price.
     */
    public void showDetailTuyen(final ThongTinKhachHang cuocKhachHang, ThongTinDongHo thongTinDongHo) {
        Point point = getApp().restoreDiemDau();
        if (point == null) {
            point = new Point();
        }

        infoTuyenDialog = new Dialog(getContext());
        infoTuyenDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoTuyenDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        infoTuyenDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        detailView = LayoutInflater.from(getContext()).inflate(R.layout.detail_tuyen, null);
        infoTuyenDialog.setContentView(detailView);
        infoTuyenDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        infoTuyenDialog.setCancelable(false);

        txtNetMoney = (AutofitTextView) infoTuyenDialog.findViewById(R.id.txt_money_detail);
        txtMeterMoney = (EditText) infoTuyenDialog.findViewById(R.id.txt_money_meter);
        txtMeterMoney.setEnabled(false);

        isUpdateInfoTuyen = true;
        if (getApp().getRootTaxiModel().isConnectBT()) {
            if (txtMeterMoney != null) {
                txtMeterMoney.setEnabled(false);
            }
        } else {
            txtMeterMoney.setEnabled(true);
        }

        txtTimeTrip = (TextView) infoTuyenDialog.findViewById(R.id.txt_time_tuyen);
        TextView txtStartAddress = (TextView) infoTuyenDialog.findViewById(R.id.txt_start_address);
        txtEndAddress = (TextView) infoTuyenDialog.findViewById(R.id.txt_end_address);
        txtStartTime = (TextView) infoTuyenDialog.findViewById(R.id.txt_start_time);
        final TextView txtEndTime = (TextView) infoTuyenDialog.findViewById(R.id.txt_end_time);
        txtNow = (TextView) infoTuyenDialog.findViewById(R.id.txt_time_now);

        llDetailTuyen = (LinearLayout) infoTuyenDialog.findViewById(R.id.llDetailTuyen);

        Button btnChiTiet = (Button) infoTuyenDialog.findViewById(R.id.btnChiTiet);

        if (btnChiTiet.getText().equals(getString(R.string.chi_tiet))) {
            llDetailTuyen.setVisibility(View.GONE);

        } else {
            llDetailTuyen.setVisibility(View.VISIBLE);
        }

        btnChiTiet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((Button) v).getText().equals(getString(R.string.chi_tiet))) {
                    llDetailTuyen.setVisibility(View.VISIBLE);
                    ((Button) v).setText(getString(R.string.dong_chi_tiet));
                } else {
                    llDetailTuyen.setVisibility(View.GONE);
                    ((Button) v).setText(getString(R.string.chi_tiet));
                }

            }
        });

        TextView txtUserName = (TextView) infoTuyenDialog.findViewById(R.id.txt_username_detail);
        // Reads the tariff name, so both a customer and a tariff are required; the end-trip click
        // opens this only with both.
        txtUserName.setText(cuocKhachHang.getBangGiaTuyen().getTenTuyen());
        txtNow.setText(UtilView.getCurentTimeÌnfo2());
        it.mahd.taxidriver.model.Location startLocation = new it.mahd.taxidriver.model.Location();
        String startTime = UtilView.getCurentTimeÌnfoServer();

        HashMap<String, ThongTinDongHo> hashMapTTDH = getApp().getHashMapTTDH();
        if (hashMapTTDH != null) {

            if (cuocKhachHang != null && cuocKhachHang.getLocation() != null && cuocKhachHang.getLocation().getAddr() != null && !cuocKhachHang.getLocation().getAddr().isEmpty()) {
                ThongTinDongHo thongTinDongHo_temp = hashMapTTDH.get(String.valueOf(cuocKhachHang.getId()));
                if (thongTinDongHo_temp != null) {
                    startTime = thongTinDongHo_temp.getStartTime();
                    startLocation = thongTinDongHo_temp.getStartLocation();
                }
            } else if (thongTinDongHo != null && thongTinDongHo.getIdCuoc() != null && !thongTinDongHo.getIdCuoc().isEmpty()) {
                ThongTinDongHo thongTinDongHo_temp = hashMapTTDH.get(thongTinDongHo.getIdCuoc());
                if (thongTinDongHo_temp != null) {
                    startTime = thongTinDongHo_temp.getStartTime();
                    startLocation = thongTinDongHo_temp.getStartLocation();
                }
            } else {
                ThongTinDongHo thongTinDongHo_temp = hashMapTTDH.get("0");
                if (thongTinDongHo_temp != null) {
                    startTime = thongTinDongHo_temp.getStartTime();
                    startLocation = thongTinDongHo_temp.getStartLocation();
                }
            }
        }
        if (startLocation != null && startLocation.getAddr() != null) {
            txtStartAddress.setText(startLocation.getAddr());
        }
        txtStartTime.setText(UtilView.StringDateToTring(startTime));

        txtEndTime.setText(UtilView.getCurentTime_Hour());

        new Geocode().getAddressFromLocation(getApp().getAppConfig(), getApp().getRootTaxiModel().getThongTinDinhVi().getLat(), getApp().getRootTaxiModel().getThongTinDinhVi().getLng(), new Geocode.IGeocodeCallback() {
            @Override
            public void onCompleteAddress(CustomeAddress response) {
                if (txtEndTime != null && response != null) {
                    txtEndAddress.setText(response.getFormattedAddress());
                }

            }

            @Override
            public void onCompleteLocation(LatLng response) {

            }
        });


        txtMeterMoney.setText(UtilView.getFormatNumble1().format(thongTinDongHo.getDistance() / 1000));

        if (txtMeterMoney.isEnabled()) {
            txtMeterMoney.setSelection(txtMeterMoney.getText().length());
        }

        updateDetailTuyen(thongTinDongHo.getDistance() / 1000, cuocKhachHang);
        txtTimeTrip.setText(UtilView.timeTrip(getApp().getHashMapTimeDonKhach(cuocKhachHang.getId()), UtilView.getCurentTimeÌnfoServer()));

        // Typing is allowed without a Bluetooth meter or when the meter shows no distance.
        if (!getApp().getRootTaxiModel().isConnectBT() || thongTinDongHo == null || thongTinDongHo.getDistance() == 0) {
            txtMeterMoney.setEnabled(true);
            txtMeterMoney.setSelected(false);
            txtMeterMoney.setSelection(txtMeterMoney.getText().length());

            txtMeterMoney.addTextChangedListener(new NumberTextWatcherNew(txtMeterMoney, new NumberTextWatcherNew.EditTextListener() {
                @Override
                public void onTextChanged(double value, boolean isEnable) {
                    isUpdateInfoTuyen = !isEnable;
                    txtMeterMoney.setEnabled(true);
                    updateDetailTuyen(value, cuocKhachHang);
                    txtTimeTrip.setText(UtilView.timeTrip(getApp().getHashMapTimeDonKhach(cuocKhachHang.getId()), UtilView.getCurentTimeÌnfoServer()));

                }
            }));

        }

        Button btnCancel = (Button) infoTuyenDialog.findViewById(R.id.btn_cancel_detail);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoTuyenDialog.dismiss();
                infoTuyenDialog = null;
            }
        });

        Button btnXacNhan = (Button) infoTuyenDialog.findViewById(R.id.btn_xacnhan_detail);
        btnXacNhan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DecimalFormat formatter = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);

                formatter.applyPattern("#,###.##");
                formatter.setDecimalSeparatorAlwaysShown(true);
                String text_distance = txtMeterMoney.getText().toString().replace(String.valueOf(formatter.getDecimalFormatSymbols().getGroupingSeparator()), "");
                try {
                    double distance = formatter.parse(text_distance).doubleValue();
                    // The typed km is saved as the trip's distance before the end screen opens; a
                    // parse failure saves nothing.
                    getApp().saveHashMapDistanceWithIdCuoc(cuocKhachHang.getId(), distance);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(getActivity(), KetThucCuocActivity.class);
                getActivity().startActivity(intent);


                infoTuyenDialog.dismiss();
            }
        });

        final it.mahd.taxidriver.model.Location finalStartLocation = startLocation;
        Button btnPayOnline = (Button) infoTuyenDialog.findViewById(R.id.btn_pay_online);
        btnPayOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getApp().isThanhToanThanhCong.getValue()) {


                    if (getApp().isKDV()) {
                        UtilView.showDialogComfirm(getActivity(), "Thông báo", "Cuốc xe đã được thanh toán không thể thanh toán lại, bạn có muốn kết thúc cuốc xe", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    pushServerCommand(106);
                                    showDialogLoading();
                                }
                            }
                        });
                    } else {
                        Toast.makeText(getActivity(), "Cuốc xe đã được thanh toán không thể thanh toán lại", Toast.LENGTH_LONG).show();

                    }
                } else {
                    DecimalFormat formatter = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);

                    formatter.applyPattern("#,###.##");
                    formatter.setDecimalSeparatorAlwaysShown(true);
                    it.mahd.taxidriver.model.Location finalEndLocation = new it.mahd.taxidriver.model.Location();
                    finalEndLocation.setLat(getApp().getRootTaxiModel().getThongTinDinhVi().getLat());
                    finalEndLocation.setLng(getApp().getRootTaxiModel().getThongTinDinhVi().getLng());
                    finalEndLocation.setAddr(txtEndAddress.getText().toString());
                    String totaText = txtNetMoney.getText().toString().replace(String.valueOf(formatter.getDecimalFormatSymbols().getGroupingSeparator()), "");

                    String text_distance = txtMeterMoney.getText().toString().replace(String.valueOf(formatter.getDecimalFormatSymbols().getGroupingSeparator()), "");
                    double totalMoney = 0.0;
                    double distance = 0.0;
                    try {
                        totalMoney = formatter.parse(totaText).doubleValue();
                        distance = formatter.parse(text_distance).doubleValue();

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The amount is the tariff for the typed km, and the discount passed on is
                    // that amount minus the net shown: a tariff of 250,000 and a net of 225,000
                    // give 25,000.
                    double tienTuyen = UtilView.getTuyenMoney(cuocKhachHang.getBangGiaTuyen(), distance);

                    CuocVangLaiVer2 info = new CuocVangLaiVer2();
                    info.setSoTien((int) Math.round(tienTuyen));

                    //set ma khuyen mai
                    info.setMaKhuyenMai("");
                    info.setCuocHopDong(true);
                    info.setDiaChiBatDau(new DiaChiBatDau(finalStartLocation));
                    info.setDiaChiKetThuc(new DiaChiKetThuc(finalEndLocation));
                    info.setKmThucTe((int) Math.round(getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo().getDistance()));
                    info.setTienThucTe((int) Math.round(getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo().getMoney()));
                    if (cuocKhachHang == null) {
                        info.setIdCuocDongHo(String.valueOf(0));
                    } else {

                        info.setSdtKhachHang(cuocKhachHang.getPhone());
                        info.setIdCuocDongHo(String.valueOf(cuocKhachHang.getId()));
                        if (cuocKhachHang.getIsselloff()) {
                            info.setMaKhuyenMai(cuocKhachHang.getSelloffcode());

                        }
                        // Typed km times 1000 becomes the trip distance: 12.5 gives 12,500.
                        info.setKhoangCach((int) Math.round(distance * 1000));
                    }


                    showDialogSelectOnBottom(info, getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo().getMoney(), (int) Math.round(tienTuyen - totalMoney));
                    infoTuyenDialog.dismiss();
                }

            }
        });

        infoTuyenDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_Up_Down;
        infoTuyenDialog.show();
    }

    /**
     * Computes the route price: base one-way price, plus km beyond the free distance and time
     * beyond the free time, each times its rate, minus any promotion, floored at 0. Then rebuilds
     * the breakdown rows. 30 km with 25,000 m free at 10,000 per km, 20 extra at 1,000 and a base
     * of 400,000 gives 400,000 + 50,000 + 20,000 = 470,000.
     */
    private void updateDetailTuyen(double distance, ThongTinKhachHang info) {

        if (info == null || info.getBangGiaTuyen() == null) {
            // Without a route tariff nothing can be computed
            return;
        }

        if (getApp().getRootTaxiModel().isConnectBT()) {
            if (txtMeterMoney != null) {
                txtMeterMoney.setEnabled(false);
                isUpdateInfoTuyen = true;
            }

        }
        BangGiaTuyen bangGiaTuyen = info.getBangGiaTuyen();

        // The free distance is in metres: 25,000 frees 25 km, and a shorter trip gives 0 extra km.
        double kmQua = distance - bangGiaTuyen.getKmKhongChe() / 1000.0;
        if (kmQua < 0) kmQua = 0;

        int thoiGian = 0;
        String timeDonKhach = getApp().getHashMapTimeDonKhach(info.getId());
        if (timeDonKhach != null && !timeDonKhach.isEmpty()) {
            // Elapsed time and free time are each divided by 60 with integer division before
            // subtracting; a negative difference counts as 0, and without a saved pickup time it
            // is 0.
            int timeTrip = UtilView.timeTripMin(timeDonKhach, UtilView.getCurentTimeÌnfoServer()) / 60;
            int timeTripNoCheck = bangGiaTuyen.getThoiGianKhongChe1Chieu() / 60;
            thoiGian = timeTrip - timeTripNoCheck;
            if (thoiGian < 0) thoiGian = 0;
        }


        double quaKmMone = kmQua * bangGiaTuyen.getTienQuaKm();
        double quaTimeMoney = thoiGian * bangGiaTuyen.getTienQuaThoiGian();

        double totalMoney = bangGiaTuyen.getTien1Chieu() + quaKmMone + quaTimeMoney;

        double selloffValue = 0;
        double moneySelloff = 0;

        String textSelloff = "";
        if (info != null && info.getIsselloff()) {

            ArrayList<ConditionModel> selloffConditionsFilter = Util.filterConditionModel(info.getCondition(), getApp().getSetting().getModel(), getApp().getSetting().getSocho());
            if (selloffConditionsFilter != null && selloffConditionsFilter.size() > 0) {

                // The first rule whose inclusive min–max range contains the gross fare wins. If
                // none matches, selloffValue stays 0, so no discount is applied and no discount row
                // is shown.
                for (ConditionModel selloffCondition : selloffConditionsFilter) {
                    if (totalMoney >= selloffCondition.getMin() && totalMoney <= selloffCondition.getMax()) {
                        selloffValue = selloffCondition.getValue();
                        break;
                    }
                }

                if (info.getIspercent()) {
                    moneySelloff = totalMoney * selloffValue / 100.0;
                    textSelloff = "- " + UtilView.getFormatNumble().format(selloffValue) + "%";
                } else {
                    moneySelloff = selloffValue;
                    textSelloff = "- " + UtilView.getFormatNumble().format(selloffValue);
                }

            } else {

                if (info.getIspercent()) {
                    moneySelloff = info.getMoneyselloff() * totalMoney / 100.0;
                    textSelloff = "- " + UtilView.getFormatNumble().format(info.getMoneyselloff()) + "%";
                } else {
                    moneySelloff = info.getMoneyselloff();
                    textSelloff = "- " + UtilView.getFormatNumble().format(info.getMoneyselloff());
                }

            }


        }

        // The net never goes below 0.
        double netMoney = totalMoney - moneySelloff;
        if (netMoney < 0) netMoney = 0;
        txtNetMoney.setText(UtilView.getFormatNumble().format(netMoney));

        LayoutInflater inflater = null;
        if (llDetailTuyen != null) {
            // Old rows are removed before the new breakdown is added.
            llDetailTuyen.removeAllViews();
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        String textQuaKm = UtilView.getFormatNumble1().format(kmQua) + "×" + UtilView.getFormatNumble().format(bangGiaTuyen.getTienQuaKm());
        String textQuaThoiGian = UtilView.getFormatNumble1().format(thoiGian) + "×" + UtilView.getFormatNumble().format(bangGiaTuyen.getTienQuaThoiGian());
        List<DetailTuyenModel> detailTuyenList = new ArrayList<>();
        detailTuyenList.add(new DetailTuyenModel("Giá ca", UtilView.getFormatNumble().format(bangGiaTuyen.getTien1Chieu()), UtilView.getFormatNumble().format(bangGiaTuyen.getTien1Chieu())));
        detailTuyenList.add(new DetailTuyenModel("Tiền quá Km", textQuaKm, UtilView.getFormatNumble().format(quaKmMone)));
        detailTuyenList.add(new DetailTuyenModel("Tiền quá thời gian", textQuaThoiGian, UtilView.getFormatNumble().format(quaTimeMoney)));
        // The discount row appears only when the discount is positive.
        if (moneySelloff > 0) {
            detailTuyenList.add(new DetailTuyenModel("Khuyến mãi", textSelloff, "- " + UtilView.getFormatNumble().format(moneySelloff)));
        }

        detailTuyenList.add(new DetailTuyenModel("Tổng cộng", "", UtilView.getFormatNumble().format(netMoney)));

        if (detailTuyenList.size() > 0) {
            for (DetailTuyenModel detailTuyenModel : detailTuyenList) {

                View myView = inflater.inflate(R.layout.show_detail_tuyen_item, null);
                TextView txtTitle = (TextView) myView.findViewById(R.id.txtTitle);
                TextView txtValue = (TextView) myView.findViewById(R.id.txtValue);
                TextView txtTotal = (TextView) myView.findViewById(R.id.txtTotal);
                txtTitle.setText(detailTuyenModel.getValue1());
                txtValue.setText(detailTuyenModel.getValue2());
                txtTotal.setText(detailTuyenModel.getValue3());
                llDetailTuyen.addView(myView);
            }
        }

    }

    /**
     * Reuses a ViettelPay QR already saved in the application. Otherwise it requests one, and on
     * status 1 with a code it shows it and saves the QR and the payment info (type 1), so a later
     * trip end finds the pending payment.
     */
    public void getQRCodeViettelPay(final CuocVangLai cuocVangLai, double meterMoney, final int discount) {
        if (getApp().getViettelPayInfo() != null) {
            showQRCodeViettelPay();
        } else {
            ThongTinKhachHang thongTinKhachHang = getApp().getRootTaxiModel().getThongTinKhachHang();
            if (cuocVangLai != null) {
                final Dialog dialogLoaing = UtilView.getDialogLoadingDot(getActivity());
                dialogLoaing.show();

                PayQRCodeModel payQRCodeModel = new PayQRCodeModel(cuocVangLai);
                payQRCodeModel.setCuocHopDong(false);
                try {
                    CuocVangLaiVer2 cuocVangLaiVer2 = (CuocVangLaiVer2) cuocVangLai;
                    payQRCodeModel.setCuocHopDong(cuocVangLaiVer2.getCuocHopDong());
                    payQRCodeModel.setTienThucTe(cuocVangLaiVer2.getTienThucTe());
                    payQRCodeModel.setKmThucTe(cuocVangLaiVer2.getKmThucTe());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (thongTinKhachHang != null) {
                    payQRCodeModel.setCuocId(thongTinKhachHang.getId());
                    payQRCodeModel.setMaKhuyenMai(thongTinKhachHang.getSelloffcode());
                } else {
                    payQRCodeModel.setCuocId(0);
                    payQRCodeModel.setMaKhuyenMai("");
                }
                payQRCodeModel.setSdtKhachHang(cuocVangLai.getSdtKhachHang());
                payQRCodeModel.setQrCode(null);

                HttpParamsList header = new HttpParamsList().put("token", getApp().Token.getValue());
                new RequestServer(0, header, new Gson().toJson(payQRCodeModel), null, new RequestServer.ResultServerInterface() {
                    @Override
                    public void OnResultListener(String result) {
                        if (dialogLoaing != null && dialogLoaing.isShowing()) {
                            dialogLoaing.dismiss();
                        }
                        if (result != null) {
                            final ResQRCodeViettel resQRCodeViettel = new Gson().fromJson(result, ResQRCodeViettel.class);
                            // Any status other than 1 shows the server's message.
                            if (resQRCodeViettel.getStatus() == 1) {
                                if (resQRCodeViettel.getCode() != null && !resQRCodeViettel.getCode().isEmpty()) {
                                    showQRCodeViettelPay();
                                    getApp().saveViettelPayInfo(resQRCodeViettel);
                                    getApp().savePayOnlineInfo(new PayOnlineModel(true, cuocVangLai.getSoTien(), discount, 0, Util.getCurentTimeÌnfo(), 1));
                                }
                            } else {
                                UtilView.showDialogState(getActivity(), false, resQRCodeViettel.getMessage());
                            }
                        } else {
                            UtilView.showDialogState(getActivity(), false, "Xảy ra lỗi, xin vui lòng thử lại");
                        }
                    }
                }).execute(Url.GetQrCodeVietel(getActivity()));
            }
        }
    }

    /**
     * Removes any dialog fragment tagged "dialog", shows a new TabbedDialog and puts the
     * transaction on the back stack, so back closes it.
     */
    public void showQRCodeViettelPay() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        TabbedDialog newFragment = new TabbedDialog();
        newFragment.show(ft, "dialog");
    }

    private void callPlaceAutocompleteActivityIntent() {
        showPicker();
    }

    /**
     * Builds a map from the selected spinner text to the entered number for each child row; a
     * field with no digit (empty, or a lone decimal point) counts as 0.0 and rows with the same
     * spinner text overwrite each other, the last one winning.
     */
    private HashMap<String, Double> getSubFee(LinearLayout linearLayout) {
        int count = linearLayout.getChildCount();
        HashMap<String, Double> hashMap = new HashMap<>();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View view = linearLayout.getChildAt(i);
                EditText editText = (EditText) view.findViewById(R.id.number_edit_text);
                Spinner spinner = (Spinner) view.findViewById(R.id.type_spinner);
                if (editText != null) {
                    if (editText.getText().toString().matches(".*\\d.*"))
                        hashMap.put(spinner.getSelectedItem().toString(), Double.valueOf(editText.getText().toString()));
                    else
                        hashMap.put(spinner.getSelectedItem().toString(), 0.0);
                }
            }
        }
        return hashMap;
    }

    /**
     * Merges the trip's drop-off points with the list saved for this trip and shows them in a
     * bottom list with the last choice marked. Picking one saves its index and makes it the
     * destination, labelled like "2/5".
     */
    private void showListAddress(final ThongTinKhachHang2 thongTinKhachHang2) {
        final List<it.mahd.taxidriver.model.Location> list = Util.mergeListDiemTra(thongTinKhachHang2.getDsDiemTra(), getApp().getHashMapListDiemTra(thongTinKhachHang2.getId()));
        if (list != null && list.size() != 0) {
            // The trip's drop-off points stay marked on the map until the car is free.
            if (listStopPoint.isEmpty()) {
                addMarkerStop(list);
            }
            final int selected = getApp().getHashMapSelectDiemTra(thongTinKhachHang2.getId());
            ListAddressAdapter adapter = new ListAddressAdapter(getContext(), list, selected, new ListAddressAdapter.CallbackAddAddress() {
                @Override
                public void onCheckButton(int positon, List<it.mahd.taxidriver.model.Location> list, boolean state) {
                    // Saves the list whenever a row's check changes.
                    getApp().saveHashMapListDiemTra(thongTinKhachHang2.getId(), list);
                }
            });
            DialogPlus dialog = DialogPlus.newDialog(getContext())
                    .setContentHolder(new ListHolder())
                    .setGravity(Gravity.BOTTOM)
                    .setAdapter(adapter)
                    .setOnItemClickListener(new OnItemClickListener()

                    {
                        @Override
                        public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                            Log.d("BookFragment", "objec la " + item + " " + position);
                            dialog.dismiss();
                            getApp().saveHashMapSelectDiemTra(thongTinKhachHang2.getId(), position);
                            it.mahd.taxidriver.model.Location location = list.get(position);
                            setupDiemDen(location, (position + 1) + "/" + list.size());

                        }
                    })
                    .setExpanded(true)
                    .setCancelable(true)
                    .create();

            dialog.show();
        }
    }

    public void findDirections(double fromPositionDoubleLat, double fromPositionDoubleLong, double toPositionDoubleLat, double toPositionDoubleLong, String mode, final boolean isShow, final int typePolyline) {

        // Only one route request may be in flight; the flag is cleared in
        // handleGetDirectionsResult, or here when no route comes back.
        if (!isDirectionFinding) {
            LatLng source = new LatLng(fromPositionDoubleLat, fromPositionDoubleLong);
            LatLng destination = new LatLng(toPositionDoubleLat, toPositionDoubleLong);
            // The route comes from Util.getDistanceAndDuration with the app config; its points go
            // to handleGetDirectionsResult with the same type.
            Util.getDistanceAndDuration(getApp().getAppConfig(), source, destination, new Util.CallbackResultDistance() {
                @Override
                public void onResult(ResultViaRoute rawResult) {
                    if (rawResult != null) {
                        List<LatLng> listPoint = rawResult.getPoints();
                        handleGetDirectionsResult(listPoint, typePolyline);
                    } else {
                        isDirectionFinding = false;
                    }
                }
            });
            isDirectionFinding = true;
        }
    }

    /**
     * Draws a black 5 px route with car and target markers for the type, replacing the earlier
     * route of that type. The pickup route is tagged with the customer id so it is not requested
     * again. The destination route is stored under the customer id and, after a manual edit, under
     * 0. The first point is the car end, the last the target.
     */
    public void handleGetDirectionsResult(List<LatLng> directionPoints, int typePolyline) {
        try {
            switch (typePolyline) {
                case POLYLINE_DIEMDON:
                    clearDiemDon();
                    // Markers sit on the route's ends, not on the requested points.
                    positionCarMarker1 = mMap.addMarker(new MarkerOptions().position(directionPoints.get(0)).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_car)));
                    positionCustomer = mMap.addMarker(new MarkerOptions().position(directionPoints.get(directionPoints.size() - 1)).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_custome_location)));
                    int colorLine = Color.BLACK;
                    PolylineOptions rectLine = new PolylineOptions().width(5).color(colorLine);
                    for (int i = 0; i < directionPoints.size(); i++) {
                        rectLine.add(directionPoints.get(i));
                    }
                    diemdonPolyline = mMap.addPolyline(rectLine);
                    // An id of 0 leaves the route untagged, so it may be requested again.
                    if (getApp().getRootTaxiModel() != null && getApp().getRootTaxiModel().getThongTinKhachHang() != null && getApp().getRootTaxiModel().getThongTinKhachHang().getId() != 0)
                        diemdonPolyline.setTag(getApp().getRootTaxiModel().getThongTinKhachHang().getId());
                    isDirectionFinding = false;
                    break;
                case POLYLINE_DIEMDEN:
                    clearDiemDen();
                    positionCarMarker2 = mMap.addMarker(new MarkerOptions().position(directionPoints.get(0)).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_car)));
                    positionDestination = mMap.addMarker(new MarkerOptions().position(directionPoints.get(directionPoints.size() - 1)).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_address)));
                    colorLine = Color.BLACK;
                    rectLine = new PolylineOptions().width(5).color(colorLine);
                    for (int i = 0; i < directionPoints.size(); i++) {
                        rectLine.add(directionPoints.get(i));
                    }
                    diemdenPolyline = mMap.addPolyline(rectLine);
                    if (getApp().getRootTaxiModel() != null) {
                        if (getApp().getRootTaxiModel().getThongTinKhachHang() != null && getApp().getRootTaxiModel().getThongTinKhachHang().getId() != 0)
                            hashMapPolylineDiemDen.put(getApp().getRootTaxiModel().getThongTinKhachHang().getId(), diemdenPolyline);
                        // A manual destination is also stored under key 0.
                        if (getApp().isEditDiemDen.getValue())
                            hashMapPolylineDiemDen.put(0, diemdenPolyline);
                    }
                    isDirectionFinding = false;
                    break;
                default:
                    isDirectionFinding = false;
                    break;
            }
            // Runs for every typePolyline, including the default case, so the camera always frames
            // the first and last route points; an empty point list throws here and is swallowed by
            // the catch below, which frees the next route request.
            latlngBounds = createLatLngBoundsObject(directionPoints.get(0), directionPoints.get((directionPoints.size() - 1)));
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latlngBounds, getActivity().getWindowManager().getDefaultDisplay().getWidth(), getActivity().getWindowManager().getDefaultDisplay().getHeight(), 150));
        } catch (Exception e) {
            isDirectionFinding = false;
        }
    }

    /**
     * Numbers markers 1 to n by list position, drawn onto the destination icon.
     */
    private void addMarkerStop(List<it.mahd.taxidriver.model.Location> list) {
        if (list != null && list.size() > 0)
            for (it.mahd.taxidriver.model.Location location : list) {
                // indexOf returns the first equal element, so two equal points get the same
                // number.
                int index = list.indexOf(location);
                Marker marker = mMap.addMarker(new MarkerOptions().position(new LatLng(location.getLat(), location.getLng())).icon(BitmapDescriptorFactory.fromBitmap(UtilView.drawTextToBitmap(getActivity(), R.drawable.ic_map_destination, String.valueOf(index + 1)))));
                listStopPoint.add(marker);
            }

    }

    /**
     * Null if either point is null; two equal points give bounds of that single point.
     */
    private LatLngBounds createLatLngBoundsObject(LatLng firstLocation, LatLng secondLocation) {
        LatLngBounds result = null;
        if (firstLocation != null && secondLocation != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(firstLocation).include(secondLocation);

            result = builder.build();
        }
        return result;
    }

    /**
     * Moves the taxi marker to the snapshot position. The icon switches between the free and
     * carrying pictures (7-seat or 4-seat) only when the state group changes, which the tag
     * tracks. The previous marker position and rotation become the old location and the snapshot
     * the current one, and an animation starts unless one is running.
     */
    private void MarkerManager(TaxiModel taxiModel) {
        if (taxiModel != null && ((TaxiModelNew) taxiModel).getThongTinDinhVi() != null) {
            ThongTinDinhVi thongTinDinhVi = ((TaxiModelNew) taxiModel).getThongTinDinhVi();
            Log.d("animateMarker2", "tao do khong trung " + thongTinDinhVi.getLat() + ";" + thongTinDinhVi.getLng());
            if (mMap != null && thongTinDinhVi != null) {
                int id = R.drawable.taxi_position_state;
                if (mPositionMarker == null)
                    mPositionMarker = mMap.addMarker(new MarkerOptions().flat(true).icon(BitmapDescriptorFactory.fromResource(id)).anchor(0.5f, 0.5f).position(new LatLng(thongTinDinhVi.getLat(), thongTinDinhVi.getLng())));

                // Marker tag records the icon in use: 2 = default, 1 = busy icon, 0 = waiting icon
                if (mPositionMarker.getTag() == null) {
                    mPositionMarker.setTag(2);
                }
                if (taxiModel.getState() == ROI || taxiModel.getState() == BAN || taxiModel.getState() == XEP_TAI
                        || taxiModel.getState() == DANG_DON_KHACH || taxiModel.getState() == DANG_CHO_KHACH) {
                    // With the BIKE icon setting the default icon stays in every state.
                    if (mPositionMarker.getTag() != null && !getApp().getSetting().getIcon().equals("BIKE")) {
                        if (taxiModel.getState() == DANG_DON_KHACH || taxiModel.getState() == DANG_CHO_KHACH) {
                            if ((int) mPositionMarker.getTag() != 0) {
                                if (getApp().getSetting().getSocho() == 7) {
                                    mPositionMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.taxi_position_state_7_chokhach));
                                } else {
                                    mPositionMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.taxi_position_state_4_chokhach));
                                }
                                mPositionMarker.setTag(0);
                            }
                        } else {
                            if ((int) mPositionMarker.getTag() != 1) {
                                if (getApp().getSetting().getSocho() == 7) {
                                    mPositionMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.taxi_position_state_7));
                                } else {
                                    mPositionMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.taxi_position_state_4));
                                }
                                mPositionMarker.setTag(1);
                            }
                        }
                    }
                }
                Log.d("animateMarker2", "tao do khong trung 2 " + thongTinDinhVi.getLat() + ";" + thongTinDinhVi.getLng());
                // The marker's present position and rotation become the old location, so bearing
                // and distance are measured from where it is drawn.
                if (locationMarker != null && mPositionMarker != null) {
                    Location oldLocation = new Location("");
                    oldLocation.setLatitude(mPositionMarker.getPosition().latitude);
                    oldLocation.setLongitude(mPositionMarker.getPosition().longitude);
                    oldLocation.setBearing(mPositionMarker.getRotation());
                    locationMarker.setOldLocation(oldLocation);
                }

                Location currentLocation = new Location("");
                currentLocation.setLatitude(thongTinDinhVi.getLat());
                currentLocation.setLongitude(thongTinDinhVi.getLng());
                locationMarker.setCurrentLocation(currentLocation);

                if (!isAnimating)
                    animateMarker(mPositionMarker, locationMarker, taxiModel.getState());
            }
        }

    }

    /**
     * Schedules a Timer with no delay and a 2,500 ms period; each tick runs on the UI thread
     * through runOnUiThread and builds a TaxiModel from the next point.
     */
    private void startTestMoveMarket(final List<LatLng> list) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Feeds points from the list every 2500 ms from the first tick; the shared
                        // index testMoveIndex is never reset, and after the last point the timer
                        // keeps firing without doing anything.
                        if (testMoveIndex < list.size()) {
                            TaxiModel taxiModel = new TaxiModel();
                            taxiModel.setLat(list.get(testMoveIndex).latitude);
                            taxiModel.setLng(list.get(testMoveIndex).longitude);
                            testMoveIndex++;
                        }
                    }
                });

            }
        }, 0, 2500);

    }

    /**
     * Removes every trail segment from the map and resets the trail start, so the next state-6
     * move starts a new trail.
     */
    private void removePolylineTrip() {
        if (listPolylineTrip != null && listPolylineTrip.size() > 0) {
            for (Polyline polyline : listPolylineTrip) {
                polyline.remove();
                oldLocationPolyline = null;
            }
        }
    }


    /**
     * Called once the map is usable. It turns on the my-location dot, which needs location
     * permission, resets the taxi marker so MarkerManager recreates it on this map, and centres at
     * zoom 16 on the taxi, or on the saved Lat and Long when no positioning data exists. The
     * camera listeners keep isMapIdle up to date.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mMap = googleMap;
        this.mMap.setMyLocationEnabled(true);
        this.mMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.mPositionMarker = null;
        isMapIdle = true;
        isMapReady = true;

        this.mMap.getUiSettings().setZoomControlsEnabled(false);
        if (getApp() != null && getApp().getRootTaxiModel() != null) {
            if (getApp().getRootTaxiModel().getThongTinDinhVi() != null) {
                this.cameraPosition = new CameraPosition.Builder().target(new LatLng(getApp().getRootTaxiModel().getThongTinDinhVi().getLat(), getApp().getRootTaxiModel().getThongTinDinhVi().getLng())).zoom(16).build();
            } else {
                // Lat and Long are stored as strings; Double.valueOf throws on a non-numeric
                // value.
                this.cameraPosition = new CameraPosition.Builder().target(new LatLng(Double.valueOf(getApp().Lat.getValue()), Double.valueOf(getApp().Long.getValue()))).zoom(16).build();
            }
        } else if (getApp() != null) {
            this.cameraPosition = new CameraPosition.Builder().target(new LatLng(Double.valueOf(getApp().Lat.getValue()), Double.valueOf(getApp().Long.getValue()))).zoom(16).build();
        }

        if (this.cameraPosition != null) {
            isMapIdle = false;
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            handlerResetMapIdle.postDelayed(runnableResetMapIdle, 5000);
        }

        this.mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                isMapIdle = true;

            }
        });

        this.mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                // Only gestures pause following for 5 s; the app's own camera moves do not.
                if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                    isMapIdle = false;
                    handlerResetMapIdle.postDelayed(runnableResetMapIdle, 5000);
                    Log.d("animateMarker", "ban do dang di chuyen");
                }
                Log.d("animateMarker", "ban do dang di chuyen voi int = " + reason);
            }
        });

        this.mMap.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
            @Override
            public void onCameraMoveCanceled() {
                isMapIdle = true;
            }
        });

    }


    /**
     * With rotation on and a move worth animating, slides the marker over 1.5 s in 16 ms steps;
     * otherwise it jumps to the new point if it moved. In state 6 each finished move extends the
     * red trail. The camera follows only while the map is idle.
     */
    public void animateMarker(final Marker marker, final LocationMarker locationMarker, int state) {
        if (marker != null && locationMarker != null) {
            isAnimating = true;
            if (isMapIdle) {
                updateCamera(locationMarker, marker);

            }
            boolean isRotate = true;
            if (getApp().getConfigServer() != null) {
                isRotate = getApp().getConfigServer().getRotate();

            }
            if (isRotate && locationMarker.isAnimate()) {
                Handler handler = new Handler();
                final long start = SystemClock.uptimeMillis();
                final LatLng startLatLng = marker.getPosition();

                Log.d("animateMarker", "bearing " + locationMarker.getCurrentLocation().getBearing());
                double startRotation = lastRorate;
                final Interpolator interpolator = new LinearInterpolator();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        float elapsed = SystemClock.uptimeMillis() - start;
                        // Linear progress over a fixed 1500 ms window: t is elapsed/1500, so at
                        // 750 ms the marker sits halfway between its start position and the
                        // current location, and t stops at 1.0 once 1500 ms have passed.
                        float t = Math.min(1f, interpolator.getInterpolation(elapsed / (1500)));
                        double lng = t * locationMarker.getCurrentLocation().getLongitude() + (1 - t) * startLatLng.longitude;
                        double lat = t * locationMarker.getCurrentLocation().getLatitude() + (1 - t) * startLatLng.latitude;
                        // The turn goes the shorter way round: from 350 to 10 it passes through 0.
                        float rotation = (float) (startRotation + t * (((locationMarker.getCurrentLocation().getBearing() - startRotation) % 360 + 540) % 360 - 180));
                        marker.setPosition(new LatLng(lat, lng));
                        Log.d("animateMarker", "lat: " + lat + "lng: " + lng);

                        Log.d("animateMarker1","dang  animation");
                        isAnimating = true;
                        if (t < 1.0) {
                            // 16 ms between frames, about 60 frames a second.
                            handler.postDelayed(this, 16);
                        } else {
                            Log.d("animateMarker1","dang ket thuc animation");
                            isAnimating = false;
                            if (getApp().getRootTaxiModel() != null && getApp().getRootTaxiModel().getState() == DANG_CHO_KHACH) {
                                if (oldLocationPolyline == null) {
                                    oldLocationPolyline = new Location("");
                                    oldLocationPolyline.setLatitude(locationMarker.getCurrentLocation().getLatitude());
                                    oldLocationPolyline.setLongitude(locationMarker.getCurrentLocation().getLongitude());
                                }
                                // The trail start moves only when a segment is drawn, so short
                                // moves add up until the car is more than 10 from it.
                                if (Util.getDistance(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude(), oldLocationPolyline.getLatitude(), oldLocationPolyline.getLongitude()) > 10) {
                                    PolylineOptions rectLine = new PolylineOptions().width(10).color(
                                            Color.RED);
                                    rectLine.add(new LatLng(oldLocationPolyline.getLatitude(), oldLocationPolyline.getLongitude()));
                                    rectLine.add(new LatLng(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude()));

                                    // Add the polyline to the map
                                    Polyline polyline = mMap.addPolyline(rectLine);

                                    // Keep a reference to the polyline
                                    listPolylineTrip.add(polyline);
                                    oldLocationPolyline.setLatitude(locationMarker.getCurrentLocation().getLatitude());
                                    oldLocationPolyline.setLongitude(locationMarker.getCurrentLocation().getLongitude());
                                }
                            }
                        }
                    }
                });
                // Saved before the animation runs, so the next call starts from this bearing.
                lastRorate = locationMarker.getCurrentLocation().getBearing();
            } else {
                // Without animation the marker jumps only when LocationMarker reports a non-zero
                // distance.
                if (locationMarker.getDistance() > 0) {
                    isAnimating = false;
                    Log.d("animateMarker1","dang không animation");
                    marker.setPosition(new LatLng(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude()));
                    if (getApp().getRootTaxiModel() != null && getApp().getRootTaxiModel().getState() == DANG_CHO_KHACH) {
                        if (oldLocationPolyline == null) {
                            oldLocationPolyline = new Location("");
                            oldLocationPolyline.setLatitude(locationMarker.getCurrentLocation().getLatitude());
                            oldLocationPolyline.setLongitude(locationMarker.getCurrentLocation().getLongitude());
                        }
                        if (Util.getDistance(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude(), oldLocationPolyline.getLatitude(), oldLocationPolyline.getLongitude()) > 10) {
                            PolylineOptions rectLine = new PolylineOptions().width(10).color(
                                    Color.RED);
                            rectLine.add(new LatLng(oldLocationPolyline.getLatitude(), oldLocationPolyline.getLongitude()));
                            rectLine.add(new LatLng(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude()));

                            // Add the polyline to the map
                            Polyline polyline = mMap.addPolyline(rectLine);

                            // Keep a reference to the polyline
                            listPolylineTrip.add(polyline);
                            oldLocationPolyline.setLatitude(locationMarker.getCurrentLocation().getLatitude());
                            oldLocationPolyline.setLongitude(locationMarker.getCurrentLocation().getLongitude());
                        }
                    }
                } else {
                    isAnimating = false;
                }

            }
        }

    }

    /**
     * Turns the marker and camera toward the new bearing over 500 ms while centring on the new
     * position, then sets both to the exact bearing. Without rotation it sets the bearing and
     * centres at once. Any exception, such as a null map, is swallowed.
     */
    private void updateCamera(LocationMarker locationMarker, Marker marker) {
        try {
            if (locationMarker != null) {
                float last = mMap.getCameraPosition().bearing;
                Log.d("bearing", "Last bearing" + last);
                Log.d("bearing", "Start bearing" + locationMarker.getOldLocation().getBearing());
                boolean isRotate = true;
                if (getApp().getConfigServer() != null) {
                    isRotate = getApp().getConfigServer().getRotate();
                }
                if (isRotate && locationMarker.isAnimate()) {
                    Handler handler = new Handler();
                    final long start = SystemClock.uptimeMillis();
                    final Interpolator interpolator = new LinearInterpolator();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            float elapsed = SystemClock.uptimeMillis() - start;
                            float t = interpolator.getInterpolation(elapsed / (500));
                            // The turn goes the shorter way round: from 350 to 10 it passes
                            // through 0 rather than sweeping back through 180.
                            float rotation = last + t * (((locationMarker.getCurrentLocation().getBearing() - last) % 360 + 540) % 360 - 180);
                            marker.setRotation(rotation);
                            Log.d("bearing", "bearing during handler" + rotation);

                            // Move the camera with the rotate
                            CameraPosition cp1 = mMap.getCameraPosition();
                            CameraPosition.Builder c = CameraPosition.builder(cp1);
                            CameraPosition newCameraPosition = c.bearing(rotation).target(new LatLng(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude())).build();
                            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(newCameraPosition));
                            Log.d("bearing", "the end handler bearing" + mMap.getCameraPosition().bearing);

                            if (t < 1.0) {
                                handler.postDelayed(this, 16);
                            } else {
                                Log.d("bearing", "the end bearing" + mMap.getCameraPosition().bearing);
                                marker.setRotation(locationMarker.getCurrentLocation().getBearing());

                                // Move the camera with the rotate
                                CameraPosition cp2 = mMap.getCameraPosition();
                                CameraPosition.Builder c2 = CameraPosition.builder(cp2);
                                CameraPosition newCameraPosition2 = c2.bearing(locationMarker.getCurrentLocation().getBearing()).target(new LatLng(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude())).build();
                                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(newCameraPosition2));
                            }
                        }
                    });
                } else {
                    marker.setRotation(locationMarker.getCurrentLocation().getBearing());
                    // Move the camera to the current location
                    CameraPosition cp1 = mMap.getCameraPosition();
                    CameraPosition.Builder c = CameraPosition.builder(cp1);
                    CameraPosition newCameraPosition = c.target(new LatLng(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude())).build();
                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(newCameraPosition));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Copies the dispatch's customer fields into the application's stored values. Any failure,
     * including a fragment with no activity, is printed and the rest skipped.
     */
    private void saveDataInfoAddress(TaxiModel syncedDoc) {
        try {
            getApp().InfoAddress.setValue(syncedDoc.getInfo_address());
            getApp().InfoPhone.setValue(syncedDoc.getInfo_phone());
            getApp().InfoName.setValue(syncedDoc.getInfo_name());
            getApp().InfoNote.setValue(syncedDoc.getInfo_note());
            getApp().InfoLat.setValue(String.valueOf(syncedDoc.getInfo_lat()));
            getApp().InfoLong.setValue(String.valueOf(syncedDoc.getInfo_long()));
            getApp().Type.setValue(syncedDoc.getType());
            getApp().IsSellOff.setValue(syncedDoc.getIsSellOff());
            getApp().MoneySellOff.setValue(String.valueOf(syncedDoc.getMoneySellOff()));
            getApp().IsPercent.setValue(syncedDoc.isPerCent());
            getApp().SellOffCode.setValue(syncedDoc.getSellOffCode());
            getApp().IsSaleNew.setValue(syncedDoc.isSealNew());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Commands reach the service as a ServiceEvent with running null. A ServiceEvent with a null
     * command and a running flag is the foreground or background signal that onResume and onPause
     * send.
     */
    public void pushServerCommand(int command) {
        ServiceEvent serviceEvent = new ServiceEvent();
        serviceEvent.setCommand(command);
        serviceEvent.setRunning(null);
        EventBus.getDefault().post(serviceEvent);
    }

    /**
     * Both press sounds respect the user's sound-off setting.
     */
    private void playPressSound() {
        if (!getApp().getSettingUser().isOffSoundPress()) {
            HXSound.sound().load(R.raw.next_state)
                    .looped(false)
                    .play(getActivity());
        }
    }

    private void playPressSound1() {
        if (!getApp().getSettingUser().isOffSoundPress()) {
            HXSound.sound().load(R.raw.pop_up_blocked)
                    .looped(false)
                    .play(getActivity());
        }
    }

    /**
     * One handler for every view that registered this fragment; it plays the state sound first on
     * each tap. Most branches post a numbered command and show the loading dialog its result
     * closes, while cancellations and leaving xeptai first go through showConfirmDialog.
     */
    @Override
    public void onClick(View v) {
        HXSound.sound().load(R.raw.next_state).looped(false).play(getActivity());

        switch (v.getId()) {
            case R.id.btn_clear:// Xoá thông tin điểm đến.
                if (null != txtDiemKhachDen) {
                    txtDiemKhachDen.setText("");
                    getApp().isEditDiemDen.setValue(false);
                    updateViewAddress();
                    clearDiemDen();
                    getApp().Logs.writeLog("BookFragment","ocClick","Tai xe nhan xoa thong tin diemden");
                }
                break;
            case R.id.search_address:
                searchAddressInMap();
                break;
            // Free-state actions: command 1 for xeptai, 2 for baoban (also recorded with
            // setUserBaoBan), and 4 to cancel baoban.
            case R.id.btn_state_roi_xeptai:// nút xe tải
                pushServerCommand(1);
                getApp().Logs.writeLog("BookFragment","ocClick","Tai xe nhan xe tai");
                showDialogLoading();
                break;
            case R.id.btn_state_roi_baoban://nút bao bàn
                pushServerCommand(2);
                getApp().setUserBaoBan(true);
                getApp().Logs.writeLog("BookFragment","ocClick","Tai xe bao ban");
                showDialogLoading();
                break;
            case R.id.btn_state_ban_huybaoban://nút huỷ bao bàn
                pushServerCommand(4);
                getApp().Logs.writeLog("BookFragment","ocClick","Tai xe nhan huy bao ban");
                showDialogLoading();
                break;
            case R.id.btn_state_xeptai_huyxeptai:
                showConfirmDialog(v.getId());
                break;
            case R.id.btn_donkhach_ketxe:// nút kết cuốc
                pushServerCommand(16);
                showDialogLoading();
                break;
            case R.id.btn_state_donkhach_khachhuy:
                showConfirmDialog(v.getId());
                break;
            case R.id.btn_state_donkhach_laixehuy:
                showConfirmDialog(v.getId());
                break;
            case R.id.btn_state_donkhach_nhackhach:// nút nhắc khách
                pushServerCommand(7);
                showDialogLoading();
                break;
            case R.id.btn_state_chokhach_ketthuc:
                playPressSound1();
                // Command 22 is sent before the end-of-trip dialogs open.
                pushServerCommand(22);
                getApp().Logs.writeLog("BookFragment","ocClick","Tai xe nhan ket thuc cuoc xe");
                // Every branch of this nesting ends in checkProgessViettelPay(). With meter data the
                // trip's summary opens first, under it: the route summary for a route tariff, else
                // the fare summary (a walk-in trip has no customer).
                if(getApp().getRootTaxiModel() !=null){
                    if(getApp().getRootTaxiModel().getThongTinDinhVi()!=null && getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo() !=null){
                        if(getApp().getRootTaxiModel().getThongTinKhachHang() != null && getApp().getRootTaxiModel().getThongTinKhachHang().getBangGiaTuyen()!=null){
                            showDetailTuyen(getApp().getRootTaxiModel().getThongTinKhachHang(), getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo());
                            checkProgessViettelPay();
                        }else if(getApp().getRootTaxiModel() != null && getApp().getRootTaxiModel().getThongTinKhachHang() !=null){
                            showInfoCuoc(getApp().getRootTaxiModel().getThongTinKhachHang(), getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo());
                            checkProgessViettelPay();
                        }else{
                            showInfoCuoc(null, getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo());
                            checkProgessViettelPay();
                        }
                    }else{
                        checkProgessViettelPay();
                    }
                }else{
                    checkProgessViettelPay();
                }

                break;
            // Hired in the free or pickup state sends 102; stop while carrying sends 103. These
            // buttons appear only with IsSongSong and a Bluetooth link.
            case R.id.btn_state_roi_hired:// click hired trạng thái rỗi
                pushServerCommand(102);
                getApp().Logs.writeLog("BookFragment","ocClick","Tai xe nhan hired rỗi (song song)  bat dau cuoc xe");
                break;
            case R.id.btn_state_donkhach_hired:// click hired trạng thái đón khách
                pushServerCommand(102);
                getApp().Logs.writeLog("BookFragment","ocClick","Tai xe nhan hired đón khách (song song)  bat dau cuoc xe");
                break;
            // No loading dialog here, unlike most other commands.
            case R.id.btn_state_chokhach_stop:// click stop trạng thái chờ khách
                pushServerCommand(103);
                getApp().Logs.writeLog("BookFragment","ocClick","Tai xe nhan stop đón khách (song song)  bat dau cuoc xe");
                break;
            // All three walk-in buttons share one confirmation that sends command 5.
            case R.id.btn_state_roi_khachvay:
            case R.id.btn_state_xeptai_khachvay:
            case R.id.btn_state_roi_donkhach:
                UtilView.showDialogComfirm(getActivity(),"Thông báo", getString(R.string.thongbao_khachvay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        pushServerCommand(5);
                    }
                });
                break;

            // Reminders are counted per customer id in a saved map and capped at
            // BuildConfig.SO_LAN_NHACKHACH; with a cap of 3 the fourth tap shows a notice and
            // sends nothing. Without customer data the command is sent uncounted.
            case R.id.ll_nhac_khach:// nhắc khách
                if (getApp().getRootTaxiModel() != null && getApp().getRootTaxiModel().getThongTinKhachHang() != null) {
                    // số lần đang được nhắc.
                    ThongTinKhachHang thongTinKhachHang = getApp().getRootTaxiModel().getThongTinKhachHang();

                    HashMap<String,Integer> hashMap = getApp().getHashMapNhacKhach();
                    if(hashMap !=null){
                        if(hashMap.get(String.valueOf(thongTinKhachHang.getId())) !=null){
                            int solan = hashMap.get(String.valueOf(thongTinKhachHang.getId()));
                            // The count is checked before it is incremented, so the cap is the
                            // number of reminders allowed.
                            if(solan >= BuildConfig.SO_LAN_NHACKHACH){
                                UtilView.showDialogOnTop(getActivity(),"Thông báo", "Không thể nhắc khách, Đã quá số lần nhắc khách("+ BuildConfig.SO_LAN_NHACKHACH +" lần)!");
                                getApp().Logs.writeLog("BookFragment","ocClick","Tai xe nhan nhac khach nhung qua so lan nhac khach");
                                return;
                            }else{
                                solan++;
                                hashMap.put(String.valueOf(thongTinKhachHang.getId()),solan);
                            }
                        }else{
                            hashMap.put(String.valueOf(thongTinKhachHang.getId()),1);
                        }
                    }else{
                        hashMap = new HashMap<>();
                        hashMap.put(String.valueOf(thongTinKhachHang.getId()),1);
                    }
                    getApp().saveHashMapNhacKhach(hashMap);
                }

                pushServerCommand(7);
                getApp().Logs.writeLog("BookFragment","ocClick","Tai xe nhan nhac khach");
                showDialogLoading();
                break;
            case R.id.ll_khach_huy:// chọn khách hủy
                showConfirmDialog(v.getId());
                break;
            case R.id.ll_cancel_cuoc:// hủy cuốc
                showPopupCancel(v);
                break;
            case R.id.llShowInfoCustom:// hiện thị thông tin khách hàng .
                if(getApp().getRootTaxiModel() != null && (getApp().getRootTaxiModel().getState()==DANG_DON_KHACH || getApp().getRootTaxiModel().getState()==DANG_CHO_KHACH)){
                    showInfoCustomer(getApp().getRootTaxiModel().getThongTinKhachHang());
                }
                break;
            case R.id.btnShowInfoCustom://// hiện thị thông tin khách hàng .
                if(getApp().getRootTaxiModel() != null && (getApp().getRootTaxiModel().getState()==DANG_DON_KHACH || getApp().getRootTaxiModel().getState()==DANG_CHO_KHACH)){
                    showInfoCustomer(getApp().getRootTaxiModel().getThongTinKhachHang());
                }
                break;
            case R.id.llInfoCustomer:
                if(getApp().getRootTaxiModel() != null && (getApp().getRootTaxiModel().getState()==DANG_DON_KHACH || getApp().getRootTaxiModel().getState()==DANG_CHO_KHACH)){
                    showInfoCustomer(getApp().getRootTaxiModel().getThongTinKhachHang());
                }
                break;
            case R.id.llActionCall:// gọi
                // Before the first sync there is no model, and so no customer to call.
                ThongTinKhachHang thongTinKhachHang = getApp().getRootTaxiModel() == null ? null : getApp().getRootTaxiModel().getThongTinKhachHang();
                if(thongTinKhachHang!=null &&thongTinKhachHang.getPhone()!=null && !thongTinKhachHang.getPhone().isEmpty()
                        ){
                    // Calls only for accepted trips and only with CALL_PHONE granted; without the
                    // permission a toast explains, and other trips do nothing.
                    if(getApp().getHashMapNhanDon(thongTinKhachHang.getId())){
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + thongTinKhachHang.getPhone()));
                        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(getContext(),"Không thể thực hiện được cuộc gọi do ứng dụng chưa được cấp quyền.", Toast.LENGTH_LONG).show();
                            return;
                        }
                        startActivity(callIntent);
                        getApp().Logs.writeLog("BookFragment","ocClick","Tai xe nhan goi khách hang "+ thongTinKhachHang.getPhone());
                    }
                }
                break;
            case R.id.btnNavigationDiemDon:
                ThongTinKhachHang thongTinKhachHang1=getApp().getRootTaxiModel() == null ? null : getApp().getRootTaxiModel().getThongTinKhachHang();
                ThongTinDinhVi thongTinDinhVi =getApp().getRootTaxiModel() == null ? null : getApp().getRootTaxiModel().getThongTinDinhVi();
                if(thongTinKhachHang1 !=null && thongTinDinhVi!=null){
                    if(thongTinKhachHang1.getLocation()!=null){
                        // Opens the Google Maps activity with the taxi as origin and the pickup as
                        // destination; the class name pins that app, so it must be installed.
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?saddr="+thongTinDinhVi.getLat()+","+thongTinDinhVi.getLng()+"&daddr="+thongTinKhachHang1.getLocation().getLat()+","+thongTinKhachHang1.getLocation().getLng()));
                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        startActivity(intent);
                        getApp().Logs.writeLog("BookFragment","ocClick","Tai xe nhan dieu huong dan duong diem don  http://maps.google.com/maps?saddr="+thongTinDinhVi.getLat()+","+thongTinDinhVi.getLng()+"&daddr="+thongTinKhachHang1.getLocation().getLat()+","+thongTinKhachHang1.getLocation().getLng());
                    }
                }else{
                    Toast.makeText(getActivity(),"Không có thông tin khách hàng vui lòng liên hệ tổng đài để lấy lại thông tin", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btnNavigationDiemDen:
                // The origin is the taxi model's own position, so nothing opens before the first
                // sync.
                if(getApp().getLocationDiemDen()!=null){
                    if(getApp().getRootTaxiModel() !=null){
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?saddr="+getApp().getRootTaxiModel().getLat()+","+getApp().getRootTaxiModel().getLng()+"&daddr="+getApp().getLocationDiemDen().getLat()+","+getApp().getLocationDiemDen().getLng()));
                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        startActivity(intent);
                        getApp().Logs.writeLog("BookFragment","ocClick","Tai xe nhan dieu huong dan duong diem den  http://maps.google.com/maps?saddr="+getApp().getRootTaxiModel().getLat()+","+getApp().getRootTaxiModel().getLng()+"&daddr="+getApp().getLocationDiemDen().getLat()+","+getApp().getLocationDiemDen().getLng());
                    }
                }else{
                    Toast.makeText(getActivity(),"Chưa có điểm đến vui lòng nhập điểm đến", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btn_state_donkhach_donduockhach:
            case R.id.ll_don_khach:
                    // Confirming sends command 9, which marks the customer as picked up.
                    UtilView.showDialogComfirm(getActivity(), "Thông báo", "Bạn xác nhận đón được khách!", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    pushServerCommand(9);
                                }
                            });
                break;
            // Lists the drop-off points when a customer is present.
            case R.id.llAddressDiemDen:// chọn điểm trả
                if (getApp().getRootTaxiModel() != null && getApp().getRootTaxiModel().getThongTinKhachHang() != null)
                    showListAddress(getApp().getRootTaxiModel().getThongTinKhachHang());
                break;
            case R.id.btn_action_menu_diemdon:
                showPopupWindow(v);
                getApp().Logs.writeLog("BookFragment","ocClick","Tai xe nhan showPopupWindow diemdon");
                break;
            case R.id.btn_action_menu_diemden:
                showPopupWindow(v);
                getApp().Logs.writeLog("BookFragment","ocClick","Tai xe nhan showPopupWindow diemden");
                break;
            default:
                break;
        }
    }

    /**
     * Entry to payment at trip end. It copies the meter figures into the static finals, then, if a
     * ViettelPay QR is pending, asks whether to continue (meter confirmation), close, or end
     * without paying. With nothing pending it goes straight to the meter confirmation.
     */
    private void checkProgessViettelPay(){
        int idCuoc=0;
        if(getApp().getRootTaxiModel() !=null){
            if(getApp().getRootTaxiModel().getThongTinDinhVi()!=null) {

                if (getApp().getRootTaxiModel().getThongTinKhachHang() != null) {
                    idCuoc = getApp().getRootTaxiModel().getThongTinKhachHang().getId();
                }
                ThongTinDongHo thongTinDongHo = getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo();
                // These are static fields, so the last trip's figures are shared across every
                // instance of this fragment and outlive it. The "KẾT THÚC" branch for the KDV case
                // reads them back later. Without meter data they are left as they are.
                if (thongTinDongHo != null) {
                    moneyFinal=thongTinDongHo.getMoney();
                    distanceFinal=thongTinDongHo.getDistance();
                }

                // The return value is not used: getViettelPayInfo() just below decides which
                // dialog appears.
                getApp().getHashMapCommonPay(idCuoc);
                if(getApp().getViettelPayInfo() != null){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AppCompatAlertDialogStyle);
                    builder.setTitle("Thông báo");
                    builder.setMessage("Hệ thống nhận thấy bạn đang có một thanh toán Viettel Pay đang chờ thanh toán chọn \"TIẾP TỤC\" nếu muốn tiếp tục thanh toán. Chọn \"KẾT THÚC\" nếu muốn kết thúc cuốc xe bỏ qua thanh toán");
                    builder.setCancelable(false);
                    builder.setPositiveButton("TIẾP TỤC", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            showComfirmMoneyMeter();
                        }
                    });
                    builder.setNeutralButton("ĐÓNG", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setNegativeButton("KẾT THÚC", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            showDialogLoading();
                            if (!getApp().isKDV() && getApp().IsSongSong.getValue()) {
                                Command command = new Command();
                                command.setCmd("*$$$$$$,METER|VACANT|096#\r\n");
                                EventBus.getDefault().post(command);
                            }else if(getApp().isKDV()) {
                                try {
                                    Log.w("ketthucForce", "gui lenh ket thuc");
                                    JSONObject body = new JSONObject();
                                    // Body with id 0 and the static finals, such as money 108,000
                                    // and distance 8,450.
                                    body.put("id", 0);
                                    body.put("money", moneyFinal);
                                    body.put("distance", distanceFinal);
                                    updateTaxiMeter(body);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else if(getApp().getRootTaxiModel() !=null && getApp().getRootTaxiModel().getThongTinDinhVi()!=null && getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo() !=null) {
                                ThongTinDongHo thongTinDongHo = getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo();

                                try {
                                    Log.w("ketthucForce", "gui lenh ket thuc");
                                    JSONObject body = new JSONObject();
                                    body.put("id", 0);
                                    body.put("money", thongTinDongHo.getMoney());
                                    body.put("distance", thongTinDongHo.getDistance());
                                    updateTaxiMeter(body);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });


                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                    builder.show();
                }else{
                    showComfirmMoneyMeter();
                }
            }
        }
    }

    /**
     * The flag stops repeated taps from stacking pickers.
     */
    public void searchAddressInMap() {
        if(!isClickSearchAddress) {
            callPlaceAutocompleteActivityIntent();
            isClickSearchAddress=true;
        }
    }

    /**
     * Place search dialog; a picked place becomes the destination as a manual edit.
     */
    private void showPicker() {
        CountryPicker.Builder builder = new CountryPicker.Builder().with(getActivity());
        builder.style(R.style.CountryPickerStyle);
        builder.theme(2);
        CountryPicker countryPicker = builder.build();
        countryPicker.setAutoCompleteLocationListener(new AutoCompleteLocation.AutoCompleteLocationListener() {
            @Override
            public void onTextClear() {
            }

            @Override
            public void onItemSelected(it.mahd.taxidriver.model.Location selectedPlace) {
               countryPicker.dimissDialog();

                showAddressDiemDen(selectedPlace);
                Log.i("TAG_FRAGMENT_BOOK", "Place:" + selectedPlace.toString());
            }
        });

        countryPicker.showDialog(getActivity());
    }

    /**
     * Confirmation before a cancel-type action. The id picks the message and, on confirm, the
     * command: 3 leaves xeptai, 8 when the customer cancels, 15 when the driver cancels. Ids with
     * no message case keep the default text; ids with no command case close with nothing sent.
     */
    private void showConfirmDialog(final int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),
                R.style.AppCompatAlertDialogStyle);
        builder.setTitle("Yêu cầu xác nhận");
        builder.setMessage("Ban chac chan muon thoat khoi che do xep tai");
        builder.setPositiveButton("Xác nhận", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (id) {
                    case R.id.btn_state_xeptai_huyxeptai:
                        // Each confirmed command also shows the loading dialog that its result
                        // closes.
                        pushServerCommand(3);
                        getApp().Logs.writeLog("BookFragment","ocClick","Tai xe nhan huy xe tai");
                        showDialogLoading();
                        break;
                    case R.id.btn_state_donkhach_khachhuy://huy cuoc doi voi kdv khach huy
                        pushServerCommand(8);
                        getApp().Logs.writeLog("BookFragment","ocClick","Tai xe nhan don khach khach huy cuoc");
                        showDialogLoading();
                        break;
                    case R.id.btn_state_donkhach_laixehuy://huy cuoc doi voi kdv taixe huy
                        pushServerCommand(15);
                        getApp().Logs.writeLog("BookFragment","ocClick","Tai xe nhan huy cuoc");
                        showDialogLoading();
                        break;
                    case R.id.ll_khach_huy:
                        pushServerCommand(8);
                        getApp().Logs.writeLog("BookFragment","ocClick","Tai xe nhan khach huy");
                        showDialogLoading();
                        break;
                    case R.id.ll_cancel_cuoc:
                        pushServerCommand(15);
                        getApp().Logs.writeLog("BookFragment","ocClick","Tai xe xac nhan huy cuoc");
                        showDialogLoading();
                        break;
                    case R.id.action_menu_customer_cancel:
                        pushServerCommand(8);
                        getApp().Logs.writeLog("BookFragment","ocClick","Tai xe nhan khach huy");
                        showDialogLoading();
                        break;
                    case R.id.action_menu_taixe_cancel:
                        pushServerCommand(15);
                        getApp().Logs.writeLog("BookFragment","ocClick","Tai xe xac nhan huy cuoc");
                        showDialogLoading();
                        break;
                }
            }
        });

        // The negative button has no listener, so it only closes the dialog.
        builder.setNegativeButton("Hủy", null);
        switch (id) {
            case R.id.btn_state_xeptai_huyxeptai:
                builder.setMessage(getString(R.string.huy_xep_tai_dialog));
                break;
            case R.id.btn_state_donkhach_donduockhach:
                builder.setMessage(getString(R.string.donkhach_donduockhach_dialog));
                break;
            case R.id.btn_donkhach_khachvay:
                builder.setMessage(getString(R.string.donkhach_vay_dialog));
                break;
            case R.id.btn_state_donkhach_khachhuy:
                builder.setMessage(getString(R.string.khach_huy_dialog));
                break;
            case R.id.btn_state_donkhach_laixehuy:
                builder.setMessage(getString(R.string.tai_xe_huy_dialog));
                break;
            case R.id.btn_chokhach_khachvay:
                builder.setMessage(getString(R.string.donkhach_vay_dialog));
                break;
            case R.id.ll_khach_huy:
                builder.setMessage(getString(R.string.khach_huy_dialog));
                break;
            case R.id.ll_cancel_cuoc:
                builder.setMessage(getString(R.string.tai_xe_huy_dialog));
                break;
            case R.id.action_menu_customer_cancel:
                builder.setMessage(getString(R.string.khach_huy_dialog));
                break;
            case R.id.action_menu_taixe_cancel:
                builder.setMessage(getString(R.string.tai_xe_huy_dialog));
                break;
        }
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });
        builder.show();
    }

    //Hàm hiển thị điểm đến của cuốc xe
    public void showAddressDiemDen(Place place) {
        // A picked place counts as a manual edit, so customer data does not replace it.
        if (place != null) {
            placeDienDen=place ;
            getApp().isEditDiemDen.setValue(true);
            setupDiemDen(new it.mahd.taxidriver.model.Location(place),"");
        }
    }

    /**
     * Same as the Place version, for a place already in the app's Location form.
     */
    public void showAddressDiemDen(it.mahd.taxidriver.model.Location place) {
        if (place != null) {
            getApp().isEditDiemDen.setValue(true);
            setupDiemDen(place,"");
        }
    }

    /**
     * Saves the destination and shows it with its label ("2/5" from the drop-off list, else empty)
     * at the saved text size. It refreshes the address card and requests a route from the taxi's
     * position when positioning data exists.
     */
    private void setupDiemDen(it.mahd.taxidriver.model.Location location,String textDisplay){
        if(location !=null){

            getApp().saveLocationDiemDen(location);
            llAddressDiemDen.setVisibility(View.VISIBLE);
            txtDiemKhachDen.setText(location.getAddr());
            if (getApp().getSettingUser().getSizeDiemDen() != 0) {
                txtDiemKhachDen.setTextSize(getApp().getSettingUser().getSizeDiemDen());
            }
            ((TextView) rootView.findViewById(R.id.txtNumber)).setText(textDisplay);
            updateViewAddress();
            if (getApp().getRootTaxiModel().getThongTinDinhVi() != null) {
                findDirections(getApp().getRootTaxiModel().getThongTinDinhVi().getLat(),
                        getApp().getRootTaxiModel().getThongTinDinhVi().getLng(),
                        location.getLat(),
                        location.getLng(),
                        "driving", true, POLYLINE_DIEMDEN);
            }
            getApp().Logs.writeLog("BookFragment","setupDiemDen","Tai xe tim diem den: "+ new Gson().toJson(location));
        }
    }

    //Danh xoá điểm đến của cuốc xe hiện tại
    private void clearDiemDen() {
        // Removes the destination route and its two markers and drops every stored destination
        // route, so updateViewKhachHang may request one again.
        if (diemdenPolyline != null) {
            diemdenPolyline.remove();
            diemdenPolyline = null;
        }
        placeDienDen = null;
        if (positionCarMarker2 != null)
            positionCarMarker2.remove();
        if (positionDestination != null)
            positionDestination.remove();
        hashMapPolylineDiemDen = new HashMap<>();
    }

    /**
     * Removes the pickup route and its two markers; the next customer snapshot may draw a new one.
     */
    private void clearDiemDon() {
        if (diemdonPolyline != null) {
            diemdonPolyline.remove();
            diemdonPolyline = null;
        }
        if (positionCarMarker1 != null)
            positionCarMarker1.remove();
        if (positionCustomer != null)
            positionCustomer.remove();
    }

    @Override
    public void onDownloadImageCompleted(Bitmap bitmap) {
        // Set even when the download fails, so the image is treated as loaded and not retried by
        // this flag. A screen already closed shows nothing.
        isLoadedImage = true;
        if (getActivity() == null) return;
        if (bitmap != null) {
            imgUser.setImageBitmap(bitmap);
            ((Main) getActivity()).setAvataUser(bitmap);
            getApp().Logs.writeLog("BookFragment","onDownloadImageCompleted","tai hinh tai xe thanh cong");
        } else {
            getApp().Logs.writeLog("BookFragment","onDownloadImageCompleted","tai hinh tai xe khong thanh cong");
        }

    }

    //Hiển thị tốc độ mạng theo thời gian ping tới server
    @Override
    public void onPingServerResult(long result) {
        // Maps the ping time to a label: 100,000 ms or more shows "wait..", 3,000 or more
        // "timeout", over 1,000 slow, 301 to 1,000 medium, the rest fast. 450 ms shows a blue
        // medium label with "(450ms)". The label is set through runOnUiThread, so a worker-thread
        // callback is fine.
        int textcolor;
        String textresult;
        if (result >= MAXTIME) {
            textcolor = Color.GRAY;
            textresult = "wait..";
        } else if (result >= TIMEOUT) {
            textcolor = Color.RED;
            textresult = "timeout";
        } else if (result > 1000L) {
            textcolor = Color.RED;
            textresult = "3G: Chậm(" + result + "ms)";
        } else if (result > 300L && result <= 1000L) {
            textcolor = Color.BLUE;
            textresult = "3G: Trung bình(" + result + "ms)";
        } else {
            textcolor = Color.GREEN;
            textresult = "3G: Nhanh(" + result + "ms)";
        }
        if (getActivity() != null) {
            final String text = textresult;
            final int color = textcolor;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    txtStatus3G.setText(text);
                    txtStatus3G.setTextColor(color);
                }
            });
        }
    }

    //----------------------------------------------------------------------------------------------
    // ALERT LOCATION DIALOG
    //----------------------------------------------------------------------------------------------
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Offers to open the system location settings; the negative button only cancels.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("GPS is settings")
                .setMessage("GPS is not enabled. Do you want open GPS setting?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        getActivity().startActivity(intent);
                        d.dismiss();
                    }
                })
                .setNegativeButton("cancelSCCOnline", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        d.cancel();
                    }
                });
        builder.create().show();
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Brings the screen to the front: resumes the map, frees any route request left in flight,
     * posts command 0 and tells the service the screen is running.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        isBookRunning = true;
        isDirectionFinding = false;
        // Command 0 goes out on each return to the front.
        pushServerCommand(0);
        if (LoadingDialogbySync != null && !LoadingDialogbySync.isShowing()) {
            LoadingDialogbySync.setCancelable(true);
            if(getApp().isKDV() || !getApp().IsSongSong.getValue()) {
                LoadingDialogbySync.show();
            }
        }
        zoomMapByIndex(16);
        ServiceEvent serviceEvent = new ServiceEvent();
        serviceEvent.setCommand(null);
        serviceEvent.setRunning(true);
        // The trip trail is cleared on each return and drawn again from new positions.
        removePolylineTrip();
        EventBus.getDefault().post(serviceEvent);
        if (getApp().getRootTaxiModel() != null && getApp().getRootTaxiModel().getThongTinKhachHang() != null && getApp().getHashMapHoanThanh(getApp().getRootTaxiModel().getThongTinKhachHang().getId())) {
            //Nếu như cuốc xe này hoàn thành thì ẩn
            if (dialogComfirmMoneyMeter != null && dialogComfirmMoneyMeter.isShowing())
                dialogComfirmMoneyMeter.dismiss();
        }
        getApp().Logs.writeLog("BookFragment","onResume()","Úng dung active man hinh");
        checkSettingBattery();
    }

    /**
     * From versions above M, unless the driver chose to skip it, shows the battery sheet while the
     * app is still optimised.
     */
    private void checkSettingBattery() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            String packageName = getActivity().getPackageName();
            PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(packageName) && !getApp().skipBatterySetting.getValue()) {
                getApp().Logs.writeLog("Book","showDialogSettingBatteryOnBottom","Chưa tắt tối ưu pin");
                UtilView.showDialogSettingBatteryOnBottom(getActivity(),getApp());
            }
        }
    }

    /**
     * Tells the service the screen is no longer in front with a running=false event.
     */
    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        isBookRunning = false;//Đừng cho gọi hàm cập nhật bản đồ nữa.
        ServiceEvent serviceEvent = new ServiceEvent();
        serviceEvent.setCommand(null);
        serviceEvent.setRunning(false);
        EventBus.getDefault().post(serviceEvent);
        getApp().Logs.writeLog("BookFragment","onPause()","Úng dung ko active man hinh, chuyen sang service");
    }

    /**
     * Clears the loaded sounds, closes the sync dialog and unhooks the ping listener from Main so
     * results stop coming here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
       HXSound.clear();

       if (LoadingDialogbySync != null && LoadingDialogbySync.isShowing()) {
            LoadingDialogbySync.dismiss();
        }

        ((Main) getActivity()).pingServer.setOnPingServerResult(null);
        getApp().Logs.writeLog("BookFragment","onDestroy()","Da tat úng dung chuyen sang chay service");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The retained fragment gets a new map view with each view, so each one ends with its view.
        mMapView.onDestroy();
        if (LoadingDialogbySync != null && LoadingDialogbySync.isShowing()) {
            LoadingDialogbySync.dismiss();
        }
    }

    /**
     * Only logs the new orientation; the retained instance keeps its state.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d("BookFragment", "da xoan man hinh dung");
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("BookFragment", "da xoan man hinh ngang");
        }
    }

    /**
     * Device local time as day/month/four-digit year, hours and minutes.
     */
    public String getCurentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        return sdf.format(Calendar.getInstance().getTime());
    }

    //Bat dau hien thi Status
    private void setGPS(boolean b) {
        // Hidden in KDV mode. A good fix hides the banner outright and clears the GPS message; a
        // lost fix shows the GPS banner.
        if(getApp().isKDV()){
            txtStatusGPS.setVisibility(View.GONE);
        }
        else {
            txtStatusGPS.setVisibility(View.VISIBLE);
            if (b) {//bât true
                txtStatusGPS.setTextColor(getResources().getColor(R.color.color_indigo));
                txtStatusGPS.setText(getString(R.string.gps_true));
                txtStatusApp.setVisibility(View.GONE);
                closeThongBao(getString(R.string.thongbao_mat_gps));
            } else {
                txtStatusGPS.setTextColor(getResources().getColor(R.color.color_red));
                txtStatusGPS.setText(getString(R.string.gps_false));
                showThongBao(getString(R.string.thongbao_mat_gps));
            }
        }

    }

    /**
     * Hidden in KDV mode; the colour and text follow the GSM flag.
     */
    private void setGSM(boolean b) {
        if(getApp().isKDV()){
            txtStatusGsm.setVisibility(View.GONE);
        }
        else {
            txtStatusGsm.setVisibility(View.VISIBLE);
            if (b) {//bât true
                txtStatusGsm.setTextColor(getResources().getColor(R.color.color_indigo));
                txtStatusGsm.setText(getString(R.string.gsm_true));
            } else {
                txtStatusGsm.setTextColor(getResources().getColor(R.color.color_red));
                txtStatusGsm.setText(getString(R.string.gsm_false));
            }
        }
    }

    /**
     * Only the colour changes across levels 0 to 3; the text is the same for all, and other levels
     * change nothing.
     */
    private void set3G(int level) {
        switch (level) {
            case 0:
                txtStatus3G.setTextColor(getResources().getColor(R.color.color_red));
                txtStatus3G.setText(getString(R.string.internet_out));
                break;
            case 1:
                txtStatus3G.setTextColor(getResources().getColor(R.color.color_orange));
                txtStatus3G.setText(getString(R.string.internet_out));
                break;
            case 2:
                txtStatus3G.setTextColor(getResources().getColor(R.color.color_indigo));
                txtStatus3G.setText(getString(R.string.internet_out));
                break;
            case 3:
                txtStatus3G.setTextColor(getResources().getColor(R.color.color_green));
                txtStatus3G.setText(getString(R.string.internet_out));
                break;
        }
    }

    /**
     * The xeptai button shows only inside a zone; a rank of -1 leaves the previous rank text.
     */
    private void setZone(TaxiModel taxiModel) {
        if (taxiModel.isZone()) {
            btnStateRoiByXeptai.setVisibility(View.VISIBLE);
        } else {
            btnStateRoiByXeptai.setVisibility(View.GONE);

        }
        if(taxiModel.getRank()!=-1){
            txtRank.setText(String.valueOf(taxiModel.getRank()));
        }
    }

    /**
     * Connected shows the configured device name; disconnected shows the red "off" text.
     */
    private void setBluetooth(boolean b) {
        if (b) {//bât true
            txtStatusBluetooth.setTextColor(getResources().getColor(R.color.color_indigo));
            txtStatusBluetooth.setText(getApp().getSetting().getBluetoothName());
        } else {
            txtStatusBluetooth.setTextColor(getResources().getColor(R.color.color_red));
            txtStatusBluetooth.setText(getString(R.string.bluetooth_false));
        }
    }

    /**
     * null or KDV mode hides the label; true shows red "has customer" text and false blue "no
     * customer" text.
     */
    public void setIR(Boolean isIR) {
        if (isIR == null || getApp().isKDV()) {
            //ẩn hồng ngoại
            txtStatusIR.setVisibility(View.GONE);
            txtStatusIR.setText("");
        }
        else {
            txtStatusIR.setVisibility(View.VISIBLE);
            if (isIR) {
                txtStatusIR.setText("Hồng Ngoại: Đang có khách");
                txtStatusIR.setTextColor(ContextCompat.getColor(getContext(),R.color.color_red));
            } else {
                txtStatusIR.setText("Hồng Ngoại: Không khách");
                txtStatusIR.setTextColor(ContextCompat.getColor(getContext(),R.color.color_indigo));
            }
        }

    }

    //Kết thúc hiển thị Status

    //Lấy Config của Server
    private void getConfigParams() {

        // Request with mode 1, the token header and no body or parameters.
        HttpParamsList headers = new HttpParamsList();
        headers.put("token", getApp().Token.getValue());

        String url =  Url.getConfig(getContext());
        RequestServer requestServer = new RequestServer(1, headers, null, null);
        requestServer.setOnResultListener(new RequestServer.ResultServerInterface() {
            @Override
            public void OnResultListener(String result) {
                Log.d("BookFragment", "ket qua cua result " + result);
                if (result != null && getApp()!=null) {
                    ConfigServer configServer = new Gson().fromJson(result, ConfigServer.class);
                    // The tungdiem flag kept locally overrides the value from the server, so a
                    // fresh config never resets it; the first config stored brings the server's.
                    // Command 108 is sent only after the merged config has been stored.
                    if(!getApp().ConfigfromServer.getValue().isEmpty()){
                        configServer.setTungdiem(getApp().getConfigServer().getTungdiem());
                    }

                    getApp().ConfigfromServer.setValue(new Gson().toJson(configServer));
                    pushServerCommand(108);
                }

            }

        });
        requestServer.execute(url);
    }

    //Hien thi so lieu len dong ho tu xa
    private void displayToMeter(TaxiModel taxiModel){
        // Older model path: shows fee, km and formatted wait time only with IsSongSong and
        // Bluetooth state 2; 8,450 m shows 8.45 before formatting.
        if(getApp().IsSongSong.getValue() && taxiModel != null && taxiModel.getStateBT() == 2){
            txtMoneyMeter.setText(UtilView.getFormatNumble().format(taxiModel.getFee()));
            txtDistanceMeter.setText(UtilView.getFormatNumble().format(taxiModel.getDistance() / 1000.0));
            txtTimeWaitMeter.setText(UtilView.formatTimeFromSecond(taxiModel.getTimeWait()));
        }
    }

    /**
     * Shows the meter face in IsSongSong mode outside KDV and hides it otherwise. The wait time is
     * blue while paused and red while counting, and the icon shows whether the data came over
     * Bluetooth or from the cloud.
     */
    private void displayToMeter(ThongTinDongHo thongTinDongHo) {
            if (thongTinDongHo != null && getApp().IsSongSong.getValue() && !getApp().isKDV()) {
                Log.d("BookFragment", "Thong tin dong ho" + new Gson().toJson(thongTinDongHo));
                // Showing meter data also sets the carrying title, including on the offline path.
                setTitle(getActivity().getString(R.string.state_chokhach_title));
                llFaceMeter.setVisibility(View.VISIBLE);
                txtMoneyMeter.setText(UtilView.getFormatNumble().format(thongTinDongHo.getMoney()));
                txtDistanceMeter.setText(UtilView.getFormatNumble1().format(thongTinDongHo.getDistance() / 1000.0));
                txtTimeWaitMeter.setText(thongTinDongHo.getTimeWait());
                if (thongTinDongHo.isStop()) {
                    txtTimeWaitMeter.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.holo_blue_dark));
                } else {
                    txtTimeWaitMeter.setTextColor(ContextCompat.getColor(getActivity(), R.color.material_red));

                }
                if (thongTinDongHo.isDatafFrom()) {
                    imgDataFrom.setImageResource(R.drawable.ic_bluetooth_small);
                } else {
                    imgDataFrom.setImageResource(R.drawable.ic_cloud_small);
                }
            } else {
                llFaceMeter.setVisibility(View.GONE);

            }


    }


}
