/*
 * Shows one map's details, a picture gallery, a comment list and an install button, all filled
 * from the MapResponse argument. Once the views are bound, initView fills the header and sets the
 * button state. onLoadData then fetches one page of comments, sorted by hot or latest according to
 * isHotList; the filter popup switches that flag and refreshes the list. Tapping install runs a
 * chain of checks, then either opens the replace dialog or starts a download. DownloadEvent
 * messages drive the progress bar and, on completion, unpack the archive into a new game map
 * folder recorded in MwBoxManager.installMaps, which downloadView reads to choose between the
 * install and open-game buttons.
 */
package com.quadavan.mwbox.map.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.bbs.bbs.bean.SortItem;
import com.duowan.bbs.common.widget.SortPopupWindow;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.priratix.recycleritemdecoration.ItemDecorations;
import com.dallevex.minibox.activity.map.MapManger;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.quadavan.library.BaseListFragment;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.net.response.NothingSubscriberBase;
import com.quadavan.library.net.response.ResponseItems;
import com.quadavan.library.util.FileUtils;
import com.quadavan.library.util.FormatUtils;
import com.quadavan.library.util.PackageUtils;
import com.quadavan.library.util.StringUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.mwbox.MwBoxApplication;
import com.quadavan.mwbox.MwBoxManager;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.comment.CommentApi;
import com.quadavan.mwbox.comment.db.local.MutilPic;
import com.quadavan.mwbox.comment.db.remote.VideoComment;
import com.quadavan.mwbox.comment.db.remote.VideoCommentPage;
import com.quadavan.mwbox.comment.event.AddReplyEvent;
import com.quadavan.mwbox.comment.support.provider.VideoCommentVP;
import com.quadavan.mwbox.common.MwBoxApi;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService;
import com.quadavan.mwbox.download.DownloadManager;
import com.quadavan.mwbox.download.event.DownloadEvent;
import com.quadavan.mwbox.map.MapInfoActivity;
import com.quadavan.mwbox.map.MapReplaceDialog;
import com.quadavan.mwbox.map.response.MapResponse;
import com.quadavan.mwbox.map.response.MapTypeModel;
import com.quadavan.mwbox.news.response.Articles;
import com.quadavan.mwbox.news.view.NewsGalleryView;
import com.quadavan.mwbox.user.AuthorCreationActivity_;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import rx.Subscriber;

@EFragment(R.layout.map_info_fragment)
public class MapInfoFragment extends BaseListFragment {
    /**
     * Looked up by id once the view exists and set back to null when the view is destroyed, so
     * they are only usable while the view is alive.
     */
    @ViewById
    TextView name, mini, desc, userName, progressTv, download, openGame, commentCountTv;
    @ViewById
    TextView mapTitle, authorType, mapType, downloadCount, time, filterTv;
    @ViewById
    SimpleDraweeView head;
    @ViewById
    LinearLayout downloadLl;
    @ViewById
    FrameLayout normalLl;
    @ViewById
    ProgressBar progress;
    @ViewById
    NewsGalleryView gallery;
    @ViewById
    View emptyLl, filterLine;

    /**
     * Map shown by this screen, read from the fragment arguments; several methods use its id or
     * url without a null check, so a map has to be passed.
     */
    @FragmentArg
    MapResponse mapResponse;

    @Bean
    MApiService mApiService;

    /**
     * Built on the first filter tap and reused after that.
     */
    SortPopupWindow filterPopupWindow;
    /**
     * Chooses which comment endpoint onLoadData calls: true for the hot list, false for the latest
     * list.
     */
    boolean isHotList = true;

    @AfterViews
    void onAfterViews() {
        initView();
    }

