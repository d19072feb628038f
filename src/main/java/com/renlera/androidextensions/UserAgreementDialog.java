/*
 * Builds the agreement alert on the activity that UserAgreement.setActivity stored. It takes the
 * title, text and button label from FlareSDKResourceDataParser with built-in fallbacks, so a
 * missing string resource still gives a usable dialog. The alert cannot be cancelled and has only
 * the accept button, which stores the flag through UserAgreement.accept and then finishes the host
 * activity.
 */
package com.renlera.androidextensions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows the user agreement on the activity that UserAgreement holds; accepting it is remembered.
 */
public class UserAgreementDialog
{
    public void showUserAgreementDialog()
    {
        final Activity activity = UserAgreement.getActivity();
        new AlertDialog.Builder(activity)
            .setTitle(FlareSDKResourceDataParser.getString(activity, "user_agreement_title", "User Agreement"))
            .setMessage(FlareSDKResourceDataParser.getString(activity, "user_agreement_text", ""))
            .setCancelable(false)
            .setPositiveButton(FlareSDKResourceDataParser.getString(activity, "user_agreement_accept", "Accept"),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        UserAgreement.accept(activity);
                        activity.finish();
                    }
                })
            .show();
    }
}
