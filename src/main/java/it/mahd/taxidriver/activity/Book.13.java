package it.mahd.taxidriver.activity;

import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.huhx0015.hxaudio.audio.HXSound;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.event.ServiceEvent;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.network.PingServer;
import it.mahd.taxidriver.network.TaxiModel;
import it.mahd.taxidriver.util.LocationMarker;
import it.mahd.taxidriver.util.Util;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class Book extends Fragment implements LocationListener, OnMapReadyCallback, View.OnClickListener, DownLoadImage.DownloadImageListener, PingServer.PingServerListener {
    private GoogleMap mMap;
    Marker mPositionMarker;
    private Location oldLocationPolyline;
    private List<Polyline> listPolylineTrip = new ArrayList<>();
    Handler handlerResetMapIdle = new Handler();
    private boolean isAnimating = false;
    /**
     * Fallback that forces the map back to idle 5 s after a gesture or the first zoom, so camera
     * following resumes.
     */
    Runnable runnableResetMapIdle = new Runnable() {
        @Override
        public void run() {
            isMapIdle = true;
        }
    };


    private boolean isMapIdle = false;
    private boolean isMapReady = false;


    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mMap = googleMap;
        // setMyLocationEnabled requires location permission to have been granted already,
        // otherwise it throws.
        this.mMap.setMyLocationEnabled(true);
        this.mMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.mPositionMarker = null;
        // isMapIdle lets animateMarker move the camera; isMapReady marks that mMap may be used.
        isMapIdle = true;
        isMapReady = true;

        this.mMap.getUiSettings().setZoomControlsEnabled(false);
        // The initial camera target prefers the trip model's position fix and falls back to the
        // Lat/Long values stored on the app.
        if (getApp() != null && getApp().getRootTaxiModel() != null) {
            if (getApp().getRootTaxiModel().getThongTinDinhVi() != null) {
                this.cameraPosition = new CameraPosition.Builder().target(new LatLng(getApp().getRootTaxiModel().getThongTinDinhVi().getLat(), getApp().getRootTaxiModel().getThongTinDinhVi().getLng())).zoom(16).build();
            } else {
                // Lat and Long are parsed from strings, so a missing or non-numeric value throws
                // NumberFormatException here.
                this.cameraPosition = new CameraPosition.Builder().target(new LatLng(Double.valueOf(getApp().Lat.getValue()), Double.valueOf(getApp().Long.getValue()))).zoom(16).build();
            }
        } else if (getApp() != null) {
            this.cameraPosition = new CameraPosition.Builder().target(new LatLng(Double.valueOf(getApp().Lat.getValue()), Double.valueOf(getApp().Long.getValue()))).zoom(16).build();
        }

        if (this.cameraPosition != null) {
            // While the opening zoom runs the map is not treated as idle. The 5 s fallback
            // restores idle even if no idle or cancel callback arrives.
            isMapIdle = false;
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            handlerResetMapIdle.postDelayed(runnableResetMapIdle, 5000);
        }

        this.mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                isMapIdle = true;

            }
        });

        this.mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                // Only user gestures suspend camera following. Moves the app makes itself leave
                // the idle flag alone until onCameraIdle.
                if (i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                    isMapIdle = false;
                    // Each gesture posts another reset without removing earlier ones, so the idle
                    // flag can come back 5 s after the first gesture in a series.
                    handlerResetMapIdle.postDelayed(runnableResetMapIdle, 5000);
                    Log.d("animateMarker", "ban do dang di chuyen");
                }
                Log.d("animateMarker", "ban do dang di chuyen voi int = " + i);
            }
        });

        this.mMap.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
            @Override
            public void onCameraMoveCanceled() {
                isMapIdle = true;
            }
        });

    }


    private CameraPosition cameraPosition;


    /**
     * Bearing reached by the last marker animation; it is the starting angle for the next one.
     */
    private float lastRorate = 0;
    int i = 0;


    public void animateMarker(final Marker marker, final LocationMarker locationMarker, int state) {
        if (marker != null && locationMarker != null) {
            isAnimating = true;
            // The camera follows the marker only while the map is idle, so a user who pans the map
            // is not pulled back until the idle flag is set again.
            if (isMapIdle) {
                updateCamera(locationMarker, marker);

            }
            boolean isRotate = true;
            // Rotation defaults to on and is turned off only by the server config value.
            if (getApp().getConfigServer() != null) {
                isRotate = getApp().getConfigServer().getRotate();

            }
            if (isRotate && locationMarker.isAnimate()) {
                Handler handler = new Handler();
                final long start = SystemClock.uptimeMillis();
                final LatLng startLatLng = marker.getPosition();
                new Location("");

                Log.d("animateMarker", "bearing " + locationMarker.getCurrentLocation().getBearing());
                // Rotation starts from the bearing stored by the previous call, not from the
                // marker's actual rotation.
                double startRotation = lastRorate;
                final Interpolator interpolator = new LinearInterpolator();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        float elapsed = SystemClock.uptimeMillis() - start;
                        // Linear progress over a fixed 1500 ms window: t is elapsed/1500, so at
                        // 750 ms the marker sits halfway between its start position and the
                        // current location, and t reaches 1.0 once 1500 ms have passed. Past 1500
                        // ms t exceeds 1, so the final frame can overshoot slightly before the
                        // loop stops.
                        float t = interpolator.getInterpolation(elapsed / (1500));
                        // The end point is read from locationMarker on every frame, not captured
                        // once, so if the current location changes mid-animation the marker heads
                        // toward the new point from the original start.
                        double lng = t * locationMarker.getCurrentLocation().getLongitude() + (1 - t) * startLatLng.longitude;
                        double lat = t * locationMarker.getCurrentLocation().getLatitude() + (1 - t) * startLatLng.latitude;
                        float rotation = (float) (t * locationMarker.getCurrentLocation().getBearing() + (1 - t) * startRotation);
                        marker.setPosition(new LatLng(lat, lng));
                        Log.d("animateMarker", "lat: " + lat + "lng: " + lng);

                        Log.d("animateMarker1","dang  animation");
                        isAnimating = true;
                        if (t < 1.0) {
                            // About 16 ms between frames gives roughly 60 updates per second; the
                            // runnable re-posts itself until t reaches 1.
                            handler.postDelayed(this, 16);
                        } else {
                            Log.d("animateMarker1","dang ket thuc animation");
                            isAnimating = false;
                            // The trail is only drawn while the trip model's state is 6; in any
                            // other state the marker moves without leaving a line.
                            if (getApp().getRootTaxiModel() != null && getApp().getRootTaxiModel().getState() == 6) {
                                // The first fix of a trail only seeds the anchor point and draws
                                // nothing, because start and end would coincide.
                                if (oldLocationPolyline == null) {
                                    oldLocationPolyline = new Location("");
                                    oldLocationPolyline.setLatitude(locationMarker.getCurrentLocation().getLatitude());
                                    oldLocationPolyline.setLongitude(locationMarker.getCurrentLocation().getLongitude());
                                }
                                // A segment is added only after the position has moved more than
                                // 10 from the last anchor, which keeps jitter from producing many
                                // tiny polylines. The anchor moves only when a segment is drawn,
                                // so slow drift builds up until it crosses the threshold.
                                if (Util.getDistance(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude(), oldLocationPolyline.getLatitude(), oldLocationPolyline.getLongitude()) > 10) {
                                    PolylineOptions rectLine = new PolylineOptions().width(10).color(
                                            Color.RED);
                                    rectLine.add(new LatLng(oldLocationPolyline.getLatitude(), oldLocationPolyline.getLongitude()));
                                    rectLine.add(new LatLng(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude()));

                                    // Add the polyline to the map
                                    Polyline polyline = mMap.addPolyline(rectLine);

                                    // Keep a reference to the polyline
                                    listPolylineTrip.add(polyline);
                                    oldLocationPolyline.setLatitude(locationMarker.getCurrentLocation().getLatitude());
                                    oldLocationPolyline.setLongitude(locationMarker.getCurrentLocation().getLongitude());
                                }
                            }
                        }
                    }
                });
                // Set right after posting the animation, so the next call starts rotating from
                // this bearing even while this animation is still running.
                lastRorate = locationMarker.getCurrentLocation().getBearing();
            } else {
                // A zero or negative distance means there is no movement to show, so the marker is
                // left where it is.
                if (locationMarker.getDistance() > 0) {
                    isAnimating = false;
                    Log.d("animateMarker1","dang không animation");
                    marker.setPosition(new LatLng(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude()));
                    if (getApp().getRootTaxiModel() != null && getApp().getRootTaxiModel().getState() == 6) {
                        if (oldLocationPolyline == null) {
                            oldLocationPolyline = new Location("");
                            oldLocationPolyline.setLatitude(locationMarker.getCurrentLocation().getLatitude());
                            oldLocationPolyline.setLongitude(locationMarker.getCurrentLocation().getLongitude());
                        }
                        if (Util.getDistance(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude(), oldLocationPolyline.getLatitude(), oldLocationPolyline.getLongitude()) > 10) {
                            PolylineOptions rectLine = new PolylineOptions().width(10).color(
                                    Color.RED);
                            rectLine.add(new LatLng(oldLocationPolyline.getLatitude(), oldLocationPolyline.getLongitude()));
                            rectLine.add(new LatLng(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude()));

                            // Add the polyline to the map
                            Polyline polyline = mMap.addPolyline(rectLine);

                            // Keep a reference to the polyline
                            listPolylineTrip.add(polyline);
                            oldLocationPolyline.setLatitude(locationMarker.getCurrentLocation().getLatitude());
                            oldLocationPolyline.setLongitude(locationMarker.getCurrentLocation().getLongitude());
                        }
                    }
                } else {
                    isAnimating = false;
                }

            }
        }

    }

    private void updateCamera(LocationMarker locationMarker, Marker marker) {
        // Any exception, including a null map before onMapReady, silently skips the camera update.
        try {
            if (locationMarker != null) {
                float last = mMap.getCameraPosition().bearing;
                Log.d("bearing", "Last bearing" + last);
                Log.d("bearing", "Start bearing" + locationMarker.getOldLocation().getBearing());
                boolean isRotate = true;
                if (getApp().getConfigServer() != null) {
                    isRotate = getApp().getConfigServer().getRotate();
                }
                if (isRotate && locationMarker.isAnimate()) {
                    Handler handler = new Handler();
                    final long start = SystemClock.uptimeMillis();
                    final Interpolator interpolator = new LinearInterpolator();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            float elapsed = SystemClock.uptimeMillis() - start;
                            // The camera turn takes 500 ms, a third of the 1500 ms marker move, so
                            // heading settles before the position finishes.
                            float t = interpolator.getInterpolation(elapsed / (500));
                            // Straight linear blend of angles with no wrap handling. Going from
                            // 350 to 10 sweeps back through 180 rather than turning 20 degrees.
                            float rotation = (float) (t * locationMarker.getCurrentLocation().getBearing() + (1 - t) * last);
                            marker.setRotation(rotation);
                            Log.d("bearing", "bearing during handler" + rotation);

                            // Move the camera with the rotate
                            CameraPosition cp1 = mMap.getCameraPosition();
                            CameraPosition.Builder c = CameraPosition.builder(cp1);
                            CameraPosition newCameraPosition = c.bearing(rotation).target(new LatLng(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude())).build();
                            // A new camera animation is issued every frame and replaces the
                            // previous one. The map's own animation smooths the steps between
                            // frames.
                            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(newCameraPosition));
                            Log.d("bearing", "the end handler bearing" + mMap.getCameraPosition().bearing);

                            if (t < 1.0) {
                                handler.postDelayed(this, 16);
                            } else {
                                Log.d("bearing", "the end bearing" + mMap.getCameraPosition().bearing);
                                // The final frame snaps the marker and camera exactly to the
                                // target bearing, so any t overshoot or rounding is removed.
                                marker.setRotation(locationMarker.getCurrentLocation().getBearing());

                                // Move the camera with the rotate
                                CameraPosition cp2 = mMap.getCameraPosition();
                                CameraPosition.Builder c2 = CameraPosition.builder(cp2);
                                CameraPosition newCameraPosition2 = c2.bearing(locationMarker.getCurrentLocation().getBearing()).target(new LatLng(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude())).build();
                                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(newCameraPosition2));
                            }
                        }
                    });
                } else {
                    marker.setRotation(locationMarker.getCurrentLocation().getBearing());
                    // Move the camera to the current location
                    CameraPosition cp1 = mMap.getCameraPosition();
                    CameraPosition.Builder c = CameraPosition.builder(cp1);
                    CameraPosition newCameraPosition = c.target(new LatLng(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude())).build();
                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(newCameraPosition));
                }
            }
        } catch (Exception e) {
        }
    }

    private int width;

    /**
     * Copies the trip's customer and discount fields into the app-level values. Any failure is
     * logged and the remaining fields are not copied.
     */
    private void saveDataInfoAddress(TaxiModel syncedDoc) {
        try {
            getApp().InfoAddress.setValue(syncedDoc.getInfo_address());
            getApp().InfoPhone.setValue(syncedDoc.getInfo_phone());
            getApp().InfoName.setValue(syncedDoc.getInfo_name());
            getApp().InfoNote.setValue(syncedDoc.getInfo_note());
            // Coordinates and money are stored as strings, so readers must parse them back.
            getApp().InfoLat.setValue(String.valueOf(syncedDoc.getInfo_lat()));
            getApp().InfoLong.setValue(String.valueOf(syncedDoc.getInfo_long()));
            getApp().Type.setValue(syncedDoc.getType());
            getApp().IsSellOff.setValue(syncedDoc.getIsSellOff());
            getApp().MoneySellOff.setValue(String.valueOf(syncedDoc.getMoneySellOff()));
            getApp().IsPercent.setValue(syncedDoc.isPerCent());
            getApp().SellOffCode.setValue(syncedDoc.getSellOffCode());
            if (syncedDoc.getConditionSeal() != null && syncedDoc.getConditionSeal().size() > 0) {

            }
            getApp().IsSaleNew.setValue(syncedDoc.isSealNew());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts a ServiceEvent with only the command set; running is explicitly null, so subscribers
     * must treat null as "not specified".
     */
    public void pushServerCommand(int command) {
        ServiceEvent serviceEvent = new ServiceEvent();
        serviceEvent.setCommand(command);
        serviceEvent.setRunning(null);
        EventBus.getDefault().post(serviceEvent);
    }

    private void playPressSound() {
        // Both sounds respect the user's press-sound setting and play once without looping.
        if (!getApp().getSettingUser().isOffSoundPress()) {
            HXSound.sound().load(R.raw.next_state)
                    .looped(false)
                    .play(getActivity());
        }
    }

    private void playPressSound1() {
        if (!getApp().getSettingUser().isOffSoundPress()) {
            HXSound.sound().load(R.raw.pop_up_blocked)
                    .looped(false)
                    .play(getActivity());
        }
    }
}
