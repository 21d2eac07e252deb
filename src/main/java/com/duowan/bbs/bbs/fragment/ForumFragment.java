/*
 * Shows one forum as a pager of post-type tabs, each page a TabFragment built for the current fid,
 * under a header with follow, sign, child-section, sort, refresh and post buttons. initData seeds
 * one tab and two sort orders, and onAfterViews then binds the pager and the tab indicator to the
 * same types list. Section and sort choices are pushed down to child fragments through the child
 * fragment manager, and the picture mode is saved in ForumPref_ and handed to every child
 * TabFragment. Follow and sign results update the shared prestige and go back through
 * setFollowState, which decides which of the two header buttons are visible.
 */
package com.duowan.bbs.bbs.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bbs.BBSApplication;
import com.duowan.bbs.R;
import com.duowan.bbs.bbs.ForumInfoActivity_;
import com.duowan.bbs.bbs.ForumPref_;
import com.duowan.bbs.bbs.PostCreateActivity_;
import com.duowan.bbs.bbs.bean.DateLine;
import com.duowan.bbs.bbs.bean.LastPost;
import com.duowan.bbs.bbs.bean.PostOrderBy;
import com.duowan.bbs.bbs.bean.Prestige;
import com.duowan.bbs.bbs.bean.SortItem;
import com.duowan.bbs.bbs.event.ForumFollowEvent;
import com.duowan.bbs.bbs.event.ForumSignEvent;
import com.duowan.bbs.bbs.response.AttentionActionResponse;
import com.duowan.bbs.bbs.response.ForumDisplayVar;
import com.duowan.bbs.bbs.response.SignResponse;
import com.duowan.bbs.common.BBSApi;
import com.duowan.bbs.common.base.Api;
import com.duowan.bbs.common.base.ApiService;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.duowan.bbs.common.widget.CommonMagicIndicatorAdapter;
import com.duowan.bbs.common.widget.PopMenu;
import com.duowan.bbs.common.widget.SortPopupWindow;
import com.duowan.bbs.search.SearchActivity_;
import com.duowan.bbs.user.event.UserSignEvent;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.util.Fragments;
import com.quadavan.library.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import rx.Subscription;

/**
 * Listens to its own pager only so that currentTab follows the selected page; the scroll callbacks
 * do nothing.
 */
