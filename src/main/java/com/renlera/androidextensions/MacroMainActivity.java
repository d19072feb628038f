/*
 * Hosts the Unity player and adds the native services the game calls. These are local
 * notifications scheduled through AlarmManager and delivered to MacroBroadcastReceiver, a Google
 * Play Services check on resume, Play Games server auth codes, video recording through the Games
 * overlay with AndroidVideoHelper, immersive full-screen restoring, and a check for other music
 * playing. The static isRunning flag is true from onStart to onStop; MacroBroadcastReceiver reads
 * it, and it gates the immersive code. onStart and onResume clear both pending notification
 * message lists, so grouping starts over once the game is seen.
 */
package com.renlera.androidextensions;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.prime31.GameHelper;
import com.prime31.PlayGameServicesPlugin;
import com.prime31.UnityPlayerNativeActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.fmod.FMODAudioDevice;

public class MacroMainActivity extends UnityPlayerNativeActivity {
    static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;
    /**
     * Read by MacroBroadcastReceiver to forward local notifications to Unity instead of posting
     * them, and by the immersive code to skip work while stopped.
     */
    public static boolean isRunning = false;
    public String initializationError = null;
    private Handler mRestoreImmersiveModeHandler = new Handler();
    /**
     * Runs 500 ms after restoreTranslucentBarsDelayed and applies the flags again only if the
     * activity is still started.
     */
    private Runnable restoreImmersiveModeRunnable = new Runnable() {

        @Override
        public void run() {
            if (isRunning) {
                restoreTransparentBars();
            }
        }
    };

