/*
 * Feeds broadcasts to the hub's receivers and checks the store afterwards. Package removed and
 * package added broadcasts are handed straight to the receivers registered for their action, while
 * the hub's own REGISTER_SETTING broadcast goes out through sendBroadcast. Both paths then idle
 * the main looper, so work the receivers posted there is done before rows or the screen are read.
 */
package jp.co.ixrivan.ccl.setting_hub.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.util.List;

import jp.co.ixrivan.ccl.setting_hub.Apps;
import jp.co.ixrivan.ccl.setting_hub.ui.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private static final String REGISTER = "jp.co.ixrivan.intent.action.REGISTER_SETTING";

    /** Hands a package: broadcast to the receiver that the manifest registered for its action. */
    private static void deliver(String action) {
        Intent intent = new Intent(action, Uri.parse("package:" + Apps.OTHER));
        // Calls onReceive directly on every registered receiver whose filter lists the action,
        // with a package: data URI naming OTHER.
        for (ShadowApplication.Wrapper wrapper : shadowOf(Apps.app()).getRegisteredReceivers()) {
            if (wrapper.intentFilter.hasAction(action)) {
                wrapper.broadcastReceiver.onReceive(Apps.app(), intent);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent register(String label) {
        return new Intent(REGISTER).putExtra("label", label).putExtra("description", "Sound")
                .putExtra("package", Apps.OTHER).putExtra("class", Apps.OTHER + ".Prefs");
    }

    private static void send(Intent intent) {
        Apps.app().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void packageRemovedDropsItsEntriesAndAsksAgain() {
        Apps.store("Prefs", 10, null, null, Apps.OTHER, Apps.OTHER + ".Prefs");
        Apps.store("Kept", 10, null, null, "com.example.kept", "com.example.kept.Prefs");
        // The first broadcast intent recorded after the removal is the request for settings to be
        // sent again.
        deliver(Intent.ACTION_PACKAGE_REMOVED);
        // RETRIEVE_SETTINGS is sent, and RetrieveReceiver leaves the kept entry alone
        assertEquals("jp.co.ixrivan.intent.action.RETRIEVE_SETTINGS",
                shadowOf(Apps.app()).getBroadcastIntents().get(0).getAction());
        assertEquals(List.of("Kept|Kept settings|10|null|null|com.example.kept|com.example.kept.Prefs"), Apps.rows());
    }

    @Test
    public void packageAddedScansThatPackageOnly() throws Exception {
        Apps.installOther();
        Apps.installSystemApps();
        // Settings and Camera are installed too, yet no built-in rows appear, which shows that
        // only OTHER was scanned.
        deliver(Intent.ACTION_PACKAGE_ADDED);
        assertEquals(Apps.OTHER_ROWS, Apps.rows());
    }

    @Test
    public void registerStoresThenUpdatesByPackageAndDropsActionWithoutCategory() {
        send(register("Prefs").putExtra("group", 20));
        assertEquals(List.of("Prefs|Sound|20|null|null|com.example.other|com.example.other.Prefs"), Apps.rows());

        // Same package and class as before, so the row is updated: the label changes, the group
        // falls back to -1 because there is no group extra, and the action is dropped because no
        // category came with it.
        send(register("Sounds").putExtra("action", "com.example.other.SOUND"));
        assertEquals(List.of("Sounds|Sound|-1|null|null|com.example.other|com.example.other.Prefs"), Apps.rows());

        // an entry with neither pair has nothing to match, so it is added
        send(new Intent(REGISTER).putExtra("label", "Notes").putExtra("description", "Plain"));
        assertEquals(List.of("Notes|Plain|-1|null|null|null|null",
                "Sounds|Sound|-1|null|null|com.example.other|com.example.other.Prefs"), Apps.rows());
    }

    @Test
    public void unknownGroupIsListedUnderUnknown() {
        send(register("Prefs").putExtra("group", 99));
        // The store already holds a row, so Main lists it without a scan, and group 99 belongs to
        // no known category.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals(List.of("Unknown[Prefs]"), Apps.shown(main));
    }
}
