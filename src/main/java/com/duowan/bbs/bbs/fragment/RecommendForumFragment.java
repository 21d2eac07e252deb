/*
 * Shows up to eight recommended forums as bubbles at fixed spots in a frame, lets the user toggle
 * them, and follows the selected ones. onCreateView inflates the layout and calls loadData. On
 * each response, loadData either builds fresh item views through addForum or, when the child count
 * already matches the list size, re-animates the existing views with the new forums. Both paths
 * hand off to startAnimator, which binds each forum to its view at the moment the view has shrunk
 * to almost nothing. Selected ids live in selectedForumIds, fed by onSelectChanged and kept across
 * reloads, and the follow button sends them in one request.
 */
package com.duowan.bbs.bbs.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.response.AttentionActionResponse;
import com.duowan.bbs.bbs.response.GetRecommendForumListVar;
import com.duowan.bbs.bbs.widget.RecommendForumItemView;
import com.duowan.bbs.common.BBSApi;
import com.duowan.bbs.common.base.Api;
import com.duowan.bbs.common.base.ApiService_;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.net.response.BaseResponse;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class RecommendForumFragment extends BaseFragment implements View.OnClickListener, RecommendForumItemView.OnSelectChangedListener {
    private View dataView;
    /**
     * Screen density from the display metrics, set in onCreateView before loadData is called so
     * every size computed later uses the real value.
     */
    private float density;
    /**
     * Number of fixed bubble slots that addForum lays out; longer lists are cut to this many.
     */
    private static final int DEFAULT_COUNT = 8;
    /**
     * Reference density: dim = min(density / DEFAULT_DENSITY, 1) shrinks dp values on screens
     * below this density and leaves them unscaled at or above it.
     */
    private static final float DEFAULT_DENSITY = 2f;

    private FrameLayout forumsLayout;
    /**
     * Forum ids the user has toggled on, in toggle order; the list survives reloads so re-bound
     * items keep their selected state.
     */
    private ArrayList<Integer> selectedForumIds = new ArrayList<>();

    public static RecommendForumFragment newInstance() {
        RecommendForumFragment fragment = new RecommendForumFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before loadData runs, so addForum and the response handler never size views with
        // the default zero.
        density = getActivity().getResources().getDisplayMetrics().density;
        View view = inflater.inflate(R.layout.fragment_recommend_forum, container, false);
        forumsLayout = (FrameLayout) view.findViewById(R.id.fl_forums);
        view.findViewById(R.id.btn_recommend).setOnClickListener(this);
        view.findViewById(R.id.btn_follow).setOnClickListener(this);
        dataView = view.findViewById(R.id.data_view);
        loadData();
        return view;
    }

    /**
     * Requests the recommended list and updates the frame when it arrives; a null or empty list
     * leaves the current bubbles untouched.
     */
    private void loadData() {
        ((Api) ApiService_.getInstance_(getContext()).getApi()).getRecommendForumList()
                .subscribe(new BaseResponseDataSubscriber<GetRecommendForumListVar>() {
                    @Override
                    public void onDataResponse(HttpResponse<GetRecommendForumListVar> response) {
                        ArrayList<GetRecommendForumListVar.RecommendForum> forums = response.Variables.list;
                        if (forums != null && forums.size() > 0) {
                            // Rebuild when there are no bubbles or their count differs from the
                            // list. A 12-item list yields 8 children, and 8 != 12, so every such
                            // response rebuilds; a 5-item list after a 5-item list takes the
                            // re-animate branch instead.
                            if (forumsLayout.getChildCount() == 0 || forumsLayout.getChildCount() != forums.size()) {
                                forumsLayout.removeAllViews();
                                int count = Math.min(DEFAULT_COUNT, forums.size());
                                for (int i = 0; i < count; i++) {
                                    addForum(i, forums.get(i));
                                }
                                // Frame height is 400 dp scaled by dim: at density 3, dim is 1 and
                                // the height is 1200 px; at density 1.5, dim is 0.75 and the
                                // height is 400 * 0.75 * 1.5 = 450 px.
                                float dim = (density / DEFAULT_DENSITY) > 1f ? 1f : (density / DEFAULT_DENSITY);
                                forumsLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        (int) (400 * dim * density)
                                ));
                            } else {
                                // Same count as before, so each existing view is reused and
                                // startAnimator swaps its forum mid-animation instead of
                                // recreating it.
                                int len = forumsLayout.getChildCount();
                                for (int i = 0; i < len && i < forums.size(); i++) {
                                    GetRecommendForumListVar.RecommendForum forum = forums.get(i);
                                    RecommendForumItemView itemView = (RecommendForumItemView) forumsLayout.getChildAt(i);
                                    // Looks the forum up in the persisted selection so a forum
                                    // that comes back keeps its selected look.
                                    boolean isSelect = selectedForumIds == null ? false : selectedForumIds.contains(forum.fid);
                                    startAnimator(i, itemView, forums.get(i), isSelect, false);
                                }
                            }
                        }
                    }
                });

    }

    /**
     * Creates one bubble and places it by index into a hand-tuned slot: each index picks a
     * gravity, margins and a diameter in dp, all multiplied by dim and density. For example, index
     * 0 at density 3 (dim 1) gets a 120 px left margin, a 90 px top margin and a size of 240 px.
     * An index above 7 matches no branch and keeps gravity LEFT with zero margins and size 0.
     */
    private void addForum(int i, GetRecommendForumListVar.RecommendForum forum) {
        final RecommendForumItemView itemView = new RecommendForumItemView(getActivity());
        itemView.setOnSelectChangedListener(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        int gravity = Gravity.LEFT;
        int leftMargin = 0, topMargin = 0, rightMargin = 0, size = 0;
        float dim = (density / DEFAULT_DENSITY) > 1f ? 1f : (density / DEFAULT_DENSITY);
        if (i == 0) {
            gravity = Gravity.LEFT;
            leftMargin = (int) (40 * dim * density);
            topMargin = (int) (30 * dim * density);
            size = (int) (80 * dim * density);
        } else if (i == 1) {
            gravity = Gravity.CENTER_HORIZONTAL;
            topMargin = (int) (80 * dim * density);
            size = (int) (50 * dim * density);
        } else if (i == 2) {
            gravity = Gravity.RIGHT;
            rightMargin = (int) (40 * dim * density);
            topMargin = (int) (34 * dim * density);
            size = (int) (70 * dim * density);
        } else if (i == 3) {
            gravity = Gravity.LEFT;
            leftMargin = (int) (60 * dim * density);
            topMargin = (int) (160 * dim * density);
            size = (int) (50 * dim * density);
        } else if (i == 4) {
            gravity = Gravity.CENTER_HORIZONTAL;
            topMargin = (int) (194 * dim * density);
            size = (int) (60 * dim * density);
        } else if (i == 5) {
            gravity = Gravity.RIGHT;
            rightMargin = (int) (30 * dim * density);
            topMargin = (int) (194 * dim * density);
            size = (int) (80 * dim * density);
        } else if (i == 6) {
            gravity = Gravity.LEFT;
            leftMargin = (int) (64 * dim * density);
            topMargin = (int) (270 * dim * density);
            size = (int) (80 * dim * density);
        } else if (i == 7) {
            gravity = Gravity.RIGHT;
            rightMargin = (int) (100 * dim * density);
            topMargin = (int) (318 * dim * density);
            size = (int) (50 * dim * density);
        }
        lp.gravity = gravity;
        lp.setMargins(leftMargin, topMargin, rightMargin, 0);
        itemView.setSize(size);
        // Not selectable until startAnimator binds its forum, so a tap cannot toggle an item that
        // has no data yet.
        itemView.setSelectable(false);
        forumsLayout.addView(itemView, lp);

        boolean isSelect = selectedForumIds == null ? false : selectedForumIds.contains(forum.fid);
        // add = true plays the grow-in animation rather than the shrink-and-swap one.
        startAnimator(i, itemView, forum, isSelect, true);
    }

    /**
     * Drops every selected id and marks each child view as not selected, so the list and the views
     * agree.
     */
    private void clearSelected() {
        selectedForumIds.clear();
        for (int i = 0, len = forumsLayout.getChildCount(); i < len; i++) {
            RecommendForumItemView itemView = (RecommendForumItemView) forumsLayout.getChildAt(i);
            itemView.setSelected(false);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_recommend) {
            loadData();
            // Records an analytics event for the refresh button.
            MobclickAgent.onEvent(getContext(),"选择你喜欢的游戏_换一批");
        } else if (i == R.id.btn_follow) {
            if (BBSApi.isLogin()) {
                // With nothing selected, shows a prompt and sends no request.
                if (selectedForumIds == null || selectedForumIds.size() <= 0) {
                    ToastUtils.showToast("请选择你喜欢的游戏");
                } else {
                    // Joins the ids, each one followed by a comma; ids [3, 7] give "3,7,".
                    String forumIds = "";
                    for (int j = 0; j < selectedForumIds.size(); j++) {
                        forumIds += String.valueOf(selectedForumIds.get(j)) + ",";
                    }
                    ((Api) ApiService_.getInstance_(getActivity()).getApi()).attentionForums(forumIds)
                            .subscribe(new BaseResponseDataSubscriber<AttentionActionResponse>() {
                                @Override
                                public void onDataResponse(HttpResponse<AttentionActionResponse> response) {
                                    // A missing message shows a generic error toast; a message
                                    // other than attention_succeed shows its own text; success
                                    // shows nothing.
                                    if (response.Message != null) {
                                        BaseResponse.Message msg = response.Message;
                                        if (!response.Message.messageval.equals("attention_succeed")) {
                                            ToastUtils.showToast(msg.messagestr);
                                        }
                                    } else {
                                        ToastUtils.showToast("未知错误");
                                    }
                                }
                            });
                }
            } else {
                // When not logged in, opens login instead of sending anything.
                BBSApi.toLogin(getActivity());
            }
        }
    }

    @Override
    public void onSelectChanged(int fid) {
        if (selectedForumIds == null) {
            selectedForumIds = new ArrayList<>();
        }
        if (selectedForumIds.contains(fid)) {
            // Removes by the position from indexOf, because remove(fid) with an int argument would
            // be read as an index rather than as the id.
            selectedForumIds.remove(selectedForumIds.indexOf(fid));
        } else {
            selectedForumIds.add(fid);
        }
    }

    private void updateView(int loadDataState) {

    }

    /**
     * Plays scale, alpha and rotation together on itemView and binds forum to it once the X scale
     * reaches 0.05 or below. With add, the view grows from 0 through 1.2 to 1 while fading in and
     * turning from -30 degrees to 0. Without add, it first shrinks to 0 and then grows back the
     * same way, so the data swap happens while the old content is invisible. Each view starts i *
     * 20 ms later, so item 7 waits 140 ms. Nothing runs below Honeycomb.
     */
    private void startAnimator(int i, final RecommendForumItemView itemView, final GetRecommendForumListVar.RecommendForum forum, final boolean isSelected, boolean add) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator sX;
            ObjectAnimator sY;
            ObjectAnimator a;
            ObjectAnimator r;
            if (add) {
                sX = ObjectAnimator.ofFloat(itemView, "scaleX", 0f, 1.2f, 1f);
                sY = ObjectAnimator.ofFloat(itemView, "scaleY", 0f, 1.2f, 1f);
                a = ObjectAnimator.ofFloat(itemView, "alpha", 0f, 1f, 1f);
                r = ObjectAnimator.ofFloat(itemView, "rotation", -30f, 0f, 0f);
            } else {
                sX = ObjectAnimator.ofFloat(itemView, "scaleX", 1f, 0f, 1.2f, 1f);
                sY = ObjectAnimator.ofFloat(itemView, "scaleY", 1f, 0f, 1.2f, 1f);
                a = ObjectAnimator.ofFloat(itemView, "alpha", 1f, 0f, 1f, 1f);
                r = ObjectAnimator.ofFloat(itemView, "rotation", 0f, -30f, 0f, 0f);
            }

            AnimatorSet animatorSet = new AnimatorSet();
            // Insertions take 800 ms; replacements take 1000 ms because they play the extra shrink
            // step.
            animatorSet.setDuration(add ? 800 : 1000);
            animatorSet.setStartDelay(i * 20);
            animatorSet.playTogether(sX, sY, a, r);
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            // Bind the forum data while the item is (nearly) invisible
            sX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float cur = (float) animation.getAnimatedValue();
                    // In the add case the first value is already 0, so binding happens on the
                    // first frame; in the replace case it happens near the bottom of the shrink.
                    if (cur <= 0.05) {
                        itemView.setSelectable(true);
                        itemView.setData(forum, isSelected);
                        // The scale stays at or below 0.05 for several frames, so without removing
                        // the listener setData would run repeatedly.
                        animation.removeAllUpdateListeners();
                    }
                }
            });
            animatorSet.start();
        }
    }
}
