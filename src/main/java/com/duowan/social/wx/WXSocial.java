/*
 * Sends a web page, a local image or plain text to WeChat through its open SDK, for the scene
 * fixed at construction. onPrepare checks that WeChat is installed and supports the API, then
 * registers the app key with the SDK. postShare picks the media object from the url and image
 * arguments, places title and content as the scene needs, and sends one request.
 */
package com.duowan.social.wx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.duowan.social.Social;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class WXSocial extends Social{

    private IWXAPI api;
    /**
     * Copied into each request; 0 reports WX.EVENT, and postShare treats 1 as the mode that only
     * shows a title.
     */
    private int scene;

    public WXSocial(Activity activity, int scene) {
        super(activity);
        this.scene = scene;
        this.api = WXAPIFactory.createWXAPI(activity, Social.WX.APP_KEY);
    }

    @Override
    public String name(Context context) {
        return "微信";
    }

    @Override
    public String event() {
        // Any scene other than 0 reports the timeline event.
        return scene == 0 ? WX.EVENT : WX.EVENT_TIMELINE;
    }

    @Override
    public boolean onPrepare(Activity activity) {
        // Both checks must pass; otherwise the method returns false and the app key is not
        // registered.
        boolean available = api.isWXAppInstalled() && api.getWXAppSupportAPI() > 0;
        return available ? api.registerApp(WX.APP_KEY) : false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void postShare(Activity activity, String title, String content, String url, String image) {
        // Empty or null texts become "", so joining title and content for scene 1 never yields the
        // word null.
        if(TextUtils.isEmpty(title)) title = "";
        if(TextUtils.isEmpty(content)) content = "";
        WXMediaMessage message = null;
        byte[] imageData = null;
        // A url takes priority over an image; the image only serves as the page thumbnail.
        if(!TextUtils.isEmpty(url)) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            message = new WXMediaMessage(webpage);
            // With no image path, the app icon bitmap is turned into bytes through WXImageObject
            // and used as the thumbnail.
            if(TextUtils.isEmpty(image)){
                Bitmap bitmap = getIconBitmap(activity);
                WXImageObject object = new WXImageObject(bitmap);
                imageData = object.imageData;
            } else {
                imageData = getImageData(image);
            }
            // When there are no image bytes, the message is sent without a thumbnail.
            if(imageData != null) {
                message.thumbData = imageData;
            }
        } else if(!TextUtils.isEmpty(image)) {
           File file = new File(image);
            if(file.exists()){
                WXImageObject object = new WXImageObject();
                object.imagePath = image;
                message = new WXMediaMessage(object);
                imageData = getImageData(image);
                if(imageData != null) {
                    message.thumbData = imageData;
                }
            }
        } else {
            message = new WXMediaMessage();
        }
        // image file missing: fall back to a plain text message
        if(message == null) {
            message = new WXMediaMessage();
        }
        // Scene 1 gets no separate description, so content is added to the title after a space:
        // title "A" and content "B" give "A B".
        if(scene == 1) {
            message.title = title + " " +  content;
        } else {
            message.title = title;
            message.description = content;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Tags the request with the current time in milliseconds, so separate requests carry
        // different transaction values.
        req.transaction = "wx_"+System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        api.sendReq(req);
    }
}