    /**
     * Fallback for the stored last id when the preferences hold none; it starts at 0, so the first
     * id ever handed out is 1.
     */
    private int lastNotificationId = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        MacroBroadcastReceiver.clearMessages();
        MacroGCMNotificationManager.clearMessages();
        // Camera availability tracking needs camera2, so it is set up only on API 21 or higher.
        if(hasMinVideoRecordingAndroidSDK()) {
            CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            AndroidVideoHelper.instance().setCameraManager(cameraManager);
        }
        isRunning = true;
    }

    @Override
    public void onStop() {
        super.onStop();

        isRunning = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removes the listeners and any pending delayed restore so nothing re-applies the flags
        // while paused; onResume installs them again.
        if (areTranslucentBarsAvailable()) {
            View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(null);
            decorView.setOnFocusChangeListener(null);
            mRestoreImmersiveModeHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        MacroBroadcastReceiver.clearMessages();
        MacroGCMNotificationManager.clearMessages();

        if (areTranslucentBarsAvailable()) {
            View decorView = getWindow().getDecorView();
            // Any change of the system UI visibility or of focus re-applies the immersive flags at
            // once.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    restoreTransparentBars();
                }
            });

            decorView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    restoreTransparentBars();
                }
            });

            restoreTranslucentBarsDelayed();
        }

        // Reset on each resume, so it holds only the latest check's error string and stays null on
        // success. Recoverable errors also show the Play Services dialog, whose result returns
        // with request code 1001.
        initializationError = null;
        int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (statusCode != ConnectionResult.SUCCESS) {
            initializationError = GooglePlayServicesUtil.getErrorString(statusCode);
            if (GooglePlayServicesUtil.isUserRecoverableError(statusCode)) {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode, this, REQUEST_CODE_RECOVER_PLAY_SERVICES);
                if (dialog != null) {
                    dialog.show();
                }
            }
        }
    }

    public String getGamesServerAuthCode(String clientID) {
        PendingResult<Games.GetServerAuthCodeResult> result = Games.getGamesServerAuthCode(
                getGoogleApiClient(), clientID);

        // await blocks the calling thread until the result arrives; a null result yields null.
        Games.GetServerAuthCodeResult authCodeResult = result.await();

        return authCodeResult == null ? null : authCodeResult.getCode();
    }

    /**
     * Same reflective read as AndroidVideoHelper.getGoogleApiClient, but on the plugin's shared
     * instance, and any exception gives null.
     */
    private GoogleApiClient getGoogleApiClient() {
        GoogleApiClient client = null;

        try {
            Field field = GameHelper.class.getDeclaredField("mGoogleApiClient");
            field.setAccessible(true);
            client = (GoogleApiClient) field.get(PlayGameServicesPlugin.instance().helper);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return client;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            restoreTranslucentBarsDelayed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            restoreTranslucentBarsDelayed();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Applies the flags now and again after 500 ms through restoreImmersiveModeRunnable. Each call
     * posts another run, and onPause clears them all.
     */
    public void restoreTranslucentBarsDelayed() {
        if (areTranslucentBarsAvailable()) {
            restoreTransparentBars();
            mRestoreImmersiveModeHandler.postDelayed(restoreImmersiveModeRunnable, 500);
        }
    }

    public void restoreTransparentBars() {
        if (isRunning && areTranslucentBarsAvailable()) {
            try {
                Window w = getWindow();
                if (w != null && w.getDecorView() != null) {
                    // The flags are local ints. setSystemUiVisibility replaces the whole set, so
                    // after the two calls the one with IMMERSIVE_STICKY is in effect. Any
                    // exception is swallowed.
                    int SYSTEM_UI_FLAG_LAYOUT_STABLE = 0x00000100;
                    int SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION = 0x00000200;
                    int SYSTEM_UI_FLAG_HIDE_NAVIGATION = 0x00000002;
                    int SYSTEM_UI_FLAG_IMMERSIVE_STICKY = 0x00001000;

                    w.getDecorView().setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    w.getDecorView().setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            } catch (Exception e) {
            }
        }
    }

    private boolean areTranslucentBarsAvailable() {
        try {
            // Looks up the framework bool config_enableTranslucentDecor by name. Id 0 means the
            // resource does not exist; that case or any exception gives false, which turns off all
            // immersive handling.
            int id = getResources().getIdentifier("config_enableTranslucentDecor", "bool", "android");
            if (id != 0) {
                return getResources().getBoolean(id);
            }
        } catch (Exception e) {
        }

        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so processPendingNotificationIntent reads the extras of the
        // notification just tapped, not those that first started the activity.
        setIntent(intent);
    }

    public void processPendingNotificationIntent() {
        Intent intent = getIntent();
        // Ids from getNextNotificationId start at 1, so a value above 0 marks an intent that came
        // from a local notification; other intents give the default 0.
        if (intent.getIntExtra("notificationId", 0) > 0) {
            UnityPlayer.UnitySendMessage("NotificationsManager", "OnAndroidLocalNotificationMessage", intent.getStringExtra("payload"));
        }
    }

    /**
     * The id serves as the alarm request code and as the notificationId extra, so alarms with
     * different ids do not replace one another and removeLocalNotification can find one by id.
     * Example: inSeconds 30 fires at now plus 30000 ms of wall-clock time, waking the device; the
     * long factor keeps large delays from overflowing int.
     */
    public int scheduleLocalNotification(String text, int inSeconds, String payload) {
        int id = getNextNotificationId();
        Intent parameterIntent = new Intent(this, MacroBroadcastReceiver.class);
        parameterIntent.putExtra("icon", "ic_stat_gcm");
        parameterIntent.putExtra("text", text);
        parameterIntent.putExtra("payload", payload);
        parameterIntent.putExtra("notificationId", id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id, parameterIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + (inSeconds * 1000L), pendingIntent);

        return id;
    }

    public void removeLocalNotification(int id) {
        // PendingIntent matching ignores extras, so this bare intent with the same component and
        // request code finds the scheduled alarm.
        Intent parameterIntent = new Intent(this, MacroBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id, parameterIntent, 0);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    /**
     * Removes every notification of the app already shown; scheduled alarms stay.
     */
    public void clearLocalNotifications() {
        NotificationManager notificationmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationmanager.cancelAll();
    }

    private int getNextNotificationId() {
        // The last id is kept in the preferences, so ids do not repeat after the activity is
        // recreated and a pending alarm is never overwritten.
        SharedPreferences preferences = getSharedPreferences("LocalNotifications", Context.MODE_PRIVATE);
        // Example: a stored 4 gives 5, which is saved and returned; with nothing stored, the
        // field's value plus 1 is used.
        lastNotificationId = preferences.getInt("lastNotificationId", lastNotificationId) + 1;
        preferences.edit().putInt("lastNotificationId", lastNotificationId).apply();
        return lastNotificationId;
    }

    public void startVideoRecording() {
        // Does nothing below API 21 or without a connected Games client. The overlay's result
        // comes back in onActivityResult under request code 777.
        if(hasMinVideoRecordingAndroidSDK() && AndroidVideoHelper.instance().isAndroidVideoRecordingAvailable()) {
            GoogleApiClient googleApiClient = AndroidVideoHelper.instance().getGoogleApiClient();
            Intent overlayIntent = Games.Videos.getOverlayRecordingIntent(googleApiClient);
            startActivityForResult(overlayIntent, AndroidVideoHelper.REQUEST_CODE_GOOGLE_PLAY_VIDEO);
        }
    }

    public boolean hasMinVideoRecordingAndroidSDK() {
        Log.i("MacroMainActivity", "hasMinVideoRecordingAndroidSDK "+Build.VERSION.SDK_INT + " - " +AndroidVideoHelper.MIN_VERSION_SDK + " = "+(Build.VERSION.SDK_INT  >= AndroidVideoHelper.MIN_VERSION_SDK));
        return Build.VERSION.SDK_INT >= AndroidVideoHelper.MIN_VERSION_SDK;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Only the video overlay's result is passed on; it sets AndroidVideoHelper's recording
        // flag.
        if (requestCode == AndroidVideoHelper.REQUEST_CODE_GOOGLE_PLAY_VIDEO) {
            Log.i("MacroMainActivity", "onActivityResult 777 = "+resultCode);
            AndroidVideoHelper.instance().setLastResultCode(resultCode);
        }
    }

    public boolean isMusicActive() {
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        if (audioManager == null)
            return false;

        FMODAudioDevice fmodAudioDevice = getFmodAudioDevice();
        if (fmodAudioDevice == null)
            return audioManager.isMusicActive();

        // Stops FMOD output and waits 250 ms before asking AudioManager, so the game's own sound
        // is not counted. An interrupted sleep is ignored, and output is restarted before
        // returning. The caller's thread is blocked for that time.
        fmodAudioDevice.stop();
        try {Thread.sleep(250);}
        catch (InterruptedException e) {}
        boolean isMusicActive = audioManager.isMusicActive();
        fmodAudioDevice.start();

        return isMusicActive;
    }

    /**
     * Reads UnityPlayer's field r from mUnityPlayer by reflection. A missing field or denied
     * access is printed and null is returned, so isMusicActive falls back to asking AudioManager
     * directly.
     */
    private FMODAudioDevice getFmodAudioDevice() {
        FMODAudioDevice fmodAudioDevice = null;

        try {
            Field field = UnityPlayer.class.getDeclaredField("r");
            field.setAccessible(true);
            fmodAudioDevice = (FMODAudioDevice) field.get(mUnityPlayer);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return fmodAudioDevice;
    }
}
