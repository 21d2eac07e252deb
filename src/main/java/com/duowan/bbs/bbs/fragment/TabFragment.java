/*
 * Shows one tab of a forum's thread list inside a parent ForumFragment and pushes board-wide data
 * from each page reply back into that parent. onCreateRecyclerView turns the typeid argument into
 * query filters, and onLoadData fetches a page with those filters plus the parent's sort order.
 * The reply then either moves to another board through resetFid, or fills the parent's tabs,
 * child-section grid and follow state before the threads reach the list. The fragment and its
 * parent share fid, orderBy, hasDigest, types, childSections and selectIndex. A locally stored
 * list of read thread ids marks threads as read on load and again on each resume.
 */
package com.duowan.bbs.bbs.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.duowan.bbs.BBSApplication;
import com.duowan.bbs.bbs.ForumPref_;
import com.duowan.bbs.bbs.bean.ChildSectionCategory;
import com.duowan.bbs.bbs.bean.DateLine;
import com.duowan.bbs.bbs.bean.ForumThread;
import com.duowan.bbs.bbs.bean.LastPost;
import com.duowan.bbs.bbs.bean.PostOrderBy;
import com.duowan.bbs.bbs.bean.Prestige;
import com.duowan.bbs.bbs.binder.PostItemViewBinder;
import com.duowan.bbs.bbs.response.ForumDisplayVar;
import com.duowan.bbs.bbs.widget.LineDivider;
import com.duowan.bbs.common.BBsBaseListFragment;
import com.duowan.bbs.common.base.Api;
import com.duowan.bbs.common.base.ApiService;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.duowan.bbs.login.event.LoginUserChangedEvent;
import com.duowan.bbs.user.event.UserSignEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.util.UIUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(resName = "base_list")
public class TabFragment extends BBsBaseListFragment {

    /**
     * Board id sent with every request; resetFid and changeSection replace it.
     */
    @FragmentArg
    int fid;

    /**
     * Tab key. onCreateRecyclerView turns the keys editorrecommend, digest, top and hot into
     * filter fields and clears typeid for them, so only a real thread-type id is sent as typeid.
     */
    @FragmentArg
    String typeid;

    /**
     * When false, setTabs leaves the parent's tab list untouched.
     */
    @FragmentArg
    boolean resetTabs;

    @Bean
    ApiService apiService;

    PostItemViewBinder binder;

    @Pref
    ForumPref_ forumPref;

    /**
     * Query filters derived from typeid in onCreateRecyclerView and passed unchanged to
     * getForumDisplay; stick and hot are either 0 or 1.
     */
    String filter = null;
    String recommend = null;
    String digest = null;
    int stick = 0;
    int hot = 0;
    /**
     * While true, the next setSubList takes the sort order from the selected child section and
     * then clears this flag. changeSection sets it, and changeRank clears it so that an order the
     * user picked survives the refresh.
     */
    boolean resetRank = true;

    @Override
    protected void onLoadData(String nextPage) {
        // A null or empty cursor means the first page; otherwise the cursor string is parsed, so
        // "3" gives page 3.
        int page = TextUtils.isEmpty(nextPage) ? 1 : Integer.valueOf(nextPage);
        // The sort order lives on the parent so every tab requests with the same one; it stays
        // null when the parent has none.
        String orderby = null;
        if (((ForumFragment) getParentFragment()).orderBy != null) {
            orderby = ((ForumFragment) getParentFragment()).orderBy.value();
        }
        ((Api) apiService.getApi()).getForumDisplay(fid, page, filter, typeid, recommend, digest, orderby, stick, hot)
                .subscribe(new BaseResponseDataSubscriber<ForumDisplayVar>() {
                    @Override
                    public void onDataResponse(HttpResponse<ForumDisplayVar> response) {
                        ForumDisplayVar.Forum forum = response.Variables.forum;
                        // A board that only holds sub-boards gets no thread list here; resetFid
                        // switches fid and reloads instead of completing this load.
                        if (forum != null && forum.subforumonly) {
                            resetFid(forum, response.Variables.sublist);
                        } else {
                            ((ForumFragment) getParentFragment()).hasDigest = response.Variables.has_digest;
                            // setTabs reads the hasDigest value stored just above, so that
                            // assignment has to stay before this call.
                            setTabs(response.Variables.threadtypes);
                            setSubList(response.Variables.sublist);
                            setFollowState(response.Variables.prestige);
                            Gson gson = new Gson();
                            // The read list is stored as a JSON array of thread ids, and each
                            // incoming thread's readed flag is set from membership in it.
                            String readPostJson = forumPref.readPostList().get();
                            if (!TextUtils.isEmpty(readPostJson)) {
                                Type type = new TypeToken<ArrayList<Integer>>() {
                                }.getType();
                                ArrayList<Integer> pidList = gson.fromJson(readPostJson, type);
                                if (pidList != null && !pidList.isEmpty()) {
                                    for (ForumThread item : response.Variables.forum_threadlist) {
                                        item.readed = pidList.contains(item.tid);
                                    }
                                }
                            }
                            // Drops threads the list already holds, by contains, so a page that
                            // overlaps the previous one adds no repeats; iterating from the end
                            // keeps the indices still to visit valid as elements are removed.
                            for (int i = response.Variables.forum_threadlist.size() - 1; i >= 0; i--) {
                                ForumThread item = response.Variables.forum_threadlist.get(i);
                                if (items.contains(item)) {
                                    response.Variables.forum_threadlist.remove(item);
                                }
                            }
                            // Only the branch with a real thread list reaches this; the redirect
                            // branch never calls refreshComplete.
                            refreshComplete(response.Variables);
                        }
                    }
                });
    }

