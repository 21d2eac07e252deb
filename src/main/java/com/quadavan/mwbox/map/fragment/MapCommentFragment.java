/*
 * Paged comment list for either a map (mapResponse) or a video (videoMainModel). The target picks
 * the type code, 3 for a map and 1 for a video, used for the item provider, API requests and the
 * comment composer. onAdapter builds a list header with map details (maps only), a total-count
 * label and a sort popup that switches between hot and latest ordering and reloads. onLoadData
 * asks for pages of 10 from the hot or latest endpoint, depending on isHotList, and updates the
 * count labels, empty view and a VideoInfoActivity host. New-comment and reply events reload the
 * list; tapping editText opens the composer for the current target. With neither target set, no
 * item type is registered and no request is made.
 */
package com.quadavan.mwbox.map.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.bbs.bean.SortItem;
import com.duowan.bbs.common.widget.SortPopupWindow;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.priratix.recycleritemdecoration.ItemDecorations;
import com.quadavan.library.BaseListFragment;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.library.util.FormatUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.comment.CommentApi;
import com.quadavan.mwbox.comment.db.remote.VideoComment;
import com.quadavan.mwbox.comment.db.remote.VideoCommentPage;
import com.quadavan.mwbox.comment.event.AddReplyEvent;
import com.quadavan.mwbox.comment.event.CreateVideoCommentEvent;
import com.quadavan.mwbox.comment.support.provider.VideoCommentVP;
import com.quadavan.mwbox.common.MwBoxApi;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService;
import com.quadavan.mwbox.map.MapInfoActivity;
import com.quadavan.mwbox.map.response.MapResponse;
import com.quadavan.mwbox.map.response.MapTypeModel;
import com.quadavan.mwbox.user.AuthorCreationActivity_;
import com.quadavan.mwbox.video.VideoInfoActivity;
import com.quadavan.mwbox.video.response.VideoMainModel;

import java.util.ArrayList;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import rx.Subscriber;

@EFragment(R.layout.map_comment_fragment)
public class MapCommentFragment extends BaseListFragment {

    /**
     * Map target; when set it is used for the header, requests and the composer.
     */
    @FragmentArg
    MapResponse mapResponse;

    /**
     * Video target; when set it also hides the bottom comment bar.
     */
    @FragmentArg
    VideoMainModel videoMainModel;


    @ViewById
    LinearLayout rootLl;

    /**
     * When true the root background is cleared so the host shows through.
     */
    @FragmentArg
    boolean isAlpha;


    /**
     * Header views, assigned in onAdapter; the map-detail ones stay null unless mapResponse is
     * set.
     */
    private TextView commentCountTv;

    private TextView mapTitle, authorType, mapType, userName, downloadCount, time;

    private SimpleDraweeView head;

    private LinearLayout mapInfoLl;

    private TextView filterTv;


    @Bean
    MApiService mApiService;

    @ViewById
    View emptyLl;

    @ViewById
    LinearLayout commentBar;

    @ViewById
    TextView editText;

    @ViewById
    TextView commentCount;


