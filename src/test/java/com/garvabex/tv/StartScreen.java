package com.garvabex.tv;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvabex.tv.view.LoginActivity;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the program under Robolectric against the content server's
 * stand-in and prints what its screen shows. It starts at LoginActivity; -Dscreen=NAME starts the
 * activity NAME (view package, or a full class name) behind the activation check, after the account
 * step has written its preferences. -Dseconds=N sets how long it runs (default 8).
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

    @Rule public StubServer stub = new StubServer();

    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen", "LoginActivity");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bindDownloadService();
        Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(screen.contains(".") ? screen : "com.garvabex.tv.view." + screen);
        if (start != LoginActivity.class) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).create().get();
            login.loadAccountConfig();
            run(login, 100);
            System.out.println("Account step: " + (login.isFinishing() ? "preferences written" : "failed"));
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        }
        Activity activity = Robolectric.buildActivity(start).setup().get();
        run(activity, Integer.getInteger("seconds", 8) * 10);
        System.out.println("== " + start.getSimpleName() + " shows:");
        print(activity.getWindow().getDecorView());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing())
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            System.out.println("Started: " + next);
    }

    /**
     * FileDownloader's download service, bound in this process. A service made here takes the
     * library's message receiver, which in this one process the app's side must keep.
     */
    public static void bindDownloadService() {
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getCacheDir(), 1024, 1024, 1024);
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));
    }

    /** Lets the screen and its tasks run for steps tenths of a second, or until it finishes. */
    static void run(Activity activity, int steps) throws InterruptedException {
        for (int i = 0; i < steps && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    static void print(View view) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
