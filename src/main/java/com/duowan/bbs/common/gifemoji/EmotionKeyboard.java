/*
 * Coordinates the soft keyboard with the panels shown in its place below the input box. Setup is a
 * builder chain started by with. build comes last because it sets the window's resize mode and
 * hides the panels and keyboard. Button and edit-text listeners switch between panel and keyboard:
 * they lock contentView to its current pixel height, then restore the saved height and weight
 * after UNLOCK_DELAY. getKeyBoardHeight sets the panel height and stores the last measured
 * keyboard height in SharedPreferences, so the value survives restarts.
 */
package com.duowan.bbs.common.gifemoji;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入框下方的面板（表情、更多）与软键盘之间的切换。
 * <p>
 * 面板都放在 inputContainer 里，同一时间只显示一个。点面板按钮：面板正显示则收起面板、弹出键盘；
 * 否则收起键盘、显示该面板。点输入框时收起面板、弹出键盘。切换时先锁住 content 的高度，避免
 * 页面跳动。面板高度取上次测到的键盘高度。
 * <p>
 * 用法：EmotionKeyboard.with(activity).setInputContainer(..).bindToContent(..)
 * .bindToEditText(..).bindToInputButton(button, layout).build()
 */
public class EmotionKeyboard {

    private static final String PREFERENCE_NAME = "EmotionKeyboard";
    private static final String KEY_SOFT_INPUT_HEIGHT = "soft_input_height";
    // 解锁 content 高度的延迟，等键盘或面板完成显示
    private static final int UNLOCK_DELAY = 200;

    private Activity activity;
    private InputMethodManager inputManager;
    private SharedPreferences preferences;
    private View inputContainer;
    private View contentView;
    /**
     * All bound inputs; lastFocusEditText is the first one bound until another is touched.
     */
    private final List<EditText> editTexts = new ArrayList<>();
    /**
     * Every panel bound through bindToInputButton; showLayout hides all but one, and hideLayout
     * hides all of them.
     */
    private final List<View> inputLayouts = new ArrayList<>();
    private EditText lastFocusEditText;
    // 切换时锁定 content 高度前的原始布局参数
    private boolean contentLocked;
    /**
     * These hold the values from before the lock; contentLocked makes a second lock keep them
     * rather than overwrite them with the locked height.
     */
    private int contentHeight;
    private float contentWeight;

    private EmotionKeyboard() {
    }

    public static EmotionKeyboard with(Activity activity) {
        EmotionKeyboard keyboard = new EmotionKeyboard();
        keyboard.activity = activity;
        keyboard.inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.preferences = activity.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return keyboard;
    }

    public EmotionKeyboard setInputContainer(View inputContainer) {
        this.inputContainer = inputContainer;
        return this;
    }

    public EmotionKeyboard bindToContent(View contentView) {
        this.contentView = contentView;
        return this;
    }

