package dralalio.launcher;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the tests: each test runs in a new process of the app on the emulated device. */
@RunWith(RobolectricTestRunner.class)
public abstract class LauncherTest {

    @After
    public void endProcess() {
        TestDevice.newProcess();
        WallpaperManagerShadow.reset();
    }
}
