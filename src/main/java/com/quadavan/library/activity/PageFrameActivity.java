/*
 * Generic container screen. launchActivity packs a fragment class name and optional extras into an
 * intent. onCreate then builds that fragment by name, with the intent's extras as its arguments,
 * and adds it to the content frame of its layout.
 */
package com.quadavan.library.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.quadavan.library.BaseActivity;
import com.quadavan.library.R;

/**
 * Hosts one fragment named by the "fragmentClassName" extra. The intent's extras are the
 * fragment's arguments.
 */
public class PageFrameActivity extends BaseActivity {

    /**
     * Extra key for the class name, shared by launchActivity and onCreate.
     */
    private static final String FRAGMENT_CLASS_NAME = "fragmentClassName";

    public static void launchActivity(Context context, String fragmentClassName, Bundle bundle) {
        Intent intent = new Intent(context, PageFrameActivity.class);
        intent.putExtra(FRAGMENT_CLASS_NAME, fragmentClassName);
        if (bundle != null) {
            // The caller's bundle is merged into the same extras as the class name, so the
            // fragment's arguments also contain the fragmentClassName key.
            intent.putExtras(bundle);
        }
        if (!(context instanceof Activity)) {
            // A context that is not an activity, such as the application, needs a new task to
            // start an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_page_frame_activity);
        // After recreation the fragment manager has restored the fragment already.
        if (savedInstanceState == null) {
            String className = getIntent().getStringExtra(FRAGMENT_CLASS_NAME);
            // Creates the fragment by reflection, so the named class must be a Fragment subclass
            // with a public no-argument constructor.
            Fragment fragment = Fragment.instantiate(this, className, getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_content, fragment)
                    .commit();
        }
    }
}
