/*
 * Keeps the app-wide state in two SharedPreferences files. onCreate binds each named setting to a
 * PrefValue in "values" and opens "trips", where per-trip data is saved as Gson JSON through save
 * and restore. The two settings objects are parsed once and then cached, while the server and app
 * configs are parsed again on every call. setRootTaxiModel compares the incoming model with the
 * held one, so the first carrying-state reading of a trip is recorded once. onCreate must run
 * before any accessor: the PrefValue fields, Logs and the trips store stay null until it does.
 */
package it.mahd.taxidriver.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import it.mahd.taxidriver.model.AppConfig;
import it.mahd.taxidriver.model.ConfigServer;
import it.mahd.taxidriver.model.Location;
import it.mahd.taxidriver.model.PayOnlineModel;
import it.mahd.taxidriver.model.Point;
import it.mahd.taxidriver.model.ResQRCodeViettel;
import it.mahd.taxidriver.model.ResultSCCCardModel;
import it.mahd.taxidriver.model.SettingMode;
import it.mahd.taxidriver.model.SettingUserModel;
import it.mahd.taxidriver.model.TaxiModelNew;
import it.mahd.taxidriver.model.ThongTinDongHo;
import it.mahd.taxidriver.model.ThongTinKhachHang;

/**
 * The application: the stored values and settings, the per-trip stores and the log, shared by
 * the screens and the service. Everything stored persists in SharedPreferences.
 */
public class DDApplication extends Application {

    /** Customers whose info has been shown, by id. */
    public static Map<Integer, Boolean> infoCustomeShowed = new HashMap<>();

    /**
     * Text settings, each bound in onCreate to the key of its own name; coordinates, money and
     * version default to "0", the rest to "".
     */
    public PrefValue<String> Token, MaCongTy, User, Setting, SettingUser, AppConfig, ConfigfromServer, BtAddress,
            DriverName, beginLostConnect, InfoAddress, InfoName, InfoPhone, InfoNote, InfoLat, InfoLong, Type,
            MoneySellOff, SellOffCode, Lat, Long, versionGooglePlay;
    /**
     * Flags, stored as text and parsed back by PrefValue; every one defaults to false except
     * isShowThongBao, which defaults to true.
     */
    public PrefValue<Boolean> IsKDV, isAutoConnect, IsCheckDistance, IsHandleLogout, IsNotDisplayBluetooth, IsSongSong,
            IsAdminLogin, IsExit, isBatDauCuocDisplay, isEditDiemDen, isOfflineMode, isWhatNew, isThanhToanThanhCong,
            IsSellOff, IsPercent, IsSaleNew, skipBatterySetting, isShowThongBao;
    public Logs Logs;
    public boolean ignoreScanBT;

    /**
     * One Gson shared by save, restore and fromJson.
     */
    private final Gson gson = new Gson();
    /**
     * The "trips" file: each entry is a JSON string, many under keys suffixed with an idCuoc so
     * that several trips' values sit side by side.
     */
    private SharedPreferences store;
    /**
     * Null until getSetting or getSettingUser first reads it, then kept for the process; later
     * writes to the stored Setting or SettingUser string do not reach the cached object.
     */
    private SettingMode settingMode;
    private SettingUserModel settingUserModel;
    /**
     * Starts as an empty model, so reads before the service sets one return a model rather than
     * null.
     */
    private TaxiModelNew rootTaxiModel = new TaxiModelNew();

