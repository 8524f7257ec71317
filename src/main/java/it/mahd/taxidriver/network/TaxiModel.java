/*
 * Holds one taxi's live status and merges three feeds into it: server JSON replies decoded by
 * Parse into a fresh instance, Bluetooth meter readings through updateData(TaxiModelBT), and
 * position fixes through updateData(ThongTinDinhVi). A long-lived instance takes in a parsed reply
 * through clone or updateData(TaxiModel). Both of these shift the current command into oldCommand
 * and save the current state into oldState. They then map the numeric command to a state code plus
 * a Vietnamese title and, for some commands, a GSM/GPS/zone summary built by StatustoString.
 * updateData(TaxiModel) only runs that mapping when the last Bluetooth reading left stateBT at 1,
 * so the Bluetooth update has to come first for its state to steer the result. The string
 * constants are JSON key names, and Parse reads a subset of them.
 */
package it.mahd.taxidriver.network;

import android.util.Log;

import it.mahd.taxidriver.model.ThongTinDinhVi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nothing here is synchronized, and each update method overwrites fields one by one in place.
 * Getters and setters are plain field access with no checks.
 */
public class TaxiModel {

    /**
     * Top-level keys of a server reply. After reading STATE, Parse chooses which optional blocks
     * to read: Info for 15 and 24, Config for 25 and GetLog for 26.
     */
    public static final String STATE = "State";
    public static final String VERSION = "Version";
    public static final String MSG = "Message";
    public static final String POINT = "Point";
    /**
     * LAT, LONG and ADDRESS are looked up inside the Point object. INFO_LAT, INFO_LONG and
     * INFO_ADDRESS below hold the same key strings but are read inside the location object of
     * Info.
     */
    public static final String LAT = "lat";
    public static final String LONG = "lng";
    public static final String ADDRESS = "addr";
    public static final String DISTANCE = "Distance";

    public static final String FEE = "Fee";
    public static final String GSM = "Gsm";
    public static final String GPS = "Gps";
    public static final String ZONE = "InArea";
    public static final String INFO = "Info";
    public static final String TYPE = "type";
    public static final String CONFIG = "Config";
    /**
     * COUNT, TIME_STEP, DHID, IMAGE_WIDTH, IMAGE_HEIGHT and CAMERA_LOCATION are keys within the
     * CatureImageConfig object, and Parse requires all six once that object is present.
     */
    public static final String COUNT = "Count";
    public static final String TIME_STEP = "TimeStep";
    public static final String DHID = "DhId";
    public static final String IMAGE_WIDTH = "ImageWidth";
    public static final String IMAGE_HEIGHT = "ImageHeight";
    public static final String CAMERA_LOCATION = "CameraLocation";
    public static final String FILENAME = "FileName";
    public static final String ANGLE = "Angle";
    public static final String TIME = "Time";
    public static final String TIMEUPDATE = "TimeUpdate";
    public static final String RANK = "Rank";
    public static final String DRIVE_NAME = "DriverName";
    /**
     * This value is the literal key looked up in the reply, so its spelling must stay exactly as
     * it is.
     */
    public static final String CONFIG_IMAGE = "CatureImageConfig";
    public static final String DATA = "Data";
    /**
     * COUNTDOWN, ROTATE and TIMESYNC are read from the Config object, and only when State is 25.
     */
    public static final String COUNTDOWN = "countdown";
    public static final String ROTATE = "rotate";
    public static final String TUNGDIEM = "tungdiem_new";
    public static final String TIMESYNC = "timesync";
    public static final String THONG_TIN = "ThongTinKhachHang";
    public static final String SN = "sn";

    /**
     * Keys inside the Info object, which is read only when State is 15 or 24. Name, phone, note
     * and type are required there; location is optional.
     */
    public static final String INFO_NAME = "name";
    public static final String INFO_ADDRESS = "addr";
    public static final String INFO_LOCATION = "location";
    public static final String INFO_LAT = "lat";
    public static final String INFO_LONG = "lng";
    public static final String INFO_PHONE = "phone";
    public static final String INFO_NOTE = "note";



    /**
     * CONDITION names the array of seal conditions in Info. Parse reads integer max, min, value
     * and id from each element using literal keys rather than constants.
     */
    public static final String CONDITION = "condition";
    public static final String ID = "Id";
    public static final String DESCRIPTION = "description";
    public static final String MANV = "Manv";
    /**
     * Each sell-off key in Info is optional: a missing or JSON-null value leaves the matching
     * field at its default.
     */
    public static final String ISSELLOFF = "isselloff";
    public static final String SELLOFFCODE = "selloffcode";
    public static final String MONEYSELLOFF = "moneyselloff";
    public static final String ISPERCENT = "ispercent";

    public static final String KHOATAI = "KhoaTai";

    /**
     * GETLOG names the object read when State is 26; Parse takes FileName and Time from it.
     */
    public static final String GETLOG = "GetLog";
    public static final String DRIVERID = "DriverId";
    public static final String MATDONGHO = "MatDongHo";

