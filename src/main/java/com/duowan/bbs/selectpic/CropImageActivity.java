package com.duowan.bbs.selectpic;

import com.duowan.bbs.R;
import com.quadavan.mwbox.user.CropActivity;

import org.androidannotations.annotations.EActivity;

/**
 * 裁剪图片：与头像共用 CropActivity 的界面、选框、解码和保存。传入 uri，确定后以 RESULT_OK
 * 返回正方形 jpg，Intent 的 data 是该文件的 file:// Uri；取消返回 RESULT_CANCELED。
 */
@EActivity(R.layout.box2_user_crop_activity)
public class CropImageActivity extends CropActivity {
}
