package com.quadavan.mwbox;

import android.content.Context;

import com.duowan.bbs.NeedLogoutPrefs_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The application starts; the aapt resource table, the three R classes and a checked-in AndroidAnnotations class, as the build joins them. */
@RunWith(RobolectricTestRunner.class)
public class BuildWiringTest {

    @Test
    public void resourcesAndGeneratedPrefsWork() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("我的世界盒子", context.getString(R.string.app_name));
        assertEquals(R.string.app_name, com.duowan.bbs.R.string.app_name);
        assertEquals(R.string.app_name, com.quadavan.library.R.string.app_name);

        // the first start logs out once and stores the flag through the checked-in NeedLogoutPrefs_
        assertFalse(new NeedLogoutPrefs_(context).need().getOr(true));
    }
}
