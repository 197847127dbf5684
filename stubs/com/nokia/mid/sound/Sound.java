/*
 * Stand-in for Nokia's tone player, which is a device: it takes the tune and plays nothing,
 * so the intro tune and the stage tones run silently.
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;

    public static final int SOUND_PLAYING = 0;

    private static final int SILENT = 3;

    public Sound(byte[] data, int type) {
    }

    public int getState() {
        return SILENT;
    }

    public void play(int loop) {
    }
}
