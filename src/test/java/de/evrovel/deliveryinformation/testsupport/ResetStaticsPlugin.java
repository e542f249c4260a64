package de.evrovel.deliveryinformation.testsupport;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Runs {@link AppTestBase#resetStatics()} before Robolectric creates each test's Application, so
 * every Robolectric test (also one not extending AppTestBase) starts with a freshly initialised core.
 */
public class ResetStaticsPlugin implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            AppTestBase.resetStatics();
        } catch (Exception e) {
            throw new IllegalStateException("resetting the app's static state failed", e);
        }
    }
}
