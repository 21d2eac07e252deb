/*
 * Base for message lists. A first-page load resets the stored unread count for the current user
 * and message type, then posts a MessageStatusEvent so subscribers can refresh. Every load then
 * requests 20 messages from the morePage cursor.
 */
package com.quadavan.mwbox.user.fragment;

import android.text.TextUtils;

import com.quadavan.library.BaseApplication;
import com.quadavan.library.BaseListFragment;
import com.quadavan.library.util.SharedPrefUtils;
import com.quadavan.mwbox.common.base.MApiService;
import com.quadavan.mwbox.user.event.MessageStatusEvent;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

@EFragment
public abstract class MessageBaseFragment extends BaseListFragment {

    @Bean
    MApiService mApiService;
    @FragmentArg
    int type;

    @Override
    protected void onLoadData(String morePage) {
        // first page: reset the stored unread count for this message type
        if (TextUtils.isEmpty(morePage)) {
            // With APP_UID 42 and type 1, the key becomes "message_42_1"; the type argument keeps
            // each message type's counter separate.
            String key = String.format("message_%s_%s", BaseApplication.APP_UID, type);
            SharedPrefUtils.put(key, 0);
            EventBus.getDefault().post(new MessageStatusEvent());
        }
        mApiService.getApi().getMessages(20, morePage).subscribe(new ResponseSubscriber());
    }

}
