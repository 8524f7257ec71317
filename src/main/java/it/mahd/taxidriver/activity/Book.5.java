package it.mahd.taxidriver.activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationListener;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.ViewHolder;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.model.SettingUserModel;
import it.mahd.taxidriver.model.TaxiModelNew;
import it.mahd.taxidriver.model.ThongTinDongHo;
import it.mahd.taxidriver.model.ThongTinKhachHang;
import it.mahd.taxidriver.network.ConditionModel;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.network.PingServer;
import it.mahd.taxidriver.network.TaxiModel;
import it.mahd.taxidriver.util.InfoListviewAdapter;
import it.mahd.taxidriver.util.Util;
import it.mahd.taxidriver.util.UtilView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

/**
 * Fragment for the booked-trip screen: shows the customer, the fare and the route, reacting to
 * trip-state updates. The two isUpdate flags gate whether meter text and dialog figures are
 * refreshed from incoming models.
 */
public class Book extends Fragment implements LocationListener, OnMapReadyCallback, View.OnClickListener, DownLoadImage.DownloadImageListener, PingServer.PingServerListener {

    private TextView txtNow;
    private AutofitTextView txtNetMoney;
    private TextView txtPromotionMoney;
    private TextView txtSubTitle1;
    private TextView txtSubTitle2;
    private TextView txtDonVi1;
    private TextView txtDonVi2;
    private TextView txtEndAddress;
    private TextView txtNote;
    private TextView txtPhoneNumber;
    private TextView txtName;
    private TextView txtTimeTrip;
    private TextView txtContentDonKhach;
    private TextView txtDiemKhachDen;
    private RelativeLayout cardViewInfoCustomer;
    private boolean isUpdateInfoCuoc = true;
    private boolean isUpdateInfoTuyen = true;

    /**
     * Only removes the confirm-pickup overlay when isShow is false and the tagged view exists;
     * passing true does nothing here. After removal the customer block is shown again, and the
     * phone number is filled only if this order id is marked accepted in the app's map, otherwise
     * it is blanked.
     */
    private void addXacNhanDon(ThongTinKhachHang thongTinKhachHang, boolean isShow) {
        if (cardViewInfoCustomer != null && cardViewInfoCustomer.findViewWithTag("xac_nhan_don_khach") != null && !isShow) {
            cardViewInfoCustomer.removeView(cardViewInfoCustomer.findViewWithTag("xac_nhan_don_khach"));
            rootView.findViewById(R.id.ll_info_customer).setVisibility(View.VISIBLE);
            txtPhoneNumber.setText((getApp().getHashMapNhanDon(thongTinKhachHang.getId()) ? thongTinKhachHang.getPhone() : ""));
            getApp().Logs.writeLog("BookFragment", "addXacNhanDon", "Dong giao dien nhan don hien thong tin khach hang: " + new Gson().toJson(thongTinKhachHang));
        }
    }


    private GoogleMap mMap;
    private RelativeLayout rootView;
    private ListView listView;
    private CardView cardView;
    private EditText txtMeterMoney;
    Handler handlerResetMapIdle = new Handler();
    /**
     * Re-marks the map as idle once the delayed post fires, so automatic camera moves can resume
     * after a programmatic zoom.
     */
    Runnable runnableResetMapIdle = new Runnable() {
        @Override
        public void run() {
            isMapIdle = true;
        }
    };
    private boolean isMapIdle = false;

