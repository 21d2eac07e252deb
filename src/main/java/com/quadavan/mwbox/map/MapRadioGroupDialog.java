/*
 * Builds and shows a full-screen single-choice dialog from its constructor, one inflated row per
 * SortItem, with the row at selectIndex marked. Three fields hold the marked row's text, check
 * image and container. A click unmarks those, marks the tapped row, passes its item to the
 * listener and closes the dialog. show and dismiss check isShowing first, so repeated calls do
 * nothing.
 */
package com.quadavan.mwbox.map;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.bbs.bean.SortItem;
import com.duowan.bbs.common.widget.SortPopupWindow;
import com.quadavan.mwbox.R;

import java.util.ArrayList;

public class MapRadioGroupDialog {
    private Dialog dialog;
    private TextView textView;
    private ImageView iamgeView;
    private LinearLayout currentView;

    /**
     * A selectIndex outside 0 to size-1 marks no row, leaving the three fields null until the
     * first click.
     */
    public MapRadioGroupDialog(Context context, ArrayList<SortItem> dataList, int selectIndex, final SortPopupWindow.SortPopupWindowListener listener) {
        dialog = new Dialog(context, R.style.mwbox_dialog);
        dialog.setContentView(R.layout.select_dialog);
        // Gravity and both sizes are set to center and match parent, so the dialog fills the
        // screen.
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();//获取对话框当前的参数值
        p.gravity = Gravity.CENTER;
        p.height = ViewGroup.LayoutParams.MATCH_PARENT;
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(p);     //设置生效
        // The dialog is already visible before its rows are added, so calling show() right after
        // construction has no effect.
        dialog.show();

        LinearLayout contentLl = (LinearLayout) dialog.findViewById(R.id.contentLl);
        final int len = dataList.size();
        for (int i = 0; i < len; i++) {
            final SortItem item = dataList.get(i);
            // Inflating with a null parent means the row's root layout_ attributes from XML are
            // not applied.
            final LinearLayout itemView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.map_sort_item, null);
            final TextView text = (TextView) itemView.findViewById(R.id.text);
            final ImageView selectIv = (ImageView) itemView.findViewById(R.id.select);
            text.setText(item.name);
            // For example with four items and selectIndex 2, the third row shows its check image
            // and selected state while the others hide the image.
            if (i == selectIndex) {
                textView = text;
                iamgeView = selectIv;
                currentView = itemView;
                iamgeView.setVisibility(View.VISIBLE);
                textView.setSelected(true);
                currentView.setSelected(true);
            } else {
                selectIv.setVisibility(View.GONE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The image field is null only when no row was marked, and then the other two
                    // fields are null as well, so checking one covers all three.
                    if (iamgeView != null) {
                        iamgeView.setVisibility(View.GONE);
                        textView.setSelected(false);
                        currentView.setSelected(false);
                    }
                    // The final locals captured for this row make it the new marked row.
                    textView = text;
                    iamgeView = selectIv;
                    currentView = itemView;

                    iamgeView.setVisibility(View.VISIBLE);
                    textView.setSelected(true);
                    currentView.setSelected(true);
                    if (listener != null) {
                        listener.onClick(item);
                    }
                    // The dialog closes after every pick, so the new marking is seen only if
                    // show() is called again.
                    dismiss();
                }
            });

            contentLl.addView(itemView);
        }


        // The close control dismisses without calling the listener, so no item is reported.
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show() {
        if (dialog != null && !dialog.isShowing())
            dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

}
