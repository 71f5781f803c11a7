/*
 * Shows a two-button alert at once; each button runs its listener, which may be null, and either
 * button closes the dialog. The context must be able to show a window, as an activity can.
 */
package de.mt.epaper.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {

  // A null button text gives the system's OK or Cancel.
  public static void showDialog(Context context, String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener) {
    new AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positiveText != null ? positiveText : context.getString(android.R.string.ok), positiveListener)
        .setNegativeButton(negativeText != null ? negativeText : context.getString(android.R.string.cancel), negativeListener)
        .show();
  }
}
