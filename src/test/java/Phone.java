import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;

/** Starts the MIDlet Talk as a phone does: in MicroEmulator's headless device, in this JVM. */
final class Phone {

    /** Each test class runs in a JVM of its own (pom.xml), with its own record stores. */
    static {
        try {
            File home = File.createTempFile("phone", "");
            home.delete();
            home.mkdirs();
            System.setProperty("user.home", home.getPath());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.setProperty("java.awt.headless", "true");
    }

    static void start() {
        org.microemu.app.Headless.main(new String[] {
            "--rms", "file", "--appclassloader", "system", "--propertiesjad", "Talk.jad", "Talk" });
    }

    static Displayable current() {
        return Talk.display == null ? null : Talk.display.getCurrent();
    }

    interface Condition { boolean holds() throws Exception; }

    /** Waits up to ms for the condition; true when it came to hold. */
    static boolean waitFor(long ms, Condition c) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            if (c.holds()) return true;
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return c.holds();
    }

    static Displayable waitForScreen(long ms, final Class type) throws Exception {
        waitFor(ms, new Condition() { public boolean holds() { return type.isInstance(current()); } });
        return current();
    }

    /** Reads a private field, for checks on state the program keeps to itself. */
    static Object field(Object owner, String name) throws Exception {
        for (Class c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) { }
        }
        throw new NoSuchFieldException(name);
    }
}