    public static final String VI_TIEN = "ViTien";
    public static final String VI_TIEN_2 = "ViTien2";
    public static final String SO_CUOC_DUOC_DIEU = "SoCuocDuocDieu";
    public static final String SO_CUOC_HUY = "SoCuocHuy";
    public static final String SO_CUOC_NHAN = "SoCuocNhan";

    public static final String VOTE = "Vote";



    /**
     * All of these flags start as false. gps, gsm and zone are set from 0/1 integers through
     * getBoolean, not from booleans.
     */
    private boolean KhoaTai,isSealNew,isSellOff,isPerCent,gps,gsm,zone,tungdiem,cuocTuTongDai,isFromBluetooth,isError, isGPSSend,isConnectBT;
    private String driverName;
    private double speed,speed_gps,fee,moneySellOff;
    private int rank,state,TimeStep,CountImage,CameaLocation, ImageWidth, ImageHeight,stateBT;
    private String fileName, timeFileLog, totalCount,description, info_address;
    private String timeUpdate, addressPassenger, zeroDistance, CountDown, totalDistance,total_trip, timeStart, timeWait, currentTime, IsRotate, TimeSync, version;
    public String driverId, manv;
    public int httpErrorCode;
    private double distance,lng,lat;
    private String DhId,sn,msg,title,content, idCuocbyBT;
    private String sellOffCode;
    /**
     * These are boxed Booleans, so they stay null until set, and any caller that unboxes them must
     * expect null.
     */
    private Boolean isStop, isGPS_BT, isSongSong;
    private double info_long, info_lat;
    private String info_name, info_phone, info_note, type;
    /**
     * Seal conditions from the last parsed Info block. clone and updateData assign the same list
     * object rather than copying it.
     */
    private ArrayList<ConditionModel> ConditionSeal;

    private DieuXeModel cuocNhan;
    /**
     * command is the raw code from the feed, and oldCommand holds the code it replaced.
     * setCommand, clone and updateData(TaxiModel) shift command into oldCommand before overwriting
     * it.
     */
    private int command,oldCommand;
    /**
     * Starts at 1. The update methods copy state here before remapping it, and they never copy the
     * value 100 here.
     */
    private int oldState=1;

    public String getAngle() {
        return angle;
    }

    public void setAngle(String angle) {
        this.angle = angle;
    }

    /**
     * Filled by Parse from the optional Angle key. Neither clone nor updateData(TaxiModel) carries
     * it over.
     */
    private String angle;


    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
    public double getLat() {
        return this.lat;
    }
    public void setLat(double lat) {
        this.lat = lat;
    }
    public double getLng() {
        return this.lng;
    }
    public void setLng(double lng) {
        this.lng = lng;
    }
    public String getAddressPassenger() {
        return this.addressPassenger;
    }
    public void setAddressPassenger(String address) {
        this.addressPassenger = address;
    }
    public String getDescription() {
        return this.description;
    }
    public void setDescription(String description) {
        this.description = description;
    }