    /**
     * Does nothing when no map was passed. The progress text starts at zero of the map size, and
     * the buttons start in the non-downloading state.
     */
    private void initView() {
        if (mapResponse != null) {
            time.setText(FormatUtils.getFormat(mapResponse.createTime));
            authorType.setText(mapResponse.getAuthorType());
            mapTitle.setText(mapResponse.name);
            mapType.setText(MapTypeModel.getTypeByName(mapResponse.type));
            downloadCount.setText(String.format("%s下载", FormatUtils.getCountStr(mapResponse.downloadCount)));
            name.setText(String.format("作者：%s", mapResponse.author));
            mini.setText(String.format("迷你号：%d", mapResponse.miniId));
            desc.setText(mapResponse.introduction);
            if(mapResponse.user!=null) {
                head.setImageURI(mapResponse.user.head);
                userName.setText(mapResponse.user.nick);
            }
            download.setText(String.format("安装(约%s)", FormatUtils.getSizeStr(mapResponse.size)));
            updateProgress(0, mapResponse.size);

            downloadView(false);

            // Each picture URL becomes a gallery item with an empty title and intro; the click
            // handler opens the original pics list at the tapped position, not these built items.
            ArrayList<Articles.GalleryItem> list = new ArrayList<Articles.GalleryItem>();
            for(String url:mapResponse.pics) {
                Articles.GalleryItem galleryItem = new Articles.GalleryItem();
                galleryItem.source = url;
                galleryItem.intro = "";
                galleryItem.title = "";
                list.add(galleryItem);
            }
            recyclerView.setNestedScrollingEnabled(false);
            // The banner is only started when the map has at least one picture.
            if (list != null && list.size() > 0) {
                gallery.startBanner(list, new NewsGalleryView.ImageCycleViewListener() {
                    @Override
                    public void onImageClick(ArrayList<Articles.GalleryItem> urls, int postion) {
                        CommentApi.getInstance().openNotePic(getContext(), new MutilPic(mapResponse.pics, postion), false, false, true);
                    }
                });
                gallery.setIndicatorLayoutVis(true);
                gallery.setBottomVis(false);
            }
        }
    }

