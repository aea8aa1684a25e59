/*
 * Plays the ring and message MIDI resources through the media API, but only if the constructor
 * found at least one protocol for audio/midi. Each play closes the previous player first, so at
 * most one player is held. It then realizes a new player, sets the level on any VolumeControl it
 * exposes and starts it. Errors are caught inside play, so a failed sound never reaches the
 * caller.
 */
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

final class SoundPlayer {
    private Player player;
    private boolean midiSupported;

    public SoundPlayer() {
        try {
            String[] protocols = Manager.getSupportedProtocols("audio/midi");
            if (protocols.length > 0) {
                midiSupported = true;
            }
        } catch (Throwable e) {
            // no MIDI support, sounds stay disabled
        }
    }

    public final void playRing(int volume) {
        if (midiSupported) {
            play("/ring.mid",
                    "audio/midi", volume);
        }
    }

    public final void playMessage(int volume) {
        if (midiSupported) {
            play("/message.mid",
                    "audio/midi", volume);
        }
    }

    private void play(final String name, final String type, final int volume) {
        try {
            if (player != null) {
                player.close();
            }
        } catch (Throwable e) {
            // previous player could not be closed, it is dropped anyway
        }
        player = null;

        try {
            player = Manager.createPlayer(
                    getClass().getResourceAsStream(name), type);
            // realize comes before getControls, since a player's controls are available only once
            // it has been realized.
            player.realize();
            try {
                Control[] controls = player.getControls();
                for (int i = 0; i < controls.length; i++) {
                    if (controls[i] instanceof VolumeControl) {
                        try {
                            VolumeControl volumeControl = (VolumeControl) controls[i];
                            // The volume is passed straight to setLevel, which in the media API
                            // works on a 0 to 100 scale.
                            volumeControl.setLevel(volume);
                        } catch (Exception ex) {
                            Utils.logError(ex, "play::setVolume");
                        }
                    }
                }
            } catch (Exception e) {
                Utils.logError(e, "play::getControl");
            }

            player.start();
        } catch (Throwable e) {
            // playback failures are ignored
        }
    }
}
