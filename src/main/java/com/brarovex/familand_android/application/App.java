/*
 * Sets up process-wide values once, when the app process starts, and exposes them through static
 * getters: a device id, a device name, the application context and a lowercased locale string.
 * onCreate fills these in order, then creates MainSingleton and the default EventBus. A registered
 * broadcast receiver updates the locale whenever the system locale changes. Callers that run
 * before onCreate see the initial field values instead.
 */
package com.brarovex.familand_android.application;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.brarovex.familand_android.utility.MainSingleton;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class App extends Application {

    private static final String TAG = App.class.getSimpleName();

    /**
     * Starts as an empty string, so getAndroidId returns "" rather than null before onCreate has
     * run.
     */
    private static String sAndroidId = "";
    private static String sAndroidName;
    public static Context sContext;
    private static String sLocale;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_LOCALE_CHANGED)) {
                // Locale.toString is lowercased, so a default locale of en_US becomes "en_us".
                sLocale = Locale.getDefault().toString().toLowerCase();
            }
        }
    };

    private void registerBroadCastReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerBroadCastReceiver();
        // The suffix is appended to the secure ANDROID_ID, so "abc" becomes "abc_familand". A null
        // id from getString would yield "null_familand" through string concatenation.
        sAndroidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)+"_familand";
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Devices without a Bluetooth adapter get a null default adapter, so the hardware model
        // name is used instead.
        if (bluetoothAdapter != null) {
            sAndroidName = bluetoothAdapter.getName();
        } else {
            sAndroidName = Build.MODEL;
        }
        // sContext must be set before the next call, because MainSingleton.getInstance receives
        // App.sContext.
        sContext = getApplicationContext();
        sLocale = Locale.getDefault().toString().toLowerCase();
        MainSingleton.getInstance(App.sContext);
        EventBus.getDefault(); //init eventbus
    }

    public static String getAndroidId(){
        return sAndroidId;
    }

    public static String getAndroidName(){
        return sAndroidName;
    }

    /**
     * A value set here lasts only until the next ACTION_LOCALE_CHANGED broadcast, which overwrites
     * it with the system locale.
     */
    public static void setAndroidLocale(String tag) {
        sLocale = tag;
    }

    public static String getAndroidLocale() {
        return sLocale;
    }

    public static Context getAppContext(){
        return sContext;
    }
}
