/*
 * Declares the static native entry points through which view, input and activity events reach the
 * native engine; none has a Java body, so each call crosses into native code. In the shown code,
 * SleipnerRenderer calls onInitView on the first surface change, onResizeView on later accepted
 * changes and onStep once per frame. TwoFingerScrollGestureListener does not call its scroll
 * methods directly but posts them through the activity's queueEvent.
 */
package com.selrorio.slp3;

public class SleipnerJni {
	/**
	 * Called only for the first surface size the renderer sees; every later size that passes its
	 * orientation checks goes to onResizeView.
	 */
	public static native void onInitView(int width, int height);
	public static native void onResizeView(int width, int height);
	public static native void onStep();
	public static native void onSingleTapGesture(float x, float y);
	public static native void onDoubleTapGesture(float x, float y);
	public static native void onLongPressGesture(float x, float y);
	public static native void onPinchGestureBegin(float focus_x, float focus_y, float velocity_x, float velocity_y, float scale);
	public static native void onPinchGestureMove(float focus_x, float focus_y, float velocity_x, float velocity_y, float scale);
	public static native void onPinchGestureEnd(float focus_x, float focus_y, float velocity_x, float velocity_y, float scale);
	public static native void onScrollGesture(float start_x, float start_y, float end_x, float end_y, float velocity_x, float velocity_y, int state);
	public static native void onSwipeGesture(int direction, float x, float y, int fingers);
	public static native void onKeyDown(int keyCode, int modifiers);
	public static native void onKeyUp(int keyCode, int modifiers);
	public static native void onTouchEvent(int deviceId, int pointerId, int action, float x, float y, float pressure);
	/**
	 * Receives the midpoint between the two fingers at the moment the detector accepts the
	 * gesture.
	 */
	public static native void onTwoFingerScrollGestureBegin(float start_x, float start_y);
	/**
	 * TwoFingerScrollGestureListener passes focus velocities in pixels per millisecond.
	 */
	public static native void onTwoFingerScrollGestureMove(float x, float y, float velocity_x, float velocity_y);
	/**
	 * When a finger lifts, the detector sets the focus to the remaining finger's position, so this
	 * receives that point rather than a midpoint.
	 */
	public static native void onTwoFingerScrollGestureEnd(float end_x, float end_y);
	public static native void onActivityRestart();
	public static native void onActivityStart();
	public static native void onActivityResume();
	public static native void onActivityPause();
	public static native void onActivityStop();
	public static native void onBackPressed();
	public static native void onActivityDestroy();
	public static native void onActivityLowMemory(int level);
	public static native void onKeyboardCharacter(int unicodeChar);
}
