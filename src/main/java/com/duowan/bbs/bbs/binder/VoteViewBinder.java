/*
 * Renders a SpecialPoll as one list item, with a title, a message, one row per option and a submit
 * button, and hands the user's choice to a VoteListener. The binder inflates vote_item and gives
 * each ViewHolder the listener passed to its constructor. bindData picks the content from
 * visiblepoll and allowvote. When voting is allowed it adds tappable option rows, each tap
 * updating both the PollOption.selected flag and the row's selected state. When visiblepoll is 0
 * and voting is not allowed it adds result rows with progress bars; otherwise it adds no rows. The
 * submit tap reads those selected flags on the shared poll data to build the answer string.
 */
package com.duowan.bbs.bbs.binder;

import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.bean.SpecialPoll;
import com.duowan.bbs.common.base.BaseBinder;
import com.quadavan.library.util.ToastUtils;

/**
 * Generic over the SpecialPoll model and the nested ViewHolder; the only state it keeps is the
 * listener it passes to every holder it creates.
 */
public class VoteViewBinder extends BaseBinder<SpecialPoll, VoteViewBinder.ViewHolder> {
    /**
     * May be null; holders then ignore submit taps, as onClick checks for null before building an
     * answer.
     */
    private VoteListener voteListener;

    public VoteViewBinder(VoteListener voteListener){
        this.voteListener = voteListener;
    }

