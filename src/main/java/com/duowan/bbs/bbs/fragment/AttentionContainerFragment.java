/*
 * Loads the logged-in user's followed forums and chooses which child page fills the container: a
 * page for one followed forum, or a recommendation page when the user has no followed forums or is
 * logged out. tryGetAttentionForums starts the request when the view is created and again on
 * login-change and follow events, and its result goes to setHasFollowForum. The followed list and
 * the chosen index are passed by reference to the child page, which can later call back into
 * setHasFollowForum to switch forums.
 */
package com.duowan.bbs.bbs.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.ForumPref_;
import com.duowan.bbs.bbs.bean.AttentionForum;
import com.duowan.bbs.bbs.event.ForumFollowEvent;
import com.duowan.bbs.bbs.response.AttentionForumListResponse;
import com.duowan.bbs.common.BBSApi;
import com.duowan.bbs.common.base.Api;
import com.duowan.bbs.common.base.ApiService_;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.login.event.LoginUserChangedEvent;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.net.response.HttpResponse;

import java.util.ArrayList;
import java.util.List;

public class AttentionContainerFragment extends BaseFragment {

    public static final String HAS_FOLLOW_FORUM = "hasFollowForum";

    /**
     * Holds the most recent non-empty followed-forum list; the same list instance is handed to
     * each AttentionForumFragment child, so both fragments read and write one list.
     */
    private List<AttentionForum> attentionList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The request is started before the view is returned, so the child page is chosen only
        // once the response arrives or, when logged out, right away.
        View contentView = inflater.inflate(R.layout.base__activity_page_frame, null);
        tryGetAttentionForums();
        return contentView;
    }

    public void setHasFollowForum(boolean hasFollowForum) {
        Fragment fragment;
        if (hasFollowForum) {
            ForumPref_ forumPref_ = new ForumPref_(getActivity());
            // The saved index is reset to 0 when it is past the end of the list; for example,
            // saved index 5 with 3 forums gives 5 > 2, so the first forum is shown.
            int current = forumPref_.selectedForum().getOr(0);
            if(current > attentionList.size() - 1) {
                current = 0;
            }
            // The forum id goes into the child's arguments, while the whole list and index are set
            // directly so the child can show the title and the switch menu.
            int fid = attentionList.get(current).fid;
            fragment = AttentionForumFragment_.builder().fid(fid).build();
            ((AttentionForumFragment)fragment).setAttentionList(attentionList, current);
        } else {
            fragment = new RecommendForumFragment();
        }
        // commitAllowingStateLoss lets the swap run even if the network response arrives after the
        // activity has saved its state, accepting that this swap may not be restored.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment).commitAllowingStateLoss();
    }

    /**
     * A different user has different followed forums, so the list is fetched again.
     */
    public void onEventMainThread(LoginUserChangedEvent event) {
        tryGetAttentionForums();
    }

    /**
     * Following or unfollowing a forum changes the list, so it is fetched again and the child page
     * rebuilt.
     */
    public void onEventMainThread(ForumFollowEvent event) {
        tryGetAttentionForums();
    }

    public void tryGetAttentionForums() {
        if (BBSApi.isLogin()) {
            // The subscription is handed to addSubscription, and the request is keyed by the
            // current login user's id.
            addSubscription(((Api) ApiService_.getInstance_(getActivity()).getApi()).getAttentionForums(LoginStatus.getLoginUser().getUserId())
                    .subscribe(new BaseResponseDataSubscriber<AttentionForumListResponse>() {
                        @Override
                        public void onDataResponse(HttpResponse<AttentionForumListResponse> response) {
                            boolean hasForum = false;
                            // A null or empty forum list leaves the previous attentionList
                            // untouched and shows the recommendation page instead.
                            if (response.Variables.forumlist != null && !response.Variables.forumlist.isEmpty()) {
                                attentionList.clear();
                                attentionList.addAll(response.Variables.forumlist);
                                hasForum = true;
                            }
                            setHasFollowForum(hasForum);
                        }
                    }));
        } else {
            setHasFollowForum(false);
        }
    }
}
