package jp.co.ixrivan.ccl.setting_hub.ui;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import java.util.ArrayList;
import java.util.List;

import jp.co.ixrivan.ccl.setting_hub.Apps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /** The screen as "Category[entry, entry]" items, or the titles of plain entries. */
    private static List<String> shown(Main main) {
        List<String> shown = new ArrayList<>();
        PreferenceScreen screen = main.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            StringBuilder item = new StringBuilder(String.valueOf(screen.getPreference(i).getTitle()));
            if (screen.getPreference(i) instanceof PreferenceCategory) {
                PreferenceGroup category = (PreferenceGroup) screen.getPreference(i);
                List<String> entries = new ArrayList<>();
                for (int j = 0; j < category.getPreferenceCount(); j++) {
                    entries.add(String.valueOf(category.getPreference(j).getTitle()));
                }
                item.append(entries);
            }
            shown.add(item.toString());
        }
        return shown;
    }

    @Test
    public void startOnEmptyStoreScansThenListsByCategory() throws Exception {
        Apps.installSystemApps();
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class);
        List<String> whileScanning = new ArrayList<>();
        // the broadcast reaches the main looper before the scan's end does
        Apps.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                whileScanning.addAll(shown(controller.get()));
                whileScanning.add(ShadowDialog.getLatestDialog().isShowing() ? "progress" : "none");
            }
        }, new IntentFilter("jp.co.ixrivan.intent.action.INIT_SETTINGS"), Context.RECEIVER_EXPORTED);
        Main main = controller.setup().get();
        Apps.finishScan();

        assertEquals(List.of("No settings yet", "progress"), whileScanning);
        assertEquals(List.of("Applications[Camera]", "Others[System settings]"), shown(main));
    }
}
