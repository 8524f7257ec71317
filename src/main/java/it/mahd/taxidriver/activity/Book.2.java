package it.mahd.taxidriver.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.github.florent37.expansionpanel.ExpansionLayout;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import it.mahd.taxidriver.Main;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.model.AppConfig;
import it.mahd.taxidriver.model.CircularImageView;
import it.mahd.taxidriver.model.DieuXeDialog;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.network.DownloadText;
import it.mahd.taxidriver.network.PingServer;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.util.Controllers;
import it.mahd.taxidriver.util.SlidetoSelect.UnlockBar;
import it.mahd.taxidriver.util.Util;
import it.mahd.taxidriver.util.UtilView;
import it.mahd.taxidriver.util.widget.androidtagview.TagContainerLayout;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import org.greenrobot.eventbus.EventBus;

/**
 * Màn hình hành trình của tài xế
 */
public class Book extends Fragment implements LocationListener, OnMapReadyCallback, View.OnClickListener, DownLoadImage.DownloadImageListener, PingServer.PingServerListener {

    /* Khai bao cong viec
        -----
        Điều khiển hiển thị màn hình
     */
    public ExpansionLayout llInfoCustomer;
    private View viewVi, view1;
    private RelativeLayout cardViewInfoCustomer;
    private CardView cardView;
    private LinearLayout llDonKhach, llActionCall, llNhacKhach, llCancelByCustomer, llCancel, llAddressDiemDon, llAddressDiemDen, llStatusConnect, llInfoDriver, llControlKhachHang, llFaceMeter;
    private ViewFlipper switcherState;
    private CardView cardViewAddress;
    private View viewAddress;
    private LinearLayout cvInfoDriver;
    private UnlockBar unlockBar;
    private boolean isEditDiemDen = false;
    /*
    --------
        Giao dien
     */
    private ExpansionLayout expansionLayout;
    private TextView txtViTien, txtVote, txtHuyCuoc, txtNhanCuoc, txtMoneyMeter, txtDistanceMeter, txtTimeWaitMeter, txtContentDonKhach,
            txtDiemKhachDen, txtRank, txtName, txtNote, txtStatus3G, txtStatusGPS, txtStatusGsm, txtPhoneNumber;
    private AutofitTextView txtUserName, txtSoTai;
    private LinearLayout llStatusCustomer;
    private TextView txtStatusBluetooth, txtStatusApp, txtStatusIR; // Trang thai Bluetooth
    private TextView txtMarquee;
    private ImageView imgDataFrom;
    private CircularImageView imgUser;
    private TagContainerLayout tagGroup;
    private Button btnStateRoiByBaoban, btnStateRoiByKhachvay, btnStateRoiByXeptai, btnStateBanByHuybaoban, btnStateXeptaiByHuyxeptai, btnStateXeptaiByKhachvay, btnStateDonkhachByDonduockhach, btnStateDonkhachByNhackhach, btnStateDonkhachByKhachhuy, btnStateDonkhachByLaixehuy, btnStateChokhachByKetthuc, btnStateChokhachStop, btnStateDonkhachByHired, btnHired, btnDonKhach;
    private ImageButton btnClearAddress, btnNavigationDiemDon, btnNavigationDiemDen;
    /*
    -----------
     Các Popup Dialog
     */
    private Dialog dialogLoading, loadingTinhLai;
    private Dialog LoadingDialogbySync; // Dialog khi đồng bộ dữ liệu
    private Dialog infoCuocDialog;
    private DieuXeDialog DieuxeDialog;
    private RelativeLayout rootView;
    private boolean isDirectionFinding = false;
    private ActionBar actionBar;
    private int heightCustome;
    SharedPreferences pref;
    Controllers conf = new Controllers();
    private UtilView utilView = new UtilView();
    Handler handlerDismissDialog = new Handler();
    Runnable runnableDismissDialog = new Runnable() {

        @Override
        public void run() {
            // This runs later through the handler, possibly after the dialog was dismissed or
            // never created. The null and isShowing checks keep it from dismissing twice or
            // hitting a null reference.
            if (dialogLoading != null && dialogLoading.isShowing())
                dialogLoading.dismiss();

        }
    };
    private boolean isLoadedImage;
    /*
    ----------------
       Khai báo map
     */
    MapView mMapView;
    private List<Marker> listStopPoint = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("BookFragment", "khoi tao lai ui");
        // inflate and return the layout
        View v = inflater.inflate(R.layout.book_new, container,
                false);
        // With a retained instance the fragment object survives recreation of the activity, but
        // onCreateView still runs again. All view fields here are reassigned on every call.
        setRetainInstance(true);
        // Giữ fragment khi activity được tạo lại
        rootView = (RelativeLayout) v.findViewById(R.id.root_view);
        actionBar = ((Main) getActivity()).getSupportActionBar();
        setTitle("XE SẴN SÀNG ĐÓN KHÁCH");
        switcherState = (ViewFlipper) v.findViewById(R.id.switcher_state);
        pref = getActivity().getSharedPreferences("AppTaxiDriver", Context.MODE_PRIVATE);
        mMapView = (MapView) v.findViewById(R.id.mapView);
        txtStatus3G = (TextView) v.findViewById(R.id.txt_status_3g);
        txtStatusGPS = (TextView) v.findViewById(R.id.txt_status_gps);
        txtStatusGsm = (TextView) v.findViewById(R.id.txt_status_gsm);
        txtStatusBluetooth = (TextView) v.findViewById(R.id.txt_status_blutooth);
        txtStatusIR = (TextView) v.findViewById(R.id.txt_status_IR);
        txtStatusIR.setVisibility(View.GONE);

