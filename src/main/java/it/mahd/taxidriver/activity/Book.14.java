package it.mahd.taxidriver.activity;
import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.github.florent37.expansionpanel.ExpansionLayout;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.huhx0015.hxaudio.audio.HXSound;

import it.mahd.taxidriver.BuildConfig;
import it.mahd.taxidriver.PlaceAutocomplete.AutoCompleteLocation;
import it.mahd.taxidriver.PlaceAutocomplete.CountryPicker;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.event.ServiceEvent;
import it.mahd.taxidriver.model.Command;
import it.mahd.taxidriver.model.ThongTinDinhVi;
import it.mahd.taxidriver.model.ThongTinDongHo;
import it.mahd.taxidriver.model.ThongTinKhachHang;
import it.mahd.taxidriver.model.ThongTinKhachHang2;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.network.PingServer;
import it.mahd.taxidriver.util.UtilView;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

    /**
    * Component UI
    **/
public class Book extends Fragment implements
        LocationListener,
        OnMapReadyCallback,
        View.OnClickListener,
        DownLoadImage.DownloadImageListener,
        PingServer.PingServerListener {

    private ImageButton
    btnNavigationDiemDen,
    btnNavigationDiemDon;

    public boolean isClickSearchAddress;

    private LinearLayout
    llActionCall;

    public ExpansionLayout llInfoCustomer;

    private TextView
    txtDiemKhachDen;

    int i=0;

    public static double moneyFinal=0,distanceFinal=0;

    private boolean
    isEditDiemDen = false;

    @Override
    public void onClick(View v) {
        ServiceEvent myEvent = new ServiceEvent();
        // The click sound plays for every view, including ones the switch ignores.
        HXSound.sound().load(R.raw.next_state).looped(false).play(getActivity());

        switch (v.getId()) {
            case R.id.btn_clear:// Xoá thông tin điểm đến.
                if (null != txtDiemKhachDen) {
                    txtDiemKhachDen.setText("");
                    // The shared flag is reset before the view refresh, so updateViewAddress()
                    // sees destination editing as off.
                    getApp().isEditDiemDen.setValue(false);
                    updateViewAddress();
                    clearDiemDen();
                    getApp().Logs.writeLog("BookFragment","ocClick","Tai xe nhan xoa thong tin diemden");
                }
                break;
            case R.id.search_address:
                searchAddressInMap();
                break;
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
                // Command 22 is sent to the server before the payment check runs, so the
                // end-of-trip request goes out even if the driver later picks "ĐÓNG" in the
                // Viettel Pay dialog.
                pushServerCommand(22);
                getApp().Logs.writeLog("BookFragment","ocClick","Tai xe nhan ket thuc cuoc xe");
                // Every branch of this nesting ends in checkProgessViettelPay(), so the null
                // checks here do not change the outcome; the null handling that matters is inside
                // that method.
                if(getApp().getRootTaxiModel() !=null){
                    if(getApp().getRootTaxiModel().getThongTinDinhVi()!=null && getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo() !=null){
                        if(getApp().getRootTaxiModel().getThongTinKhachHang() != null && getApp().getRootTaxiModel().getThongTinKhachHang().getBangGiaTuyen()!=null){
                            checkProgessViettelPay();
                        }else if(getApp().getRootTaxiModel() != null && (ThongTinKhachHang2)getApp().getRootTaxiModel().getThongTinKhachHang() !=null){
                            checkProgessViettelPay();
                        }else{
                            checkProgessViettelPay();
                        }
                    }else{
                        checkProgessViettelPay();
                    }
                }else{
                    checkProgessViettelPay();
                }

                break;
            case R.id.btn_state_roi_hired:// click hired trạng thái rỗi
                pushServerCommand(102);
                getApp().Logs.writeLog("BookFragment","ocClick","Tai xe nhan hired rỗi (song song)  bat dau cuoc xe");
                break;
            case R.id.btn_state_donkhach_hired:// click hired trạng thái đón khách
                pushServerCommand(102);
                getApp().Logs.writeLog("BookFragment","ocClick","Tai xe nhan hired đón khách (song song)  bat dau cuoc xe");
                break;
            case R.id.btn_state_chokhach_stop:// click stop trạng thái chờ khách
                pushServerCommand(103);
                getApp().Logs.writeLog("BookFragment","ocClick","Tai xe nhan stop đón khách (song song)  bat dau cuoc xe");
                break;
            case R.id.btn_state_roi_donkhach:
                // Command 5 and, further down, command 9 are sent only after the driver confirms
                // in the dialog.
                UtilView.showDialogComfirm(getActivity(),"Thông báo", getString(R.string.thongbao_khachvay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        pushServerCommand(5);
                    }
                });
                break;

            case R.id.ll_nhac_khach:// nhắc khách
                if (getApp().getRootTaxiModel() != null && getApp().getRootTaxiModel().getThongTinKhachHang() != null) {
                    // số lần đang được nhắc.
                    ThongTinKhachHang thongTinKhachHang = getApp().getRootTaxiModel().getThongTinKhachHang();

                    // Counts customer reminders per customer id, stored as a string key. Once a
                    // customer reaches BuildConfig.SO_LAN_NHACKHACH, further reminders are refused
                    // before any command is sent. For example, with a limit of 3, the fourth tap
                    // shows the error dialog and returns.
                    HashMap<String,Integer> hashMap = getApp().getHashMapNhacKhach();
                    if(hashMap !=null){
                        if(hashMap.get(String.valueOf(thongTinKhachHang.getId())) !=null){
                            int solan = hashMap.get(String.valueOf(thongTinKhachHang.getId()));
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
                        // There is no map yet, so a new one starts with this customer at 1
                        // reminder and is saved below.
                        hashMap = new HashMap<>();
                        hashMap.put(String.valueOf(thongTinKhachHang.getId()),1);
                    }
                    getApp().saveHashMapNhacKhach(hashMap);
                }

                // When there is no customer info, the counting above is skipped and the reminder
                // is sent with no limit.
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
                // Customer details are shown only in states 5 and 6. The same check is repeated
                // for the three views that open them.
                if(getApp().getRootTaxiModel() != null && (getApp().getRootTaxiModel().getState()==5 || getApp().getRootTaxiModel().getState()==6)){
                    showInfoCustomer(getApp().getRootTaxiModel().getThongTinKhachHang());
                }
                break;
            case R.id.btnShowInfoCustom://// hiện thị thông tin khách hàng .
                if(getApp().getRootTaxiModel() != null && (getApp().getRootTaxiModel().getState()==5 || getApp().getRootTaxiModel().getState()==6)){
                    showInfoCustomer(getApp().getRootTaxiModel().getThongTinKhachHang());
                }
                break;
            case R.id.llInfoCustomer:
                if(getApp().getRootTaxiModel() != null && (getApp().getRootTaxiModel().getState()==5 || getApp().getRootTaxiModel().getState()==6)){
                    showInfoCustomer(getApp().getRootTaxiModel().getThongTinKhachHang());
                }
                break;
            case R.id.llActionCall:// gọi
                // The root taxi model is not null-checked here or in the pickup navigation case,
                // so a tap with no model will throw.
                ThongTinKhachHang thongTinKhachHang = getApp().getRootTaxiModel().getThongTinKhachHang();
                if(thongTinKhachHang!=null &&thongTinKhachHang.getPhone()!=null && !thongTinKhachHang.getPhone().isEmpty()
                        ){
                    // The call goes ahead only when this customer id is recorded as accepted.
                    // Otherwise the tap does nothing.
                    if(getApp().getHashMapNhanDon(thongTinKhachHang.getId())){
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + thongTinKhachHang.getPhone()));
                        // The permission is checked after the intent is built but before it
                        // starts. Without CALL_PHONE the driver sees a toast and no call is made.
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
                ThongTinKhachHang thongTinKhachHang1=getApp().getRootTaxiModel().getThongTinKhachHang();
                ThongTinDinhVi thongTinDinhVi =getApp().getRootTaxiModel().getThongTinDinhVi();
                if(thongTinKhachHang1 !=null && thongTinDinhVi!=null){
                    if(thongTinKhachHang1.getLocation()!=null){
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?saddr="+thongTinDinhVi.getLat()+","+thongTinDinhVi.getLng()+"&daddr="+thongTinKhachHang1.getLocation().getLat()+","+thongTinKhachHang1.getLocation().getLng()));
                        // This pins the intent to the Google Maps app, so the tap fails when that
                        // app is not installed.
                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        startActivity(intent);
                        getApp().Logs.writeLog("BookFragment","ocClick","Tai xe nhan dieu huong dan duong diem don  http://maps.google.com/maps?saddr="+thongTinDinhVi.getLat()+","+thongTinDinhVi.getLng()+"&daddr="+thongTinKhachHang1.getLocation().getLat()+","+thongTinKhachHang1.getLocation().getLng());
                    }
                }else{
                    Toast.makeText(getActivity(),"Không có thông tin khách hàng vui lòng liên hệ tổng đài để lấy lại thông tin", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btnNavigationDiemDen:
                // The origin is the taxi model's own position, read without a null check on the
                // model. The inner check repeats the outer one.
                if(getApp().getLocationDiemDen()!=null){
                    if(getApp().getLocationDiemDen() !=null){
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
            case R.id.ll_don_khach:
                    UtilView.showDialogComfirm(getActivity(), "Thông báo", "Bạn xác nhận đón được khách!", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    pushServerCommand(9);
                                }
                            });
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
     * Ends a trip. It needs a root taxi model with positioning info; without either, it returns
     * without showing any dialog. When a pending Viettel Pay payment exists, the driver chooses
     * between continuing the payment, closing the dialog, or ending the trip and skipping the
     * payment. Otherwise it goes straight to the meter confirmation.
     */
    private void checkProgessViettelPay(){
        // Stays 0 when there is no customer info, so the pending-payment lookup below then runs
        // with id 0.
        int idCuoc=0;
        if(getApp().getRootTaxiModel() !=null){
            if(getApp().getRootTaxiModel().getThongTinDinhVi()!=null) {

                if (getApp().getRootTaxiModel().getThongTinKhachHang() != null) {
                    idCuoc = getApp().getRootTaxiModel().getThongTinKhachHang().getId();
                    if (getApp().getRootTaxiModel().getThongTinKhachHang().getIdBangGiaTuyen() != 0 && getApp().getRootTaxiModel().getThongTinKhachHang().getBangGiaTuyen() !=null){
                    }
                }
                // The meter info is not null-checked here, so a positioning record without meter
                // data will throw on the next line.
                ThongTinDongHo thongTinDongHo = getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo();
                // These are static fields, so the last trip's figures are shared across every
                // instance of this fragment and outlive it. The "KẾT THÚC" branch for the KDV case
                // reads them back later.
                moneyFinal=thongTinDongHo.getMoney();
                distanceFinal=thongTinDongHo.getDistance();

                // Called for its side effect only, since the return value is dropped.
                // getViettelPayInfo() just below is what decides which dialog appears.
                getApp().getHashMapCommonPay(idCuoc);
                if(getApp().getViettelPayInfo() != null){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AppCompatAlertDialogStyle);
                    builder.setTitle("Thông báo");
                    builder.setMessage("Hệ thống nhận thấy bạn đang có một thanh toán Viettel Pay đang chờ thanh toán chọn \"TIẾP TỤC\" nếu muốn tiếp tục thanh toán. Chọn \"KẾT THÚC\" nếu muốn kết thúc cuốc xe bỏ qua thanh toán");
                    // Cannot be dismissed by back or an outside tap, so the driver has to pick one
                    // of the three buttons.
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
                            // Three paths, checked in this order. A non-KDV parallel unit posts a
                            // raw meter-vacant command on the EventBus. A KDV unit sends the money
                            // and distance cached when this method ran. Any other unit sends the
                            // meter's current values, but only when the meter info still exists;
                            // if it is gone, nothing is sent and the loading dialog stays open.
                            if (!getApp().isKDV() && getApp().IsSongSong.getValue()) {
                                Command command = new Command();
                                command.setCmd("*$$$$$$,METER|VACANT|096#\r\n");
                                EventBus.getDefault().post(command);
                            }else if(getApp().isKDV()) {
                                try {
                                    Log.w("ketthucForce", "gui lenh ket thuc");
                                    JSONObject body = new JSONObject();
                                    // id 0 is sent in both meter-update bodies, whatever the
                                    // trip's id.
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
     * The flag blocks a second autocomplete screen from opening on repeated taps. It is never
     * cleared here, so it has to be reset elsewhere before the search can open again.
     */
    public void searchAddressInMap() {
        if(!isClickSearchAddress) {
            callPlaceAutocompleteActivityIntent();
            isClickSearchAddress=true;
        }
    }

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
               // The picker dialog is closed before the chosen place is shown as the drop-off
               // point.
               countryPicker.dimissDialog();

                showAddressDiemDen(selectedPlace);
                Log.i("TAG_FRAGMENT_BOOK", "Place:" + selectedPlace.toString());
            }
        });

        countryPicker.showDialog(getActivity());
    }
}
