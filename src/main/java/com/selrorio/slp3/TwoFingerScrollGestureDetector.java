package com.selrorio.slp3;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Detects a two-finger scroll. A second touch inside the edge slop near a screen edge is marked
 * sloppy and does not start a scroll. It starts later, on a move where neither finger is near an
 * edge.
 */
public class TwoFingerScrollGestureDetector {

	static public interface OnTwoFingerScrollGestureListener {
		boolean onScrollBegin(TwoFingerScrollGestureDetector scrollGestureDetector);
		boolean onScroll(TwoFingerScrollGestureDetector scrollGestureDetector);
		void onScrollEnd(TwoFingerScrollGestureDetector scrollGestureDetector);
	}

	/**
	 * A move is reported only if the summed pressure of the current event over the previous one
	 * exceeds this ratio. For example, 1.0 falling to 0.6 gives 0.6 and is dropped.
	 */
	private static final float PRESSURE_THRESHOLD = 0.67f;

	private final Context mContext;
	private final OnTwoFingerScrollGestureListener mListener;

	private boolean mGestureInProgress;

	private MotionEvent mPrevEvent;
	private MotionEvent mCurrEvent;

	private float mFocusX;
	private float mFocusY;
	private float mPrevFingerDiffX;
	private float mPrevFingerDiffY;
	private float mCurrFingerDiffX;
	private float mCurrFingerDiffY;
	private float mCurrLen;
	private float mPrevLen;
	private float mScaleFactor;
	private float mCurrPressure;
	private float mPrevPressure;
	private long mTimeDelta;

	private final float mEdgeSlop;
	private float mRightSlopEdge;
	private float mBottomSlopEdge;
	private boolean mSloppyGesture;

	public TwoFingerScrollGestureDetector(Context context, OnTwoFingerScrollGestureListener listener) {
		ViewConfiguration viewConfig = ViewConfiguration.get(context);

		mContext = context;
		mListener = listener;
		mEdgeSlop = viewConfig.getScaledEdgeSlop();
	}

	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();

