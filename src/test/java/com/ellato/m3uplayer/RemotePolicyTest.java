/*
 * Tests RemotePolicy.isUrlAllowed twice: first with no stored policy, against the configured
 * origin, and then with switches written to the "remote_server_policy" preferences by the policy
 * helper.
 */
package com.ellato.m3uplayer;

import static org.junit.Assert.*;

import android.content.Context;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemotePolicyTest {
    Context app = RuntimeEnvironment.getApplication();
    String list = TestSupport.SERVER + "/list.m3u";

    /**
     * Only the host is compared without regard to case; another host, https instead of http, or a
     * missing port are each refused.
     */
    @Test public void allowsOnlyTheConfiguredOrigin() {
        assertTrue(RemotePolicy.isUrlAllowed(app, "http://LOCALHOST:8099/get.php?username=a"));
        assertFalse(RemotePolicy.isUrlAllowed(app, "http://other.example:8099/list.m3u"));
        assertFalse(RemotePolicy.isUrlAllowed(app, "https://localhost:8099/list.m3u"));
        assertFalse(RemotePolicy.isUrlAllowed(app, "http://localhost/list.m3u"));
    }

    /**
     * Enabled with emergency set refuses even the listed origin, and a disabled policy refuses it
     * too; enabled with allow_any admits a host outside the origin set.
     */
    @Test public void followsTheStoredSwitches() {
        policy(true, true, false);
        assertFalse(RemotePolicy.isUrlAllowed(app, list));
        policy(false, false, false);
        assertFalse(RemotePolicy.isUrlAllowed(app, list));
        policy(true, false, true);
        assertTrue(RemotePolicy.isUrlAllowed(app, "http://any.example/x.m3u"));
    }

    /**
     * Writes an origin set holding only TestSupport.SERVER, the three switches and a current
     * updated_at; mode 0 is MODE_PRIVATE.
     */
    private void policy(boolean enabled, boolean emergency, boolean any) {
        app.getSharedPreferences("remote_server_policy", 0).edit().putStringSet("origins", Set.of(TestSupport.SERVER))
            .putBoolean("enabled", enabled).putBoolean("emergency", emergency).putBoolean("allow_any", any)
            .putLong("updated_at", System.currentTimeMillis()).commit();
    }
}
