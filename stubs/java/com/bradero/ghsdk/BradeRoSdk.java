// Stand-in for the publisher SDK's entry point. Its ads, billing and sign-in services are not part of
// this build; it hands the activity to Util and logs activity results. No licence key is checked.
package com.bradero.ghsdk;

import android.app.Activity;
import android.content.Intent;

public class BradeRoSdk {
    public static void sdkInitialize(Activity activity, String licenseKey) {
        Util.setMainActivity(activity);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("activity-result", "request=" + requestCode + ", result=" + resultCode + ", data=" + data);
    }
}
