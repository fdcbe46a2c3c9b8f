/*
 * Builds a recordings folder inside a JUnit temporary folder with the helper from
 * SleepSettingActivityTest. It then applies FileManager's size limit of 50 to that folder and
 * expects night2 to be the only entry left, kept even though it alone is over the limit.
 */
package com.vivo.healthwidget.sleep.utils;

import static org.junit.Assert.assertArrayEquals;

import com.vivo.healthwidget.sleep.ui.activity.SleepSettingActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void keepsTheNewestEvenOverTheLimit() throws Exception {
        File root = SleepSettingActivityTest.recordings(folder.newFolder("sleep_sdk"));
        FileManager.INSTANCE.enforceSizeLimit(root.getPath(), 50);
        assertArrayEquals(new String[] {"night2"}, root.list());
    }
}
