/*
 * Routes WebView navigations to the right handler. Links to files or ending in ".apk" get a
 * download prompt and are consumed. Ordinary web links, such as http, https, ftp, data, about and
 * javascript, are left to the WebView. Any other link is parsed as an intent URI and resolved
 * against installed activities. An unresolved intent is handed to a market details page for its
 * package. A resolved one brings up a bottom sheet asking whether to open that app. The
 * showDownload flag is shared across calls: each intent resolution rewrites it, and that gates
 * whether the next download link shows its prompt.
 */
package com.duowan.bbs.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.TextView;

import com.duowan.bbs.R;

import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 处理一些特定规则的url跳转
 */

public class ADIntentUtils {

    private static final String TAG = "IntentUtils";

    /**
     * Matched in full against the lower-cased URL. It accepts the four schemes followed by "//",
     * the inline/data/about/javascript schemes followed by ":", or any text with a colon before an
     * '@'; "mailto:a@b" matches through that last branch, so it is left to the WebView.
     */
    private static final Pattern ACCEPTED_URI_SCHEME= Pattern.compile( "(?i)" + "((?:" + "http|https|ftp|file"
            + "):" + "//" + "|(?:inline|data|about|javascript):" + "|(?:.*:.*@)" + ")" + "(.*)");
    /**
     * Starts true; set true when an intent URI resolves to no activity and false when one does, so
     * after an app match later download links are swallowed without a prompt.
     */
    private boolean showDownload =true ;
   private final Activity mActivity;

    public ADIntentUtils(Activity activity) {
        mActivity = activity ;
    }

    /**
     * Passes true, so malformed or unhandled non-web links count as consumed; a true result means
     * the app took the URL, false lets the WebView load it.
     */
    public boolean shouldOverrideUrlLoadingByApp(WebView view,String url) {
        return shouldOverrideUrlLoadingByAppInternal(view,url, true);
    }

    private boolean shouldOverrideUrlLoadingByAppInternal(final WebView view,final String url,
                                                          boolean interceptExternalProtocol) {
	if (URLUtil.isFileUrl(url) || url.endsWith(".apk") ) {
            if (showDownload) {
                new AlertDialog.Builder(mActivity).setTitle("提示").setMessage("是否要下载文件：" + url.substring(url.lastIndexOf("/") + 1))
                        .setNegativeButton("否", null) .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming simply loads the same URL in the WebView.
                        view.loadUrl(url);
                    }
                }).show();
            }
            // Returns true even when no prompt was shown, so the WebView never loads the link
            // itself.
            return true;
        }

         if (isAcceptedScheme(url)) {
            // if url is something like 'http:', 'ftp:' and etc. no need to
            // do anything.
            return false;
        }
        Intent intent = null;
        final Intent intent2;
        try {
            // Parses "intent:"-style URIs; on a syntax error the result is
            // interceptExternalProtocol, so the caller treats the link as handled.
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException ex) {
            Log.e(TAG, "URISyntaxException: " + ex.getLocalizedMessage());
            return interceptExternalProtocol;
        }

         // Limits matches to browser-launchable activities and drops any explicit component and
         // selector from the URI, so resolution goes through normal intent filtering.
         intent.addCategory(Intent.CATEGORY_BROWSABLE);
         intent.setComponent(null);
        // Intent.setSelector exists only from API 15.
        if (Build.VERSION.SDK_INT >= 15) {

             intent.setSelector(null);

         }

         // A null result means no installed activity accepts the intent.
         ResolveInfo info = mActivity.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            showDownload = true ;
             // Still reports the link as handled when there is no package or no market app.
             return tryHandleByMarket(intent) || interceptExternalProtocol;

         } else {
            showDownload = false ;

         }
        try {
             // A final copy is needed because the listener below cannot capture the non-final
             // intent.
             intent2 = intent ;
            View contentView = LayoutInflater.from(mActivity).inflate(
                    R.layout.jump_app_dialog, null);
            TextView title = (TextView)contentView.findViewById(R.id.title);
            TextView message = (TextView)contentView.findViewById(R.id.message);
            TextView confirm = (TextView)contentView.findViewById(R.id.confirm);
            TextView cancel = (TextView)contentView.findViewById(R.id.cancel);
            final BottomSheetDialog dialog = new BottomSheetDialog(mActivity);
            dialog.setContentView(contentView);
            title.setText("提示");
            // Resolves again to read the target app's user-visible label.
            message.setText("是否要打开 "+mActivity.getPackageManager().resolveActivity(intent, 0).loadLabel(mActivity.getPackageManager()));
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The launch happens only on confirm, after this method has already returned.
                    mActivity.startActivity(intent2);
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();

            // True once the sheet is shown, whatever the user later chooses.
            return true;
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, "ActivityNotFoundException: " + ex.getLocalizedMessage());
        }
        return interceptExternalProtocol;
    }

    private boolean tryHandleByMarket(final Intent intent) {
        boolean result = false;
        String packagename = intent.getPackage();
        if (packagename != null) {
            Uri uri = Uri.parse("market://details?id=" + packagename);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            try {
                mActivity.startActivity(it);
                result = true;
            } catch (ActivityNotFoundException ex) {
                Log.e(TAG, "tryHandleByMarket ActivityNotFoundException: " + ex.getLocalizedMessage());
            }
        }
        return result;
    }

    private boolean isAcceptedScheme(String url) {
        url = url.toLowerCase();
        final Matcher acceptedUrlSchemeMatcher = ACCEPTED_URI_SCHEME.matcher(url);
        return acceptedUrlSchemeMatcher.matches();
    }
}
