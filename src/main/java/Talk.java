/*
 * Boots the MIDlet and keeps application-wide state in static fields that other classes read
 * directly. The constructor shows a splash screen and starts a thread that runs init, which loads
 * settings, detects the handset from platform properties, applies per-platform defaults and ends
 * in showMainForm. showMainForm either opens a login screen when no login is stored or rebuilds
 * the main form and goes through showSplash. The first showSplash schedules an OwnerTimerTask that
 * can call onSelect. Notices shown through showNotice register this instance as listener, so their
 * commands return to commandAction.
 */
import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

/**
 * Application entry point.
 *
 */
public class Talk extends MIDlet implements SelectionListener, Runnable, CommandListener {
    
    /**
     * Set in the constructor; showSplash and showNotice pass it as timer target and listener, so
     * they need a constructed instance.
     */
    public static Talk instance;
    
    public static Display display;
    
    public static MainForm mainForm;
    
    public static MessageForm2 notifier;
    
    private static boolean started;
    
    public static String appId;
    
    public static String userAgent;
    
    public static String wapProfile;
    
    /**
     * Starts at -1 and is filled by init from Utils, then forced to 12 when the User-Agent
     * mentions sagem; the handset checks and auto-configuration branch on it.
     */
    public static int platformId;
    
    public static String platformName;
    
    public static String productTag;
    
    public static String productName;
    
    public static String conferenceHost;
    
    public static int defaultStyle;
    
    public static int textGray;
    
    public static int buttonGray;
    
    public static int selectColor;
    
    public static int panelColor;
    
    public static int idleState;
    
    public static int accentColor;
    
    public static int lightColor;
    
    private static Timer splashTimer;
    
    /**
     * Counts showSplash calls; only the first, at count 0, shows the startup notice and starts the
     * delayed timer, and later calls reconnect at once.
     */
    private static int splashCount;
    
    public static boolean isNokia6230;
    
    public static boolean isSghD500;
    
    public static boolean isK700;
    
    public static boolean isP9;
    
    public static boolean unusedFlag;
    
