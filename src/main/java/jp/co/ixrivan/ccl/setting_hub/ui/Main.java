/*
 * Shows the stored settings as a preference screen grouped into fixed categories, each entry
 * launching the intent rebuilt from its row. onResume rebuilds the whole screen from the provider.
 * On the first empty result, a placeholder is shown and a retrieval starts: a worker thread clears
 * the table, broadcasts INIT_SETTINGS and scans packages. It then posts a message whose handler
 * rebuilds the screen on the main thread. The progress dialog is shared between the retrieval, the
 * handler and onDestroy.
 */
package jp.co.ixrivan.ccl.setting_hub.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Timer;

import jp.co.ixrivan.ccl.apps_center.R;
import jp.co.ixrivan.ccl.setting_hub.PackageScanner;
import jp.co.ixrivan.ccl.setting_hub.provider.SettingProvider;

public class Main extends PreferenceActivity {
    /**
     * Set once an empty screen has triggered an automatic retrieval, so a table that is still
     * empty after the scan shows the placeholder without starting another retrieval.
     */
    private boolean initFlg = false;
    Timer mTimer = new Timer();
    /**
     * Message code posted by the scan thread when it has finished.
     */
    private static final int PACKAGE_SCANNING_COMPLETED = 0x4324;
    /**
     * The Handler is created with the activity on the main thread, so handleMessage runs there and
     * may touch the preference screen, which the worker thread must not do.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case PACKAGE_SCANNING_COMPLETED:
                    // mProgressDialog is never null here, because retrieveSettingAgain creates it
                    // before starting the thread that posts this message.
                    if (mProgressDialog.isShowing()) { // onDestroy has dismissed it when the activity is gone
                        initDisplay();
                        mProgressDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Created on first use and reused by later calls.
     */
    Dialog mDialog = null;