    @NonNull
    @Override
    protected VoteViewBinder.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Passing false leaves attaching the view to whoever adds it, while the parent still
        // supplies layout parameters for the root.
        View root = inflater.inflate(R.layout.vote_item, parent, false);
        return new VoteViewBinder.ViewHolder(root, voteListener);
    }

    /**
     * Receives the answer from a submit tap: one polloptionid for single choice, or
     * comma-terminated ids for multiple choice.
     */
    public interface VoteListener {
        void submit(String answer);
    }

    /**
     * One instance is rebound to different polls; it is also the OnClickListener of the submit
     * button.
     */
    static class ViewHolder extends BaseBinder.ViewHolder<SpecialPoll> implements View.OnClickListener {
        TextView titleTextView;
        TextView msgTextView;
        LinearLayout chooseLayout;
        TextView submitTextView;
        /**
         * Assigned in onClick just before it is passed to the listener.
         */
        private String answer;

        private VoteListener voteListener;

        ViewHolder(View itemView, VoteListener voteListener) {
            super(itemView);
            this.voteListener = voteListener;
            titleTextView = f(R.id.titleTextView);
            chooseLayout = f(R.id.chooseLayout);
            msgTextView = f(R.id.msgTextView);
            submitTextView = f(R.id.submitTextView);
            // The holder handles the submit tap itself; see onClick.
            submitTextView.setOnClickListener(this);
        }

        @Override
        public void bindData(SpecialPoll data) {
            // Runs first; the code below and the row click handlers read the inherited data field.
            super.bindData(data);

            // Holders are reused, so option rows, the title and a hidden message from the
            // previously bound poll must be reset first, or they pile up or stay.
            chooseLayout.removeAllViews();
            titleTextView.setText(null);
            msgTextView.setVisibility(View.VISIBLE);

            //根据 visiblepoll 与 allowvote 决定显示可选项还是投票结果
            if (data.visiblepoll == 0) {

                if (data.allowvote) {
                    submitTextView.setVisibility(View.VISIBLE);
                    //多选
                    if (data.multiple > 0) {
                        String multiStr = "多选投票";
                        String canSee;
                        if (data.visiblepoll > 0) {
                            canSee = "可见";
                        } else {
                            canSee = "不可见";
                        }
                        String title = multiStr + "，" + "投票后结果" + canSee + "，" + "共有" + data.voterscount + "人参与投票";

                        SpannableString spannableString = new SpannableString(title);
                        // Colours characters 0 to 4, which is exactly the four-character multiStr
                        // prefix, with colorB.
                        spannableString.setSpan(new ForegroundColorSpan(itemView.getResources().getColor(R.color.colorB)), 0, 4, Spanned.SPAN_COMPOSING);
                        titleTextView.setText(spannableString);
                }else {
                    String multiStr = "单选投票";
                    String canSee;
                    if (data.visiblepoll > 0) {
                        canSee = "可见";
                    } else {
                        canSee = "不可见";
                    }
                    String title = multiStr + "，" + "投票后结果" + canSee + "，" + "共有" + data.voterscount + "人参与投票";

                    SpannableString spannableString = new SpannableString(title);
                    spannableString.setSpan(new ForegroundColorSpan(itemView.getResources().getColor(R.color.colorB)), 0, 4, Spanned.SPAN_COMPOSING);
                    titleTextView.setText(spannableString);
                }
                    if (data.visiblepoll > 0) {
                        msgTextView.setText("此为公开投票，其他人可以看到您的投票项目");
                    } else {
                        msgTextView.setText("此为非公开投票，其他人不会看到你的投票项目");
                    }

                    // Adds one row per option in list order, so child i of chooseLayout matches
                    // polloptions index i, which select relies on.
                    for (int i = 0; i < data.polloptions.size(); i++) {
                        SpecialPoll.PollOption option = data.polloptions.get(i);
                        final TextView textView = (TextView) LayoutInflater.from(chooseLayout.getContext()).inflate(R.layout.vote_option_open, null);
                        textView.setText(option.polloption);
                        // Restores a selection already stored on the model, for example when the
                        // same poll is bound again.
                        textView.setSelected(option.selected);
                        // The click handler captures this copy because it cannot capture the loop
                        // variable itself.
                        int index = i;
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reads the poll bound when the tap happens, while option is the
                                // one captured when the row was built.
                                if (ViewHolder.this.data.multiple > 0) {
                                    // A toggle happens when deselecting, or while fewer than
                                    // maxchoices options are selected. The count comes from the
                                    // model flags, not the views.
                                    if (option.selected || multiSelected() < ViewHolder.this.data.maxchoices) {
                                        // The view state and the model flag are flipped together
                                        // so they stay in step.
                                        v.setSelected(!v.isSelected());
                                        option.selected = !option.selected;
                                    } else {
                                        // Example: with maxchoices 2 and two flags already set,
                                        // tapping a third unselected row lands here and changes
                                        // nothing.
                                        ToastUtils.showToast("最多只能选择" + ViewHolder.this.data.maxchoices + "个");
                                    }
                                } else {
                                    // Single choice: select clears every other option, so one flag
                                    // at most stays set.
                                    select(index);
                                }
                            }
                        });
                        chooseLayout.addView(textView);
                    }

                } else {
                    // Results mode has no submit button; the message keeps the visibility set at
                    // the top of bindData.
                    submitTextView.setVisibility(View.GONE);
                    String multiStr = "单选投票";
                    if (data.multiple > 0) {
                        multiStr = "多选投票";
                    }
                    String title = multiStr + "，" + "共有" + data.voterscount + "人参与投票";

                    SpannableString spannableString = new SpannableString(title);
                    spannableString.setSpan(new ForegroundColorSpan(itemView.getResources().getColor(R.color.color3)), 0, 4, Spanned.SPAN_COMPOSING);
                    // The first four characters (the choice type) get color3 and the last six get
                    // colorB; with voterscount 12 those six are the final digit plus the five
                    // characters after it.
                    spannableString.setSpan(new ForegroundColorSpan(itemView.getResources().getColor(R.color.colorB)), title.length() - 6, title.length(), Spanned.SPAN_COMPOSING);
                    titleTextView.setText(spannableString);

                    for (int i = 0; i < data.polloptions.size(); i++) {
                        SpecialPoll.PollOption option = data.polloptions.get(i);
                        final RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(chooseLayout.getContext()).inflate(R.layout.vote_option_close, null);
                        TextView titleLeftTextView = (TextView) relativeLayout.findViewById(R.id.titleTextView);
                        ProgressBar progressBar = (ProgressBar) relativeLayout.findViewById(R.id.progressBar);
                        TextView progressTextView = (TextView) relativeLayout.findViewById(R.id.progressTextView);
                        titleLeftTextView.setText(option.polloption);
                        // The bar fills in the ratio votes to voterscount; with 10 voters and 4
                        // votes it is 40% full.
                        progressBar.setMax(data.voterscount);
                        progressBar.setProgress(option.votes);
                        String progressStr = option.width + "（" + option.votes + ")";
                        SpannableString ss = new SpannableString(progressStr);
                        // The colour starts right after the width text, so only the bracketed vote
                        // count, such as "（4)", turns colorB.
                        ss.setSpan(new ForegroundColorSpan(itemView.getResources().getColor(R.color.colorB)), option.width.length(), progressStr.length(), Spanned.SPAN_COMPOSING);
                        progressTextView.setText(ss);
                        chooseLayout.addView(relativeLayout);
                    }

                }

            } else {

                // With a non-zero visiblepoll, option rows appear only when voting is allowed.
                if (data.allowvote) {
                    submitTextView.setVisibility(View.VISIBLE);
                    String multiStr = "单选投票";
                    if (data.multiple > 0) {
                        multiStr = "多选投票";
                    }
                    String canSee;
                    if (data.visiblepoll == 0) {
                        canSee = "可见";
                    } else {
                        canSee = "不可见";
                    }
                    String title = multiStr + "，" + "投票后结果" + canSee + "，" + "共有" + data.voterscount + "人参与投票";

                    SpannableString spannableString = new SpannableString(title);
                    spannableString.setSpan(new ForegroundColorSpan(itemView.getResources().getColor(R.color.colorB)), 0, 4, Spanned.SPAN_COMPOSING);
                    titleTextView.setText(spannableString);

                    String msgString;
                    if (data.visiblepoll > 0) {
                        msgString = "此为公开投票，其他人可以看到您的投票项目";
                    } else {
                        msgString = "此为非公开投票，其他人不会看到你的投票项目";
                    }
                    msgTextView.setText(msgString);

                    for (int i = 0; i < data.polloptions.size(); i++) {
                        SpecialPoll.PollOption option = data.polloptions.get(i);
                        final TextView textView = (TextView) LayoutInflater.from(chooseLayout.getContext()).inflate(R.layout.vote_option_open, null);
                        textView.setText(option.polloption);
                        textView.setSelected(option.selected);
                        int index = i;
                        // Same toggle and maxchoices limit as in the visiblepoll 0 branch above.
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ViewHolder.this.data.multiple > 0) {
                                    if (option.selected || multiSelected() < ViewHolder.this.data.maxchoices) {
                                        v.setSelected(!v.isSelected());
                                        option.selected = !option.selected;
                                    } else {
                                        ToastUtils.showToast("最多只能选择" + ViewHolder.this.data.maxchoices + "个");
                                    }
                                } else {
                                    select(index);
                                }
                            }
                        });
                        chooseLayout.addView(textView);
                    }

                } else {
                    // No rows or title are added here; chooseLayout was cleared and the title set
                    // to null at the top, so the item shows an empty title and nothing else.
                    msgTextView.setVisibility(View.GONE);
                    submitTextView.setVisibility(View.GONE);
                }

            }

        }

        /**
         * Sets the model flag and the matching row's selected state for every option, true only at
         * target. Rows are matched by position, in the order bindData added them.
         */
        public void select(int target) {
            for (int i = 0; i < data.polloptions.size(); i++) {
                SpecialPoll.PollOption option = data.polloptions.get(i);
                option.selected = i == target;
                View child = chooseLayout.getChildAt(i);
                child.setSelected(i == target);
            }
            // A second pass over the children that are actually present applies the same selected
            // state to each row.
            for (int i = 0; i < chooseLayout.getChildCount(); i++) {
                View child = chooseLayout.getChildAt(i);
                child.setSelected(i == target);
            }

        }

        /**
         * Counts the selected flags on the model rather than the views, so the result reflects
         * taps and any selection the poll carried when bound.
         */
        public int multiSelected() {
            int selectCount = 0;
            for (int i = 0; i < data.polloptions.size(); i++) {
                SpecialPoll.PollOption option = data.polloptions.get(i);
                if (option.selected)
                    selectCount++;
            }
            return selectCount;
        }

        @Override
        public void onClick(View v) {
            // Submit taps are ignored when no listener was supplied.
            if (voteListener != null) {
                if (data.multiple > 0) {
                    // Builds a comma-terminated id list in option order. Ids 3 and 5 selected give
                    // "3,5,", and no selection gives an empty string.
                    answer = "";
                    for (int i = 0; i < data.polloptions.size(); i++) {
                        SpecialPoll.PollOption option = data.polloptions.get(i);
                        if (option.selected) {
                            answer = answer + option.polloptionid + ",";
                        }
                    }
                    voteListener.submit(answer);
                } else {
                    // Single choice takes the id of the selected option; if several flags were
                    // already set at binding, the last one in list order wins.
                    for (int i = 0; i < data.polloptions.size(); i++) {
                        SpecialPoll.PollOption option = data.polloptions.get(i);
                        if (option.selected) {
                            answer = option.polloptionid;
                        }
                    }
                    voteListener.submit(answer);
                }

            }
        }
    }
}
