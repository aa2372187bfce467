/*
 * Sends touch sequences to GameActivity and checks which gesture calls reach the engine, read from
 * the engine log through Engine. touch builds each event, dispatches it and recycles it at once,
 * as a device does, and waitUntil moves the main looper's clock forward so that timed gestures
 * such as long press can fire. Engine.lag holds the GL thread while the touches are sent, so the
 * tests check that gestures queued behind a slow renderer still arrive correctly and in order.
 * Each test turns on the gesture kinds it needs and compares the lines that arrive with exact
 * expected values.
 */
package com.selrorio.slp3;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import com.selrorio.slp3.love.GameActivity;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Touches as the device sends them, in one MotionEvent object that is recycled after each dispatch. */
@RunWith(RobolectricTestRunner.class)
public class GesturesTest {
    /**
     * Engine takes the log length at construction as its baseline, and the received call in launch
     * then skips the lines from start-up.
     */
    private final Engine engine = new Engine();
    private GameActivity activity;
    private long time;

    @Before
    public void launch() throws Exception {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        engine.received(activity);
    }

    /** One event at time ms; pointers are x,y pairs. */
    private MotionEvent touch(int action, long ms, float... xy) {
        // The time is kept so waitUntil can advance the looper by the gap since this event.
        time = ms;
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        // Recycling right after dispatch means the gesture code must copy any values it wants to
        // keep; the returned object is used only in the identity check of the scroll test.
        MotionEvent e = MotionEvent.obtain(0, ms, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        activity.dispatchTouchEvent(e);
        e.recycle();
        return e;
    }

    private void waitUntil(long ms) {
        // idleFor runs any delayed callbacks due within the gap; ms must not be earlier than the
        // last event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms - time));
    }

    private List<String> gestures() throws InterruptedException {
        // Raw touch lines are dropped and the shared prefix removed, leaving the gesture name and
        // its values.
        return engine.received(activity).stream().filter(l -> !l.startsWith("SleipnerJni.onTouchEvent"))
                .map(l -> l.replace("SleipnerJni.on", "")).collect(Collectors.toList());
    }

    private static final int DOWN = MotionEvent.ACTION_DOWN, MOVE = MotionEvent.ACTION_MOVE, UP = MotionEvent.ACTION_UP;
    /**
     * Shifting index 1 into the action marks the second pointer as the one going down or up.
     */
    private static final int DOWN2 = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int UP2 = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    @Test
    public void simpleGesturesOnlyOnceEnabled() throws Exception {
        touch(DOWN, 0, 50, 60);
        touch(UP, 50, 50, 60);
        waitUntil(1000);
        // With simple gestures off, the tap reaches the engine only as two raw touch lines.
        assertEquals(asList("SleipnerJni.onTouchEvent 0 0 0 50 60 1", "SleipnerJni.onTouchEvent 0 0 1 50 60 1"),
                engine.received(activity));

        activity.setSimpleGestureEnabled(true);
        // While the GL thread is held, a tap at 2000 ms, two taps 100 ms apart at 4000 ms and a
        // press held from 6000 to 7000 ms queue up, and all three gestures arrive in order once it
        // is released.
        CountDownLatch lag = Engine.lag(activity);
        touch(DOWN, 2000, 50, 60);
        touch(UP, 2050, 50, 60);
        waitUntil(3000);
        touch(DOWN, 4000, 70, 80);
        touch(UP, 4050, 70, 80);
        touch(DOWN, 4100, 70, 80);
        touch(UP, 4150, 70, 80);
        waitUntil(5000);
        touch(DOWN, 6000, 30, 40);
        waitUntil(7000);
        touch(UP, 7000, 30, 40);
        lag.countDown();
        assertEquals(asList("SingleTapGesture 50 60", "DoubleTapGesture 70 80", "LongPressGesture 30 40"), gestures());
    }

    @Test
    public void swipeNeedsDistanceAndSpeedAlongTheLongerAxis() throws Exception {
        activity.setSimpleGestureEnabled(true);
        // 320 x 470 screen: over 32 px across or 47 px down, faster than 320 px/s
        float[][] swipes = {{100, 100, 200, 110}, {200, 100, 100, 90}, {100, 300, 110, 100}, {100, 100, 90, 300},
                {100, 100, 130, 100}, {100, 100, 300, 100}};
        // The first four swipes move 200 px in 50 ms, 4000 px/s; the fifth covers only 30 px
        // across, and the sixth takes 1000 ms for 200 px, 200 px/s, so neither counts as a swipe.
        long[] durations = {50, 50, 50, 50, 20, 1000};
        CountDownLatch lag = Engine.lag(activity);
        for (int i = 0; i < swipes.length; i++) {
            float[] s = swipes[i];
            // Each swipe starts 10 s after the last one, keeping the sequences apart.
            long t = 10000 * (i + 1);
            touch(DOWN, t, s[0], s[1]);
            touch(MOVE, t + durations[i] / 2, (s[0] + s[2]) / 2, (s[1] + s[3]) / 2);
            touch(UP, t + durations[i], s[2], s[3]);
        }
        lag.countDown();
        List<String> swiped = gestures().stream().filter(l -> l.startsWith("Swipe")).collect(Collectors.toList());
        assertEquals(asList("SwipeGesture 1 200 110 1", "SwipeGesture 0 100 90 1", "SwipeGesture 2 110 100 1",
                "SwipeGesture 3 90 300 1"), swiped);
    }

    @Test
    public void scrollBeginsUpdatesAndEndsOnRelease() throws Exception {
        // enabled after the down, so the fling on release has no start event
        touch(DOWN, 0, 100, 100);
        activity.setSimpleGestureEnabled(true);
        touch(MOVE, 10, 100, 130);
        touch(MOVE, 20, 100, 160);
        touch(UP, 30, 100, 160);
        List<String> scroll = gestures();
        // The last line of the first scroll ends in 3, the value these tests get on release.
        assertTrue(scroll.toString(), scroll.get(scroll.size() - 1).endsWith(" 3"));

        // a day of uptime, a lagging renderer, and a release in another object than the down
        CountDownLatch lag = Engine.lag(activity);
        long t = 100_000_000;
        MotionEvent down = touch(DOWN, t, 100, 100);
        touch(MOVE, t + 10, 100, 130);
        touch(MOVE, t + 20, 100, 160);
        // Obtaining another event while the moves are in flight means the release comes in another
        // object than the down, which assertNotSame checks.
        MotionEvent held = MotionEvent.obtain(0, 0, MOVE, 0, 0, 0);
        assertNotSame(down, touch(UP, t + 30, 100, 160));
        held.recycle();
        lag.countDown();
        // Expected on release: the scroll updates, a swipe is reported, and the scroll ends, with
        // phases 1, 2 and 3.
        assertEquals(asList("ScrollGesture 100 130 100 130 0 -3e-07 1", "ScrollGesture 100 130 100 160 0 -3 2",
                "SwipeGesture 3 100 160 1", "ScrollGesture 100 130 100 160 0 -3 3"), gestures());
    }

    @Test
    public void pinchBeginsMovesSmoothedAndEndsWhileSimpleGesturesAndTouchesAreHeldOff() throws Exception {
        activity.setSimpleGestureEnabled(true);
        activity.setPinchGestureEnabled(true);
        touch(DOWN, 0, 100, 100);
        // The second finger lands at 200,200, then both fingers spread apart along the diagonal,
        // so the midpoint stays at 150,150 while the span grows.
        touch(DOWN2, 10, 100, 100, 200, 200);
        touch(MOVE, 20, 50, 50, 250, 250);
        touch(MOVE, 30, 0, 0, 300, 300);
        touch(UP2, 40, 0, 0, 300, 300);
        touch(UP, 50, 0, 0);
        waitUntil(2000);
        List<String> lines = engine.received(activity);
        // No raw touch line of this form reaches the engine while the pinch runs.
        assertTrue(lines.stream().noneMatch(l -> l.startsWith("SleipnerJni.onTouchEvent 0 0 2")));
        List<String> pinch = lines.stream().filter(l -> !l.contains("onTouchEvent"))
                .map(l -> l.replace("SleipnerJni.on", "")).collect(Collectors.toList());
        assertEquals(4, pinch.size());
        assertTrue(pinch.get(0).startsWith("PinchGestureBegin 150 150 ") && pinch.get(0).endsWith(" 1"));
        assertTrue(pinch.get(1).startsWith("PinchGestureMove 150 150 ") && pinch.get(1).endsWith(" 1"));
        // a tenth of the new scale 282.8/424.3 joins nine of the old 1
        float scale = Float.parseFloat(pinch.get(2).substring(pinch.get(2).lastIndexOf(' ')));
        // Worked: 282.8 divided by 424.3 is 0.667, a tenth of that is 0.0667, and with 0.9 the
        // expected scale is about 0.967.
        assertEquals(0.9 + (Math.hypot(200, 200) / Math.hypot(300, 300)) / 10, scale, 1e-4);
        assertTrue(pinch.get(3).startsWith("PinchGestureEnd "));
    }

    @Test
    public void twoFingerScrollBeginsMovesWithVelocityAndEnds() throws Exception {
        activity.setTwoFingerScrollGestureEnabled(true);
        touch(DOWN, 0, 100, 100);
        // Fingers at x 100 and 200 give a centre of 150,100; both move 30 px down, so the move
        // reports 150,130, and the end reports the first finger's point, 100,130.
        touch(DOWN2, 10, 100, 100, 200, 100);
        touch(MOVE, 25, 100, 130, 200, 130);
        touch(UP2, 40, 100, 130, 200, 130);
        assertEquals(asList("TwoFingerScrollGestureBegin 150 100", "TwoFingerScrollGestureMove 150 130 0 2",
                "TwoFingerScrollGestureEnd 100 130"), gestures());
    }

    @Test
    public void twoFingerScrollStartsOnlyOnceNoFingerIsAtAnEdge() throws Exception {
        activity.setTwoFingerScrollGestureEnabled(true);
        touch(DOWN, 0, 100, 100);
        // At x 315 the second finger is at the edge of the 320-px screen, and 314 is still close
        // enough that no begin is sent; at 250 the scroll begins, and the centre after the next
        // move is (100 + 250) / 2 = 175 at y 120.
        touch(DOWN2, 10, 100, 100, 315, 100);
        touch(MOVE, 20, 100, 100, 314, 100);
        assertEquals(asList(), gestures());
        touch(MOVE, 30, 100, 100, 250, 100);
        touch(MOVE, 40, 100, 120, 250, 120);
        touch(UP2, 50, 100, 120, 250, 120);
        List<String> lines = gestures();
        assertEquals(3, lines.size());
        assertTrue(lines.get(0).startsWith("TwoFingerScrollGestureBegin"));
        assertTrue(lines.get(1).startsWith("TwoFingerScrollGestureMove 175 120 "));

        // the edge finger lifts and the other moves on alone: no scroll
        touch(UP, 60, 100, 120);
        touch(DOWN, 100, 100, 100);
        touch(DOWN2, 110, 100, 100, 315, 100);
        touch(UP2, 120, 100, 100, 315, 100);
        touch(MOVE, 130, 100, 150);
        // A two-finger touch that started at the edge, followed by one finger moving alone, sends
        // no scroll at all.
        assertEquals(asList(), gestures());
    }
}