    @Override
    protected void onCreateRecyclerView(RecyclerView recyclerView) {
        recyclerView.addItemDecoration(ItemDecorations.vertical(recyclerView.getContext())
                .type(0, R.drawable.divider).create());
    }

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter multiTypeAdapter) {
        multiTypeAdapter.register(VideoComment.class, new VideoCommentVP(3, false));
    }

    @Override
    protected void onLoadData(String morePage) {
        // A null page means the first load and is sent as "0". Only one page is ever shown,
        // because the item wrapper below reports no more pages and a null next page.
        if(morePage==null) {
            morePage = "0";
        }
        Subscriber<HttpResponse<VideoCommentPage>> subscriber = new ResponseSubscriber<VideoCommentPage>() {

            @Override
            public void onDataResponse(final VideoCommentPage commentPage) {
                ResponseItems list = new ResponseItems() {
                    @Override
                    public List getItems() {
                        return commentPage.getItems();
                    }

                    @Override
                    public boolean hasMore() {
                        return false;
                    }

                    @Override
                    public String getMorePage() {
                        return null;
                    }
                };
                isRefresh = true;
                refreshComplete(list);
                // The count label is only updated when comments came back; an empty result keeps
                // the previous count and shows the empty placeholder instead.
                if(commentPage.comments!=null&&commentPage.comments.size()>0) {
                    setCommentCount(commentPage.count);
                    emptyLl.setVisibility(View.GONE);
                } else {
                    emptyLl.setVisibility(View.VISIBLE);
                }
            }
        };
        // Both calls pass the map id and the same fixed arguments; only the endpoint differs with
        // isHotList.
        if (isHotList) {
            ((MApi) mApiService.getApi()).getHotListByBid(mapResponse.id, 3, morePage, 3).subscribe(subscriber);
        } else {
            ((MApi) mApiService.getApi()).getListByBid(mapResponse.id, 3, morePage, 3).subscribe(subscriber);
        }
    }

    @Override
    protected boolean isBottom() {
        return false;
    }

    /**
     * Null-checked because a comment response can arrive after onDestroyView has cleared the view
     * fields.
     */
    private void setCommentCount(int count) {
        if (commentCountTv != null) {
            commentCountTv.setText(String.format("共%d条评论", count));
        }
    }

    @Click
    void filterTv() {
        // The popup is created once. Choosing id 0 selects the hot list; any other id selects the
        // latest list and logs a statistics event. In both cases the label takes the item's name
        // and the list reloads. The label stays selected while the popup is open and is cleared
        // again in onDismiss.
        if (filterPopupWindow == null) {
            ArrayList<SortItem> list = new ArrayList<>();
            list.add(new SortItem(0, "热门评论"));
            list.add(new SortItem(1, "最新评论"));

            filterPopupWindow = new SortPopupWindow(getContext(), list, new SortPopupWindow.SortPopupWindowListener() {
                @Override
                public void onClick(SortItem item) {
                    if (item.id == 0) {
                        isHotList = true;
                    } else {
                        isHotList = false;
                        StatisticsManager.onEvent(getContext(), "discuss4");
                    }
                    filterTv.setText(item.name);
                    doRefresh();
                }

                @Override
                public void onDismiss() {
                    filterTv.setSelected(false);
                }
            });
        }

        filterTv.setSelected(true);
        filterPopupWindow.showAsDropDown(filterLine);
    }

    @Click
    void moreTv() {
        ((MapInfoActivity) getActivity()).gotoCommentView();
    }

    @Click
    void head() {
        // Asks for login first; once logged in, it opens the author's page only when the map
        // carries a user.
        if (mapResponse != null) {
            if (!MwBoxApi.isLogin(getContext())) {
                MwBoxApi.toLogin(getContext());
            } else if (mapResponse.user != null) {
                AuthorCreationActivity_.intent(this).targetId(mapResponse.user.yyuid).start();
            }
        }
    }

    @Click
    void userName() {
        // Name taps behave the same as avatar taps.
        head();
    }

    @Click
    void cancel() {
        // Only acts after a DownloadEvent for this map has set downloadId. It removes the
        // download, restores the normal buttons and resets the id, so a second tap does nothing.
        if (downloadId != 0) {
            DownloadManager.getImpl().removeMap(downloadId);
            downloadView(false);
            downloadId = 0;
        }
    }

    @Click
    void download() {
        // Checks run in order: login, the external-storage flag, a non-empty map URL, the target
        // app installed, and a known game path. When the game path is empty it is filled from
        // MwBoxManager and this tap ends with a message, so the user has to tap again. Once every
        // check passes, older game versions go to the replace dialog and newer ones start the
        // download. An exception anywhere in that last step shows the version error message.
        if (!MwBoxApi.isLogin(getContext())) {
            ToastUtils.showToast("请先登录");
            MwBoxApi.toLogin(getContext());
        } else if (!MwBoxApplication.isWriteExteranl) {
            ToastUtils.showToast(getResources().getString(R.string.tips));
        } else if (mapResponse != null && !StringUtils.isEmpty(mapResponse.url)) {
            if (!PackageUtils.isAppInstalled(getContext(), MwBoxApplication.selectPackageName)) {
                ToastUtils.showToast(R.string.mini_error);
            } else if (StringUtils.isEmpty(MapManger.getInstance().gamePath)) {
                MapManger.getInstance().gamePath = MwBoxManager.getGameDatePath();
                ToastUtils.showToast("游戏目录为空，如果您已安装游戏请打开一次游戏");
            } else {
                try {
                    if (!MwBoxManager.isNewMiniGame()) {
                        daoru();
                    } else {
                        downloadView(true);
                        DownloadManager.getImpl().downloadMap(mapResponse);
                        StatisticsManager.onEvent(getContext(), "map-download");
                    }
                } catch (Exception e) {
                    ToastUtils.showToast("获取游戏版本出错");
                }
            }
        } else {
            ToastUtils.showToast("下载路径为空");
        }
    }

    /**
     * true shows the progress row. false shows the normal row and picks its button: open-game when
     * installMaps maps this map's id to a folder that still exists under the game path, otherwise
     * install. For example, an entry whose folder was deleted outside the app brings the install
     * button back.
     */
    private void downloadView(boolean isDownload) {
        if (isDownload) {
            downloadLl.setVisibility(View.VISIBLE);
            normalLl.setVisibility(View.GONE);
        } else {
            downloadLl.setVisibility(View.GONE);
            normalLl.setVisibility(View.VISIBLE);
            String gameMapid = MwBoxManager.installMaps.get(String.valueOf(mapResponse.id));
            if (!StringUtils.isEmpty(gameMapid)) {
                String path = MapManger.getInstance().gamePath + File.separator + gameMapid;
                File file = new File(path);
                if (file.exists()) {
                    download.setVisibility(View.GONE);
                    openGame.setVisibility(View.VISIBLE);
                } else {
                    download.setVisibility(View.VISIBLE);
                    openGame.setVisibility(View.GONE);
                }
            } else {
                download.setVisibility(View.VISIBLE);
                openGame.setVisibility(View.GONE);
            }
        }
    }

    @Click
    void openGame() {
        MwBoxManager.openGame(getContext());
    }


    /**
     * Shows both sizes as text and the share as a whole percentage; for example, 512 of 2048 bytes
     * gives 25.
     */
    private void updateProgress(long curSize, long size) {
        progressTv.setText(String.format("%s/%s", FormatUtils.getSizeStr(curSize), FormatUtils.getSizeStr(size)));
        float p = (float) curSize / (float) size * 100.0F;
        progress.setProgress((int) p);
    }


    /**
     * Id of this map's download once an event for it has arrived, or 0 when no download is
     * tracked.
     */
    int downloadId;

    /**
     * Events are ignored while the replace dialog is showing. Only events whose id equals the one
     * derived from this map's URL and its local download path are handled, and that id is kept for
     * cancel.
     */
    public void onEventMainThread(final DownloadEvent event) {
        if (mapReplaceDialog != null && mapReplaceDialog.isShowing()) {
            return;
        }
        if (event.downloadId == FileDownloadUtils.generateId(mapResponse.url, DownloadManager.getImpl().createPath(mapResponse.url))) {
            downloadId = event.downloadId;
            switch (event.state) {
                // In this state the archive is unpacked into a freshly created map folder. The
                // installMaps entry is written first and removed again if any step throws, so a
                // failure leaves no entry for downloadView to find.
                case -3:
                    try {
                        final File gameMapFile = MapManger.getInstance().createNewMap();
                        final String newGameMapid = gameMapFile.getName();
                        MwBoxManager.installMaps.put(String.valueOf(mapResponse.id), newGameMapid);
                        final String path = DownloadManager.getImpl().createPath(mapResponse.url);
                        FileUtils.unzip(path, gameMapFile.getAbsolutePath());
                        // The archive holds a subfolder named after gameMapId. Its contents are
                        // copied up into the new folder, then the subfolder and the downloaded
                        // archive are deleted.
                        FileUtils.copyFolder(gameMapFile.getAbsolutePath() + File.separator + mapResponse.gameMapId
                                , gameMapFile.getAbsolutePath());
                        FileUtils.delFolder(gameMapFile.getAbsolutePath() + File.separator + mapResponse.gameMapId);
                        FileUtils.delAllFile(path);
                    } catch (Exception e) {
                        MwBoxManager.installMaps.remove(String.valueOf(mapResponse.id));
                        ToastUtils.showToast("下载出错");
                    }
                    // These steps run whether or not unpacking succeeded, and downloadId stays
                    // set.
                    downloadView(false);
                    ((MApi) mApiService.getApi()).addInstallMapRecord(mapResponse.id).subscribe(new NothingSubscriberBase());
                    ((MApi) mApiService.getApi()).addCount(mapResponse.id, 5).subscribe(new NothingSubscriberBase());
                    break;
                // This state restores the normal buttons and clears the id so cancel no longer
                // acts.
                case -1:
                    downloadView(false);
                    ToastUtils.showToast("下载出错");
                    downloadId = 0;
                    break;
                // This state only moves the progress bar; any state not listed is ignored.
                case 3:
                    updateProgress(event.size, event.length);
                    break;

            }
        }
    }

    /**
     * Created on first use and reused; dismissed and dropped in onDestroy.
     */
    private MapReplaceDialog mapReplaceDialog;

    /**
     * Repeats the login check, then shows the replace dialog for this map and logs a statistics
     * event.
     */
    void daoru() {
        if (!MwBoxApi.isLogin(getContext())) {
            ToastUtils.showToast("请先登录");
            MwBoxApi.toLogin(getContext());
        } else {
            if (mapReplaceDialog == null) {
                mapReplaceDialog = new MapReplaceDialog(getContext(), mapResponse);
            }
            mapReplaceDialog.show();
            StatisticsManager.onEvent(getContext(), "map-put");
        }
    }


    /**
     * A new reply reloads the comment list with the current sort.
     */
    public void onEventMainThread(AddReplyEvent event) {
        doRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed here so it does not outlive the fragment.
        if (mapReplaceDialog != null) {
            mapReplaceDialog.dismiss();
            mapReplaceDialog = null;
        }
    }
}