    void showPopupWindow(View view) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        // Force the popup menu to show item icons
        try {
            // Reflection reaches the popup's private mPopup field and calls
            // setForceShowIcon(true). Any failure (field or method absent on this support library
            // build) is caught and printed, and the menu is then shown without icons rather than
            // crashing.
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The pickup-point menu button gets the pickup menu; every other anchor view gets the
        // waiting-for-customer menu.
        if (view.getId() == R.id.btn_action_menu_diemdon) {
            popup.getMenuInflater().inflate(R.menu.popupmenu, popup.getMenu());
        } else {
            popup.getMenuInflater().inflate(R.menu.popup_in_chokhach, popup.getMenu());
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_reload_route_diemden:
                        // Route from the car's current position to the destination, tagged with
                        // route index 1; without a destination only a toast is shown.
                        if (getApp().getLocationDiemDen() != null)
                            findDirections(getApp().getRootTaxiModel().getLat(), getApp().getRootTaxiModel().getLng(),
                                    getApp().getLocationDiemDen().getLat(), getApp().getLocationDiemDen().getLng(), "driving", true, 1);
                        else
                            Toast.makeText(getActivity(), "Không có thông tin điểm đến", Toast.LENGTH_LONG).show();
                        break;
                    case R.id.action_change_size_diemden:
                        showDialogChangeSizeOnBottom(R.id.action_change_size_diemden);
                        break;
                    case R.id.action_reload_route_diemdon:
                        // Same for the pickup point with route index 0; both the customer info and
                        // its location must be present.
                        if (getApp().getThongTinKhachHang() != null && getApp().getThongTinKhachHang().getLocation() != null)
                            findDirections(getApp().getRootTaxiModel().getLat(), getApp().getRootTaxiModel().getLng(),
                                    getApp().getThongTinKhachHang().getLocation().getLat(), getApp().getThongTinKhachHang().getLocation().getLng(), "driving", true, 0);
                        else
                            Toast.makeText(getActivity(), "Không có thông tin điểm đón", Toast.LENGTH_LONG).show();
                        break;
                    case R.id.action_change_size_diemdon:
                        showDialogChangeSizeOnBottom(R.id.action_change_size_diemdon);
                        break;
                }
                // Always reports the click as consumed, including for ids not handled above.
                return true;
            }
        });

        popup.show();
    }

    /**
     * Builds the cancel-order popup with the same forced-icon trick; any chosen item goes straight
     * to the confirmation dialog with its id.
     */
    void showPopupCancel(View view) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        // Force the popup menu to show item icons
        try {
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        popup.getMenuInflater().inflate(R.menu.popup_menu_cancel_donkhach, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                showConfirmDialog(item.getItemId());
                return true;
            }
        });
        popup.show();
    }

    private void checkViewDonKhach(Boolean donkhach, Boolean diemden, Boolean reloadRoute) {

    }

    /**
     * Bottom sheet with a seek bar for text size. Only action_chage_size and action_chage_size_sdt
     * preset, preview and save a size; any other viewId, including the ids passed by the popup
     * menus in this class, opens the bar at 0 and changes nothing.
     */
    public void showDialogChangeSizeOnBottom(int viewId) {
        com.orhanobut.dialogplus.Holder holder = new ViewHolder(R.layout.setting_textview_dialog);
        DialogPlus dialog = DialogPlus.newDialog(getContext())
                .setContentHolder(holder)
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setExpanded(false)
                .setContentBackgroundResource(android.R.color.transparent)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOverlayBackgroundResource(R.color.black_with_alpha)
                .create();
        SeekBar seekBar = (SeekBar) dialog.getHolderView().findViewById(R.id.change_size_text);
        // Range is 0..40, with the lower end raised to 10 on release.
        seekBar.setMax(40);
        switch (viewId) {
            case R.id.action_chage_size:
                seekBar.setProgress(getApp().getSettingUser().getSizeDonKhach());
                break;
            case R.id.action_chage_size_sdt:
                seekBar.setProgress(getApp().getSettingUser().getSizeNameCustomer());
                break;
        }

        Log.d("testTextsizw", "gai tri cua chu " + getApp().getSettingUser().getSizeDonKhach());

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int currentProgress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                currentProgress = progress;
                Log.d("testTextsizw", "gai tri cua chu onProgressChanged " + progress);
                switch (viewId) {
                    case R.id.action_chage_size:

                        txtContentDonKhach.setTextSize(currentProgress);
                        txtDiemKhachDen.setTextSize(currentProgress);
                        break;
                    case R.id.action_chage_size_sdt:
                        if (txtPhoneNumber != null) {
                            // The phone number is previewed 8 units larger than the chosen size,
                            // e.g. progress 20 gives 28.
                            txtPhoneNumber.setTextSize(currentProgress + 8);
                        }
                        if (txtName != null) {
                            txtName.setTextSize(currentProgress);
                        }
                        if (txtNote != null)
                        {
                            txtNote.setTextSize(currentProgress);
                        }
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d("testTextsizw", "gai tri cua chu tao onStopTrackingTouch " + currentProgress);
                // Sizes below 10 are raised to 10 when the finger lifts and the bar is moved
                // there, but the live preview keeps the smaller size until the bar moves again.
                // The stored value is then never below 10.
                if (currentProgress < 10) {
                    currentProgress = 10;
                    seekBar.setProgress(currentProgress);
                }
                switch (viewId) {
                    case R.id.action_chage_size:
                        SettingUserModel settingUserModel = getApp().getSettingUser();
                        // Pickup and destination sizes are stored as one value, and the whole
                        // settings model is persisted as JSON.
                        settingUserModel.setSizeDonKhach(currentProgress);
                        settingUserModel.setSizeDiemDen(currentProgress);
                        getApp().SettingUser.setValue(new Gson().toJson(settingUserModel));
                        break;
                    case R.id.action_chage_size_sdt:
                        SettingUserModel settingUserModel1 = getApp().getSettingUser();
                        settingUserModel1.setSizeNameCustomer(currentProgress);
                        getApp().SettingUser.setValue(new Gson().toJson(settingUserModel1));
                        break;
                }

            }
        });
        dialog.show();
    }


    /**
     * Popup anchored on the card view; both items open the size sheet with their own id.
     */
    private void showPopupMenu() {
        PopupMenu popup = new PopupMenu(getContext(), cardView);
        popup.getMenuInflater().inflate(R.menu.popup_menu_donkhach, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_settings_textsize_diemdon:
                        showDialogChangeSizeOnBottom(R.id.action_settings_textsize_diemdon);
                        break;
                    case R.id.action_settings_textsize_diemden:
                        showDialogChangeSizeOnBottom(R.id.action_settings_textsize_diemden);
                        break;
                }
                return true;
            }
        });

        popup.show();
    }


    private Dialog infoCuocDialog;
    private Dialog infoTuyenDialog;

    /**
     * Handles the waiting-for-customer / trip-running state. The cast to TaxiModelNew assumes
     * every model arriving here is of that subtype.
     */
    private void stateChoKhach(TaxiModel taxiModel) {

        // Leaving edit mode for the destination whenever this state is entered.
        getApp().isEditDiemDen.setValue(false);
        if (infoCuocDialog != null && infoCuocDialog.isShowing() && ((TaxiModelNew) taxiModel).getThongTinDinhVi() != null && ((TaxiModelNew) taxiModel).getThongTinDinhVi().getThongTinDongHo() != null) {
            ThongTinDongHo thongTinDongHo = ((TaxiModelNew) taxiModel).getThongTinDinhVi().getThongTinDongHo();
            ThongTinKhachHang thongTinKhachHang = ((TaxiModelNew) taxiModel).getThongTinKhachHang();
            // The fare dialog is refreshed only while it is open and the driver is not KDV, so the
            // inner isKDV() check can never be true here.
            if (isUpdateInfoCuoc && !getApp().isKDV()) {
                if (txtMeterMoney != null) {
                    // Discounted customers see the meter money; others see distance converted from
                    // metres to km, e.g. 12500 becomes 12.5.
                    if ((thongTinKhachHang != null && thongTinKhachHang.getIsselloff()) || getApp().isKDV())
                        txtMeterMoney.setText(UtilView.getFormatNumble().format(thongTinDongHo.getMoney()));
                    else
                        txtMeterMoney.setText(UtilView.getFormatNumble1().format(thongTinDongHo.getDistance() / 1000.0));
                    // Keeps the cursor at the end of the text so an enabled field can still be
                    // edited after the update.
                    if (txtMeterMoney.isEnabled())
                        txtMeterMoney.setSelection(txtMeterMoney.getText().length());
                }
                updateViewInfoCuoc(thongTinDongHo.getMoney(), thongTinDongHo.getDistance(), thongTinDongHo.getTimeWait(), ((TaxiModelNew) taxiModel).getThongTinKhachHang());
            }

        }

        if (taxiModel != null && ((TaxiModelNew) taxiModel).getThongTinDinhVi() != null) {
            ThongTinDongHo thongTinDongHo = ((TaxiModelNew) taxiModel).getThongTinDinhVi().getThongTinDongHo();
            if (thongTinDongHo != null) {
                // The meter display updates on every model carrying meter data, whether or not a
                // dialog is open.
                displayToMeter(thongTinDongHo);
                if (infoTuyenDialog != null && infoTuyenDialog.isShowing()) {
                    Log.d("updateDetailTuyen", "cap nhat lai view tuyen");

                    if (isUpdateInfoTuyen) {
                        if (txtMeterMoney != null) {
                            txtMeterMoney.setText(UtilView.getFormatNumble1().format(thongTinDongHo.getDistance() / 1000.0));
                            if (txtMeterMoney.isEnabled())
                                txtMeterMoney.setSelection(txtMeterMoney.getText().length());
                        }
                        // Distance is passed in km. The trip time runs from when this order was
                        // picked up, looked up by customer id, to the current server time.
                        updateDetailTuyen(thongTinDongHo.getDistance() / 1000.0, getApp().getRootTaxiModel().getThongTinKhachHang());
                        ThongTinKhachHang thongTinKhachHang = ((TaxiModelNew) taxiModel).getThongTinKhachHang();
                        // The customer info is not null-checked here, so a model without it would
                        // throw while the route dialog is open.
                        txtTimeTrip.setText(UtilView.timeTrip(getApp().getHashMapTimeDonKhach(thongTinKhachHang.getId()), UtilView.getCurentTimeÌnfoServer()));
                    }
                }
            }


        }

        // One-shot flag: the start-trip banner and the 16x zoom happen only the first time this
        // state is seen, until the flag is reset elsewhere.
        if (!getApp().isBatDauCuocDisplay.getValue()) {
            UtilView.showDialogState(getContext(), true, "BẮT ĐẦU CUỐC XE");
            zoomMapByIndex(16f);
            getApp().isBatDauCuocDisplay.setValue(true);
        }

    }

    /**
     * Zooms to the car position and blocks idle-map behaviour for 5 seconds. Repeated calls queue
     * extra callbacks without cancelling earlier ones, so the first one to fire restores idle.
     */
    public void zoomMapByIndex(float indexZoom) {
        if (mMap != null && getApp().getRootTaxiModel() != null && getApp().getRootTaxiModel().getThongTinDinhVi() != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(getApp().getRootTaxiModel().getThongTinDinhVi().getLat(), getApp().getRootTaxiModel().getThongTinDinhVi().getLng()), indexZoom));
            isMapIdle = false;
            handlerResetMapIdle.postDelayed(runnableResetMapIdle, 5000);
        }
    }

    /**
     * Promotion dialog for the customer. The phone is shown only for an accepted order. It can be
     * closed by its button or closes itself after 10 seconds.
     */
    private void showInfoPromotion(ThongTinKhachHang thongTinKhachHang) {

        if (thongTinKhachHang != null) {
            Dialog infoPromotion = new Dialog(getContext());
            infoPromotion.requestWindowFeature(Window.FEATURE_NO_TITLE);

            Window window = infoPromotion.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            infoPromotion.setContentView(R.layout.info_promotion);
            TextView txtInfoName = infoPromotion.findViewById(R.id.txt_user_name_promotion);
            TextView txtInfoPhone = infoPromotion.findViewById(R.id.txt_phone_promotion);
            AutofitTextView txtInfoDescription = infoPromotion.findViewById(R.id.txt_description);

            txtInfoName.setText(thongTinKhachHang.getName());
            if (getApp().getHashMapNhanDon(thongTinKhachHang.getId()))
                txtInfoPhone.setText(thongTinKhachHang.getPhone());
            else
                txtInfoPhone.setText("");
            txtInfoDescription.setText(thongTinKhachHang.getDescription());
            Button btnDismiss = (Button) infoPromotion.findViewById(R.id.btn_xacnhan_promotion);
            btnDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (infoPromotion != null && infoPromotion.isShowing())
                        infoPromotion.dismiss();
                }
            });

            // Close the dialog automatically after 10 seconds
            Runnable runnableDismiss = new Runnable() {
                @Override
                public void run() {
                    if (infoPromotion != null && infoPromotion.isShowing())
                        infoPromotion.dismiss();
                }
            };
            // The timer holds the dialog; the isShowing check avoids dismissing one that is
            // already closed.
            new Handler().postDelayed(runnableDismiss, 10000);
            window.getAttributes().windowAnimations = R.style.DialogAnimation_Slide;
            infoPromotion.show();

        }
    }

    /**
     * Shows the route price table in a list. If there is no customer or no table, only a notice is
     * shown.
     */
    private void showBangGiaTuyen(ThongTinKhachHang thongTinKhachHang) {

        if (thongTinKhachHang != null && thongTinKhachHang.getBangGiaTuyen() != null) {
            Dialog infoBangGiaTuyen = new Dialog(getContext());
            infoBangGiaTuyen.requestWindowFeature(Window.FEATURE_NO_TITLE);

            Window window = infoBangGiaTuyen.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            infoBangGiaTuyen.setContentView(R.layout.info_banggiatuyen_dialog);
            TextView txtTenBangGia = infoBangGiaTuyen.findViewById(R.id.txt_name_banggia);
            txtTenBangGia.setText(thongTinKhachHang.getBangGiaTuyen().getTenTuyen());
            ListView listView = infoBangGiaTuyen.findViewById(R.id.lvInfo);
            InfoListviewAdapter adapter = new InfoListviewAdapter(getActivity(), R.layout.show_info_listview_item, Util.getItemBangGiaTuyen(thongTinKhachHang.getBangGiaTuyen()));
            listView.setAdapter(adapter);
            Button btnDismiss = (Button) infoBangGiaTuyen.findViewById(R.id.btn_xacnhan_promotion);
            btnDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (infoBangGiaTuyen != null && infoBangGiaTuyen.isShowing())
                        infoBangGiaTuyen.dismiss();
                }
            });
            window.getAttributes().windowAnimations = R.style.DialogAnimation_Slide;
            infoBangGiaTuyen.show();

        } else {
            UtilView.showDialogOnTop(getActivity(), "Thông báo", "Không có bản giá tuyến!");
        }
    }


    /**
     * Fills the fare panel. A Bluetooth-connected meter locks manual entry and forces fare updates
     * back on.
     */
    private void updateViewInfoCuoc(double money, double distance, String timeWait, ThongTinKhachHang thongTinKhachHang) {
        Log.d("BookFragment", "test cap nhat view " + isUpdateInfoCuoc);
        if (getApp().getRootTaxiModel().isConnectBT() && txtMeterMoney != null) {
            txtMeterMoney.setEnabled(false);
            isUpdateInfoCuoc = true;
        }
        // Returns early if any panel view is not bound yet, so nothing partial is drawn.
        if (txtNow == null || txtNetMoney == null || txtPromotionMoney == null || txtEndAddress == null
                || txtEndAddress == null || txtMeterMoney == null)
            return;
        double discountMoney = 0;
        double discount = 0;

        double fee = money;
        // Discount rules: if conditions match the vehicle model and seat count, the first band
        // with min <= fee <= max gives the discount. Percent or flat amount is chosen by
        // getIspercent. With no matching conditions the customer's flat selloff value is used.
        // When conditions exist but no band matches, the discount stays 0.
        if (thongTinKhachHang != null && thongTinKhachHang.getIsselloff()) {
            ArrayList<ConditionModel> conditionModels = Util.filterConditionModel(thongTinKhachHang.getCondition(), getApp().getSetting().getModel(), getApp().getSetting().getSocho());
            if (conditionModels != null && conditionModels.size() > 0) {
                txtNetMoney.setText(UtilView.getFormatNumble().format(fee));
                for (ConditionModel value : conditionModels) {
                    if (fee >= value.getMin() && fee <= value.getMax()) {
                        discount = value.getValue();
                        break;
                    }
                }

                if (thongTinKhachHang.getIspercent()) {
                    // Percent example: discount 10 on fee 80000 gives 8000.
                    discountMoney = (discount * fee) / 100;
                } else {
                    discountMoney = discount;
                }
            } else {
                if (thongTinKhachHang.getIspercent()) {
                    discountMoney = (thongTinKhachHang.getMoneyselloff() * fee) / 100;
                } else {
                    discountMoney = thongTinKhachHang.getMoneyselloff();
                }
            }
        }
        txtNow.setText(UtilView.getCurentTimeÌnfo2());
        // Money layout for discounted or KDV drivers, otherwise the distance and waiting-time
        // layout.
        if ((thongTinKhachHang != null && thongTinKhachHang.getIsselloff()) || getApp().isKDV()) {
            txtSubTitle1.setText("TIỀN ĐỒNG HỒ");
            txtSubTitle2.setText("TIỀN KHUYẾN MÃI");
            txtDonVi1.setText("VND");
            txtDonVi2.setText("VND");
            txtPromotionMoney.setText(UtilView.getFormatNumble().format(discountMoney));
            // Net fare is clamped at 0 when the discount exceeds the fee, e.g. fee 20000 with
            // discount 30000 shows 0.
            if (fee - discountMoney >= 0)
                txtNetMoney.setText(UtilView.getFormatNumble().format(fee - discountMoney));
            else txtNetMoney.setText(UtilView.getFormatNumble().format((long) 0));
        } else {
            txtSubTitle1.setText("QUẢNG ĐƯỜNG");
            txtSubTitle2.setText("THỜI GIAN CHỜ");
            txtDonVi1.setText("Km");
            txtDonVi2.setText("");
            // In distance mode the money argument is shown under the Km label, so callers are
            // expected to pass the distance value here.
            txtNetMoney.setText(UtilView.getFormatNumble().format(money));
            txtPromotionMoney.setText(timeWait);
        }
        // KDV drivers always get this first heading, replacing the one set above.
        if (getApp().isKDV())
            txtSubTitle1.setText("TIỀN CUỐC");
    }

}