    static {
        started= false;
        instance= null;
        appId= "";
        userAgent= "";
        wapProfile= "";
        platformId= -1;
        platformName= "";
        productTag= "bridano3";
        productName= "bridano";
        conferenceHost= "conference.jabber.ru";
        defaultStyle= 0;
        textGray= 0x666666;
        buttonGray= 0x666666;
        selectColor= 0x4646a0;
        panelColor= 0x666666;
        idleState= 0;
        accentColor= 0x5aa05a;
        lightColor= 0xa0a05a;
        display= null;
        mainForm= null;
        notifier= null;
        splashCount= 0;
    }
    
    
    public Talk() {
        instance= this;
        display= Display.getDisplay(this);
        display.setCurrent(new SplashCanvas());
        
        // init runs on its own thread, so the constructor returns while the splash screen is
        // showing, and startApp can run before init finishes.
        new Thread(this).start();
    }
    
    
    public void run() {
        try {
            init();
        } catch (Throwable t) {
            Utils.logError(t, "Talk::Talk");
        }
    }
    
    
    public final void init() {
        Settings.load();
        Lang.loadLang(Settings.language);
        
        platformId= Utils.detectPlatform();
        
        platformName= Utils.getSystemProperty("microedition.platform");
        
        // A missing property becomes an empty string so the indexOf checks below never see null.
        if (platformName == null) {
            platformName= "";
        }
        
        userAgent= (getAppProperty("User-Agent") == null) ? "" : getAppProperty("User-Agent");
        
        // The test is case-insensitive and overrides whatever id Utils reported.
        if (userAgent.toLowerCase().indexOf("sagem") != -1) {
            platformId= 12;
        }
        
        wapProfile= (getAppProperty("x-wap-profile") == null) ? "" : getAppProperty("x-wap-profile");
        
        // At most one model flag is set, chosen by id plus a substring of the platform name; id 3
        // with a name containing K700 sets isK700 and skips the P9 test.
        if (platformId == 0 && platformName.indexOf("6230") != -1) {
            isNokia6230= true;
        } else if (platformId == 4 && platformName.indexOf("SGH-D500") != -1) {
            isSghD500= true;
        } else if (platformId == 3 && platformName.indexOf("K700") != -1) {
            isK700= true;
        } else if (platformId == 3 && platformName.indexOf("P9") != -1) {
            isP9= true;
        }
        // Created once; every showNotice call reuses it and changes its title, text and listener
        // in place.
        notifier= new MessageForm2(display, "", "", null, null);
        
        // These defaults overwrite whatever Settings.load read, but only when auto-configuration
        // is on; the copy of defaults into active values below runs for every platform, matched or
        // not.
        if (Settings.autoConfigure) {
            if (platformId == 3) {
                Settings.modeKey= 42;
                Settings.exitKey= -100035;
                Settings.spaceKey= 35;
            } else if (platformId == 14) {
                Settings.showSoftKeyBar= false;
                Settings.swapSoftKeys= true;
            } else if (platformId == 1) {
                Settings.swapSoftKeys= true;
                Settings.modeKey= 48;
                Settings.exitKey= 35;
                Settings.spaceKey= 42;
            } else if (platformId == 0 && platformName.indexOf("NokiaE61") != -1) {
                Settings.keyboardMode= 2;
            }
            Settings.activePrimary= Settings.defaultPrimary;
            Settings.activeSecondary= Settings.defaultSecondary;
        }
        
        // A stored mobile number wins; the MobileNumber property fills it only when it is empty.
        if (Settings.phoneNumber.length() == 0) {
            Settings.phoneNumber= (getAppProperty("MobileNumber") == null) ? "" : getAppProperty("MobileNumber");
        }
        appId= (getAppProperty("AppID") == null) ? "" : getAppProperty("AppID");
        
        // A failed class probe is ignored, so devices without FileConnection still reach
        // showMainForm.
        try {
            Class.forName("javax.microedition.io.file.FileConnection");
        } catch (Throwable t) {
        }
        
        showMainForm();
    }
    
    
    public void startApp() {
        // The first call only marks the MIDlet started because the constructor built the UI; later
        // calls follow pauseApp and resume the main form.
        if (started == false) {
            started= true;
        } else {
            if (this.mainForm != null) {
                this.mainForm.onResume();
            }
        }
    }
    
    
    public void pauseApp() {
        if (this.mainForm != null) {
            this.mainForm.onPause();
        }
    }
    
    
    public void destroyApp(boolean unconditional) {
        // Stops the main form's timers and connection, as its own exit command does.
        if (mainForm != null) {
            mainForm.shutdown();
        }
        if (splashTimer != null) {
            splashTimer.cancel();
        }
    }
    
    
    /**
     * An empty login gets a fresh main form with the login screen over it; otherwise the old form
     * is shut down first, and a failure to build the new one is logged and leaves mainForm null.
     */
    public static void showMainForm() {
        if (Settings.login.equals("")) {
            mainForm= new MainForm(display);
            LoginScreen auth= new LoginScreen(display, "", false);
            auth.setNextDisplayable((Displayable) null);
        } else {
            if (mainForm != null) {
                mainForm.shutdown();
            }
            mainForm= null;
            
            try {
                mainForm= new MainForm(display);
            } catch (Throwable t) {
                Utils.logError(t, "new MainForm");
            }
            
            showSplash();
        }
    }
    
    
    public static void showSplash() {
        // Schedules an OwnerTimerTask built with this instance and tick 1 to run after 3000 ms.
        if (splashCount == 0) {
            showNotice(Lang.getString(238), "", 0xfe, 0x2c);
            
            splashTimer= new Timer();
            splashTimer.schedule(new OwnerTimerTask(instance, 1), 3000);
        } else {
            showNotice(Lang.getString(196), "", 0xff, 3);
            
            mainForm.saveAndReconnect();
        }
        splashCount++;
    }
    
    
    /**
     * Only tick 1 acts: it shows the reconnect notice and asks the main form to save and
     * reconnect.
     */
    public final void onSelect(int tick) {
        if (tick == 1) {
            if (splashTimer != null) {
                splashTimer.cancel();
            }
            showNotice(Lang.getString(196), "", 0xff, 3);
            
            mainForm.saveAndReconnect();
        }
    }
    
    
    /**
     * The codes match the mode values given to showNotice: 0xfe belongs to the first splash
     * notice, so that path also cancels the pending startup timer before going offline.
     */
    public final void commandAction(Command c, Displayable d) {
        int code = IdCommand.idOf(c);
        if (code == 0xff) {
            mainForm.goOffline();
        } else if (code == 0xfe) {
            try {
                // Failures here, such as a null timer when no first splash ran, are ignored.
                splashTimer.cancel();
            } catch (Throwable t) {
            }
            mainForm.goOffline();
        }
    }
    
    
    public static Font getFont(int size) {
        return Font.getFont(Font.FACE_SYSTEM, 0, size);
    }
    
    
    /**
     * Sounds the phone's error alert. ConfirmForm calls it from its constructor.
     */
    public static void alertError() {
        javax.microedition.lcdui.AlertType.ERROR.playSound(display);
    }
    
    
    /**
     * Ids 1 to 10 map to names; any other id, including 0 and negatives, gives an empty string.
     */
    public static String getNetworkName(int id) {
        if (id == 1) {
            return "Conference";
        } else if (id == 2) {
            return "Gizmo";
        } else if (id == 3) {
            return "ICQ";
        } else if (id == 4) {
            return "AIM";
        } else if (id == 5) {
            return "Yahoo";
        } else if (id == 6) {
            return "Jabber";
        } else if (id == 7) {
            return "Mobile";
        } else if (id == 8) {
            return "Phone";
        } else if (id == 9) {
            return "MSN";
        } else if (id == 10) {
            return "SIP";
        }
        return "";
    }
    
    
    /**
     * Because the notifier is shared, each call replaces the title, text and listener of any
     * notice already shown; it needs init to have created the notifier.
     */
    public static void showNotice(String title, String text, int mode, int level) {
        notifier.setHeaderText(title);
        notifier.setText(text);
        notifier.setListenerAndCommand(instance, IdCommand.of(mode, level, 4));
        notifier.setNextDisplayable((Displayable) null);
    }
}
