/*
 * Shows a single modal notification dialog or a non-cancelable "Loading..." progress dialog on top
 * of the current activity, through one shared instance. Callers fetch the instance with
 * getInstance, chain the setters to fill in the message, cancelability and up to three buttons,
 * then call showModalDialog. Showing any dialog first dismisses whichever of the two dialogs is
 * already on screen, and dismissing either dialog wipes the stored modal settings. The context
 * passed in must be an Activity, because both readiness checks cast it to one.
 */
package id.jallelin.jallelin.Helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import id.jallelin.jallelin.R;

public class AlertHelper
{
    /**
     * Holds the modal settings between the chained setters and showModalDialog, and clear restores
     * these exact defaults after every dismissal.
     */
    private CharSequence mModalDialogMessage = "";
    private Boolean mModalDialogCancelable = true;
    private String mModalDialogPositiveBtnTitle = "";
    private String mModalDialogNeutralBtnTitle = "";
    private String mModalDialogNegativeBtnTitle = "";

    /**
     * A null listener means that button is left off the dialog, even if its title was set.
     */
    private DialogInterface.OnClickListener mModalDialogPositiveBtnListener;
    private DialogInterface.OnClickListener mModalDialogNeutralBtnListener;
    private DialogInterface.OnClickListener mModalDialogNegativeBtnListener;

    private Context mContext;
    private AlertDialog mModalDialog;
    private AlertDialog.Builder mModalDialogBuilder;
    private ProgressDialog mLoadingDialog;

    /**
     * Lazily created shared instance, which holds both dialog references and the pending settings.
     */
    private static AlertHelper mInstance;

    private AlertHelper(Context context)
    {
        mContext = context;
    }

    /**
     * Synchronized so two threads cannot each create an instance on the first call.
     */
    public static synchronized AlertHelper getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new AlertHelper(context);
        }

        // The context is replaced on every call, even for an existing instance, so later dialogs
        // attach to the most recent caller's activity.
        mInstance.mContext = context;

        return mInstance;
    }

    public AlertHelper setModalDialogMessage(final CharSequence message)
    {
        mModalDialogMessage = message;
        return this;
    }

    public AlertHelper setPositiveButton(final String positiveBtnTitle, final DialogInterface.OnClickListener positiveBtnListener)
    {
        mModalDialogPositiveBtnTitle = positiveBtnTitle;
        mModalDialogPositiveBtnListener = positiveBtnListener;
        return this;
    }

    public AlertHelper setNeutralButton(final String neutralBtnTitle, final DialogInterface.OnClickListener neutralBtnListener)
    {
        mModalDialogNeutralBtnTitle = neutralBtnTitle;
        mModalDialogNeutralBtnListener = neutralBtnListener;
        return this;
    }

    public AlertHelper setNegativeButton(final String negativeBtnTitle, final DialogInterface.OnClickListener negativeBtnListener)
    {
        mModalDialogNegativeBtnTitle = negativeBtnTitle;
        mModalDialogNegativeBtnListener = negativeBtnListener;
        return this;
    }

    /**
     * Settings must be set before this call; the new dialog replaces any dialog already showing,
     * and nothing is shown if the activity is finishing.
     */
    public synchronized AlertHelper showModalDialog()
    {

        if (readyToShowDialog())
        {
            mModalDialogBuilder = new AlertDialog.Builder(mContext);

            mModalDialogBuilder.setTitle("Notification");
            mModalDialogBuilder.setMessage(mModalDialogMessage);
            mModalDialogBuilder.setCancelable(mModalDialogCancelable);

            // Each button is added only when its listener is non-null, so calling showModalDialog
            // with no setters gives a dialog with just the title and message.
            if (mModalDialogPositiveBtnListener != null)
            {
                mModalDialogBuilder.setPositiveButton(mModalDialogPositiveBtnTitle, mModalDialogPositiveBtnListener);
            }

            if (mModalDialogNeutralBtnListener != null)
            {
                mModalDialogBuilder.setNeutralButton(mModalDialogNeutralBtnTitle, mModalDialogNeutralBtnListener);
            }

            if (mModalDialogNegativeBtnListener != null)
            {
                mModalDialogBuilder.setNegativeButton(mModalDialogNegativeBtnTitle, mModalDialogNegativeBtnListener);
            }

            // Dismissal resets the settings, so the next dialog starts from defaults instead of
            // reusing the old buttons.
            mModalDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    AlertHelper.this.clear();
                }
            });

            // The dialog shown is the one kept, so that a later dialog can dismiss it.
            mModalDialog = mModalDialogBuilder.create();
            mModalDialog.show();
        }

        return this;
    }

    private synchronized AlertHelper hideModalDialog()
    {
        if (readyToHideDialog())
            mModalDialog.dismiss();

        return this;
    }

    public AlertHelper setModalDialogCancelable(Boolean cancelable)
    {
        mModalDialogCancelable = cancelable;
        return this;
    }

    /**
     * True when either dialog is showing, false when neither is or the activity is finishing.
     */
    private synchronized boolean readyToHideDialog()
    {
        // Both dialogs are left alone while the activity is finishing, so nothing is attached to
        // or removed from a closing window.
        if (((Activity) mContext).isFinishing())
        {
            return false;
        }

        if ((mModalDialog != null && mModalDialog.isShowing()) || (mLoadingDialog != null && mLoadingDialog.isShowing()))
        {
            return true;
        }

        return false;
    }

    /**
     * Returns true unless the activity is finishing, and before that it dismisses any showing
     * modal or loading dialog, so at most one is on screen.
     */
    private synchronized boolean readyToShowDialog()
    {
        if (((Activity) mContext).isFinishing())
        {
            return false;
        }

        if (mModalDialog != null && mModalDialog.isShowing())
        {
            hideModalDialog();
        }

        if (mLoadingDialog != null && mLoadingDialog.isShowing())
        {
            hideLoadingDialog();
        }

        return true;
    }

    public synchronized void showLoadingDialog()
    {
        if (readyToShowDialog())
        {
            // Uses the app's MyAlertDialogStyle theme resource.
            mLoadingDialog = new ProgressDialog(mContext, R.style.MyAlertDialogStyle);

            mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    AlertHelper.this.clear();
                }
            });

            mLoadingDialog.setMessage("Loading...");
            // The user cannot dismiss it with back or an outside tap, so callers must end it with
            // hideLoadingDialog.
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.show();
        }
    }

    public synchronized void hideLoadingDialog()
    {
        if (readyToHideDialog())
            mLoadingDialog.dismiss();
    }

    /**
     * Resets only the pending modal settings; the dialog references are kept so readyToShowDialog
     * can still check them.
     */
    private synchronized void clear()
    {
        mModalDialogMessage = "";
        mModalDialogPositiveBtnTitle = "";
        mModalDialogNeutralBtnTitle = "";
        mModalDialogNegativeBtnTitle = "";
        mModalDialogPositiveBtnListener = null;
        mModalDialogNeutralBtnListener = null;
        mModalDialogNegativeBtnListener = null;
        mModalDialogCancelable = true;
    }
}