@EFragment(R.layout.bbs_forum_fragment)
public class ForumFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    @ViewById
    ImageView dropDownImage;
    @ViewById
    TextView titleText;
    @ViewById
    TextView followText;
    @ViewById
    TextView signText;
    @ViewById
    MagicIndicator tabLayout;
    @ViewById
    ViewPager viewPager;
    @ViewById
    TextView chooseSection;
    @ViewById
    TextView rank;
    @ViewById
    ImageView refreshImage;
    @ViewById
    ImageView postImage;
    /**
     * Forum whose posts are shown; changeSection overwrites it, and MyAdapter reads it when a page
     * is built, so pages created after a section change use the new id.
     */
    @FragmentArg
    int fid;
    @Bean
    ApiService apiService;
    /**
     * Text for the title bar, set once in onAfterViews.
     */
    @FragmentArg
    String forumName;
    @Pref
    ForumPref_ forumPref_;

    /**
     * Boolean extra that onActivityResult reads from a returned intent to decide whether to scroll
     * the list back to the top.
     */
    public static final String REFRESH_FORUM = "refresh_forum";
    DateLine dateLine;
    LastPost lastPost;
    /**
     * Tab list shared by the pager adapter and the tab indicator adapter, so both see the same
     * entries; index 0 is the default tab added by initData.
     */
    ArrayList<ForumDisplayVar.TypeItem> types = new ArrayList<>();
    ForumDisplayVar.TypeItem currentTab; //当前显示的tab
    PostOrderBy orderBy;
    boolean noPicMode;
    /**
     * Mixed entries; only ForumDisplayVar.Forum items become section choices, and each choice
     * keeps its index in this list as its id.
     */
    List<Object> childSections = new ArrayList<>();
    /**
     * postImage leaves the first hasDigest + 1 entries of types out of the post-type list it sends
     * to the editor.
     */
    public int hasDigest;
    boolean mustSetPostType;
    Prestige prestige;   //用来判断是否要显示签到或则关注
    /**
     * Request code for starting the post editor; onActivityResult does not compare it.
     */
    public static final int FORUM_FRAGMENT = 100;

    /**
     * Built on the first section click from childSections as they are at that moment, then reused
     * for every later click.
     */
    private SortPopupWindow childSectionPopupwindow;
    /**
     * Index in childSections of the chosen section, written when a section is picked.
     */
    int selectIndex = 1;
    private SortPopupWindow rankPopupWindow;
    /**
     * Sort orders in popup order; a picked SortItem's id is its index here.
     */
    List<PostOrderBy> ranks = new ArrayList<>();

    /**
     * initData has to run first: it sets orderBy, which the rank label reads, and fills types
     * before both adapters wrap that list.
     */
    @AfterViews
    void onAfterViews() {
        initData();
        titleText.setText(forumName);
        rank.setText(orderBy.getName());
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(this);
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        CommonMagicIndicatorAdapter tabAdapter = new CommonMagicIndicatorAdapter(getChildFragmentManager(), types, viewPager);
        commonNavigator.setAdapter(tabAdapter);
        tabLayout.setNavigator(commonNavigator);
        ViewPagerHelper.bind(tabLayout, viewPager);

    }

    public void initData() {
        noPicMode = forumPref_.noPicMode().get();
        // orderBy and lastPost are one object, so the starting label matches the first entry of
        // ranks.
        orderBy = lastPost = new LastPost();
        dateLine = new DateLine();

        ranks.add(lastPost);
        ranks.add(dateLine);

        // Clearing first keeps a repeated call from stacking up default tabs in the shared list.
        types.clear();
        ForumDisplayVar.TypeItem latest = new ForumDisplayVar.TypeItem();
        latest.type_name = "最新";
        types.add(latest);
    }

    @Click
    void backImage() {
        getActivity().onBackPressed();
    }

    /**
     * Sends a sign request for fid. On messageval sign_succeed with a known prestige it marks it
     * signed, redraws the header and posts ForumSignEvent; with no prestige it just hides the
     * button. Any other messageval shows the server's messagestr, and a reply with no Message
     * shows a network error toast. The subscription is handed to addSubscription.
     */
    @Click
    void signText() {
        Subscription s = ((Api) this.apiService.getApi())
                .sign(fid)
                .subscribe(new BaseResponseDataSubscriber<SignResponse>() {
                    @Override
                    public void onDataResponse(HttpResponse<SignResponse> basicResponse) {
                        if (basicResponse.Message != null) {
                            if (basicResponse.Message.messageval.equals("sign_succeed")) {
                                if (prestige != null) {
                                    prestige.sign_status = true;
                                    setFollowState(prestige);
                                    EventBus.getDefault().post(new ForumSignEvent(fid));
                                } else {
                                    signText.setVisibility(View.GONE);
                                }
                            } else {
                                ToastUtils.showToast(basicResponse.Message.messagestr);
                            }
                        } else {
                            ToastUtils.showToast("网络错误");
                        }
                    }
                });
        addSubscription(s);
    }

    /**
     * Needs a logged-in user, otherwise the login screen opens. Follows the forum and handles the
     * reply the way signText does, posting ForumFollowEvent with the value 1 after a success.
     */
    @Click
    void followText() {
        if (BBSApi.isLogin()) {
            Subscription s = ((Api) this.apiService.getApi())
                    .attentionForums(fid + "")
                    .subscribe(new BaseResponseDataSubscriber<AttentionActionResponse>() {
                        @Override
                        public void onDataResponse(HttpResponse<AttentionActionResponse> basicResponse) {
                            if (basicResponse.Message != null) {
                                if (basicResponse.Message.messageval.equals("attention_succeed")) {
                                    if (prestige != null) {
                                        prestige.attention_status = true;
                                        setFollowState(prestige);
                                        EventBus.getDefault().post(new ForumFollowEvent(fid, 1));
                                    } else {
                                        followText.setVisibility(View.GONE);
                                    }
                                } else {
                                    ToastUtils.showToast(basicResponse.Message.messagestr);
                                }
                            } else {
                                ToastUtils.showToast("网络错误");
                            }
                        }
                    });
            addSubscription(s);
        } else {
            BBSApi.toLogin(getActivity());
        }
    }

    @Click
    void moreImage(View v) {
        // The third label names the mode a tap would switch to, based on the current noPicMode.
        String[] tabs = {"版块资料", "搜索", noPicMode ? "普通模式" : "纯净模式"};
        final PopMenu menu = new PopMenu(getActivity(), 1);
        menu.setOnSelectListener(new PopMenu.OnSelectListener() {
            @Override
            public void onSelect(int item) {
                switch (item) {
                    case 0:
                        ForumInfoActivity_.intent(getActivity())
                                .fid(fid)
                                .start();
                        break;
                    case 1:
                        SearchActivity_.intent(getActivity()).start();
                        break;
                    // Toggles the mode, saves it, and applies it to every TabFragment the child
                    // manager holds now.
                    case 2:
                        noPicMode = !noPicMode;
                        forumPref_.noPicMode().put(noPicMode);
                        List<Fragment> fragments = getChildFragmentManager().getFragments();
                        for (Fragment fragment : fragments) {
                            if (fragment instanceof TabFragment) {
                                ((TabFragment) fragment).setDisplayMode(noPicMode);
                            }
                        }
                        break;
                }
                menu.dismiss();
            }
        });
        menu.setBackgroundResource(R.drawable.pop_up_bg_right_top);
        menu.setData(tabs);
        menu.showAsDropDown(v);
    }

    /**
     * Lists only the Forum entries of childSections, keeping each one's list index as its id. For
     * example, with childSections [x, forumA, y, forumB] the popup shows A with id 1 and B with id
     * 3, and picking B reads childSections.get(3) and switches to its fid. The button stays
     * selected while the popup is open and is cleared on dismiss.
     */
    @Click
    void chooseSection(View v) {
        if (childSectionPopupwindow == null) {
            ArrayList<SortItem> list = new ArrayList<>();
            for (int i = 0; i < childSections.size(); i++) {
                if (!(childSections.get(i) instanceof ForumDisplayVar.Forum)) {
                    continue;
                }
                ForumDisplayVar.Forum forum = (ForumDisplayVar.Forum) childSections.get(i);
                SortItem item = new SortItem(i, forum.name);
                list.add(item);
            }

            childSectionPopupwindow = new SortPopupWindow(getContext(), list, new SortPopupWindow.SortPopupWindowListener() {
                @Override
                public void onClick(SortItem item) {
                    chooseSection.setText(item.name);
                    ForumFragment.this.selectIndex = item.id;
                    ForumDisplayVar.Forum section = (ForumDisplayVar.Forum) ForumFragment.this.childSections.get(item.id);
                    changeSection(section.fid);
                }

                @Override
                public void onDismiss() {
                    chooseSection.setSelected(false);
                }
            });
        }
        chooseSection.setSelected(true);
        childSectionPopupwindow.showAsDropDown(v);
    }

    /**
     * Offers every entry of ranks with its index as id; a pick relabels the button and passes that
     * order to changeRank.
     */
    @Click
    void rank(View v) {
        if (rankPopupWindow == null) {
            ArrayList<SortItem> list = new ArrayList<>();
            for (int i = 0; i < ranks.size(); i++) {
                SortItem item = new SortItem(i, ranks.get(i).getName());
                list.add(item);
            }

            rankPopupWindow = new SortPopupWindow(getContext(), list, new SortPopupWindow.SortPopupWindowListener() {
                @Override
                public void onClick(SortItem item) {
                    rank.setText(item.name);
                    PostOrderBy orderBy = ranks.get(item.id);
                    changeRank(orderBy);
                }

                @Override
                public void onDismiss() {
                    rank.setSelected(false);
                }
            });

        }
        rank.setSelected(true);
        rankPopupWindow.showAsDropDown(v);
    }

    /**
     * Scrolls the child fragments to the top through Fragments.scrollTop; onActivityResult also
     * calls it.
     */
    @Click
    void refreshImage() {
        Fragments.scrollTop(getChildFragmentManager());
    }

    @Click
    void postImage() {
        if (BBSApi.isLogin()) {
            ArrayList<ForumDisplayVar.TypeItem> typeList = new ArrayList<>();
            // Skips the first hasDigest + 1 tabs: with four types and hasDigest 1, subList(2, 4)
            // passes the last two. If hasDigest + 1 exceeds the size, subList throws
            // IllegalArgumentException, which is caught so the editor opens with an empty list.
            try {
                typeList.addAll(types.subList(hasDigest + 1, types.size()));
            } catch (IllegalArgumentException e) {

            }
            // Opens the editor for a result under FORUM_FRAGMENT so onActivityResult can refresh
            // the list when it returns.
            Intent intent = PostCreateActivity_.intent(this)
                    .types(typeList)
                    .fid(fid)
                    .mustSetPostType(mustSetPostType)
                    .get();
            startActivityForResult(intent, FORUM_FRAGMENT);
        } else {
            BBSApi.toLogin(getActivity());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // position indexes types directly, as the pager adapter builds one page per entry.
        currentTab = types.get(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * One page per entry of types. Only page 0 is built with resetTabs(true), and every page takes
     * the fid current when it is built; a FragmentPagerAdapter asks for a page only when the child
     * manager has none for that position.
     */
    class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            ForumDisplayVar.TypeItem item = types.get(position);
            if (position == 0) {
                return TabFragment_.builder()
                        .fid(fid)
                        .typeid(item.typeid)
                        .resetTabs(true)
                        .build();
            } else {
                return TabFragment_.builder()
                        .fid(fid)
                        .typeid(item.typeid)
                        .build();
            }
        }

        @Override
        public int getCount() {
            return types.size();
        }
    }

    /**
     * Stores the new fid, moves to the first page and posts the switch so it runs after the pager
     * has handled the page change. The posted step sends the section to whatever fragment the
     * child manager lists first, cast to TabFragment.
     */
    public void changeSection(final int fid) {
        this.fid = fid;
        viewPager.setCurrentItem(0);
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                TabFragment fragment = (TabFragment) getChildFragmentManager().getFragments().get(0);
                fragment.changeSection(fid);
            }
        });
    }

    /**
     * Passes the order to every child fragment, each cast to TabFragment; the orderBy field itself
     * is left as it was.
     */
    public void changeRank(PostOrderBy orderBy) {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            ((TabFragment) fragment).changeRank(orderBy);
        }
    }

    /**
     * Stores prestige and sets both header buttons: null hides both; not followed shows only
     * follow; followed with open_sign shows sign, labeled and selected by sign_status, and also
     * copies that status to BBSApplication.isSign and posts UserSignEvent; followed without
     * open_sign hides both.
     */
    public void setFollowState(Prestige prestige) {
        this.prestige = prestige;
        if (prestige == null) {
            followText.setVisibility(View.GONE);
            signText.setVisibility(View.GONE);
            return;
        }
        if (prestige.attention_status) {
            followText.setVisibility(View.GONE);
            if (prestige.open_sign) {
                BBSApplication.isSign = prestige.sign_status;
                EventBus.getDefault().post(new UserSignEvent());
                signText.setVisibility(View.VISIBLE);
                signText.setSelected(prestige.sign_status);
                signText.setText(prestige.sign_status ? "已签到" : "签到");
            } else {
                signText.setVisibility(View.GONE);
            }
        } else {
            followText.setVisibility(View.VISIBLE);
            signText.setVisibility(View.GONE);
        }
    }

    /**
     * Any RESULT_OK reply carrying REFRESH_FORUM true scrolls the list back to the top, whatever
     * the request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data.getBooleanExtra(REFRESH_FORUM, false)) {
                refreshImage();
            }
        }
    }
}
