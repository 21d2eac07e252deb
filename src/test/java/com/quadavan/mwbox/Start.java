/*
 * A launch run that prints what appears rather than asserting anything. It starts the stub server
 * and installs a package with a data folder and file so initGameData finds them. It then follows
 * the welcome pages into MainActivity_, driving the paused looper for five seconds of real time.
 * At the end it prints the visible texts and writes the screen as a PNG, and the server is stopped
 * in finally.
 */
package com.quadavan.mwbox;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadavan.mwbox.common.util.PathManager;
import com.quadavan.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the host's part only. Starts the server stand-in, stands in for the game (its
 * package and data folder), launches the LAUNCHER activity, follows the welcome pages into MainActivity, prints
 * the texts on the screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class Start {

    @Test
    public void start() throws Exception {
        // Started before the try, so finally only ever stops a server that started.
        StubServer server = Stubs.startServer();
        try {
            // A PackageInfo with only a package name, installed into Robolectric's package
            // manager.
            PackageInfo game = new PackageInfo();
            game.packageName = "com.minitech.miniworld";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
            // The folder must exist before createNewFile below can create the file in it.
            new File(PathManager.getMiniplayDir(), game.packageName + "/data").mkdirs();
            new File(PathManager.getMiniplayDir(), game.packageName + "/data/u12340001.acc").createNewFile();
            // Runs after the files exist so it can find them.
            MwBoxApplication.getInstance().initGameData();

            ShowPagerActivity show = Robolectric.buildActivity(ShowPagerActivity.class).setup().get();
            ((ViewPager) show.findViewById(R.id.viewPager)).setCurrentItem(3);
            // A direct performClick, without Ui.tap's on-screen check.
            show.findViewById(R.id.bottom).performClick();
            Intent next = shadowOf(show).getNextStartedActivity();
            MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, next).setup().get();
            // In PAUSED mode, posted work runs only when the looper is idled, so it is idled every
            // 50 ms for five seconds to let answers arriving on other threads be handled.
            long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            View root = main.getWindow().getDecorView().getRootView();
            // pictures fade in (300 ms) from their first drawing: draw once, let that time pass on the looper's clock
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
            StringBuilder texts = new StringBuilder();
            collect(root, texts);
            System.out.println("Screen " + main.getClass().getSimpleName() + ":" + texts);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Relative to the working directory; no folder is created here, so target must already
            // exist.
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden view, or one with no visible area, is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
        // Non-empty texts only, one per indented line, in depth-first tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
