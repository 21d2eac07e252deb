/*
 * A page and floor picker shown over PostDetailActivity that keeps no paging state of its own.
 * Every action reads the activity's totalPage, current and ppp fields, writes current (and
 * scrollToFloor for floor jumps), calls the activity's loadData and then asks the activity to hide
 * the picker. A six-column grid lists one cell per page, and two inputs allow jumping to a page
 * number or to a floor number. onAfterViews must run after the views are bound, since it casts the
 * host activity and wires the grid, the touch-to-close handler and the submit-button rules.
 */
package com.duowan.bbs.bbs.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.PostDetailActivity;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.library.util.UIUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "select_page_fragment")
public class SelectPageFragment extends BaseFragment {

    @ViewById
    FrameLayout rootView;
    @ViewById
    EditText pageEditText;
    @ViewById
    TextView submitTextView;
    @ViewById
    EditText floorEditText;
    @ViewById
    TextView floorSubmitTextView;
    @ViewById
    RecyclerView pageRecyclerView;

    PageItemAdapter pageItemAdapter;
    InputMethodManager inputMethodManager;
    /**
     * Host activity whose paging fields this fragment reads and writes; set in onAfterViews.
     */
    PostDetailActivity postDetailActivity;

    @AfterViews
    void onAfterViews() {
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        postDetailActivity = ((PostDetailActivity) getActivity());
        // Six page cells per row.
        pageRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 6, GridLayoutManager.VERTICAL, false));
        pageItemAdapter = new PageItemAdapter();
        pageRecyclerView.setAdapter(pageItemAdapter);
        pageRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.right = UIUtils.dip2px(12);
                outRect.left = UIUtils.dip2px(12);
                outRect.bottom = UIUtils.dip2px(16);
            }
        });
        // A touch-down that reaches the root closes the picker, and returning true claims that
        // gesture.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hide();
                    return true;
                }
                return false;
            }
        });

        pageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each submit button is enabled only while its own field holds text.
                submitTextView.setEnabled(!TextUtils.isEmpty(s));
            }
        });
        floorEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                floorSubmitTextView.setEnabled(!TextUtils.isEmpty(s));
            }
        });
    }

    /**
     * Converts a 1-based floor number into a page and a position on that page. With ppp 10, floor
     * 23 gives page (22 / 10) + 1 = 3 and floor (22 % 10) + 1 = 3 on it. A floor past the last
     * page shows a toast; either way the picker then closes.
     */
    @Click
    void floorSubmitTextView() {
        // A ppp of 0 would divide by zero below, so the click is ignored and the picker stays
        // open.
        if (postDetailActivity.ppp == 0) return;
        String stringNumber =  floorEditText.getText().toString();
        int number = Integer.valueOf(stringNumber);
        int current = (number - 1) / postDetailActivity.ppp + 1;
        int scrollToFloor = (number - 1) % postDetailActivity.ppp + 1;
        if (current > postDetailActivity.totalPage) {
            ToastUtils.showToast("超出楼层限制");
        } else {
            inputMethodManager.hideSoftInputFromWindow(floorEditText.getWindowToken(), 0);
            postDetailActivity.current = current;
            postDetailActivity.scrollToFloor = scrollToFloor;
            postDetailActivity.loadData();
        }
        hide();
    }

    /**
     * Accepts only 1..totalPage; an out-of-range number shows a toast and leaves the picker open
     * for another try.
     */
    @Click
    void submitTextView() {
        String inputString = pageEditText.getText().toString();
        int pageNo = Integer.valueOf(inputString);
        if (pageNo > 0 && pageNo <= postDetailActivity.totalPage) {
            inputMethodManager.hideSoftInputFromWindow(floorEditText.getWindowToken(), 0);
            postDetailActivity.current = pageNo;
            postDetailActivity.loadData();
            hide();
        } else {
            ToastUtils.showToast("页码必须在1~" + postDetailActivity.totalPage + "之间");
        }
    }


    /**
     * Steps one page back, refusing at page 1.
     */
    @Click
    void preTextView() {
        if (postDetailActivity.current > 1) {
            postDetailActivity.current--;
            postDetailActivity.loadData();
            hide();
        } else {
            ToastUtils.showToast("当前已经是第一页");
        }
    }


    @Click
    void closeTextView() {
        hide();
    }


    /**
     * Steps one page forward, refusing at totalPage.
     */
    @Click
    void nextTextView() {
        if (postDetailActivity.current < postDetailActivity.totalPage) {
            postDetailActivity.current++;
            postDetailActivity.loadData();
            hide();
        } else {
            ToastUtils.showToast("当前已经是最后一页");
        }
    }


    /**
     * One cell per page, with position 0 showing page 1; the cell for the activity's current page
     * is drawn selected.
     */
    private class PageItemAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            TextView view = new TextView(parent.getContext());
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(UIUtils.dip2px(33), UIUtils.dip2px(33));
            view.setLayoutParams(params);
            view.setGravity(Gravity.CENTER);
            ColorStateList csl = getResources().getColorStateList(R.color.page_item_text);
            view.setTextColor(csl);
            view.setBackgroundResource(R.drawable.page_item_selector);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            final int index = position + 1;
            holder.textView.setSelected(index == postDetailActivity.current);
            holder.textView.setText(index + "");
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the page already shown only closes the picker. Tapping any other
                    // page makes it current, re-binds the grid to move the highlight, and has the
                    // activity load it.
                    if (!v.isSelected()) {
                        postDetailActivity.current = index;
                        pageItemAdapter.notifyDataSetChanged();
                        postDetailActivity.loadData();
                    }
                    hide();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads totalPage on every call, so notifyDataSetChanged picks up a changed page
            // count.
            return postDetailActivity.totalPage;
        }
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }
    }

    /**
     * Closing is left to the host, so getActivity must be a PostDetailActivity here.
     */
    public void hide() {
        ((PostDetailActivity) getActivity()).hidePageFragment();
    }

}
