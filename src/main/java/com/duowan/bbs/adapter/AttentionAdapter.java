/*
 * Feeds a RecyclerView with a list of forum threads followed by one footer row, giving each thread
 * a layout chosen from its ad flag, pinned bit and attachment bits. getItemViewType picks the
 * layout, onCreateViewHolder inflates it, the ViewHolder looks up only the views that layout uses,
 * and onBindViewHolder fills them from the thread at that position. The adapter keeps the caller's
 * own list rather than a copy, so any change to it must be followed by a notify call. Clicks on
 * thread rows are reported by position through OnItemClickListener, while ad images open their
 * link themselves.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.AttentionAdReq;
import com.duowan.bbs.comm.ForumDisplayVar.ForumThread;
import com.duowan.bbs.common.StringUtils;
import com.duowan.bbs.util.DateTimeUtil;
import com.duowan.bbs.widget.AlignCenterImageSpan;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class AttentionAdapter extends RecyclerView.Adapter<AttentionAdapter.ViewHolder> {

    /**
     * View type ids shared by getItemViewType, onCreateViewHolder and the ViewHolder constructor;
     * they only need to be distinct from each other.
     */
    private static final int FOOTER = 5;
    private static final int AD = 12;
    private static final int TOP = 11;
    private static final int TEXT = 1;
    private static final int IMAGE = 2;
    private static final int MULTI_IMAGES = 3;
    private static final int VIDEO = 4;

    /**
     * Footer state is kept here rather than in the list, because the footer has no entry in mData.
     */
    private boolean mFooterShowProgressbar = true;
    private String mFooterText;

    public static interface OnItemClickListener {
        public void onClick(int position);
    }

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final OnItemClickListener mListener;
    private final ArrayList<ForumThread> mData;

    /**
     * The list is stored as given, so clear() and later reads act on the caller's list.
     */
    public AttentionAdapter(Context context, ArrayList<ForumThread> data, OnItemClickListener listener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = data;
        mListener = listener;
    }

    /**
     * Empties the caller's list too; the footer row remains because getItemCount always adds one.
     */
    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    public void setFooter(boolean showProgressbar, String text) {
        mFooterShowProgressbar = showProgressbar;
        mFooterText = text;
        // The footer always sits at index mData.size(), one past the last thread, so only that row
        // is rebound.
        notifyItemChanged(mData.size());
    }

    /**
     * Unlike the other methods, this rejects the footer position with an exception instead of
     * treating it as the footer.
     */
    public ForumThread getItem(int position) {
        if (position < 0 || position >= mData.size()) {
            throw new IndexOutOfBoundsException();
        }
        return mData.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= mData.size()) {
            //footer
            return FOOTER;
        } else {
            ForumThread item = mData.get(position);
            if (item.isAd > 0) {//广告
                return AD;
            } else {//普通
                if ((item.threadicon & 1) != 0) {
                    //置顶
                    return TOP;
                } else if ((item.attachment & 8) != 0) {
                    //视频
                    return VIDEO;
                } else if ((item.attachment & 2) != 0 && item.imagelist != null && item.imagelist.size() > 0) {
                    //有附件图片
                    return item.imagelist.size() > 1 ? MULTI_IMAGES : IMAGE;
                } else {
                    //其他
                    return TEXT;
                }
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The footer reports -1; thread rows report the thread's tid.
        return position >= mData.size() ? -1 : mData.get(position).tid;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ViewHolder viewHolder = null;
        switch (viewType) {
            case TEXT:
                viewHolder = new ViewHolder(mInflater.inflate(R.layout.post_text, viewGroup, false), viewType);
                break;
            case IMAGE:
                viewHolder = new ViewHolder(mInflater.inflate(R.layout.post_image, viewGroup, false), viewType);
                break;
            case MULTI_IMAGES:
                viewHolder = new ViewHolder(mInflater.inflate(R.layout.post_multi_images, viewGroup, false), viewType);
                break;
            case VIDEO:
                viewHolder = new ViewHolder(mInflater.inflate(R.layout.post_video, viewGroup, false), viewType);
                break;
            case FOOTER:
                viewHolder = new ViewHolder(mInflater.inflate(R.layout.post_footer, viewGroup, false), viewType);
                break;
            case TOP:
                viewHolder = new ViewHolder(mInflater.inflate(R.layout.post_top, viewGroup, false), viewType);
                break;
            case AD:
                viewHolder = new ViewHolder(mInflater.inflate(R.layout.post_ad, viewGroup, false), viewType);
                break;
        }
        return viewHolder;
    }

    /**
     * One listener is shared by all thread rows and tells rows apart by the position stored as the
     * view's tag in onBindViewHolder, so the reported position is the one from the last bind.
     */
    private View.OnClickListener mPostOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mListener != null) {
                int position = (int) view.getTag();
                mListener.onClick(position);
            }
        }
    };

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        if(getItemViewType(position) == AD && mData.get(position) instanceof AttentionAdReq.AdData) {

            final AttentionAdReq.AdData ad = (AttentionAdReq.AdData) mData.get(position);
            viewHolder.imageView.setImageURI(ad.image);
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each bind attaches a new listener that captures this ad, so a recycled ad
                    // row opens the url of the ad it now shows.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(ad.url));
                    v.getContext().startActivity(intent);
                }
            });
        }
        else if (position >= mData.size()) {
            //footer
            viewHolder.footerProgressbar.setVisibility(mFooterShowProgressbar ? View.VISIBLE : View.GONE);
            viewHolder.footerText.setText(mFooterText);
        } else {
            ForumThread item = mData.get(position);
            // The position tag is what mPostOnClickListener reads back on click.
            viewHolder.itemView.setTag(position);
            viewHolder.itemView.setOnClickListener(mPostOnClickListener);
            // Pinned rows show only a title. The gap is shown only above the first row, and the
            // divider is hidden when the next row is also pinned. For example, with rows 0 and 1
            // pinned and row 2 normal, row 0 shows the gap and no divider, and row 1 shows the
            // divider and no gap.
            if ((item.threadicon & 1) != 0) {
                //top
                boolean nextIsTop = false;
                // The bounds check keeps the last thread from reading the footer position, which
                // has no list entry.
                if (position + 1 < mData.size()) {
                    ForumThread nextThread = mData.get(position + 1);
                    if ((nextThread.threadicon & 1) != 0) {
                        nextIsTop = true;
                    }
                }
                viewHolder.gap.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                viewHolder.title.setText(generateTitle(item.subject, item.threadicon));
                viewHolder.bottomLine.setVisibility(nextIsTop ? View.GONE : View.VISIBLE);
            } else {
                //text, image and video
                int authorId = Integer.valueOf(item.authorid);
                final String imageUrlString = StringUtils.getAvatarUrl(authorId, "middle", item.member_avatar);
                viewHolder.icon.setImageURI(imageUrlString);
                viewHolder.nickname.setText(item.author);
                // Looks up a drawable named "group" plus the group id, so groupid 3 resolves to
                // group3. getIdentifier returns 0 when no such drawable exists, and the badge is
                // then hidden.
                int groupImageRes = mContext.getResources().getIdentifier(String.format("group%d", item.groupid), "drawable", mContext.getPackageName());
                if (groupImageRes > 0) {
                    viewHolder.group.setImageResource(groupImageRes);
                    viewHolder.group.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.group.setVisibility(View.GONE);
                }

                viewHolder.ruanmei.setVisibility(item.vcat_id == 1 ? View.VISIBLE : View.GONE);
                viewHolder.likes.setText(mContext.getString(R.string.thread_likes, item.recommend_add));
                viewHolder.comments.setText(mContext.getString(R.string.thread_replies, item.replies));
                // dbdateline is in seconds; multiplying by 1000L gives milliseconds in long
                // arithmetic, which avoids int overflow.
                viewHolder.time.setText(DateTimeUtil.formatThreadTime(item.dbdateline * 1000L));
                //generate title string
                viewHolder.title.setText(generateTitle(item.subject, item.threadicon));

                // Visibility is set in both branches because recycled holders may still carry the
                // state of an earlier thread.
                if (TextUtils.isEmpty(item.summary)) {
                    viewHolder.summary.setVisibility(View.GONE);
                } else {
                    viewHolder.summary.setVisibility(View.VISIBLE);
                    viewHolder.summary.setText(item.summary);
                }
                Uri imageUrl;
                // Switches on the holder's type, which matches the type getItemViewType gave this
                // position, so only views that exist in that layout are touched. TEXT layouts have
                // no image view at all.
                switch (viewHolder.getItemViewType()) {
                    case TEXT:
                        break;
                    case VIDEO:
                        viewHolder.image.setImageResource(R.drawable.video);
                        break;
                    case IMAGE:
                        // The IMAGE type is only chosen when imagelist is non-empty, so get(0) is
                        // within range here.
                        imageUrl = item.imagelist.get(0) == null ? null : Uri.parse(item.imagelist.get(0));
                        viewHolder.image.setImageURI(imageUrl);
                        break;
                    case MULTI_IMAGES:
                        String firstImage = null;
                        if(item.imagelist != null && item.imagelist.size() > 0) {
                            firstImage = item.imagelist.get(0);
                        }
                        imageUrl = firstImage == null ? null : Uri.parse(firstImage);
                        viewHolder.image.setImageURI(imageUrl);
                        if (item.imagelist != null && item.imagelist.size() > 0) {
                            if (item.imagelist.size() > 1) {
                                // The second and third slots use INVISIBLE rather than GONE, so
                                // they keep their space and the first image keeps its size whether
                                // two or three pictures are shown.
                                viewHolder.image2.setVisibility(View.VISIBLE);
                                imageUrl = item.imagelist.get(1) == null ? null : Uri.parse(item.imagelist.get(1));
                                viewHolder.image2.setImageURI(imageUrl);
                            } else {
                                viewHolder.image2.setVisibility(View.INVISIBLE);
                            }
                            if (item.imagelist.size() > 2) {
                                imageUrl = item.imagelist.get(2) == null ? null : Uri.parse(item.imagelist.get(2));
                                viewHolder.image3.setImageURI(imageUrl);
                                viewHolder.image3Container.setVisibility(View.VISIBLE);
                                //mask text
                                if (item.imagecount > 3) {
                                    viewHolder.imageMaskText.setText(viewHolder.imageMaskText.getResources().getString(R.string.post_more_images, item.imagecount));
                                    viewHolder.imageMaskText.setVisibility(View.VISIBLE);
                                } else {
                                    viewHolder.imageMaskText.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                viewHolder.image3Container.setVisibility(View.INVISIBLE);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so an empty list still yields a single footer row.
        return mData.size() + 1;
    }

    /**
     * Each set threadicon bit prepends a one-space placeholder carrying an icon span, followed by
     * two plain spaces, in the order pinned (1), hot (2), reward (4), essence (8). For example,
     * threadicon 9 adds the pinned icon at index 0 and the essence icon at index 3, and the title
     * starts at index 6.
     */
    private Spannable generateTitle(String title, int threadicon) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if ((threadicon & 1) != 0) {
            //置顶
            int start = ssb.length();
            ssb.append(" ");
            // The span covers just the single space appended above, so the icon is drawn in place
            // of that character.
            ssb.setSpan(new AlignCenterImageSpan(mContext, R.drawable.ico_zding), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append("  ");
        }
        if ((threadicon & 2) != 0) {
            //最热
            int start = ssb.length();
            ssb.append(" ");
            ssb.setSpan(new AlignCenterImageSpan(mContext, R.drawable.ico_hot), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append("  ");
        }
        if ((threadicon & 4) != 0) {
            //奖励
            int start = ssb.length();
            ssb.append(" ");
            ssb.setSpan(new AlignCenterImageSpan(mContext, R.drawable.ico_jiang), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append("  ");
        }
        if ((threadicon & 8) != 0) {
            //精华
            int start = ssb.length();
            ssb.append(" ");
            ssb.setSpan(new AlignCenterImageSpan(mContext, R.drawable.ico_jing), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append("  ");
        }
        ssb.append(title);
        return ssb;
    }

    /**
     * Only the fields for the viewType given to the constructor are looked up; all others stay
     * null. Binding code must therefore touch only the fields of the holder's own type.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView icon;
        public TextView nickname;
        public ImageView group;
        public ImageView ruanmei;
        public TextView likes;
        public TextView comments;
        public TextView time;
        public TextView title;
        public TextView summary;
        public SimpleDraweeView image;
        public SimpleDraweeView image2;
        public View image3Container;
        public SimpleDraweeView image3;
        public TextView imageMaskText;

        public ProgressBar footerProgressbar;
        public TextView footerText;

        public View gap;//图钉上面的间隙
        public View bottomLine;//底部的分开线

        public SimpleDraweeView imageView;//广告的图片

        public ViewHolder(View v, int viewType) {
            super(v);

            if (viewType == FOOTER) {
                footerProgressbar = (ProgressBar) v.findViewById(R.id.post_footer_progressbar);
                footerText = (TextView) v.findViewById(R.id.post_footer_text);
            } else if (viewType == TOP) {
                gap = v.findViewById(R.id.post_top_gap);
                title = (TextView) v.findViewById(R.id.post_top_title);
                bottomLine = v.findViewById(R.id.post_top_bottom_line);
            }
            else if(viewType == AD) {
                imageView = (SimpleDraweeView) v.findViewById(R.id.imageView);
            }
            else {
                icon = (SimpleDraweeView) v.findViewById(R.id.post_icon);
                nickname = (TextView) v.findViewById(R.id.post_nickname);
                group = (ImageView) v.findViewById(R.id.post_group);
                ruanmei = (ImageView) v.findViewById(R.id.post_ruanmei);
                likes = (TextView) v.findViewById(R.id.post_likes);
                comments = (TextView) v.findViewById(R.id.post_comments);
                time = (TextView) v.findViewById(R.id.post_time);
                title = (TextView) v.findViewById(R.id.post_title);
                summary = (TextView) v.findViewById(R.id.post_summary);
                // Video rows reuse the image slot to show a fixed video drawable.
                if (viewType == IMAGE || viewType == MULTI_IMAGES || viewType == VIDEO) {
                    image = (SimpleDraweeView) v.findViewById(R.id.post_image);
                }
                if (viewType == MULTI_IMAGES) {
                    image2 = (SimpleDraweeView) v.findViewById(R.id.post_image_2);
                    image3Container = v.findViewById(R.id.post_image_3_container);
                    image3 = (SimpleDraweeView) v.findViewById(R.id.post_image_3);
                    imageMaskText = (TextView) v.findViewById(R.id.post_image_mask_text);
                }
            }
        }
    }

}
