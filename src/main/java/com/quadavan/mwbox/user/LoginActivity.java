/*
 * Binds the user_activity_login layout; all social login behavior comes from BaseSnsActivity.
 */
package com.quadavan.mwbox.user;

import com.quadavan.mwbox.R;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.user_activity_login)
public class LoginActivity extends BaseSnsActivity {

}
