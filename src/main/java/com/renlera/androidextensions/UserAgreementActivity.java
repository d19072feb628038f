/*
 * On every start, registers itself with UserAgreement and then shows the user agreement dialog.
 */
package com.renlera.androidextensions;

import android.app.Activity;

public class UserAgreementActivity extends Activity
{
    @Override
    protected void onStart()
    {
        super.onStart();

        UserAgreement.setActivity(this);
        UserAgreementDialog dialog = new UserAgreementDialog();
        dialog.showUserAgreementDialog();
    }
}
