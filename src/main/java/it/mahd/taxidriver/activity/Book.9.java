package it.mahd.taxidriver.activity;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenritor.network.util.HttpParamsList;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.gson.Gson;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.model.Command;
import it.mahd.taxidriver.model.CuocVangLai;
import it.mahd.taxidriver.model.CuocVangLaiVer2;
import it.mahd.taxidriver.model.DetailTuyenModel;
import it.mahd.taxidriver.model.PayOnlineModel;
import it.mahd.taxidriver.model.PayQRCodeModel;
import it.mahd.taxidriver.model.QRCodeCardModel;
import it.mahd.taxidriver.model.QRCodeModel;
import it.mahd.taxidriver.model.ResultSCCCardModel;
import it.mahd.taxidriver.model.RootRespModel;
import it.mahd.taxidriver.model.ThongTinKhachHang;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.network.PingServer;
import it.mahd.taxidriver.network.RequestServer;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.util.NumberTextWatcherNew;
import it.mahd.taxidriver.util.Util;
import it.mahd.taxidriver.util.UtilView;
import it.mahd.taxidriver.util.widget.AutoFitEditText;
import it.mahd.taxidriver.util.widget.PinEntryEditText;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class Book extends Fragment implements
        LocationListener,
        OnMapReadyCallback,
        View.OnClickListener,
        DownLoadImage.DownloadImageListener,
        PingServer.PingServerListener {

    public boolean isShowDialogPayOnline = false;
    public Dialog dialogPayOnline;
    public double moneyDialogPayOnline = 0, discountDialogPayOnline = 0;
    public int idCuocDialogPayOnline = 0, typeThanhToan = 0;
    public long timeoutDialogPayOnline = 0;
    private LinearLayout llDetailTuyen;
    public HashMap<Integer, ResultSCCCardModel> listQRCode = new HashMap<>();

    public void showPayOnline(double money, double discount, int idCuoc, long timeout, boolean isSave, int type, CuocVangLai cuocVangLai, ResultSCCCardModel resultSCCCardModel) {

        dialogPayOnline = new Dialog(getContext());
        // Kept in a one-element array so the anonymous text watcher can update it; it is written
        // but never read back in this method.
        final double[] moneyEdit = {0};
        this.moneyDialogPayOnline = money;
        this.discountDialogPayOnline = discount;
        this.idCuocDialogPayOnline = idCuoc;
        this.typeThanhToan = type;

        // Cards picked for an earlier dialog are dropped so the card total used to enable the pay
        // button covers only this ride.
        listQRCode.clear();

        // Save pay online info
        if (isSave) {
            // The payment is saved before the dialog is built so it can be shown again, for
            // example after a restart; callers restoring that state pass isSave false.
            getApp().savePayOnlineInfo(new PayOnlineModel(true, money, discount, idCuoc, Util.getCurentTimeÌnfo(), type));
        }

        dialogPayOnline.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPayOnline.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogPayOnline.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // This second call replaces the soft-input mode set just above, so the keyboard stays
        // hidden and the resize-on-keyboard mode does not stay in force.
        dialogPayOnline.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialogPayOnline.setCancelable(false);

        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View view = mInflater.inflate(R.layout.pay_online_dialog, null);
        dialogPayOnline.setContentView(view);

        AutoFitEditText txtMoney = (AutoFitEditText) dialogPayOnline.findViewById(R.id.txt_money_detail);
        txtMoney.setText(UtilView.getFormatNumble().format(money));
        TextView txtNow = (TextView) dialogPayOnline.findViewById(R.id.txt_time_now);
        txtNow.setText(UtilView.getCurentTimeÌnfo2());

        // The amount is shown only and cannot be edited; btnEdit is hidden for the same reason.
        txtMoney.setEnabled(false);

        txtMoney.addTextChangedListener(new NumberTextWatcherNew(txtMoney, new NumberTextWatcherNew.EditTextListener() {
            @Override
            public void onTextChanged(double number, boolean isUserInput) {
                moneyEdit[0] = number;
            }
        }));

        // Declared as a one-element array for use inside listeners, but nothing here reads or
        // changes it.
        final boolean[] isFlastBack = {false};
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
                // For online code payment, cancelling is final and the passenger must pay cash, so
                // a confirmation is shown first; for card payment the dialog closes at once and
                // the saved cards are cleared.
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
                                        // Clearing the saved info keeps a cancelled payment from
                                        // being offered again later.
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

        // The scanner callback is a static field, so each new dialog overwrites the previous one;
        // a scan result always goes to the most recently built dialog and its idCuoc.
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
                            // Both the transaction ID and the code must be present before the
                            // server is called; if either is null, the resulting exception is
                            // caught below and the scan is ignored.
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
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        };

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
        // The fare shown before the discount is money + discount; for example, with money 90,000
        // and discount 10,000 the rows read 100,000đ, - 10,000đ and 90,000đ.
        list.add(new DetailTuyenModel("Tiền cước", "", UtilView.getFormatNumble().format(money + discount) + "đ"));
        list.add(new DetailTuyenModel("Khuyến mãi", "", "- " + UtilView.getFormatNumble().format(discount) + "đ"));
        list.add(new DetailTuyenModel("Thanh toán", "", UtilView.getFormatNumble().format(money) + "đ"));

        if (list.size() > 0) {
            for (DetailTuyenModel item : list) {
                // inflater is set only when llDetailTuyen was found, so this layout must contain
                // that view or a NullPointerException is thrown here.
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

        // The breakdown always starts hidden, so the following check always produces the "+ Chi
        // tiết" label.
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
        btnAddCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.scanQRCard(getActivity(), getApp(), new Util.CallbackScanQRCard() {
                    @Override
                    public void onResult(ResultSCCCardModel rawResult) {
                        if (rawResult != null) {
                            // Cards are keyed by ID in listQRCode, so scanning the same card twice
                            // is refused and the amount is never counted twice.
                            if (listQRCode.get(rawResult.getId()) == null) {
                                addQRCardToView(parentLinearLayout, rawResult, money, btnAddCard, dialogPayOnline);
                                // After each card is added, the pay button and the error text are
                                // updated right away according to whether the total now covers the
                                // amount.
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

        // Type 2 pays with cards: a card just created is shown alone, or else the cards saved from
        // an earlier session are restored. The resend-code button applies only to online code
        // payment.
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

        // Ticks every 100 ms so timeoutDialogPayOnline tracks the remaining time closely for later
        // reads; the timer is not cancelled when the dialog closes and keeps running until it
        // finishes.
        CountDownTimer countDownTimer = new CountDownTimer(timeout, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeoutDialogPayOnline = millisUntilFinished;
                // Seconds are floored, so one is added to keep the display from showing 0 while
                // time is still left; for example, 1500 ms left shows 2, and 900 ms shows 1.
                txtTimeout.setText(String.format(Locale.getDefault(), "%s (%d)", "Thời gian tồn tại giao dịch", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));
            }

            public void onFinish() {
                txtTimeout.setText("Giao dịch hết hạn");
                timeoutDialogPayOnline = 0;
            }
        }.start();

        // The flag is set only once the dialog is actually on screen and is cleared on every path
        // that dismisses it.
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
                    // Payment goes ahead only when the card balances together reach the amount
                    // due; otherwise the click does nothing and shows no message.
                    if (Util.totalMoneyCard(new ArrayList<>(listQRCode.values())) >= money) {
                        ThongTinKhachHang thongTinKhachHang = getApp().getRootTaxiModel().getThongTinKhachHang();
                        if (cuocVangLai != null) {
                            final Dialog dialogLoaing = UtilView.getDialogLoadingDot(getActivity());
                            dialogLoaing.show();
                            
                            // The cast only works when the ride is the newer model; for the older
                            // model the ClassCastException is caught and contract flag false plus
                            // the base-model values are kept.
                            PayQRCodeModel payQRCodeModel = new PayQRCodeModel(cuocVangLai);
                            payQRCodeModel.setCuocHopDong(false);
                            try {
                                payQRCodeModel.setCuocHopDong(((CuocVangLaiVer2) cuocVangLai).getCuocHopDong());
                                payQRCodeModel.setTienThucTe(((CuocVangLaiVer2) cuocVangLai).getTienThucTe());
                                payQRCodeModel.setKmThucTe(((CuocVangLaiVer2) cuocVangLai).getKmThucTe());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // Without customer info, cuocId 0 and an empty promotion code are sent
                            // in place of the customer's ID and code.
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
                                        // Assumes the server body parses to a RootRespModel; a
                                        // parse failure or a null model is not caught here.
                                        RootRespModel repoRootModel = new Gson().fromJson(result, RootRespModel.class);
                                        if (repoRootModel.getStatus() == 1) {
                                            getApp().isThanhToanThanhCong.setValue(true);
                                            UtilView.showDialogState(getActivity(), true, repoRootModel.getMessage());
                                            dialogPayOnline.dismiss();
                                            isShowDialogPayOnline = false;
                                            // On success both the saved card map and the saved pay
                                            // info are cleared so the dialog is not restored on
                                            // the next start.
                                            getApp().saveHashMapAddQRCard(null);
                                            getApp().savePayOnlineInfo(null);
                                            // After payment the meter is told it is free: directly
                                            // through an EventBus command for parallel-mode
                                            // devices, or through server command 106 when isKDV is
                                            // set.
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
                            tserver.execute(Url.thanhToanQRCode(getActivity()));
                        }
                    }
                }
            });
        }

        // The pay button's starting state is set only after preloaded cards were added above, so a
        // saved or newly created card can already cover the amount; for other payment types the
        // button keeps its layout default.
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

    int i = 0;

}
