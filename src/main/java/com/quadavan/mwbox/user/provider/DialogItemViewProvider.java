/*
 * Supplies BottomDialog's rows. resId names the row layout and newInstance wraps a row view in a
 * ViewHolder. The holder's initView finds the text view and sets the click once, and toView sets
 * each row's text.
 */
package com.quadavan.mwbox.user.provider;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;
import com.quadavan.mwbox.user.view.BottomDialog;

/**
 * Binds DialogItem rows of BottomDialog; a tap reports the row's position to the listener.
 */
public class DialogItemViewProvider extends AbsItemViewProvider<DialogItem, DialogItemViewProvider.ViewHolder> {

    private BottomDialog.OnItemClickListener onItemClickListener;

    public DialogItemViewProvider(BottomDialog.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int resId() {
        return R.layout.box2_user_dialog_item;
    }

    @Override
    protected ViewHolder newInstance(View root) {
        return new ViewHolder(root);
    }

    public class ViewHolder extends AbsItemViewProvider.AbsViewHolder<DialogItem> {

        private TextView valueTv;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            valueTv = findView(R.id.valueTv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the row index in the array given to setItems.
                    int pos = getAdapterPosition();
                    // getAdapterPosition returns NO_POSITION while a row is being removed or not
                    // yet laid out, so such taps are dropped; with a null listener the rows do
                    // nothing.
                    if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(pos);
                    }
                }
            });
        }

        @Override
        public void toView(DialogItem data) {
            valueTv.setText(data.value);
        }
    }
}
