/*
 * Lists the logged-in user's follow dynamics in a multi-type list. Without a login it starts the
 * login flow and ends the refresh with no data. A LoginUserChangedEvent that carries a logged-in
 * user forces a fresh load.
 */
package com.duowan.bbs.user.fragment;

import com.duowan.bbs.HostApi;
import com.duowan.bbs.common.BBsBaseListFragment;
import com.duowan.bbs.common.base.Api;
import com.duowan.bbs.common.base.ApiService;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.login.event.LoginUserChangedEvent;
import com.duowan.bbs.user.binder.UserDynamicViewBinder;
import com.duowan.bbs.user.db.GetUserDynamic;
import com.quadavan.library.net.response.HttpResponse;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

@EFragment(resName = "base_list")
public class UserDynamicFragment extends BBsBaseListFragment {
    @Bean
    ApiService apiService;
    @FragmentArg
    int uid;
    UserDynamicViewBinder viewBinder;

    @Override
    protected void onLoadData(final String morePage) {
        // Still calls refreshComplete with null, so the base class sees this load as finished even
        // though no request was sent.
        if (!LoginStatus.getLoginUser().isLogin()) {
            HostApi.toLogin(getContext(), 0);
            refreshComplete(null);
            return;
        }
        // morePage is passed as the paging token, and the subscription is handed to the base class
        // through addSubscription.
        addSubscription(apiService.<Api>getApi()
                .getUserDynamic(morePage)
                .subscribe(new BaseResponseDataSubscriber<GetUserDynamic>() {
                    @Override
                    public void onDataResponse(HttpResponse<GetUserDynamic> response) {
                        // Passes the payload as it arrives, without checking it for null.
                        refreshComplete(response.Variables);
                    }
                }));
    }

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter adapter) {
        viewBinder = new UserDynamicViewBinder();
        // Maps DynamicItem rows to the binder; the binder instance is also kept in viewBinder.
        adapter.register(GetUserDynamic.DynamicItem.class, viewBinder);
    }


    public void onEventMainThread(LoginUserChangedEvent event) {
        // Only a change to a logged-in user refreshes the list; a logout leaves it as it is.
        if (event.loginUser != null && event.loginUser.isLogin()) {
            doRefresh(true);
        }
    }
}
