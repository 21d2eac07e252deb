/*
 * Shows a text block styled by a property string of entries separated by semicolons. Each bind
 * first resets typeface, size and color to their defaults. It then applies "bold", "size:N" and
 * "color:V" entries in order, so a later entry overrides an earlier one of the same kind.
 */
package com.duowan.bbs.bbs.binder;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.bean.PostStyleText;
import com.duowan.bbs.common.base.BaseBinder;
import com.quadavan.library.util.NumberUtils;
import com.quadavan.library.util.StringUtils;

public class PostStyleTextViewBinder extends BaseBinder<PostStyleText, PostStyleTextViewBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.post_detail_text, parent, false);
        return new ViewHolder(root);
    }

    public static class ViewHolder extends BaseBinder.ViewHolder<PostStyleText> {

        TextView textView;
        /**
         * Read from the layout before any bind changes it, so each reset restores the inflated
         * color.
         */
        private final ColorStateList defaultTextColors;

        ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
            defaultTextColors = textView.getTextColors();
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }
        public void bindData(PostStyleText data) {
            super.bindData(data);
            textView.setText(new SpannableStringBuilder(data.text));

            textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView.setTextColor(defaultTextColors);

            if (!StringUtils.isEmpty(data.property)) {
                // For example, "bold;size:20;color:#FF0000" gives bold red text at 20sp. Entries
                // it does not recognize are ignored.
                String[] properties = data.property.split(";");
                int len = properties.length;
                for (int i = 0; i < len; i++) {
                    String property = properties[i];
                    String[] styleParts = property.split(":");
                    if (property.equals("bold")) {
                        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }

                    // A size that parses to 0 or less is skipped; 0 is also the fallback passed
                    // for input that can't be parsed.
                    if (styleParts[0].equals("size") && styleParts.length > 1) {
                        int size = NumberUtils.parseInt(styleParts[1], 0);
                        if (size > 0) {
                            // The one-argument setTextSize uses sp units, unlike the dip used for
                            // the default size.
                            textView.setTextSize(size);
                        }
                    }
                    if (styleParts[0].equals("color") && styleParts.length > 1) {
                        // The value must be in a format Color.parseColor accepts.
                        textView.setTextColor(Color.parseColor(styleParts[1]));
                    }
                }
            }
        }
    }
}
