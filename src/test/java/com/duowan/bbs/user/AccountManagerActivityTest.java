package com.duowan.bbs.user;

import android.view.View;
import android.widget.LinearLayout;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.ForumLogin;
import com.duowan.bbs.login.LoginController;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.login.LoginUser;
import com.quadavan.library.BaseApplication;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.Ui;
import com.quadavan.mwbox.user.LoginActivity_;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The forum's account manager: saved forum accounts switched, removed, logged out. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerActivityTest {

    StubServer server;

    /** Box users 10001 and then 10002 log in to the forum, so both are saved and 200002 is current. */
    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
        ForumLogin.as(10001);
        ForumLogin.as(10002);
        Stubs.waitUntil(() -> LoginStatus.getLoginUser().getUserId() == 200002);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    static AccountManagerActivity_ open() {
        return Robolectric.buildActivity(AccountManagerActivity_.class,
                AccountManagerActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
    }

    /** The row the screen shows for a saved account. */
    static View row(AccountManagerActivity a, int userId) {
        LinearLayout list = a.findViewById(R.id.ll_account);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((LoginUser) list.getChildAt(i).getTag()).getUserId() == userId) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Tapping another saved account and confirming makes it the forum user, with its session. */
    @Test
    public void switchesAccount() throws Exception {
        AccountManagerActivity_ a = open();
        Ui.tap(row(a, 200001));
        Ui.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_confirm));
        assertEquals(200001, LoginStatus.getLoginUser().getUserId());
        assertEquals("方块建筑师", LoginStatus.getLoginUser().getUserName());
        assertTrue(BaseApplication.cookie.startsWith("auth=seedauth10001;"));
        assertTrue(a.isFinishing());
    }

    /** In edit mode a marked account is removed from the saved ones; the current user stays. */
    @Test
    public void removesAccount() throws Exception {
        AccountManagerActivity_ a = open();
        Ui.tap(a.findViewById(R.id.edit));
        Ui.tap(row(a, 200001));
        Ui.tap(a.findViewById(R.id.edit));
        ArrayList<LoginUser> saved = LoginController.getInstance().loadAccountList();
        assertEquals(1, saved.size());
        assertEquals(200002, saved.get(0).getUserId());
        assertNull(row(a, 200001));
        assertEquals(200002, LoginStatus.getLoginUser().getUserId());
    }

    /** Logging out leaves no forum user, forgets the account and opens the login screen. */
    @Test
    public void logsOut() throws Exception {
        AccountManagerActivity_ a = open();
        Ui.tap(a.findViewById(R.id.logout));
        assertFalse(LoginStatus.getLoginUser().isLogin());
        assertEquals(1, LoginController.getInstance().loadAccountList().size());
        assertEquals(200001, LoginController.getInstance().loadAccountList().get(0).getUserId());
        assertEquals(LoginActivity_.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
