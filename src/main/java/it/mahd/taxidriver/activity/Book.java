package it.mahd.taxidriver.activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.github.florent37.expansionpanel.ExpansionLayout;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import it.mahd.taxidriver.model.CircularImageView;
import it.mahd.taxidriver.model.DieuXeDialog;
import it.mahd.taxidriver.model.ResultSCCCardModel;
import it.mahd.taxidriver.network.DieuXeModel;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.network.PingServer;
import it.mahd.taxidriver.network.TaxiModel;
import it.mahd.taxidriver.util.AudioPlayer;
import it.mahd.taxidriver.util.Controllers;
import it.mahd.taxidriver.util.LocationMarker;
import it.mahd.taxidriver.util.ServerRequest;
import it.mahd.taxidriver.util.SlidetoSelect.UnlockBar;
import it.mahd.taxidriver.util.UtilView;
import it.mahd.taxidriver.util.widget.androidtagview.TagContainerLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * The fragment is its own location, map-ready, click, image-download and ping listener. Each
 * callback arrives on whichever thread its source uses, so keep view changes on the main thread.
 */
public class Book extends Fragment implements LocationListener, OnMapReadyCallback, View.OnClickListener, DownLoadImage.DownloadImageListener, PingServer.PingServerListener {

    /**
     * Used to tell the two route polylines apart: 0 for diemdon, 1 for diemden. The same split
     * appears in hashMapPolylineDiemDon and hashMapPolylineDiemDen.
     */
    public static final int POLYLINE_DIEMDON = 0;
    public static final int POLYLINE_DIEMDEN = 1;
    //================================================================================================
    public static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
    /**
     * Status codes are plain ints within one number space. Keep new codes distinct from these
     * values where they are compared to each other.
     */
    public static final int CAP_NHAT = 100;  //TAI Xe Trong Ca
    public static final int XEP_TAI = 3;  //Xep Tai
    public static final int DANG_DON_KHACH = 5;  //CO Khach
    public static final int DANG_CHO_KHACH = 6;  //KHONG Khach
    public static final int NHAN_DIEU_XE = 4;
    /**
     * Bundle/Intent key for serialized data. The sender and the receiver must use this same
     * string.
     */
    public static final String KEY_PUT = "serialize_data";

    public static final int BAN = 2;
    public static final int DANG_XUAT = 0;
    public static final int TUNG_DIEM_SUCCESS = 101;
    public static final int TUNG_DIEM_FAILURE = 102;

    private static final String TAG_XACNHAN_DON = "xac_nhan_don_khach";
    public static final int ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS = 3;
    /**
     * 5 * 60 * 1000 = 300000 ms, so five minutes.
     */
    public static final int DIM_TIME_DELAY_SCREEN = 5 * 60 * 1000;
    public static final int ROI = 1;
    /**
     * Static fields outlive this fragment instance and are shared by every Book instance. They
     * keep their values across fragment re-creation until the process ends.
     */
    public static boolean isBookRunning = false;
    /**
     * In milliseconds: 3000 ms is three seconds.
     */
    static final int TIMEOUT = 3000;//3S
    static final int MAXTIME = 100000;
    public static double distanceFinal = 0;
    public static double moneyFinal = 0;
    /**
     * Static, so the current cuoc stays visible to any Book instance. It is never cleared by this
     * class's own lifecycle code.
     */
    private static DieuXeModel curentCuoc = null;
    private static final String TAG = "BookFragment";
    private static final int SCAN_QR_CODE = 1;
    public AudioPlayer audio;
    public boolean isClickSearchAddress = false;
    //Google map
    Marker mPositionMarker;
    private Location oldLocationPolyline;
    MapView mMapView;
    private int height;
    private int width;
    private int heightCustome;
    private RelativeLayout cardViewInfoCustomer;
    private LinearLayout llActionCall, llInfoDriver, llEstimateMoney, llCancel, llCancelByCustomer;
    private CardView cardView, cardViewAddress;
    private TextView txtRank, txtSubTitle1, txtSubTitle2, txtMoneyMeter,
            txtStartTime, txtTimeTrip, txtEndAddress, txtStatus3G, txtStatusApp, txtStatusBluetooth,
            txtStatusGPS, txtStatusIR, txtStatusGsm, txtDiemKhachDen, txtTimeWaitMeter, txtDistanceMeter,
            txtViTien, txtPromotionMoney, txtMarquee, txtDonVi1, txtDonVi2, txtContentDonKhach,
            txtCuocDuocNhan, txtHuyCuoc, txtNhanCuoc, txtName, txtNow, txtNote, txtVote, txtEstimateMoney;
    private AutofitTextView txtSoTai, txtNetMoney;
    private EditText txtMeterMoney;
    private CircularImageView imgUser;
    private ImageView imgDataFrom;
    public ExpansionLayout llInfoCustomer;
    private ExpansionLayout expansionLayout;
    private LinearLayout llDetailTuyen, llNhacKhach, llControlKhachHang, llStatusCustomer, llStatusConnect,
            llFaceMeter, llAddressDiemDon, llAddressDiemDen, llDonKhach;
    private LinearLayout cvInfoDriver;
    private Button btnDonKhach;
    private ImageButton btnClearAddress, btnNavigationDiemDen, btnNavigationDiemDon;
    private ViewFlipper switcherState;
    private Button btnStateDonkhachByHired, btnStateDonkhachByNhackhach, btnStateDonkhachByLaixehuy, btnStateDonkhachByKhachhuy,
            btnStateDonkhachByDonduockhach, btnStateChokhachStop, btnStateChokhachByKetthuc, btnStateXeptaiByHuyxeptai,
            btnStateXeptaiByKhachvay, btnStateRoiByXeptai, btnStateRoiByKhachvay, btnStateRoiByBaoban, btnStateBanByHuybaoban,
            btnHired, btnStateDieuxeByTuchoi, btnStateDieuxeByNhandiem;
    private TagContainerLayout tagGroup;
    private ListView listView;
    private Marker positionCustomer, positionDestination, positionCarMarker1, positionCarMarker2;
    private Polyline diemdonPolyline, diemdenPolyline;
    private TaxiModel OldTaximodel;
    SharedPreferences pref;
    Controllers conf = new Controllers();
    ServerRequest sr = new ServerRequest();
    private UtilView utilView = new UtilView();

