package ppl.android.checkpermission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

/**
 * this is a class that checks if you have permission to certain android methods (Reading Photo Gallery, Phone Location, etc)
 * it also sends a request for permission to the user
 */
public class CheckAppPermission {

    /**
     * name of the main Game Object in the current scene
     */
    public static String UnityGameObjectName = null;
    /**
     * name of the class method that must be called back after the user replies to the permission request
     */
    public static String UnityMethodName = null;
    /**
     * the current Unity activity
     */
    public static Activity currentActivity = null;

    /**
     * request code for permission requests
     */
    public static int PAYLOAD = 999;
    /**
     * last permission code checked
     */
    public static String lastPermissionCodeCheck;

    /**
     * initiates the class and asks the name of the method and the Gameobject name
     *
     * @param GameObjectName name of the Game Object that receives the callbacks
     * @param MethodName name of the method that receives the callbacks
     */
    public static void Init(String GameObjectName, String MethodName)
    {
        UnityGameObjectName = GameObjectName;
        UnityMethodName = MethodName;
        // Every other method uses this captured activity; before Init, the check returns false and
        // AskPermission sends no callback at all.
        currentActivity = UnityPlayer.currentActivity;
    }

    /**
     * it checks if you have already been given the asked permission
     *
     * @param new_permission the permission to check
     * @return true if the permission is granted
     */
    public static boolean CheckIfHasPermission(String new_permission) {

        // A missing activity counts as not granted instead of throwing.
        return currentActivity != null && ContextCompat.checkSelfPermission(currentActivity, new_permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * sends the user to the appInfo page, so he can change the permission state
     */
    public static void GoToAppInfo() {

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI picks this app's own details page in system settings.
        Uri uri = Uri.parse("package:" + currentActivity.getPackageName());

        intent.setData(uri);
        currentActivity.startActivity(intent);
    }

    /**
     * sends a request to the user to allow or deny a permission
     *
     * @param permissionCode the permission requested
     */
    public static void AskPermission(String permissionCode) {
        if (currentActivity != null) {

            // A permission that is already granted is answered at once, e.g.
            // "android.permission.CAMERA|true".
            if (currentActivity.checkCallingOrSelfPermission(permissionCode) == PackageManager.PERMISSION_GRANTED) {
                // the user already allowed
                UnityPlayer.UnitySendMessage(UnityGameObjectName, UnityMethodName, permissionCode + "|" + true);
                return;

                // the user already denied
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Below API 23 permissions cannot be requested at runtime, so a permission that is
                // not granted is reported as final with the "|NotAllowed" suffix.
                UnityPlayer.UnitySendMessage(UnityGameObjectName, UnityMethodName, permissionCode + "|" + false + "|NotAllowed");
                return;
            }

            // ask for permission now

            // A helper fragment is used because the user's answer is delivered to the fragment's
            // onRequestPermissionsResult.
            final FragmentManager fragmentManager = currentActivity.getFragmentManager();
            try {
                AuxFragment auxFragment = new AuxFragment();
                auxFragment.passedPermissionCode = permissionCode;
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Container id 0 adds the fragment without any view.
                transaction.add(0, auxFragment);
                transaction.commit();
            } catch (Exception ex) {
                // A failure while adding the fragment is reported with the "|Error" suffix.
                UnityPlayer.UnitySendMessage(UnityGameObjectName, UnityMethodName, permissionCode + "|" + false + "|Error");
            }
        }
    }

    /**
     * the helper fragment: Android 8 and later only add a fragment that is a public static class
     */
    public static class AuxFragment extends Fragment {

        String passedPermissionCode;

        @Override
        public void onStart() {
            // The request is made in onStart, once the fragment is attached to the
            // activity.
            super.onStart();

            // ask the user for the permission
            requestPermissions(new String[]{passedPermissionCode}, PAYLOAD);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // called with the user's answer
            if (requestCode == PAYLOAD && permissions != null && permissions.length > 0 && grantResults != null && grantResults.length > 0) {
                // A grant result of 0 equals PERMISSION_GRANTED, so the reply is
                // "permission|true" or "permission|false".
                UnityPlayer.UnitySendMessage(UnityGameObjectName, UnityMethodName, permissions[0] + "|" + (grantResults[0] == PackageManager.PERMISSION_GRANTED));
            } else {
                // something was null on this permission result request, should be called anyway
                UnityPlayer.UnitySendMessage(UnityGameObjectName, UnityMethodName, passedPermissionCode + "|false");
            }

            // remove the helper fragment
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // Removing the fragment stops later onStart calls from asking again.
            transaction.remove(this);
            transaction.commit();
        }
    }

}
