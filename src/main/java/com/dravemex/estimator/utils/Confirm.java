/*
 * Builds a two-button AlertDialog through chained calls: with(context) sets the title and default
 * button labels, ask sets the message, onApprove and onDeny store runnables, and show creates and
 * displays the dialog. The same object is the click listener for both buttons, so a press runs the
 * stored runnable for that button and then dismisses the dialog.
 */
package com.dravemex.estimator.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dravemex.estimator.R;

public class Confirm implements DialogInterface.OnClickListener
{
    /**
     * Run by onClick for the positive and negative buttons; a null runnable means the press only
     * dismisses.
     */
    public Runnable mApproveAction;
    public Runnable mDenyAction;
    public AlertDialog.Builder mBuilder;
    public AlertDialog mDlg;

    public static Confirm with(Context context) {
        return new Confirm(context);
    }

    private Confirm(Context context) {
        mBuilder = new AlertDialog.Builder(context);
        mBuilder.setTitle(R.string.titles_ask_dlg);
        mBuilder.setPositiveButton(R.string.btns_ask_dlg_approve, this);
        mBuilder.setNegativeButton(R.string.btns_ask_dlg_deny, this);
    }

    public Confirm ask(String question) {
        mBuilder.setMessage(question);
        return this;
    }

    /**
     * Replaces the default labels set in the constructor, keeping this object as the listener for
     * both buttons.
     */
    public Confirm ask(String question, String positiveButtonText, String negativeButtonText) {
        mBuilder.setMessage(question);
        mBuilder.setPositiveButton(positiveButtonText, this);
        mBuilder.setNegativeButton(negativeButtonText, this);
        return this;
    }

    public Confirm onApprove(Runnable action) {
        mApproveAction = action;
        return this;
    }

    public Confirm onDeny(Runnable action) {
        mDenyAction = action;
        return this;
    }

    /**
     * The dialog is created from the builder's state at this moment, so ask must come first;
     * onApprove and onDeny may still be set later because onClick reads the fields at click time.
     */
    public Confirm show() {
        mDlg = mBuilder.create();
        mDlg.show();
        return this;
    }

    /**
     * Does nothing before show has run or when the dialog is already hidden.
     */
    public Confirm dismiss() {
        if (mDlg != null) {
            if (mDlg.isShowing()) {
                mDlg.dismiss();
            }
        }
        return this;
    }

    /**
     * Any which value other than the positive or negative button runs no action; mDlg is set by
     * show, which must come before any click.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch(which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (mApproveAction != null) {
                    mApproveAction.run();
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                if (mDenyAction != null) {
                    mDenyAction.run();
                }
                break;
        }
        mDlg.dismiss();
    }
}
