/*
 * Reads the app's package info, including activities, services and providers. It then loads each
 * named class and asserts that it extends Activity, Service or ContentProvider respectively. A
 * name with no class makes Class.forName throw ClassNotFoundException, which fails the test.
 */
package com.velnevik.icolleague2;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each component the manifest names is a class of the build of the kind the manifest says. */
@RunWith(RobolectricTestRunner.class)
public class ManifestActivitiesTest {

    @Test
    public void everyComponentInTheManifestLoadsAsItsKind() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS);
        // The activity count is the only count asserted, so an empty activity list cannot pass
        // unnoticed.
        assertTrue(info.activities.length > 0);
        for (ActivityInfo a : info.activities) {
            check(a, Activity.class);
        }
        for (ComponentInfo s : info.services) {
            check(s, Service.class);
        }
        for (ComponentInfo p : info.providers) {
            check(p, ContentProvider.class);
        }
    }

    private static void check(ComponentInfo c, Class<?> kind) throws ClassNotFoundException {
        Class<?> cls = Class.forName(c.name);
        // isAssignableFrom accepts subclasses at any depth. A failure reads, for example, "<class
        // name> is no Service".
        assertTrue(c.name + " is no " + kind.getSimpleName(), kind.isAssignableFrom(cls));
    }
}
