// Stand-in for the car's taxi meter (a device) at the other end of the app's Bluetooth RFCOMM link: over plain
// streams (a run or test plugs them into Robolectric's Bluetooth socket shadow) it answers commands and sends frames.
package meter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Lines are ASCII: *$$$$$$,METER|NAME|PAYLOAD|SUM#\r\n, SUM the byte sum of what precedes it mod 256 in
 * three digits. A command NAME (HIRED, STOP, VACANT, READ1, DELETE) is answered with the payload OK, or
 * ERR when it does not fit (HIRED while hired, STOP or VACANT while vacant, any other name); READ1 is
 * also answered with a frame. Each second a frame, NAME DATA, payload
 * sn;state;lat;lng;speedGps;fee;distance;timeWait;stop;idCuoc;timeStart;totalTrip;totalDistance:
 * state 1 vacant, 2 hired; fee in đồng; distance and totalDistance in tens of metres; timeWait in
 * seconds; stop true while the waiting time is paused; idCuoc the trip's number; totalTrip the trips
 * ended since the last DELETE. HIRED starts a trip: each frame the car goes STEP_M metres north and,
 * unless STOP paused it, the waiting time grows a second; the fare counts both. VACANT ends the trip
 * and keeps its fare on the meter.
 */
public class TaxiMeter {
    private static final long FRAME_MS = 1000;
    private static final double STEP_M = 10, OPEN = 10000, PER_KM = 12000, PER_WAIT_MINUTE = 600;

    private final String sn;
    private final double lng;
    private double lat, metres, totalMetres;
    private boolean hired, stopped;
    private int trip, trips;
    private long waitSeconds;
    private String started = "";
    private volatile boolean answering = true;
    private volatile OutputStream link;

    public TaxiMeter(String sn, double lat, double lng) {
        this.sn = sn;
        this.lat = lat;
        this.lng = lng;
    }

    /** Serves a link: reads the app's commands from one stream, writes answers and frames to the other. */
    public void start(InputStream commands, OutputStream frames) {
        link = frames;
        Thread thread = new Thread(() -> serve(commands, frames), "TaxiMeter " + sn);
        thread.setDaemon(true);
        thread.start();
    }

    /** While false, commands are ignored (the frames go on). */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    /** The link breaks: the meter's end is closed; the meter keeps its trip for the next link. */
    public void drop() throws IOException {
        link.close();
    }

    private void serve(InputStream commands, OutputStream frames) {
        StringBuilder line = new StringBuilder();
        try {
            for (long next = System.currentTimeMillis(); ; Thread.sleep(20)) {
                while (commands.available() > 0) {
                    char c = (char) commands.read();
                    line.append(c);
                    if (c == '\n') {
                        answer(line.toString().split("\\|")[1], frames);
                        line.setLength(0);
                    }
                }
                if (System.currentTimeMillis() >= next) {
                    next += FRAME_MS;
                    tick();
                    write(frames, "DATA", frame());
                }
            }
        } catch (IOException | InterruptedException e) {
            // The link is gone.
        }
    }

    private synchronized void answer(String name, OutputStream out) throws IOException {
        if (!answering) {
            return;
        }
        // HIRED fits a vacant meter, STOP and VACANT a hired one.
        boolean meterCommand = name.equals("HIRED") || name.equals("STOP") || name.equals("VACANT");
        boolean done = name.equals("READ1") || name.equals("DELETE") || meterCommand && name.equals("HIRED") != hired;
        if (done && name.equals("HIRED")) {
            hired = true;
            stopped = false;
            trip++;
            metres = 0;
            waitSeconds = 0;
            started = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
        } else if (done && name.equals("STOP")) {
            stopped = !stopped;
        } else if (done && name.equals("VACANT")) {
            hired = false;
            trips++;
            totalMetres += metres;
        } else if (name.equals("DELETE")) {
            trips = 0;
            totalMetres = 0;
        }
        write(out, name, done ? "OK" : "ERR");
        if (name.equals("READ1")) {
            write(out, "DATA", frame());
        }
    }

    private synchronized void tick() {
        if (hired) {
            metres += STEP_M;
            lat += STEP_M / 111320;
            waitSeconds += stopped ? 0 : FRAME_MS / 1000;
        }
    }

    private synchronized String frame() {
        long fee = trip == 0 ? 0 : Math.round(OPEN + PER_KM * metres / 1000 + PER_WAIT_MINUTE * waitSeconds / 60);
        return String.format(Locale.US, "%s;%d;%.6f;%.6f;%d;%d;%d;%d;%b;%d;%s;%d;%d", sn, hired ? 2 : 1, lat, lng,
                hired ? 36 : 0, fee, Math.round(metres / 10), waitSeconds, stopped, trip, started, trips,
                Math.round(totalMetres / 10));
    }

    private static void write(OutputStream out, String name, String payload) throws IOException {
        String line = "*$$$$$$,METER|" + name + "|" + payload + "|";
        int sum = 0;
        for (byte b : line.getBytes(StandardCharsets.US_ASCII)) {
            sum += b;
        }
        out.write(String.format(Locale.US, "%s%03d#\r\n", line, sum % 256).getBytes(StandardCharsets.US_ASCII));
    }
}
