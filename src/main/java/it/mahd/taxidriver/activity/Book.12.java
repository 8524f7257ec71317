package it.mahd.taxidriver.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.fenritor.network.util.HttpParamsList;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnItemClickListener;
import it.mahd.taxidriver.Dialog.TabbedDialog;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.model.CuocVangLai;
import it.mahd.taxidriver.model.CuocVangLaiVer2;
import it.mahd.taxidriver.model.PayOnlineModel;
import it.mahd.taxidriver.model.PayQRCodeModel;
import it.mahd.taxidriver.model.ResQRCodeViettel;
import it.mahd.taxidriver.model.ResultViaRoute;
import it.mahd.taxidriver.model.TaxiModelNew;
import it.mahd.taxidriver.model.ThongTinDinhVi;
import it.mahd.taxidriver.model.ThongTinKhachHang;
import it.mahd.taxidriver.model.ThongTinKhachHang2;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.network.PingServer;
import it.mahd.taxidriver.network.RequestServer;
import it.mahd.taxidriver.network.TaxiModel;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.util.LocationMarker;
import it.mahd.taxidriver.util.Util;
import it.mahd.taxidriver.util.UtilView;
import it.mahd.taxidriver.util.widget.ListAddressAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Book extends Fragment implements LocationListener, OnMapReadyCallback, View.OnClickListener, DownLoadImage.DownloadImageListener, PingServer.PingServerListener {
    private GoogleMap mMap;

    Marker mPositionMarker;
    private HashMap<Integer, Polyline> hashMapPolylineDiemDen = new HashMap<>();
    private List<LatLng> position;

    private LatLngBounds latlngBounds;
    private Polyline diemdonPolyline;
    private Polyline diemdenPolyline;
    private Marker positionCustomer;
    private Marker positionDestination;
    private Marker positionCarMarker1;
    private Marker positionCarMarker2;
    private boolean isDirectionFinding = false;
    private List<Marker> listStopPoint = new ArrayList<>();
    private LocationMarker locationMarker = new LocationMarker();
    private Location oldLocationPolyline;

    public void getQRCodeViettelPay(final CuocVangLai cuocVangLai, double meterMoney, final int discount) {
        // Saved payment info means a QR code was already issued, so the dialog is shown again
        // without a new server request.
        if (getApp().getViettelPayInfo() != null) {
            showQRCodeViettelPay();
        } else {
            ThongTinKhachHang thongTinKhachHang = getApp().getRootTaxiModel().getThongTinKhachHang();
            if (cuocVangLai != null) {
                final Dialog dialogLoaing = UtilView.getDialogLoadingDot(getActivity());
                dialogLoaing.show();

                PayQRCodeModel payQRCodeModel = new PayQRCodeModel(cuocVangLai);
                payQRCodeModel.setCuocHopDong(false);
                try {
                    // Only a CuocVangLaiVer2 carries contract, actual fare and actual distance;
                    // for any other subtype the cast throws, is logged, and those fields keep
                    // their defaults (contract false).
                    CuocVangLaiVer2 cuocVangLaiVer2 = (CuocVangLaiVer2) cuocVangLai;
                    payQRCodeModel.setCuocHopDong(((CuocVangLaiVer2) cuocVangLai).getCuocHopDong());
                    payQRCodeModel.setTienThucTe(cuocVangLaiVer2.getTienThucTe());
                    payQRCodeModel.setKmThucTe(cuocVangLaiVer2.getKmThucTe());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Without customer info the request is sent with trip id 0 and an empty promotion
                // code.
                if (thongTinKhachHang != null) {
                    payQRCodeModel.setCuocId(thongTinKhachHang.getId());
                    payQRCodeModel.setMaKhuyenMai(thongTinKhachHang.getSelloffcode());
                } else {
                    payQRCodeModel.setCuocId(0);
                    payQRCodeModel.setMaKhuyenMai("");
                }
                payQRCodeModel.setSdtKhachHang(cuocVangLai.getSdtKhachHang());
                payQRCodeModel.setQrCode(null);

                HttpParamsList header = new HttpParamsList().put("token", getApp().Token.getValue());
                new RequestServer(0, header, new Gson().toJson(payQRCodeModel), null, new RequestServer.ResultServerInterface() {
                    @Override
                    public void OnResultListener(String result) {
                        // The loading dialog is dismissed before the result is read, so it closes
                        // on success, failure and a null response alike.
                        if (dialogLoaing != null && dialogLoaing.isShowing()) {
                            dialogLoaing.dismiss();
                        }
                        if (result != null) {
                            final ResQRCodeViettel resQRCodeViettel = new Gson().fromJson(result, ResQRCodeViettel.class);
                            // Status 1 with a non-empty code is the only path that shows the QR
                            // dialog and saves both the QR response and the pay-online record;
                            // status 1 with an empty code does nothing.
                            if (resQRCodeViettel.getStatus() == 1) {
                                if (resQRCodeViettel.getCode() != null && !resQRCodeViettel.getCode().isEmpty()) {
                                    showQRCodeViettelPay();
                                    getApp().saveViettelPayInfo(resQRCodeViettel);
                                    getApp().savePayOnlineInfo(new PayOnlineModel(true, cuocVangLai.getSoTien(), discount, 0, Util.getCurentTimeÌnfo(), 1));
                                }
                            } else {
                                UtilView.showDialogState(getActivity(), false, resQRCodeViettel.getMessage());
                            }
                        } else {
                            UtilView.showDialogState(getActivity(), false, "Xảy ra lỗi, xin vui lòng thử lại");
                        }
                    }
                }).execute(Url.GetQrCodeVietel(getActivity()));
            }
        }
    }

    /**
     * Any fragment already shown under the "dialog" tag is removed in the same transaction, so at
     * most one such dialog exists; adding to the back stack lets Back close it.
     */
    public void showQRCodeViettelPay() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        TabbedDialog newFragment = new TabbedDialog();
        newFragment.show(ft, "dialog");
    }

    private void callPlaceAutocompleteActivityIntent() {

    }

    /**
     * Builds a map from the selected spinner text to the entered number for each child row; an
     * empty field counts as 0.0 and rows with the same spinner text overwrite each other, the last
     * one winning.
     */
    private HashMap<String, Double> getSubFee(LinearLayout linearLayout) {
        int count = linearLayout.getChildCount();
        HashMap<String, Double> hashMap = new HashMap<>();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View view = linearLayout.getChildAt(i);
                EditText editText = (EditText) view.findViewById(R.id.number_edit_text);
                Spinner spinner = (Spinner) view.findViewById(R.id.type_spinner);
                // Rows without the number field are skipped; a row that has the field is expected
                // to have the spinner too.
                if (editText != null) {
                    if (!editText.getText().toString().isEmpty())
                        hashMap.put(spinner.getSelectedItem().toString(), Double.valueOf(editText.getText().toString()));
                    else
                        hashMap.put(spinner.getSelectedItem().toString(), 0.0);
                }
            }
        }
        return hashMap;
    }

    /**
     * Merges the customer's drop-off points with the locally saved list for this customer id;
     * nothing is shown when the merged list is null or empty.
     */
    private void showListAddress(final ThongTinKhachHang2 thongTinKhachHang2) {
        final List<it.mahd.taxidriver.model.Location> list = Util.mergeListDiemTra(thongTinKhachHang2.getDsDiemTra(), getApp().getHashMapListDiemTra(thongTinKhachHang2.getId()));
        if (list != null && list.size() != 0) {
            final int selected = getApp().getHashMapSelectDiemTra(thongTinKhachHang2.getId());
            ListAddressAdapter adapter = new ListAddressAdapter(getContext(), list, selected, new ListAddressAdapter.CallbackAddAddress() {
                @Override
                public void onCheckButton(int positon, List<it.mahd.taxidriver.model.Location> list, boolean state) {
                    getApp().saveHashMapListDiemTra(thongTinKhachHang2.getId(), list);
                }
            });
            DialogPlus dialog = DialogPlus.newDialog(getContext())
                    .setContentHolder(new ListHolder())
                    .setGravity(Gravity.BOTTOM)
                    .setAdapter(adapter)
                    .setOnItemClickListener(new OnItemClickListener()

                    {
                        @Override
                        public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                            Log.d("BookFragment", "objec la " + item + " " + position);
                            dialog.dismiss();
                            // The chosen index is saved per customer id before the route is drawn,
                            // so the selection is remembered for the next time the list opens; the
                            // label is 1-based, e.g. the second of three points shows "2/3".
                            getApp().saveHashMapSelectDiemTra(thongTinKhachHang2.getId(), position);
                            it.mahd.taxidriver.model.Location location = list.get(position);
                            setupDiemDen(location, (position + 1) + "/" + list.size());

                        }
                    })
                    .setExpanded(true)
                    .setCancelable(true)
                    .create();

            dialog.show();
        }
    }

    public void findDirections(double fromPositionDoubleLat, double fromPositionDoubleLong, double toPositionDoubleLat, double toPositionDoubleLong, String mode, final boolean isShow, final int typePolyline) {

        // Only one route request may be in flight; the flag is cleared in
        // handleGetDirectionsResult, so if the callback returns null the flag stays true and later
        // calls are ignored.
        if (!isDirectionFinding) {
            LatLng source = new LatLng(fromPositionDoubleLat, fromPositionDoubleLong);
            LatLng destination = new LatLng(toPositionDoubleLat, toPositionDoubleLong);
            Util.getDistanceAndDuration(getApp().getAppConfig(), source, destination, new Util.CallbackResultDistance() {
                @Override
                public void onResult(ResultViaRoute rawResult) {
                    if (rawResult != null) {
                        List<LatLng> listPoint = rawResult.getPoints();
                        handleGetDirectionsResult(listPoint, typePolyline);
                    }
                }
            });
            // Set after the request is started, so a callback that completes synchronously would
            // clear it before this line sets it again.
            isDirectionFinding = true;
        }
    }

    public void handleGetDirectionsResult(List<LatLng> directionPoints, int typePolyline) {
        try {
            // typePolyline 0 draws the pickup route (car to customer), 1 draws the destination
            // route; each case first clears the previous route of its kind so only one of each
            // stays on the map.
            switch (typePolyline) {
                case 0:
                    clearDiemDon();
                    positionCarMarker1 = mMap.addMarker(new MarkerOptions().position(directionPoints.get(0)).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_car)));
                    positionCustomer = mMap.addMarker(new MarkerOptions().position(directionPoints.get(directionPoints.size() - 1)).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_custome_location)));
                    int colorLine = Color.BLACK;
                    PolylineOptions rectLine = new PolylineOptions().width(5).color(colorLine);
                    for (int i = 0; i < directionPoints.size(); i++) {
                        rectLine.add(directionPoints.get(i));
                    }
                    diemdonPolyline = mMap.addPolyline(rectLine);
                    // The pickup polyline is tagged with the customer id only when a customer with
                    // a non-zero id exists; otherwise its tag stays unset.
                    if (getApp().getRootTaxiModel() != null && getApp().getRootTaxiModel().getThongTinKhachHang() != null && getApp().getRootTaxiModel().getThongTinKhachHang().getId() != 0)
                        diemdonPolyline.setTag(getApp().getRootTaxiModel().getThongTinKhachHang().getId());
                    // Releases the in-flight guard set in findDirections so the next route request
                    // can run.
                    isDirectionFinding = false;
                    break;
                case 1:
                    clearDiemDen();
                    positionCarMarker2 = mMap.addMarker(new MarkerOptions().position(directionPoints.get(0)).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_car)));
                    positionDestination = mMap.addMarker(new MarkerOptions().position(directionPoints.get(directionPoints.size() - 1)).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_address)));
                    colorLine = Color.BLACK;
                    rectLine = new PolylineOptions().width(5).color(colorLine);
                    for (int i = 0; i < directionPoints.size(); i++) {
                        rectLine.add(directionPoints.get(i));
                    }
                    diemdenPolyline = mMap.addPolyline(rectLine);
                    if (getApp().getRootTaxiModel() != null) {
                        // Destination polylines are keyed by customer id; an id of 0 is never
                        // stored under this branch.
                        if (getApp().getRootTaxiModel().getThongTinKhachHang() != null && getApp().getRootTaxiModel().getThongTinKhachHang().getId() != 0)
                            hashMapPolylineDiemDen.put(getApp().getRootTaxiModel().getThongTinKhachHang().getId(), diemdenPolyline);
                        // While the destination is being edited, the same polyline is also stored
                        // under key 0, so it can be found without a customer id.
                        if (getApp().isEditDiemDen.getValue())
                            hashMapPolylineDiemDen.put(0, diemdenPolyline);
                    }
                    isDirectionFinding = false;
                    break;
                default:
                    isDirectionFinding = false;
                    break;
            }
            // Runs for every typePolyline, including the default case, so the camera always frames
            // the first and last route points; an empty point list throws here and is swallowed by
            // the catch below.
            latlngBounds = createLatLngBoundsObject(directionPoints.get(0), directionPoints.get((directionPoints.size() - 1)));
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latlngBounds, getActivity().getWindowManager().getDefaultDisplay().getWidth(), getActivity().getWindowManager().getDefaultDisplay().getHeight(), 150));
        } catch (Exception e) {
        }
    }

    private void addMarkerStop(List<it.mahd.taxidriver.model.Location> list) {
        if (list != null && list.size() > 0)
            for (it.mahd.taxidriver.model.Location location : list) {
                // indexOf returns the first match, so two equal locations get the same number;
                // with distinct points the labels run 1, 2, 3 in list order.
                int index = list.indexOf(location);
                Marker marker = mMap.addMarker(new MarkerOptions().position(new LatLng(location.getLat(), location.getLng())).icon(BitmapDescriptorFactory.fromBitmap(UtilView.drawTextToBitmap(getActivity(), R.drawable.ic_map_destination, String.valueOf(index + 1)))));
                listStopPoint.add(marker);
            }

    }

    /**
     * Returns null when either point is null; otherwise the bounds just cover the two points.
     */
    private LatLngBounds createLatLngBoundsObject(LatLng firstLocation, LatLng secondLocation) {
        LatLngBounds result = null;
        if (firstLocation != null && secondLocation != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(firstLocation).include(secondLocation);

            result = builder.build();
        }
        return result;
    }

    private void MarkerManager(TaxiModel taxiModel) {
        // The model is cast to TaxiModelNew, so any other TaxiModel subtype throws here.
        if (taxiModel != null && ((TaxiModelNew) taxiModel).getThongTinDinhVi() != null) {
            ThongTinDinhVi thongTinDinhVi = ((TaxiModelNew) taxiModel).getThongTinDinhVi();
            Log.d("animateMarker2", "tao do khong trung " + thongTinDinhVi.getLat() + ";" + thongTinDinhVi.getLng());
            if (mMap != null && thongTinDinhVi != null) {
                int id = R.drawable.taxi_position_state;
                // The marker is created once and reused; later updates only change its icon, tag
                // and animated position.
                if (mPositionMarker == null)
                    mPositionMarker = mMap.addMarker(new MarkerOptions().flat(true).icon(BitmapDescriptorFactory.fromResource(id)).anchor(0.5f, 0.5f).position(new LatLng(thongTinDinhVi.getLat(), thongTinDinhVi.getLng())));

                // Marker tag records the icon in use: 2 = default, 1 = busy icon, 0 = waiting icon
                if (mPositionMarker.getTag() == null) {
                    mPositionMarker.setTag(2);
                }
                // States 5 and 6 use the waiting-customer icon, states 1, 2 and 3 the busy icon;
                // other states keep the current icon. The tag check stops the same icon being set
                // again on every update, and the "BIKE" setting never changes the icon.
                if (taxiModel.getState() == 1 || taxiModel.getState() == 2 || taxiModel.getState() == 3
                        || taxiModel.getState() == 5 || taxiModel.getState() == 6) {
                    if (mPositionMarker.getTag() != null && !getApp().getSetting().getIcon().equals("BIKE")) {
                        if (taxiModel.getState() == 5 || taxiModel.getState() == 6) {
                            if ((int) mPositionMarker.getTag() != 0) {
                                // A seat count of 7 picks the 7-seat icons; any other value uses
                                // the 4-seat icons.
                                if (getApp().getSetting().getSocho() == 7) {
                                    mPositionMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.taxi_position_state_7_chokhach));
                                } else {
                                    mPositionMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.taxi_position_state_4_chokhach));
                                }
                                mPositionMarker.setTag(0);
                            }
                        } else {
                            if ((int) mPositionMarker.getTag() != 1) {
                                if (getApp().getSetting().getSocho() == 7) {
                                    mPositionMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.taxi_position_state_7));
                                } else {
                                    mPositionMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.taxi_position_state_4));
                                }
                                mPositionMarker.setTag(1);
                            }
                        }
                    }
                }
                Log.d("animateMarker2", "tao do khong trung 2 " + thongTinDinhVi.getLat() + ";" + thongTinDinhVi.getLng());
                // The marker's current position and rotation become the old location, and the new
                // fix the current one, so the animation runs from where the marker is drawn now.
                if (locationMarker != null && mPositionMarker != null) {
                    Location location = new Location("");
                    location.setLatitude(mPositionMarker.getPosition().latitude);
                    location.setLongitude(mPositionMarker.getPosition().longitude);
                    location.setBearing(mPositionMarker.getRotation());
                    locationMarker.setOldLocation(location);
                }

                Location location2 = new Location("");
                location2.setLatitude(thongTinDinhVi.getLat());
                location2.setLongitude(thongTinDinhVi.getLng());
                locationMarker.setCurrentLocation(location2);

                // A new animation starts only when none is running; while one runs, only the
                // target location is updated.
                if (!isAnimating)
                    animateMarker(mPositionMarker, locationMarker, taxiModel.getState());
            }
        }

    }

    int i = 0;

    private void startTestMoveMarket(final List<LatLng> list) {
        Timer timer1 = new Timer();
        timer1.schedule(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Feeds points from the list every 2500 ms from the first tick; the shared
                        // index i is never reset, and after the last point the timer keeps firing
                        // without doing anything.
                        if (i < list.size()) {
                            TaxiModel taxiModel = new TaxiModel();
                            taxiModel.setLat(list.get(i).latitude);
                            taxiModel.setLng(list.get(i).longitude);
                            i++;
                        }
                    }
                });

            }
        }, 0, 2500);

    }

    private List<Polyline> listPolylineTrip = new ArrayList<>();

    /**
     * Removes every trip polyline from the map but leaves them in the list, and resets the last
     * location used for drawing the trip.
     */
    private void removePolylineTrip() {
        if (listPolylineTrip != null && listPolylineTrip.size() > 0) {
            for (Polyline polyline : listPolylineTrip) {
                polyline.remove();
                oldLocationPolyline = null;
            }
        }
    }

    private boolean isAnimating = false;
}
