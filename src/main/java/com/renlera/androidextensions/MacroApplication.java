package com.renlera.androidextensions;

import android.app.Application;

public class MacroApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();

        // Set up the killswitch and check the user agreement with it.
        UserAgreementKillswitch killSwitch = new UserAgreementKillswitch(this, 
            "https://s3.amazonaws.com/user-agreement-killswitch");
        UserAgreement.checkUserAgreement(this, killSwitch);
    }
}
