/*
 * Calls PackageScanner.scanSettingInfo directly and checks the stored rows. A package: target
 * scans only that package, while a null target scans every installed package and also adds
 * built-in rows for the system Settings and Camera packages; whether the Camera row is added
 * depends on the device model.
 */
package jp.co.ixrivan.ccl.setting_hub;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class PackageScannerTest {
    /**
     * The row the Settings built-in produces: group -1 with a package and class target.
     */
    private static final String SETTINGS =
            "System settings|The phone's own settings|-1|null|null|com.android.settings|com.android.settings.Settings";

    @Test
    public void scanReadsSettingsXmlAndAddsBuiltInsThenUpdates() throws Exception {
        Apps.installOther();
        Apps.installSystemApps();

        PackageScanner.scanSettingInfo(Apps.app(), "package:" + Apps.OTHER);
        // a label by reference or as text, a group by name (an unknown one to others), no entry without description,
        // an entry with no target added without touching the others
        assertEquals(Apps.OTHER_ROWS, Apps.rows());

        // Each full scan adds the Notes row again, giving three in all, while the other rows are
        // matched and stay single.
        PackageScanner.scanSettingInfo(Apps.app(), null);
        PackageScanner.scanSettingInfo(Apps.app(), null);
        // the entry with no target matches no stored one, so each scan adds it again
        assertEquals(List.of(
                "Camera|Camera settings|10|null|null|com.android.camera|com.android.camera.CameraSettings",
                Apps.OTHER_ROWS.get(0), Apps.OTHER_ROWS.get(0), Apps.OTHER_ROWS.get(0),
                Apps.OTHER_ROWS.get(1), Apps.OTHER_ROWS.get(2), SETTINGS), Apps.rows());
    }

    @Test
    public void noCameraEntryOnSO01B() {
        ShadowBuild.setModel("SO-01B");
        Apps.installSystemApps();
        PackageScanner.scanSettingInfo(Apps.app(), null);
        assertEquals(List.of(SETTINGS), Apps.rows());
    }
}
