/*
 * Binds the forums of a sub-section menu as selectable text rows and reports taps to every
 * listener registered on the binder. The holder is an inner class so that its click handler can
 * reach the binder's listener list. Listeners are called in the order they were added, each with
 * the adapter position of the tapped row.
 */
package com.duowan.bbs.bbs.binder;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.response.ForumDisplayVar;
import com.duowan.bbs.bbs.widget.ChildSectionMenu.OnSelectListener;
import com.duowan.bbs.common.base.BaseBinder;

import java.util.ArrayList;
import java.util.List;

public class ChildSectionViewBinder extends BaseBinder<ForumDisplayVar.Forum, BaseBinder.ViewHolder> {

    /**
     * Nothing ever removes entries, so adding the same listener twice makes it run twice per tap.
     */
    private List<OnSelectListener> listeners = new ArrayList<>();

    public void addOnSelectListener(OnSelectListener onSelectListener){
        listeners.add(onSelectListener);
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {

        View root = inflater.inflate(R.layout.child_section_menu_item, parent, false);
        return new ViewHolder(root);
    }

    class ViewHolder extends BaseBinder.ViewHolder<ForumDisplayVar.Forum> implements View.OnClickListener{
        TextView textView = f(R.id.textView);

        ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        public void bindData(ForumDisplayVar.Forum data){
            super.bindData(data);
            textView.setText(data.name);
            // The highlight follows the item's selected flag, so it changes only when items are
            // updated and rebound.
            textView.setSelected(data.selected);
        }

        @Override
        public void onClick(View v) {
            for (OnSelectListener listener : listeners) {
                listener.onSelect(getAdapterPosition());
            }
        }
    }
}
