package it.mahd.taxidriver.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenritor.network.util.HttpParamsList;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.gson.Gson;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.model.ResultSCCCardModel;
import it.mahd.taxidriver.model.ThongTinDongHo;
import it.mahd.taxidriver.model.ThongTinKhachHang;
import it.mahd.taxidriver.model.UpdateDistance;
import it.mahd.taxidriver.model.UpdatePrice;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.network.PingServer;
import it.mahd.taxidriver.network.RequestServer;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.util.DistanceModel;
import it.mahd.taxidriver.util.GetDistanceandTimeAsyncTask;
import it.mahd.taxidriver.util.Util;
import it.mahd.taxidriver.util.UtilView;
import it.mahd.taxidriver.util.widget.androidtagview.TagContainerLayout;
import it.mahd.taxidriver.util.widget.androidtagview.TagView;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A simple {@link Fragment} subclass.
 */
public class Book extends Fragment implements LocationListener, OnMapReadyCallback, OnClickListener, DownLoadImage.DownloadImageListener, PingServer.PingServerListener {

    // distance and money
    public static double distanceFinal = 0.0;
    /**
     * Written by checkKetthucCuoc before the fare-end screen opens and overwritten inside the
     * recalculation callback, so whoever reads these later sees the last value set, not
     * necessarily the customer's estimate.
     */
    public static double moneyFinal = 0.0;

    /**
     * Root view of the fragment; showInfoCustomer declares a local named v that hides this field
     * inside that method.
     */
    private View v;

    private Dialog loadingTinhLai;
    private LinearLayout llStatusCustomer;
    private TextView txtName;
    private TextView txtPhoneNumber;
    private TextView txtNote;
    private TextView txtEndAddress;

    /**
     * Keyed by card id, so scanning the same card twice replaces its entry instead of counting its
     * money twice. Every change is saved through getApp().saveHashMapAddQRCard so the stored copy
     * matches the rows on screen.
     */
    public HashMap<Integer, ResultSCCCardModel> listQRCode = new HashMap<Integer, ResultSCCCardModel>();

    int i = 0;

