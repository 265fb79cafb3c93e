/*
 * Fakes installed packages in Robolectric's shadow package manager and reads or writes the hub's
 * content provider, turning stored rows and Main's preference screen into string lists that
 * assertions compare directly. All helpers act through app(), so they share one application,
 * package manager and content resolver. installOther registers the loaded Resources under OTHER so
 * that the settings XML id it installs can be resolved for that package. finishScan expects the
 * latest dialog shown to be a scan's progress dialog.
 */
package jp.co.ixrivan.ccl.setting_hub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.ixrivan.ccl.setting_hub.provider.SettingProvider;
import jp.co.ixrivan.ccl.setting_hub.ui.Main;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** Test helpers: installs apps into Robolectric's package manager and reads the hub's store. */
public final class Apps {
    public static final String OTHER = "com.example.other";
    /** What a scan stores from src/test/other/res/xml/settings.xml. */
    public static final List<String> OTHER_ROWS = List.of(
            "Notes|Plain|-1|null|null|null|null",
            "Other game|Levels|-1|com.example.other.GAME|android.intent.category.DEFAULT|null|null",
            "Other prefs|Sound|20|null|null|com.example.other|com.example.other.Prefs");

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a package with one activity, naming the settings XML xmlId under the hub's meta-data when it is not 0. */
    public static void install(String pkg, String activityName, int xmlId) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        ActivityInfo activity = new ActivityInfo();
        activity.name = activityName;
        activity.packageName = pkg;
        activity.applicationInfo = info.applicationInfo;
        // getIdentifier returns 0 when a resource is not found, so in that case installOther
        // installs the activity with no meta-data at all.
        if (xmlId != 0) {
            activity.metaData = new Bundle();
            activity.metaData.putInt("jp.co.ixrivan.provider.apps_settings", xmlId);
        }
        info.activities = new ActivityInfo[] {activity};
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Installs com.example.other with the settings XML of src/test/other, packaged by aapt at build time. */
    public static void installOther() throws Exception {
        AssetManager assets = AssetManager.class.newInstance();
        assets.addAssetPath(new File("target/other.ap_").getAbsolutePath());
        Resources own = app().getResources();
        // Borrowing the app's display metrics and configuration makes the package's resources
        // resolve for the same screen and locale as the app's own.
        Resources res = new Resources(assets, own.getDisplayMetrics(), own.getConfiguration());
        // Registered under OTHER so the shadow package manager returns these resources when asked
        // for that package's resources.
        ShadowPackageManager.resources.put(OTHER, res);
        install(OTHER, OTHER + ".Prefs", res.getIdentifier("settings", "xml", OTHER));
    }

    /** Installs the system Settings and the Camera, for which the hub adds its built-in entries. */
    public static void installSystemApps() {
        install("com.android.settings", "com.android.settings.Settings", 0);
        install("com.android.camera", "com.android.camera.CameraSettings", 0);
    }

    /** Runs the main looper until the scan's progress dialog is gone. */
    public static void finishScan() throws InterruptedException {
        Dialog progress = ShadowDialog.getLatestDialog();
        // The loop runs at most 2000 rounds of 5 ms, about 10 seconds. After that it returns even
        // if the dialog is still showing, and the next assertion then fails.
        for (int i = 0; i < 2000 && progress.isShowing(); i++) {
            Thread.sleep(5);
            // The sleep lets the scan make progress off the main looper, and idling runs whatever
            // it posted to the main looper, such as dismissing the dialog.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The screen as "Category[entry, entry]" items, or the titles of plain entries. */
    public static List<String> shown(Main main) {
        List<String> shown = new ArrayList<>();
        PreferenceScreen screen = main.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference preference = screen.getPreference(i);
            StringBuilder item = new StringBuilder(String.valueOf(preference.getTitle()));
            if (preference instanceof PreferenceCategory) {
                PreferenceGroup category = (PreferenceGroup) preference;
                List<String> entries = new ArrayList<>();
                for (int j = 0; j < category.getPreferenceCount(); j++) {
                    entries.add(String.valueOf(category.getPreference(j).getTitle()));
                }
                // List.toString gives the bracketed form, so a category titled Others that holds
                // one entry becomes Others[System settings].
                item.append(entries);
            }
            shown.add(item.toString());
        }
        return shown;
    }

    /** Stores an entry through the provider, as another app would, and gives its URI. */
    public static Uri store(String label, int group, String action, String category, String pkg, String cls) {
        ContentValues values = new ContentValues();
        values.put("label", label);
        // The description is always the label plus settings; for example, Prefs gives Prefs
        // settings, which is what rows() later shows.
        values.put("description", label + " settings");
        values.put("apps_group", group);
        values.put("action", action);
        values.put("category", category);
        values.put("package_name", pkg);
        values.put("class_name", cls);
        return app().getContentResolver().insert(SettingProvider.CONTENT_URI, values);
    }

    /** The stored entries as "label|description|group|action|category|package|class", by label. */
    public static List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Rows are sorted by label, so expected lists are alphabetical and equal labels, such as
        // repeated Notes rows, sit next to each other.
        try (Cursor cur = app().getContentResolver().query(SettingProvider.CONTENT_URI, new String[] {
                "label", "description", "apps_group", "action", "category", "package_name", "class_name"},
                null, null, "label")) {
            while (cur.moveToNext()) {
                // The label column starts the row and is expected to be present, since
                // StringBuilder cannot start from null. Null columns after it are appended as the
                // text null.
                StringBuilder row = new StringBuilder(cur.getString(0));
                // Columns 1 to 6 follow the projection order, and getString on apps_group turns
                // its number into text such as -1.
                for (int i = 1; i < 7; i++) {
                    row.append('|').append(cur.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