    ProgressDialog mProgressDialog = null;
	public static final String FILE_NAME = "/first.dat";
	public static final boolean DEBUG_FLAG = false;
	public static final String LOG_TAG = "SettingHub";

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }

    /**
     * Rebuilds the screen from the provider; it is safe to call repeatedly because it starts from
     * an empty screen each time.
     */
    private void initDisplay() {
        addPreferencesFromResource(R.xml.setting);
        // Clearing right after inflating drops whatever the XML declared, so repeated calls from
        // onResume and the handler do not stack duplicate entries.
        getPreferenceScreen().removeAll();

        // Categories are added in this order, which fixes their order on screen.
        PreferenceCategory applicationByTitle = new PreferenceCategory(this);
        applicationByTitle.setTitle(getText(R.string.setting_category_label_application));
        getPreferenceScreen().addPreference(applicationByTitle);

        PreferenceCategory toolByTitle = new PreferenceCategory(this);
        toolByTitle.setTitle(getText(R.string.setting_category_label_tool));
        getPreferenceScreen().addPreference(toolByTitle);

        PreferenceCategory widgetByTitle = new PreferenceCategory(this);
        widgetByTitle.setTitle(getText(R.string.setting_category_label_widget));
        getPreferenceScreen().addPreference(widgetByTitle);

        PreferenceCategory gameByTitle = new PreferenceCategory(this);
        gameByTitle.setTitle(getText(R.string.setting_category_label_game));
        getPreferenceScreen().addPreference(gameByTitle);

        PreferenceCategory othersByTitle = new PreferenceCategory(this);
        othersByTitle.setTitle(getText(R.string.setting_category_label_others));
        getPreferenceScreen().addPreference(othersByTitle);

        PreferenceCategory unknownByTitle = new PreferenceCategory(this);
        unknownByTitle.setTitle(getText(R.string.setting_category_label_unknown));
        getPreferenceScreen().addPreference(unknownByTitle);

        // now create entry.
        String [] query = new String[] {
                "action",
                "category",
                "apps_group",
                "label",
                "description",
                "package_name",
                "class_name"
        };
        // Sorting by group, then order_index, then package_name keeps each category's entries in
        // order_index order, with ties broken by package name.
        Cursor cur = getContentResolver().query(SettingProvider.CONTENT_URI, query, "", null, "apps_group, order_index, package_name");
        while(cur.moveToNext()) {
            int group = cur.getInt(cur.getColumnIndex("apps_group"));
            String label = cur.getString(cur.getColumnIndex("label"));
            String desc = cur.getString(cur.getColumnIndex("description"));
            String action = cur.getString(cur.getColumnIndex("action"));
            String category = cur.getString(cur.getColumnIndex("category"));
            String pkgName = cur.getString(cur.getColumnIndex("package_name"));
            String clsName = cur.getString(cur.getColumnIndex("class_name"));
            // Only present columns are applied: action alone gives an implicit intent, while
            // package and class give an explicit one that also keeps any action and category.
            Intent intent = new Intent();
            if (action != null) {
                intent.setAction(action);
            }
            if (category != null){
                intent.addCategory(category);
            }
            if (pkgName != null && clsName != null) {
                intent.setClassName(pkgName, clsName);
            }

            Preference pref = new Preference(this);
            pref.setTitle(label);
            pref.setSummary(desc);

            pref.setIntent(intent);
            PreferenceCategory cate = null;
            // Any group value not among the provider's constants, for example one written by a
            // broadcast with an unexpected group extra, lands in the unknown category.
            switch(group) {
                case SettingProvider.GROUP_APPLICATION:
                    cate = applicationByTitle;
                    break;
                case SettingProvider.GROUP_TOOL:
                    cate = toolByTitle;
                    break;
                case SettingProvider.GROUP_WIDGET:
                    cate = widgetByTitle;
                    break;
                case SettingProvider.GROUP_GAME:
                    cate = gameByTitle;
                    break;
                case SettingProvider.GROUP_OTHERS:
                    cate = othersByTitle;
                    break;
                default:
                    cate = unknownByTitle;
                    break;
            }
            if (cate != null) {
                cate.addPreference(pref);
            }
        }
        cur.close();
        // Empty categories are removed, so a screen count of zero below means the query returned
        // no rows.
        if (applicationByTitle.getPreferenceCount() == 0) {
            getPreferenceScreen().removePreference(applicationByTitle);
        }
        if (toolByTitle.getPreferenceCount() == 0) {
            getPreferenceScreen().removePreference(toolByTitle);
        }
        if (widgetByTitle.getPreferenceCount() == 0) {
            getPreferenceScreen().removePreference(widgetByTitle);
        }
        if (gameByTitle.getPreferenceCount() == 0) {
            getPreferenceScreen().removePreference(gameByTitle);
        }
        if (othersByTitle.getPreferenceCount() == 0) {
            getPreferenceScreen().removePreference(othersByTitle);
        }
        if (unknownByTitle.getPreferenceCount() == 0) {
            getPreferenceScreen().removePreference(unknownByTitle);
        }
        // After a retrieval the handler calls this method again; initFlg makes a still-empty
        // result show only the placeholder instead of looping.
        if (getPreferenceScreen().getPreferenceCount() == 0 && !initFlg) {
            Preference blank = new Preference(this);
            blank.setTitle(getText(R.string.blank_title));
            blank.setSummary(getText(R.string.blank_desc));
            getPreferenceScreen().addPreference(blank);
            initFlg = true;
            retrieveSettingAgain();
        }

    }

    @Override
	public void onResume() {
		super.onResume();
		// The screen is rebuilt on every resume, so rows written by the receivers while the
		// activity was away appear when it returns.
		initDisplay();
	}

    @Override
    public void onDestroy() {
        if (mProgressDialog != null) {
            // Dismissing here also makes isShowing false, so a completion message arriving after
            // destruction is ignored by the handler.
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The dialog is not cancelable, so the user waits until the scan thread's message dismisses
     * it.
     */
    private void retrieveSettingAgain() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setTitle(R.string.retrieve_dialog_title);
            mProgressDialog.setMessage(getText(R.string.retrieve_dialog_message));
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();

        Intent intent = new Intent();
        intent.setAction("jp.co.ixrivan.intent.action.INIT_SETTINGS");
        Thread th = new Thread() {
            public void run() {
                // The table is cleared before the broadcast is sent; otherwise replies written by
                // RetrieveReceiver could be wiped. sendBroadcast returns without waiting, so
                // replies may arrive after the screen is rebuilt and show up on a later resume.
                getContentResolver().delete(SettingProvider.CONTENT_URI, null, null);
                sendBroadcast(intent);
                // Null is passed as the package name here, unlike the package receiver, which
                // passes one package.
                PackageScanner.scanSettingInfo(Main.this, null);

                // Handing completion back through mHandler moves the rebuild and dialog dismissal
                // onto the main thread.
                Message msg = mHandler.obtainMessage(PACKAGE_SCANNING_COMPLETED);
                mHandler.sendMessage(msg);
            }
        };
        th.setPriority(Thread.MAX_PRIORITY);
        th.start();
    }

    private void showAboutDialog() {
        if (mDialog == null) {
            mDialog = new Dialog(this);
            mDialog.setTitle(R.string.app_name);
            mDialog.setContentView(R.layout.about);
        }
        mDialog.show();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean ret = false;
        switch(item.getItemId()) {
            case R.id.menu_main_init:
                // The manual menu entry ignores initFlg, so it always clears and rescans.
                retrieveSettingAgain();
                ret = true;
                break;
            case R.id.menu_main_about:
                showAboutDialog();
                ret = true;
                break;
            default:
                ret = super.onMenuItemSelected(featureId, item);
        }
        return ret;
    }
}