    public String getFileName() {
        return fileName;
    }
    public double  getFee() {
        return this.fee;
    }
    public void setFee(double fee) {
        this.fee = fee;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTimeFileLog() {
        return timeFileLog;
    }
    public void setTimeFileLog(String time) {
        this.timeFileLog = time;
    }

    public boolean isTungdiem() {
        return tungdiem;
    }
    public void setTungdiem(boolean tungdiem) {
        this.tungdiem = tungdiem;
    }

    public boolean isCuocTuTongDai() {
        return cuocTuTongDai;
    }

    public void setCuocTuTongDai(boolean cuocTuTongDai) {
        this.cuocTuTongDai = cuocTuTongDai;
    }
    public double getMoneySellOff() {
        return moneySellOff;
    }
    public void setMoneySellOff(double moneySellOff) {
        this.moneySellOff = moneySellOff;
    }
    private String id;
    public String getId() {
        return this.id;
    }
    public void setId(String id) {
        this.id = id;
    }


    /**
     * getIsSellOff and isSellOff read the same field, and setIsSellOff and setSellOff write the
     * same field. Parse writes through setIsSellOff, clone reads through isSellOff and updateData
     * reads through getIsSellOff.
     */
    public boolean getIsSellOff() {
        return this.isSellOff;
    }
    public void setIsSellOff(boolean sellOff) {
        this.isSellOff = sellOff;
    }

    public boolean isPerCent() {
        return isPerCent;
    }
    public void setPerCent(boolean perCent) {
        isPerCent = perCent;
    }
    public String getSellOffCode() {
        return sellOffCode;
    }
    public void setSellOffCode(String sellOffCode) {
        this.sellOffCode = sellOffCode;
    }

    public boolean isSellOff() {
        return this.isSellOff;
    }

    public void setSellOff(boolean sellOff) {
        this.isSellOff = sellOff;
    }

    public boolean isSealNew() {
        return isSealNew;
    }

    public void setSealNew(boolean sealNew) {
        isSealNew = sealNew;
    }

    public boolean isKhoaTai() {
        return this.KhoaTai;
    }
    public void setKhoaTai(boolean khoaTai) {
        this.KhoaTai = khoaTai;
    }

    public double getDistance() {
        return this.distance;
    }
    public void setDistance(double distance) {
        this.distance = distance;
    }
    public int getOldState() {
        return this.oldState;
    }
    public void setOldState(int oldState) {
        this.oldState = oldState;
    }

    public DieuXeModel getCuocNhan() {
        return cuocNhan;
    }

    public void setCuocNhan(DieuXeModel cuocNhan) {
        this.cuocNhan = cuocNhan;
    }

    /**
     * Set by updateData(TaxiModelBT). updateData(TaxiModel) reads it to decide whether the server
     * command may set state.
     */
    public int getStateBT() {
        return stateBT;
    }
    public void setStateBT(int stateBT) {
        this.stateBT = stateBT;
    }


    public int getCommand() {
        return this.command;
    }

    public int getOldCommand() {
        return oldCommand;
    }

    public void setOldCommand(int oldCommand) {
        this.oldCommand = oldCommand;
    }

    /**
     * Moves the current command into oldCommand before storing the new one. For example, calls
     * with 3 and then 4 leave command 4 and oldCommand 3. state does not change here; it follows
     * only after updateState, clone or updateData.
     */
    public void setCommand(int command) {
        this.oldCommand = this.command;
        this.command = command;
    }

    public ArrayList<ConditionModel> getConditionSeal() {
        return ConditionSeal;
    }

    public void setConditionSeal(ArrayList<ConditionModel> conditionSeal) {
        ConditionSeal = conditionSeal;
    }
    public double getInfo_lat() {
        return info_lat;
    }

    public void setInfo_lat(double info_lat) {
        this.info_lat = info_lat;
    }

    public double getInfo_long() {
        return info_long;
    }

    public void setInfo_long(double info_long) {
        this.info_long = info_long;
    }

    public String getInfo_address() {
        return info_address;
    }

    public void setInfo_address(String info_address) {
        this.info_address = info_address;
    }

    public String getInfo_name() {
        return info_name;
    }

    public void setInfo_name(String info_name) {
        this.info_name = info_name;
    }

    public String getInfo_phone() {
        return info_phone;
    }

    public void setInfo_phone(String info_phone) {
        this.info_phone = info_phone;
    }

    public String getInfo_note() {
        return info_note;
    }

    public void setInfo_note(String info_note) {
        this.info_note = info_note;
    }


    public void setType(String type) {
        this.type = type;
    }
    public String getType() {
        return type;
    }

    public int getTimeStep() {
        return TimeStep;
    }
    public void setTimeStep(int timeStep) {
        TimeStep = timeStep;
    }
    public int getCountImage() {
        return CountImage;
    }
    public void setCountImage(int count) {
        this.CountImage = count;
    }

    public int getCameaLocation() {
        return CameaLocation;
    }
    public void setCameaLocation(int cameaLocation) {
        CameaLocation = cameaLocation;
    }

    public int getImageHeight() {
        return this.ImageHeight;
    }
    public void setImageHeight(int imageHeight) {
        ImageHeight = imageHeight;
    }


    public int getImageWidth() {
        return this.ImageWidth;
    }
    public void setImageWidth(int imageWidth) {
        this.ImageWidth = imageWidth;
    }
    public String getDhId() {
        return this.DhId;
    }
    public void setDhId(String dhId) {
        this.DhId = dhId;
    }
    public boolean isError() {
        return this.isError;
    }
    public void setError(boolean isError) {
        this.isError = isError;
    }
    public String getSn() {
        return this.sn;
    }
    public void setSn(String sn) {
        this.sn = sn;
    }
    public int getState() {
        return this.state;
    }
    public void setState(int state) {
        this.state = state;
    }
    public int getHttpErrorCode() {
        return this.httpErrorCode;
    }

    public void setHttpErrorCode(int httpErrorCode) {
        this.httpErrorCode = httpErrorCode;
    }
    public int getRank() {
        return this.rank;
    }
    public void setRank(int rank) {
        this.rank = rank;
    }
    public String getMsg() {
        return this.msg;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }
    public boolean isGps() {
        return this.gps;
    }

    /**
     * Maps 1 to true and every other value to false, 0 included, so a 2 from the server also reads
     * as false.
     */
    public boolean getBoolean(int b) {
        boolean value = false;
        if(b == 0)
            value = false;
        else if(b == 1)
            value = true;
        return  value;
    }
    /**
     * Inverse of getBoolean for the two values that method distinguishes: true gives 1 and false
     * gives 0.
     */
    public int getIntfromBool(boolean b)
    {
        return b? 1:0;
    }
    /**
     * Takes the 0/1 integer from the Gps key of the reply. StatustoString reads the resulting flag
     * when building content.
     */
    public void setGps(int gps) {
        this.gps = getBoolean(gps);
    }

    public boolean isGsm() {
        return this.gsm;
    }
    public void setGsm(int gsm) {
        this.gsm = getBoolean(gsm);
    }
    public boolean isZone() {
        return this.zone;
    }
    public void setZone(int zone) {
        this.zone = getBoolean(zone);
    }
    public String getDriverName() {
        return driverName;
    }
    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }


