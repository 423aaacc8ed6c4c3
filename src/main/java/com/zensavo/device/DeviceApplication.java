package com.zensavo.device;

import android.app.Application;

import com.daltavel.uhf.OtgStreamManage;
import com.reader.helper.ReaderHelper;

/**
 * Hands the application context to the UHF reader's USB link and to its helper's broadcasts.
 */
public class DeviceApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        OtgStreamManage.setContext(this);
        ReaderHelper.setContext(this);
    }
}
