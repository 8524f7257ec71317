package it.mahd.taxidriver.app;

import com.fenritor.sdcard.file.FileUtils;
import com.fenritor.util.Log;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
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

    /** Appends the line to the day's file; a failed write is logged and the line dropped. */
    public synchronized void writeLog(String tag, String method, String msg) {
        Date now = new Date();
        // A new file each day, named by yyyyMMdd. This class never deletes the old ones.
        String path = new File(folder, "log_" + FileUtils.convertDateToString(now, "yyyyMMdd") + ".txt").getPath();
        String line = FileUtils.convertDateToString(now, "HH:mm:ss") + " " + tag + " " + method + ": " + msg + "\n";
        OutputStream out = null;
        try {
            if (FileUtils.makeFoldersFromFilePath(path)) {
                // Append mode keeps the lines already written that day.
                out = new FileOutputStream(path, true);
                out.write(line.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            Log.printStackTrace(e);
        } finally {
            // Runs after a failed write as well, so the stream is never left open.
            FileUtils.closeStreamSilently(null, out);
        }
    }

    public void writeInfoUser(SettingMode settingMode) {
        writeLog("Info", "writeInfoUser", new Gson().toJson(settingMode));
    }
}
