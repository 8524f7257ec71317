/*
 * Tests TaxiModel in three areas. First, Parse reads a server JSON reply, reading some blocks only
 * for certain State values. Second, clone, updateData and updateState turn a device frame's
 * command into a state, a title and a content text. Third, updateData merges server models, meter
 * frames (TaxiModelBT) and position fixes (ThongTinDinhVi). The constants and the parse, frame and
 * bt helpers share the JSON and frames among the tests, and titles and contents are compared as
 * exact strings, CRLF breaks included.
 */
package it.mahd.taxidriver.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import it.mahd.taxidriver.model.ThongTinDinhVi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaxiModelTest {

    /**
     * These members are in every reply here. Gps 1, Gsm 0 and InArea 1 read back as isGps true,
     * isGsm false and isZone true.
     */
    private static final String REQUIRED = "\"Rank\":7,\"Message\":\"ok\",\"Fee\":25000.5,\"Distance\":3.2,"
            + "\"Gps\":1,\"Gsm\":0,\"InArea\":1,\"DriverName\":\"Lan\",\"TimeUpdate\":\"10:00\"";
    /**
     * This is the customer block. Its single condition entry makes isSealNew true and fills
     * getConditionSeal with one ConditionModel.
     */
    private static final String INFO = "\"Info\":{\"location\":{\"lat\":21.1,\"lng\":105.8,\"addr\":\"Ga\"},"
            + "\"name\":\"Minh\",\"phone\":\"0912\",\"note\":\"n\",\"type\":\"vip\",\"isselloff\":true,"
            + "\"selloffcode\":\"KM\",\"moneyselloff\":10,\"ispercent\":true,"
            + "\"condition\":[{\"max\":100,\"min\":10,\"value\":5,\"id\":1}]}";
    /**
     * The content expected for states 1, 3 and 4 from frame(): a GSM line, a GPS line and a zone
     * line, joined by CRLF.
     */
    private static final String STATUS = "GSM: Tốt\r\nGPS: Mất vệ tinh\r\nXe trong vùng xếp tài";

    /**
     * The extra members, if any, must start with a comma, since they are appended right after
     * REQUIRED.
     */
    private static TaxiModel parse(int state, String more) {
        return new TaxiModel().Parse("{\"State\":" + state + "," + REQUIRED + more + "}");
    }

    /**
     * Rank 7, GSM 1, GPS 0 and zone 1 are fixed, and only the command varies, so each command's
     * title and content are known in advance.
     */
    private static TaxiModel frame(int command) {
        TaxiModel frame = new TaxiModel();
        frame.setCommand(command);
        frame.setRank(7);
        frame.setGsm(1);
        frame.setGps(0);
        frame.setZone(1);
        return frame;
    }

    /**
     * Reads a meter frame from JSON, as it would arrive.
     */
    private static TaxiModelBT bt(String json) {
        return new Gson().fromJson(json, TaxiModelBT.class);
    }

    @Test
    public void parseReadsAServerReplyWithItsCustomerInfo() {
        // Point lat and lng come as the strings "21.5" and "105.5" but read back as doubles. Angle
        // and Version stay strings, and the image settings sit under the key CatureImageConfig.
        TaxiModel m = parse(24, ",\"Point\":{\"lat\":\"21.5\",\"lng\":\"105.5\",\"addr\":\"Hồ Gươm\"},"
                + "\"Angle\":\"90\",\"Version\":\"3\",\"CatureImageConfig\":{\"TimeStep\":30,\"Count\":2,"
                + "\"CameraLocation\":1,\"ImageHeight\":480,\"ImageWidth\":640,\"DhId\":\"DH1\"}," + INFO);
        assertEquals(24, m.getState());
        assertEquals(7, m.getRank());
        assertEquals("ok", m.getMsg());
        assertEquals(25000.5, m.getFee(), 0);
        assertEquals(3.2, m.getDistance(), 0);
        assertTrue(m.isGps());
        assertFalse(m.isGsm());
        assertTrue(m.isZone());
        assertEquals("Lan", m.getDriverName());
        assertEquals("10:00", m.getTimeUpdate());
        assertEquals(21.5, m.getLat(), 0);
        assertEquals(105.5, m.getLng(), 0);
        assertEquals("Hồ Gươm", m.getAddressPassenger());
        assertEquals("90", m.getAngle());
        assertEquals("3", m.getVersion());
        assertEquals(30, m.getTimeStep());
        assertEquals(2, m.getCountImage());
        assertEquals(1, m.getCameaLocation());
        assertEquals(480, m.getImageHeight());
        assertEquals(640, m.getImageWidth());
        assertEquals("DH1", m.getDhId());
        assertEquals(21.1, m.getInfo_lat(), 0);
        assertEquals(105.8, m.getInfo_long(), 0);
        assertEquals("Ga", m.getInfo_address());
        assertEquals("Minh", m.getInfo_name());
        assertEquals("0912", m.getInfo_phone());
        assertEquals("n", m.getInfo_note());
        assertEquals("vip", m.getType());
        assertTrue(m.getIsSellOff());
        assertEquals("KM", m.getSellOffCode());
        assertEquals(10, m.getMoneySellOff(), 0);
        assertTrue(m.isPerCent());
        assertTrue(m.isSealNew());
        assertEquals(1, m.getConditionSeal().size());
        ConditionModel c = m.getConditionSeal().get(0);
        assertEquals(100, c.getMax());
        assertEquals(10, c.getMin());
        assertEquals(5, c.getValue());
    }

    @Test
    public void parseReadsTheOptionalBlocksOnlyForTheirStates() {
        // State 1 with no extra blocks leaves the location at 0 and Angle, Version and DhId null.
        TaxiModel bare = parse(1, "");
        assertEquals(0, bare.getLat(), 0);
        assertNull(bare.getAngle());
        assertNull(bare.getVersion());
        assertNull(bare.getDhId());

        // Every following reply carries the same Info, Config and GetLog blocks, so the filled
        // fields show which block each State reads. State 1 reads none, 15 reads Info, 25 reads
        // only Config and 26 reads only GetLog.
        String blocks = "," + INFO + ",\"Config\":{\"countdown\":\"60\",\"rotate\":\"1\",\"timesync\":\"5\"},"
                + "\"GetLog\":{\"FileName\":\"log.txt\",\"Time\":\"09:00\"}";
        TaxiModel other = parse(1, blocks);
        assertNull(other.getInfo_name());
        assertNull(other.getCountDown());
        assertNull(other.getFileName());

        assertEquals("Minh", parse(15, blocks).getInfo_name());
        TaxiModel config = parse(25, blocks);
        assertNull(config.getInfo_name());
        assertEquals("60", config.getCountDown());
        assertEquals("1", config.getRotate());
        assertEquals("5", config.getTimeSync());
        assertNull(config.getFileName());
        TaxiModel log = parse(26, blocks);
        assertNull(log.getCountDown());
        assertEquals("log.txt", log.getFileName());
        assertEquals("09:00", log.getTimeFileLog());
    }

    @Test
    public void parseLeavesTheSealUnsetWithoutConditionsAndReturnsAPartlyFilledModelOnABadReply() {
        // An empty condition array leaves isSealNew false and getConditionSeal null rather than an
        // empty list. Without isselloff, the sell-off flag is false.
        TaxiModel empty = parse(24, ",\"Info\":{\"name\":\"Minh\",\"phone\":\"0912\",\"note\":\"\",\"type\":\"\","
                + "\"condition\":[]}");
        assertEquals("Minh", empty.getInfo_name());
        assertFalse(empty.isSealNew());
        assertNull(empty.getConditionSeal());
        assertFalse(empty.getIsSellOff());

        // Fee "abc" is no number. State, Rank and Message keep their values, Fee stays 0 and the
        // absent DriverName stays null, and Parse returns this model rather than throwing.
        TaxiModel partial = new TaxiModel().Parse("{\"State\":24,\"Rank\":3,\"Message\":\"x\",\"Fee\":\"abc\"}");
        assertEquals(24, partial.getState());
        assertEquals(3, partial.getRank());
        assertEquals("x", partial.getMsg());
        assertEquals(0, partial.getFee(), 0);
        assertNull(partial.getDriverName());
    }

    @Test
    public void cloneCopiesADeviceFrameAndDerivesTheStateFromItsCommand() {
        TaxiModel model = new TaxiModel();
        // The state set before clone becomes the old state.
        model.setState(5);
        TaxiModel frame = frame(2);
        frame.setSn("SN1");
        frame.setFee(12000);
        frame.setLat(21.0);
        frame.setDriverName("Lan");
        // clone copies the frame's fields, maps command 2 to state 3 and keeps the previous state
        // 5 as the old state.
        model.clone(frame);
        assertEquals("SN1", model.getSn());
        assertEquals(12000, model.getFee(), 0);
        assertEquals(21.0, model.getLat(), 0);
        assertEquals("Lan", model.getDriverName());
        assertEquals(2, model.getCommand());
        assertEquals(5, model.getOldState());
        assertEquals(3, model.getState());
        assertEquals("XE ĐANG XẾP TÀI, STT = 7", model.getTitle());
        assertEquals(STATUS, model.getContent());
    }

    @Test
    public void cloneUpdateDataAndUpdateStateMapEveryCommandAlike() {
        // Each pair is a command and its expected state, and titles and contents follow the same
        // order. For example, command 5 gives state 2 with an empty content.
        int[][] commandToState = {{0, 0}, {1, 1}, {2, 3}, {3, 5}, {4, 6}, {5, 2}, {0x0F, 4}};
        String[] titles = {"XE ĐĂNG XUẤT", "XE SẴN SÀNG ĐÓN KHÁCH", "XE ĐANG XẾP TÀI, STT = 7",
                "XE ĐANG ĐI ĐÓN KHÁCH", "XE ĐANG CHỜ KHÁCH", "XE ĐANG BẬN", "NHẬN ĐIỀU XE"};
        String[] contents = {"", STATUS, STATUS, "", "", "", STATUS};
        for (int i = 0; i < commandToState.length; i++) {
            TaxiModel cloned = new TaxiModel();
            cloned.clone(frame(commandToState[i][0]));
            TaxiModel updated = new TaxiModel();
            // updateData follows a server command only while the meter state is 1, so that is set
            // first.
            updated.setStateBT(1);
            updated.updateData(frame(commandToState[i][0]));
            // updateState reads the frame's own command rather than one passed in.
            TaxiModel restated = frame(commandToState[i][0]);
            restated.updateState();
            for (TaxiModel m : new TaxiModel[]{cloned, updated, restated}) {
                assertEquals(commandToState[i][1], m.getState());
                assertEquals(titles[i], m.getTitle());
                assertEquals(contents[i], m.getContent());
            }
        }
    }

    @Test
    public void anUnknownCommandGivesState100WhichIsNeverKeptAsOldState() {
        TaxiModel model = new TaxiModel();
        model.clone(frame(5));
        // Command 9 is not in the mapping and gives state 100, with the same title as state 2. The
        // old state stays 2 from the clone before.
        model.clone(frame(9));
        assertEquals(100, model.getState());
        assertEquals("XE ĐANG BẬN", model.getTitle());
        assertEquals(2, model.getOldState());
        // A known command after state 100 still keeps old state 2, so 100 is never saved as an old
        // state.
        model.clone(frame(1));
        assertEquals(2, model.getOldState());
        assertEquals(1, model.getState());

        TaxiModel server = new TaxiModel();
        server.setStateBT(1);
        server.updateData(frame(9));
        assertEquals(100, server.getState());

        TaxiModel restated = frame(9);
        // updateState with an unknown command leaves the state set before, 3, whereas clone and
        // updateData set 100.
        restated.setState(3);
        restated.updateState();
        assertEquals(3, restated.getState());
    }

    @Test
    public void updateDataMergesAServerModelButKeepsTheMeterReadings() {
        // The fee, distance and lat set here stand for meter readings that a server merge must not
        // overwrite.
        TaxiModel model = new TaxiModel();
        model.setFee(50000);
        model.setDistance(8);
        model.setLat(21.0);
        model.setStateBT(1);
        model.setCommand(4);
        TaxiModel server = frame(1);
        server.setFee(1);
        server.setDistance(1);
        server.setLat(1);
        server.setId("C9");
        server.setInfo_name("Minh");
        server.setMsg("hello");
        // The server's fee, distance and lat of 1 are dropped, while id, customer name and message
        // are taken. Command 4 is kept as the old command, and the new command 1 gives state 1.
        model.updateData(server);
        assertEquals(50000, model.getFee(), 0);
        assertEquals(8, model.getDistance(), 0);
        assertEquals(21.0, model.getLat(), 0);
        assertEquals("C9", model.getId());
        assertEquals("Minh", model.getInfo_name());
        assertEquals("hello", model.getMsg());
        assertEquals(4, model.getOldCommand());
        assertEquals(1, model.getCommand());
        assertEquals(1, model.getState());
    }

    @Test
    public void updateDataFollowsTheCommandOnlyWhileTheMeterIsInState1() {
        TaxiModel running = new TaxiModel();
        // With meter state 2 the server command is not followed: the state becomes 6 and no title
        // is built.
        running.setStateBT(2);
        running.updateData(frame(1));
        assertEquals(6, running.getState());
        assertNull(running.getTitle());

        TaxiModel noMeter = new TaxiModel();
        // Without a meter state set, the state set before, 5, is kept and no title is built.
        noMeter.setState(5);
        noMeter.updateData(frame(1));
        assertEquals(5, noMeter.getState());
        assertNull(noMeter.getTitle());
    }

    @Test
    public void updateDataTakesABluetoothFrameWithItsDistanceScaledTenfold() {
        TaxiModel model = new TaxiModel();
        model.setState(1);
        // speedGps and distance come as strings and are read as numbers. Distance "1.5" is stored
        // as 15.0, ten times the frame value.
        model.updateData(bt("{\"sn\":\"SN2\",\"lat\":21.2,\"lng\":105.9,\"speed\":30,\"speedGps\":\"31.5\","
                + "\"fee\":18000,\"distance\":\"1.5\",\"timeWait\":\"00:02\",\"timeStart\":\"09:00\","
                + "\"totalCount\":\"4\",\"totalTrip\":\"12\",\"currentTime\":\"09:10\",\"idCuoc\":\"77\","
                + "\"totalDistance\":\"900\",\"zeroDistance\":\"2\",\"stop\":true,\"gps\":false,"
                + "\"state\":1,\"connectBT\":true}"));
        assertEquals("SN2", model.getSn());
        assertEquals(21.2, model.getLat(), 0);
        assertEquals(105.9, model.getLng(), 0);
        assertEquals(30, model.getSpeed(), 0);
        assertEquals(31.5, model.getSpeed_gps(), 0);
        assertEquals(18000, model.getFee(), 0);
        assertEquals(15.0, model.getDistance(), 0);
        assertEquals("00:02", model.getTimeWait());
        assertEquals("09:00", model.getTimeStart());
        assertEquals("4", model.getTotalCount());
        assertEquals("12", model.getTotal_trip());
        assertEquals("09:10", model.getCurrentTime());
        assertEquals("77", model.getIdCuocbyBT());
        assertEquals("900", model.getTotalDistance());
        assertEquals("2", model.getZeroDistance());
        assertTrue(model.getStop());
        assertFalse(model.getGPS_BT());
        assertTrue(model.isConnectBT());
        assertEquals(1, model.getStateBT());
        assertEquals(1, model.getState());
    }

    @Test
    public void bluetoothStates2And3ForceState6AndLaterServerMergesFollowTheMeter() {
        for (int state : new int[]{2, 3}) {
            TaxiModel model = new TaxiModel();
            model.setState(1);
            // Meter states 2 and 3 both force state 6 whatever the state was before, and the meter
            // state itself is kept.
            model.updateData(bt("{\"speedGps\":\"0\",\"distance\":\"0\",\"state\":" + state + "}"));
            assertEquals(6, model.getState());
            assertEquals(state, model.getStateBT());
        }
        TaxiModel model = new TaxiModel();
        model.updateData(bt("{\"speedGps\":\"0\",\"distance\":\"0\",\"state\":1}"));
        // After a meter frame with state 1, the server's command 4 is followed, giving state 6 and
        // its title.
        model.updateData(frame(4));
        assertEquals(6, model.getState());
        assertEquals("XE ĐANG CHỜ KHÁCH", model.getTitle());
    }

    @Test
    public void updateDataTakesAPositionFixAndMarksTheMeterConnected() {
        TaxiModel model = new TaxiModel();
        // The fee set before must survive, since a position fix carries no fee.
        model.setFee(9000);
        // A fix names its GPS speed speed_gps, unlike the meter frame's speedGps. Its id is read
        // back by getIdCuocbyBT, and taking the fix also sets connectBT to true.
        model.updateData(new Gson().fromJson("{\"sn\":\"SN3\",\"lat\":10.7,\"lng\":106.6,\"speed\":40,"
                + "\"speed_gps\":41,\"currentTime\":\"11:00\",\"id\":\"88\"}", ThongTinDinhVi.class));
        assertEquals("SN3", model.getSn());
        assertEquals(10.7, model.getLat(), 0);
        assertEquals(106.6, model.getLng(), 0);
        assertEquals(40, model.getSpeed(), 0);
        assertEquals(41, model.getSpeed_gps(), 0);
        assertEquals("11:00", model.getCurrentTime());
        assertEquals("88", model.getIdCuocbyBT());
        assertTrue(model.isConnectBT());
        assertEquals(9000, model.getFee(), 0);
    }

    @Test
    public void updateStateRebuildsTheTitleAfterTheRankChanges() {
        // The first updateState builds the title with rank 7. Calling it again after new rank and
        // GPS values rebuilds both title and content, so neither stays fixed after the first call.
        TaxiModel model = frame(2);
        model.updateState();
        model.setRank(2);
        model.setGps(1);
        model.updateState();
        assertEquals(3, model.getState());
        assertEquals("XE ĐANG XẾP TÀI, STT = 2", model.getTitle());
        assertEquals("GSM: Tốt\r\nGPS: Tốt\r\nXe trong vùng xếp tài", model.getContent());
    }
}