    @Override
    public void onCreate() {
        super.onCreate();
        // Plain settings go to "values" and per-trip JSON to "trips", so each file's keys are
        // separate.
        SharedPreferences values = getSharedPreferences("values", Context.MODE_PRIVATE);
        store = getSharedPreferences("trips", Context.MODE_PRIVATE);
        Token = new PrefValue<>(values, "Token", "");
        MaCongTy = new PrefValue<>(values, "MaCongTy", "");
        User = new PrefValue<>(values, "User", "");
        Setting = new PrefValue<>(values, "Setting", "");
        SettingUser = new PrefValue<>(values, "SettingUser", "");
        AppConfig = new PrefValue<>(values, "AppConfig", "");
        ConfigfromServer = new PrefValue<>(values, "ConfigfromServer", "");
        BtAddress = new PrefValue<>(values, "BtAddress", "");
        DriverName = new PrefValue<>(values, "DriverName", "");
        beginLostConnect = new PrefValue<>(values, "beginLostConnect", "");
        InfoAddress = new PrefValue<>(values, "InfoAddress", "");
        InfoName = new PrefValue<>(values, "InfoName", "");
        InfoPhone = new PrefValue<>(values, "InfoPhone", "");
        InfoNote = new PrefValue<>(values, "InfoNote", "");
        InfoLat = new PrefValue<>(values, "InfoLat", "0");
        InfoLong = new PrefValue<>(values, "InfoLong", "0");
        Type = new PrefValue<>(values, "Type", "");
        MoneySellOff = new PrefValue<>(values, "MoneySellOff", "0");
        SellOffCode = new PrefValue<>(values, "SellOffCode", "");
        Lat = new PrefValue<>(values, "Lat", "0");
        Long = new PrefValue<>(values, "Long", "0");
        versionGooglePlay = new PrefValue<>(values, "versionGooglePlay", "0");
        IsKDV = new PrefValue<>(values, "IsKDV", false);
        isAutoConnect = new PrefValue<>(values, "isAutoConnect", false);
        IsCheckDistance = new PrefValue<>(values, "IsCheckDistance", false);
        IsHandleLogout = new PrefValue<>(values, "IsHandleLogout", false);
        IsNotDisplayBluetooth = new PrefValue<>(values, "IsNotDisplayBluetooth", false);
        IsSongSong = new PrefValue<>(values, "IsSongSong", false);
        IsAdminLogin = new PrefValue<>(values, "IsAdminLogin", false);
        IsExit = new PrefValue<>(values, "IsExit", false);
        isBatDauCuocDisplay = new PrefValue<>(values, "isBatDauCuocDisplay", false);
        isEditDiemDen = new PrefValue<>(values, "isEditDiemDen", false);
        isOfflineMode = new PrefValue<>(values, "isOfflineMode", false);
        isWhatNew = new PrefValue<>(values, "isWhatNew", false);
        isThanhToanThanhCong = new PrefValue<>(values, "isThanhToanThanhCong", false);
        IsSellOff = new PrefValue<>(values, "IsSellOff", false);
        IsPercent = new PrefValue<>(values, "IsPercent", false);
        IsSaleNew = new PrefValue<>(values, "IsSaleNew", false);
        skipBatterySetting = new PrefValue<>(values, "skipBatterySetting", false);
        isShowThongBao = new PrefValue<>(values, "isShowThongBao", true);
        // Log files go in the app's private files folder.
        Logs = new Logs(getFilesDir());
    }

