/*
 * Runs insert, update and delete on SettingProvider through the ContentResolver and checks the
 * store with Apps.rows after each step. Update and delete select rows by package_name and return
 * how many rows they touched.
 */
package jp.co.ixrivan.ccl.setting_hub.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;

import java.util.List;

import jp.co.ixrivan.ccl.setting_hub.Apps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingProviderTest {

    @Test
    public void insertQueryUpdateDeleteAtItsUri() {
        ContentResolver resolver = Apps.app().getContentResolver();
        // The first row of an empty store gets id 1, and its URI sits under the provider's
        // authority.
        assertEquals("content://jp.co.ixrivan.provider.apps_settings/1",
                String.valueOf(Apps.store("Prefs", 10, null, null, Apps.OTHER, Apps.OTHER + ".Prefs")));
        assertEquals(List.of("Prefs|Prefs settings|10|null|null|com.example.other|com.example.other.Prefs"), Apps.rows());

        ContentValues values = new ContentValues();
        values.put("label", "Sounds");
        // Only label is in the values, so the other columns keep what the insert stored.
        assertEquals(1, resolver.update(SettingProvider.CONTENT_URI, values, "package_name = ?",
                new String[] {Apps.OTHER}));
        assertEquals(List.of("Sounds|Prefs settings|10|null|null|com.example.other|com.example.other.Prefs"), Apps.rows());

        assertEquals(1, resolver.delete(SettingProvider.CONTENT_URI, "package_name = ?",
                new String[] {Apps.OTHER}));
        assertEquals(List.of(), Apps.rows());
    }
}
