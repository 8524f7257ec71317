package it.mahd.taxidriver.app;

import com.fenritor.sdcard.file.FileUtils;
import com.google.gson.Gson;

import java.io.File;
import java.util.Date;

import it.mahd.taxidriver.model.SettingMode;

/**
 * The app's log: one file a day in the app's files folder, a line per entry.
 */
public class Logs {
    private final File folder;

    public Logs(File folder) {
        this.folder = folder;
    }

    public synchronized void writeLog(String tag, String method, String msg) {
        Date now = new Date();
        String path = new File(folder, "log_" + FileUtils.convertDateToString(now, "yyyyMMdd") + ".txt").getPath();
        String old = FileUtils.readStringFromFile(path);
        String line = FileUtils.convertDateToString(now, "HH:mm:ss") + " " + tag + " " + method + ": " + msg + "\n";
        FileUtils.writeFile(old == null ? line : old + line, path);
    }

    public void writeInfoUser(SettingMode settingMode) {
        writeLog("Info", "writeInfoUser", new Gson().toJson(settingMode));
    }
}
