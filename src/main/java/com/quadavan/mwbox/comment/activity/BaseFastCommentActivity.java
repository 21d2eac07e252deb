/*
 * Base for the bottom input sheets used to write comments and replies. The sheet opens with the
 * keyboard up, restores a saved draft into the input box, fades in a backdrop, and closes when the
 * backdrop is tapped or the keyboard is dismissed. Subclasses supply getDraft and the submit
 * click, and read the shared mDraftdb and isPost in onDestroy to save or clear the draft. Once the
 * views are bound, the draft store is built first, then the input is filled, then keyboard
 * tracking starts, and finally the subclass hook runs.
 */
package com.quadavan.mwbox.comment.activity;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavan.library.BaseActivity;
import com.quadavan.library.util.UIUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.comment.db.DraftDbUtils;
import com.quadavan.mwbox.comment.db.local.CommentDraft;
import com.quadavan.mwbox.common.base.MApiService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

@EActivity
public abstract class BaseFastCommentActivity extends BaseActivity {

    /**
     * Subclasses set this once a post gets a response. Their onDestroy clears the draft when it is
     * true and saves the input otherwise.
     */
    boolean isPost = false;

    @Extra
    String replyHint;

    @ViewById
    LinearLayout bottomLl;
    @Bean
    MApiService mApiService;

    @ViewById
    View outsideV;

    @ViewById
    View rootLl;

    @ViewById
    EditText inputEt;

    @ViewById
    TextView submitTv;
    @SystemService
    InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21 and above, the window is laid out behind transparent status and navigation
        // bars.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(Integer.MIN_VALUE);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        // Keeps the keyboard shown when the window opens, and pans the content rather than
        // resizing it.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    DraftDbUtils mDraftdb;

    /**
     * Empty hook that runs last in doAfterViews, after the draft store and the input are ready.
     */
    void doBaseAfterViews() {

    }

    @AfterViews
    void doAfterViews() {
        // Must run before initInput, because the subclasses' getDraft reads mDraftdb.
        mDraftdb = new DraftDbUtils(this);
        initInput();
        setSoftInput();
        doBaseAfterViews();
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        showBackground();
    }

    public void initInput() {
        CommentDraft draft = getDraft();
        String draftContent = "";
        if (draft != null && !TextUtils.isEmpty(draft.content)) {
            draftContent = draft.content;
        }
        // A missing or empty draft leaves the box empty and submit disabled until the user types.
        if (TextUtils.isEmpty(draftContent)) {
            submitTv.setEnabled(false);
        } else {
            inputEt.setText(draftContent);
            submitTv.setEnabled(true);
        }

        if (!TextUtils.isEmpty(replyHint))
            inputEt.setHint(replyHint);

        if (!TextUtils.isEmpty(inputEt.getText().toString())) {
            inputEt.setSelection(inputEt.length());
        }
        inputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables submit, including text that is only spaces.
                submitTv.setEnabled(s.length() > 0);
            }
        });
    }

    /**
     * Keyboard state for the layout listener: -1 not seen yet, 1 shown, 0 hidden, 2 set by
     * onPause.
     */
    int keyStatus = -1;

    void setSoftInput() {
        inputEt.requestFocus();
        rootLl.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        rootLl.getWindowVisibleDisplayFrame(r);

                        int screenHeight = UIUtils.screenHeight;
                        // A visible frame that reaches the screen height means the keyboard is
                        // hidden. Hiding after the keyboard was shown (state 1) closes the sheet,
                        // so dismissing the keyboard also dismisses the sheet. From -1 or 2, the
                        // listener only records 0.
                        if (screenHeight == r.bottom) {
                            ObjectAnimator alpha = ObjectAnimator.ofFloat(rootLl, "translationY",
                                    0f);
                            alpha.setDuration(10);
                            alpha.setInterpolator(new LinearInterpolator());
                            alpha.start();
                            if (keyStatus == 1)
                                onBackPressed();
                            keyStatus = 0;
                        } else {
                            ObjectAnimator alpha = ObjectAnimator.ofFloat(rootLl, "translationY",
                                    -UIUtils.dip2px(8));
                            alpha.setDuration(10);
                            alpha.setInterpolator(new LinearInterpolator());
                            alpha.start();
                            // After onPause, the first shown layout does not set 1. A keyboard
                            // hidden after returning therefore does not close the sheet until it
                            // has opened again.
                            if (keyStatus != 2) {
                                keyStatus = 1;
                            }
                        }
                    }
                });

    }

    void showBackground() {
        // The backdrop becomes visible only when the 250 ms fade ends.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        anim.setDuration(250);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                outsideV.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        outsideV.startAnimation(anim);
    }

    void hideBackground() {
        outsideV.setVisibility(View.INVISIBLE);
    }

    public abstract CommentDraft getDraft();

    @Click
    void outsideV() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        try {
            hideBackground();
            super.onBackPressed();
            overridePendingTransition(R.anim.nothing, R.anim.slide_out_bottom);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPause() {
        // Marks the pause so that a keyboard closing while the screen is left does not trigger
        // onBackPressed.
        keyStatus = 2;
        super.onPause();
    }
}
