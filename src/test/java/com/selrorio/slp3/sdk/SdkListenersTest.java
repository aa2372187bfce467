/*
 * Checks the AppsFlyer and Bradero lifecycle listeners after a GameActivity launch under
 * Robolectric. The listeners are reached through their static m_Instance fields once the launch
 * has set them up. AppsFlyer results are judged by engine calls and by the AppsFlyerLib log lines
 * written by trackEvent. Bradero results are judged by its log and by the activities it starts.
 */
package com.selrorio.slp3.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.selrorio.slp3.Engine;
import com.selrorio.slp3.ServiceParameter;
import com.selrorio.slp3.love.GameActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkListenersTest {
    /**
     * Records the engine calls that each launched activity receives.
     */
    private final Engine engine = new Engine();

    /**
     * Reads a listener's static m_Instance field; it is only called after building GameActivity,
     * whose launch sets the listeners up.
     */
    private static <T> T instance(Class<T> listener) throws Exception {
        Field f = listener.getDeclaredField("m_Instance");
        f.setAccessible(true);
        return listener.cast(f.get(null));
    }

    /**
     * Returns only the message text of each captured line under the tag, in order.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /**
     * Fills the public fields directly. In triggerEvent, type 0 is kept as a number, 1 as a
     * string, and 2 is dropped, as the expected log shows.
     */
    private static ServiceParameter parameter(int type, String name, String text, double number) {
        ServiceParameter p = new ServiceParameter();
        p.type = type;
        p.name = name;
        p.valueStr = text;
        p.valueNum = number;
        return p;
    }

    @Test
    public void appsFlyerHandsTheLaunchDeepLinkAndTheFailedConversionToTheEngine() throws Exception {
        // The query campaign=spring&level=3 comes back from sendDeepLinkData as a map, so
        // attribution replaces the failure seen on a plain launch.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lb2://open?campaign=spring&level=3"));
        GameActivity a = Robolectric.buildActivity(GameActivity.class, link).setup().get();
        List<String> lines = engine.received(a);
        String attribution = lines.get(0);
        // Only the opening and the two entries are checked, because map order is not fixed.
        assertTrue(attribution, attribution.startsWith("AppsFlyerJni.onAppOpenAttribution {1,"));
        assertTrue(attribution, attribution.contains("{1,campaign,spring,0}") && attribution.contains("{1,level,3,0}"));
        assertEquals("AppsFlyerJni.onInstallConversionFailure no attribution server", lines.get(1));
    }

    @Test
    public void triggerEventKeepsNumbersAndStringsAndTheLastOfARepeatedName() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();
        AppsFlyerLifecycleListener appsFlyer = instance(AppsFlyerLifecycleListener.class);
        // trackEvent logs only while debug logging is on, so the "quiet" event after disabling
        // leaves no line and exactly two remain.
        appsFlyer.setLogEnabled(true);
        // The second "name" entry overwrites the first, leaving name=second; score 10 is logged as
        // 10.0, and the type 2 entry is left out.
        appsFlyer.triggerEvent("level_up", new ServiceParameter[] {parameter(0, "score", "", 10), parameter(1, "name", "first", 0),
                parameter(2, "junk", "x", 1), parameter(1, "name", "second", 0)});
        // Null parameters still track the event, with an empty map "{}".
        appsFlyer.triggerEvent("start", null);
        appsFlyer.setLogEnabled(false);
        appsFlyer.triggerEvent("quiet", null);

        List<String> events = logs("AppsFlyerLib");
        assertEquals(2, events.size());
        // The regex accepts both key orders, because the values map has no fixed order.
        assertTrue(events.get(0), events.get(0).matches("trackEvent level_up \\{(score=10.0, name=second|name=second, score=10.0)\\}"));
        assertEquals("trackEvent start {}", events.get(1));
    }

    @Test
    public void braderoGetsEveryActivityResult() {
        Activity a = Robolectric.buildActivity(GameActivity.class).setup().get();
        Intent request = new Intent("com.bradero.SIGN_IN");
        // Two requests with different codes and outcomes; both are logged, RESULT_OK as -1 and
        // RESULT_CANCELED as 0.
        a.startActivityForResult(request, 42);
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent());
        a.startActivityForResult(request, 7);
        shadowOf(a).receiveResult(request, Activity.RESULT_CANCELED, null);
        // Only lines with the activity-result prefix are counted; other lines under the tag are
        // ignored.
        List<String> results = logs("BradeRoSdk").stream().filter(l -> l.startsWith("[activity-result]")).collect(Collectors.toList());
        assertEquals(2, results.size());
        assertTrue(results.get(0).startsWith("[activity-result] request=42, result=-1"));
        assertTrue(results.get(1).startsWith("[activity-result] request=7, result=0"));
    }

    @Test
    public void launchGhosOpensTheCompanionAppOnlyWhenInstalled() throws Exception {
        Activity a = Robolectric.buildActivity(GameActivity.class).setup().get();
        BraderoLifecycleListener bradero = instance(BraderoLifecycleListener.class);
        // Before any package is registered, nothing resolves, so launchGHOS returns false.
        assertFalse(bradero.launchGHOS());

        ComponentName main = new ComponentName("com.bradero.gca", "com.bradero.gca.Main");
        // Registering the main activity of com.bradero.gca with a MAIN/LAUNCHER filter gives the
        // package a launch intent; launchGHOS then starts that component in a new task.
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(main, launcher);
        assertTrue(bradero.launchGHOS());
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(main, started.getComponent());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
