/*
 * Checks that GPSNeedUpdate reports true under Robolectric, where no Play services app is
 * installed. The app's meta-data first gets the version code that the Play services library
 * expects, as a game's build would merge it.
 */
package ppl.util.gpsdetection;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.GoogleApiAvailability;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayServicesDetectionToolTest {

    @Test
    public void needsUpdateWithoutPlayServices() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle metaData = new Bundle();
        metaData.putInt("com.google.android.gms.version", GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        // Set in the package manager's own package info so that reads of this app's meta-data find
        // it.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
        // The tool is given no activity, so the test sets the one Unity would expose.
        UnityPlayer.currentActivity = activity;
        assertTrue(GooglePlayServicesDetectionTool.GPSNeedUpdate());
    }
}
