/*
 * Shows the moderator list for the fid passed in the intent. AndroidAnnotations injects fid, and
 * once the views are bound, a ModeratorListFragment built with that fid replaces the contents of
 * fragment_content.
 */
package com.duowan.bbs.bbs;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.fragment.ModeratorListFragment_;
import com.quadavan.library.activity.ToolbarBaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(resName = "base__activity_page_frame_inc_title")
public class ModeratorListActivity extends ToolbarBaseActivity {

    @Extra int fid;

    @AfterViews void onAfterViews() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_content, ModeratorListFragment_.builder().fid(fid).build())
                .commit();
    }
}
