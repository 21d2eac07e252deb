/*
 * Shows a fixed add-picture tile in a multi-type list and forwards taps on it to one callback
 * given at construction. The tile is built in code rather than inflated. The binder itself handles
 * clicks for every tile it creates, so a tap carries no position or item.
 */
package com.duowan.bbs.bbs.binder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.bean.AddPic;

import me.drakeet.multitype.ItemViewBinder;

public class AddPicViewBinder extends ItemViewBinder<AddPic, AddPicViewBinder.ViewHolder> implements View.OnClickListener {

    OnClickListener onClickListener;

    public AddPicViewBinder(
            OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setImageResource(R.mipmap.input_add_pic);
        // Every tile shares this binder as its listener, so a null callback makes taps do nothing.
        imageView.setOnClickListener(this);
        return new ViewHolder(imageView);
    }

    /**
     * Nothing to bind here: the image is set once at creation and no field of the item is read.
     */
    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull AddPic item) {

    }

    @Override
    public void onClick(View v) {
        if(onClickListener!=null) {
            onClickListener.onClick();
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnClickListener{
        void onClick();
    }
}