    public String getTimeUpdate() {
        return timeUpdate;
    }
    public void setTimeUpdate(String time) {
        this.timeUpdate = time;
    }
    public String getCountDown() {
        return this.CountDown;
    }

    public void setCountDown(String CountDown) {
        this.CountDown = CountDown;
    }
    public String getRotate() {
        return this.IsRotate;
    }

    public void setRotate(String IsRotate) {
        this.IsRotate = IsRotate;
    }
    public String getTimeSync() {
        return this.TimeSync;
    }
    public void setTimeSync(String TimeSync) {
        this.TimeSync = TimeSync;
    }

    public double getSpeed_gps() {
        return speed_gps;
    }

    public void setSpeed_gps(double speed_gps) {
        this.speed_gps = speed_gps;
    }
    public String getIdCuocbyBT() {
        return idCuocbyBT;
    }
    public void setIdCuocbyBT(String idCuocbyBT) {
        this.idCuocbyBT = idCuocbyBT;
    }


    public double getSpeed() {
        return speed;
    }
    public void setSpeed(double speed) {
        this.speed = speed;
    }
    public boolean isConnectBT() {
        return isConnectBT;
    }

    public void setConnectBT(boolean connectBT) {
        isConnectBT = connectBT;
    }

    public boolean isFromBluetooth() {
        return isFromBluetooth;
    }

    public void setFromBluetooth(boolean fromBluetooth) {
        isFromBluetooth = fromBluetooth;
    }
    private float breaing;
    public float getBreaing() {
        return breaing;
    }

    public void setBreaing(float breaing) {
        this.breaing = breaing;
    }
    public String getTimeWait() {
        return timeWait;
    }

    public void setTimeWait(String timeWait) {
        this.timeWait = timeWait;
    }

    public String getTimeStart() {
        return timeStart;
    }

    public void setTimeStart(String timeStart) {
        this.timeStart = timeStart;
    }
    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {       this.currentTime = currentTime;
    }

    public String getTotal_trip() {
        return total_trip;
    }

