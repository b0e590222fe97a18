/*
 * Sets the debug flag, MAP and logging in onCreate, before any binding, and hands each onBind call
 * a new ProviderCallsBinder with its own executor and class-loader cache.
 */
package com.amazon.sync.provider.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.amazon.identity.auth.device.api.MAPInit;
import com.amazon.sync.provider.ipc.api.logger.Logger;
import com.amazon.sync.provider.ipc.api.utils.BuildProperties;

public class ProviderService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        BuildProperties.setDebuggable(BuildConfig.DEBUG);
        MAPInit.getInstance(this).initialize();
        Logger.init(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ProviderCallsBinder(this);
    }
}
