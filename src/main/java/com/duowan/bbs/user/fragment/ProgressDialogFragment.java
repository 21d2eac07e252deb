/*
 * Shows a blocking progress dialog as a DialogFragment. newInstance makes it non-cancelable,
 * onCreateDialog builds an indeterminate ProgressDialog with the loading text, and showDialog adds
 * it through the activity's support fragment manager.
 */
package com.duowan.bbs.user.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.duowan.bbs.R;

/**
 * 请求进行中的等待框，不可取消，由调用方在请求结束后 dismissAllowingStateLoss。
 */
public class ProgressDialogFragment extends DialogFragment {

    private static final String TAG = "ProgressDialogFragment";

    public static ProgressDialogFragment newInstance() {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        // Set on the fragment rather than the dialog, so the dialog it builds ignores the back key
        // and outside taps.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.progress_dialog_loading));
        // An indeterminate spinner, since no progress amount is ever reported.
        dialog.setIndeterminate(true);
        return dialog;
    }

    public void showDialog(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), TAG);
    }
}