    public void setTotal_trip(String total_trip) {
        this.total_trip = total_trip;
    }
    public String getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(String totalDistance) {
        this.totalDistance = totalDistance;
    }
    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }
    public String getZeroDistance() {
        return zeroDistance;
    }

    public void setZeroDistance(String zeroDistance) {
        this.zeroDistance = zeroDistance;
    }

    public boolean isGPSSend() {
        return isGPSSend;
    }

    public void setGPSSend(boolean GPSSend) {
        isGPSSend = GPSSend;
    }
    public Boolean getGPS_BT() {
        return isGPS_BT;
    }

    public void setGPS_BT(Boolean GPS_BT) {
        isGPS_BT = GPS_BT;
    }

    public Boolean getStop() {
        return isStop;
    }

    public void setStop(Boolean stop) {
        isStop = stop;
    }
    public Boolean getSongSong() {
        return isSongSong;
    }

    public void setSongSong(Boolean songSong) {
        isSongSong = songSong;
    }
    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getManv() {
        return manv;
    }

    public void setManv(String manv) {
        this.manv = manv;
    }

    /**
     * Builds and returns a new TaxiModel from a JSON reply, without reading or changing the
     * receiver. State, Rank, Message, Fee, Distance, Gps, Gsm, InArea, DriverName and TimeUpdate
     * are required. A missing required key throws JSONException, which is caught, so the caller
     * gets an object filled up to that key and left at defaults after it. A reply that is not
     * valid JSON gives an all-default object.
     */
    public TaxiModel Parse(String reply) {
        TaxiModel dataResult = new TaxiModel();
        try {
            JSONObject serverJsonObject = new JSONObject(reply);
            // State is set first because the later branches for 15, 24, 25 and 26 test
            // dataResult.getState().
            dataResult.setState(serverJsonObject.getInt(STATE));
            dataResult.setRank(serverJsonObject.getInt(RANK));
            dataResult.setMsg(serverJsonObject.getString(MSG));
            dataResult.setFee(serverJsonObject.getDouble(FEE));
            dataResult.setDistance(serverJsonObject.getDouble(DISTANCE));
            // Gps, Gsm and InArea arrive as integers and are turned into booleans by getBoolean,
            // so only the value 1 counts as true.
            dataResult.setGps(serverJsonObject.getInt(GPS));
            dataResult.setGsm(serverJsonObject.getInt(GSM));
            dataResult.setZone(serverJsonObject.getInt(ZONE));
            dataResult.setDriverName(serverJsonObject.getString(DRIVE_NAME));
            dataResult.setTimeUpdate(serverJsonObject.getString(TIMEUPDATE));
            // Point is optional, and isNull treats an absent key and a JSON null alike.
            if (!serverJsonObject.isNull(POINT)) {
                JSONObject pointObject = serverJsonObject.getJSONObject(POINT);
                if (pointObject != null) {
                    // lat and lng are fetched as strings and parsed with Double.valueOf, so both
                    // "10.5" and 10.5 give 10.5. A non-numeric text throws NumberFormatException,
                    // which this catch does not handle, so it reaches the caller.
                    if (pointObject.has(LAT))
                        dataResult.setLat(Double.valueOf(pointObject.getString(LAT)));
                    if (pointObject.has(LONG))
                        dataResult.setLng(Double.valueOf(pointObject.getString(LONG)));
                    if (pointObject.has(ADDRESS))
                        dataResult.setAddressPassenger(pointObject.getString(ADDRESS));
                }
            }
            if (!serverJsonObject.isNull(ANGLE)) {
                dataResult.setAngle(serverJsonObject.getString(ANGLE));
            }
            if (!serverJsonObject.isNull(VERSION)) {
                dataResult.setVersion(serverJsonObject.getString(VERSION));
            }
            // The image-capture block is optional. Once present, all six keys must be there, or
            // the parse stops at the first missing one.
            if (!serverJsonObject.isNull(CONFIG_IMAGE)) {
                JSONObject configImage = serverJsonObject.getJSONObject(CONFIG_IMAGE);
                dataResult.setTimeStep(configImage.getInt(TIME_STEP));
                dataResult.setCountImage(configImage.getInt(COUNT));
                dataResult.setCameaLocation(configImage.getInt(CAMERA_LOCATION));
                dataResult.setImageHeight(configImage.getInt(IMAGE_HEIGHT));
                dataResult.setImageWidth(configImage.getInt(IMAGE_WIDTH));
                dataResult.setDhId(configImage.getString(DHID));
            }
            // Customer info is read only for states 24 and 15; for other states an Info key is
            // ignored.
            if (dataResult.getState() == 24 || dataResult.getState() == 15) {
                if (!serverJsonObject.isNull(INFO)) {
                    JSONObject infoUpdate = serverJsonObject.getJSONObject(INFO);
                    // The location sub-object is optional, but if present it must carry lat, lng
                    // and addr.
                    if (!infoUpdate.isNull(INFO_LOCATION)) {
                        JSONObject infoUpdateLocation = infoUpdate.getJSONObject(INFO_LOCATION);
                        dataResult.setInfo_lat(infoUpdateLocation.getDouble(INFO_LAT));
                        dataResult.setInfo_long(infoUpdateLocation.getDouble(INFO_LONG));
                        dataResult.setInfo_address(infoUpdateLocation.getString(INFO_ADDRESS));
                    }
                    // Name, phone, note and type are required within Info. If any of them is
                    // missing, everything after it in Info is left unset, including the sell-off
                    // fields and conditions.
                    dataResult.setInfo_name(infoUpdate.getString(INFO_NAME));
                    dataResult.setInfo_phone(infoUpdate.getString(INFO_PHONE));
                    dataResult.setInfo_note(infoUpdate.getString(INFO_NOTE));
                    dataResult.setType(infoUpdate.getString(TYPE));
                    if (!infoUpdate.isNull(ISSELLOFF))
                        dataResult.setIsSellOff(infoUpdate.getBoolean(ISSELLOFF));
                    if (!infoUpdate.isNull(SELLOFFCODE))
                        dataResult.setSellOffCode(infoUpdate.getString(SELLOFFCODE));
                    if (!infoUpdate.isNull(MONEYSELLOFF))
                        dataResult.setMoneySellOff(infoUpdate.getDouble(MONEYSELLOFF));
                    if (!infoUpdate.isNull(ISPERCENT))
                        dataResult.setPerCent(infoUpdate.getBoolean(ISPERCENT));
                    // sealNew changes only when a condition key is present. A non-empty array sets
                    // it true and stores the parsed list, an empty array sets it false, and an
                    // absent or null key leaves the default false. For example,
                    // [{"max":5,"min":1,"value":10,"id":2}] yields one ConditionModel and sealNew
                    // true.
                    if (!infoUpdate.isNull(CONDITION)) {
                        JSONArray conditions = infoUpdate.getJSONArray(CONDITION);
                        if (conditions != null && conditions.length() > 0) {
                            ArrayList<ConditionModel> conditionSeal = new ArrayList<ConditionModel>();
                            for (int i = 0; i < conditions.length(); i++) {
                                JSONObject condition = conditions.getJSONObject(i);
                                ConditionModel conditionModel = new ConditionModel();
                                conditionModel.setMax(condition.getInt("max"));
                                conditionModel.setMin(condition.getInt("min"));
                                conditionModel.setValue(condition.getInt("value"));
                                conditionModel.setId(condition.getInt("id"));
                                conditionSeal.add(conditionModel);
                            }
                            dataResult.setConditionSeal(conditionSeal);
                            dataResult.setSealNew(true);
                        }
                        else{
                            dataResult.setSealNew(false);
                        }
                    }
                }
            }
            // Sync settings are read only for state 25. The first Log call records whether Config
            // is absent.
            if(dataResult.getState() == 25) {
                Log.d("TaxiModel","config "+serverJsonObject.isNull(CONFIG));
                if(!serverJsonObject.isNull(CONFIG)) {
                    JSONObject config = serverJsonObject.getJSONObject(CONFIG);
                    dataResult.setCountDown(config.getString(COUNTDOWN));
                    dataResult.setRotate(config.getString(ROTATE));
                    dataResult.setTimeSync(config.getString(TIMESYNC));
                    Log.d("TaxiModel", "syncManager " + dataResult.getCountDown());

                }
            }
            // Log-request details are read only for state 26, and both FileName and Time are
            // required once GetLog is present.
            if (dataResult.getState() == 26) {
                if(!serverJsonObject.isNull(GETLOG)) {
                    JSONObject logs = serverJsonObject.getJSONObject(GETLOG);
                    dataResult.setFileName(logs.getString(FILENAME));
                    dataResult.setTimeFileLog(logs.getString(TIME));
                }
            }
        } catch (JSONException e) {
            // The error is only printed, and the partly filled dataResult is still returned. A
            // failed parse therefore shows only as fields left at their defaults.
            e.printStackTrace();
        }
        return dataResult;
    }
    /**
     * Copies a parsed reply into this long-lived model and then recomputes state, title and
     * content from its command. Unlike updateData(TaxiModel), it also takes position, speed, fee,
     * distance, sn and trip totals from the argument, and it remaps state whatever stateBT holds.
     * addressPassenger, currentTime, stateBT, isGPS_BT and angle are not copied and keep their
     * current values.
     */
    public void clone(TaxiModel taxiModel)
    {
        sn = taxiModel.getSn();
        // oldCommand has to be taken before command is overwritten; otherwise it would equal the
        // new command.
        oldCommand = command;
        command = taxiModel.getCommand();
        id = taxiModel.getId();
        lng = taxiModel.getLng();
        lat = taxiModel.getLat();
        speed = taxiModel.getSpeed();
        fee = taxiModel.getFee();
        distance = taxiModel.getDistance();
        timeWait = taxiModel.getTimeWait();
        timeStart= taxiModel.getTimeStart();
        totalCount = taxiModel.getTotalCount();
        CountImage = taxiModel.getCountImage();
        isStop = taxiModel.getStop();
        totalDistance = taxiModel.getTotalDistance();
        zeroDistance = taxiModel.getZeroDistance();
        timeFileLog = taxiModel.getTimeFileLog();
        speed_gps = taxiModel.getSpeed_gps();
        total_trip = taxiModel.getTotal_trip();
        idCuocbyBT = taxiModel.getIdCuocbyBT();
        isConnectBT = taxiModel.isConnectBT();
        isSongSong = taxiModel.getSongSong();
        version = taxiModel.getVersion();
        fileName = taxiModel.getFileName();
        tungdiem = taxiModel.isTungdiem();
        isSellOff = taxiModel.isSellOff();
        isPerCent = taxiModel.isPerCent();
        moneySellOff = taxiModel.getMoneySellOff();
        sellOffCode = taxiModel.getSellOffCode();
        // The list reference is shared with the argument, so later changes to that list also show
        // here.
        ConditionSeal = taxiModel.getConditionSeal();
        info_name = taxiModel.getInfo_name();
        info_address = taxiModel.getInfo_address();
        info_lat = taxiModel.getInfo_lat();
        info_long = taxiModel.getInfo_long();
        info_note = taxiModel.getInfo_note();
        info_phone = taxiModel.getInfo_phone();
        type = taxiModel.getType();
        TimeStep = taxiModel.getTimeStep();
        ImageHeight = taxiModel.getImageHeight();
        ImageWidth = taxiModel.ImageWidth;
        DhId = taxiModel.getDhId();
        isError = taxiModel.isError();
        msg = taxiModel.getMsg();
        driverName = taxiModel.getDriverName();
        timeUpdate = taxiModel.getTimeUpdate();
        CountDown= taxiModel.getCountDown();
        IsRotate= taxiModel.getRotate();
        TimeSync= taxiModel.getTimeSync();
        // gps, gsm, zone and rank are copied before the switch, because StatustoString and the
        // title for command 2 read them.
        gps = taxiModel.isGps();
        gsm = taxiModel.isGsm();
        driverId = taxiModel.getDriverId();
        manv = taxiModel.getManv();
        zone = taxiModel.isZone();
        rank = taxiModel.getRank();
        description = taxiModel.getDescription();
        // The previous state is saved unless it is 100, the code the switch gives an unrecognized
        // command. For example, state 1 and a new command 5 give oldState 1 and state 2. If state
        // was 100, oldState keeps whatever it held before.
        if(state != 100)
            oldState = state;
        // Command codes map to different state codes: 0→0, 1→1, 2→3, 3→5, 4→6, 5→2 and 15
        // (0x0F)→4. Any other code gives state 100 and leaves title and content as they were.
        // Content carries the StatustoString summary only for commands 1, 2 and 15, and is emptied
        // for commands 0, 3, 4 and 5.
        switch (command) {
            case 0x00:
                state = 0x00; //Đăng Xuất
                title = "XE ĐĂNG XUẤT";
                content = "";
                break;
            case 0x01:
                state = 0x01; //Trạng Thái Sẵn Sàng Đón Khách
                title = "XE SẴN SÀNG ĐÓN KHÁCH";
                content = StatustoString();
                break;
            case 0x02:
                state = 0x03; //Cuốc Đang X Tài
                // The queue number comes from rank; for example, rank 3 gives "XE ĐANG XẾP TÀI,
                // STT = 3".
                title = "XE ĐANG XẾP TÀI, STT = " + String.valueOf(rank);
                content = StatustoString();
                break;
            case 0x03:
                state = 0x05; //Trạng Thái Đang Đi Đón Khách
                title = "XE ĐANG ĐI ĐÓN KHÁCH";
                content = "";
                break;
            case 0x04:
                state = 0x06; //Trạng Thái Đag Chờ Khách
                title = "XE ĐANG CHỜ KHÁCH";
                content = "";
                break;
            case 0x05:
                state = 0x02; //Xe Bận
                title = "XE ĐANG BẬN";
                content = "";
                break;
            case 0x0F:
                state = 0x04; //Nhận Điều Xe
                title = "NHẬN ĐIỀU XE";
                content = StatustoString();
                break;
            default:
                state = 100;
                break;
        }

    }

    /**
     * Merges a parsed reply into this model like clone does, but leaves position, speed, fee,
     * distance, sn, waiting time and totals alone, since the Bluetooth and location overloads set
     * those. It also copies addressPassenger, which clone does not. How state is remapped depends
     * on stateBT from the last updateData(TaxiModelBT) call.
     */
    public void updateData(TaxiModel taxiModel)
    {
        id = taxiModel.getId();
        // oldCommand is taken before command is overwritten, the same order as in clone.
        oldCommand = command;
        command = taxiModel.getCommand();
        timeStart= taxiModel.getTimeStart();
        CountImage = taxiModel.getCountImage();
        isStop = taxiModel.getStop();
        addressPassenger = taxiModel.getAddressPassenger();
        timeFileLog = taxiModel.getTimeFileLog();
        version = taxiModel.getVersion();
        fileName = taxiModel.getFileName();
        tungdiem = taxiModel.isTungdiem();
        isSellOff = taxiModel.getIsSellOff();
        isPerCent = taxiModel.isPerCent();
        moneySellOff = taxiModel.getMoneySellOff();
        sellOffCode = taxiModel.getSellOffCode();
        ConditionSeal = taxiModel.getConditionSeal();
        info_name = taxiModel.getInfo_name();
        info_address = taxiModel.getInfo_address();
        info_lat = taxiModel.getInfo_lat();
        info_long = taxiModel.getInfo_long();
        info_note = taxiModel.getInfo_note();
        info_phone = taxiModel.getInfo_phone();
        type = taxiModel.getType();
        TimeStep = taxiModel.getTimeStep();
        ImageHeight = taxiModel.getImageHeight();
        ImageWidth = taxiModel.getImageWidth();
        DhId = taxiModel.getDhId();
        isError = taxiModel.isError();
        msg = taxiModel.getMsg();
        driverName = taxiModel.getDriverName();
        driverId = taxiModel.getDriverId();
        manv = taxiModel.getManv();
        CountDown= taxiModel.getCountDown();
        IsRotate= taxiModel.getRotate();
        TimeSync= taxiModel.getTimeSync();
        gps = taxiModel.isGps();
        zone = taxiModel.isZone();
        gsm = taxiModel.isGsm();
        rank = taxiModel.getRank();
        description = taxiModel.getDescription();
        // As in clone, a state of 100 is never saved as the previous state. oldState is updated
        // here even when the branches below leave state unchanged.
        if(state != 100)
            oldState = state;
        // stateBT 1 lets the server command decide the state through the same mapping clone uses,
        // and stateBT 2 sets state 6. Any other value, including the initial 0, skips the remap,
        // so state stays as it was.
        if(stateBT==1) {
            switch (command) {
                case 0x00:
                    state = 0x00; //Đăng Xuất
                    title = "XE ĐĂNG XUẤT";
                    content = "";
                    break;
                case 0x01:
                    state = 0x01; //Trạng Thái Sẵn Sàng Đón Khách
                    title = "XE SẴN SÀNG ĐÓN KHÁCH";
                    content = StatustoString();
                    break;
                case 0x02:
                    state = 0x03; //Cuốc Đang X Tài
                    title = "XE ĐANG XẾP TÀI, STT = " + String.valueOf(rank);
                    content = StatustoString();
                    break;
                case 0x03:
                    state = 0x05; //Trạng Thái Đang Đi Đón Khách
                    title = "XE ĐANG ĐI ĐÓN KHÁCH";
                    content = "";
                    break;
                case 0x04:
                    state = 0x06; //Trạng Thái Đag Chờ Khách
                    title = "XE ĐANG CHỜ KHÁCH";
                    content = "";
                    break;
                case 0x05:
                    state = 0x02; //Xe Bận
                    title = "XE ĐANG BẬN";
                    content = "";
                    break;
                case 0x0F:
                    state = 0x04; //Nhận Điều Xe
                    title = "NHẬN ĐIỀU XE";
                    content = StatustoString();
                    break;
                default:
                    state = 100;
                    break;
            }
        }else if(stateBT==2){
            // No title or content is set on this path, so both keep the text of the last mapped
            // command.
            state = 6;
        }
    }

    /**
     * Recomputes state, title and content from the current command and status flags, without
     * touching oldState or oldCommand. Unlike clone and updateData, an unknown command leaves
     * state as it is instead of setting 100. Call it after setCommand, because setCommand alone
     * does not change state.
     */
    public void updateState() {
        switch (command) {
            case 0x00:
                state = 0x00; //Đăng Xuất
                title = "XE ĐĂNG XUẤT";
                content = "";
                break;
            case 0x01:
                state = 0x01; //Trạng Thái Sẵn Sàng Đón Khách
                title = "XE SẴN SÀNG ĐÓN KHÁCH";
                content = StatustoString();
                break;
            case 0x02:
                state = 0x03; //Cuốc Đang X Tài
                title = "XE ĐANG XẾP TÀI, STT = " + String.valueOf(rank);
                content = StatustoString();
                break;
            case 0x03:
                state = 0x05; //Trạng Thái Đang Đi Đón Khách
                title = "XE ĐANG ĐI ĐÓN KHÁCH";
                content = "";
                break;
            case 0x04:
                state = 0x06; //Trạng Thái Đag Chờ Khách
                title = "XE ĐANG CHỜ KHÁCH";
                content = "";
                break;
            case 0x05:
                state = 0x02; //Xe Bận
                title = "XE ĐANG BẬN";
                content = "";
                break;
            case 0x0F:
                state = 0x04; //Nhận Điều Xe
                title = "NHẬN ĐIỀU XE";
                content = StatustoString();
                break;
            default:
                break;
        }
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }



    /**
     * Takes live meter readings from the Bluetooth feed: position, speeds, fee, distance, times,
     * trip totals and the trip id. It also stores the device state in stateBT, which the next
     * updateData(TaxiModel) uses to decide whether the server command may set the state.
     */
    public void updateData(TaxiModelBT taxiModelBT)
    {
        sn = taxiModelBT.getSn();
        lat = taxiModelBT.getLat();
        lng = taxiModelBT.getLng();
        speed = taxiModelBT.getSpeed();
        // The Bluetooth GPS speed goes through Double.valueOf before it is stored.
        speed_gps = Double.valueOf(taxiModelBT.getSpeedGps());
        fee = taxiModelBT.getFee();
        // The device distance is multiplied by 10 before it is stored, so a reading of 1.5 becomes
        // 15.0.
        distance = Double.valueOf(taxiModelBT.getDistance()) *(10);
        timeWait = taxiModelBT.getTimeWait();
        timeStart= taxiModelBT.getTimeStart();
        totalCount = taxiModelBT.getTotalCount();
        total_trip = taxiModelBT.getTotalTrip();
        currentTime = taxiModelBT.getCurrentTime();
        idCuocbyBT = taxiModelBT.getIdCuoc();
        isStop = taxiModelBT.getStop();
        totalDistance = taxiModelBT.getTotalDistance();
        zeroDistance = taxiModelBT.getZeroDistance();
        stateBT = taxiModelBT.getState();
        isGPS_BT = taxiModelBT.getGPS();
        isConnectBT = taxiModelBT.isConnectBT();

        // Device states 2 and 3 set state 6 at once. Other values leave state, oldState, title and
        // content untouched.
        if(taxiModelBT.getState() == 2 ||taxiModelBT.getState() == 3){
            state = 6;
        }

    }

    /**
     * Takes a position fix: location, both speeds, the current time and the trip id. Every call
     * sets isConnectBT to true, and state is not touched.
     */
    public void updateData( ThongTinDinhVi thongTinDinhVi)
    {
        sn = thongTinDinhVi.getSn();
        lat = thongTinDinhVi.getLat();
        lng = thongTinDinhVi.getLng();
        speed = thongTinDinhVi.getSpeed();
        speed_gps = thongTinDinhVi.getSpeed_gps();
        currentTime = thongTinDinhVi.getCurrentTime();
        idCuocbyBT = thongTinDinhVi.getId();
        isConnectBT = true;
    }

    /**
     * Builds a three-line summary joined by \r\n: GSM status, GPS status, then whether the car is
     * in or out of the zone. For gsm true, gps false and zone true it returns "GSM: Tốt\r\nGPS:
     * Mất vệ tinh\r\nXe trong vùng xếp tài". It reads the fields as they are at call time, so the
     * flags must be updated before it is called.
     */
    private String StatustoString()
    {
        String status = "";
        if (gsm)
        {
            status = status + "GSM: Tốt";
        }
        else
        {
            status = status + "GSM: Mất liên lạc";
        }
        if (gps)
        {
            status = status + "\r\nGPS: Tốt";
        }
        else
        {
            status = status + "\r\nGPS: Mất vệ tinh";
        }
        if (isZone())
        {
            status = status + "\r\n" + "Xe trong vùng xếp tài";
        }
        else
        {
            status = status + "\r\n" + "Xe ngoài vùng xếp tài";
        }
        return status;
    }

    /**
     * title is written only by the command mapping in clone, updateData(TaxiModel) and
     * updateState, or by setTitle.
     */
    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
