/*
 * Builds a centred toast showing an icon above a line of white text, on a rounded translucent
 * black box. makeText creates the toast and assembles the layout in code. It then sets that layout
 * as the custom view and applies gravity and duration. The caller still has to call show.
 */
package com.duowan.bbs.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 带图标的 Toast：图标在上、文字在下，显示在屏幕中间。
 */
public class AppToast extends Toast {

    public AppToast(Context context) {
        super(context);
    }

    public static AppToast makeText(Context context, CharSequence text, int iconResId, int duration) {
        // The application context is used when there is one, so the toast does not hold on to an
        // activity. The same context builds every view below.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AppToast toast = new AppToast(appContext);

        LinearLayout layout = new LinearLayout(appContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = dp(appContext, 16);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // An alpha of 0xCC is 204 out of 255, which makes the black about 80 % opaque.
        background.setColor(0xCC000000);
        background.setCornerRadius(dp(appContext, 8));
        layout.setBackground(background);

        ImageView icon = new ImageView(appContext);
        icon.setImageResource(iconResId);
        layout.addView(icon, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView textView = new TextView(appContext);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = dp(appContext, 8);
        layout.addView(textView, textParams);

        toast.setView(layout);
        // Gravity CENTER with zero offsets places the toast in the middle of the screen instead of
        // the default bottom position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        return toast;
    }

    private static int dp(Context context, float dp) {
        // Converts density-independent pixels to whole pixels, truncating the result. For example,
        // 16 dp on a 3.0-density screen gives 48 px, and 8 dp at 1.5 gives 12 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
