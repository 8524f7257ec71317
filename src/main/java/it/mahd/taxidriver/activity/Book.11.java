package it.mahd.taxidriver.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationListener;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.model.BangGiaTuyen;
import it.mahd.taxidriver.model.CuocVangLaiVer2;
import it.mahd.taxidriver.model.CustomeAddress;
import it.mahd.taxidriver.model.DetailTuyenModel;
import it.mahd.taxidriver.model.DiaChiBatDau;
import it.mahd.taxidriver.model.DiaChiKetThuc;
import it.mahd.taxidriver.model.Point;
import it.mahd.taxidriver.model.ThongTinDongHo;
import it.mahd.taxidriver.model.ThongTinKhachHang;
import it.mahd.taxidriver.network.ConditionModel;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.network.PingServer;
import it.mahd.taxidriver.util.Geocode;
import it.mahd.taxidriver.util.NumberTextWatcherNew;
import it.mahd.taxidriver.util.Util;
import it.mahd.taxidriver.util.UtilView;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import me.grantland.widget.AutofitTextView;

/**
 * Fragment that shows a route-tariff trip summary dialog, recomputes the fare as the distance
 * changes, and hands off to trip ending or online payment.
 */
public class Book extends Fragment implements LocationListener,OnMapReadyCallback,View.OnClickListener ,DownLoadImage.DownloadImageListener, PingServer.PingServerListener{
    private TextView txtEndAddress;
    private EditText txtMeterMoney;
    private AutofitTextView   txtNetMoney;
    private TextView txtNow,txtTimeTrip, txtStartTime ;
    private Dialog infoTuyenDialog;
    private LinearLayout llDetailTuyen;
    private View v;
    private  boolean isUpdateInfoTuyen = true;
    int i = 0;


