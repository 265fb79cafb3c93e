/*
 * Turns a settings announcement broadcast into an update-or-insert on the setting provider. Extras
 * are copied into provider columns, and group and order fall back to defaults when absent. Action
 * with category, and package with class, are each stored only as a complete pair, and those pairs
 * decide which existing rows are matched. When nothing matches, or no matching key was sent, a new
 * row is inserted.
 */
package jp.co.ixrivan.ccl.setting_hub.receiver;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import jp.co.ixrivan.ccl.setting_hub.PackageScanner;
import jp.co.ixrivan.ccl.setting_hub.provider.SettingProvider;

public class RetrieveReceiver extends android.content.BroadcastReceiver {
    public static final boolean DEBUG_FLAG = false;
    public static final String LOG_TAG = "SettingHub";

    private static final String KEY_LABEL = "label";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_GROUP = "group";
    private static final String KEY_ACTION = "action";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_PACKAGE_NAME = "package";
    private static final String KEY_CLASS_NAME = "class";
    private static final String KEY_ORDER = "order";

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isActivity = false;
        boolean isTarget = false;
        // Absent label or description extras are stored as null, because getStringExtra returns
        // null for them.
        ContentValues values = new ContentValues();
        values.put("label", intent.getStringExtra(KEY_LABEL));
        values.put("description", intent.getStringExtra(KEY_DESCRIPTION));
        values.put("apps_group", intent.getIntExtra(KEY_GROUP, SettingProvider.GROUP_OTHERS));
        values.put("order_index", intent.getIntExtra(KEY_ORDER, PackageScanner.DEFAULT_ORDER));
        // Both extras must be present: an intent with an action but no category leaves both
        // columns out and isActivity false, so the action plays no part in matching.
        if (intent.hasExtra(KEY_ACTION) && intent.hasExtra(KEY_CATEGORY)) {
            values.put("action", intent.getStringExtra(KEY_ACTION));
            values.put("category", intent.getStringExtra(KEY_CATEGORY));
            isActivity = true;
        }
        if (intent.hasExtra(KEY_PACKAGE_NAME) && intent.hasExtra(KEY_CLASS_NAME)) {
            values.put("package_name", intent.getStringExtra(KEY_PACKAGE_NAME));
            values.put("class_name", intent.getStringExtra(KEY_CLASS_NAME));
            isTarget = true;
        }
        String where = null;
        String [] args = null;
        // With action "A" and package "p" only rows having both values are updated; with the
        // action alone every row with action "A" is overwritten, which may be several rows.
        if (isActivity && isTarget) {
            where = "action = ? AND package_name = ?";
            args = new String[] {
                intent.getStringExtra(KEY_ACTION),
                intent.getStringExtra(KEY_PACKAGE_NAME)
            };
        } else if (isActivity) {
            where = "action = ?";
            args = new String[] {
                intent.getStringExtra(KEY_ACTION)
            };
        } else if (isTarget) {
            where = "package_name = ?";
            args = new String[] {
                intent.getStringExtra(KEY_PACKAGE_NAME)
            };
        }
        // Without any key the update is skipped and count stays 0, so the values are always
        // inserted as a new row; the same happens when the update matched no row.
        int count = where == null ? 0 : context.getContentResolver().update(SettingProvider.CONTENT_URI, values, where, args);
        if (count == 0) {
            context.getContentResolver().insert(SettingProvider.CONTENT_URI, values);
        }
    }
}
