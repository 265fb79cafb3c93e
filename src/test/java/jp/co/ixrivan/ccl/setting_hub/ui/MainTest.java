/*
 * Drives the Main activity with Robolectric. Starting on an empty store shows a placeholder entry
 * and a progress dialog while a scan runs, then lists entries under category headings; a store
 * that already has rows is listed at once. The Init menu item replaces the stored rows with those
 * of a fresh scan, About opens a dialog, and tapping an entry starts its target by component or by
 * action and category. Apps.finishScan must follow anything that starts a scan, since the screen
 * changes only when the scan's end reaches the main looper.
 */
package jp.co.ixrivan.ccl.setting_hub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Menu;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.ixrivan.ccl.apps_center.R;
import jp.co.ixrivan.ccl.setting_hub.Apps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void startOnEmptyStoreScansThenListsByCategory() throws Exception {
        Apps.installSystemApps();
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class);
        List<String> whileScanning = new ArrayList<>();
        // the broadcast reaches the main looper before the scan's end does
        Apps.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Records the screen and the dialog state at the moment INIT_SETTINGS arrives; the
                // expected state is the placeholder plus a progress dialog that is still showing.
                whileScanning.addAll(Apps.shown(controller.get()));
                whileScanning.add(ShadowDialog.getLatestDialog().isShowing() ? "progress" : "none");
            }
        }, new IntentFilter("jp.co.ixrivan.intent.action.INIT_SETTINGS"), Context.RECEIVER_EXPORTED);
        Main main = controller.setup().get();
        Apps.finishScan();

        assertEquals(List.of("No settings yet", "progress"), whileScanning);
        // Camera has group 10 and goes under Applications, while System settings has group -1 and
        // goes under Others.
        assertEquals(List.of("Applications[Camera]", "Others[System settings]"), Apps.shown(main));
    }

    @Test
    public void menuInitRescansAndAboutOpensDialog() throws Exception {
        // A row for a package that is not installed. Since the store is not empty, Main shows it
        // without scanning.
        Apps.store("Stale", -1, null, null, "com.example.gone", "com.example.gone.Prefs");
        Apps.installSystemApps();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals(List.of("Others[Stale]"), Apps.shown(main));
        Menu menu = shadowOf(main).getOptionsMenu();
        assertEquals("Init", menu.getItem(0).getTitle());
        assertEquals("About", menu.getItem(1).getTitle());

        shadowOf(main).clickMenuItem(R.id.menu_main_init);
        Apps.finishScan();
        assertEquals(List.of("Applications[Camera]", "Others[System settings]"), Apps.shown(main));

        shadowOf(main).clickMenuItem(R.id.menu_main_about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("Settings Hub", shadowOf(about).getTitle());
    }

    @Test
    public void tappingAnEntryOpensItsTarget() {
        Apps.store("Prefs", 10, null, null, "com.example.other", "com.example.other.Prefs");
        Apps.store("Game", 20, "com.example.other.GAME", Intent.CATEGORY_DEFAULT, null, null);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ListView list = main.getListView();

        // List positions count category headings: 0 is group 10's heading, 1 is Prefs, 2 is group
        // 20's heading and 3 is Game.
        list.performItemClick(null, 1, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.other", "com.example.other.Prefs"), opened.getComponent());

        list.performItemClick(null, 3, 0);
        opened = shadowOf(main).getNextStartedActivity();
        assertEquals("com.example.other.GAME", opened.getAction());
        assertTrue(opened.hasCategory(Intent.CATEGORY_DEFAULT));
    }
}
