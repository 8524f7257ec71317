package it.mahd.taxidriver.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenritor.network.util.HttpParamsList;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;
import com.huhx0015.hxaudio.audio.HXSound;
import it.mahd.taxidriver.Main;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.event.ServiceEvent;
import it.mahd.taxidriver.model.CircularImageView;
import it.mahd.taxidriver.model.ConfigServer;
import it.mahd.taxidriver.model.ThongTinDongHo;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.network.PingServer;
import it.mahd.taxidriver.network.RequestServer;
import it.mahd.taxidriver.network.TaxiModel;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.util.UtilView;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class Book extends Fragment implements LocationListener,
        OnMapReadyCallback,
        View.OnClickListener, DownLoadImage.DownloadImageListener, PingServer.PingServerListener {
    public static boolean isBookRunning = false;
    MapView mMapView;
    private boolean isDirectionFinding = false;
    private boolean isLoadedImage;
    private Dialog LoadingDialogbySync;
    private Button btnStateRoiByXeptai;
    private ImageView imgDataFrom;
    private CircularImageView imgUser;
    private RelativeLayout rootView;
    private Dialog dialogComfirmMoneyMeter;
    private TextView txtMoneyMeter;
    private TextView txtDistanceMeter;
    private TextView txtTimeWaitMeter;
    private TextView txtStatus3G;
    private TextView txtStatusApp;
    private TextView txtStatusBluetooth;
    private TextView txtStatusGPS;
    private TextView txtStatusGsm;
    private TextView txtStatusIR;
    private Marker positionCarMarker1;//Vị trí xe bắt đầu cuốc
    private Marker positionCarMarker2;
    private Marker positionCustomer;
    private Marker positionDestination; //Vị trí điểm xuống
    private LinearLayout llAddressDiemDen;
    private TextView txtDiemKhachDen;
    private Polyline diemdenPolyline;
    private Polyline diemdonPolyline;
    private HashMap<Integer, Polyline> hashMapPolylineDiemDen = new HashMap<>();//Danh sách đường đi đến điểm đến
    private TextView txtRank;
    private LinearLayout llFaceMeter;
    private Place placeDienDen = null;

    /**
     * Builds the confirm dialog for the button or menu item whose view id is passed in. Ids that
     * appear only in the message switch below get a tailored message, but pressing the positive
     * button for them does nothing beyond closing the dialog.
     */
    private void showConfirmDialog(final int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),
                R.style.AppCompatAlertDialogStyle);
        builder.setTitle("Yêu cầu xác nhận");
        builder.setMessage("Ban chac chan muon thoat khoi che do xep tai");
        builder.setPositiveButton("Xác nhận", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Customer-cancel ids (khachhuy, ll_khach_huy, customer menu) all send command 8.
                // Driver-cancel ids (laixehuy, ll_cancel_cuoc, taixe menu) all send 15. The
                // leave-queue button sends 3. Each then shows the loading dialog until the server
                // answers.
                switch (id) {
                    case R.id.btn_state_xeptai_huyxeptai:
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

        builder.setNegativeButton("Hủy", null);
        // This switch runs after the default message above and replaces it for every listed id.
        // Unlisted ids keep the generic text.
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
        if (place != null) {
            placeDienDen=place ;
            getApp().isEditDiemDen.setValue(true);
            setupDiemDen(new it.mahd.taxidriver.model.Location(place),"");
        }
    }

    public void showAddressDiemDen(it.mahd.taxidriver.model.Location place) {
        if (place != null) {
            getApp().isEditDiemDen.setValue(true);
            setupDiemDen(place,"");
        }
    }

    /**
     * The destination is saved in the app first, so it persists even when no route can be drawn. A
     * route is requested only when a current car position is known.
     */
    private void setupDiemDen(it.mahd.taxidriver.model.Location location,String textDisplay){
        if(location !=null){

            getApp().saveLocationDiemDen(location);
            llAddressDiemDen.setVisibility(View.VISIBLE);
            txtDiemKhachDen.setText(location.getAddr());
            txtDiemKhachDen.setTextSize(getApp().getSettingUser().getSizeDiemDen());
            ((TextView) rootView.findViewById(R.id.txtNumber)).setText(textDisplay);
            updateViewAddress();
            if (getApp().getRootTaxiModel().getThongTinDinhVi() != null) {
                findDirections(getApp().getRootTaxiModel().getThongTinDinhVi().getLat(),
                        getApp().getRootTaxiModel().getThongTinDinhVi().getLng(),
                        location.getLat(),
                        location.getLng(),
                        "driving", true, 1);
            }
            getApp().Logs.writeLog("BookFragment","setupDiemDen","Tai xe tim diem den: "+ new Gson().toJson(location));
        }
    }

    //Danh xoá điểm đến của cuốc xe hiện tại
    private void clearDiemDen() {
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
        // this flag.
        isLoadedImage = true;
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
        // The order of these checks matters because each one only tests a lower bound. Values of
        // 100000 ms or more show "wait..", 3000 to 99999 show timeout, 1001 to 2999 are slow, 301
        // to 1000 are medium, and 300 or less are fast. For example, 450 gives blue "Trung
        // bình(450ms)".
        int textcolor;
        String textresult;
        if (result >= 100000L) {
            textcolor = Color.GRAY;
            textresult = "wait..";
        } else if (result >= 3000L) {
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
        // The ping result can arrive while the fragment is detached, so getActivity() may be null.
        // The views are updated through runOnUiThread because the callback is not guaranteed to
        // run on the main thread.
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
     * Opens the system location settings. The Activity is used because the dialog runs inside the
     * fragment.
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

    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onResume() {
        // Order matters here. isBookRunning is set before the state sync (command 0) so map
        // updates are allowed again, and old trip polylines are removed before the service is told
        // the screen is active.
        super.onResume();
        mMapView.onResume();
        isBookRunning = true;
        isDirectionFinding = false;
        pushServerCommand(0);
        if (LoadingDialogbySync != null && !LoadingDialogbySync.isShowing()) {
            LoadingDialogbySync.setCancelable(true);
            // The sync loading dialog is shown only for KDV or when the parallel meter mode
            // (IsSongSong) is off.
            if(getApp().isKDV() || !getApp().IsSongSong.getValue()) {
                LoadingDialogbySync.show();
            }
        }
        zoomMapByIndex(16);
        ServiceEvent serviceEvent = new ServiceEvent();
        serviceEvent.setCommand(null);
        serviceEvent.setRunning(true);
        removePolylineTrip();
        EventBus.getDefault().post(serviceEvent);
        // If the current customer's trip is already marked complete, any leftover meter
        // confirmation dialog is dismissed on return.
        if (getApp().getRootTaxiModel() != null && getApp().getRootTaxiModel().getThongTinKhachHang() != null && getApp().getHashMapHoanThanh(getApp().getRootTaxiModel().getThongTinKhachHang().getId())) {
            //Nếu như cuốc xe này hoàn thành thì ẩn
            if (dialogComfirmMoneyMeter != null && dialogComfirmMoneyMeter.isShowing())
                dialogComfirmMoneyMeter.dismiss();
        }
        getApp().Logs.writeLog("BookFragment","onResume()","Úng dung active man hinh");
        checkSettingBattery();
    }

    /**
     * Build.VERSION.SDK_INT greater than M means API 24 or newer. The battery-optimisation prompt
     * is skipped when the app is already exempt or the user chose to skip it.
     */
    private void checkSettingBattery() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            String packageName = getActivity().getPackageName();
            PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(packageName) && !getApp().skipBatterySetting.getValue()) {
                getApp().Logs.writeLog("Book","showDialogSettingBatteryOnBottom","Chưa tắt tối ưu pin");
                UtilView.showDialogSettingBatteryOnBottom(getActivity(),getApp());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        // The service is told the screen is inactive, so it takes over from the fragment.
        isBookRunning = false;//Đừng cho gọi hàm cập nhật bản đồ nữa.
        ServiceEvent serviceEvent = new ServiceEvent();
        serviceEvent.setCommand(null);
        serviceEvent.setRunning(false);
        EventBus.getDefault().post(serviceEvent);
        getApp().Logs.writeLog("BookFragment","onPause()","Úng dung ko active man hinh, chuyen sang service");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
       HXSound.clear();

       // The sync dialog is dismissed here, as well as in onDestroyView, so it never outlives the
       // window it belongs to.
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
        if (LoadingDialogbySync != null && LoadingDialogbySync.isShowing()) {
            LoadingDialogbySync.dismiss();
        }
    }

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
     * Returns local time such as "05/03/2020 14:07" (day/month/year, 24-hour).
     */
    public String getCurentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        String mydate = sdf.format(Calendar.getInstance().getTime());
        return mydate;
    }

    //Bat dau hien thi Status
    private void setGPS(boolean b) {
        // KDV users never see the GPS status. A working GPS also hides the app status line and
        // closes the lost-GPS notice.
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
     * Levels 0 to 3 change only the colour, from red through orange and indigo to green. The text
     * stays the same. Any other level leaves the view untouched.
     */
    private void set3G(int lever) {
        switch (lever) {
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

    private void setZone(TaxiModel taxiModel) {
        if (taxiModel.isZone()) {
            btnStateRoiByXeptai.setVisibility(View.VISIBLE);
        } else {
            btnStateRoiByXeptai.setVisibility(View.GONE);

        }
        // A rank of -1 leaves the previously displayed rank in place.
        if(taxiModel.getRank()!=-1){
            txtRank.setText(String.valueOf(taxiModel.getRank()));
        }
    }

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
     * A null value means there is no IR sensor state, so the line is hidden just as it is for KDV.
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

        HttpParamsList headers = new HttpParamsList();
        headers.put("token", getApp().Token.getValue());

        String url =  Url.getConfig(getContext());
        RequestServer requestServer = new RequestServer(1, headers, null, null);
        requestServer.setOnResultListener(new RequestServer.ResultServerInterface() {
            @Override
            public void OnResultListener(String result) {
                Log.d("BookFragment", "ket qua cua result " + result);
                // A null result or a missing app context leaves the stored config unchanged.
                if (result != null && getApp()!=null) {
                    ConfigServer configServer = new Gson().fromJson(result, ConfigServer.class);
                    // The tungdiem flag kept locally overrides the value from the server, so a
                    // fresh config never resets it. Command 108 is sent only after the merged
                    // config has been stored.
                    if(getApp().getConfigServer()!=null){
                        boolean temp = getApp().getConfigServer().getTungdiem();
                        configServer.setTungdiem(temp);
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
        if(getApp().IsSongSong.getValue() && taxiModel != null && taxiModel.getStateBT() == 2){
            txtMoneyMeter.setText(UtilView.getFormatNumble().format(taxiModel.getFee()));
            txtDistanceMeter.setText(UtilView.getFormatNumble().format(taxiModel.getDistance() / 1000.0));
            txtTimeWaitMeter.setText(UtilView.formatTimeFromSecond(taxiModel.getTimeWait()));
        }
    }

    /**
     * Shows the remote meter only in parallel mode and when the user is not KDV. Otherwise the
     * whole meter panel is hidden.
     */
    private void displayToMeter(ThongTinDongHo thongTinDongHo) {
            if (thongTinDongHo != null && getApp().IsSongSong.getValue() && !getApp().isKDV()) {
                Log.d("BookFragment", "Thong tin dong ho" + new Gson().toJson(thongTinDongHo));
                setTitle(getActivity().getString(R.string.state_chokhach_title));
                llFaceMeter.setVisibility(View.VISIBLE);
                txtMoneyMeter.setText(UtilView.getFormatNumble().format(thongTinDongHo.getMoney()));
                // Metres are converted to kilometres here, for example 1234 becomes 1.234 before
                // formatting.
                txtDistanceMeter.setText(UtilView.getFormatNumble1().format(thongTinDongHo.getDistance() / 1000.0));
                txtTimeWaitMeter.setText(thongTinDongHo.getTimeWait());
                // Blue wait time means the meter is stopped and red means it is running.
                if (thongTinDongHo.isStop()) {
                    txtTimeWaitMeter.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.holo_blue_dark));
                } else {
                    txtTimeWaitMeter.setTextColor(ContextCompat.getColor(getActivity(), R.color.material_red));

                }
                // The icon shows whether the meter data came over Bluetooth or from the server.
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