    /**
     * Picks the board to show instead of a sub-board-only one: its mainboard when positive, else
     * the first forum of the first sublist category. For example, mainboard 0 with a first
     * category holding fids 12 and 15 moves to 12. Both this fragment's and the parent's fid
     * change before page 1 is reloaded; if neither source gives a board, nothing reloads.
     */
    private void resetFid(final ForumDisplayVar.Forum forum, final ArrayList<ForumDisplayVar.SubListItem> subList) {
        if (forum.mainboard > 0) {
            ((ForumFragment) getParentFragment()).fid = fid = forum.mainboard;
            onLoadData("1");
        } else if (subList != null && !subList.isEmpty()) {
            ForumDisplayVar.SubListItem subListItem = subList.get(0);
            if (subListItem.data != null && !subListItem.data.isEmpty()) {
                ((ForumFragment) getParentFragment()).fid = fid = subListItem.data.get(0).fid;
                onLoadData("1");
            }
        }
    }

    @Override
    protected void onCreateRecyclerView(RecyclerView recyclerView) {
        // Maps the special tab keys to request fields. Any other non-empty typeid is sent as a
        // thread type with filter "typeid", and an empty one leaves all filters unset for the
        // latest list.
        if (!TextUtils.isEmpty(typeid)) {
            if (typeid.equals("editorrecommend")) {
                //2.推荐啦
                filter = "editorrecommend";
                recommend = "1";
                typeid = null;
            } else if (typeid.equals("digest")) {
                //3.精华
                filter = "digest";
                digest = "1";
                typeid = null;
            } else if (typeid.equals("top")) {
                //4.置顶
                filter = typeid = null;
                // The top and hot tabs send no filter, only the stick or hot flag.
                stick = 1;
            } else if (typeid.equals("hot")) {
                //5.热门
                filter = typeid = null;
                hot = 1;
            } else
                filter = "typeid";
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new LineDivider(getContext()));
    }

    /**
     * Switches to another board and refreshes. Setting resetRank lets the new board's own default
     * order replace the current one on the next setSubList.
     */
    public void changeSection(int fid) {
        filter = "null";
        this.fid = fid;
        resetRank = true;
        // The refresh starts only once the refresh layout exists; before that, only the fields
        // change.
        if (mRefreshLayout != null)
            mRefreshLayout.autoRefresh();
    }

