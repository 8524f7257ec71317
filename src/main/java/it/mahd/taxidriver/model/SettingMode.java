/*
 * A plain holder for the device settings: every field except bs has a getter and a setter, while
 * bs has only a setter. No field has @SerializedName, so each JSON key is the field's own name,
 * spelling included; renaming a field means saved settings no longer fill it. Setters store what
 * they are given with no checks.
 */
package it.mahd.taxidriver.model;

/**
 * The device settings, kept as Gson JSON: the company, the car number (sotai) and the login of
 * the driver or of a KDV account, the car from the last login, and the Bluetooth meter, screen,
 * Wi-Fi and GPS update options. sotai starts empty, never null.
 */
public class SettingMode {
    private String macongty;
    /**
     * Starts as "", so a new object, or JSON that lacks this key and is read through the
     * no-argument constructor, gives "" rather than null; setSotai still stores whatever it is
     * given, null included.
     */
    private String sotai = "";
    private String user;
    private String password;
    private String passDisplay;
    /**
     * The KDV car number, login and password mirror sotai, user and password, but sotaiKdv has no
     * initializer, so it starts as null.
     */
    private String sotaiKdv;
    private String userKdv;
    private String passwordKdv;
    /**
     * model, bs and icon start as null and socho starts as 0 until a login fills them; bs can be
     * written but not read here.
     */
    private String model;
    private String bs;
    private int socho;
    private String icon;
    /**
     * A separate flag; setSotai does not change it, so the caller must keep the two in step.
     */
    private boolean userSetSoTai;
    /**
     * All three Bluetooth flags start false; the name and address stay null until set.
     */
    private boolean useBluetooth;
    private boolean checkBluetooth;
    private boolean userSettingBT;
    private String bluetoothName;
    private String bluetoothAddress;
    /**
     * The field and getter keep the spelling "Brightess"; it is also the JSON key.
     */
    private boolean hardScreenBrightess;
    private String nameWifi;
    private String passWifi;
    /**
     * Starts as 0, and the setter accepts any int without a range check.
     */
    private int selectUpdateGPS;
    private boolean soundNoti;

    public String getMacongty() {
        return macongty;
    }

    public void setMacongty(String macongty) {
        this.macongty = macongty;
    }

    public String getSotai() {
        return sotai;
    }

    public void setSotai(String sotai) {
        this.sotai = sotai;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassDisplay() {
        return passDisplay;
    }

    public void setPassDisplay(String passDisplay) {
        this.passDisplay = passDisplay;
    }

    public String getSotaiKdv() {
        return sotaiKdv;
    }

    public void setSotaiKdv(String sotaiKdv) {
        this.sotaiKdv = sotaiKdv;
    }

    public String getUserKdv() {
        return userKdv;
    }

    public void setUserKdv(String userKdv) {
        this.userKdv = userKdv;
    }

    public String getPasswordKdv() {
        return passwordKdv;
    }

    public void setPasswordKdv(String passwordKdv) {
        this.passwordKdv = passwordKdv;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setBs(String bs) {
        this.bs = bs;
    }

    public int getSocho() {
        return socho;
    }

    public void setSocho(int socho) {
        this.socho = socho;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isUserSetSoTai() {
        return userSetSoTai;
    }

    public void setUserSetSoTai(boolean userSetSoTai) {
        this.userSetSoTai = userSetSoTai;
    }

    public boolean isUseBluetooth() {
        return useBluetooth;
    }

    public void setUseBluetooth(boolean useBluetooth) {
        this.useBluetooth = useBluetooth;
    }

    public boolean isCheckBluetooth() {
        return checkBluetooth;
    }

    public void setCheckBluetooth(boolean checkBluetooth) {
        this.checkBluetooth = checkBluetooth;
    }

    public boolean isUserSettingBT() {
        return userSettingBT;
    }

    public void setUserSettingBT(boolean userSettingBT) {
        this.userSettingBT = userSettingBT;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    public void setBluetoothAddress(String bluetoothAddress) {
        this.bluetoothAddress = bluetoothAddress;
    }

    public boolean isHardScreenBrightess() {
        return hardScreenBrightess;
    }

    public void setHardScreenBrightess(boolean hardScreenBrightess) {
        this.hardScreenBrightess = hardScreenBrightess;
    }

    public String getNameWifi() {
        return nameWifi;
    }

    public void setNameWifi(String nameWifi) {
        this.nameWifi = nameWifi;
    }

    public String getPassWifi() {
        return passWifi;
    }

    public void setPassWifi(String passWifi) {
        this.passWifi = passWifi;
    }

    public int getSelectUpdateGPS() {
        return selectUpdateGPS;
    }

    public void setSelectUpdateGPS(int selectUpdateGPS) {
        this.selectUpdateGPS = selectUpdateGPS;
    }

    public boolean isSoundNoti() {
        return soundNoti;
    }

    public void setSoundNoti(boolean soundNoti) {
        this.soundNoti = soundNoti;
    }
}
