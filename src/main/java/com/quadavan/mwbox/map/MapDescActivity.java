/*
 * Edits a map description. The content extra pre-fills the text field when it is non-empty.
 * Confirming with the right toolbar button posts a MapDescChangeEvent carrying the new text on the
 * default EventBus and then closes. An empty field shows a toast and keeps the screen open.
 */
package com.quadavan.mwbox.map;

import android.widget.EditText;
import android.widget.TextView;

import com.quadavan.library.BaseActivity;
import com.quadavan.library.util.StringUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.map.event.MapDescChangeEvent;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.map_desc_activity)
public class MapDescActivity extends BaseActivity {
	@ViewById EditText desc;
	@Extra String content;
	@ViewById TextView title;
	@ViewById TextView right;
	
	@AfterViews
	void onAfterViews(){
		title.setText("介绍");
		right.setText("确定");
		if(!StringUtils.isEmpty(content))
			desc.setText(content);
	}
	
	@Click
	void right(){
		// This local shadows the content extra, so the pre-filled value stays unchanged.
		String content = desc.getText().toString();
		if(StringUtils.isEmpty(content)){
			ToastUtils.showToast("请填写地图描述");
		} else {
			EventBus.getDefault().post(new MapDescChangeEvent(content));
			// Closing goes through back(), which just finishes the activity after the event is
			// posted.
			back();
		}
	}
	
	@Click
	void back(){
		finish();
	}
	
}