    /**
     * Stores the order on the parent, where onLoadData reads it, and clears resetRank so that
     * setSubList does not overwrite the choice with the board's default.
     */
    public void changeRank(PostOrderBy orderBy) {
        ((ForumFragment) getParentFragment()).orderBy = orderBy;
        resetRank = false;
        if (mRefreshLayout != null)
            mRefreshLayout.autoRefresh();
    }

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter adapter) {
        // The binder starts with the parent's picture mode. setDisplayMode later changes that mode
        // through this field, so it needs this method to have run first.
        binder = new PostItemViewBinder();
        binder.noPicMode = ((ForumFragment) getParentFragment()).noPicMode;
        adapter.register(ForumThread.class, binder);
    }

    @Override
    public void onScrollTop() {
        super.onScrollTop();
        mRefreshLayout.autoRefresh();
    }

    public void setDisplayMode(boolean noPic) {
        binder.noPicMode = noPic;
        // Every row is rebound because the binder's flag only affects rows bound after it changes.
        multiTypeAdapter.notifyDataSetChanged();
    }

    /**
     * When resetTabs is set, rebuilds the parent's shared tab list in this order: a latest tab
     * with no typeid, a digest tab with typeid "digest" when the parent's hasDigest is 1, then the
     * server's thread types. For example, has_digest 1 with two thread types gives four tabs.
     * mustSetPostType follows threadTypes.required only when types exist, and is false otherwise.
     * The navigator and pager adapters are notified because they read the same list.
     */
    public void setTabs(final ForumDisplayVar.ThreadTypes threadTypes) {
        ForumFragment parent = (ForumFragment) getParentFragment();
        if (parent != null) {
            if (resetTabs) {
                List<ForumDisplayVar.TypeItem> types = parent.types;
                types.clear();
                ForumDisplayVar.TypeItem latestItem = new ForumDisplayVar.TypeItem();
                latestItem.type_name = "最新";
                types.add(latestItem);
                if (parent.hasDigest == 1) {
                    ForumDisplayVar.TypeItem jingHuaItem = new ForumDisplayVar.TypeItem();
                    jingHuaItem.typeid = "digest";
                    jingHuaItem.type_name = "精华";
                    types.add(jingHuaItem);
                }
                if (threadTypes != null && threadTypes.types != null && !threadTypes.types.isEmpty()) {
                    parent.mustSetPostType = threadTypes.required;
                    types.addAll(threadTypes.types);
                } else {
                    parent.mustSetPostType = false;
                }
                if (parent.tabLayout != null && parent.tabLayout.getNavigator() != null)
                    parent.tabLayout.getNavigator().notifyDataSetChanged();
                if (parent.viewPager != null && parent.viewPager.getAdapter() != null)
                    parent.viewPager.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * EventBus handler run on the main thread. A logged-in user reloads the list; anything else
     * resets the global sign flag and announces it with UserSignEvent.
     */
    public void onEventMainThread(LoginUserChangedEvent event) {
        //2.登陆
        if (event.loginUser != null && event.loginUser.isLogin()) {
            doRefresh(true);
        } else {
            BBSApplication.isSign = false;
            EventBus.getDefault().post(new UserSignEvent());
        }
    }

    /**
     * Rebuilds the parent's child-section grid as one flat list: a ChildSectionCategory header,
     * then that category's forums. Categories with no forums are left out entirely. It then marks
     * the forum at the parent's selectIndex as selected and shows its name, and when resetRank is
     * set it derives the parent's sort order from that forum.
     */
    public void setSubList(List<ForumDisplayVar.SubListItem> subList) {
        ForumFragment parent = (ForumFragment) getParentFragment();
        if (parent != null) {
            List<Object> childSections = parent.childSections;
            parent.postImage.setEnabled(true);
            //1.先清空所有的子版块
            childSections.clear();
            for (int i = 0; i < subList.size(); i++) {
                ForumDisplayVar.SubListItem item = subList.get(i);
                if (item.data != null && !item.data.isEmpty()) {
                    //1.设置子版块的间距
                    for (int j = 0; j < item.data.size(); j++) {
                        ForumDisplayVar.Forum forum = item.data.get(j);
                        // (j+1)%2 is 1 for even j and 0 for odd j, so in each category the 1st,
                        // 3rd, ... forums get a 10dp right padding and the 2nd, 4th, ... get none.
                        forum.paddingRight = (j + 1) % 2 * UIUtils.dip2px(10);
                        forum.paddingBottom = UIUtils.dip2px(10);
                    }
                    //2.添加子分类头
                    childSections.add(new ChildSectionCategory(item.category));
                    childSections.addAll(item.data);
                }
            }
            // selectIndex counts positions in the flat list with headers included, so index 1 is
            // the first forum under the first header.
            for (int j = 0; j < childSections.size(); j++) {
                Object object = childSections.get(j);
                if (object instanceof ForumDisplayVar.Forum) {
                    ForumDisplayVar.Forum forum = ((ForumDisplayVar.Forum) object);
                    if (parent.selectIndex == j) {
                        forum.selected = true;
                        parent.chooseSection.setText(forum.name);
                        if (resetRank) {
                            // A forum whose orderby equals LastPost's filter gets LastPost; any
                            // other value falls back to DateLine.
                            parent.orderBy = forum.orderby.equals(new LastPost().getFilter()) ? new LastPost() : new DateLine();
                            parent.rank.setText(parent.orderBy.getName());
                            resetRank = false;
                        }
                    } else
                        forum.selected = false;
                }
            }
        }
    }

    public void setFollowState(Prestige prestige) {
        ForumFragment parent = ((ForumFragment) getParentFragment());
        parent.setFollowState(prestige);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies read flags to the threads already shown, so threads added to the read list
        // meanwhile are drawn as read; the adapter is redrawn only when the stored list is
        // non-empty.
        Gson gson = new Gson();
        String readPostJson = forumPref.readPostList().get();
        if (!TextUtils.isEmpty(readPostJson)) {
            Type type = new TypeToken<ArrayList<Integer>>() {
            }.getType();
            ArrayList<Integer> pidList = gson.fromJson(readPostJson, type);
            if (pidList != null && !pidList.isEmpty()) {
                for (int i = 0; i < items.size(); i++) {
                    Object item = items.get(i);
                    if (item instanceof ForumThread) {
                        ForumThread thread = (ForumThread) item;
                        thread.readed = pidList.contains(thread.tid);
                    }
                }
                multiTypeAdapter.notifyDataSetChanged();
            }
        }
    }
}
