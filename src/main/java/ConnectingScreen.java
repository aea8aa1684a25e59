/*
 * Waiting screen shown while a connection is made. It plays a four-frame rocket animation at 200
 * ms per frame. A Timer fires a DelayedCallTask once a second to keep cycling trailing dots on the
 * subtitle. The Cancel command stops both the timer and the animation, then either passes the
 * command to the caller's listener or returns to the previous screen.
 */
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class ConnectingScreen extends AnimationScreen {
    private CommandListener cancelListener;
    private Command cancelCommand2;
    private WrappedText messageView;
    private Timer timer;

    public ConnectingScreen(Display display) {
        this(display, "Connecting", "Reconnecting. Please wait.", (CommandListener) null, new Command("Cancel", 3, 0));
    }

    public ConnectingScreen(Display display, String title, String body, CommandListener cancelListener2, Command cancelCommand3) {
        super(display);
        this.cancelListener = cancelListener2;
        this.cancelCommand2 = cancelCommand3;
        setSubtitle(title);
        Palette.setMode(0);
        // A null command leaves the screen with no way to cancel.
        if (this.cancelCommand2 != null) {
            addCommand(this.cancelCommand2);
        }
        this.messageView = new WrappedText(this, body, 1);
        addItem(this.messageView);
        this.timer = new Timer();
        // The first call comes after 1000 ms and then every 1000 ms on the Timer's thread, each
        // one reaching onSelectionChanged with "connect".
        this.timer.schedule(new DelayedCallTask(this, "connect"), 1000, 1000);
        Vector images = new Vector();
        images.addElement(Talk.loadImage("/rocket-2-1.png"));
        images.addElement(Talk.loadImage("/rocket-2-2.png"));
        images.addElement(Talk.loadImage("/rocket-2-3.png"));
        images.addElement(Talk.loadImage("/rocket-2-4.png"));
        setImage(Talk.loadImage("/rocket-2-1.png"));
        startAnimation(images, 200);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.cancelCommand2) {
            cancelConnect();
            if (this.cancelListener != null) {
                this.cancelListener.commandAction(command, displayable);
            } else {
                returnToPrevious();
            }
        }
    }

    public final void cancelConnect() {
        try {
            // A failure here is logged rather than thrown, so the animation is still stopped.
            this.timer.cancel();
        } catch (Throwable tt) {
            Util.logError(tt);
        }
        stopAnimation();
    }

    public final void onSelectionChanged(String groupName) {
        // Group names other than "connect" are only passed to the superclass.
        super.onSelectionChanged(groupName);
        if (groupName.equals("connect")) {
            // Cycles the trailing dots of the subtitle: "", ".", "..", "..."
            String subtitle = getSubtitle();
            // The "..." check must come first. The three later branches all append one dot, and an
            // empty subtitle is left unchanged.
            if (subtitle.endsWith("...")) {
                setSubtitle(subtitle.substring(0, subtitle.length() - 3));
            } else if (subtitle.endsWith("..")) {
                setSubtitle(new StringBuffer().append(subtitle).append(".").toString());
            } else if (subtitle.endsWith(".")) {
                setSubtitle(new StringBuffer().append(subtitle).append(".").toString());
            } else if (subtitle.length() > 0) {
                setSubtitle(new StringBuffer().append(subtitle).append(".").toString());
            }
        }
    }
}
