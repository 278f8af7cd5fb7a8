/*
 * Drives the plug-in as a Unity game would and lets the player's answers come from -Dask, printing
 * what happens to stdout. It prepares one activity with a current target SDK and the Play services
 * version meta-data, makes it UnityPlayer.currentActivity, and registers the receiving object and
 * method with Init before anything is asked. Each permission is then checked, asked for, and any
 * request the plug-in started is answered with allow or deny. Last, it opens the app settings and
 * reports whether Play services needs an update.
 */
package ppl;

import static android.content.pm.PackageManager.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.GoogleApiAvailability;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import ppl.android.checkpermission.CheckAppPermission;
import ppl.util.gpsdetection.GooglePlayServicesDetectionTool;

/** Plays the Unity game's part and the player's answers (-Dask); asserts nothing. See README.md. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getApplicationInfo().targetSdkVersion = 35; // a current game
        Bundle metaData = new Bundle(); // as a game's build merges it from play-services-basement
        metaData.putInt("com.google.android.gms.version", GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        // Written into the shadow package manager's package info so that reads of this app's
        // meta-data through the package manager find the version.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
        UnityPlayer.currentActivity = activity;
        ShadowLog.stream = System.out;
        // Replies appear in the log as "<object>.<method>: ...", by default "Game.OnPermission:
        // ...".
        CheckAppPermission.Init(System.getProperty("object", "Game"), System.getProperty("method", "OnPermission"));

        // Entries are comma separated, each permission=answer. Only an entry ending in "=allow" is
        // granted, so "android.permission.CAMERA=deny" or a bare name without "=" gives a denial.
        for (String ask : System.getProperty("ask", "android.permission.CAMERA=allow").split(",")) {
            String permission = ask.split("=")[0];
            boolean allow = ask.endsWith("=allow");
            System.out.println(permission + " granted: " + CheckAppPermission.CheckIfHasPermission(permission));
            CheckAppPermission.AskPermission(permission);
            // Runs the work posted to the main thread, so that the permission request is started
            // before it is looked for.
            shadowOf(Looper.getMainLooper()).idle();
            IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            // Null when no request was started, as when the permission is already held and the
            // reply goes out at once.
            if (request != null) {
                if (allow) {
                    // Granted before the result arrives, so that later checks of the permission
                    // also see it.
                    shadowOf(activity.getApplication()).grantPermissions(permission);
                }
                // Packs the names and grant results into the extras that a permission request's
                // result carries.
                shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                        .putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                        .putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{allow ? PERMISSION_GRANTED : PERMISSION_DENIED}));
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        CheckAppPermission.GoToAppInfo();
        System.out.println("GoToAppInfo: " + shadowOf(activity).getNextStartedActivity().toUri(0));
        System.out.println("GPSNeedUpdate: " + GooglePlayServicesDetectionTool.GPSNeedUpdate());
    }
}
