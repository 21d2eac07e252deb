/*
 * Shows a forum page for one of the user's followed forums. The sign button and a drop-down for
 * switching forums are visible, and the follow button is hidden. The parent container must call
 * setAttentionList before the views are bound, because onAfterViews reads the list and index to
 * set the title. Picking a forum in the drop-down saves its index in the forum preferences and
 * asks the parent to rebuild the page. Sign events mark the matching forums as signed in the
 * shared list.
 */
package com.duowan.bbs.bbs.fragment;

import android.view.View;
import android.widget.PopupWindow;

import com.duowan.bbs.bbs.bean.AttentionForum;
import com.duowan.bbs.bbs.binder.GridItemViewBinder;
import com.duowan.bbs.bbs.event.ForumSignEvent;
import com.duowan.bbs.bbs.widget.SelectForumMenu;

import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "attention_forum_fragment")
public class AttentionForumFragment extends ForumFragment implements GridItemViewBinder.OnForumItemClickListener {

    /**
     * Index into attentionList of the forum this page shows, as chosen by the parent after range
     * checking.
     */
    private int current;
    private List<AttentionForum> attentionList;

    SelectForumMenu selectForumMenu;

    @ViewById
    View dropDownLayout;

    @Override
    void onAfterViews() {
        super.onAfterViews();
        followText.setVisibility(View.GONE);
        signText.setVisibility(View.VISIBLE);
        dropDownLayout.setVisibility(View.VISIBLE);
        // The title is set only when a list was supplied; otherwise the title stays as the parent
        // class left it.
        if (attentionList != null && !attentionList.isEmpty()) {
            titleText.setText(attentionList.get(current).forum_name);
        }
    }

    @Click
    void dropDownLayout(View view) {
        // The arrow flips between 0 and 180 degrees over 250 ms; closing the menu always turns it
        // back to 0.
        if (dropDownImage.getRotation() == 0) {
            dropDownImage.animate().rotation(180).setDuration(250).start();
        } else {
            dropDownImage.animate().rotation(0).setDuration(250).start();
        }
        // A new menu is built on each click, and the field keeps the latest one so that onClick
        // can dismiss it.
        selectForumMenu = new SelectForumMenu(getActivity(), this);
        selectForumMenu.setData(attentionList);
        selectForumMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The image field is set to null when the view is destroyed, so the menu may be
                // dismissed after the arrow is gone.
                if (null != dropDownImage)
                    dropDownImage.animate().rotation(0).setDuration(300).start();
            }
        });
        selectForumMenu.showAsDropDown(view);
    }

    /**
     * Keeps the parent's list reference rather than a copy, so sign-status updates here are
     * visible to the parent.
     */
    void setAttentionList(List<AttentionForum> attentionList, int current) {
        this.attentionList = attentionList;
        this.current = current;
    }

    @Override
    public void onClick(int position) {
        if (selectForumMenu != null && selectForumMenu.isShowing()) {
            selectForumMenu.dismiss();
        }
        // The position is saved as the selected forum, and the parent then replaces this fragment
        // with a new page for that index; the parent must be an AttentionContainerFragment for the
        // cast to succeed.
        forumPref_.selectedForum().put(position);
        ((AttentionContainerFragment)getParentFragment()).setHasFollowForum(true);
    }

    public void onEventMainThread(ForumSignEvent event) {
        if (attentionList != null) {
            // Every entry is checked without stopping early, so each forum with a matching fid is
            // marked signed.
            for (int i = 0; i < attentionList.size(); i++) {
                AttentionForum forum = attentionList.get(i);
                if (event.fid == forum.fid) {
                    forum.sign_status = 1;
                }
            }
        }
    }
}
