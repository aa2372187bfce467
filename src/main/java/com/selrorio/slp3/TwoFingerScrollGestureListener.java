/*
 * Turns detector callbacks into native scroll calls and posts each one through
 * SleipnerActivity.m_Instance.queueEvent. Coordinates and velocities are copied into final locals
 * first, so each Runnable sends the values from when it was posted. The previous focus is kept
 * between calls to derive velocity.
 */
package com.selrorio.slp3;

public class TwoFingerScrollGestureListener implements TwoFingerScrollGestureDetector.OnTwoFingerScrollGestureListener {
	/**
	 * Seeded by onScrollBegin and updated by every onScroll, so each move's velocity is measured
	 * from the last reported focus.
	 */
	private float m_PrevFocusX = 0;
	private float m_PrevFocusY = 0;

	@Override
	public boolean onScroll(TwoFingerScrollGestureDetector scrollGestureDetector) {
		float dt = scrollGestureDetector.getTimeDelta();
		final float focusX = scrollGestureDetector.getFocusX();
		final float focusY = scrollGestureDetector.getFocusY();

		float tmpVelX = 0;
		float tmpVelY = 0;
		// dt is the detector's time since its stored previous event, in milliseconds. When it is
		// zero, the velocity stays 0 and no division happens. For example, a focus moving from 300
		// to 330 px over 15 ms gives 2 px/ms.
		if (dt > 0) {
			tmpVelX = (focusX - m_PrevFocusX) / dt;
			tmpVelY = (focusY - m_PrevFocusY) / dt;
		}
		m_PrevFocusX = focusX;
		m_PrevFocusY = focusY;

		final float velX = tmpVelX;
		final float velY = tmpVelY;
		SleipnerActivity.m_Instance.queueEvent(new Runnable() {
			public void run() {
				SleipnerJni.onTwoFingerScrollGestureMove(focusX, focusY, velX, velY);
			}
		});

		// Returning true makes the detector store this event as its previous one, so the next time
		// delta covers the same span as the focus difference.
		return true;
	}

	@Override
	public boolean onScrollBegin(TwoFingerScrollGestureDetector scrollGestureDetector) {
		m_PrevFocusX = scrollGestureDetector.getFocusX();
		m_PrevFocusY = scrollGestureDetector.getFocusY();
		final float focusX = scrollGestureDetector.getFocusX();
		final float focusY = scrollGestureDetector.getFocusY();
		SleipnerActivity.m_Instance.queueEvent(new Runnable() {
			public void run() {
				SleipnerJni.onTwoFingerScrollGestureBegin(focusX, focusY);
			}
		});

		// The detector uses this result as its in-progress flag; returning false would keep it
		// from ever delivering moves or an end.
		return true;
	}

	@Override
	public void onScrollEnd(TwoFingerScrollGestureDetector scrollGestureDetector) {
		final float focusX = scrollGestureDetector.getFocusX();
		final float focusY = scrollGestureDetector.getFocusY();
		SleipnerActivity.m_Instance.queueEvent(new Runnable() {
			public void run() {
				SleipnerJni.onTwoFingerScrollGestureEnd(focusX, focusY);
			}
		});
	}
}
