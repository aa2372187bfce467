/*
 * Hosts an OpenGL view and passes Android lifecycle, memory, back-key, touch and key events to
 * native code through SleipnerJni. Each of these events is wrapped in a Runnable and queued onto
 * the view's render thread, and lifecycle events also go to the SleipnerLifecycle singleton. A
 * subclass must supply the view through initView before onCreate reaches setContentView. Touches
 * pass through the enabled gesture detectors before any raw touch is forwarded. Local
 * notifications are built here and scheduled with AlarmManager as broadcasts to the receiver given
 * to setAlarmReceiver, which also supplies the extra keys.
 */
package com.selrorio.slp3;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

public class SleipnerActivity extends Activity implements
		AndroidPermissions.OnAndroidPermissionListener {
	private static final String TAG = "SleipnerActivity";
	/**
	 * Set in onCreate to the most recently created activity; openUrl starts its view intent
	 * through this reference.
	 */
	public static SleipnerActivity m_Instance;

	/**
	 * Set in onDestroy; after that, lifecycle and memory callbacks stop queueing native events, so
	 * onActivityDestroy is the last lifecycle event queued.
	 */
	private boolean m_Destroyed = false;
	private SleipnerRenderer	m_Renderer;
	private SleipnerAlarmReceiver	m_AlarmReceiver;
	protected SleipnerGLView m_View;
	protected AndroidPermissions m_Permissions;
	private boolean m_PinchGestureEnabled = false;
	private boolean m_TwoFingerScrollGestureEnabled = false;
	private boolean m_SimpleGestureEnabled = false;
	private GestureDetector m_SimpleDetector = null;
	private SimpleGestureListener m_SimpleGestureListener = null;
	private ScaleGestureDetector m_PinchDetector = null;
	private ScaleGestureListener m_PinchGestureListener = null;
	private TwoFingerScrollGestureDetector	m_ScrollDetector = null;
	private TwoFingerScrollGestureListener	m_ScrollGestureListener = null;

	/**
	 * Next id to hand out; it is used both as the notification id and as the alarm PendingIntent
	 * request code, so ids 0 to this value minus one are the alarms issued since the last
	 * cancel-all.
	 */
	private int	m_LocalNotificationID = 0;
	private SleipnerHaptic m_Haptic = null;

	/**
	 * Must run before onCreate calls setContentView unless setupViewManually returns true, because
	 * queueEvent and every lifecycle method also dereference m_View.
	 */
	protected void initView(int r, int g, int b, int a, int depth, int stencil, SleipnerGLView v, SleipnerRenderer renderer) {
		m_View = v;
		m_Renderer = renderer;
		m_View.init(r, g, b, a, depth, stencil, m_Renderer);
	}
	protected void setAlarmReceiver(SleipnerAlarmReceiver ar) { m_AlarmReceiver = ar; }

	/**
	 * GLSurfaceView.queueEvent runs the runnable later on the render thread, so every native call
	 * made through here runs off the UI thread and in queue order.
	 */
	public void queueEvent(Runnable runnable) {
        m_View.queueEvent(runnable);
	}

	/**
	 * Returns the folder that holds the main OBB file found by Utilities, or an empty string when
	 * none is found.
	 */
	public String getObbDirPath() {
		File obb = Utilities.getMainObb(getApplicationContext());

		if(obb != null) {
			File dir = obb.getParentFile();
			return dir.getAbsolutePath();
		}


		return "";
	}

	/**
	 * Divides by the 160 dpi baseline density; for example, a 480 dpi screen gives 3.0 and a 240
	 * dpi screen gives 1.5.
	 */
	public float getDisplayReferenceScale() {
		return getResources().getDisplayMetrics().densityDpi / 160.0f;
	}

	/**
	 * getExternalFilesDir returns null when shared storage is unavailable, and callers then get an
	 * empty string.
	 */
	public String getExternalDirPath() {
		File dir = getExternalFilesDir(null);

		if(dir != null)
		return dir.getAbsolutePath();

		return "";
	}

	public SleipnerHaptic getHaptic() { return m_Haptic; }
	public AssetManager getAssetManager()
	{
		return getAssets();
	}

	/**
	 * A MIME type containing "html", such as "text/html", makes the body go through Html.fromHtml
	 * as styled text; any other type sends it as plain text. A chooser lets the user pick the mail
	 * app.
	 */
	public void sendEmail(String type, String email, String subject, String content) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType(type);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (type.contains("html"))
			emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content));
		else
			emailIntent.putExtra(Intent.EXTRA_TEXT,	content);
		startActivity(Intent.createChooser(emailIntent, "Email:"));
	}

	public int getVersionCode()	{
		return Utilities.getVersionCode(getApplicationContext());
	}

	public String generateGUID() { return UUID.randomUUID().toString(); }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // Assigned before super.onCreate so the static reference is ready while the lifecycle
	    // singleton and the view setup run.
	    SleipnerActivity.m_Instance = this;

		super.onCreate(savedInstanceState);
		SleipnerLifecycle.getInstance().onCreate(this, savedInstanceState);

		// m_View is still null here unless initView was already called.
		if(!setupViewManually()) setContentView(m_View);

		// Returns the decor view, or null when there is no window. The listener re-applies the
		// flags whenever the system clears fullscreen, for example after the user swipes the bars
		// into view.
		View decorView = enableImmersiveMode();
		if(decorView != null) {
			decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					// re-apply the immersive flags once the fullscreen flag is cleared
					if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
						enableImmersiveMode();
					}
				}
			});
		}
		// simple gesture (tap, swipes, drag, etc...)
		m_SimpleGestureListener = new SimpleGestureListener();
		// Each detector below is built unconditionally, but onTouchEvent feeds it only while its
		// enable flag is set.
		m_SimpleDetector = new GestureDetector(SleipnerActivity.this, m_SimpleGestureListener);
		// pinch-to-zoom gesture
		m_PinchGestureListener = new ScaleGestureListener();
		m_PinchDetector = new ScaleGestureDetector(this, m_PinchGestureListener);
		// two finger scroll gesture
		m_ScrollGestureListener = new TwoFingerScrollGestureListener();
		m_ScrollDetector = new TwoFingerScrollGestureDetector(this, m_ScrollGestureListener);
		// haptic
		m_Haptic = new SleipnerHaptic(this);
		// permissions
		m_Permissions = new AndroidPermissions(this, this);
	}

	/**
	 * Subclasses return true when they set the content view themselves, which skips
	 * setContentView(m_View).
	 */
	public boolean setupViewManually() {
		return false;
	}
	@Override
	protected void onPause() {
		super.onPause();
		m_View.onPause();

		if(!m_Destroyed) {
			queueEvent(new Runnable() {
				@Override
				public void run() {
					SleipnerJni.onActivityPause();
				}
			});
		}

		SleipnerLifecycle.getInstance().onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_View.onResume();
		enableImmersiveMode();

		if(!m_Destroyed) {
			queueEvent(new Runnable() {
				@Override
				public void run() {
					SleipnerJni.onActivityResume();
				}
			});
		}

		SleipnerLifecycle.getInstance().onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		if(!m_Destroyed) {
			queueEvent(new Runnable() {
				@Override
				public void run() {
					SleipnerJni.onActivityStart();
				}
			});
		}

		SleipnerLifecycle.getInstance().onStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		if(!m_Destroyed) {
			queueEvent(new Runnable() {
				@Override
				public void run() {
					SleipnerJni.onActivityRestart();
				}
			});
		}

		SleipnerLifecycle.getInstance().onRestart(this);
	}


	@Override
	protected void onStop() {
		// The native stop event is queued before super.onStop, the reverse of the start and pause
		// order.
		if(!m_Destroyed) {
			queueEvent(new Runnable() {
				@Override
				public void run() {
					SleipnerJni.onActivityStop();
				}
			});
		}

		super.onStop();
		SleipnerLifecycle.getInstance().onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag is set before the destroy event is queued, so the destroy event is sent even
		// though later callbacks are blocked.
		m_Destroyed = true;
		queueEvent(new Runnable() {
			@Override
			public void run() {
				SleipnerJni.onActivityDestroy();
			}
		});
		SleipnerLifecycle.getInstance().onDestroy(this);
	}

	@Override
	public void onLowMemory() {
		Log.w(TAG, "onLowMemory");
		super.onLowMemory();
		if(!m_Destroyed) {
			queueEvent(new Runnable() {
				@Override
				public void run() {
					// -1 marks a plain low-memory call; the levels that onTrimMemory passes are
					// non-negative, so native code can tell the two apart.
					SleipnerJni.onActivityLowMemory(-1);
				}
			});
		}
	}

	@Override
	public void onTrimMemory(final int level) {
		Log.w(TAG, "onTrimMemory: " + level);
		super.onTrimMemory(level);

		if(!m_Destroyed) {
			queueEvent(new Runnable() {
				@Override
				public void run() {
                    SleipnerJni.onActivityLowMemory(level);
				}
			});
		}
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Regaining focus, for example after a dialog closes, may have shown the system bars
		// again.
		if(hasFocus) enableImmersiveMode();
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the activity does not finish by itself; the back key only
		// reaches native code.
		queueEvent(new Runnable() {
			@Override
			public void run() {
				SleipnerJni.onBackPressed();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode,	data);
		SleipnerLifecycle.getInstance().onActivityResult(this, requestCode,
				resultCode, data);
	}

	@Nullable
	private View enableImmersiveMode() {
		final Window window = getWindow();
		if(window == null) return null;

		final View decorView = window.getDecorView();
		if(decorView == null) return null;

		int flags = decorView.getSystemUiVisibility();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) flags |= View.SYSTEM_UI_FLAG_FULLSCREEN |
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

		decorView.setSystemUiVisibility(flags);
		hideActionBar();

		return decorView;
	}

	public void hideActionBar()
	{
		// hide the Action Bar
		if(getActionBar() != null)
			getActionBar().hide();
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// This activity was passed as the listener when AndroidPermissions was created in
		// onCreate; the three empty callbacks below are for subclasses to override.
		m_Permissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onPermissionDeclined(String permission) {

	}

	@Override
	public void onPermissionGranted(String permission) {

	}

	@Override
	public void onUserDeclinedPermissionRequest(String permission) {

	}

	@Nullable
	private LocalNotificationDesc getLocalNotificationDesc() {
		if(m_AlarmReceiver == null) {
			Log.e(TAG, "AlarmReceiver is not set.");
			return null;
		}
		LocalNotificationDesc desc = m_AlarmReceiver.getLocalNotificationDesc();
		if(desc == null) {
			Log.e(TAG, "getLocalNotificationDesc must be overriden and return valid desc.");
			return null;
		}
		return desc;
	}

	/**
	 * Rebuilds each alarm PendingIntent with the same receiver class and request code; intent
	 * matching ignores extras, so the bare intent cancels the scheduled one. For example, after
	 * three creates it cancels ids 0, 1 and 2, then resets the counter.
	 */
	public void cancelAllLocalNotifications() {
		LocalNotificationDesc desc = getLocalNotificationDesc();
		if(desc == null) return;

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if(notificationManager != null) notificationManager.cancelAll();

		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		if(alarmManager != null) {
			for(int notificationId = 0; notificationId < m_LocalNotificationID; ++notificationId) {
				PendingIntent pendingAlarm = createLocalNotificationAlarmIntent(null, notificationId, desc);
				alarmManager.cancel(pendingAlarm);
			}
		}
		m_LocalNotificationID = 0;
	}

	public void createLocalNotification(final String contentText, final int seconds) {
		LocalNotificationDesc desc = getLocalNotificationDesc();
		if(desc == null) return;

		// The long multiply avoids int overflow; for example, seconds 90 gives now plus 90000 ms.
		long triggerTime = System.currentTimeMillis() + seconds * 1000L;

		// A tap on the notification relaunches this activity the way the launcher would.
		PendingIntent intent = createLocalNotificationIntent();

		Notification notification = new NotificationCompat.Builder(SleipnerActivity.this, "Selrorio")
				.setContentTitle(desc.contentTitle)
				.setContentText(contentText)
				.setSmallIcon(desc.smallIconRes)
				.setWhen(triggerTime)
				.setContentIntent(intent)
				.setAutoCancel(true)
				.build();
		if(notification != null) {
			// The post-increment gives each alarm its own request code, so FLAG_UPDATE_CURRENT
			// does not overwrite an earlier pending alarm.
			PendingIntent pendingAlarm = createLocalNotificationAlarmIntent(notification, m_LocalNotificationID++, desc);

			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP fires at wall-clock time and wakes the device when it is asleep.
			if(alarmManager != null)
				alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingAlarm);
		}
	}

	private PendingIntent createLocalNotificationIntent() {
		Intent intent = new Intent(SleipnerActivity.this, SleipnerActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Request code 0 and no flags, so all notifications share one launch PendingIntent.
		return PendingIntent.getActivity(SleipnerActivity.this, 0, intent, 0);
	}

	/**
	 * A null notification gives a bare intent that is used only to match alarms for cancelling.
	 * m_AlarmReceiver must be non-null; the callers ensure this by first getting a non-null
	 * descriptor.
	 */
	private PendingIntent createLocalNotificationAlarmIntent(Notification notification, int notificationId, LocalNotificationDesc desc) {
		Intent notificationIntent = new Intent(this, m_AlarmReceiver.getClass());
		if(notification != null) {
			notificationIntent.putExtra(desc.IS_NOTIFICATION, 1);
			notificationIntent.putExtra(desc.NOTIFICATION_ID, notificationId);
			notificationIntent.putExtra(desc.NOTIFICATION, notification);
		}
		return PendingIntent.getBroadcast(this, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	 }

	public void setPinchGestureEnabled(boolean enabled) { m_PinchGestureEnabled = enabled; }
	public void setTwoFingerScrollGestureEnabled(boolean enabled) { m_TwoFingerScrollGestureEnabled = enabled; }
	public void setSimpleGestureEnabled(boolean enabled) { m_SimpleGestureEnabled = enabled; }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean pinchInProgress = false;
		boolean scrollInProgress = false;

		try {
	    	// Pinch-to-zoom gesture
			if(m_PinchGestureEnabled) {
				m_PinchDetector.onTouchEvent(event);
				pinchInProgress = m_PinchDetector.isInProgress();
				m_SimpleGestureListener.pinchGestureStatus(pinchInProgress);
			}
			// Two fingers scroll gesture
			if(m_TwoFingerScrollGestureEnabled) {
				m_ScrollDetector.onTouchEvent(event);
				scrollInProgress = m_ScrollDetector.isInProgress();
			}

			// receive simple gesture only if not pinching
			if(m_SimpleGestureEnabled && !pinchInProgress) {
				m_SimpleDetector.onTouchEvent(event);
				m_SimpleGestureListener.processTouch(event);
				m_SimpleGestureListener.isInProgress();
			}
		} catch(Exception e){
			Log.e(TAG, e.getMessage());
		}

		if(pinchInProgress || scrollInProgress) return true;

		return onRegisterTouch(event);
	}

	/**
	 * Sends only the pointer at the action index; for ACTION_POINTER_DOWN, that is the new
	 * finger's id and position. Values are copied into finals because the runnable runs later on
	 * the render thread.
	 */
	private boolean onRegisterTouch(MotionEvent event) {
		final int touchDevId = event.getDeviceId();
		final int actionIndex = event.getActionIndex();
		final int pointerFingerId = event.getPointerId(actionIndex);
		final int action = event.getActionMasked();
		final float x = event.getX(actionIndex);
		final float y = event.getY(actionIndex);
		final float pressure = event.getPressure(actionIndex);

		queueEvent(new Runnable() {
			public void run() {
				SleipnerJni.onTouchEvent(touchDevId, pointerFingerId, action, x, y, pressure);
			}
		});

		return super.onTouchEvent(event);
	}


	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		// getUnicodeChar returns 0 for keys that print nothing, such as shift, so only positive
		// values are sent as characters. The key-down event is still sent in either case.
		final int unicodeChar = event.getUnicodeChar();
		queueEvent(new Runnable() {
			@Override
			public void run() {
				if(unicodeChar > 0) {
					SleipnerJni.onKeyboardCharacter(unicodeChar);
				}
			}
		});
		queueKeyEvent(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		queueKeyEvent(keyCode, event);
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Only ACTION_DOWN and ACTION_UP are forwarded; any other action is dropped. Modifier state is
	 * captured now because the runnable runs later.
	 */
	private void queueKeyEvent(final int keyCode, KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			final int modifiers = event.getModifiers();
			queueEvent(new Runnable() {
				@Override
				public void run() {
					SleipnerJni.onKeyDown(keyCode, modifiers);
				}
			});
		}
		else if(event.getAction() == KeyEvent.ACTION_UP) {
			final int modifiers = event.getModifiers();
			queueEvent(new Runnable() {
				@Override
				public void run() {
					SleipnerJni.onKeyUp(keyCode, modifiers);
				}
			});
		}
	}

	/**
	 * Posted to the UI thread so that code running on the render thread can call it.
	 */
	public void showKeyboard() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInputFromWindow(m_View.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
			}
		});
	}

	public void hideKeyboard() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(m_View.getApplicationWindowToken(), 0);
			}
		});
	}

	public void openUrl(final String url) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
		        m_Instance.startActivity(intent);

			}
		});
	}

	/**
	 * Maps the ISO 639-2 code and accepts both three-letter forms where they differ, such as ger
	 * or deu. Chinese is split by script: a locale string containing "Hant", such as zh_TW_#Hant,
	 * gives traditional; zh_CN gives simplified. Unlisted languages fall back to english.
	 */
	public String getDeviceLanguage()
	{
		final String ISO3Language = Locale.getDefault().getISO3Language();
		final String locale = Locale.getDefault().toString();

		if (ISO3Language.equals("zho") || ISO3Language.equals("chi"))
		{
	        if(locale.contains("Hant"))
	        	return "traditional_chinese";
	        else
	        	return "simplified_chinese";
		}
		else if (ISO3Language.equals("jpn"))
			return "japanese";
        else if (ISO3Language.equals("kor"))
        	return "korean";
        else if (ISO3Language.equals("eng"))
        	return "english";
        else if (ISO3Language.equals("ger"))
        	return "german";
        else if (ISO3Language.equals("deu"))
        	return "german";
        else if (ISO3Language.equals("fre"))
        	return "french";
        else if (ISO3Language.equals("fra"))
        	return "french";
        else if (ISO3Language.equals("spa"))
        	return "spanish";
        else if (ISO3Language.equals("ita"))
        	return "italian";
        else if (ISO3Language.equals("swe"))
        	return "swedish";
        else if (ISO3Language.equals("dut"))
        	return "dutch";
        else if (ISO3Language.equals("nld"))
        	return "dutch";
        else if (ISO3Language.equals("por"))
        	return "portuguese";
        else if (ISO3Language.equals("rus"))
        	return "russian";
        else if (ISO3Language.equals("pol"))
        	return "polish";
        else if (ISO3Language.equals("ind"))
        	return "indonesian";
        else if (ISO3Language.equals("tha"))
        	return "thai";
        else if (ISO3Language.equals("vie"))
        	return "vietnamese";
        else if (ISO3Language.equals("tgl"))
        	return "tagalog";
        else
        	return "english";
	}

	/**
	 * Both orientations default to true; subclasses override to restrict them.
	 */
	public boolean getSupportsLandscape() {
		return true;
	}
	public boolean getSupportsPortrait() {
		return true;
	}
}
