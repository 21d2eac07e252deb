/*
 * Shows a list of UserRenwuResponse items under a header that reports progress counts. Each load
 * resets the application-wide curValue and maxValue, then fetches the full list from RWApi. It
 * counts entries with status 4 into curValue and stores the list size in maxValue, then hands the
 * list to refreshComplete and the counts to the header. The header is created in onAdapter, and
 * its back action finishes the host activity.
 */
package com.quadavan.mwbox.user.fragment;

import android.support.v7.widget.RecyclerView;

import com.duowan.bbs.common.base.RWApi;
import com.duowan.bbs.common.base.RWApiService_;
import com.duowan.bbs.user.db.UserRenwuResponse;
import com.quadavan.library.BaseListFragment;
import com.quadavan.library.net.response.BaseResponseDataSubscriber;
import com.quadavan.library.net.response.ResponseItems;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.mwbox.MwBoxApplication;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.user.provider.UserRenwuProvider;
import com.quadavan.mwbox.user.view.UserRenwuHeader;
import com.quadavan.mwbox.user.view.UserRenwuHeader_;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.base_list)
public class UserRenwuFragment extends BaseListFragment {
    @AfterViews
    void onAfterViews() {

    }

    @Override
    protected void onCreateRecyclerView(RecyclerView mRecyclerView) {

    }

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter mAdapter) {
        mAdapter.register(UserRenwuResponse.class, new UserRenwuProvider());
    }

    /**
     * The page argument is not used; the whole list is fetched each time and hasMore is always
     * false.
     */
    @Override
    protected void onLoadData(String page) {
        // Both counters are reset before the request so that reloads do not accumulate counts. If
        // the response is null they stay at 0 and 1.
        MwBoxApplication.getInstance().curValue = 0;
        MwBoxApplication.getInstance().maxValue = 1;
        ((RWApi) RWApiService_.getInstance_(getContext()).getApi()).getRenWuList().subscribe(new BaseResponseDataSubscriber<ArrayList<UserRenwuResponse>>() {
            @Override
            public void onDataResponse(final ArrayList<UserRenwuResponse> t) {
                if (t != null) {
                    // Example: 5 items, 2 of them with status 4, leave maxValue 5 and curValue 2,
                    // and the header then shows 2 and 5.
                    MwBoxApplication.getInstance().maxValue = t.size();
                    for (int i=0;i<MwBoxApplication.getInstance().maxValue;i++) {
                        UserRenwuResponse response = t.get(i);
                        if (response.status == 4) {
                            MwBoxApplication.getInstance().curValue++;
                        }
                    }
                }
                refreshComplete(new ResponseItems() {
                    @Override
                    public List getItems() {
                        return t;
                    }

                    @Override
                    public boolean hasMore() {
                        return false;
                    }

                    @Override
                    public String getMorePage() {
                        return null;
                    }
                });
                // header is assigned only in onAdapter, so the update is skipped while it is still
                // null.
                if (header != null) {
                    header.onRefresh(MwBoxApplication.getInstance().curValue, MwBoxApplication.getInstance().maxValue);
                }
            }
        });
    }

    UserRenwuHeader header;
    @Override
    protected void onAdapter(WrapAdapter adapter) {
        super.onAdapter(adapter);
        // Built with the RecyclerView's context and added to the adapter as a header, so it
        // scrolls with the list rows.
        header = UserRenwuHeader_.build(recyclerView.getContext(), new UserRenwuHeader.OnBackListener() {
            @Override
            public void onBack() {
                getActivity().finish();
            }
        });
        adapter.addHeader(header);
    }
}
