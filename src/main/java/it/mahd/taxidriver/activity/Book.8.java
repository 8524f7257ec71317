package it.mahd.taxidriver.activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenritor.network.util.HttpParamsList;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.gson.Gson;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.event.ServiceCMDEvent;
import it.mahd.taxidriver.model.CuocVangLai;
import it.mahd.taxidriver.model.CuocVangLaiVer2;
import it.mahd.taxidriver.model.RespoCuocVangLai;
import it.mahd.taxidriver.model.ResultSCCCardModel;
import it.mahd.taxidriver.model.UpdateTaxiMeterVer2;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.network.PingServer;
import it.mahd.taxidriver.network.RequestServer;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.util.NumberTextWatcherNew;
import it.mahd.taxidriver.util.PhoneNumberTextWatcher;
import it.mahd.taxidriver.util.Util;
import it.mahd.taxidriver.util.UtilView;
import it.mahd.taxidriver.util.widget.AutoFitEditText;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Fragment that builds the fare confirmation and payment dialog for a trip and pushes taxi meter
 * updates to the server. Only part of its listener methods are implemented here.
 */
public class Book extends Fragment implements LocationListener, OnMapReadyCallback, View.OnClickListener, DownLoadImage.DownloadImageListener, PingServer.PingServerListener {

    private int width = 0;
    private int height = 0;
    private Dialog dialogLoading;
    private TextView txtNow;
    private View v;
    private EditText txtMeterMoney;

    Handler handlerDismissDialog = new Handler();
    /**
     * Fallback that closes the loading dialog if it is still showing. updateTaxiMeter removes it
     * once a reply arrives.
     */
    Runnable runnableDismissDialog = new Runnable() {
        @Override
        public void run() {
            if (dialogLoading != null) {
                if (dialogLoading.isShowing()) {
                    dialogLoading.dismiss();
                }
            }
        }
    };
    int i = 0;

