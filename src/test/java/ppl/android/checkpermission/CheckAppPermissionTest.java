/*
 * Tests CheckAppPermission under Robolectric with the UnityPlayer stub, so each reply the plug-in
 * sends to Unity becomes a log item tagged "Unity" and sent() reads back the latest one. setUp
 * gives every test a fresh activity with a current target SDK, makes it
 * UnityPlayer.currentActivity and calls Init before any ask. askAndAnswer plays the whole round
 * trip: ask, let the main looper run, answer the started request, let it run again. The other
 * tests cover a held permission, API 22, a stopped activity, a missing activity, the settings
 * intent and the manifest.
 */
package ppl.android.checkpermission;

import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CheckAppPermissionTest {

    /**
     * Every reply starts with this, followed by "true" or "false" and, for refusals without a
     * dialog, "|NotAllowed" or "|Error".
     */
    private static final String SENT = "Game.OnPermission: " + CAMERA + "|";
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getApplicationInfo().targetSdkVersion = 35; // a current game
        UnityPlayer.currentActivity = activity;
        CheckAppPermission.Init("Game", "OnPermission");
    }

    /** The last message sent to Unity, or null. */
    private static String sent() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        // The last item, since one test makes several asks and each adds a reply.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    /** Asks for CAMERA, answers the request with the given grant results and returns the reply. */
    private String askAndAnswer(int... grants) {
        CheckAppPermission.AskPermission(CAMERA);
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The request must carry CheckAppPermission.PAYLOAD as its request code.
        assertEquals(CheckAppPermission.PAYLOAD, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{CAMERA})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, grants));
        shadowOf(Looper.getMainLooper()).idle();
        // After answering, no fragment may be left on the activity.
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());
        return sent();
    }

    @Test
    public void askPermissionReportsThePlayersAnswer() {
        // With no grant results, as when the dialog is dismissed, the reply is "false". The three
        // asks in a row show that each new ask still works after the previous one was answered.
        assertEquals(SENT + "false", askAndAnswer());
        assertEquals(SENT + "true", askAndAnswer(PackageManager.PERMISSION_GRANTED));
        assertEquals(SENT + "false", askAndAnswer(PackageManager.PERMISSION_DENIED));
    }

    @Test
    public void askPermissionAnswersAtOnceWhenGranted() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        CheckAppPermission.AskPermission(CAMERA);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SENT + "true", sent());
        // No request is started when the permission is already held.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void askPermissionBelowApi23IsNotAllowed() {
        // Below API 23 the reply is "false|NotAllowed", sent at once without running the looper.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        CheckAppPermission.AskPermission(CAMERA);
        assertEquals(SENT + "false|NotAllowed", sent());
    }

    @Test
    public void askPermissionReportsAFragmentThatCannotBeAdded() {
        // A stopped activity whose state was saved cannot take a fragment transaction, as the
        // framework then throws; the reply is "false|Error". It replaces the activity that Init
        // set up.
        CheckAppPermission.currentActivity = Robolectric.buildActivity(Activity.class).setup().saveInstanceState(new Bundle()).stop().get();
        CheckAppPermission.AskPermission(CAMERA);
        assertEquals(SENT + "false|Error", sent());
    }

    @Test
    public void beforeInitNothingIsGrantedOrSent() {
        // A null activity makes the plug-in act as if Init never ran: no permission counts as
        // held, even a granted one, and nothing is sent.
        CheckAppPermission.currentActivity = null;
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        assertFalse(CheckAppPermission.CheckIfHasPermission(CAMERA));
        CheckAppPermission.AskPermission(CAMERA);
        assertNull(sent());
    }

    @Test
    public void checkIfHasPermissionFollowsTheGrant() {
        assertFalse(CheckAppPermission.CheckIfHasPermission(CAMERA));
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        assertTrue(CheckAppPermission.CheckIfHasPermission(CAMERA));
    }

    @Test
    public void goToAppInfoOpensThisAppsSettings() {
        CheckAppPermission.GoToAppInfo();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
    }

    @Test
    public void manifestDeclaresTheAppPermission() throws Exception {
        // The path is relative to the working directory, so the test must run from the module
        // root.
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
        // Manifest resolves to the class in this package, not android.Manifest, since only CAMERA
        // is imported from android's.
        assertTrue(manifest.contains("<permission android:name=\"" + Manifest.permission.C2D_MESSAGE + "\""));
    }
}
