package it.mahd.taxidriver.activity;
import android.app.Dialog;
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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.OnMapReadyCallback;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.model.ThongTinDongHo;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.network.PingServer;
import it.mahd.taxidriver.util.NumberTextWatcherNew;
import it.mahd.taxidriver.util.UtilView;
import it.mahd.taxidriver.util.widget.AutoFitEditText;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Locale;

public class Book extends Fragment implements
        LocationListener, OnMapReadyCallback,
        View.OnClickListener,
        DownLoadImage.DownloadImageListener,
        PingServer.PingServerListener {

    public static double distanceFinal = 0, moneyFinal = 0;
    private int idCuoc;
    private Dialog dialogComfirmMoneyMeter;
    private TextView txtNow;

    private void showComfirmMoneyMeter() {
        // A trip already paid is blocked unless IsSongSong is set.
        if (getApp().isThanhToanThanhCong.getValue() && !getApp().IsSongSong.getValue()) {
            Toast.makeText(this.getActivity(), "Cuốc xe đã được thanh toán!", Toast.LENGTH_LONG).show();
            return;
        }
        // This local shadows the field and stays 0 when there is no customer info.
        int idCuoc = 0;
        boolean isTuyen = false;
        // Without a root model or location info the method does nothing at all.
        if (getApp().getRootTaxiModel() != null && getApp().getRootTaxiModel().getThongTinDinhVi() != null) {
            if (getApp().getRootTaxiModel().getThongTinKhachHang() != null) {
                idCuoc = getApp().getRootTaxiModel().getThongTinKhachHang().getId();
                // Route-fare mode needs both a non-zero route price id and a loaded route price
                // table.
                if (getApp().getRootTaxiModel().getThongTinKhachHang().getIdBangGiaTuyen() != 0
                        && getApp().getRootTaxiModel().getThongTinKhachHang().getBangGiaTuyen() != null) {
                    isTuyen = true;
                } else isTuyen = false;
            }
            ThongTinDongHo thongTinDongHo = getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo();
            // Without meter data no dialog is built and nothing is saved.
            if (thongTinDongHo != null) {
                dialogComfirmMoneyMeter = new Dialog(getContext());

                dialogComfirmMoneyMeter.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogComfirmMoneyMeter.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));

                dialogComfirmMoneyMeter.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                // Back and outside taps are ignored, so only the close or confirm buttons end the
                // dialog.
                dialogComfirmMoneyMeter.setCancelable(false);
                dialogComfirmMoneyMeter.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                View view = LayoutInflater.from(getContext()).inflate(R.layout.confirm_money_meter_dialog, null);
                dialogComfirmMoneyMeter.setContentView(view);
                final AutoFitEditText txtMoney = (AutoFitEditText) dialogComfirmMoneyMeter.findViewById(R.id.txt_money_detail);
                if (isTuyen) {
                    ((TextView) dialogComfirmMoneyMeter.findViewById(R.id.text)).setText("Km ĐỒNG HỒ");
                    ((TextView) dialogComfirmMoneyMeter.findViewById(R.id.txtDonVi)).setText("Km");
                    // The meter distance is divided by 1000 before formatting, so 12500 becomes
                    // 12.5, shown in the field as km.
                    txtMoney.setText(UtilView.getFormatNumble1().format(((double) thongTinDongHo.getDistance()) / 1000.0d));
                    ((TextView) dialogComfirmMoneyMeter.findViewById(R.id.txtComment)).setText("- Vui lòng kiểm tra chính xác km cần thanh toán với km hiển thị trên đồng hồ nếu sai vui lòng chỉnh sửa lại");
                } else {
                    ((TextView) dialogComfirmMoneyMeter.findViewById(R.id.text)).setText("Tiền đồng hồ");
                    ((TextView) dialogComfirmMoneyMeter.findViewById(R.id.txtDonVi)).setText("VND");
                    txtMoney.setText(UtilView.getFormatNumble().format(thongTinDongHo.getMoney()));
                    ((TextView) dialogComfirmMoneyMeter.findViewById(R.id.txtComment)).setText("- Vui lòng kiểm tra chính xác số tiền cần thanh toán với tiền hiển thị trên đồng hồ nếu sai vui lòng chỉnh sửa lại");
                }
                final TextView txtNow = (TextView) dialogComfirmMoneyMeter.findViewById(R.id.txt_time_now);
                txtNow.setText(UtilView.getCurentTimeÌnfo2());
                // The watcher reformats the typed number. Its callback does nothing here.
                txtMoney.addTextChangedListener(new NumberTextWatcherNew(txtMoney, new NumberTextWatcherNew.EditTextListener() {
                    @Override
                    public void onTextChanged(double text, boolean isUser) {

                    }
                }));
                ImageButton btnClose = (ImageButton) dialogComfirmMoneyMeter.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closing only dismisses, with no amount saved.
                        dialogComfirmMoneyMeter.dismiss();
                    }
                });
                Button buttonConfirm = (Button) dialogComfirmMoneyMeter.findViewById(R.id.btn_confirm_pay_online);
                // Anonymous listeners can only capture final locals, so the local idCuoc is copied
                // here.
                final int finalIdCuoc = idCuoc;
                buttonConfirm.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        DecimalFormat df = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);
                        df.applyPattern("#,###.##");
                        df.setDecimalSeparatorAlwaysShown(true);
                        // Strip the US grouping separator (",") before parsing, so "12,345.5"
                        // becomes "12345.5" and parses to 12345.5.
                        String moneyString = txtMoney.getText().toString().replace(String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator()), "");
                        // On a parse failure only the stack trace is printed, and the dialog is
                        // still dismissed below without saving or opening the end-of-trip screen.
                        try {
                            double money = Double.valueOf(df.parse(moneyString).doubleValue());
                            getApp().saveHashMapMoneyWithIdCuoc(finalIdCuoc, money);
                            getApp().saveHashMapDistanceWithIdCuoc(finalIdCuoc, money);
                            moneyFinal = money;
                            // This takes the raw meter distance, not anything typed into the
                            // dialog.
                            distanceFinal = thongTinDongHo.getDistance();
                            Intent intent = new Intent(getActivity(), KetThucCuocActivity.class);
                            getActivity().startActivity(intent);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // This runs after both success and parse failure.
                        dialogComfirmMoneyMeter.dismiss();
                    }
                });
                if (getApp().getAppConfig() != null && getApp().getAppConfig().getHienThiDialogXacNhanTienTruocKhiThanhToan() != null) {
                    // The dialog shows when the setting is true, or when the driver is neither KDV
                    // nor IsSongSong. Otherwise nothing is saved and no screen opens.
                    if (getApp().getAppConfig().getHienThiDialogXacNhanTienTruocKhiThanhToan()
                            || !getApp().isKDV() && !getApp().IsSongSong.getValue()) {
                        dialogComfirmMoneyMeter.show();
                    }
                } else {
                    // No confirmation setting: save the meter amount directly and finish the trip
                    DecimalFormat df = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);
                    df.applyPattern("#,###.##");
                    df.setDecimalSeparatorAlwaysShown(true);
                    // This reads the text set above, so in route-fare mode the parsed value is the
                    // km figure, not a VND amount.
                    String moneyString = txtMoney.getText().toString().replace(String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator()), "");
                    try {
                        double money = Double.valueOf(df.parse(moneyString).doubleValue());
                        getApp().saveHashMapMoneyWithIdCuoc(finalIdCuoc, money);
                        getApp().saveHashMapDistanceWithIdCuoc(finalIdCuoc, money);
                        Intent intent = new Intent(getActivity(), KetThucCuocActivity.class);
                        getActivity().startActivity(intent);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
