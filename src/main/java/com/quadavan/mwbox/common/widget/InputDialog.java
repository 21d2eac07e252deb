/*
 * Wraps a Dialog holding a title, one text field and OK/Cancel buttons, and passes non-empty input
 * to a listener. The constructor builds and wires the whole dialog, and show displays it. OK with
 * text, or Cancel, dismisses the dialog and clears the field, so show and close do nothing
 * afterward and a new InputDialog is needed.
 */
package com.quadavan.mwbox.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quadavan.library.util.StringUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.mwbox.R;

public class InputDialog {
    private Dialog dialog;

    /**
     * isNumber must be non-null because it is unboxed at the input-type check. onClickListener
     * must be non-null for OK to work.
     */
    public InputDialog(Context context, String title, String hint,Boolean isNumber, OnInputClickListener onClickListener) {
        dialog = new Dialog(context, R.style.mwbox_dialog);
        dialog.setContentView(R.layout.personal_edittext_dialog);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.gravity = Gravity.CENTER;
        // Both dimensions use MATCH_PARENT, so the dialog window fills the screen and the layout
        // places its contents.
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(p);

        final EditText editText = (EditText) dialog.findViewById(R.id.edit);
        TextView titleTv = (TextView) dialog.findViewById(R.id.title);
        titleTv.setText(title);
        editText.setHint(hint);
        if (isNumber){
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input shows the hint as a toast and keeps the dialog open without calling
                // the listener.
                if (StringUtils.isEmpty(String.valueOf(editText.getText()))) {
                    ToastUtils.showToast(hint);
                } else {
                    // The listener runs before the dialog is dismissed.
                    onClickListener.onSubmit(editText.getText().toString());
                    dialog.dismiss();
                    // Clearing the reference turns later show and close calls into no-ops.
                    dialog = null;
                }
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog = null;
            }
        });
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Unlike the buttons, this keeps the reference, so show can display the same dialog again.
     */
    public void close() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public interface OnInputClickListener {
        public void onSubmit(String value);
    }
}
