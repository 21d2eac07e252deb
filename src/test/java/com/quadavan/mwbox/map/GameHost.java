package com.quadavan.mwbox.map;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quadavan.mwbox.MwBoxApplication;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.user.UserApi;
import com.quadavan.mwbox.user.prefs.UserPrefs_;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test side of the host: the game (a separate program) is stood in for by registering its package
 * and laying out its data folder as the game leaves it; a signed-in account; an activity that
 * holds one of the program's fragments, as MainActivity's pager does.
 */
public final class GameHost {

    public static final String GAME = "com.minitech.miniworld";
    public static final String ACCOUNT = "123456789";

    private GameHost() {
    }

    /** Installs the game and lays out its data folder; the program then picks it as on start. */
    public static File installGame() throws Exception {
        return installGame(ACCOUNT);
    }

    /** account null: an older game, whose folder holds no account file. */
    public static File installGame(String account) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = GAME;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = GAME;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        File data = new File(Environment.getExternalStorageDirectory(), "miniplay/" + GAME + "/data");
        data.mkdirs();
        if (account != null) {
            new File(data, "u" + account + ".acc").createNewFile();
        }
        MwBoxApplication.getInstance().initGameData();
        return data;
    }

    /** A map folder as the game writes it: w&lt;id&gt; with its description file. */
    public static File gameMap(File data, String name, String wdesc) throws Exception {
        File dir = new File(data, name);
        dir.mkdirs();
        java.io.FileOutputStream out = new java.io.FileOutputStream(new File(dir, "wdesc.fb"));
        out.write(wdesc.getBytes("UTF-8"));
        out.close();
        return dir;
    }

    public static void signIn(long uid) {
        new UserPrefs_(RuntimeEnvironment.getApplication()).edit().id().put(uid).guest().put(0)
                .token().put("seedtoken" + uid).yyuid().put(50000000L + uid).apply();
        UserApi.refreshPrefs();
    }

    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    /** Starts a screen; closeAll ends it, so its event subscriptions (a static bus) end with the test. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPEN.add(controller);
        return controller.get();
    }

    public static void closeAll() {
        for (ActivityController<?> c : OPEN) {
            c.pause().stop().destroy();
        }
        OPEN.clear();
    }

    public static Host host(Fragment fragment) {
        Host host = open(Host.class, null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    /** Every text shown under root. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root instanceof TextView && root.isShown()) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /** Lets the clock run one frame, so delayed main-thread messages (download progress) arrive. */
    public static boolean frame() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        return true;
    }

    /** The texts after the next frame, so lists have laid out what arrived. */
    public static String text(View root) {
        frame();
        return root == null ? "" : texts(root).toString();
    }

    /** Waits until root shows text; on time-out the failure tells what it showed. */
    public static void waitText(final View root, final String text) throws Exception {
        try {
            Stubs.waitUntil(() -> text(root).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in " + text(root));
        }
    }

    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme_NoActionBar);
            super.onCreate(savedInstanceState);
            setContentView(new FrameLayout(this));
        }
    }
}