    /**
     * Builds and shows the route detail dialog for one customer trip. The distance comes from the
     * meter in metres and is shown and priced in km.
     */
    public void showDetailTuyen(final ThongTinKhachHang cuocKhachHang, ThongTinDongHo thongTinDongHo) {
        // Falls back to an empty Point when nothing is stored, so later code never sees null here.
        Point point = getApp().restoreDiemDau();
        if (point == null) {
            point = new Point();
        }

        infoTuyenDialog = new Dialog(getContext());
        infoTuyenDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoTuyenDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        infoTuyenDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        v = LayoutInflater.from(getContext()).inflate(R.layout.detail_tuyen, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.parent_linear_layout);
        infoTuyenDialog.setContentView(v);
        infoTuyenDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The dialog is not cancelable, so only the cancel, confirm or pay buttons close it.
        infoTuyenDialog.setCancelable(false);

        txtNetMoney = (AutofitTextView) infoTuyenDialog.findViewById(R.id.txt_money_detail);
        txtMeterMoney = (EditText) infoTuyenDialog.findViewById(R.id.txt_money_meter);
        txtMeterMoney.setEnabled(false);

        // Reset on every open. The meter text watcher clears it while the driver is editing by
        // hand.
        isUpdateInfoTuyen = true;
        // With a Bluetooth meter connected, the distance comes from the meter and is not editable.
        // Without one, the driver types it.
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

        // The initial visibility of the detail rows follows the button label, so the label and the
        // panel always agree.
        if (btnChiTiet.getText().equals(getString(R.string.chi_tiet))) {
            llDetailTuyen.setVisibility(View.GONE);

        } else {
            llDetailTuyen.setVisibility(View.VISIBLE);
        }

        btnChiTiet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the panel and swaps the label between "chi_tiet" and "dong_chi_tiet".
                // The label itself is the state.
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
        txtUserName.setText(cuocKhachHang.getBangGiaTuyen().getTenTuyen());
        txtNow.setText(UtilView.getCurentTimeÌnfo2());
        it.mahd.taxidriver.model.Location startLocation = new it.mahd.taxidriver.model.Location();
        // Defaults to now. It is replaced below if a stored meter record for this trip is found.
        String startTime = UtilView.getCurentTimeÌnfoServer();

        HashMap<String, ThongTinDongHo> hashMapTTDH = getApp().getHashMapTTDH();
        if (hashMapTTDH != null) {

            // The stored meter record is looked up in priority order: the customer id when the
            // customer has a pickup address, else the meter's own trip id, else the key "0". The
            // first branch taken decides the key even if its lookup finds nothing.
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
        // The start address stays blank when no stored location or address exists.
        if (startLocation != null && startLocation.getAddr() != null) {
            txtStartAddress.setText(startLocation.getAddr());
        }
        txtStartTime.setText(UtilView.StringDateToTring(startTime));

        txtEndTime.setText(UtilView.getCurentTime_Hour());

        // The end address is reverse-geocoded from the current position and filled in
        // asynchronously when the callback arrives.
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


        // The meter distance is in metres and is shown in km. For example, 12500 becomes 12.5.
        txtMeterMoney.setText(UtilView.getFormatNumble1().format(thongTinDongHo.getDistance() / 1000));

        // The cursor is placed at the end so typing appends to the shown value.
        if (txtMeterMoney.isEnabled()) {
            txtMeterMoney.setSelection(txtMeterMoney.getText().length());
        }

        // Prices the trip once with the meter distance before any manual edit.
        updateDetailTuyen(thongTinDongHo.getDistance() / 1000, cuocKhachHang);
        txtTimeTrip.setText(UtilView.timeTrip(getApp().getHashMapTimeDonKhach(cuocKhachHang.getId()), UtilView.getCurentTimeÌnfoServer()));

        // Manual entry is allowed when no Bluetooth meter is connected or the meter reports zero
        // distance. Each edit reprices the trip and refreshes the trip time.
        if (!getApp().getRootTaxiModel().isConnectBT() || thongTinDongHo == null || thongTinDongHo.getDistance() == 0) {
            txtMeterMoney.setEnabled(true);
            txtMeterMoney.setSelected(false);
            txtMeterMoney.setSelection(txtMeterMoney.getText().length());

            txtMeterMoney.addTextChangedListener(new NumberTextWatcherNew(txtMeterMoney, new NumberTextWatcherNew.EditTextListener() {
                @Override
                public void onTextChanged(double value, boolean isEnable) {
                    // While the watcher reports input as enabled, automatic info updates are
                    // suppressed.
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
                // Cleared so a later open builds a fresh dialog.
                infoTuyenDialog = null;
            }
        });

        Button btnXacNhan = (Button) infoTuyenDialog.findViewById(R.id.btn_xacnhan_detail);
        btnXacNhan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // US symbols make the grouping separator ',' and the decimal separator '.'. The
                // grouping separator is stripped before parsing, so "1,234.5" parses as 1234.5.
                DecimalFormat formatter = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);

                formatter.applyPattern("#,###.##");
                formatter.setDecimalSeparatorAlwaysShown(true);
                String text_distance = txtMeterMoney.getText().toString().replace(String.valueOf(formatter.getDecimalFormatSymbols().getGroupingSeparator()), "");
                try {
                    // On a parse failure, nothing is saved but the end-trip screen still opens.
                    double distance = Double.valueOf(formatter.parse(text_distance).doubleValue());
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

                // A trip already paid cannot be paid again. Only in KDV mode is the driver offered
                // to end the trip instead, which sends command 106 and shows a loading dialog.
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
                    // Both the displayed net fare and the typed km are parsed the same way. If
                    // either parse fails, the values parsed so far stay and the rest stay at 0.
                    String totaText = txtNetMoney.getText().toString().replace(String.valueOf(formatter.getDecimalFormatSymbols().getGroupingSeparator()), "");

                    String text_distance = txtMeterMoney.getText().toString().replace(String.valueOf(formatter.getDecimalFormatSymbols().getGroupingSeparator()), "");
                    double totalMoney = 0.0;
                    double distance = 0.0f;
                    try {
                        totalMoney = Double.valueOf(formatter.parse(totaText).doubleValue());
                        distance = Double.valueOf(formatter.parse(text_distance).doubleValue());

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The route fare is recomputed from the typed distance, not taken from the
                    // displayed net amount.
                    double tienTuyen = UtilView.getTuyenMoney(cuocKhachHang.getBangGiaTuyen(), distance);

                    CuocVangLaiVer2 info = new CuocVangLaiVer2();
                    // The route fare is rounded to whole currency units.
                    info.setSoTien((int) Math.round(tienTuyen));

                    //set ma khuyen mai
                    info.setMaKhuyenMai("");
                    info.setCuocHopDong(true);
                    info.setDiaChiBatDau(new DiaChiBatDau(finalStartLocation));
                    info.setDiaChiKetThuc(new DiaChiKetThuc(finalEndLocation));
                    // The raw meter distance and money are rounded and sent as ints alongside the
                    // route fare.
                    info.setKmThucTe(Long.valueOf(Math.round(getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo().getDistance())).intValue());
                    info.setTienThucTe(Long.valueOf(Math.round(getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo().getMoney())).intValue());
                    // With no customer trip, the meter trip id "0" is used.
                    if (cuocKhachHang == null) {
                        info.setIdCuocDongHo(String.valueOf(0));
                    } else {

                        info.setSdtKhachHang(cuocKhachHang.getPhone());
                        info.setIdCuocDongHo(String.valueOf(cuocKhachHang.getId()));
                        if (cuocKhachHang.getIsselloff()) {
                            info.setMaKhuyenMai(cuocKhachHang.getSelloffcode());

                        }
                        // The km are converted back to metres. For example, 12.5 becomes 12500.
                        info.setKhoangCach(Long.valueOf(Math.round(distance * 1000)).intValue());
                    }


                    // The last argument is the route fare minus the displayed net fare, rounded,
                    // which is the discount amount when a discount applied.
                    showDialogSelectOnBottom(info, getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo().getMoney(), Long.valueOf(Math.round(tienTuyen - totalMoney)).intValue());
                    infoTuyenDialog.dismiss();
                }

            }
        });

        infoTuyenDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_Up_Down;
        infoTuyenDialog.show();
    }