    //Dialog
    private DieuXeDialog DieuxeDialog;
    private UnlockBar unlockBar;
    private Dialog infoCuocDialog, infoTuyenDialog, dialogLoading, dialogLostConect, loadingTinhLai,
            LoadingDialogbySync, dialogComfirmMoneyMeter;
    private ActionBar actionBar;
    private List<LatLng> position;
    private RelativeLayout rootView;
    private View view1, v, viewAddress, viewVi;
    private LatLng addressDonKhach;
    private LatLng addressLatLong;
    private LocationManager locManager;
    private CameraPosition cameraPosition;

    private boolean isShowed = false;
    Handler handlerDismissDialog = new Handler();
    String test = "";
    /**
     * Posted on handlerDismissDialog to close the loading dialog later. The null and isShowing
     * checks let it run harmlessly if the dialog was never created or is already closed.
     */
    Runnable runnableDismissDialog = new Runnable() {
        @Override
        public void run() {
            if (dialogLoading != null && dialogLoading.isShowing()) {
                dialogLoading.dismiss();
            }
        }
    };

    /**
     * 600000 ms, so ten minutes, twice DIM_TIME_DELAY_SCREEN.
     */
    private static final int DIM_TIME_DELAY = 600000;
    private String timeInfoServer = "";
    private GoogleMap mMap;
    private UiSettings mUiSettings;

    String currentAddress = "";
    private AutofitTextView txtUserName;
    private TextView txtPhoneNumber;
    /**
     * This holds the four-character text "null", not a null reference, so a null check on it is
     * never true.
     */
    private String oldInfo = "null";
    /**
     * Starts as the empty string, so it is never null before the first assignment.
     */
    private String oldIdCuoc = "";
    /**
     * Both update flags start true, so the first pass through the info update runs.
     */
    private boolean isUpdateInfoCuoc = true;
    private LatLngBounds latlngBounds;
    private int idCuocDiemDen;
    private int idThongbao;
    public boolean isShowDialogPayOnline = false;
    public int idCuocDialogPayOnline;
    public Dialog dialogPayOnline;
    public double discountDialogPayOnline;
    public long timeoutDialogPayOnline;
    /**
     * Keyed by an int id. A put with an existing id replaces the older entry.
     */
    public HashMap<Integer, ResultSCCCardModel> listQRCode = new HashMap<>();
    private boolean isUpdateInfoTuyen = true;
    private boolean isDirectionFinding = false;
    /**
     * Stop-point markers are held here so they can be removed from the map together later.
     */
    private List<Marker> listStopPoint = new ArrayList<>();
    private HashMap<Integer, Polyline> hashMapPolylineDiemDon = new HashMap<>();
    private HashMap<Integer, Polyline> hashMapPolylineDiemDen = new HashMap<>();
    private int type = 0;
    private int idCuoc;
    private LocationMarker locationMarker = new LocationMarker();
    private float lastRorate = 0;
    int i = 0;
    /**
     * Polylines added to the map stay drawn until remove() is called on them. Dropping them from
     * this list alone does not clear them from the map.
     */
    ArrayList<Polyline> listPolyline = new ArrayList<>();
    private List<Polyline> listPolylineTrip = new ArrayList<>();
    private boolean isAnimating = false;
    Handler handlerResetMapIdle = new Handler();
    /**
     * Marks the map idle once the delayed post fires. isMapIdle starts false and stays false until
     * this runs at least once.
     */
    Runnable runnableResetMapIdle = new Runnable() {
        @Override
        public void run() {
            isMapIdle = true;
        }
    };
    private boolean isMapIdle = false;
    private boolean isMapReady = false;
    private Place placeDienDen = null;
    private boolean isEditDiemDen = false;
    private CountDownTimer countTimer;
    //Thông tin cước khách hàng
    public double moneyDialogPayOnline;
    public int typeThanhToan;

    /**
     * Applies only when the hard-brightness setting is on; otherwise this does nothing. It reads
     * getActivity(), so call it only while the fragment is attached. Android treats
     * screenBrightness 0..1 as a fixed level and a negative value as the system default.
     */
    public void setScreenBrightess(float brightess) {
        if (getApp().getSetting().isHardScreenBrightess()) {
            WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
            layoutParams.screenBrightness = brightess;
            // An exact 0 also sets window alpha to 0, so the whole window turns fully transparent
            // as well as dark. Any other value, even 0.01, restores alpha to 1. A later call with
            // a non-zero value is the only way back from the transparent state.
            if (brightess == 0) {
                layoutParams.alpha = 0;
            } else {
                layoutParams.alpha = 1;
            }
            // The attributes must be set back on the window for the changed brightness and alpha
            // to take effect.
            getActivity().getWindow().setAttributes(layoutParams);
        }
    }

    private boolean isLoadedImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, as Fragment requires. The fixed route is then parsed
        // again on every creation, so rotation or re-creation rebuilds the list. Each line is
        // "longitude ; latitude", the reverse of LatLng's (latitude, longitude) order, so the
        // parser must swap them. Nearly identical consecutive points are kept as separate entries.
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


}
