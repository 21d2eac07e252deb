/*
 * Subclasses FileProvider unchanged, giving a separate provider class.
 */
package com.quadavan.library;

import android.support.v4.content.FileProvider;

public class DownloadFileProvider extends FileProvider {
}
