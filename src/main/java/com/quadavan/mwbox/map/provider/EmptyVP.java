/*
 * Renders an EmptyContent placeholder row from a layout chosen at construction, by default
 * base__default_placeholder_empty. The holder finds the image and text views once in initView.
 * toView then copies the content's image and text onto them, skipping any value that is unset.
 */
package com.quadavan.mwbox.map.provider;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;

/**
 * 空视图
 */
public class EmptyVP extends AbsItemViewProvider<EmptyContent, EmptyVP.ViewHolder> {

    int resId = R.layout.base__default_placeholder_empty;

    public EmptyVP() {
    }

    /**
     * The supplied layout must contain state_image, since toView sets it whenever imageId is
     * nonzero; state_text may be absent.
     */
    public EmptyVP(int resId) {
        this.resId = resId;
    }

    @Override
    public int resId() {
        return resId;
    }

    @Override
    protected ViewHolder newInstance(View root) {
        return new ViewHolder(root);
    }

    public class ViewHolder extends AbsItemViewProvider.AbsViewHolder<EmptyContent> {
        ImageView state_image;
        TextView state_text;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            state_image = (ImageView) findView(R.id.state_image);
            state_text = (TextView)findView(R.id.state_text);
            if(state_text!=null){
                // When the layout has a text view, the row shrinks to its content height instead
                // of the layout's own height.
                itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            itemView.setClickable(false);
        }

        @Override
        public void toView(EmptyContent data) {
            // An imageId of 0 keeps whatever image the layout declares.
            if(data.imageId!=0) {
                state_image.setImageResource(data.imageId);
            }
            if(state_text!=null && !TextUtils.isEmpty(data.text)) {
                state_text.setText(String.valueOf(data.text));
            }
        }
    }
}
