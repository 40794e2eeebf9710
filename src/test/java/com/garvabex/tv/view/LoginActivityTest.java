/*
 * Runs LoginActivity through its start steps against the StubServer rule: splash and version, the
 * update check with download and install, the storage permission asked through Dexter, the
 * six-digit link code asked for again on a timer, the error answer, and the account step that
 * writes SharedPreferences before opening MainActivity. Each test builds its own controller, which
 * leave tears down, and storage permission is granted before each test unless the test denies it.
 * waitFor and text are also used by DetailActivityTest.
 */
package com.garvabex.tv.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.garvabex.tv.R;
import com.garvabex.tv.StartScreen;
import com.garvabex.tv.StubServer;
import com.a.config.AppConfig;
import com.karumi.dexter.DexterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, update, activation and the account step, from LoginActivity against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule public StubServer stub = new StubServer();
    /**
     * Held so that leave can tear down whatever activity the test built last.
     */
    ActivityController<LoginActivity> controller;

    /** Idles the main looper (advancing its clock) until the condition holds, at most 10 s. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the looper clock 50 ms and sleeps 50 ms of real time, so timed posts
        // and background threads both get to run; the result is returned, not asserted, so callers
        // wrap it in assertTrue.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /**
     * Assumes the view exists and is a TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Before
    public void grantStorage() {
        // Lets the update path write its download; the denial test overrides it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void leave() {
        // Skipped when the test built no activity.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** The stand-in lists version 2 for this package; as version 2 there is no newer one. */
    static void installedVersion(int versionCode) {
        // Edits the package info the shadow package manager reports for this app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = versionCode;
    }

    @Test
    public void startShowsSplashVersionAndClockThenChecksForUpdates() throws Exception {
        // Version 2 finds no update, so the update panel ends hidden.
        installedVersion(2);
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity a = controller.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.splashImage).getVisibility());
        assertEquals("v1.0.2", text(a, R.id.version));
        // The date text must hold a four-digit year followed by hh:mm.
        assertTrue(text(a, R.id.date).matches(".*\\d{4} \\d\\d:\\d\\d .*"));
        assertTrue(waitFor(() -> a.findViewById(R.id.rlay_update).getVisibility() == View.GONE));
    }

    @Test
    public void newerVersionIsDownloadedWithProgressAndInstalled() throws Exception {
        // as on a device with shared storage mounted and room on it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1024 blocks, all free and available, for the external cache dir so the
        // free-space check passes.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalCacheDir(), 1024, 1024, 1024);
        StartScreen.bindDownloadService();
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity a = controller.get();
        // A one-slot array lets the lambda keep the install intent; other intents started
        // meanwhile are read and dropped.
        Intent[] install = new Intent[1];
        assertTrue(waitFor(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && Intent.ACTION_INSTALL_PACKAGE.equals(started.getAction())) install[0] = started;
            return install[0] != null;
        }));
        assertTrue(text(a, R.id.txtLoading).matches("Downloading update \\d+%"));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The package reaches the installer as a content URI under the app's provider authority,
        // not as a file path.
        assertTrue(install[0].getData().toString().startsWith("content://com.garvabex.tv.provider/") && install[0].getData().toString().endsWith("tv-2.apk"));
        // kept in the app's own storage, where no other app can replace it before the install
        assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "tmpdir1/tv-2.apk").isFile());
    }

    @Test
    public void failedUpdateCheckOrDownloadGoesOnToTheLinkCode() throws Exception {
        // The first updater URL is kept to be put back for the second half.
        String updater = AppConfig.updaterUrls[0];
        // An address that gives no update answer makes the check fail, and the screen moves on to
        // the six-digit code.
        AppConfig.updaterUrls = new String[]{stub.server.getBaseUrl() + "/none.php"};
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity a = controller.get();
        assertTrue(waitFor(() -> text(a, R.id.txtDesc2).matches("\\d{6}")));
        controller.pause().stop().destroy();
        // The update is found, but there is no free space to store it.
        AppConfig.updaterUrls = new String[]{updater};
        StartScreen.bindDownloadService();
        // Clearing the registered StatFs stats leaves no free space, so the update that is found
        // is not stored and the panel stays hidden.
        ShadowStatFs.reset();
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity b = controller.get();
        assertTrue(waitFor(() -> text(b, R.id.txtDesc2).matches("\\d{6}")));
        assertEquals(View.GONE, b.findViewById(R.id.rlay_update).getVisibility());
    }

    @Test
    public void deniedStoragePermissionSkipsTheUpdateAndIsNotAskedAgain() throws Exception {
        // Denying storage makes the activity ask through Dexter's screen.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity a = controller.get();
        // Dexter's screen opens over this one and asks; the user denies, it closes and this one resumes.
        Intent ask = shadowOf(a).getNextStartedActivity();
        // Main pauses as it would under Dexter's screen; the request is answered as denied, Dexter
        // closes and main resumes.
        controller.pause();
        ActivityController<DexterActivity> dexter = Robolectric.buildActivity(DexterActivity.class, ask).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter.get()).getLastRequestedPermission();
        dexter.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        dexter.pause().stop().destroy();
        controller.resume();
        assertTrue(waitFor(() -> text(a, R.id.txtDesc2).matches("\\d{6}")));
        // Reads every activity started after the denial and checks that none is Dexter's again.
        for (Intent next; (next = shadowOf(a).getNextStartedActivity()) != null; )
            assertNotEquals(ask.getComponent(), next.getComponent());
    }

    @Test
    public void linkCodeIsShownAndAskedForAgainEveryFiveSeconds() throws Exception {
        installedVersion(2);
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity a = controller.get();
        // The splash gives way to the activation texts and a six-digit code.
        assertTrue(waitFor(() -> text(a, R.id.txtDesc2).matches("\\d{6}")));
        assertEquals(View.GONE, a.findViewById(R.id.splashImage).getVisibility());
        assertEquals("Activate this device", text(a, R.id.txtTitle1));
        assertEquals("Enter this code on the provider's site to activate the device", text(a, R.id.txtDesc1));
        assertEquals("Your link code", text(a, R.id.txtTitle2));
        String code = text(a, R.id.txtDesc2);
        // Clearing the code and waiting shows it is fetched again with the same value; waitFor's
        // 50 ms clock steps reach the 5 s repeat.
        a.descLine2.setText("");
        assertTrue(waitFor(() -> text(a, R.id.txtDesc2).equals(code)));
        // The check onResume runs, run again as on the return from Dexter's screen: still one chain, which onPause stops.
        long chainAsksAgain = System.nanoTime() + 5_000_000_000L;
        a.descLine2.setText("");
        // A second checkForUpdate while the first chain runs must not start another chain.
        a.checkForUpdate();
        assertTrue(waitFor(() -> text(a, R.id.txtDesc2).equals(code)));
        // After pause the code is cleared and the wait runs to 2 s past the mark; an empty text
        // shows that no chain, first or second, asked again.
        controller.pause();
        a.descLine2.setText("");
        waitFor(() -> !text(a, R.id.txtDesc2).isEmpty() || System.nanoTime() > chainAsksAgain + 2_000_000_000L);
        assertEquals("", text(a, R.id.txtDesc2));
    }

    @Test
    public void errorAnswerShowsTheErrorMessage() throws Exception {
        installedVersion(2);
        // With the application label set empty, the activation answer is the error asserted below.
        RuntimeEnvironment.getApplication().getApplicationInfo().nonLocalizedLabel = "";
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity a = controller.get();
        // Waits on the title rather than the code, since the error leaves txtDesc2 empty.
        assertTrue(waitFor(() -> text(a, R.id.txtTitle1).length() > 0));
        assertEquals("This device could not be activated", text(a, R.id.txtTitle1));
        assertEquals("No device id was sent", text(a, R.id.txtDesc1));
        assertEquals("", text(a, R.id.txtDesc2));
    }

    @Test
    public void accountStepWritesThePreferencesAndOpensMain() throws Exception {
        // Only onCreate runs, so the onResume check never starts, and the account step is called
        // directly.
        controller = Robolectric.buildActivity(LoginActivity.class).create();
        LoginActivity a = controller.get();
        a.loadAccountConfig();
        assertTrue(waitFor(() -> a.isFinishing()));
        // The account answer lands in the default SharedPreferences under these keys, and
        // LoginActivity.servers gets two entries.
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        assertEquals("1234", prefs.getString("pin", ""));
        assertEquals("ACC-1001", prefs.getString("user_id", ""));
        assertEquals("Test Viewer", prefs.getString("user_name", ""));
        assertEquals("2027-12-31", prefs.getString("expiration_date", ""));
        assertEquals("Spanish", prefs.getString("prefs_language", ""));
        assertTrue(prefs.getBoolean("prefs_subtitle", false) && prefs.getBoolean("prefs_epg", false));
        assertEquals(2, LoginActivity.servers.length);
    }
}
