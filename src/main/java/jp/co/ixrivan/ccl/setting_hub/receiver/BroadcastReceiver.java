/*
 * Handles package broadcasts by deleting the affected package's setting rows when it is removed or
 * replaced. It then broadcasts RETRIEVE_SETTINGS so other components announce their settings
 * again, and calls PackageScanner for that package.
 */
package jp.co.ixrivan.ccl.setting_hub.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import jp.co.ixrivan.ccl.setting_hub.PackageScanner;
import jp.co.ixrivan.ccl.setting_hub.provider.SettingProvider;

public class BroadcastReceiver extends android.content.BroadcastReceiver {
    public static final boolean DEBUG_FLAG = true;
    public static final String LOG_TAG = "SettingHub";

    @Override
    public void onReceive(Context context, Intent intent) {
        String pkgName = intent.getDataString();
        if (DEBUG_FLAG) Log.d(LOG_TAG, "onReceive!! " + pkgName);

        if (pkgName != null) {
            // A data string such as "package:com.example.app" becomes "com.example.app", the form
            // stored in the package_name column and used as the delete argument.
            pkgName = pkgName.replace("package:", "");
            if (DEBUG_FLAG) Log.d(LOG_TAG, "+" + pkgName + "+");

            if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED") ||
                    intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")) {
                int cnt = context.getContentResolver().delete(SettingProvider.CONTENT_URI, "package_name = ?", new String[]{pkgName});
                if (DEBUG_FLAG) Log.d(LOG_TAG, "delete entry " + pkgName + " deleted " + cnt);
            }
        }
        Intent retrieve = new Intent();
        retrieve.setAction("jp.co.ixrivan.intent.action.RETRIEVE_SETTINGS");
        context.sendBroadcast(retrieve);

        // The name is passed on unchanged, so it is null when the intent carried no data.
        PackageScanner.scanSettingInfo(context, pkgName);
    }
}
