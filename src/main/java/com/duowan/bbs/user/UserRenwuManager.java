/*
 * Reports an action's task to the server and, on a successful reply, shows a toast with the earned
 * amount. reportRenWu looks up the task id for the action in the application-wide map. It signs
 * the request with an MD5 of the app token joined to the current millisecond timestamp, then
 * subscribes to the API call. A response with code 0 passes its data to onDataResponse, which
 * builds the toast.
 */
package com.duowan.bbs.user;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.duowan.bbs.BBSApplication;
import com.duowan.bbs.R;
import com.duowan.bbs.common.base.RWApi;
import com.duowan.bbs.common.base.RWApiService_;
import com.duowan.bbs.common.widget.AppToast;
import com.duowan.bbs.user.db.UserRenwuReportResponse;
import com.quadavan.library.net.response.BaseResponseDataSubscriber;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.util.MD5;

public class UserRenwuManager {

    public static void reportRenWu(final Context context, String action) {
        Integer task_id = BBSApplication.getInstance().renwuMap.get(action);
        // Actions with no entry in the map are never sent.
        if (task_id == null) {
            Log.v("===","task_id为null");
            return;
        }
        long ts = System.currentTimeMillis();
        // The same ts value is sent alongside the token, so the server can rebuild the hash from
        // it.
        String token = MD5.toMd5(BBSApplication.APP_TOKEN + ts);

        RWApi api = (RWApi) RWApiService_.getInstance_(context).getApi();
        api.reportRenWu(action, String.valueOf(task_id),ts, token).subscribe(new BaseResponseDataSubscriber<UserRenwuReportResponse>(){

            @Override
            public void onNext(HttpResponse<UserRenwuReportResponse> t) {
                if (t.code == 0){
                    onDataResponse(t.data);
                }
            }

            @Override
            public void onDataResponse(UserRenwuReportResponse data) {
                if(data != null) {
                    // Integer division by 100, so gold 250 shows 2 and gold 99 shows 0.
                    int add_gold = data.gold/100;
                    AppToast makeText = AppToast.makeText(context, String.format("+%d盒子币", add_gold), R.mipmap.hzb_icon, Toast.LENGTH_SHORT);
                    makeText.show();
                }
            }
        });
    }
}
