package com.garbevia.bestring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.garbevia.bestring.activities.CompanyLoginActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.freshServer();
    }

    @AfterClass
    public static void stop() {
        Host.stopServer();
    }

    @Test
    public void freshInstallFindsItsTabletAndReachesCompanyLogin() throws Exception {
        Host.device();
        Host.launchLauncher();
        Activity next = Host.follow(10000);
        assertTrue(String.valueOf(next), next instanceof CompanyLoginActivity);
        SharedPreferences prefs = Host.prefs();
        assertEquals(7, prefs.getLong("com.garbevia.bestring.pref.TABLET_ID", 0));
        assertEquals("ASTRO19-000001", prefs.getString("com.garbevia.bestring.pref.ASSET_ID", null));
    }
}
