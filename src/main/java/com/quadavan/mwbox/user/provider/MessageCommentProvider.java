/*
 * Binds a comment message row. toView fills in the sender, time and text, then calls the getter
 * that matches bType and keeps what it returns in target; the object strip shows only when
 * something was found. Clicks read the holder's current value: the avatar opens the sender's
 * author page by yyuid, and the row calls openTarget. openTarget casts target to the type toView
 * chose for that same bType and opens the matching detail or album screen, so it relies on toView
 * having run for the current value.
 */
package com.quadavan.mwbox.user.provider;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.util.FormatUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;
import com.quadavan.mwbox.map.MapCompilationListActivity_;
import com.quadavan.mwbox.map.MapInfoActivity_;
import com.quadavan.mwbox.map.response.HotAlbumItem;
import com.quadavan.mwbox.map.response.MapResponse;
import com.quadavan.mwbox.news.NewsCompilationListActivity_;
import com.quadavan.mwbox.news.NewsInfoActivity_;
import com.quadavan.mwbox.news.response.Articles;
import com.quadavan.mwbox.user.AuthorCreationActivity_;
import com.quadavan.mwbox.user.db.remote.UserMessageResponse;
import com.quadavan.mwbox.video.VideoCompilationListActivity_;
import com.quadavan.mwbox.video.VideoInfoActivity_;
import com.quadavan.mwbox.video.response.VideoMainModel;

/**
 * One comment message: sender, time, text and the map, article, video or album it is about. The
 * row opens that object; the avatar opens the sender's page.
 * bType as for banners: 1 map, 2 news, 3 video, 4/5/6 map/news/video album.
 */
public class MessageCommentProvider extends AbsItemViewProvider<UserMessageResponse.Message, MessageCommentProvider.ViewHolder> {

    @Override
    public int resId() {
        return R.layout.box2_user_message_comment_item;
    }

    @Override
    protected ViewHolder newInstance(View root) {
        return new ViewHolder(root);
    }

    public class ViewHolder extends AbsItemViewProvider.AbsViewHolder<UserMessageResponse.Message> {

        private SimpleDraweeView head;
        private TextView nick;
        private TextView time;
        private TextView content;
        private View objLl;
        private SimpleDraweeView cover;
        private TextView objTitle;

        /**
         * The object parsed from the bound message's obj, kept for the click.
         */
        private Object target;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            head = findView(R.id.head);
            nick = findView(R.id.nick);
            time = findView(R.id.time);
            content = findView(R.id.content);
            objLl = findView(R.id.objLl);
            cover = findView(R.id.cover);
            objTitle = findView(R.id.objTitle);

            head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserMessageResponse.Message message = getValue();
                    // Messages without a sender open nothing from the avatar.
                    if (message.sendUser != null) {
                        AuthorCreationActivity_.intent(v.getContext()).targetId(message.sendUser.yyuid).start();
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // bType is read from the current value while target was kept by toView; both
                    // come from the same bound message.
                    openTarget(v.getContext(), getValue().bType);
                }
            });
        }

        @Override
        public void toView(UserMessageResponse.Message data) {
            if (data.sendUser != null) {
                head.setImageURI(data.sendUser.head);
                nick.setText(data.sendUser.nick);
            } else {
                // The cast picks the String overload of setImageURI, since a bare null would also
                // match the Uri one; it clears an avatar left by a recycled row.
                head.setImageURI((String) null);
                nick.setText("");
            }
            time.setText(FormatUtils.formatCommentTime(data.createTime));
            content.setText(data.content);

            // Reset on each bind because holders are reused; without it, a row whose object is
            // missing would open the previous row's object.
            target = null;
            String title = null;
            String coverUrl = null;
            if (data.bType == 1) {
                MapResponse map = data.getMap();
                if (map != null) {
                    target = map;
                    title = map.name;
                    coverUrl = map.cover;
                }
            } else if (data.bType == 2) {
                Articles articles = data.getArticles();
                if (articles != null) {
                    target = articles;
                    title = articles.title;
                    coverUrl = articles.cover;
                }
            } else if (data.bType == 3) {
                VideoMainModel video = data.getVideoMainModel();
                if (video != null) {
                    target = video;
                    title = video.title;
                    coverUrl = video.cover;
                }
            } else if (data.bType == 4 || data.bType == 5 || data.bType == 6) {
                HotAlbumItem album = data.getAlbum();
                if (album != null) {
                    target = album;
                    title = album.name;
                    coverUrl = album.cover;
                }
            }
            // Hidden for any other bType, or when the getter returns null; such rows show only the
            // comment, and tapping them does nothing.
            if (target == null) {
                objLl.setVisibility(View.GONE);
            } else {
                objLl.setVisibility(View.VISIBLE);
                cover.setImageURI(coverUrl);
                objTitle.setText(title);
            }
        }

        /**
         * Each cast matches what toView stored for the same bType: 1 always holds a MapResponse,
         * and 4 to 6 a HotAlbumItem.
         */
        private void openTarget(Context context, int bType) {
            if (target == null) {
                return;
            }
            if (bType == 1) {
                MapInfoActivity_.intent(context).mapId(((MapResponse) target).id).start();
            } else if (bType == 2) {
                NewsInfoActivity_.intent(context).id(((Articles) target).id).start();
            } else if (bType == 3) {
                VideoInfoActivity_.intent(context).vid(((VideoMainModel) target).id).start();
            } else if (bType == 4) {
                MapCompilationListActivity_.intent(context).albumItem((HotAlbumItem) target).start();
            } else if (bType == 5) {
                NewsCompilationListActivity_.intent(context).albumItem((HotAlbumItem) target).start();
            } else if (bType == 6) {
                VideoCompilationListActivity_.intent(context).albumItem((HotAlbumItem) target).start();
            }
        }
    }
}