    @Override
    protected void onAdapter(WrapAdapter adapter) {
        // Inflated without a parent and added as a list header at the end of this method.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.map_comment_header, null);
        commentCountTv = (TextView) header.findViewById(R.id.commentCountTv);
        mapInfoLl = (LinearLayout) header.findViewById(R.id.mapInfoLl);
        filterTv = (TextView) header.findViewById(R.id.filterTv);
        View filterLine = header.findViewById(R.id.filterLine);
        // Map details are filled only for a map target; otherwise mapInfoLl keeps the layout's own
        // visibility.
        if (mapResponse!=null){
            mapInfoLl.setVisibility(View.VISIBLE);

            mapTitle = (TextView) header.findViewById(R.id.mapTitle);
            authorType = (TextView) header.findViewById(R.id.authorType);
            mapType = (TextView) header.findViewById(R.id.mapType);
            userName = (TextView) header.findViewById(R.id.userName);
            downloadCount = (TextView) header.findViewById(R.id.downloadCount);
            time = (TextView) header.findViewById(R.id.time);
            head = (SimpleDraweeView) header.findViewById(R.id.head);
            // Logged-out taps go to login; logged-in taps open the author's creations only when
            // user is present, keyed by yyuid.
            head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!MwBoxApi.isLogin(view.getContext())) {
                        MwBoxApi.toLogin(view.getContext());
                    } else if (mapResponse.user != null) {
                        AuthorCreationActivity_.intent(view.getContext()).targetId(mapResponse.user.yyuid).start();
                    }
                }
            });

            time.setText(FormatUtils.getFormat(mapResponse.createTime));

            mapTitle.setText(mapResponse.name);
            // The count is formatted by FormatUtils.getCountStr and followed by the "下载" suffix.
            downloadCount.setText(String.format("%s下载", FormatUtils.getCountStr(mapResponse.downloadCount)));
            authorType.setText(mapResponse.getAuthorType());
            mapType.setText(MapTypeModel.getTypeByName(mapResponse.type));

            // Avatar and nickname are left unset when the map has no user.
            if (mapResponse.user != null) {
                head.setImageURI(mapResponse.user.head);
                userName.setText(mapResponse.user.nick);
            }
        }

        filterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is built on first tap and reused; item id 0 is hot ordering and id 1
                // is latest.
                if (filterPopupWindow == null) {
                    ArrayList<SortItem> list = new ArrayList<>();
                    list.add(new SortItem(0, "热门评论"));
                    list.add(new SortItem(1, "最新评论"));

                    filterPopupWindow = new SortPopupWindow(view.getContext(), list, new SortPopupWindow.SortPopupWindowListener() {
                        @Override
                        public void onClick(SortItem item) {
                            // Id 0 selects hot; any other id selects latest and records a
                            // "discuss4" statistic.
                            if (item.id == 0) {
                                isHotList = true;
                            } else {
                                isHotList = false;
                                StatisticsManager.onEvent(getContext(), "discuss4");
                            }
                            filterTv.setText(item.name);
                            // Reloads through BaseListFragment so the next onLoadData call uses
                            // the new ordering.
                            doRefresh();
                        }

                        @Override
                        public void onDismiss() {
                            filterTv.setSelected(false);
                        }
                    });
                }
                // The filter label stays selected while the popup is shown; onDismiss clears it.
                filterTv.setSelected(true);
                filterPopupWindow.showAsDropDown(filterLine);
            }
        });

        adapter.addHeader(header);
    }

    @AfterViews
    void onAfterViews() {
        if (isAlpha) {
            rootLl.setBackground(null);
        }
        if (videoMainModel != null) {
            // Video pages hide the comment bar; map pages keep it.
            commentBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreateRecyclerView(RecyclerView recyclerView) {
        recyclerView.addItemDecoration(ItemDecorations.vertical(recyclerView.getContext()).type(0, R.drawable.divider).create());
    }

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter adapter) {

        // The provider codes match the API type codes: 1 for video and 3 for map; video is checked
        // first here.
        if (videoMainModel != null) {//视频
            adapter.register(VideoComment.class, new VideoCommentVP(1, false));
        } else if (mapResponse != null) {//地图
            adapter.register(VideoComment.class, new VideoCommentVP(3, false));
        }
    }

    SortPopupWindow filterPopupWindow;

    /**
     * Starts true, so the first load uses the hot-comment endpoint.
     */
    boolean isHotList = true;

    @Override
    protected void onLoadData(String p) {
        // A null page token means the first page and is sent as "0".
        if (p == null) {
            p = "0";
        }
        String finalP = p;
        Subscriber<HttpResponse<VideoCommentPage>> subscriber = new ResponseSubscriber<VideoCommentPage>() {
            @Override
            public void onDataResponse(VideoCommentPage response) {
                // Lets the base subscriber handle the page first, then updates this screen's
                // counts.
                super.onDataResponse(response);
                // Counts update only when the returned page has comments; an empty or null list
                // shows the empty view instead.
                if (response.comments != null && response.comments.size() > 0) {
                    commentCount.setText(""+response.count);
                    commentCountTv.setText(String.format("共%d条评论", response.count));
                    // Only a VideoInfoActivity host receives the total; MapInfoActivity and other
                    // hosts do not.
                    if (!(getActivity() instanceof MapInfoActivity)) {
                        if (getActivity() instanceof VideoInfoActivity) {
                            ((VideoInfoActivity) getActivity()).setCommentCount(response.count);
                        }
                    }
                    emptyLl.setVisibility(View.GONE);
                } else {
                    emptyLl.setVisibility(View.VISIBLE);
                }
            }
        };
        if (mapResponse != null) {//地图
            // Registered with the base class before the request is subscribed.
            addSubscription(subscriber);
            // Request arguments are target id, page size 10, page token and type 3 (map).
            if (isHotList) {
                ((MApi) mApiService.getApi()).getHotListByBid(mapResponse.id, 10, finalP, 3).subscribe(subscriber);
            } else {
                ((MApi) mApiService.getApi()).getListByBid(mapResponse.id, 10, finalP, 3).subscribe(subscriber);
            }
        } else if (videoMainModel != null) {//视频
            addSubscription(subscriber);
            // Same two endpoints as the map branch, but with the video id and type 1.
            if (isHotList) {
                ((MApi) mApiService.getApi()).getHotListByBid(videoMainModel.id, 10, finalP, 1).subscribe(subscriber);
            } else {
                ((MApi) mApiService.getApi()).getListByBid(videoMainModel.id, 10, finalP, 1).subscribe(subscriber);
            }
        }


    }

    public void onEventMainThread(CreateVideoCommentEvent event) {
        // Sets the base refresh flag and scrolls to the top before reloading, so the new comment
        // shows at the start of the list.
        isRefresh = true;
        recyclerView.scrollToPosition(0);
        doRefresh();
    }

    public void onEventMainThread(AddReplyEvent event) {
        // A new reply reloads the list so reply data and counts stay current.
        doRefresh();
    }

    @Click
    void editText() {
        // Opens the composer with the target's id, type code (3 map, 1 video) and its name or
        // title.
        if (mapResponse != null) {//地图
            CommentApi.getInstance().commentVideo(getContext(), mapResponse.id, 3, mapResponse.name);
        } else if (videoMainModel != null) {//视频
            CommentApi.getInstance().commentVideo(getContext(), videoMainModel.id, 1, videoMainModel.title);
        }
    }
}
