/*
 * Drives GameActivity under Robolectric and checks what it hands to the engine: startup wiring,
 * lifecycle events, renderer callbacks, input, keyboard, haptics, notifications, locale mapping,
 * device queries, and URL and mail intents. Each test builds its own activity with setup(). It
 * then reads the engine calls recorded for that activity through engine.received(a). The private
 * state of SleipnerLifecycle and SleipnerActivity is reached by reflection, and log lines are read
 * through ShadowLog.
 */
package com.selrorio.slp3.love;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.selrorio.slp3.Engine;
import com.selrorio.slp3.SleipnerActivity;
import com.selrorio.slp3.SleipnerLifecycle;
import com.selrorio.slp3.SleipnerLifecycleListener;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * Each test reads the engine calls recorded for its own activity through received(a).
     */
    private final Engine engine = new Engine();

    /**
     * Reads a declared, possibly private field by reflection; owner must be the class that
     * declares it rather than a subclass, and target is null for a static field, as effect() uses
     * it.
     */
    private static Object field(Class<?> owner, Object target, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /**
     * True when any captured line under the tag contains the text as a substring, so a shorter
     * text is also satisfied by a line holding a longer name that starts with it.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void startHandsTheActivityToTheEngineWithListenersViewRendererAndCrashReporting() throws Exception {
        // setup() drives create, start and resume, so the expected engine list ends with the start
        // and resume calls after the activity-created call.
        GameActivity a = Robolectric.buildActivity(GameActivity.class).setup().get();

        // With no data URI in the launch intent, the deep-link step reports a failure and install
        // tracking reports its own failure; both arrive before the activity-created call.
        assertEquals(asList("AppsFlyerJni.onAttributionFailure no deep link in the launch intent",
                "AppsFlyerJni.onInstallConversionFailure no attribution server",
                "GameJni.onActivityCreated com.selrorio.slp3.love.GameActivity",
                "SleipnerJni.onActivityStart", "SleipnerJni.onActivityResume"), engine.received(a));
        // These two creation calls are not part of received(a)'s exact list, so they are looked
        // for in Engine.all().
        assertTrue(Engine.all().containsAll(asList(
                "BraderoJni.onBraderoCreated com.selrorio.slp3.sdk.BraderoLifecycleListener",
                "AppsFlyerJni.onAppsFlyerCreated com.selrorio.slp3.sdk.AppsFlyerLifecycleListener")));
        List<String> listeners = new ArrayList<String>();
        // m_Listeners is private in SleipnerLifecycle, so it is read by reflection, and only
        // simple class names are compared.
        for (Object l : (List<?>) field(SleipnerLifecycle.class, SleipnerLifecycle.getInstance(), "m_Listeners")) {
            listeners.add(l.getClass().getSimpleName());
        }
        // subList(0, 2) pins only the first two registrations and leaves any further listeners
        // unchecked.
        assertEquals(asList("BraderoLifecycleListener", "AppsFlyerLifecycleListener"), listeners.subList(0, 2));
        // The content view's first child must be the GL view, and the renderer stored on the
        // SleipnerActivity base class must be the game's own subclass.
        assertTrue(((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0) instanceof GameGLView);
        assertTrue(field(SleipnerActivity.class, a, "m_Renderer") instanceof GameRenderer);
        // Both crash-reporting texts must appear under the Fabric tag.
        assertTrue(logged("Fabric", "Crashlytics") && logged("Fabric", "CrashlyticsNdk"));
    }

    /**
     * Records each callback as "<name> <event>" in one static list shared by all instances, so the
     * interleaving of two listeners shows as a single sequence.
     */
    static class Recorder extends SleipnerLifecycleListener {
        static final List<String> calls = new ArrayList<String>();
        final String name;
        Recorder(String name) { this.name = name; }
        @Override public void onCreate(Activity a, Bundle b) { calls.add(name + " create"); }
        @Override public void onStart(Activity a) { calls.add(name + " start"); }
        @Override public void onResume(Activity a) { calls.add(name + " resume"); }
        @Override public void onPause(Activity a) { calls.add(name + " pause"); }
        @Override public void onStop(Activity a) { calls.add(name + " stop"); }
        @Override public void onRestart(Activity a) { calls.add(name + " restart"); }
        @Override public void onDestroy(Activity a) { calls.add(name + " destroy"); }
    }

    @Test
    public void lifecycleReachesTheEngineOnTheGlThreadAndEachListenerOnceInOrder() throws Exception {
        Recorder first = new Recorder("1"), second = new Recorder("2");
        SleipnerLifecycle.getInstance().addListener(first);
        SleipnerLifecycle.getInstance().addListener(second);
        // first is registered twice, but the expected list has one entry per event for it, so a
        // repeated addListener does not make it fire twice.
        SleipnerLifecycle.getInstance().addListener(first);
        ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity a = c.get();
        // Called here so that the assertion below starts at the first pause, not at the startup
        // calls.
        engine.received(a);

        // A restart is followed by a start, which is why onActivityStart appears again right after
        // onActivityRestart.
        c.pause().stop().restart();
        // onLowMemory reaches the engine as -1, while onTrimMemory passes its level through
        // unchanged, here 15.
        a.onLowMemory();
        a.onTrimMemory(15);
        // Back press is forwarded to the engine, yet isFinishing() stays false at the end, so back
        // does not finish the activity.
        a.onBackPressed();
        c.pause().stop();
        // Destroy goes through the instrumentation rather than the controller; the onLowMemory
        // after it adds no engine line, since the expected list ends with onActivityDestroy.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
        a.onLowMemory();

        assertEquals(asList("SleipnerJni.onActivityPause", "SleipnerJni.onActivityStop", "SleipnerJni.onActivityRestart",
                "SleipnerJni.onActivityStart", "SleipnerJni.onActivityLowMemory -1", "SleipnerJni.onActivityLowMemory 15",
                "SleipnerJni.onBackPressed", "SleipnerJni.onActivityPause", "SleipnerJni.onActivityStop",
                "SleipnerJni.onActivityDestroy"), engine.received(a));
        // Listeners see create, start and resume from setup, but low memory and back press leave
        // no entry, because Recorder overrides only the seven lifecycle methods.
        assertEquals(asList("1 create", "2 create", "1 start", "2 start", "1 resume", "2 resume", "1 pause", "2 pause",
                "1 stop", "2 stop", "1 restart", "2 restart", "1 start", "2 start", "1 pause", "2 pause", "1 stop",
                "2 stop", "1 destroy", "2 destroy"), Recorder.calls);
        assertFalse(a.isFinishing());
    }

    @Test
    public void rendererInitialisesOnceThenResizesLandscapeOnlyAndSteps() throws Exception {
        GameActivity a = Robolectric.buildActivity(GameActivity.class).setup().get();
        engine.received(a);
        // m_Renderer is private on SleipnerActivity; the surface callbacks below are called
        // directly with null GL arguments.
        GameRenderer renderer = (GameRenderer) field(SleipnerActivity.class, a, "m_Renderer");

        // onSurfaceCreated alone sends nothing. The first size becomes onInitView 720 1280, the
        // identical repeat is dropped, and each later different size becomes onResizeView,
        // including the square 900 by 900.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 720, 1280);
        renderer.onSurfaceChanged(null, 720, 1280);
        renderer.onSurfaceChanged(null, 1280, 720);
        renderer.onSurfaceChanged(null, 900, 900);
        // One drawn frame maps to one onStep.
        renderer.onDrawFrame(null);

        assertEquals(asList("SleipnerJni.onInitView 720 1280", "SleipnerJni.onResizeView 1280 720",
                "SleipnerJni.onResizeView 900 900", "SleipnerJni.onStep"), engine.received(a));
    }

    @Test
    public void touchesAndKeysReachTheEngine() throws Exception {
        GameActivity a = Robolectric.buildActivity(GameActivity.class).setup().get();
        engine.received(a);

        // A down touch at x 10, y 20 is sent as a single onTouchEvent carrying those coordinates.
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        // KEYCODE_A down yields character 97 before onKeyDown 29. Its key up gives only onKeyUp,
        // and DPAD_LEFT (21) has no character, so it gives a bare onKeyDown.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));

        assertEquals(asList("SleipnerJni.onTouchEvent 0 0 0 10 20 1", "SleipnerJni.onKeyboardCharacter 97",
                "SleipnerJni.onKeyDown 29 0", "SleipnerJni.onKeyUp 29 0", "SleipnerJni.onKeyDown 21 0"), engine.received(a));
    }

    @Test
    public void softKeyboardShowsAndHides() {
        // The window gets focus before the keyboard calls, and the main looper is idled after each
        // call so that posted work runs before visibility is read.
        GameActivity a = Robolectric.buildActivity(GameActivity.class).setup().windowFocusChanged(true).get();
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hiding first shows that a hide with no keyboard up leaves it hidden; the show and hide
        // pair that follows toggles it.
        a.hideKeyboard();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(imm).isSoftInputVisible());
        a.showKeyboard();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(imm).isSoftInputVisible());
        a.hideKeyboard();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    /**
     * Reads the static vibrationEffectSegments field of ShadowVibrator (null target) and returns
     * its text form, which the amplitude test matches against.
     */
    private static String effect() throws Exception {
        return field(ShadowVibrator.class, null, "vibrationEffectSegments").toString();
    }

    @Test
    public void hapticsUseAmplitudesWhenTheVibratorHasThem() throws Exception {
        GameActivity a = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Amplitude control is switched on before the first feedback call.
        shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).setHasAmplitudeControl(true);
        int[] strengths = {80, 150, 230};
        // Impact styles 0, 1 and 2 map to strengths 80, 150 and 230 out of 255; style 0, for
        // example, gives amplitude 80/255f, about 0.3137, for 80 ms.
        for (int i = 0; i < 3; i++) {
            a.getHaptic().GenerateImpactFeedback(i);
            assertEquals("[Step{amplitude=" + strengths[i] / 255f + ", frequencyHz=0.0, duration=80}]", effect());
        }
        a.getHaptic().GenerateNotificationFeedback(0);
        // Notification type 0 produces seven steps, since splitting on "Step" gives one piece more
        // than the number of steps.
        assertEquals(7, effect().split("Step").length - 1);
        a.getHaptic().GenerateNotificationFeedback(1);
        // Type 1 is a weaker pulse, a zero-amplitude gap, then a stronger pulse (80, then 150);
        // type 2 puts them in the reverse order.
        assertTrue(effect().matches(".*=" + 80 / 255f + ".*=0\\.0.*=" + 150 / 255f + ".*"));
        a.getHaptic().GenerateNotificationFeedback(2);
        assertTrue(effect().matches(".*=" + 150 / 255f + ".*=0\\.0.*=" + 80 / 255f + ".*"));
        a.getHaptic().GenerateSelectionFeedback();
        // Selection is a single 150-strength step lasting 40 ms.
        assertEquals("[Step{amplitude=" + 150 / 255f + ", frequencyHz=0.0, duration=40}]", effect());
    }

    @Test
    public void hapticsFallBackToPlainVibrationWithoutAmplitudes() {
        GameActivity a = Robolectric.buildActivity(GameActivity.class).setup().get();
        ShadowVibrator vibrator = shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE));
        vibrator.setHasAmplitudeControl(false);
        // Without amplitude control, even the out-of-range style 7 gives a plain 80 ms vibration.
        a.getHaptic().GenerateImpactFeedback(7);
        assertEquals(80, vibrator.getMilliseconds());
        a.getHaptic().GenerateNotificationFeedback(0);
        // Notification feedback becomes a timing pattern: 0 ms delay, then 80 on, 80 off, 80 on.
        assertEquals("[0, 80, 80, 80]", java.util.Arrays.toString(vibrator.getPattern()));
        a.getHaptic().GenerateSelectionFeedback();
        // Selection without amplitudes is a plain 40 ms vibration.
        assertEquals(40, vibrator.getMilliseconds());
    }

    @Test
    public void localNotificationsOnlyLogForThisGame() {
        GameActivity a = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Neither call schedules an alarm; each logs "AlarmReceiver is not set." once under
        // SleipnerActivity, hence the count of 2.
        a.createLocalNotification("come back", 60);
        a.cancelAllLocalNotifications();
        assertTrue(shadowOf(a.getSystemService(android.app.AlarmManager.class)).getScheduledAlarms().isEmpty());
        assertEquals(2, ShadowLog.getLogsForTag("SleipnerActivity").stream().filter(l -> l.msg.equals("AlarmReceiver is not set.")).count());
    }

    @Test
    public void deviceLanguageMapsIso3CodesAndChineseScripts() {
        GameActivity a = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Each row pairs a language tag with the expected name. "fi" falls back to english,
        // Chinese splits by script or region (Hant-TW traditional, CN simplified), and regional
        // tags such as fr-CA use their base language.
        String[][] cases = {{"de", "german"}, {"zh-Hant-TW", "traditional_chinese"}, {"zh-CN", "simplified_chinese"},
                {"nl", "dutch"}, {"fr-CA", "french"}, {"tl", "tagalog"}, {"en-GB", "english"}, {"fi", "english"}};
        // Locale.setDefault changes the JVM-wide default, so the finally block puts the saved one
        // back.
        Locale saved = Locale.getDefault();
        try {
            for (String[] c : cases) {
                Locale.setDefault(Locale.forLanguageTag(c[0]));
                // The tag is the failure message, so it names the case that broke.
                assertEquals(c[0], c[1], a.getDeviceLanguage());
            }
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void queriesForTheEngine() throws Exception {
        // +xxhdpi is density 3.0, which getDisplayReferenceScale returns unchanged.
        RuntimeEnvironment.setQualifiers("+xxhdpi");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GameActivity a = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertEquals(3.0f, a.getDisplayReferenceScale(), 0f);
        // With no expansion file present the path is empty; creating
        // main.<versionCode>.<package>.obb in the app's external data directory makes it return
        // that directory.
        assertEquals("", a.getObbDirPath());
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.bradero.lb2");
        dir.mkdirs();
        new File(dir, "main.100861.com.bradero.lb2.obb").createNewFile();
        assertEquals(dir.getAbsolutePath(), a.getObbDirPath());
        assertTrue(a.getExternalDirPath().endsWith("Android/data/com.bradero.lb2"));
        // The version code is the same number used in the expansion file name above.
        assertEquals(100861, a.getVersionCode());
        // Two GUIDs must differ, and each is 36 characters long.
        assertNotEquals(a.generateGUID(), a.generateGUID());
        assertEquals(36, a.generateGUID().length());
        assertEquals(a.getAssets(), a.getAssetManager());
    }

    @Test
    public void opensUrlsAndSendsHtmlOrPlainMail() {
        GameActivity a = Robolectric.buildActivity(GameActivity.class).setup().get();
        a.openUrl("https://example.org/news");
        // The view intent from openUrl is only seen after the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/news", view.getDataString());

        // sendEmail starts a chooser whose EXTRA_INTENT is the mail. For text/html the body
        // becomes a Spanned with its tags stripped, so only "crash" remains.
        a.sendEmail("text/html", "help@example.org", "Bug", "<b>crash</b>");
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        CharSequence html = mail.getCharSequenceExtra(Intent.EXTRA_TEXT);
        assertTrue(html instanceof Spanned);
        assertEquals("crash", html.toString());
        // For text/plain the body passes through unchanged, tags included.
        a.sendEmail("text/plain", "help@example.org", "Bug", "<b>crash</b>");
        mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("<b>crash</b>", mail.getCharSequenceExtra(Intent.EXTRA_TEXT));
        // No further activity was started, so each sendEmail started exactly one.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
