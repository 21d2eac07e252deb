/*
 * One page of user messages for a paging list, using the same next and timeline cursor scheme as
 * the other list responses. Each message keeps its attachment as a raw JSON tree, and the typed
 * getters decode that tree into one of several model classes on demand. Nothing here checks the
 * message's type fields before decoding, so the caller must pick the getter that matches. Every
 * getter call builds a new Gson, re-parses the tree and returns a new object.
 */
package com.quadavan.mwbox.user.db.remote;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.ResponseItems;
import com.quadavan.library.util.CollectionUtils;
import com.quadavan.mwbox.map.response.HotAlbumItem;
import com.quadavan.mwbox.map.response.MapResponse;
import com.quadavan.mwbox.map.response.MapSimpleResponse;
import com.quadavan.mwbox.news.response.Articles;
import com.quadavan.mwbox.video.response.VideoMainModel;

import java.io.Serializable;
import java.util.List;

public class UserMessageResponse extends BaseEntity implements ResponseItems {

    public List<Message> messages;
    public int next;
    public int timeline;

    public static class Message implements Serializable {
        public int type;
        public int bType;
        public long id;
        public String content;//文字
        public long createTime;//发送时间
        public Account sendUser;//私信发送者
        /**
         * Kept as an untyped JsonObject so one field can hold any attachment kind; decoding waits
         * until a caller picks a getter.
         */
        public JsonObject obj;//Map, Article, Video

        /**
         * Returns null when obj is null; otherwise turns the tree back into JSON text and parses
         * it as a video, so fields absent from the JSON stay unset.
         */
        public VideoMainModel getVideoMainModel(){
            VideoMainModel article = null;
           if(obj != null) {
               Gson gson = new Gson();
               article = gson.fromJson(obj.toString(), VideoMainModel.class);
           }
            return article;
        }

        public Articles getArticles(){
            Articles article = null;
            if(obj != null) {
                Gson gson = new Gson();
                article = gson.fromJson(obj.toString(), Articles.class);
            }
            return article;
        }

        public MapResponse getMap(){
            MapResponse article = null;
            if(obj != null) {
                Gson gson = new Gson();
                article = gson.fromJson(obj.toString(), MapResponse.class);
            }
            return article;
        }

        public HotAlbumItem getAlbum(){
            HotAlbumItem article = null;
            if(obj != null) {
                Gson gson = new Gson();
                article = gson.fromJson(obj.toString(), HotAlbumItem.class);
            }
            return article;
        }

        /**
         * Parses the same tree into the lighter map model; calling this and getMap on one message
         * yields two independent objects.
         */
        public MapSimpleResponse getSimpleMap(){
            MapSimpleResponse article = null;
            if(obj != null) {
                Gson gson = new Gson();
                article = gson.fromJson(obj.toString(), MapSimpleResponse.class);
            }
            return article;
        }
    }

    @Override
    public List getItems() {
        return messages;
    }

    @Override
    public boolean hasMore() {
        return !CollectionUtils.isEmpty(messages) && next == 1;
    }

    @Override
    public String getMorePage() {
        // Here timeline is an int, unlike the long cursors of the other list responses, and goes
        // back to the server as its decimal text.
        return String.valueOf(timeline);
    }
}
