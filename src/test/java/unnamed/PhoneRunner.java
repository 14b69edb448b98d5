package unnamed;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.internal.runners.JUnit38ClassRunner;

/**
 * Runs a test class inside MicroEmulator, in the class loader that loads the MIDlet, so that the
 * test sees the game's own classes and statics (MicroEmulator redirects the game's resource reads
 * only in that loader). MicroEmulator's class rewriter drops annotations, so the tests are JUnit 3
 * style (TestCase, test* methods). One game per JVM: surefire forks one JVM per test class.
 */
public class PhoneRunner extends JUnit38ClassRunner {
    public PhoneRunner(Class<?> testClass) throws Exception {
        super(load(testClass));
    }

    private static Class<?> load(Class<?> testClass) throws Exception {
        {
            // Headless, with record stores kept in memory, so every JVM starts without saves; the
            // screen is 240 × 320.
            org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "240", "320", "controller.GameMIDlet"});
            ClassLoader loader = null;
            // Polls up to 500 times, 20 ms apart (about 10 s), for the MIDlet to be created.
            for (int i = 0; i < 500 && loader == null; ++i) {
                Object midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
                if (midlet != null) {
                    loader = midlet.getClass().getClassLoader();
                } else {
                    Thread.sleep(20);
                }
            }
            // JUnit itself stays with the parent loader, so that its TestCase is the runner's
            Field names = loader.getClass().getDeclaredField("noPreporcessingNames");
            names.setAccessible(true);
            // The loader's set is swapped for a copy whose contains also matches names under
            // junit., org.junit. and org.hamcrest.; other names are checked against the copied
            // entries.
            names.set(loader, new HashSet((Set) names.get(loader)) {
                public boolean contains(Object name) {
                    return ((String) name).startsWith("junit.") || ((String) name).startsWith("org.junit.")
                            || ((String) name).startsWith("org.hamcrest.") || super.contains(name);
                }
            });
            // Loaded and initialized through the MIDlet's loader, so the test's references to game
            // classes reach the running game's statics.
            return Class.forName(testClass.getName(), true, loader);
        }
    }
}
