/*
 * Describes one playable video offered in several definitions, each with its own list of URLs, and
 * currentIndex picks the definition in use. getDefaultIndex finds the first entry flagged
 * isDefault == 1 and falls back to 0. The URL getters read the first URL of the chosen entry,
 * while the two info getters return null when there are no definitions.
 */
package com.quadavan.mwbox.video.response;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoInfoModel implements Serializable {
    /**
     * Index into videoUrls, set by callers before they read the current URL or info; it starts at
     * 0.
     */
    public int currentIndex = 0;

    public long vid;
    public String title;
    public String intro;
    public String cover;
    public float len;
    public long publishTime;
    public long yyuid;
    public int height;
    public int width;
    public ArrayList<VideoUrlInfo> videoUrls;

    public class VideoUrlInfo implements Serializable{
        public String definition;
        public int isDefault;
        public ArrayList<String> urls;
    }

    /**
     * The scan stops at the first match, so flags 0, 1, 1 give 1, while no flag, an empty list or
     * a null list give 0.
     */
    public int getDefaultIndex(){
        if(videoUrls!=null && videoUrls.size()>0){
            for (int i = 0; i < videoUrls.size(); i++) {
                if(videoUrls.get(i).isDefault==1){
                    return i;
                }
            }
        }

        return 0;
    }
    public String getDefaultUrl(){

        return videoUrls.get(getDefaultIndex()).urls.get(0);

    }
    public String getCurrentUrl(){

        return videoUrls.get(currentIndex).urls.get(0);

    }

    public VideoUrlInfo getCurrentVideoInfo(){
        if(videoUrls==null || videoUrls.size()==0){
            return null;
        }

        return videoUrls.get(currentIndex);

    }

    public ArrayList<String> getCurrentVideoUrls(){
        if(videoUrls==null || videoUrls.size()==0){
            return null;
        }

        return videoUrls.get(currentIndex).urls;

    }
}
