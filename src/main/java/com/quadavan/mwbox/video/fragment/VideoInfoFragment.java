/*
 * Shows one video's details as a list header above a list of recommended videos. onAdapter
 * inflates the header, binds its views into fields and routes their clicks to onClick, and
 * initView fills those views from the videoMainModel argument. Header clicks open the author's
 * page, start a download, or open the tag screen for more videos. The author and download actions
 * require login, and each action logs a StatisticsManager event when it goes through.
 */
package com.quadavan.mwbox.video.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.BaseListFragment;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.net.response.NothingSubscriberBase;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.library.util.FormatUtils;
import com.quadavan.library.util.StringUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.mwbox.MwBoxApplication;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.common.MwBoxApi;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService;
import com.quadavan.mwbox.download.DownloadManager;
import com.quadavan.mwbox.user.AuthorCreationActivity_;
import com.quadavan.mwbox.video.VideoTagActivity_;
import com.quadavan.mwbox.video.provider.VideoInfoProvider;
import com.quadavan.mwbox.video.response.GetVideoList;
import com.quadavan.mwbox.video.response.VideoMainModel;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

import rx.Subscriber;

@EFragment(R.layout.base_list)
public class VideoInfoFragment extends BaseListFragment implements View.OnClickListener {
    @FragmentArg
    VideoMainModel videoMainModel;

    /**
     * Header views, found in onAdapter; they are null until onAdapter has run.
     */
    TextView name;
    SimpleDraweeView head;
    TextView desc;
    TextView time;


    @Bean
    MApiService mApiService;

    @Override
    protected void onCreateRecyclerView(RecyclerView recyclerView) {
    }

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter multiTypeAdapter) {
        // Every recommended item is a VideoMainModel drawn by a VideoInfoProvider constructed with
        // 0.
        multiTypeAdapter.register(VideoMainModel.class, new VideoInfoProvider(0));
    }

    @Override
    protected void onLoadData(String morePage) {
        // onDataResponse only defers to ResponseSubscriber; morePage is not passed on, so each
        // load asks for the same recommendation list.
        Subscriber<HttpResponse<GetVideoList>> subscriber = new ResponseSubscriber<GetVideoList>() {
            @Override
            public void onDataResponse(GetVideoList response) {
                super.onDataResponse(response);
            }
        };
        // Registered before subscribing, so the subscription is tracked from the moment the
        // request starts.
        addSubscription(subscriber);
        //获取APP推荐视频列表
        ((MApi) mApiService.getApi()).getVideoRecommend().subscribe(subscriber);

    }

    @Override
    protected void onAdapter(WrapAdapter adapter) {
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.video_info_header, null);
        name = (TextView) headView.findViewById(R.id.name);
        desc = (TextView) headView.findViewById(R.id.desc);
        time = (TextView) headView.findViewById(R.id.time);
        head = (SimpleDraweeView) headView.findViewById(R.id.head);

        TextView downloadTv = (TextView) headView.findViewById(R.id.downloadTv);
        headView.findViewById(R.id.moreFl).setOnClickListener(this);
        downloadTv.setOnClickListener(this);
        headView.findViewById(R.id.head).setOnClickListener(this);
        headView.findViewById(R.id.name).setOnClickListener(this);

        adapter.addHeader(headView);
    }

    @AfterViews
    void onAfterViews() {
        initView();
    }


    private void initView() {
        mRefreshLayout.setEnabled(false);
        // Stops early if the argument or its video is missing, or if onAdapter has not yet bound
        // the header views.
        if (videoMainModel == null || name == null || videoMainModel.video == null) {
            return;
        }
        if (videoMainModel.podcast != null) {
            name.setText(videoMainModel.podcast.name);
            head.setImageURI(videoMainModel.podcast.avatar);
        }
        // An empty intro leaves the desc view's text as the layout set it.
        if (!StringUtils.isEmpty(videoMainModel.video.intro))
            desc.setText(String.format("简介：%s", videoMainModel.video.intro));

        time.setText(FormatUtils.getFormat(videoMainModel.video.publishTime));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head:
            case R.id.name:
                head();
                break;
            case R.id.downloadTv:
                downloadLl();
                break;
            case R.id.moreFl:
                moreFl();
                break;
        }
    }

    void moreFl() {
        // Opens the tag screen with id -1, which VideoTagActivity hands on to its
        // VideoTypeFragment.
        VideoTagActivity_.intent(this).id(-1).start();
        StatisticsManager.onEvent(getContext(), "video-recommend2");
    }

    void downloadLl() {
        // Login is checked first: a logged-out user is sent to login and nothing else happens,
        // even when there is no video.
        if (!MwBoxApi.isLogin(getContext())) {
            ToastUtils.showToast("请先登录");
            MwBoxApi.toLogin(getContext());
            return;
        }
        if (videoMainModel == null || videoMainModel.video == null) {
            return;
        }
        // Both the status lookup and the download are keyed by the video's default URL.
        final int status = DownloadManager.getImpl().getStatus(videoMainModel.video.getDefaultUrl());
        // Status -3 or an already downloaded URL gives the already-downloaded toast, and status 3
        // gives the in-progress toast. Otherwise the download starts only when
        // MwBoxApplication.isWriteExteranl is true; if it is false, the R.string.tips toast shows.
        if (status != -3 && !DownloadManager.getImpl().isDownloaded(videoMainModel.video.getDefaultUrl())) {
            if (status == 3) {
                ToastUtils.showToast("正在下载中");
            } else if (!MwBoxApplication.isWriteExteranl) {
                ToastUtils.showToast(getResources().getString(R.string.tips));
            } else {
                ToastUtils.showToast("开始下载，请在我的→视频下载中查看详情");
                // The download is queued, the server count is raised through addVideoCount(id, 5)
                // with its reply discarded by NothingSubscriberBase, and the event is logged.
                DownloadManager.getImpl().downloadVideo(videoMainModel.id, videoMainModel.video.getDefaultUrl(), videoMainModel.title, videoMainModel.cover, videoMainModel.len);
                ((MApi) mApiService.getApi()).addVideoCount(videoMainModel.id, 5).subscribe(new NothingSubscriberBase());//下载视频
                StatisticsManager.onEvent(getContext(), "video-download");
            }
        } else {
            ToastUtils.showToast("该视频已经下载");
        }
    }

    void head() {
        // Does nothing without a podcast; when logged out it only opens login and logs no event.
        if (videoMainModel.podcast != null) {
            if (!MwBoxApi.isLogin(getContext())) {
                MwBoxApi.toLogin(getContext());
            } else {
                // The author's page is opened by the podcast's yyuid with isPodcast set.
                AuthorCreationActivity_
                        .intent(VideoInfoFragment.this)
                        .targetId(videoMainModel.podcast.yyuid)
                        .isPodcast(true)
                        .start();
                StatisticsManager.onEvent(getContext(), "video-up");
            }
        }
    }
}
