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
        ContentValues values = new ContentValues();
        values.put("label", "Prefs");
        values.put("description", "Sound");
        values.put("apps_group", 10);
        values.put("package_name", "com.example.other");
        values.put("class_name", "com.example.other.Prefs");
        assertEquals("content://jp.co.ixrivan.provider.apps_settings/1",
                String.valueOf(resolver.insert(SettingProvider.CONTENT_URI, values)));
        assertEquals(List.of("Prefs|Sound|10|null|null|com.example.other|com.example.other.Prefs"), Apps.rows());

        values.put("label", "Sounds");
        assertEquals(1, resolver.update(SettingProvider.CONTENT_URI, values, "package_name = ?",
                new String[] {"com.example.other"}));
        assertEquals(List.of("Sounds|Sound|10|null|null|com.example.other|com.example.other.Prefs"), Apps.rows());

        assertEquals(1, resolver.delete(SettingProvider.CONTENT_URI, "package_name = ?",
                new String[] {"com.example.other"}));
        assertEquals(List.of(), Apps.rows());
    }
}
