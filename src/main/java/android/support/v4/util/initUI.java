package android.support.v4.util;

import android.app.Activity;

/**
 * Sets up the window of the expansion downloader: hides its action bar, as
 * SleipnerActivity.hideActionBar does for the game. The content view is left as it is.
 */
public class initUI {
	public initUI(Activity activity) {
		if (activity.getActionBar() != null)
			activity.getActionBar().hide();
	}
}