        // The Bluetooth status is shown only when the Bluetooth setting is on and isKDV() is
        // false. Otherwise it is hidden.
        if (getApp().getSetting().isUseBluetooth() && !getApp().isKDV()) {
            txtStatusBluetooth.setVisibility(View.VISIBLE);
        } else {
            txtStatusBluetooth.setVisibility(View.GONE);
        }
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "digital.ttf");
        txtMarquee = (TextView) rootView.findViewById(R.id.TextView03);
        txtMarquee.setSelected(true);
        txtMoneyMeter = (TextView) rootView.findViewById(R.id.txt_money_meter);
        imgDataFrom = (ImageView) rootView.findViewById(R.id.imgDataFrom);
        txtMoneyMeter.setTypeface(font);
        txtDistanceMeter = (TextView) rootView.findViewById(R.id.txt_distance_meter);
        txtDistanceMeter.setTypeface(font);
        txtTimeWaitMeter = (TextView) rootView.findViewById(R.id.txt_time_meter);
        txtTimeWaitMeter.setTypeface(font);

        btnHired = (Button) rootView.findViewById(R.id.btn_state_roi_hired);
        btnDonKhach = (Button) rootView.findViewById(R.id.btn_state_roi_donkhach);
        btnHired.setVisibility(View.GONE);
        btnDonKhach.setVisibility(View.GONE);
        llFaceMeter = (LinearLayout) v.findViewById(R.id.ll_face);
        llFaceMeter.setVisibility(View.GONE);
        btnHired.setOnClickListener(this);
        btnDonKhach.setOnClickListener(this);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        }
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
        expansionLayout.addListener(new ExpansionLayout.Listener() {
            @Override
            public void onExpansionChanged(ExpansionLayout expansionLayout, boolean expanded) {
                if (expanded) {
                    v.findViewById(R.id.llRootControl).setVisibility(View.GONE);
                    // The header text depends on IsSongSong and on the expanded state. When
                    // expanded, the control row llRootControl is hidden to make room.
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
        // Spaces in the model name become underscores, because the name is part of the image file
        // name. For example, model "Vios G" with the unit from sotai gives
        // "banggia_<unit>_Vios_G.png.jpg".
        String model = getApp().getSetting().getModel().replace(" ", "_");
        String sotai = getApp().getSetting().getSotai();
        Log.d("BookFragment", "url la: " + Url.getImageUrl("banggia_" + Util.splitSoTaiToDonVi(sotai) + "_" + model + ".png.jpg"));
        // This entry is dropped from Picasso's cache before any load. The load below also skips
        // both the network and memory caches, so a changed price table on the server shows at
        // once.
        Picasso.with(getActivity())
                .invalidate(Url.getImageUrl("banggia_" + Util.splitSoTaiToDonVi(sotai) + "_" + model + ".png.jpg"));
        // The price table image is loaded only for non-KDV drivers with IsSongSong set. It stays
        // in its layout-default visibility otherwise.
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
        viewAddress = (View) v.findViewById(R.id.viewAddress);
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
        /*
       Slide qua xac nhan khach lên xe
     */
        if (unlockBar != null)
            unlockBar.setOnUnlockListener(new UnlockBar.OnUnlockListener() {

                @Override
                public void onUnlock() {
                    // The bar's label text is the only thing that picks between the two actions.
                    // Confirming that the customer is on board needs the label to equal
                    // R.string.unlock_instructions exactly, and any other label ends the trip.
                    // Changing that string resource or the label changes which branch runs.
                    if (unlockBar.getTextLabel().equals(getString(R.string.unlock_instructions))) {   // Cho xac nhan khach len xe
                        Log.d("BookFragment", "da unlock bat dau cuoc");
                        // Two server commands are sent back to back, 9 and then 105, before the
                        // waiting dialog appears. The order of the two calls is kept as written.
                        pushServerCommand(9);
                        pushServerCommand(105);
                        // The dialog is not cancellable, so it blocks the screen until
                        // runnableDismissDialog or other code closes it.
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
            public void onClick(View arg0) {
                // Clearing the destination resets the edit flag and the saved location before the
                // view is refreshed. updateViewAddress and clearDiemDen then see the cleared
                // state.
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
        // The customer card starts invisible rather than gone, so it still takes part in layout
        // and gets a height. It becomes visible only once a layout pass reports a height above 0.
        cardViewInfoCustomer.setVisibility(View.INVISIBLE);

        cardViewInfoCustomer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // The listener is never removed, so this runs on every global layout pass.
                // heightCustome always holds the latest measured height.
                heightCustome = cardViewInfoCustomer.getHeight();
                if (heightCustome > 0)
                    cardViewInfoCustomer.setVisibility(View.VISIBLE);
            }
        });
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
        // MapView needs the lifecycle calls forwarded by hand. onCreate must come before
        // getMapAsync, and onResume is called here so the map draws at once.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();// needed to get the map to display immediately
        try {
            // Any failure while initializing maps is only printed, and getMapAsync still runs
            // after it.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMapView.getMapAsync(this);
        // Khởi tạo dialog thông tin cước
        infoCuocDialog = null;

        LoadingDialogbySync = utilView.DialogLoadingWithContent(getString(R.string.dialog_loading_sync_content), getActivity());
        loadingTinhLai = UtilView.getDialogLoadingDot(getActivity());
        /*
        * Khởi tạo giá trị mặc định cho các biến để bắt đầu vào màn hình book
        * */
        isLoadedImage = false;
        isDirectionFinding = false;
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
                // stored. Only fields known to AppConfig are kept in the saved value.
                AppConfig appConfig = new Gson().fromJson(result, AppConfig.class);
                getApp().AppConfig.setValue(new Gson().toJson(appConfig));
            }
        }).execute(Url.getImageUrl("DriverAppConfig.json.jpg"));

        ((Main) getActivity()).pingServer.setOnPingServerResult(this);
        // This runs last, so its visibility choices override those made earlier in this method.
        setDefaultView();

        return v;
    }

    /**
     * Set lại view mặc định của màn hình book
     */
    private void setDefaultView() {
        // KDV drivers have llInfoDriver hidden. Others have cvInfoDriver hidden instead, with a
        // null check because that view may be absent from the layout.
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
        // isIgnoringBatteryOptimizations exists only from API 23, hence the version guard. Any
        // failure, such as no activity handling the request, is only printed.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                String packageName = getActivity().getPackageName();
                PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
                if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
                    // The request screen needs the "package:" URI of this app.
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
        // This is shown once, guarded by the isWhatNew flag that is set right after. The array
        // items are joined with no separator.
        if (!getApp().isWhatNew.getValue()) {
            String[] items = getActivity().getResources().getStringArray(R.array.what_new);
            String content = "";
            for (String item : items) {
                content += item;
            }
            new UtilView();
            UtilView.showDialogWithContent(getContext(), "Có gì mới?", content);
            getApp().isWhatNew.setValue(true);
        }
    }

    /**
     * Hiển thị dialog loading và yêu cầu chờ đợi
     */
    private void showDialogLoading() {
        // The dialog is created once and reused by later calls.
        if (dialogLoading == null) {
            dialogLoading = UtilView.getDialogLoadingDot(getContext());
            dialogLoading.setCancelable(false);
        }
        dialogLoading.show();
        // The dismiss is posted on every call, so repeated calls queue several runnables. The
        // earliest one can close a dialog that a later call just reopened. Unless the delay is
        // cancelled elsewhere, the dialog closes by itself at most 10 000 ms (10 s) after it is
        // shown.
        handlerDismissDialog.postDelayed(runnableDismissDialog, 10000);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop, so events reach this fragment only
        // while it is started.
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

}
