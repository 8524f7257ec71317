package it.mahd.taxidriver.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.ViewHolder;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.model.Command;
import it.mahd.taxidriver.model.CuocVangLai;
import it.mahd.taxidriver.model.CuocVangLaiVer2;
import it.mahd.taxidriver.model.CustomeAddress;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import me.grantland.widget.AutofitTextView;

import org.greenrobot.eventbus.EventBus;

public class Book extends Fragment implements
    LocationListener, OnMapReadyCallback, View.OnClickListener,
    DownLoadImage.DownloadImageListener, PingServer.PingServerListener {

  private AutofitTextView txtNetMoney, txtUserName;
  private EditText txtMeterMoney;
  private TextView txtEndAddress;
  private TextView txtDonVi1, txtDonVi2;
  private TextView txtPromotionMoney;
  private TextView txtNow;
  private TextView txtStartTime;
  private TextView txtSubTitle1, txtSubTitle2;
  private boolean isUpdateInfoCuoc = true;
  private Dialog infoCuocDialog;
  private View v;
  int i = 0;

  private void showInfoCuoc(ThongTinKhachHang thongTinKhachHang, ThongTinDongHo thongTinDongHo) {
    // Only one fare dialog may be open at a time; a second call while it is showing is ignored, so
    // the figures on screen are not refreshed until it is closed.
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
      v = LayoutInflater.from(getContext()).inflate(R.layout.detail_trip, null);

      final LinearLayout parentLinearLayout = (LinearLayout) v.findViewById(R.id.parent_linear_layout);
      infoCuocDialog.setContentView(v);
      infoCuocDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      infoCuocDialog.setCancelable(false);

      txtNetMoney = (AutofitTextView) infoCuocDialog.findViewById(R.id.txt_money_detail);
      txtMeterMoney = (EditText) infoCuocDialog.findViewById(R.id.txt_money_meter);
      txtMeterMoney.setEnabled(false);
      isUpdateInfoCuoc = true;
      // When a KDV flag is set the meter field is always read-only; otherwise it is editable only
      // while no Bluetooth meter is connected. The null check on txtMeterMoney runs after
      // setEnabled has already been called on it, so a null there would throw first.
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
      LinearLayout addFee = (LinearLayout) v.findViewById(R.id.llThemPhi);
      // Each tap adds one fee row with its own delete button. The row is inserted before the last
      // child, which is assumed to be the add button, so the button stays at the bottom.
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
      // The phone number is shown only when the customer has a phone and the order for that
      // customer id is marked as accepted; otherwise a generic label is shown.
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
      // The start time and start location saved for this trip are looked up in order: by customer
      // id when the customer has an address, otherwise by the meter's trip id, otherwise under the
      // key "0". When nothing is found, the current time and an empty Location are kept.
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
      // Promotion and KDV trips show the meter money in this field; other trips show the distance
      // in km, so a meter value of 12500 m is shown as 12.5 through the one-decimal format.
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
      // The fee stays 0 when there is no customer, so no discount can arise for a walk-in trip.
      double discount = 0;
      double discountMoney = 0;
      double fee = 0;
      if (thongTinKhachHang != null) {
        fee = thongTinDongHo.getMoney();
      }
      // The discount applies only to promotion trips. The first condition band whose inclusive
      // [min, max] contains the fare sets the value; if no band matches, the discount stays 0. A
      // percent value of 10 on a fare of 80000 gives 8000, and a flat value is used as is.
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
          // When the filter gives no condition bands, the customer's own selloff amount is used,
          // either as a percent of the fare or as a flat sum.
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
        // The net amount is clamped at zero, so a flat discount larger than the fare shows 0
        // rather than a negative value.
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
      // Cancel is hidden unless parallel mode is on or a KDV flag is set, so in the default mode
      // the dialog can only be left through confirm or pay.
      if (getApp().IsSongSong.getValue() == false && !getApp().isKDV()) {
        btnCancel.setVisibility(View.GONE);
      } else {
        btnCancel.setVisibility(View.VISIBLE);
      }
      Button btnXacNhan = (Button) infoCuocDialog.findViewById(R.id.btn_xacnhan_detail);
      btnXacNhan.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // In parallel mode the confirm action sends the VACANT command to the meter over the
          // event bus; KDV trips report code 106 to the server instead.
          if (getApp().IsSongSong.getValue() == true && !getApp().isKDV()) {
            Command mBuilder = new Command();
            mBuilder.setCmd("*$$$$$$,METER|VACANT|096#\r\n");
            EventBus.getDefault().post(mBuilder);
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
      // The start values are copied into final locals so the pay handler can capture them;
      // startLocation and startTime are reassigned above, so they cannot be captured directly.
      final it.mahd.taxidriver.model.Location finalStartLocation = startLocation;
      final String finalStartTime = startTime;
      Button btnPay = (Button) infoCuocDialog.findViewById(R.id.btn_pay_online);
      btnPay.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // A trip that has already been paid cannot be paid again. KDV drivers may still end the
          // trip, which sends 106 to the server.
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
            // The shown net amount is parsed back with US symbols: the grouping commas are
            // stripped first, so "72,000" becomes 72000. If parsing fails, money stays 0.
            DecimalFormat df = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);
            df.applyPattern("#,###.##");
            df.setDecimalSeparatorAlwaysShown(true);
            String v= txtNetMoney.getText().toString().replace(String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator()), "");
            double money = 0;
            try {
              df.parse(v);
              money = Double.valueOf(df.parse(v).doubleValue());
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
            cuocVangLai.setSoTien(Long.valueOf(Math.round(getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo().getMoney())).intValue());
            int discount = 0;
            cuocVangLai.setMaKhuyenMai("");
            if (thongTinKhachHang == null) {
              cuocVangLai.setIdCuocDongHo(String.valueOf(0));
            } else {
              cuocVangLai.setIdCuocDongHo(String.valueOf(thongTinKhachHang.getId()));
              cuocVangLai.setSdtKhachHang(thongTinKhachHang.getPhone());
              // For promotion trips the amount sent is the typed meter value, and the discount is
              // that value minus the net amount. For example, a meter of 80000 and a net of 72000
              // give a discount of 8000. If parsing fails, the discount stays 0 and the rounded
              // meter money is kept.
              if (thongTinKhachHang.getIsselloff()) {
                cuocVangLai.setMaKhuyenMai(thongTinKhachHang.getSelloffcode());
                String meterMoney= txtMeterMoney.getText().toString().replace(String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator()), "");
                try {
                  discount = Integer.valueOf( df.parse(meterMoney).intValue()) - Double.valueOf(money).intValue();
                  cuocVangLai.setSoTien(Math.round( Integer.valueOf( df.parse(meterMoney).intValue())));
                } catch (ParseException e) {
                  e.printStackTrace();
                }
              }
            }
            cuocVangLai.setThoiGianBatDau(finalStartTime);
            cuocVangLai.setKhoangCach(Long.valueOf(Math.round(getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo().getDistance())).intValue());
            cuocVangLai.setThoiGianKetThuc(UtilView.DateToStringServer(Calendar.getInstance().getTime()));
            cuocVangLai.setKmThucTe(Long.valueOf(Math.round(getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo().getDistance())).intValue());
            cuocVangLai.setTienThucTe(Long.valueOf(Math.round(getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo().getMoney())).intValue());
            showDialogSelectOnBottom(cuocVangLai, getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo().getMoney(), discount);
            infoCuocDialog.dismiss();
          }
        }
      });
      // With a promotion and no Bluetooth meter connected, the driver types the meter money by
      // hand. Each change recomputes the view, and isUpdateInfoCuoc is cleared while the user is
      // editing, so that automatic updates do not overwrite the typed value.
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
      // Clearing both references on cancel lets the next call build a new dialog. This dialog is
      // set as not cancelable, so the listener runs only if cancel is called explicitly.
      infoCuocDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          infoCuocDialog = null;
          txtMeterMoney = null;
        }
      });
      // The animation is set on the window attributes before show, so that it applies to the
      // opening transition.
      infoCuocDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_Up_Down;
      infoCuocDialog.show();
    }
  }
  /**
   * Shows a bottom sheet for choosing the payment type, then passes the trip on to the confirm
   * step. The type codes are 0 for btnPaySCC, 2 for btnPayMoney and 1 for btnOther. Each choice
   * also closes the sheet.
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

}
