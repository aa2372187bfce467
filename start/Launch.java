/*
 * Plays the whole app start under Robolectric in a fixed order. Services are registered before the
 * launch, so binds made during startup resolve. The dialog and permission answers come before the
 * service and activity loops, because those answers are what start further work. After that, each
 * started service gets one start command, and each started activity replaces the current one. The
 * run ends by printing the last screen, its progress state and the engine log file.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.ProgressBar;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: Robolectric plays Android's part and the user's taps. It launches the manifest's
 * launcher, taps OK on the storage rationale, answers the permission request as granted, runs the
 * services and activities the app starts, and prints what the engine stand-in received.
 * With -Dobb=FILE the file is put where the game looks for its main expansion file.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        // SLP3_JNI_LOG must be set, or Paths.get fails; deleting the file first leaves only this
        // run's lines for the final print.
        Path engineLog = Paths.get(System.getenv("SLP3_JNI_LOG"));
        Files.deleteIfExists(engineLog);
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Without -Dobb the property defaults to empty and no file is placed.
        String obb = System.getProperty("obb", "");
        if (!obb.isEmpty()) {
            String pkg = app.getPackageName();
            // The copy is named main.<versionCode>.<package>.obb under Android/obb/<package>;
            // version 7 of com.example, for example, gives main.7.com.example.obb.
            int version = app.getPackageManager().getPackageInfo(pkg, 0).versionCode;
            File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg);
            dir.mkdirs();
            File target = new File(dir, "main." + version + "." + pkg + ".obb");
            Files.copy(Paths.get(obb), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.out.println("expansion file: " + target);
        }

        // Android creates a declared service when it is first bound or started.
        Map<String, ServiceController<?>> services = new HashMap<>();
        // Each service in the manifest gets a created controller, and its onBind binder is
        // registered for that component, so a bindService from the app receives it.
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            ServiceController<?> service = Robolectric.buildService(serviceClass(info.name)).create();
            ComponentName name = new ComponentName(app, info.name);
            shadowOf(app).setComponentNameAndServiceForBindService(name, service.get().onBind(new Intent().setComponent(name)));
            services.put(info.name, service);
        }

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        System.out.println("launched " + activity.getClass().getName());

        // Only the latest dialog is checked. Whichever of its two buttons reads OK is clicked, and
        // the looper is idled so that the click's work runs.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getMessage());
            for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                Button button = dialog.getButton(which);
                if ("OK".contentEquals(button.getText())) {
                    System.out.println("user taps OK");
                    button.performClick();
                }
            }
            idle();
        }
        // Answers as Android would: the permissions are granted in the shadow application, then
        // onRequestPermissionsResult gets an all-granted result for each one.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            System.out.println("permission granted: " + String.join(", ", request.requestedPermissions));
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        // Robolectric records a bind as a start too: the same intent again, which is skipped.
        List<Intent> started = new ArrayList<>();
        Intent serviceIntent;
        while ((serviceIntent = shadowOf(app).getNextStartedService()) != null) {
            final Intent current = serviceIntent;
            // filterEquals compares action, data, type, class and categories, so a repeated intent
            // is skipped; startCommand then passes flags 0 and start id 1.
            if (started.stream().noneMatch(current::filterEquals)) {
                started.add(current);
                System.out.println("started service " + current.getComponent().getClassName());
                services.get(current.getComponent().getClassName()).withIntent(current).startCommand(0, 1);
            }
        }
        // Lets work posted by the services run before the started activities are followed.
        idle();

        Intent next;
        // Started activities are read from the newest one, so the loop follows a chain of screens
        // and ends on the last.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                continue; // a system screen, such as the permission request
            }
            System.out.println("started " + next.getComponent().getClassName());
            activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
        }

        System.out.println("screen: " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        // The bar id is looked up by name in the com.bradero.lb2 package; when it is found,
        // m_State is read from the activity's direct superclass.
        ProgressBar bar = activity.findViewById(activity.getResources().getIdentifier("progressBar", "id", "com.bradero.lb2"));
        if (bar != null) {
            System.out.println("  progress bar " + bar.getProgress() + "%" + (bar.isIndeterminate() ? ", indeterminate" : ""));
            Field state = activity.getClass().getSuperclass().getDeclaredField("m_State");
            state.setAccessible(true);
            System.out.println("  download state " + state.get(activity));
        }
        Thread.sleep(1000); // the engine's events run on the GL thread
        System.out.println("engine received:");
        // A missing log file prints "(nothing)" instead of failing.
        List<String> lines = Files.exists(engineLog) ? Files.readAllLines(engineLog) : List.of("(nothing)");
        lines.forEach(line -> System.out.println("  " + line));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) throws ClassNotFoundException {
        return (Class<? extends Service>) Class.forName(name);
    }

    /**
     * Runs every task queued on the main looper, including posted work and clicks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
