/*
 * Connects the shared AppDef model to Android. The constructor stores the context and registers
 * the instance, which getAppDef casts back. createModelThread runs invokeLater work on the main
 * looper, and the present methods build toasts and AlertDialogs. Dialog buttons go through
 * DetachableClickListener, which forgets its delegate once the dialog window detaches, and the
 * completion is told whether the positive button was chosen.
 */
package com.zaldania.android.appdef;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.fc.app.AppDef;
import com.fc.app.ModelThread;
import com.fc.ui.FCUIManager;
import com.zaldania.aeryonconnect.R;

/**
 * The Android AppDef: model work runs on the main thread, and the app's dialogs and notices are
 * shown from here. Creating it registers it as the AppDef instance.
 */
public class AndroidAppDef extends AppDef
{
    /**
     * Told whether the user chose the positive button.
     */
    public interface Completion
    {
        void onComplete(boolean positive);
    }

    /**
     * The context given at construction; the dialog and notice methods take their own context
     * instead.
     */
    private final Context context;

    public AndroidAppDef(Context context)
    {
        this.context = context;
        setAppDefInstance(this);
    }

    public static AndroidAppDef getAppDef()
    {
        // Casts getInstance() to this class, so it only works while the registered instance is an
        // AndroidAppDef.
        return (AndroidAppDef) getInstance();
    }

    public Context getContext()
    {
        return context;
    }

    /**
     * Runs during the AppDef constructor, so it uses no field of this class.
     */
    @Override
    public ModelThread createModelThread()
    {
        // Bound to the main looper, so every invokeLater runnable runs on the UI thread in the
        // order it was posted.
        final Handler handler = new Handler(Looper.getMainLooper());
        return new ModelThread()
        {
            @Override
            public void invokeLater(Runnable runnable)
            {
                handler.post(runnable);
            }

            @Override
            public void invokeLater(Runnable runnable, int delay)
            {
                // delay is in milliseconds, as Handler.postDelayed expects.
                handler.postDelayed(runnable, delay);
            }
        };
    }

    /**
     * The app has no FC generated UI.
     */
    @Override
    public FCUIManager createUIManager()
    {
        return null;
    }

    public static void notifyNoNetwork(Context context)
    {
        // Static, so it can be called without an AppDef instance.
        Toast.makeText(context, R.string.no_network, Toast.LENGTH_LONG).show();
    }

    public void presentNotification(Context context, String message)
    {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The completion, if any, runs with true when OK is pressed.
     */
    public void presentOkMessageDialog(Context context, String title, String message, Completion completion)
    {
        // A null icon and null negative text give a dialog with only an OK button.
        presentMessageDialog(context, title, message, null, context.getString(android.R.string.ok), null, completion);
    }

    public void presentOkCancelMessageDialog(Context context, String title, String message, Completion completion)
    {
        presentMessageDialog(context, title, message, null, context.getString(android.R.string.ok),
                context.getString(android.R.string.cancel), completion);
    }

    /**
     * The completion runs with true for the positive button, and with false for the negative one
     * or when the dialog is cancelled. A null icon or negative text leaves that part out.
     */
    public void presentMessageDialog(Context context, String title, String message, Drawable icon,
                                     String positive, String negative, Completion completion)
    {
        // Both wrappers are made first so that each can be tied to the dialog's window once the
        // dialog is created.
        DetachableClickListener onPositive = wrapOnClick((dialog, which) -> complete(completion, true));
        DetachableClickListener onNegative = wrapOnClick((dialog, which) -> complete(completion, false));
        // Cancelling by back press or an outside touch reports false, like the negative button;
        // the cancel listener is not wrapped, so it always keeps its completion.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setIcon(icon)
                .setPositiveButton(positive, onPositive)
                .setOnCancelListener(dialog -> complete(completion, false));
        // When negative is null no negative button is set, so the negative wrapper is created but
        // never clicked.
        if (negative != null) {
            builder.setNegativeButton(negative, onNegative);
        }
        AlertDialog dialog = builder.create();
        // Registered before show, so the detach listener is in place before the window is first
        // attached.
        onPositive.clearOnDetach(dialog);
        onNegative.clearOnDetach(dialog);
        dialog.show();
    }

    private static void complete(Completion completion, boolean positive)
    {
        // A null completion leaves every button just dismissing the dialog.
        if (completion != null) {
            completion.onComplete(positive);
        }
    }

    public static DetachableClickListener wrapOnClick(DialogInterface.OnClickListener delegate)
    {
        return new DetachableClickListener(delegate);
    }

    /**
     * A click listener that drops its delegate once the dialog's window is detached, so a dialog
     * that outlives its screen does not keep the screen alive through the listener.
     */
    public static final class DetachableClickListener implements DialogInterface.OnClickListener
    {
        /**
         * Not final: set to null on window detach, after which clicks do nothing.
         */
        private DialogInterface.OnClickListener delegate;

        private DetachableClickListener(DialogInterface.OnClickListener delegate)
        {
            this.delegate = delegate;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // A click arriving after detach finds a null delegate and is ignored.
            if (delegate != null) {
                delegate.onClick(dialog, which);
            }
        }

        public void clearOnDetach(Dialog dialog)
        {
            // Each call adds one more attach listener to the decor view's observer.
            dialog.getWindow().getDecorView().getViewTreeObserver()
                    .addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener()
                    {
                        @Override
                        public void onWindowAttached()
                        {
                        }

                        @Override
                        public void onWindowDetached()
                        {
                            // Drops the only reference held here to the delegate, and with it
                            // whatever its lambda captured, such as the completion.
                            delegate = null;
                        }
                    });
        }
    }
}