    public int getRequestedOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /** The device id Android gives this app. */
    public String getImei() {
        // Read fresh on each call; Android can give a different id after a factory reset.
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** An account mode that no screen sets; off by default. */
    public boolean isKDV() {
        return IsKDV.getValue();
    }

    /** One instance, read once from the stored JSON: the changes callers make are what they later save. */
    public SettingMode getSetting() {
        // The JSON is parsed only on the first call; an empty stored string gives a new
        // SettingMode instead.
        if (settingMode == null) {
            settingMode = fromJson(Setting.getValue(), SettingMode.class, new SettingMode());
        }
        return settingMode;
    }

    public SettingUserModel getSettingUser() {
        if (settingUserModel == null) {
            settingUserModel = fromJson(SettingUser.getValue(), SettingUserModel.class, new SettingUserModel());
        }
        return settingUserModel;
    }

    public ConfigServer getConfigServer() {
        // Parsed anew each call, so changes made to the returned object are lost unless written
        // back to ConfigfromServer.
        return fromJson(ConfigfromServer.getValue(), ConfigServer.class, new ConfigServer());
    }

    /** Null until the app's config has been downloaded. */
    public AppConfig getAppConfig() {
        // The null default lets callers tell "not downloaded" from a config with empty fields.
        return fromJson(AppConfig.getValue(), AppConfig.class, null);
    }

    public String getUser_2() {
        // The KDV flag switches all three credential getters between the two sets of fields in
        // SettingMode.
        return isKDV() ? getSetting().getUserKdv() : getSetting().getUser();
    }

    public String getSotai() {
        return isKDV() ? getSetting().getSotaiKdv() : getSetting().getSotai();
    }

    public String getPass() {
        return isKDV() ? getSetting().getPasswordKdv() : getSetting().getPassword();
    }

    public TaxiModelNew getRootTaxiModel() {
        return rootTaxiModel;
    }

    /**
     * The state the service has from the server, which the screens show. The first meter reading of a
     * trip is kept as its start: in the TTDH map by the customer's id when the customer has an address,
     * else by the meter's idCuoc, else under "0", and its start time as when the customer got in.
     */
    public void setRootTaxiModel(TaxiModelNew rootTaxiModel) {
        // Example: the held model is in state 3 and the new one is in state 6, with an empty
        // idCuoc and a customer with no address. The reading is stored under "0". A later state-6
        // model finds the held one already carrying, so it stores nothing.
        ThongTinDongHo start = tripReading(rootTaxiModel);
        // Only the change into state 6 records a start; updates during the same trip fall through
        // to the assignment.
        if (start != null && tripReading(this.rootTaxiModel) == null) {
            ThongTinKhachHang customer = rootTaxiModel.getThongTinKhachHang();
            boolean hasAddress = customer != null && customer.getLocation() != null
                    && customer.getLocation().getAddr() != null && !customer.getLocation().getAddr().isEmpty();
            // A null or empty idCuoc falls back to the key "0", so such trips all share one entry.
            String idCuoc = start.getIdCuoc() != null && !start.getIdCuoc().isEmpty() ? start.getIdCuoc() : "0";
            HashMap<String, ThongTinDongHo> starts = getHashMapTTDH();
            // Nothing is stored before the first trip, so restore returns null and a new map is
            // started.
            if (starts == null) {
                starts = new HashMap<>();
            }
            // Putting under a key already present replaces that earlier start.
            starts.put(hasAddress ? String.valueOf(customer.getId()) : idCuoc, start);
            save("TTDH", starts);
            if (customer != null) {
                // The key uses the customer's id, which getHashMapTimeDonKhach reads back through
                // its idCuoc parameter.
                save("TimeDonKhach_" + customer.getId(), start.getStartTime());
            }
        }
        // Assigned last, so the check above compares against the previous model.
        this.rootTaxiModel = rootTaxiModel;
    }

    // The meter's reading of a model in state 6 (carrying), or null.
    private static ThongTinDongHo tripReading(TaxiModelNew model) {
        return model.getState() == 6 && model.getThongTinDinhVi() != null ? model.getThongTinDinhVi().getThongTinDongHo() : null;
    }

    /** The customer of the trip in progress. */
    public ThongTinKhachHang getThongTinKhachHang() {
        return getRootTaxiModel().getThongTinKhachHang();
    }

    public void setShowThongBao(boolean show) {
        isShowThongBao.setValue(show);
    }

    /** When the driver reports busy, the place is kept to measure how far the car goes from it. */
    public void setUserBaoBan(boolean baoBan) {
        // Saving null removes the key, so getDistanceToDriver then returns 0.
        save("BaoBan", baoBan ? new double[]{getRootTaxiModel().getLat(), getRootTaxiModel().getLng()} : null);
    }

    /** Metres from where the driver reported busy to the car now; 0 when not busy. */
    public double getDistanceToDriver() {
        double[] from = restore("BaoBan", double[].class);
        if (from == null) {
            return 0;
        }
        // distanceBetween writes the distance in metres into result[0]; the float is widened to
        // double.
        float[] result = new float[1];
        android.location.Location.distanceBetween(from[0], from[1], getRootTaxiModel().getLat(), getRootTaxiModel().getLng(), result);
        return result[0];
    }

    public Location getLocationDiemDen() {
        return restore("DiemDen", Location.class);
    }

    public void saveLocationDiemDen(Location location) {
        save("DiemDen", location);
    }

    public Point restoreDiemDau() {
        return restore("DiemDau", Point.class);
    }

    public ResQRCodeViettel getViettelPayInfo() {
        return restore("ViettelPay", ResQRCodeViettel.class);
    }

    public void saveViettelPayInfo(ResQRCodeViettel info) {
        save("ViettelPay", info);
    }

    public void savePayOnlineInfo(PayOnlineModel info) {
        save("PayOnline", info);
    }

    /** The pending online payment of this trip, or null. */
    public PayOnlineModel getHashMapCommonPay(int idCuoc) {
        PayOnlineModel info = restore("PayOnline", PayOnlineModel.class);
        // Only one pending payment is stored, so asking with any other idCuoc gives null.
        return info != null && info.getIdCuoc() == idCuoc ? info : null;
    }

    public HashMap<Integer, ResultSCCCardModel> getHashMapAddQRCard() {
        return restore("AddQRCard", new TypeToken<HashMap<Integer, ResultSCCCardModel>>() {}.getType());
    }

    public void saveHashMapAddQRCard(HashMap<Integer, ResultSCCCardModel> cards) {
        save("AddQRCard", cards);
    }

    public HashMap<String, ThongTinDongHo> getHashMapTTDH() {
        return restore("TTDH", new TypeToken<HashMap<String, ThongTinDongHo>>() {}.getType());
    }

    public HashMap<String, Integer> getHashMapNhacKhach() {
        return restore("NhacKhach", new TypeToken<HashMap<String, Integer>>() {}.getType());
    }

    public void saveHashMapNhacKhach(HashMap<String, Integer> counts) {
        save("NhacKhach", counts);
    }

    /** True once the order of this customer was taken. */
    public boolean getHashMapNhanDon(int idCuoc) {
        // A missing key restores as null, which counts as false.
        return Boolean.TRUE.equals(restore("NhanDon_" + idCuoc, Boolean.class));
    }

    public void saveHashMapNhanDon(int idCuoc) {
        save("NhanDon_" + idCuoc, true);
    }

    public boolean getHashMapHoanThanh(int idCuoc) {
        return Boolean.TRUE.equals(restore("HoanThanh_" + idCuoc, Boolean.class));
    }

    /** When the customer was picked up. */
    public String getHashMapTimeDonKhach(int idCuoc) {
        return restore("TimeDonKhach_" + idCuoc, String.class);
    }

    public void saveHashMapMoneyWithIdCuoc(int idCuoc, double money) {
        save("Money_" + idCuoc, money);
    }

    public void saveHashMapDistanceWithIdCuoc(int idCuoc, double distance) {
        save("Distance_" + idCuoc, distance);
    }

    public List<Location> getHashMapListDiemTra(int idCuoc) {
        return restore("ListDiemTra_" + idCuoc, new TypeToken<List<Location>>() {}.getType());
    }

    public void saveHashMapListDiemTra(int idCuoc, List<Location> list) {
        save("ListDiemTra_" + idCuoc, list);
    }

    /** The chosen drop-off point of the trip, -1 when none. */
    public int getHashMapSelectDiemTra(int idCuoc) {
        Integer selected = restore("SelectDiemTra_" + idCuoc, Integer.class);
        // A missing key restores as null and is mapped to -1.
        return selected == null ? -1 : selected;
    }

    public void saveHashMapSelectDiemTra(int idCuoc, int position) {
        save("SelectDiemTra_" + idCuoc, position);
    }

    private void save(String key, Object value) {
        // A null value removes the key; apply writes to disk in the background, while reads see
        // the change at once.
        store.edit().putString(key, value == null ? null : gson.toJson(value)).apply();
    }

    private <T> T restore(String key, Type type) {
        String json = store.getString(key, null);
        // A missing key gives null. The TypeToken types passed by the map getters keep the generic
        // key and value types, so Gson builds the right map entries.
        return json == null ? null : gson.<T>fromJson(json, type);
    }

    private <T> T fromJson(String json, Class<T> type, T defaultValue) {
        // An empty string, or JSON that parses to null, yields the caller's default.
        T value = json.isEmpty() ? null : gson.fromJson(json, type);
        return value == null ? defaultValue : value;
    }
}
