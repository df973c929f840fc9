package com.bralarix.fastcharging.optimize;

import android.app.ActivityClient;
import android.app.IRequestFinishCallback;
import android.os.IBinder;
import android.os.RemoteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test double for the system side of back: Robolectric's answers nothing, while Android has an
 * activity finish when it is not the root of its task, as screens opened from home are not.
 */
@Implements(value = ActivityClient.class, isInAndroidSdk = false)
public class FinishOnBackActivityClient {

    @Implementation
    protected void onBackPressed(IBinder token, IRequestFinishCallback callback) throws RemoteException {
        // With this, a back press the activity lets through ends with isFinishing() true.
        callback.requestFinish();
    }
}
