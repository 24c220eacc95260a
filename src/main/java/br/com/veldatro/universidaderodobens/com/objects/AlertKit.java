/*
 * Builds a modal alert with up to two optional buttons, and it can be called from any thread.
 */
package br.com.veldatro.universidaderodobens.com.objects;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class AlertKit
{
    public static void ShowAlertAt(final Activity activity, String title, String message, String positive, String negative,
                                   DialogInterface.OnClickListener positiveListener,
                                   DialogInterface.OnClickListener negativeListener)
    {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        // Because the dialog is not cancelable, neither back nor an outside tap dismisses it. Only
        // a button can, so with both labels empty nothing closes it.
        dialog.setCancelable(false);
        dialog.setTitle(title);
        dialog.setMessage(message);
        // An empty label leaves that button out; a null label throws NullPointerException here.
        if (!positive.equals("")) dialog.setPositiveButton(positive, positiveListener);
        if (!negative.equals("")) dialog.setNegativeButton(negative, negativeListener);

        // The builder is set up on the calling thread, but the dialog is created and shown on the
        // UI thread, so background callbacks can use this method.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog a = dialog.create();
                a.show();
            }
        });
    }
}