    private void showConfirmPayOnline(CuocVangLai cuocVangLai, double meterMoney, int discount) {
        boolean isVanglai = false;
        // A meter trip id of 0 marks a walk-in trip. The id string is parsed, so a non-numeric id
        // throws NumberFormatException here.
        if (Integer.valueOf(cuocVangLai.getIdCuocDongHo()) == 0)
            isVanglai = true;

        // A trip that was already paid, and is not a walk-in, is never shown the payment dialog.
        // KDV users may end the trip instead through command 106. Everyone else only sees a toast.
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

        // One-element array so the anonymous listeners below can change the amount. It holds the
        // amount shown to the driver, the fare minus the discount. The discount is added back
        // before any amount goes to the server, so 50,000 with a 5,000 discount shows 45,000 and
        // sends 50,000.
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
        // width and height are fields, both 0 unless set elsewhere in the fragment. They replace
        // the MATCH_PARENT layout set just above.
        lp.width = width;
        lp.height = height;
        dialog.getWindow().setAttributes(lp);

        dialog.setCancelable(false);

        // This soft input mode replaces the ADJUST_RESIZE mode set above, so the keyboard starts
        // hidden.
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

        final CheckBox isTuyen = (CheckBox) dialog.findViewById(R.id.cb_tuyen);
        final TextView txtComment = (TextView) dialog.findViewById(R.id.txtComment);
        // The cast assumes every trip passed in is a CuocVangLaiVer2. Any other subclass throws
        // ClassCastException here and in each later cast.
        if (((CuocVangLaiVer2) cuocVangLai).getCuocHopDong()) {
            txtComment.setText("Đang chọn tuyến cố định khi thanh toán");
            txtComment.setVisibility(View.VISIBLE);
        } else {
            txtComment.setVisibility(View.GONE);
        }

        // Walk-in trips and payment types 1 and 2 let the driver type the phone number. Other
        // types lock the field by removing its key listener. The number on the trip is written
        // over the field in every case, so the clearing just before has no lasting effect.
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
                if (btnEdit.getText().equals(getString(R.string.edit))) {
                    txtMoney.setEnabled(true);
                    txtMoney.setSelection(txtMoney.getText().toString().length());
                    btnEdit.setText("Xong");
                } else {
                    // Leaving edit mode is refused while the amount is 0, so the field stays
                    // editable until the driver enters a non-zero fare.
                    if (moneyEdit[0] != 0) {
                        txtMoney.setEnabled(false);
                        btnEdit.setText(getString(R.string.edit));
                    }
                }
            }
        });

        // When the fixed route box is ticked, fare editing is allowed only if the actual fare
        // reaches the server's minimum editable amount. The button is dimmed to half opacity below
        // that minimum. Unticking disables editing but restores full opacity.
        isTuyen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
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
        // The box starts unticked. setChecked(false) on a box that is already unticked does not
        // fire the listener, so the edit button keeps its visible, enabled state from the layout.
        isTuyen.setChecked(false);

        ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final Button buttonConfirm = (Button) dialog.findViewById(R.id.btn_confirm_pay_online);
        // Set when a request starts but never read in this file.
        final boolean[] isProg = {false};
        final boolean finalIsVanglai = isVanglai;
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Payment type 0 takes one of two paths. A walk-in trip creates a new trip with
                // its actual fare on the server. Otherwise the existing meter trip is updated.
                // Either way the confirm label must contain the confirm string.
                if (cuocVangLai.getTypeThanhToan() == 0) {
                    if (buttonConfirm.getText().toString().contains(getString(R.string.confirm))) {
                        getApp().setShowThongBao(false);
                        if (finalIsVanglai) {

                            // The length check counts the dot separators added by the phone
                            // watcher. The dots are stripped before validation.
                            if (edtSDT.getText().toString().length() >= 10) {
                                String edit = edtSDT.getText().toString().replace(".", "");
                                if (!Util.validatePhoneNumber(edit)) {
                                    UtilView.showDialogWithContent(getActivity(), "Thông báo", "Vui lòng nhập số điện thoại hợp lệ đã đăng ký SCC online", null);
                                } else {
                                    final Dialog dialogLoaing = UtilView.getDialogLoadingDot(getActivity());
                                    dialogLoaing.show();
                                    isProg[0] = true;
                                    HttpParamsList headers = new HttpParamsList();
                                    headers.put("token", getApp().Token.getValue());
                                    //gui webservice pass so tien len server
                                    cuocVangLai.setSdtKhachHang(edtSDT.getText().toString().replace(".", ""));
                                    // The amount sent is the edited shown amount with the discount
                                    // added back.
                                    cuocVangLai.setSoTien(moneyEdit[0] + discount);
                                    ((CuocVangLaiVer2) cuocVangLai).setCuocHopDong(isTuyen.isChecked());
                                    new RequestServer(0, headers, new Gson().toJson((CuocVangLaiVer2) cuocVangLai), null, new RequestServer.ResultServerInterface() {
                                        @Override
                                        public void OnResultListener(String result) {
                                            if (dialogLoaing != null && dialogLoaing.isShowing()) {
                                                dialogLoaing.dismiss();
                                            }
                                            if (result != null) {
                                                RespoCuocVangLai respoCuocVangLai = new Gson().fromJson(result, RespoCuocVangLai.class);

                                                if (respoCuocVangLai != null) {
                                                    if (respoCuocVangLai.getStatus() == 1) {
                                                        dialog.dismiss();
                                                        // The server answers with the amount including
                                                        // promotion and the promotion already applied. The
                                                        // online payment gets the difference, with the
                                                        // timeout converted from seconds to milliseconds.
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
                                isProg[0] = true;
                                JSONObject json = new JSONObject();

                                UpdateTaxiMeterVer2 update;
                                // A contract trip sends 0 as the driver amount, with the distance.
                                // A normal trip sends the edited fare plus the discount, with the
                                // actual kilometres. Both send the actual fare.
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
                                                    // Only status 2 from the meter update continues to
                                                    // online payment. Any other status shows the server
                                                    // message. A null result shows a generic failure.
                                                    if (!jsonObject.isNull("status") && jsonObject.getInt("status") == 2) {
                                                        DecimalFormat df = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);
                                                        df.applyPattern("#,###.##");
                                                        df.setDecimalSeparatorAlwaysShown(true);
                                                        // This parse result is never used. A ParseException
                                                        // is only logged and does not stop the payment from
                                                        // opening.
                                                        String v = txtMoney.getText().toString().replace(String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator()), "");
                                                        try {
                                                            df.parse(v);
                                                            Double.valueOf(df.parse(v).doubleValue());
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
                    if (buttonConfirm.getText().toString().contains(getString(R.string.confirm))) {

                        cuocVangLai.setSoTien(moneyEdit[0] + discount);
                        String edit = edtSDT.getText().toString().replace(".", "");
                        cuocVangLai.setSdtKhachHang(edit);

                        getQRCodeViettelPay(cuocVangLai, moneyEdit[0] + discount, discount);
                    }
                }
                // Runs after every branch, so the dialog closes as soon as a request starts. It
                // closes even when validation fails. The async callbacks then call dismiss on a
                // dialog that is already closed.
                dialog.dismiss();
            }
        });
        txtMoney.addTextChangedListener(new NumberTextWatcherNew(txtMoney, new NumberTextWatcherNew.EditTextListener() {
            @Override
            public void onTextChanged(double value, boolean isUser) {
                // Keeps moneyEdit in step with the field by rounding the parsed value to a whole
                // amount. A value of 0 disables confirm, so a zero fare cannot be submitted.
                moneyEdit[0] = Long.valueOf(Math.round(value)).intValue();
                buttonConfirm.setEnabled(value != 0 ? true : false);
            }
        }));

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
        dialog.show();
    }

    private void updateTaxiMeter(JSONObject body) {
        // Updates are sent only when the stored token is exactly 32 characters long. Otherwise
        // nothing is sent and any loading dialog stays up.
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
                    // Cancels the scheduled fallback dismissal, because the loading dialog was
                    // just closed here.
                    handlerDismissDialog.removeCallbacks(runnableDismissDialog);
                    if (result != null) {
                        com.fenritor.util.Log.d("bluetoothLeService", "gia tri cua request " + result);
                        // A non-null reply posts command 106 with argument 2 on the event bus. A
                        // null reply posts nothing.
                        EventBus.getDefault().post(new ServiceCMDEvent(106, 2));
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url.getUpdatetaximeter(getActivity()));
        }
    }
}
