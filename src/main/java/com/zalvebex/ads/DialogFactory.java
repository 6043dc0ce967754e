/*
 * Builds and shows the two alert dialogs used around rewarded ads and routes each way of closing
 * them into RichMediaDialog.onUserResponse. The offer dialog maps Yes to true and No, cancel or
 * dismissal to false. The confirmation dialog maps its single button, cancel and dismissal all to
 * true. Each method shows its dialog before returning it.
 */
package com.zalvebex.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;

public class DialogFactory {

    /**
     * A button press also dismisses an AlertDialog. On API 17 and later onUserResponse is
     * therefore called twice, first with the button's value and then with false from the dismiss
     * listener. Preroll and Postroll act only on the first call, so the button's answer stands.
     */
    public AlertDialog showRewardedOfferDialog(Activity activity, String message,
                                                      String yesButtonLabel,
                                                      String noButtonLabel,
                                                      final RichMediaDialog richMediaDialog) {
        DialogInterface.OnClickListener onYesListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                richMediaDialog.onUserResponse(true);
            }
        };
        DialogInterface.OnClickListener onNoListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                richMediaDialog.onUserResponse(false);
            }
        };
        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                richMediaDialog.onUserResponse(false);
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(false)
                .setOnCancelListener(onCancelListener)
                .setMessage(message)
                .setPositiveButton(yesButtonLabel, onYesListener)
                .setNegativeButton(noButtonLabel, onNoListener);

        // Builder.setOnDismissListener exists only from API 17. On older devices only the button
        // listeners report a response. A dismissal without a button press declines the offer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    richMediaDialog.onUserResponse(false);
                }
            });
        }

        AlertDialog preRollDialog = builder.create();
        // Touching outside the dialog does not close it, so the answer must come from a button or,
        // where the dialog is cancelable, the back key.
        preRollDialog.setCanceledOnTouchOutside(false);
        preRollDialog.show();

        return preRollDialog;
    }

    /**
     * Unlike the offer dialog, this one is cancelable, and every way out reports true, so the user
     * can only acknowledge it.
     */
    public AlertDialog showRewardedConfirmationDialog(Activity activity,
                                                             String continueButtonLabel,
                                                             String message,
                                                             final RichMediaDialog richMediaDialog) {

        DialogInterface.OnClickListener onContinueListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                richMediaDialog.onUserResponse(true);
            }
        };
        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                richMediaDialog.onUserResponse(true);
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(true)
                .setOnCancelListener(onCancelListener)
                .setMessage(message)
                .setNeutralButton(continueButtonLabel, onContinueListener);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Here the dismiss listener reports the same value as the button, so the
                    // second call that follows a button press carries no conflicting answer.
                    richMediaDialog.onUserResponse(true);
                }
            });
        }

        AlertDialog preRollDialog = builder.create();
        preRollDialog.setCanceledOnTouchOutside(false);
        preRollDialog.show();

        return preRollDialog;
    }

}