		if(mGestureInProgress){
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_POINTER_UP:
				setContext(event);
				// Index of the lifting pointer. The other of pointers 0 and 1 stays down, and its
				// position overrides the midpoint that setContext just set.
				final int upIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int id1 = upIndex == 0 ? 1 : 0;
				mFocusX = event.getX(id1);
				mFocusY = event.getY(id1);

				if(!mSloppyGesture)
					mListener.onScrollEnd(this);

				reset();
				break;

			case MotionEvent.ACTION_MOVE:
				setContext(event);
				// A previous pressure of 0 gives Infinity, which passes, or NaN for 0/0, which
				// fails.
				if(mCurrPressure / mPrevPressure > PRESSURE_THRESHOLD){
					if(mListener.onScroll(this)){
						// mPrevEvent advances only when the listener accepts the move, so the
						// pressure ratio and time delta measure from the last accepted event.
						mPrevEvent.recycle();
						mPrevEvent = MotionEvent.obtain(event);
					}
				}
				break;

			// Focus keeps its value from the last processed event, because this event is not
			// passed to setContext.
			case MotionEvent.ACTION_CANCEL:
				if(!mSloppyGesture)
					mListener.onScrollEnd(this);

				reset();
				break;
			}
		}
		else {
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_POINTER_DOWN:{
				final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
				// Recomputed on every second touch so the edges follow the current display size.
				mRightSlopEdge = metrics.widthPixels - mEdgeSlop;
				mBottomSlopEdge = metrics.heightPixels - mEdgeSlop;

				// This releases events left over from an earlier sloppy touch. mPrevEvent must be
				// set before setContext, which reads it without a null check.
				reset();

				mPrevEvent = MotionEvent.obtain(event);
				mTimeDelta = 0;
				setContext(event);

				final float edgeSlop = mEdgeSlop;
				final float rightSlop = mRightSlopEdge;
				final float bottomSlop = mBottomSlopEdge;
				final float x0 = event.getRawX();
				final float y0 = event.getRawY();
				final float x1 = getRawX(event, 1);
				final float y1 = getRawY(event, 1);

				boolean p0sloppy = x0 < edgeSlop || y0 < edgeSlop
						|| x0 > rightSlop || y0 > bottomSlop;
				boolean p1sloppy = x1 < edgeSlop || y1 < edgeSlop
						|| x1 > rightSlop || y1 > bottomSlop;

				// Both fingers near an edge: focus is (-1, -1). Otherwise focus follows the finger
				// that is away from the edge.
				if (p0sloppy && p1sloppy) {
					mFocusX = -1;
					mFocusY = -1;
					mSloppyGesture = true;
				} else if (p0sloppy) {
					mFocusX = event.getX(1);
					mFocusY = event.getY(1);
					mSloppyGesture = true;
				} else if (p1sloppy) {
					mFocusX = event.getX(0);
					mFocusY = event.getY(0);
					mSloppyGesture = true;
				} else {
					//scrolling starts when two fingers touch in scrollable region of the original event
					mGestureInProgress = mListener.onScrollBegin(this);
				}
			}break;

			case MotionEvent.ACTION_POINTER_UP:
				if (mSloppyGesture) {
					final int upIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					final int id1 = upIndex == 0 ? 1 : 0;
					mFocusX = event.getX(id1);
					mFocusY = event.getY(id1);
					// The sloppy gesture ends with its second finger.
					mSloppyGesture = false;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (mSloppyGesture) {
					final float edgeSlop = mEdgeSlop;
					final float rightSlop = mRightSlopEdge;
					final float bottomSlop = mBottomSlopEdge;
					final float x0 = event.getRawX();
					final float y0 = event.getRawY();
					final float x1 = getRawX(event, 1);
					final float y1 = getRawY(event, 1);

					boolean p0sloppy = x0 < edgeSlop || y0 < edgeSlop
							|| x0 > rightSlop || y0 > bottomSlop;
					boolean p1sloppy = x1 < edgeSlop || y1 < edgeSlop
							|| x1 > rightSlop || y1 > bottomSlop;

					if (p0sloppy && p1sloppy) {
						mFocusX = -1;
						mFocusY = -1;
					} else if (p0sloppy) {
						mFocusX = event.getX(1);
						mFocusY = event.getY(1);
					} else if (p1sloppy) {
						mFocusX = event.getX(0);
						mFocusY = event.getY(0);
					} else {
						//scrolling starts when two fingers touch in scrollable region
						mSloppyGesture = false;
						mGestureInProgress = mListener.onScrollBegin(this);
					}
				}

				break;
			}
		}

		// Every event is reported as consumed.
		return true;
	}

	/**
	 * Shifts pointerIndex's view X by pointer 0's raw X minus its view X. An index at or
	 * past getPointerCount() uses pointer 0 instead.
	 */
	private static float getRawX(MotionEvent event, int pointerIndex) {
		float offset = event.getRawX() - event.getX();
		if (pointerIndex < event.getPointerCount())	{
			return event.getX(pointerIndex) + offset;
		}
		return event.getX() + offset;
	}

	private static float getRawY(MotionEvent event, int pointerIndex) {
		float offset = event.getRawY() - event.getY();
		if (pointerIndex < event.getPointerCount())	{
			return event.getY(pointerIndex) + offset;
		}
		return event.getY() + offset;
	}

	/**
	 * Replaces the held copy of the current event and clears the cached spans. With one pointer,
	 * the second point equals the first, so the difference is 0. Focus is the midpoint of pointers
	 * 0 and 1, e.g. (100,200) and (300,400) give (200,300).
	 */
	private void setContext(MotionEvent curr) {
		if (mCurrEvent != null)	{
			mCurrEvent.recycle();
		}
		mCurrEvent = MotionEvent.obtain(curr);

		mCurrLen = -1;
		mPrevLen = -1;
		mScaleFactor = -1;

		final MotionEvent prev = mPrevEvent;

		final float px0 = prev.getX(0);
		final float py0 = prev.getY(0);
		final float px1 = prev.getPointerCount() > 1 ? prev.getX(1) : px0;
		final float py1 = prev.getPointerCount() > 1 ? prev.getY(1) : py0;
		final float cx0 = curr.getX(0);
		final float cy0 = curr.getY(0);
		final float cx1 = curr.getPointerCount() > 1 ? curr.getX(1) : cx0;
		final float cy1 = curr.getPointerCount() > 1 ? curr.getY(1) : cy0;

		final float cvx = cx1 - cx0;
		final float cvy = cy1 - cy0;
		final float pvx = px1 - px0;
		final float pvy = py1 - py0;
		mPrevFingerDiffX = pvx;
		mPrevFingerDiffY = pvy;
		mCurrFingerDiffX = cvx;
		mCurrFingerDiffY = cvy;
		mFocusX = cx0 + cvx * 0.5f;
		mFocusY = cy0 + cvy * 0.5f;
		mTimeDelta = curr.getEventTime() - prev.getEventTime();

		mCurrPressure = curr.getPointerCount() > 1 ? curr.getPressure(0) + curr.getPressure(1) : curr.getPressure(0);
		mPrevPressure = prev.getPointerCount() > 1 ? prev.getPressure(0) + prev.getPressure(1) : prev.getPressure(0);
	}

	/**
	 * Focus is left as it was, so getFocusX and getFocusY still return the last value after a
	 * gesture ends.
	 */
	private void reset() {
		if (mPrevEvent != null)
		{
			mPrevEvent.recycle();
			mPrevEvent = null;
		}
		if (mCurrEvent != null)
		{
			mCurrEvent.recycle();
			mCurrEvent = null;
		}

		mSloppyGesture = false;
		mGestureInProgress = false;
	}

	/**
	 * Returns {@code true} if a scroll gesture is in progress, {@code false} otherwise.
	 */
	public boolean isInProgress() {
		return mGestureInProgress;
	}

	/**
	 * Get the X coordinate of the current gesture's focal point.
	 * If a gesture is in progress, the focal point is directly between
	 * the two pointers forming the gesture.
	 * If a gesture is ending, the focal point is the location of the
	 * remaining pointer on the screen.
	 * If {@link #isInProgress()} would return false, the result of this
	 * function is undefined.
	 *
	 * @return X coordinate of the focal point in pixels.
	 */
	public float getFocusX() {
		return mFocusX;
	}

	/**
	 * Get the Y coordinate of the current gesture's focal point.
	 * If a gesture is in progress, the focal point is directly between
	 * the two pointers forming the gesture.
	 * If a gesture is ending, the focal point is the location of the
	 * remaining pointer on the screen.
	 * If {@link #isInProgress()} would return false, the result of this
	 * function is undefined.
	 *
	 * @return Y coordinate of the focal point in pixels.
	 */
	public float getFocusY() {
		return mFocusY;
	}

	/**
	 * Return the current distance between the two pointers forming the
	 * gesture in progress.
	 *
	 * @return Distance between pointers in pixels.
	 */
	public float getCurrentSpan() {
		// -1 marks "not computed for this event". A real length is never negative. Example:
		// differences 3 and 4 give 5.
		if (mCurrLen == -1) {
			final float cvx = mCurrFingerDiffX;
			final float cvy = mCurrFingerDiffY;
			mCurrLen = (float) Math.sqrt(cvx * cvx + cvy * cvy);
		}
		return mCurrLen;
	}

	/**
	 * Return the previous distance between the two pointers forming the
	 * gesture in progress.
	 *
	 * @return Previous distance between pointers in pixels.
	 */
	public float getPreviousSpan() {
		if (mPrevLen == -1) {
			final float pvx = mPrevFingerDiffX;
			final float pvy = mPrevFingerDiffY;
			mPrevLen = (float) Math.sqrt(pvx * pvx + pvy * pvy);
		}
		return mPrevLen;
	}

	/**
	 * Return the scaling factor from the previous event to the current
	 * event. This value is defined as
	 * ({@link #getCurrentSpan()} / {@link #getPreviousSpan()}).
	 *
	 * @return The current scaling factor.
	 */
	public float getScaleFactor() {
		if (mScaleFactor == -1) {
			// A previous span of 0 gives Infinity, or NaN when both spans are 0.
			mScaleFactor = getCurrentSpan() / getPreviousSpan();
		}
		return mScaleFactor;
	}

	/**
	 * Return the time difference in milliseconds between the previous
	 * accepted scroll event and the current scroll event.
	 *
	 * @return Time difference since the last scroll event in milliseconds.
	 */
	public long getTimeDelta() {
		return mTimeDelta;
	}

	/**
	 * Return the event time of the current event being processed.
	 *
	 * @return Current event time in milliseconds.
	 */
	public long getEventTime()	{
		// mCurrEvent is null after reset, so this is valid only while an event is held.
		return mCurrEvent.getEventTime();
	}
}
