/*
 * Turns GestureDetector callbacks into swipe, tap, long-press and scroll events queued to
 * SleipnerJni. Flings count as swipes only past distance and speed thresholds scaled by screen
 * size. Scrolls follow a small state machine: the first onScroll sends BEGIN and later ones send
 * UPDATE, and processTouch sends END on release or cancel. pinchGestureStatus suppresses scrolling
 * during a pinch and resets it. m_IsInProgress is raised by each reported gesture and cleared on
 * release, and callers read it through isInProgress.
 */
package com.selrorio.slp3;

import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {
    private static final float SWIPE_DISTANCE_THRESHOLD_PCT = 0.10f;
    private static final float SWIPE_VELOCITY_THRESHOLD_PCT = 1.00f;

    private static final int SWIPE_LEFT = 0;
    private static final int SWIPE_RIGHT = 1;
    private static final int SWIPE_UP = 2;
    private static final int SWIPE_DOWN = 3;

    private static final int SCROLL_GESTURE_STATE_INACTIVE = 0;
    private static final int SCROLL_GESTURE_STATE_BEGIN = 1;
    private static final int SCROLL_GESTURE_STATE_UPDATE = 2;
    private static final int SCROLL_GESTURE_STATE_END = 3;
    private static final int SCROLL_GESTURE_STATE_CANCEL = 4;

    private long m_ScrollLastTime = 0;
    private int m_ScrollGestureState = SCROLL_GESTURE_STATE_INACTIVE;
    private float m_ScrollEventX1 = 0.f;
    private float m_ScrollEventY1 = 0.f;
    private float m_ScrollEventX2 = 0.f;
    private float m_ScrollEventY2 = 0.f;
    private float m_ScrollVelocityX = 0.f;
    private float m_ScrollVelocityY = 0.f;

    /**
     * Set by each reported gesture and cleared only by processTouch on up or cancel.
     */
    private boolean m_IsInProgress = false;
    /**
     * While true, onScroll reports nothing; changed only through pinchGestureStatus.
     */
    private boolean m_IsPinchDetected = false;

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, final MotionEvent e2, float velocityX, float velocityY) {
        // Newer platforms pass no start event when the detector missed the down.
        if (e1 == null)
            return false;
        float distanceX = e2.getX() - e1.getX();
        float distanceY = e2.getY() - e1.getY();

        DisplayMetrics dm = SleipnerActivity.m_Instance.getResources().getDisplayMetrics();
        float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;
        // Example: on a 1080×1920 screen a swipe needs over 108 px horizontally or over 192 px
        // vertically, and over 1080 px/s along that axis, since both axes use the width-based
        // speed threshold.
        float sdt = screenWidth * SWIPE_DISTANCE_THRESHOLD_PCT;
        float sdtY = screenHeight * SWIPE_DISTANCE_THRESHOLD_PCT;
        float svt = screenWidth * SWIPE_VELOCITY_THRESHOLD_PCT;

        int swipeAction = -1;

        // A tie between the axes goes to the vertical branch; positive distances mean right or
        // down, since screen y grows downward.
        if (Math.abs(distanceX) > Math.abs(distanceY)) // Horizontal swipe
        {
            if (Math.abs(distanceX) > sdt && Math.abs(velocityX) > svt) {
                swipeAction = distanceX > 0 ? SWIPE_RIGHT : SWIPE_LEFT;
            }
        } else {
            if (Math.abs(distanceY) > sdtY && Math.abs(velocityY) > svt) {
                swipeAction = distanceY > 0 ? SWIPE_DOWN : SWIPE_UP;
            }
        }

        // A fling below the thresholds returns false and sends nothing.
        if (swipeAction != -1) {
            m_IsInProgress = true;
            final int direction = swipeAction;
            // e2 is read now: the framework recycles it before the queued runnable runs.
            final float x = e2.getX(), y = e2.getY();
            final int pointerCount = e2.getPointerCount();
            SleipnerActivity.m_Instance.queueEvent(new Runnable() {
                public void run() {
                    SleipnerJni.onSwipeGesture(direction, x, y, pointerCount);
                }
            });

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onLongPress(final MotionEvent e) {
        m_IsInProgress = true;
        // Coordinates are copied before queueing for the same reason as in onFling.
        final float x = e.getX(), y = e.getY();
        SleipnerActivity.m_Instance.queueEvent(new Runnable() {
            public void run() {
                SleipnerJni.onLongPressGesture(x, y);
            }
        });
    }

    @Override
    public boolean onDoubleTap(final MotionEvent e) {
        m_IsInProgress = true;
        final float x = e.getX(), y = e.getY();
        SleipnerActivity.m_Instance.queueEvent(new Runnable() {
            public void run() {
                SleipnerJni.onDoubleTapGesture(x, y);
            }
        });
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(final MotionEvent e) {
        // The detector calls this only after ruling out a double tap, so a double tap sends
        // onDoubleTap and no single tap.
        m_IsInProgress = true;
        final float x = e.getX(), y = e.getY();
        SleipnerActivity.m_Instance.queueEvent(new Runnable() {
            public void run() {
                SleipnerJni.onSingleTapGesture(x, y);
            }
        });
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Consumes the tap without reporting it; single taps are sent from onSingleTapConfirmed.
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, final MotionEvent e2, float distanceX, float distanceY) {
        if (m_IsPinchDetected)
            return false;

        m_IsInProgress = true;
        m_ScrollEventX2 = e2.getX();
        m_ScrollEventY2 = e2.getY();

        // The first scroll sends BEGIN and records its start point from e2, not e1, so x1/y1 is
        // the position at the first scroll callback; later scrolls send UPDATE and keep x1/y1.
        if (m_ScrollGestureState == SCROLL_GESTURE_STATE_INACTIVE) {
            m_ScrollEventX1 = e2.getX();
            m_ScrollEventY1 = e2.getY();
            m_ScrollGestureState = SCROLL_GESTURE_STATE_BEGIN;
        } else if (m_ScrollGestureState == SCROLL_GESTURE_STATE_BEGIN) {
            m_ScrollGestureState = SCROLL_GESTURE_STATE_UPDATE;
        }

        // distanceX/Y is the movement since the previous callback, given as previous minus
        // current, so velocities are in pixels per millisecond and moving right gives a negative
        // X. Example: 12 px over 8 ms gives 1.5. On a gesture's first scroll, m_ScrollLastTime
        // still holds the previous gesture's time or 0, so that velocity comes out very small.
        float timeDelta = e2.getEventTime() - m_ScrollLastTime;
        m_ScrollVelocityX = distanceX / timeDelta;
        m_ScrollVelocityY = distanceY / timeDelta;
        m_ScrollLastTime = e2.getEventTime();

        queueScrollGesture(m_ScrollGestureState);

        return true;
    }

    /**
     * The values are taken now, so a later scroll cannot change what this one sends.
     */
    private void queueScrollGesture(final int state) {
        final float x1 = m_ScrollEventX1, y1 = m_ScrollEventY1, x2 = m_ScrollEventX2, y2 = m_ScrollEventY2;
        final float vx = m_ScrollVelocityX, vy = m_ScrollVelocityY;
        SleipnerActivity.m_Instance.queueEvent(new Runnable() {
            public void run() {
                SleipnerJni.onScrollGesture(x1, y1, x2, y2, vx, vy, state);
            }
        });
    }

    /**
     * Must receive every touch event, because END is sent from here, on the release or cancel that
     * ends the gesture.
     */
    public void processTouch(MotionEvent e) {
        int action = e.getAction();

        // ACTION_UP and ACTION_CANCEL carry no pointer-index bits, so only the last finger lifting
        // or a cancel ends the gesture; a secondary finger lifting sends ACTION_POINTER_UP and
        // matches neither.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            m_IsInProgress = false;

            if (m_ScrollGestureState != SCROLL_GESTURE_STATE_INACTIVE) {
                m_ScrollGestureState = SCROLL_GESTURE_STATE_INACTIVE;
                // END reuses the last stored start point, end point and velocities.
                queueScrollGesture(SCROLL_GESTURE_STATE_END);
            }
        }
    }

    public boolean isInProgress() {
        return m_IsInProgress;
    }

    /**
     * Any change of pinch status drops the scroll to INACTIVE without sending END, so a scroll cut
     * off by a pinch gets no END, and the next scroll starts again with BEGIN.
     */
    public void pinchGestureStatus(boolean newStatus) {
        if (newStatus != m_IsPinchDetected) {
            m_IsPinchDetected = newStatus;
            // Reset scroll status if something changed
            m_ScrollGestureState = SCROLL_GESTURE_STATE_INACTIVE;
        }
    }
}
