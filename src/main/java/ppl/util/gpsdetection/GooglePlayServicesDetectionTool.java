/*
 * Checks Google Play services availability against the current Unity activity and returns true
 * whenever it is not ready for use.
 */
package ppl.util.gpsdetection;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.unity3d.player.UnityPlayer;

public class GooglePlayServicesDetectionTool {

    public static boolean GPSNeedUpdate() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(UnityPlayer.currentActivity);
        // Any status other than SUCCESS counts as needing an update, including services that are
        // missing or disabled, not only outdated ones.
        return status != ConnectionResult.SUCCESS;
    }
}
