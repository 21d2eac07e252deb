/*
 * Shows drafts saved as a JSON string in DraftPrefs_ and lets the user either open one or select
 * and delete several in edit mode. onAfterViews reads draftList, parses it with Gson into list,
 * and list backs the adapter directly. The editing flag is mirrored in the edit button's selected
 * state and in draftViewBinder. It decides whether a row tap toggles selection or offers to open
 * the draft. Deletions are written straight back to the preference.
 */
package com.duowan.bbs.bbs;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.bean.Draft;
import com.duowan.bbs.bbs.binder.DraftViewBinder;
import com.duowan.bbs.bbs.response.ForumDisplayVar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.util.UIUtils;

import java.util.ArrayList;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(resName = "draft_list_activity")
public class DraftListActivity extends BaseActivity implements DraftViewBinder.OnItemClickListener {

    public static final String DRAFT_EXTRA = "draft_extra";
    public static final int FROM_DRAFT = 124;

    @Pref
    DraftPrefs_ draftPrefs;

    @ViewById
    TextView editTextView;
    @ViewById
    TextView selectedCountTextView;
    @ViewById
    RecyclerView recyclerView;
    @ViewById
    View actionLayout;

    @Extra
    boolean mustSetPostType;

    @Extra
    ArrayList<ForumDisplayVar.TypeItem> types;
    @Extra
    int fid;

    MultiTypeAdapter multiTypeAdapter;
    DraftViewBinder draftViewBinder;
    Gson gson;
    ArrayList<Draft> list;
    boolean editing;

    @AfterViews
    void onAfterViews() {
        gson = new Gson();
        // An empty string, the field's default, means nothing is saved yet, so a fresh list is
        // used instead of parsing.
        String draftString = draftPrefs.draftList().get();
        if (!TextUtils.isEmpty(draftString)) {
            // The anonymous TypeToken subclass keeps the generic ArrayList<Draft> type so Gson
            // builds Draft objects.
            list = gson.fromJson(draftString, new TypeToken<ArrayList<Draft>>() {
            }.getType());
        } else {
            list = new ArrayList<>();
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        final Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.divider));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = getResources().getDimensionPixelSize(R.dimen.divider);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View view = parent.getChildAt(i);
                    // 在每一项下方画分隔线
                    c.drawRect(UIUtils.dip2px(12), view.getBottom(),
                            parent.getWidth() - UIUtils.dip2px(12), view.getBottom() + getResources().getDimensionPixelSize(R.dimen.divider), paint);
                }
            }
        });

        // The adapter shares list, so removals and selection changes appear after
        // notifyDataSetChanged.
        multiTypeAdapter = new MultiTypeAdapter(list);
        draftViewBinder = new DraftViewBinder(this);
        multiTypeAdapter.register(Draft.class, draftViewBinder);
        recyclerView.setAdapter(multiTypeAdapter);
    }

    @Click
    void backImageView() {
        onBackPressed();
    }

    @Click
    void selectAllTextView() {
        // Marks every draft selected in memory only; nothing is saved until deleteTextView.
        for (Draft item : list) {
            item.selected = true;
        }

        multiTypeAdapter.notifyDataSetChanged();
    }

    @Click
    void deleteTextView() {
        // Walking backwards keeps unvisited indices valid after each remove; e.g. with 3 drafts
        // where 0 and 1 are selected, index 1 goes first, then index 0, leaving the former index
        // 2.
        for (int i = list.size() - 1; i >= 0; i--) {
            Draft item = list.get(i);
            if (item.selected) {
                list.remove(i);
            }
        }
        // Stores the remaining list as JSON, replacing the previous value.
        draftPrefs.draftList().put(gson.toJson(list));
        multiTypeAdapter.notifyDataSetChanged();
    }


    @Click
    void editTextView() {
        // The button's selected state is flipped to enter or leave edit mode, and every selection
        // is cleared either way, so leaving edit mode forgets the choices.
        editing = !editTextView.isSelected();
        editTextView.setSelected(editing);
        draftViewBinder.editing = editing;

        for (Draft item : list) {
            item.selected = false;
        }
        actionLayout.setVisibility(editing ? View.VISIBLE : View.GONE);
        multiTypeAdapter.notifyDataSetChanged();
        editTextView.setText(editing ? "完成" : "编辑");
    }

    @Override
    public void onItemClick(int position) {
        Draft item = list.get(position);
        // In edit mode a tap only toggles that draft's selection.
        if (editing) {
            item.selected = !item.selected;
            multiTypeAdapter.notifyDataSetChanged();
        } else {
            // Otherwise a confirmation dialog is shown; confirming returns the Draft under
            // DRAFT_EXTRA with RESULT_OK and closes the screen, declining just dismisses it.
            new AlertDialog.Builder(this).setMessage("打开此草稿将放弃已经编辑的内容")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent data = new Intent();
                            data.putExtra(DRAFT_EXTRA, item);
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    })
                    .setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    }).show();

        }
    }
}
