import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MIDletEntry;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.Main;
import org.microemu.app.launcher.Launcher;

/**
 * Does the phone's part and no more: starts MicroEmulator, in its window or headless when
 * java.awt.headless is set, and starts MammothMidlet in it. The game finds its images through
 * the emulator's current MIDlet, so the launcher stays current while the game is made.
 */
public final class MammothStart {

    public static void main(String[] args) {
        if (Boolean.getBoolean("java.awt.headless")) {
            Headless.main(args);
        } else {
            Main.main(args);
        }
        Launcher.addMIDletEntry(new MIDletEntry("MammothMidlet", MammothMidlet.class));
        MIDlet launcher = emulator().getLauncher();
        try {
            MIDletBridge.getMIDletAccess(launcher).startApp();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        startMidlet();
    }

    /**
     * Starts the launcher's entry, MammothMidlet. A fresh context for this thread keeps the
     * emulator from destroying the launcher first.
     */
    public static void startMidlet() {
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        emulator().initMIDlet(true);
    }

    private static Common emulator() {
        return (Common) MIDletBridge.getMicroEmulator();
    }
}
