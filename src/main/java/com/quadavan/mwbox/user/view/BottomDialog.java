/*
 * Bottom sheet dialog that shows a vertical list of string choices and an optional text button.
 * The constructor inflates the layout and gives the list a vertical linear layout manager, so the
 * setters work any time after construction. setItems wraps each string in a DialogItem and
 * installs a MultiTypeAdapter whose provider receives the click listener, and setSubmitButton
 * shows or hides the button.
 */
package com.quadavan.mwbox.user.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.github.priratix.recycleritemdecoration.ItemDecorations;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.user.provider.DialogItem;
import com.quadavan.mwbox.user.provider.DialogItemViewProvider;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

public class BottomDialog extends BottomSheetDialog{
    /**
     * Callback for a tapped row. pos is the row index, which matches the array index because rows
     * keep the array's order.
     */
    public interface OnItemClickListener{
        void onItemClick(int pos);
    }

    private TextView submit;
    private RecyclerView recyclerView;
    public BottomDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.user_layout_dialog);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        submit = (TextView) findViewById(R.id.submit);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * A null array leaves the current list as it is. Each call builds a fresh adapter from the
     * array, so an empty array shows an empty list.
     */
    public  void setItems(String[] items, OnItemClickListener onItemClickListener){
        if(items == null){
            return;
        }
        List<DialogItem> list = new ArrayList<>();
        // One DialogItem per string, in array order, with duplicates kept as separate rows.
        for(String item: items){
            DialogItem dialogItem = new DialogItem();
            dialogItem.value = item;
            list.add(dialogItem);
        }
        MultiTypeAdapter adapter = new MultiTypeAdapter(list);
        adapter.register(DialogItem.class, new DialogItemViewProvider(onItemClickListener));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(
                ItemDecorations.vertical(recyclerView.getContext())
                        .type(0,R.drawable.divider_vertical_margin_left_right_10)
                        .create());
    }

    /**
     * Overload whose click only dismisses the dialog.
     */
    public  void setSubmitButton(String text){
        setSubmitButton(text, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public  void setSubmitButton(String text,View.OnClickListener clickListener){

        // TextUtils.isEmpty treats both null and "" as empty. GONE removes the button from the
        // layout, and no listener is attached in that case.
        if(TextUtils.isEmpty(text)){
            submit.setVisibility(View.GONE);
        }else {
            submit.setVisibility(View.VISIBLE);
            submit.setText(text);
            submit.setOnClickListener(clickListener);
        }
    }
}
