/*
 * Reads the permissions the app's manifest requests through the PackageManager. It checks that
 * every permission GlobalControl asks for, for reading and writing media and for notifications, is
 * among them.
 */
package com.privodex.videolab;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageManager;

import com.privodex.GlobalControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

    /** A device refuses a permission the manifest does not declare: intro and home ask for these. */
    @Test
    public void everyPermissionTheIntroAndHomeAskForIsDeclared() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<String> declared = Arrays.asList(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        List<String> asked = new ArrayList<>(Arrays.asList(GlobalControl.getPermissionsForReadTotalAndWrite()));
        asked.addAll(Arrays.asList(GlobalControl.getPermissionsForNotification()));

        // On failure the message prints both lists. The test also requires READ_MEDIA_VIDEO to be
        // among those asked, so dropping it from the asked list fails as well.
        assertTrue(asked + " in " + declared, declared.containsAll(asked) && asked.contains("android.permission.READ_MEDIA_VIDEO"));
    }
}