    /**
     * Recomputes the route fare for a distance in km and rebuilds the breakdown rows. The result
     * is base fare plus excess km plus excess time, minus the discount, floored at 0.
     */
    private void updateDetailTuyen(double distance, ThongTinKhachHang info) {

        if (info != null && info.getBangGiaTuyen() == null) {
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

        // The free distance is stored in metres. For example, 12.5 km with a 10000 m allowance
        // leaves 2.5 excess km, and never less than 0.
        double kmQua = distance - bangGiaTuyen.getKmKhongChe() / 1000.0;
        if (kmQua < 0) kmQua = 0;

        int thoiGian = 0;
        String startLocation = getApp().getHashMapTimeDonKhach(info.getId());
        if (startLocation != null && !startLocation.isEmpty()) {
            // Both the trip time and the free time are divided by 60 with integer truncation, then
            // subtracted. For example, 5400 minus 3600 gives 90 − 60 = 30 chargeable units.
            // Without a stored pickup time, no time is charged.
            int timeTrip = UtilView.timeTripMin(startLocation, UtilView.getCurentTimeÌnfoServer()) / 60;
            int timeTripNoCheck = bangGiaTuyen.getThoiGianKhongChe1Chieu() / 60;
            thoiGian = timeTrip - timeTripNoCheck;
            if (thoiGian < 0) thoiGian = 0;
        }


        double quaKmMone = kmQua * bangGiaTuyen.getTienQuaKm();
        double quaTimeMoney = thoiGian * bangGiaTuyen.getTienQuaThoiGian();

        // For example, a base fare of 500000 plus 2.5 × 10000 plus 30 × 1000 gives 555000.
        double totalMoney = bangGiaTuyen.getTien1Chieu() + quaKmMone + quaTimeMoney;

        double pram1 = 0;
        double moneySelloff = 0;

        String textCookpom = "";
        if (info != null && info.getIsselloff()) {

            // The discount rules are first filtered by vehicle model and seat count from settings.
            ArrayList<ConditionModel> selloffConditionsFilter = Util.filterConditionModel(info.getCondition(), getApp().getSetting().getModel(), getApp().getSetting().getSocho());
            if (selloffConditionsFilter != null && selloffConditionsFilter.size() > 0) {

                // The first rule whose inclusive min–max range contains the gross fare wins. If
                // none matches, pram1 stays 0, so no discount is applied and no discount row is
                // shown.
                for (ConditionModel selloffCondition : selloffConditionsFilter) {
                    if (totalMoney >= selloffCondition.getMin() && totalMoney <= selloffCondition.getMax()) {
                        pram1 = selloffCondition.getValue();
                        break;
                    }
                }

                // With a percent discount, 10 on 555000 takes off 55500. Otherwise the value is a
                // fixed amount.
                if (info.getIspercent()) {
                    moneySelloff = totalMoney * pram1 / 100.0;
                    textCookpom = "- " + UtilView.getFormatNumble().format(pram1) + "%";
                } else {
                    moneySelloff = pram1;
                    textCookpom = "- " + UtilView.getFormatNumble().format(pram1);
                }

            } else {

                // When no rule survives the filter, the trip's own discount value is used, as a
                // percent or a fixed amount.
                if (info.getIspercent()) {
                    moneySelloff = info.getMoneyselloff() * totalMoney / 100.0;
                    textCookpom = "- " + UtilView.getFormatNumble().format(info.getMoneyselloff()) + "%";
                } else {
                    moneySelloff = info.getMoneyselloff();
                    textCookpom = "- " + UtilView.getFormatNumble().format(info.getMoneyselloff());
                }

            }


        }

        double netMoney = totalMoney - moneySelloff;
        // A discount larger than the fare yields 0, never a negative amount.
        if (netMoney < 0) netMoney = 0;
        txtNetMoney.setText(UtilView.getFormatNumble().format(netMoney));

        LayoutInflater inflater = null;
        if (llDetailTuyen != null) {
            // The rows are rebuilt from scratch on every call, so repeated edits do not stack
            // duplicates.
            llDetailTuyen.removeAllViews();
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        String target1 = UtilView.getFormatNumble1().format(kmQua) + "×" + UtilView.getFormatNumble().format(bangGiaTuyen.getTienQuaKm());
        String target2 = UtilView.getFormatNumble1().format(thoiGian) + "×" + UtilView.getFormatNumble().format(bangGiaTuyen.getTienQuaThoiGian());
        List<DetailTuyenModel> detailTuyenList = new ArrayList<>();
        detailTuyenList.add(new DetailTuyenModel("Giá ca", UtilView.getFormatNumble().format(bangGiaTuyen.getTien1Chieu()), UtilView.getFormatNumble().format(bangGiaTuyen.getTien1Chieu())));
        detailTuyenList.add(new DetailTuyenModel("Tiền quá Km", target1, UtilView.getFormatNumble().format(quaKmMone)));
        detailTuyenList.add(new DetailTuyenModel("Tiền quá thời gian", target2, UtilView.getFormatNumble().format(quaTimeMoney)));
        // The discount row is added only when something is actually deducted.
        if (moneySelloff > 0) {
            detailTuyenList.add(new DetailTuyenModel("Khuyến mãi", textCookpom, "- " + UtilView.getFormatNumble().format(moneySelloff)));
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


}
