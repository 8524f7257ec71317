/*
 * Robolectric tests that DDApplication's stored values, its setting object and its per-trip point
 * lists survive a new instance started over the same base context. A second test checks that the
 * log writer appends lines to one file whose name starts with log_. The restart helper builds that
 * second instance through reflection and runs onCreate, so every assertion after it reads from
 * storage alone.
 */
package it.mahd.taxidriver.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.fenritor.sdcard.file.FileUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import it.mahd.taxidriver.model.Location;
import it.mahd.taxidriver.model.SettingMode;

@RunWith(RobolectricTestRunner.class)
public class DDApplicationTest {

    // The app as the system starts it again: a new instance over the same storage.
    private static DDApplication restart(DDApplication app) throws Exception {
        // attachBaseContext is protected on ContextWrapper, so it is reached through reflection;
        // onCreate then reloads every value from the shared storage.
        DDApplication restarted = new DDApplication();
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(restarted, app.getBaseContext());
        restarted.onCreate();
        return restarted;
    }

    @Test
    public void valuesSettingAndTripStoresSurviveARestart() throws Exception {
        DDApplication app = (DDApplication) RuntimeEnvironment.getApplication();
        app.Token.setValue("tk1");
        app.IsSellOff.setValue(true);
        app.versionGooglePlay.setValue("2.5");
        // Callers change the one setting and save it (LoginActivity:1328)
        SettingMode setting = app.getSetting();
        // With nothing stored, the setting's sotai reads as an empty string rather than null.
        assertEquals("", setting.getSotai());
        setting.setSotai("S12");
        // getSetting returns the same cached object each time, so an edit is visible at once but
        // reaches storage only when its JSON is saved on the next line.
        assertSame(setting, app.getSetting());
        app.Setting.setValue(new Gson().toJson(app.getSetting()));
        Location point = new Location();
        point.setAddr("12 Láng Hạ");
        // Trip 7 gets a one-point list and a selected index of 1.
        app.saveHashMapListDiemTra(7, Arrays.asList(point));
        app.saveHashMapSelectDiemTra(7, 1);

        DDApplication restarted = restart(app);
        assertEquals("tk1", restarted.Token.getValue());
        assertTrue(restarted.IsSellOff.getValue());
        assertEquals("2.5", restarted.versionGooglePlay.getValue());
        assertEquals("S12", restarted.getSetting().getSotai());
        List<Location> points = restarted.getHashMapListDiemTra(7);
        assertEquals("12 Láng Hạ", points.get(0).getAddr());
        assertEquals(1, restarted.getHashMapSelectDiemTra(7));
        // Other trips have their own
        assertNull(restarted.getHashMapListDiemTra(8));
        // A trip with nothing stored yields a null list and a selection of -1.
        assertEquals(-1, restarted.getHashMapSelectDiemTra(8));
    }

    @Test
    public void logLinesAreAddedToTheDaysFile() throws Exception {
        DDApplication app = (DDApplication) RuntimeEnvironment.getApplication();
        app.Logs.writeLog("Login", "onCreate", "mo man hinh");
        SettingMode setting = app.getSetting();
        setting.setSotai("S12");
        app.Logs.writeInfoUser(setting);
        // Exactly one log_ file is expected, holding both lines.
        File[] files = app.getFilesDir().listFiles((dir, name) -> name.startsWith("log_"));
        assertEquals(1, files.length);
        String[] lines = FileUtils.readStringFromFile(files[0].getPath()).split("\n");
        assertEquals(2, lines.length);
        // Only the line's ending is checked: the tag, the method and the message; the prefix
        // before them is not checked.
        assertTrue(lines[0].endsWith(" Login onCreate: mo man hinh"));
        // writeInfoUser writes the setting as JSON on its own line.
        assertTrue(lines[1].contains("\"sotai\":\"S12\""));
    }
}