    /**
     * Adds one scanned card row and re-checks whether the cards now cover the fare. Nothing
     * happens for a null card, so no empty row is added. The finish button and the error text are
     * hidden once the card total reaches money; with cards of 50,000 and 30,000 against a fare of
     * 70,000 the total of 80,000 hides both.
     */
    private void addQRCardToView(final LinearLayout parentView, ResultSCCCardModel resultSCCCardModel, final double money, final Button btnFinished, final Dialog dialog) {
        // create a new row to be added.
        if (resultSCCCardModel != null) {
            listQRCode.put(resultSCCCardModel.getId(), resultSCCCardModel);
            getApp().saveHashMapAddQRCard(listQRCode);
            // Only hides here; an add can only raise the total, so showing them again is left to
            // the delete handler below.
            if (Util.totalMoneyCard(new ArrayList<ResultSCCCardModel>(listQRCode.values())) >= money) {
                btnFinished.setVisibility(View.GONE);
                dialog.findViewById(R.id.txtError).setVisibility(View.GONE);
            }
            final View rowView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.card_scc_item, null);

            TextView txtCard = (TextView) rowView.findViewById(R.id.txtValue);
            final TextView txtEXD = (TextView) rowView.findViewById(R.id.txtExd);
            ImageButton clear = (ImageButton) rowView.findViewById(R.id.delete_button);
            final TextView txtIdCode = (TextView) rowView.findViewById(R.id.txtIdCode);
            clear.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The card id is read back from the hidden txtIdCode text, so that text must
                    // stay equal to String.valueOf(getId()) or the map removal below fails to
                    // parse or misses the entry.
                    Log.d("BookFragment", "nhan xoa view " + txtIdCode.getText().toString());
                    // The clicked button sits two levels below the row root, so this removes the
                    // whole card row; changing the nesting of card_scc_item breaks this line.
                    parentView.removeView((View) view.getParent().getParent());
                    // Removes by the Integer key boxed from the parsed id, matching the keys put
                    // in at the top of the method.
                    listQRCode.remove(Integer.valueOf(txtIdCode.getText().toString()));
                    getApp().saveHashMapAddQRCard(listQRCode);
                    Log.d("BookFragment", "nhan xoa view phan tu " + new ArrayList<ResultSCCCardModel>(listQRCode.values()).size());

                    // After a removal the total can drop below the fare, so both branches are
                    // needed: shown again when short, hidden when still covered.
                    if (Util.totalMoneyCard(new ArrayList<ResultSCCCardModel>(listQRCode.values())) >= money) {
                        btnFinished.setVisibility(View.GONE);
                        dialog.findViewById(R.id.txtError).setVisibility(View.GONE);
                    } else {
                        btnFinished.setVisibility(View.VISIBLE);
                        dialog.findViewById(R.id.txtError).setVisibility(View.VISIBLE);
                    }
                }
            });

            // The scan button in a row has an empty handler, so tapping it does nothing.
            ImageButton btnScanQrCard = (ImageButton) rowView.findViewById(R.id.btnScanCode);
            btnScanQrCard.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            if (resultSCCCardModel != null) {
                txtCard.setText(UtilView.getFormatNumble().format(resultSCCCardModel.getMoney()));
                txtEXD.setText(UtilView.StringDateToTring2(resultSCCCardModel.getLimit()));
                txtIdCode.setText(String.valueOf(resultSCCCardModel.getId()));
                TextView txt_id_code = (TextView) rowView.findViewById(R.id.txtCodeId);
                txt_id_code.setText("Id: " + resultSCCCardModel.getCode());
            }
            parentView.addView(rowView, parentView.getChildCount());
        }

    }

    /**
     * Ends the current trip. With no root model or no customer nothing happens and the loading
     * dialog is never shown. Every path that reaches the network ends by opening
     * KetThucCuocActivity, with or without a recalculated fare.
     */
    private void checkKetthucCuoc() {

        if (getApp().getRootTaxiModel() != null) {

            final ThongTinKhachHang thongTinKhachHang = getApp().getRootTaxiModel().getThongTinKhachHang();
            // getThongTinDinhVi() is dereferenced before the customer null check, so a root model
            // without location info fails here even when there is no customer.
            final ThongTinDongHo thongTinDongHo = getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo();
            //Kiểm tra trong trạng thái có khách hay ko.
            if (thongTinKhachHang != null) {
                loadingTinhLai.show();

                // When the meter recorded nothing (both zero), the customer's estimated money and
                // distance are copied in so the meter does not end at zero.
                if (thongTinDongHo.getMoney() == 0 && thongTinDongHo.getDistance() == 0) {
                    thongTinDongHo.setMoney(thongTinKhachHang.getMoney());
                    thongTinDongHo.setDistance(thongTinKhachHang.getDistance());
                }

                // Start from the estimate; the server recalculation below may replace both values.
                distanceFinal = thongTinKhachHang.getDistance();
                moneyFinal = thongTinKhachHang.getMoney();

                getApp().saveHashMapMoneyWithIdCuoc(thongTinKhachHang.getId(), moneyFinal);
                getApp().saveHashMapDistanceWithIdCuoc(thongTinKhachHang.getId(), distanceFinal);
                // Threshold from server config for how far from the destination the car may be and
                // still use the estimate. A value of 0 or less turns the recalculation off.
                float checkDistance = getApp().getConfigServer().getKhoangcachtrakhach();
                // Default used when the trip has no destination: one million metres, so with any
                // positive threshold the route is always recalculated.
                float realDistance = 1000000;

                if (thongTinKhachHang.getEnd() != null) {
                    realDistance = Util.getDistanceTo(getApp().getRootTaxiModel().getThongTinDinhVi().getLat(), getApp().getRootTaxiModel().getThongTinDinhVi().getLng(), thongTinKhachHang.getEnd().getLat(), thongTinKhachHang.getEnd().getLng());
                }

                // Recalculate only when the car is farther from the destination than the
                // threshold, for example 1,200 m away with a 500 m threshold.
                if (realDistance > checkDistance && checkDistance > 0) {
                    // Asks for the route distance from the pickup point to the car's current
                    // position, meaning the distance actually driven.
                    GetDistanceandTimeAsyncTask getDistanceandTimeAsyncTask = new GetDistanceandTimeAsyncTask(getApp(),
                            String.valueOf(thongTinKhachHang.getLocation().getLat()),
                            String.valueOf(thongTinKhachHang.getLocation().getLng()),
                            String.valueOf(getApp().getRootTaxiModel().getThongTinDinhVi().getLat()),
                            String.valueOf(getApp().getRootTaxiModel().getThongTinDinhVi().getLng()));

                    getDistanceandTimeAsyncTask.setOnComplectedListener(new GetDistanceandTimeAsyncTask.IGetDistanceAsyncTask() {
                        @Override
                        public void onComplected(final DistanceModel distanceModel) {
                            if (distanceModel == null) {
                                UtilView.showDialogWithContent(getActivity(), "Thông báo", "Xảy ra lỗi trong quá trình lấy giá vui lòng thử lại sau");
                            } else if (Double.valueOf(distanceModel.getDistance()) > thongTinKhachHang.getDistance()) {
                                String modelOrId = "";
                                UpdateDistance updateDistance = new UpdateDistance(String.valueOf(distanceModel.getDistance()),
                                        thongTinKhachHang.getLocation().getLat(),
                                        thongTinKhachHang.getLocation().getLng(),
                                        getApp().getRootTaxiModel().getThongTinDinhVi().getLat(),
                                        getApp().getRootTaxiModel().getThongTinDinhVi().getLng());

                                String bodyString = new Gson().toJson(updateDistance);

                                HttpParamsList headerInput = new HttpParamsList();
                                headerInput.put("token", getApp().Token.getValue());

                                HttpParamsList paramsInput = new HttpParamsList();
                                // Only the part of the setting model before the first underscore
                                // is sent. split always returns at least one element, so the
                                // length check always passes.
                                String[] subs = getApp().getSetting().getModel().split("_");
                                if (subs.length > 0) {
                                    modelOrId = subs[0];
                                }

                                paramsInput.put("model", modelOrId);
                                paramsInput.put("idCuoc", thongTinKhachHang.getId());

                                RequestServer requestServer = new RequestServer(0, headerInput, bodyString, paramsInput, new RequestServer.ResultServerInterface() {
                                    @Override
                                    public void OnResultListener(String jsonResult) {
                                        if (jsonResult != null) {
                                            Log.d("book", "thong tin tinh lai tien " + jsonResult);
                                            UpdatePrice updatePrice = new Gson().fromJson(jsonResult, UpdatePrice.class);
                                            // The new distance is taken as soon as the server
                                            // answers, even when no price is found for this car
                                            // type below.
                                            distanceFinal = Double.valueOf(distanceModel.getDistance());
                                            // A null or zero price means the server has no fare
                                            // for this model and seat count, so the estimate is
                                            // kept.
                                            if (Util.getPricefromServer(updatePrice, getApp().getSetting().getModel(), getApp().getSetting().getSocho()) != null
                                                    && Util.getPricefromServer(updatePrice, getApp().getSetting().getModel(), getApp().getSetting().getSocho()) != 0) {
                                                moneyFinal = Util.getPricefromServer(updatePrice, getApp().getSetting().getModel(), getApp().getSetting().getSocho());
                                                String content = "Quảng đường khách hàng đã đi thay đổi so với dự kiến ban đầu( "
                                                        + UtilView.getFormatNumble().format(Math.round(distanceFinal / 1000))
                                                        + " Km so với "
                                                        + UtilView.getFormatNumble().format(Math.round(thongTinKhachHang.getDistance() / 1000))
                                                        + " Km), hệ thống sẽ tính lại cước phí";

                                                UtilView.showDialogComfirm(getContext(), "Tính lại cước phí", content, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Values are saved per trip id and the end screen
                                                        // opens only on the positive button; any other
                                                        // choice leaves the saved estimate in place.
                                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                                            getApp().saveHashMapDistanceWithIdCuoc(thongTinKhachHang.getId(), distanceFinal);
                                                            getApp().saveHashMapMoneyWithIdCuoc(thongTinKhachHang.getId(), moneyFinal);
                                                            getApp().saveHashMapMoneyWithIdCuoc(thongTinKhachHang.getId(), moneyFinal);
                                                            Intent intent = new Intent(getActivity(), KetThucCuocActivity.class);
                                                            getActivity().startActivity(intent);
                                                        }
                                                    }
                                                });
                                                if (loadingTinhLai.isShowing()) {
                                                    loadingTinhLai.dismiss();
                                                }
                                            } else {
                                                // The loading dialog is not dismissed on this path.
                                                // The end screen opens whichever button is pressed.
                                                UtilView.showDialogComfirm(getContext(), "Tính lại cước phí", "Không có giá của loại xe trên tổng đài nên giá sẽ được lấy theo ước tính ban đầu!.Vui lòng gọi tổng đài để biết thêm thông tin", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent intent = new Intent(getActivity(), KetThucCuocActivity.class);
                                                        getActivity().startActivity(intent);
                                                    }
                                                });
                                            }
                                        } else {
                                            // A null reply means the request failed; the trip
                                            // still ends on the estimate.
                                            Intent intent = new Intent(getActivity(), KetThucCuocActivity.class);
                                            getActivity().startActivity(intent);
                                            if (loadingTinhLai.isShowing()) {
                                                loadingTinhLai.dismiss();
                                            }
                                        }
                                    }
                                });
                                requestServer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url.getPrice(getContext()));
                            } else {
                                Intent intent = new Intent(getActivity(), KetThucCuocActivity.class);
                                getActivity().startActivity(intent);
                                if (loadingTinhLai.isShowing()) {
                                    loadingTinhLai.dismiss();
                                }
                            }
                        }
                    });
                    // The work starts here; every result arrives through the listener above.
                    getDistanceandTimeAsyncTask.getDistance("");
                } else {
                    Intent intent = new Intent(getActivity(), KetThucCuocActivity.class);
                    getActivity().startActivity(intent);
                    if (loadingTinhLai.isShowing()) {
                        loadingTinhLai.dismiss();
                    }
                }
            }
        }

    }

    /**
     * Adds one stop row to parentView, always at the end. isLast wins over isDiemdon for the
     * title, so a last pickup row is titled as the end. The vertical connector is hidden only on
     * the last row, which ends the line of dots.
     */
    private void addAddressToView(final LinearLayout parentView, String address, String time, boolean isDiemdon, boolean isLast) {


        final View rowView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_add_address, null);

        TextView txtAddress = (TextView) rowView.findViewById(R.id.txt_end_address);
        txtAddress.setTextColor(getResources().getColor(R.color.white));

        TextView txtTime = (TextView) rowView.findViewById(R.id.txt_end_time);

        TextView txtTitle = (TextView) rowView.findViewById(R.id.txt_tittle_end);
        ImageView imgDot = (ImageView) rowView.findViewById(R.id.dot2);

        txtAddress.setText(address);
        txtTime.setText(time);
        String title = "Địa điểm";
        int id = R.drawable.ic_point_destination;
        if (isDiemdon) {
            title = "Điểm đón";
            id = R.drawable.ic_point_pickup;
        }

        // The getDrawable overload that takes a theme exists from API 21; older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imgDot.setImageDrawable(getResources().getDrawable(id, getActivity().getTheme()));

        } else {
            imgDot.setImageDrawable(getResources().getDrawable(id));

        }

        if (isLast) {
            title = "Kết thúc";
            rowView.findViewById(R.id.imgVerticalDot).setVisibility(View.GONE);

        }
        txtTitle.setText(title);

        parentView.addView(rowView, parentView.getChildCount());

    }


    /**
     * Shows the customer's trip details in a dialog. Nothing is shown when the customer is null.
     */
    private void showInfoCustomer(final ThongTinKhachHang thongTinKhachHang) {

        if (thongTinKhachHang != null) {
            final Dialog infoCustomerDialog = new Dialog(getContext());
            infoCustomerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            infoCustomerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            final View v = LayoutInflater.from(getContext()).inflate(R.layout.detail_info_customer, null);
            infoCustomerDialog.setContentView(v);

            infoCustomerDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            infoCustomerDialog.setCancelable(true);

            TextView txtStartAddress = (TextView) infoCustomerDialog.findViewById(R.id.txt_start_address);
            TextView txtEndAddress = (TextView) infoCustomerDialog.findViewById(R.id.txt_end_address);
            TextView txtPhone = (TextView) infoCustomerDialog.findViewById(R.id.txtPhoneNumber);
            TextView txtName = (TextView) infoCustomerDialog.findViewById(R.id.txt_name);
            LinearLayout llStatusCustomer = (LinearLayout) v.findViewById(R.id.llStatusCustomer);

            TagContainerLayout tagContainerLayout = (TagContainerLayout) v.findViewById(R.id.tag_layout);
            LinearLayout llAddress = (LinearLayout) infoCustomerDialog.findViewById(R.id.llAddress);
            // The background colour is set twice; the green set later is the one that takes
            // effect.
            tagContainerLayout.setTheme(-1);
            tagContainerLayout.setTagBackgroundColor(Color.TRANSPARENT);
            tagContainerLayout.setBackgroundColor(Color.TRANSPARENT);
            tagContainerLayout.setTagBackgroundColor(getResources().getColor(R.color.md_green_500));
            tagContainerLayout.setTagTextColor(getResources().getColor(R.color.white));
            tagContainerLayout.setTagBorderColor(Color.TRANSPARENT);
            tagContainerLayout.setGravity(Gravity.CENTER);
            txtName.setText(thongTinKhachHang.getName());

            tagContainerLayout.setIsTagViewClickable(true);
            tagContainerLayout.setOnTagClickListener(new TagView.OnTagClickListener() {

                @Override
                public void onTagClick(int i, String s) {
                    // Only the promotion tag opens more detail; it is matched by its shown text,
                    // so the tag and this check must use the same string resource.
                    if (s.equals(getString(R.string.txt_khuyen_mai))) {
                        showInfoPromotion(thongTinKhachHang);
                    }
                }

                @Override
                public void onTagLongClick(int i, String s) {

                }

                @Override
                public void onTagCrossClick(int i) {

                }
            });


            // When the location or the end is null the address field keeps its layout text; a
            // present but empty address shows a placeholder.
            if (thongTinKhachHang.getLocation() != null) {
                if (thongTinKhachHang.getLocation().getAddr() != null && !thongTinKhachHang.getLocation().getAddr().isEmpty()) {
                    txtStartAddress.setText(thongTinKhachHang.getLocation().getAddr());
                } else {
                    txtStartAddress.setText("Không có địa chỉ điểm đón");
                }
            }
            if (thongTinKhachHang.getEnd() != null) {
                if (thongTinKhachHang.getEnd().getAddr() != null && !thongTinKhachHang.getEnd().getAddr().isEmpty()) {
                    txtEndAddress.setText(thongTinKhachHang.getEnd().getAddr());
                } else {
                    txtEndAddress.setText("Không có địa chỉ điểm đến");
                }
            }


            TextView txtNote = (TextView) infoCustomerDialog.findViewById(R.id.txt_note);

            if (thongTinKhachHang != null) {
                if (thongTinKhachHang.getPhone() != null && !thongTinKhachHang.getPhone().isEmpty()) {
                    // The phone number is shown only when getHashMapNhanDon is true for this trip
                    // id; otherwise the field is blank. A missing number shows a label instead.
                    if (getApp().getHashMapNhanDon(thongTinKhachHang.getId())) {
                        txtPhone.setText(thongTinKhachHang.getPhone());
                    } else {
                        txtPhone.setText("");
                    }
                } else {
                    txtPhone.setText("Thông tin khách hàng");
                }

            }


            if (thongTinKhachHang.getNote() != null && !thongTinKhachHang.getNote().isEmpty()) {
                txtNote.setText("Ghi chú: " + thongTinKhachHang.getNote());
                txtNote.setVisibility(View.VISIBLE);

            }


            if (thongTinKhachHang.getIsselloff()) {

                tagContainerLayout.addTag(getString(R.string.txt_khuyen_mai));

            }

            // The route tag needs both a non-zero route price id and a route price object.
            if (thongTinKhachHang.getIdBangGiaTuyen() != 0 && thongTinKhachHang.getBangGiaTuyen() != null) {
                tagContainerLayout.addTag(getString(R.string.txt_tuyen));

            }
            // The fare and distance tags appear only when isKDV() is true and the value is
            // non-zero.
            if (thongTinKhachHang.getMoney() != 0 && getApp().isKDV()) {
                tagContainerLayout.addTag(UtilView.getFormatNumble().format(Math.round(thongTinKhachHang.getMoney())) + "đ");
            }
            if (thongTinKhachHang.getDistance() != 0 && getApp().isKDV()) {
                // Shows kilometres from metres; the formatter decides the decimals, so 12,400 m is
                // 12.4 before formatting.
                tagContainerLayout.addTag(UtilView.getFormatNumble2().format((thongTinKhachHang.getDistance()) / 1000) + "Km");
            }


            Button btnCancel = (Button) infoCustomerDialog.findViewById(R.id.btn_cancel_detail);
            btnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    infoCustomerDialog.dismiss();
                }
            });

            infoCustomerDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_Up_Down;

            infoCustomerDialog.show();

        }
    }
}
