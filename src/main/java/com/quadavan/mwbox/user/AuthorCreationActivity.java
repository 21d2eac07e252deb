/*
 * Shows one of two author-creation fragments in R.id.fragmentContent, picking it from the
 * isPodcast extra once the views are bound.
 */
package com.quadavan.mwbox.user;

import com.quadavan.library.BaseActivity;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.user.fragment.AuthorCreationFragment1_;
import com.quadavan.mwbox.user.fragment.AuthorCreationFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.author_creation_activity)
public class AuthorCreationActivity extends BaseActivity {
    @Extra
    long targetId;
    @Extra
    boolean isPodcast;
    @Extra
    long bbsUid;

    @AfterViews
    void onAfterViews(){
        // When isPodcast is true, targetId goes to the fragment as targetId. Otherwise the same
        // targetId is passed as yyuid, together with bbsUid.
        if(isPodcast)
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContent, AuthorCreationFragment_.builder().targetId(targetId).build()).commitAllowingStateLoss();
        else {
            // commitAllowingStateLoss lets the replace go through even after the state has been
            // saved; the transaction is then lost if the activity is restored.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContent, AuthorCreationFragment1_.builder().yyuid(targetId).bbsUid(bbsUid).build()).commitAllowingStateLoss();
        }
    }

}
