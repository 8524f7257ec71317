package it.mahd.taxidriver.activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.location.LocationListener;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import it.mahd.taxidriver.Main;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.event.ServiceCMDEvent;
import it.mahd.taxidriver.event.ServiceToBookEvent;
import it.mahd.taxidriver.model.Command;
import it.mahd.taxidriver.model.MessageImageModel;
import it.mahd.taxidriver.model.TaxiModelNew;
import it.mahd.taxidriver.network.DieuXeModel;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.network.PingServer;
import it.mahd.taxidriver.network.TaxiModel;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.util.Util;
import it.mahd.taxidriver.util.UtilView;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Book extends Fragment implements
LocationListener, OnMapReadyCallback,
View.OnClickListener,
        DownLoadImage.DownloadImageListener, PingServer.PingServerListener {

    public static final int TUNG_DIEM_FAILURE = 102;
    public static final int TUNG_DIEM_SUCCESS = 101;

    private static DieuXeModel curentCuoc;
    private boolean isLoadedImage;
    private boolean isShowed = false;

    private Dialog LoadingDialogbySync;
    private Dialog infoCuocDialog;
    private Dialog infoTuyenDialog;

    private Dialog dialogComfirmMoneyMeter;
    /**
     * Handler paired with runnableDismissDialog. A command result event cancels the pending
     * dismiss once dialogLoading has already been closed.
     */
    Handler handlerDismissDialog = new Handler();
    private AutofitTextView txtUserName;
    private Button btnHired;
    private AutofitTextView txtSoTai;
    private Dialog dialogLostConect;
    /**
     * Fallback that closes dialogLoading if no command result arrives in time.
     */
    Runnable runnableDismissDialog = new Runnable() {
        @Override
        public void run() {
            if (dialogLoading != null && dialogLoading.isShowing()) {
                dialogLoading.dismiss();
            }
        }
    };
    private LinearLayout llAddressDiemDon, llAddressDiemDen;
    private View viewAddress;
    private CardView cardViewAddress;
    private TextView txtContentDonKhach, txtDiemKhachDen, txtStatusApp;
    private ViewFlipper switcherState;
    private Button btnStateDonkhachByHired;
    private Button btnStateChokhachStop;
    private RelativeLayout rootView;
    private LinearLayout cvInfoDriver;
    private TextView txtViTien, txtVote, txtHuyCuoc, txtNhanCuoc;
    private Dialog dialogLoading;

    private String timeInfoServer = "";
    private List<Marker> listStopPoint = new ArrayList<>();

    /**
     * Places the state switcher at the bottom-right corner of the parent; when isEverLock is true
     * it sits directly above R.id.ll_face instead of on the bottom edge. The -2 arguments are
     * WRAP_CONTENT for both width and height.
     */
    private void setLayoutLLSwButton(boolean isEverLock) {
        RelativeLayout.LayoutParams p;
        p = new RelativeLayout.LayoutParams(-2, -2);
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (isEverLock) {
            p.addRule(RelativeLayout.ABOVE, R.id.ll_face);
        } else {
            p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        switcherState.setLayoutParams(p);
    }


    /**
     * Returns null when the fragment is detached. Callers in this class use the result without
     * checking.
     */
    public DDApplication getApp() {
        return getActivity() != null ? (DDApplication) getActivity().getApplication() : null;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(TaxiModelNew event) {
        onSyncedData(event);
    }

    /**
     * Sticky event, delivered on the main thread, so the latest service result is replayed when
     * this subscriber registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ServiceToBookEvent event) {
        if (event != null) {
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

                case CONNECTED_LOCATION:
                    closeThongBao(getString(R.string.location_google_error));
                    break;

                default:
                    break;
            }
        }
    }

    @Subscribe
    public void onEvent(Command command) {
        // The command strings must match the sent meter commands exactly, including the trailing
        // CR LF. Type 1 means failure and type 2 means success.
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
                    if (getApp().getRootTaxiModel() != null && getApp().getRootTaxiModel().getThongTinDinhVi() != null
                            && getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo() != null) {
                        // The message depends on the meter's current isStop flag at the moment the
                        // reply arrives.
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

            case "*$$$$$$,METER|READ1|224#\r\n":
                break;

            case "*$$$$$$,METER|DELETE|086#\r\n":
                break;

            default:
                break;
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ServiceCMDEvent event) {
        // Both status 1 and status 2 close the loading dialog and cancel the delayed dismiss.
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

        // Any exception raised while applying a sync is printed and swallowed, so the rest of that
        // sync's updates are skipped.
        try {
            if (syncedDoc.getThongTinDinhVi() != null) {
                if (syncedDoc.getThongTinDinhVi().getIR() != null) {
                    setIR(syncedDoc.getThongTinDinhVi().getIR());
                } else {
                    setIR(null);
                }
            } else {
                setIR(null);
            }

            setGPS(syncedDoc.isGps());

            setBluetooth(syncedDoc.isConnectBT());

            if (!syncedDoc.isError()) {
                getCurentTime();
                closeThongBao(getString(R.string.thongbao_off_data));

                // This is the first good sync after an outage, so the outage bookkeeping is
                // cleared. beginLostConnect is emptied so the next outage records its own start
                // time.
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

                // The sync loading dialog closes only if the device also reports a network
                // connection. A good sync that arrives while offline leaves the dialog up.
                if (LoadingDialogbySync != null && LoadingDialogbySync.isShowing()) {
                    if (Util.isConnected(getActivity())) {
                        LoadingDialogbySync.dismiss();
                    }
                }

                // A command of 0 skips every driver, state and message update below. Only the
                // connection and banner handling above runs. For that reason the command-0 check
                // further down can never be true.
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
                        new DownLoadImage(getContext(), this).execute(Url.getAvata(getContext()), syncedDoc.getDriverId());
                        isLoadedImage = true;
                    }
                    if (syncedDoc.getDriverName() != null) {
                        txtUserName.setText(syncedDoc.getDriverName());
                    }
                    txtSoTai.setText("Số tài: " + getApp().getSetting().getSotai());

                    changeState(syncedDoc);

                    // Commands 33 and 34 first push command 0 back to the server, then read the
                    // message from getMsg(). timeInfoServer stops the same message, identified by
                    // its time, from opening a second dialog while one is up. Dismissing the
                    // dialog clears it, so the same time can show again later.
                    if (syncedDoc.getCommand() == 33 || syncedDoc.getCommand() == 34) {
                        pushServerCommand(0);
                        MessageImageModel messageImageModel = syncedDoc.getMessageImageModel();
                        if (messageImageModel != null && messageImageModel.getType() == 0 && !timeInfoServer.equals(messageImageModel.getTime())) {
                            new UtilView().showDialogWithContent(getContext(), getString(R.string.info_server_title), syncedDoc.getMsg(), new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    timeInfoServer = "";
                                }
                            });
                            timeInfoServer = messageImageModel.getTime();
                            getApp().Logs.writeLog("BookFragment", "onSyncedData", "hien thong bao lenh 33: " + syncedDoc.getMsg());
                        }
                    }

                    // Command 35 carries the message as JSON inside getMsg() and is parsed here.
                    // The dialog de-duplication by time works the same way as for 33 and 34, but
                    // the log line is written even when no dialog is shown.
                    if (syncedDoc.getCommand() == 35) {
                        MessageImageModel messageImageModel = new Gson().fromJson(syncedDoc.getMsg(), MessageImageModel.class);
                        if (messageImageModel != null) {
                            if (messageImageModel.getType() == 0 && !timeInfoServer.equals(messageImageModel.getTime())) {
                                new UtilView().showDialogWithContent(getContext(), "Thông báo từ server", messageImageModel.getContent(), new DialogInterface.OnDismissListener() {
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
                    if (syncedDoc.getCommand() == 0) {
                    }

                    if (syncedDoc != null) {
                        if (syncedDoc.isMatDongHo()) {
                            showThongBao(getString(R.string.thongbao_mat_dongho));
                            getApp().Logs.writeLog("BookFragment", "onSyncedData", "hien thong bao mat dong ho ");
                        } else {
                            closeThongBao(getString(R.string.thongbao_mat_dongho));
                        }
                    }

                }
            } else {
                // isShowed makes sure the lost-connection dialog is built only once per outage,
                // even though error syncs keep arriving. beginLostConnect records the time of the
                // first failure only while it is empty, so later failures never overwrite it. Both
                // are reset on the next non-error sync.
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
                getApp().isOfflineMode.setValue(true);
                // Offline fallback for the meter connection: this runs only when parallel mode is
                // on, the app is not in KDV mode, and Bluetooth is connected. With meter info
                // present the model is forced to state 6 and the meter panel is filled from it.
                // Without meter info it is forced to state 1.
                if (syncedDoc != null && syncedDoc.getThongTinDinhVi() != null && getApp().IsSongSong.getValue()
                        && !getApp().isKDV() && syncedDoc.isConnectBT()) {
                    if (syncedDoc.getThongTinDinhVi().getThongTinDongHo() != null) {
                        syncedDoc.setState(6);
                        displayToMeter(syncedDoc.getThongTinDinhVi().getThongTinDongHo());
                    } else {
                        syncedDoc.setState(1);
                    }
                    // The same getLat() comparison appears twice, so longitude is never checked.
                    // The map and panel update from offline meter data only when latitude is
                    // non-zero.
                    if (syncedDoc.getThongTinDinhVi().getLat() != 0 && syncedDoc.getThongTinDinhVi().getLat() != 0) {
                        changeState(syncedDoc);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setTitle(String title) {
        if (((Main) getActivity()).Title != null && !((Main) getActivity()).Title.getText().toString().equals(title)) {
            ((Main) getActivity()).Title.setText(title);
            ((Main) getActivity()).Title.setSelected(true);
        }
    }

    private void changeState(final TaxiModel taxiModel) {
        MarkerManager(taxiModel);

        // State 4 is not in this list, so its case below can never run from this method. For
        // states 1, 2, 3, 5 and 6 the address and customer views are refreshed.
        if (taxiModel.getState() == 1 || taxiModel.getState() == 2 || taxiModel.getState() == 3
                || taxiModel.getState() == 5 || taxiModel.getState() == 6) {

            updateViewAddress();

            updateViewKhachHang(((TaxiModelNew)taxiModel).getThongTinKhachHang());

            if (taxiModel.getState() == 6) {
                ((Main) getActivity()).updateTitleMenu(getResources().getString(R.string.diem_den));
            } else {
                ((Main) getActivity()).updateTitleMenu(getResources().getString(R.string.tim_duong));
            }

            String title = "";
            // The "busy" report toggle is set true only in state 2 and false in states 1 and 3. In
            // states 5 and 6 it gets null.
            if(taxiModel.getState() != 6 && taxiModel.getState() != 5) {
                (((Main) getActivity())).setStateBaoBan(taxiModel.getState() == 2);
            } else {
                (((Main) getActivity())).setStateBaoBan(null);
            }

            switch (taxiModel.getState()) {
                case 1:
                    title = getString(R.string.state_roi_title);
                    // The hired button appears only in parallel mode when Bluetooth is connected
                    // and the app is not in KDV mode.
                    if (getApp().IsSongSong.getValue() && (((TaxiModelNew) taxiModel).isConnectBT() && !getApp().isKDV()))
                        btnHired.setVisibility(View.VISIBLE);
                    else
                        btnHired.setVisibility(View.GONE);

                    // State 1 means a free taxi. This resets all trip leftovers: the current trip,
                    // the trip polyline, the stop markers, the trip, route and money dialogs, and
                    // the saved payment info.
                    switcherState.setDisplayedChild(0);
                    getApp().isBatDauCuocDisplay.setValue(false);
                    getApp().saveViettelPayInfo(null);
                    curentCuoc = null;
                    removePolylineTrip();
                    if (listStopPoint != null && listStopPoint.size() > 0) {
                        for (Marker marker : listStopPoint) {
                            marker.remove();
                        }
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
                    getApp().setShowThongBao(true);

                    break;

                case 2:
                    title = getString(R.string.state_ban_title);
                    switcherState.setDisplayedChild(1);

                    break;

                case 3:
                    title = getString(R.string.state_xeptai_title);
                    switcherState.setDisplayedChild(2);

                    break;

                case 4:
                    title = getString(R.string.state_nhandieuxe_title);
                    switcherState.setDisplayedChild(10);
                    saveDataInfoAddress(taxiModel);
                    break;

                case 5:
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

                case 6:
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
            // A locked taxi overrides the state title and keeps the lock banner on screen.
            if (taxiModel.isKhoaTai()) {
                setTitle(getString(R.string.state_khoatai_title));
                showThongBao(getString(R.string.thongbao_khoa_tai));
            } else {
                setTitle(title);
                closeThongBao(getString(R.string.thongbao_khoa_tai));
            }

            // The distance warning shows only when the configured limit is above zero, the driver
            // is at or past it, and the root model is in state 1 or 2. A limit of 0 or less turns
            // the check off entirely. In every other case the same message prefix is closed.
            if (getApp().getDistanceToDriver() >= getApp().getConfigServer().getKhoangcachkiemtralogout()
                    && getApp().getConfigServer().getKhoangcachkiemtralogout() > 0
                    && getApp().getRootTaxiModel() != null
                    && (getApp().getRootTaxiModel().getState() == 1 || getApp().getRootTaxiModel().getState() == 2)) {
                showThongBao(getString(R.string.thongbao_bao_ban_a) + Math.round(getApp().getDistanceToDriver()) + getString(R.string.thongbao_bao_ban_b));
            } else {
                closeThongBao(getString(R.string.thongbao_bao_ban_a));
            }
        }
    }

    private void showThongBao(String Tittle) {
        txtStatusApp.setVisibility(View.VISIBLE);
        txtStatusApp.setText(Tittle);
    }

    /**
     * The status banner is hidden only when it is empty or currently shows text containing Tittle.
     * A different message that is still on screen is left alone, so callers pass the message, or
     * its prefix, that they want removed.
     */
    private void closeThongBao(String Tittle) {
        if (txtStatusApp.getText().toString().isEmpty() || txtStatusApp.getText().toString().contains(Tittle)) {
            txtStatusApp.setVisibility(View.GONE);
        }
    }

    private void updateInfoDriver(TaxiModelNew taxiModel) {
        if (taxiModel != null) {
            if (cvInfoDriver != null && cvInfoDriver.getVisibility() == View.VISIBLE) {
                // Counters refresh only while the driver info card is visible. Cancelled and
                // accepted counts are both shown out of the number of dispatched trips.
                txtViTien.setText(UtilView.getFormatNumble().format(taxiModel.getViTien()) + " VND");
                txtVote.setText(UtilView.getFormatNumble1().format(taxiModel.getVote()));
                txtHuyCuoc.setText(taxiModel.getSoCuocHuy() + "/" + taxiModel.getSoCuocDuocDieu());
                txtNhanCuoc.setText(taxiModel.getSoCuocNhan() + "/" + taxiModel.getSoCuocDuocDieu());
            }
        }
    }

    /**
     * This reads getRootTaxiModel() without a null check, so it assumes the root model is already
     * set. While the destination is being edited (isEditDiemDen), the destination text is kept
     * even when there is no customer info.
     */
    private void updateViewAddress() {
        if (getApp().getRootTaxiModel().getThongTinKhachHang() == null) {
            txtContentDonKhach.setText("");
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

        // This final pass is what decides the divider. It is visible only when both the pickup and
        // destination rows are visible, which overrides the settings made above.
        if (llAddressDiemDon.getVisibility() == View.GONE || llAddressDiemDen.getVisibility() == View.GONE) {
            viewAddress.setVisibility(View.GONE);
        } else {
            viewAddress.setVisibility(View.VISIBLE);
        }
    }

}
