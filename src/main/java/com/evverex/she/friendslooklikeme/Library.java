package com.evverex.she.friendslooklikeme;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Library {
    /**
     * Shows an alert with the message and two buttons, which only its buttons close; a null
     * listener just closes it.
     */
    public static void securedAlertOkAnnulla(Context context, String message, String ok, String cancel, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        // setCancelable(false) keeps back and outside touches from closing the alert, so only a
        // button press ends it.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(ok, okListener)
                .setNegativeButton(cancel, cancelListener)
                .show();
    }
}