    public EmotionKeyboard bindToEditText(final EditText editText) {
        editTexts.add(editText);
        if (lastFocusEditText == null) {
            lastFocusEditText = editText;
        }
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acting only on ACTION_UP and returning false leaves the EditText's own touch
                // handling, such as focus and cursor placement, in place.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    lastFocusEditText = editText;
                    // With no panel open, the system shows the keyboard on its own.
                    if (hasInputLayoutShowing()) {
                        lockContentHeight();
                        hideLayout();
                        showSoftInput();
                        unlockContentHeightDelayed();
                    }
                }
                return false;
            }
        });
        return this;
    }

    /**
     * 点 button 在面板 layout 和软键盘之间切换。
     */
    public EmotionKeyboard bindToInputButton(View button, final View layout) {
        inputLayouts.add(layout);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown is true only when the layout and all its ancestors are visible, so a
                // panel inside a hidden container counts as closed.
                if (layout.isShown()) {
                    lockContentHeight();
                    hideLayout();
                    showSoftInput();
                    unlockContentHeightDelayed();
                } else if (isSoftInputShown()) {
                    lockContentHeight();
                    showLayout(layout);
                    unlockContentHeightDelayed();
                } else {
                    // Neither the keyboard nor a panel is open, so nothing shifts and no lock is
                    // needed.
                    showLayout(layout);
                }
            }
        });
        return this;
    }

    public EmotionKeyboard build() {
        // 键盘弹出时调整布局大小；开始时面板和键盘都收起
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // build runs after all binds, so every bound panel starts hidden.
        hideLayout();
        hideSoftInput();
        return this;
    }

    /**
     * 显示 layout 这个面板（其它面板隐藏），并收起键盘。
     */
    public void showLayout(View layout) {
        // Reading the height before hideSoftInput lets an open keyboard be measured and stored
        // first.
        int height = getKeyBoardHeight();
        // If no height has ever been stored, the container keeps its layout height.
        if (height > 0 && inputContainer != null) {
            ViewGroup.LayoutParams params = inputContainer.getLayoutParams();
            if (params != null) {
                params.height = height;
                inputContainer.setLayoutParams(params);
            }
        }
        hideSoftInput();
        for (View view : inputLayouts) {
            if (view != layout) {
                view.setVisibility(View.GONE);
            }
        }
        layout.setVisibility(View.VISIBLE);
        if (inputContainer != null) {
            inputContainer.setVisibility(View.VISIBLE);
        }
    }

    /** 隐藏面板，不弹键盘 */
    public void hideLayout() {
        if (inputContainer != null) {
            inputContainer.setVisibility(View.GONE);
        }
        for (View view : inputLayouts) {
            view.setVisibility(View.GONE);
        }
    }

    public boolean hasInputLayoutShowing() {
        return inputContainer != null && inputContainer.getVisibility() == View.VISIBLE;
    }

    public void hideSoftInput() {
        View focus = activity.getCurrentFocus();
        // Falls back to the last touched input when the window has no focused view.
        View target = focus != null ? focus : lastFocusEditText;
        if (target != null) {
            inputManager.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    private void showSoftInput() {
        final EditText editText = lastFocusEditText;
        if (editText == null) {
            return;
        }
        editText.requestFocus();
        // The show request is posted so it runs after the requestFocus call has been handled.
        editText.post(new Runnable() {
            @Override
            public void run() {
                inputManager.showSoftInput(editText, 0);
            }
        });
    }

    /**
     * 软键盘高度。键盘显示时取当前高度并记下；不显示时返回上次记下的高度，没有记录则为 0。
     */
    public int getKeyBoardHeight() {
        int height = currentSoftInputHeight();
        if (height > 0) {
            // Stored whenever the keyboard is measured, so a panel opened later without the
            // keyboard still gets its size.
            preferences.edit().putInt(KEY_SOFT_INPUT_HEIGHT, height).apply();
            return height;
        }
        // 0 until a keyboard has been seen; showLayout then leaves the container height unchanged.
        return preferences.getInt(KEY_SOFT_INPUT_HEIGHT, 0);
    }

    private boolean isSoftInputShown() {
        return currentSoftInputHeight() > 0;
    }

    /** 窗口底部被遮住的高度；超过屏幕高度 1/4 才算键盘，否则为 0（导航栏等） */
    private int currentSoftInputHeight() {
        View decorView = activity.getWindow().getDecorView();
        Rect r = new Rect();
        decorView.getWindowVisibleDisplayFrame(r);
        int rootHeight = decorView.getRootView().getHeight();
        // Example: a 1920-pixel root with visible bottom 1100 hides 820, which is above 480, so
        // 820 counts as the keyboard; a 126-pixel navigation bar stays below 480 and gives 0.
        int hidden = rootHeight - r.bottom;
        return hidden > rootHeight / 4 ? hidden : 0;
    }

    private void lockContentHeight() {
        if (contentView == null || contentLocked) {
            return;
        }
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        contentHeight = params.height;
        // The weight is saved and zeroed as well, because a non-zero weight would still resize the
        // view despite the fixed height.
        contentWeight = params instanceof LinearLayout.LayoutParams ? ((LinearLayout.LayoutParams) params).weight : 0f;
        // Fixing the current pixel height keeps the content still while the window resizes for the
        // keyboard.
        params.height = contentView.getHeight();
        if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).weight = 0f;
        }
        contentView.setLayoutParams(params);
        contentLocked = true;
    }

    /** 恢复 content 原来的高度和权重 */
    private void unlockContentHeightDelayed() {
        if (contentView == null) {
            return;
        }
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With several delayed runs from quick taps, only the first one restores; the
                // later ones find the content already unlocked.
                if (!contentLocked) {
                    return;
                }
                ViewGroup.LayoutParams params = contentView.getLayoutParams();
                // Restores the height and weight from before the lock, such as MATCH_PARENT, or 0
                // with a weight.
                params.height = contentHeight;
                if (params instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) params).weight = contentWeight;
                }
                contentView.setLayoutParams(params);
                contentLocked = false;
            }
        }, UNLOCK_DELAY);
    }
}
