/*
 * Settings screen for message notifications: seven toggles are bound in init, loaded from shared
 * preferences in initPreferences on each resume, and written back by one shared click listener. A
 * do-not-disturb flag is coupled to the voice and vibration toggles. Turning it on shows both as
 * off, and turning both off sets it on. The do-not-disturb, voice and vibration toggles also send
 * an analytics event with the user id and a status of 1 for on or 2 for off.
 */
package com.duowan.bbs.setting;

import android.view.View;
import android.widget.ToggleButton;

import com.duowan.bbs.R;
import com.duowan.bbs.login.LoginStatus;
import com.quadavan.library.activity.ToolbarBaseActivity;
import com.quadavan.library.util.SharedPrefUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(resName = "activity_setting_message_alert")
public class SettingMessageAlertActivity extends ToolbarBaseActivity {

    private ToggleButton alertToggleButton;
    private ToggleButton voiceToggleButton;
    private ToggleButton vibrationToggleButton;
    private ToggleButton replyToggleButton;
    private ToggleButton atToggleButton;
    private ToggleButton newFanToggleButton;
    private ToggleButton chatToggleButton;

    /**
     * Runs once the views are bound, and only finds the buttons and attaches the listener, leaving
     * checked state to onResume.
     */
    @AfterViews
    void init() {
        setTitleName("消息提醒");
        alertToggleButton = (ToggleButton) findViewById(R.id.btn_message_alert);
        alertToggleButton.setOnClickListener(onClickListener);
        voiceToggleButton = (ToggleButton) findViewById(R.id.btn_message_alert_voice);
        voiceToggleButton.setOnClickListener(onClickListener);
        vibrationToggleButton = (ToggleButton) findViewById(R.id.btn_message_alert_vibration);
        vibrationToggleButton.setOnClickListener(onClickListener);
        replyToggleButton = (ToggleButton) findViewById(R.id.btn_message_alert_reply);
        replyToggleButton.setOnClickListener(onClickListener);
        atToggleButton = (ToggleButton) findViewById(R.id.btn_message_alert_at);
        atToggleButton.setOnClickListener(onClickListener);
        newFanToggleButton = (ToggleButton) findViewById(R.id.btn_message_alert_new_fan);
        newFanToggleButton.setOnClickListener(onClickListener);
        chatToggleButton = (ToggleButton) findViewById(R.id.btn_message_alert_chat);
        chatToggleButton.setOnClickListener(onClickListener);
    }

    private void initPreferences() {
        // With do-not-disturb on, voice and vibration are only shown unchecked and their stored
        // values are left untouched, so turning do-not-disturb off and reloading here brings back
        // the earlier choices. Missing keys default to true, except the do-not-disturb flag, which
        // defaults to false.
        Boolean alert = SharedPrefUtils.get("bbs_message_alert", false);
        alertToggleButton.setChecked(alert);
        if (alert) {
            voiceToggleButton.setChecked(false);
            vibrationToggleButton.setChecked(false);
        } else {
            voiceToggleButton.setChecked(SharedPrefUtils.get("bbs_message_alert_voice", true));
            vibrationToggleButton.setChecked(SharedPrefUtils.get("bbs_message_alert_vibration", true));
        }
        replyToggleButton.setChecked(SharedPrefUtils.get("bbs_message_alert_reply", true));
        atToggleButton.setChecked(SharedPrefUtils.get("bbs_message_alert_at", true));
        newFanToggleButton.setChecked(SharedPrefUtils.get("bbs_message_alert_new_fan", true));
        chatToggleButton.setChecked(SharedPrefUtils.get("bbs_message_alert_chat", true));
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // eventId stays null and status stays 0 for the last four toggles, so only the first
            // three toggle branches reach the analytics call below.
            String eventId = null;
            int status = 0;
            final int id = v.getId();
            if (id == R.id.iv_back) {
                onBackPressed();
            } else if (id == R.id.btn_message_alert) {
                // A ToggleButton flips its checked state before onClick runs, so isChecked here is
                // already the new value.
                toggleMessageAlert(alertToggleButton.isChecked());
                eventId = "消息提醒页_免打扰开关";
                status = alertToggleButton.isChecked() ? 1 : 2;
            } else if (id == R.id.btn_message_alert_voice) {
                SharedPrefUtils.put("bbs_message_alert_voice", voiceToggleButton.isChecked());
                // After the new voice value is stored, do-not-disturb is worked out again from
                // both toggles.
                setMessageAlert();
                eventId = "消息提醒页_声音提示";
                status = voiceToggleButton.isChecked() ? 1 : 2;
            } else if (id == R.id.btn_message_alert_vibration) {
                SharedPrefUtils.put("bbs_message_alert_vibration", vibrationToggleButton.isChecked());
                setMessageAlert();
                eventId = "消息提醒页_震动提示";
                status = vibrationToggleButton.isChecked() ? 1 : 2;
            } else if (id == R.id.btn_message_alert_reply) {
                SharedPrefUtils.put("bbs_message_alert_reply", replyToggleButton.isChecked());
            } else if (id == R.id.btn_message_alert_at) {
                SharedPrefUtils.put("bbs_message_alert_at", atToggleButton.isChecked());
            } else if (id == R.id.btn_message_alert_new_fan) {
                SharedPrefUtils.put("bbs_message_alert_new_fan", newFanToggleButton.isChecked());
            } else if (id == R.id.btn_message_alert_chat) {
                SharedPrefUtils.put("bbs_message_alert_chat", chatToggleButton.isChecked());
            }
            if (eventId != null && status > 0) {
                // Copied into a final local because the anonymous map below captures it.
                final int finalStatus = status;
                // The map is an anonymous HashMap subclass filled in its instance initializer, and
                // uid comes from the current login user.
                MobclickAgent.onEvent(SettingMessageAlertActivity.this, eventId, new HashMap<String, String>() {{
                    put("uid", String.valueOf(LoginStatus.getLoginUser().getUserId()));
                    put("status", String.valueOf(finalStatus));
                }});
            }
        }
    };

    /**
     * Storing first and then reloading lets initPreferences redraw voice and vibration for the new
     * mode.
     */
    private void toggleMessageAlert(boolean alert) {
        SharedPrefUtils.put("bbs_message_alert", alert);
        initPreferences();
    }

    private void setMessageAlert() {
        // Both voice and vibration off means do-not-disturb mode
        boolean noDisturbMode = (!voiceToggleButton.isChecked() && !vibrationToggleButton.isChecked());
        if (!noDisturbMode) {
            alertToggleButton.setChecked(false);
            SharedPrefUtils.put("bbs_message_alert", false);
        } else {
            alertToggleButton.setChecked(true);
            SharedPrefUtils.put("bbs_message_alert", true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initPreferences();
    }
}
