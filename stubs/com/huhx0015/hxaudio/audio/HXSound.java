// Stand-in for the HXAudio library's com.huhx0015.hxaudio.audio.HXSound (not served): plays raw sounds through the
// framework MediaPlayer, and pauses or frees them all.
package com.huhx0015.hxaudio.audio;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

public final class HXSound {
    private static final List<MediaPlayer> players = new ArrayList<>();

    private HXSound() {
    }

    public static Builder sound() {
        return new Builder();
    }

    /** Pauses every sound still playing. */
    public static void pause() {
        for (MediaPlayer player : players) {
            if (player.isPlaying()) {
                player.pause();
            }
        }
    }

    /** Stops and frees every sound. */
    public static void clear() {
        for (MediaPlayer player : players) {
            player.release();
        }
        players.clear();
    }

    public static final class Builder {
        private int resource;
        private boolean looped;

        public Builder load(int resource) {
            this.resource = resource;
            return this;
        }

        public Builder looped(boolean looped) {
            this.looped = looped;
            return this;
        }

        public void play(Context context) {
            MediaPlayer player = MediaPlayer.create(context, resource);
            if (player == null) {
                return; // the device could not open the sound
            }
            player.setLooping(looped);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer done) {
                    players.remove(done);
                    done.release();
                }
            });
            players.add(player);
            player.start();
        }
    }
}
