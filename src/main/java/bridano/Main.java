/*
 * Starts the MIDlet. The constructor fills the shared DeviceInfo fields with the display context,
 * a detected platform code and per-model flags taken from the device model string and the
 * User-Agent application property. It then runs Sessions.init and Bootstrap.initialize and creates
 * the Navigator on the same context. startApp hands control to Sessions.onStart each time the
 * application manager starts or resumes it; pause and destroy do nothing.
 */
package bridano;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {

	public Main() {
		DeviceInfo.midlet = this;
		DeviceInfo.context = new AppContext(Display.getDisplay(this));
		DeviceInfo.platform = Sessions.detectPlatform();

		String s = Sessions.getDeviceModel();
		String s2 = getAppProperty("User-Agent");
		if (s2 == null)
			s2 = "";
		else
			s2 = getAppProperty("User-Agent");
		// A User-Agent containing "sagem" in any letter case overrides the detected platform code
		// with 12.
		if (s2.toLowerCase().indexOf("sagem") != -1)
			DeviceInfo.platform = 12;
		if (getAppProperty("x-wap-profile") != null)
			getAppProperty("x-wap-profile");
		if (DeviceInfo.platform == 0) {
			DeviceInfo.platformFlag = true;
			if (s.indexOf("6230i") != -1) {
				DeviceInfo.isModel6230i = true;
				DeviceInfo.model6230iWorkaround = true;
			}
		} else if (DeviceInfo.platform == 10) {
			DeviceInfo.platformFlag = true;
		} else if (DeviceInfo.platform == 4) {
			if (s.indexOf("SGH-D500") != -1)
				DeviceInfo.isModelD500 = true;
		} else if (DeviceInfo.platform == 3) {
			if (s.indexOf("K700") != -1)
				DeviceInfo.isModelK700 = true;
		}
		// The P9 check runs for platform 3 independently of the K700 check above.
		if (DeviceInfo.platform == 3 && s.indexOf("P9") != -1)
			DeviceInfo.isModelP9 = true;

		Sessions.init();

		DeviceInfo.hasFileConnection = Sessions
				.classExists("javax.microedition.io.file.FileConnection");

		Bootstrap.initialize();

		new Navigator(DeviceInfo.context);
	}

	public void startApp() {
		Sessions.onStart();
	}

	public void pauseApp() {

	}

	public void destroyApp(boolean unconditional) {

	}
}
