/*
 * Shows one author's header and a paged list of that author's videos. The list base class calls
 * onLoadData with a page cursor, and the fragment requests ten items for targetId through the API.
 * Each response first refreshes the header and is then handed back to the base class, which reads
 * the next-page cursor from it. The header is therefore rewritten on every page, not only the
 * first.
 */
package com.quadavan.mwbox.user.fragment;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.BaseListFragment;
import com.quadavan.library.net.response.BaseResponseDataSubscriber;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService;
import com.quadavan.mwbox.user.db.remote.UserInfoList;
import com.quadavan.mwbox.video.provider.VideoInfoProvider;
import com.quadavan.mwbox.video.response.VideoMainModel;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.author_creation_fragment)
public class AuthorCreationFragment extends BaseListFragment {

    /**
     * Supplied as a fragment argument and sent as the author id with every page request.
     */
    @FragmentArg
    long targetId;//频道ID

    @ViewById
    TextView name;

    @ViewById
    TextView desc;

    @ViewById
    SimpleDraweeView head;


    @Bean
    MApiService mApiService;


    @Override
    protected void onCreateRecyclerView(RecyclerView recyclerView) {

    }

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter adapter) {
        adapter.register(VideoMainModel.class, new VideoInfoProvider(0));
    }

    @Override
    protected void onLoadData(String page) {
        // A null page means the first load, which starts from cursor "0".
        if (page == null) {
            page = "0";
        }
        addSubscription(((MApi) mApiService.getApi())
                .getPodcastInfo(targetId, 10, page)
                .subscribe(new BaseResponseDataSubscriber<UserInfoList>() {
                    @Override
                    public void onEnd() {
                        mRefreshLayout.refreshComplete();
                    }

                    @Override
                    public void onDataResponse(UserInfoList result) {
                        initHeaderUI(result);
                        // The whole response goes to the base list because it implements
                        // ResponseItems.
                        refreshComplete(result);
                    }

                }));
    }

    void initHeaderUI(UserInfoList result) {
        // Without a podcast the header views keep whatever they showed before.
        if (result.podcast != null) {
            name.setText(result.podcast.name);
            head.setImageURI(result.podcast.avatar);
            desc.setText(result.podcast.text);
        }
    }

    @Click
    void back() {
        getActivity().finish();
    }

}
