package com.quadavan.mwbox;

import android.app.Application;
import android.content.Context;

import com.duowan.bbs.NeedLogoutPrefs_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The aapt resource table, the three R classes and a checked-in AndroidAnnotations class, as the build joins them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildWiringTest {

    @Test
    public void resourcesAndGeneratedPrefsWork() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("我的世界盒子", context.getString(R.string.app_name));
        assertEquals(R.string.app_name, com.duowan.bbs.R.string.app_name);
        assertEquals(R.string.app_name, com.quadavan.library.R.string.app_name);

        NeedLogoutPrefs_ prefs = new NeedLogoutPrefs_(context);
        assertTrue(prefs.need().getOr(true));
        prefs.edit().need().put(false).apply();
        assertFalse(prefs.need().getOr(true));
    }
}
