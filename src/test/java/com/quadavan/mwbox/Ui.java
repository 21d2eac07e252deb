package com.quadavan.mwbox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: taps views the way a user can. A view is tapped only when, scrolled to as a user would, it is
 * shown on screen with a non-zero size and the touch at its centre reaches it (no other view covers it);
 * otherwise the test fails. Also draws a screen to target/screens/NAME.png for looking at.
 */
public final class Ui {

    private Ui() {
    }

    /** Fails unless a user can see and touch the view; then clicks it. */
    public static void tap(View view) {
        assertShown(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps each entry's view (an id under root, in turn) and checks the screen it opens; returns the last one's intent. */
    public static Intent tapsOpen(View root, Object[][] entries) {
        Intent next = null;
        for (Object[] entry : entries) {
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
                // screens opened before
            }
            tap(root.findViewById((Integer) entry[0]));
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
        }
        return next;
    }

    /**
     * Taps the shown view holding this text (one on screen first), or its nearest clickable parent. A view that a
     * late answer replaced while the screen settled (it left the window) is looked up again.
     */
    public static void tap(View root, String text) {
        View view;
        for (int tries = 1; ; tries++) {
            view = find(root, text, true);
            if (view == null) {
                view = find(root, text, false);
            }
            if (view == null) {
                throw new AssertionError("no view shows \"" + text + "\"");
            }
            try {
                assertShown(view);
                break;
            } catch (AssertionError notShown) {
                if (view.isAttachedToWindow() || tries == 5) {
                    throw notShown;
                }
            }
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    /** Fails unless the view, scrolled to, is shown with a non-zero size and is the one a touch at its centre reaches. */
    public static void assertShown(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        Rect rect = new Rect();
        String name = name(view);
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0
                || !view.getGlobalVisibleRect(rect) || rect.isEmpty()) {
            throw new AssertionError(name + " is not on screen (" + view.getWidth() + "x" + view.getHeight()
                    + ", shown " + view.isShown() + ")");
        }
        View hit = touched(view.getRootView(), rect.centerX(), rect.centerY());
        if (hit != null && !within(hit, view) && !within(view, hit)) {
            throw new AssertionError(name + " is covered by " + name(hit));
        }
    }

    /** The texts of the shown views on the activity's screen, a line each, and its picture in target/screens. */
    public static String screen(Activity activity, String picture) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        shadowOf(Looper.getMainLooper()).idle();
        // Pictures fade in (Fresco, 300 ms) from their first drawing, on the clock that the paused looper moves
        // only when told: draw once, let that time pass, then draw what a user sees.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + picture + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The topmost view at (x, y) that takes a touch, as the framework hands it on: last child first. */
    private static View touched(View view, int x, int y) {
        Rect rect = new Rect();
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(rect) || !rect.contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View hit = touched(group.getChildAt(i), x, y);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    private static boolean within(View view, View parent) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == parent) {
                return true;
            }
        }
        return false;
    }

    private static View find(View view, String text, boolean onScreen) {
        if (view.getVisibility() != View.VISIBLE || onScreen && !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, onScreen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String name(View view) {
        try {
            return view.getClass().getSimpleName() + " " + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException noName) {
            return view.getClass().getSimpleName();
        }
    }
}
