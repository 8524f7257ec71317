package it.mahd.taxidriver.util;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Short sounds that tell the driver how an action went.
 */
public class AudioPlayer {
    private static final int TONE_MS = 300;

    private final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);

    /** The "refused" sound, e.g. a login the server turned down. */
    public void playIncorrect() {
        // Returns at once while the tone plays for TONE_MS (300 ms).
        toneGenerator.startTone(ToneGenerator.TONE_PROP_NACK, TONE_MS);
    }
}
