/*
 * Shows a full-screen masked popup holding one text item and reports a tap on that item to an
 * OnDeleteListener. show inflates a fresh content view each time but reuses a single PopupWindow
 * built on first use. Any tap on the content closes the popup, and only a tap on the text item
 * also calls onDelete.
 */
package com.duowan.bbs.user;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.bbs.R;

public class DeletePopupMenu implements View.OnClickListener {

    /**
     * Created lazily by the first show and reused afterwards, so size, background and dismiss
     * listener are configured once.
     */
    private PopupWindow mPopupWindow;

    private final Context mContext;
    private final OnDeleteListener mListener;
    private final PopupWindow.OnDismissListener mDismissListener;
    private String deleteText;

    public interface OnDeleteListener {
        void onDelete();
    }

    public DeletePopupMenu(Context context, String text, OnDeleteListener listener,
            PopupWindow.OnDismissListener dismissListener) {
        this.mContext = context;
        this.mListener = listener;
        this.mDismissListener = dismissListener;
        deleteText = text;
    }

    @Override
    public void onClick(View v) {
        // Dismisses before dispatching so the popup is closing when onDelete runs; a tap on the
        // surrounding view only closes it.
        dismiss();

        final int i = v.getId();
        if (i == R.id.tv_text) {
            if (mListener != null) {
                mListener.onDelete();
            }
        }
    }

    public void show() {
        // Closes a showing popup first, so repeated show calls replace the content instead of
        // stacking windows.
        dismiss();

        final LayoutInflater mInflater = LayoutInflater.from(mContext);
        View mDeletePopupView = mInflater.inflate(
                R.layout.delete_popup_menu, null, false);
        // A tap on the masked area outside the text item reaches onClick and just dismisses.
        mDeletePopupView.setOnClickListener(this);
        mDeletePopupView.findViewById(R.id.tv_text).setOnClickListener(this);
        ((TextView) mDeletePopupView.findViewById(R.id.tv_text)).setText(deleteText);

        if (mPopupWindow == null) {
            // build popupWindow
            mPopupWindow = new PopupWindow(mContext);
            mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.mask)));
            // Focusable plus outside-touchable lets back presses and outside taps close the popup,
            // which then calls mDismissListener.
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setOnDismissListener(mDismissListener);
        }
        mPopupWindow.setContentView(mDeletePopupView);

        // show popupWindow
        mPopupWindow.showAtLocation(((Activity) mContext).getWindow()
                .getDecorView(), Gravity.TOP | Gravity.LEFT, 0, 0);
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }

    }

}
