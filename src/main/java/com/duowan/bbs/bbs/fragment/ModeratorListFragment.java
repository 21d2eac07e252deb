/*
 * Shows the moderators of the forum given by the fid argument as a vertical list with inset
 * dividers. onLoadData fetches the whole list and replaces the contents of items, then refreshes
 * the adapter. The morePage argument is not used, so every load replaces the list instead of
 * appending. registerRecyclerViewType sets the layout manager, divider decoration and Moderator
 * binder.
 */
package com.duowan.bbs.bbs.fragment;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.bean.Moderator;
import com.duowan.bbs.bbs.binder.ModeratorViewBinder;
import com.duowan.bbs.bbs.response.ModeratorsVar;
import com.duowan.bbs.common.BBsBaseListFragment;
import com.duowan.bbs.common.base.Api;
import com.duowan.bbs.common.base.ApiService;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.util.UIUtils;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EFragment(resName = "base_list")
public class ModeratorListFragment extends BBsBaseListFragment {
    @FragmentArg
    int fid;

    @Bean
    ApiService apiService;

    @Override
    protected void onLoadData(String morePage) {
        Subscription s = ((Api) apiService.getApi())
                .getModeratorList(fid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseResponseDataSubscriber<ModeratorsVar>() {
                    @Override
                    public void onDataResponse(HttpResponse<ModeratorsVar> response) {
                        // Clears before adding, so each response fully replaces what was shown.
                        items.clear();
                        items.addAll(response.Variables.moderators);
                        multiTypeAdapter.notifyDataSetChanged();
                    }
                });
        addSubscription(s);
    }

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter multiTypeAdapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // Created once and captured by the decoration, so each onDraw pass reuses the same paint.
        final Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.divider));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Reserves a gap one divider tall below every child; onDraw paints into that gap.
                outRect.bottom = getResources().getDimensionPixelSize(R.dimen.divider);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    // Fills each child's bottom gap, inset by UIUtils.dip2px(12) from both sides
                    // of the list.
                    c.drawRect(UIUtils.dip2px(12), child.getBottom(), parent.getWidth() - UIUtils.dip2px(12), child.getBottom() + getResources().getDimensionPixelSize(R.dimen.divider), paint);
                }
            }
        });
        // Each Moderator item is rendered by ModeratorViewBinder.
        multiTypeAdapter.register(Moderator.class, new ModeratorViewBinder());
    }
}
