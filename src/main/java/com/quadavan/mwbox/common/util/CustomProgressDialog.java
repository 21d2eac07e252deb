/*
 * Holds a single static Dialog reference shared by every use of the class.
 */
package com.quadavan.mwbox.common.util;

import android.app.Dialog;

public class CustomProgressDialog {
   private static Dialog dialog;
}
