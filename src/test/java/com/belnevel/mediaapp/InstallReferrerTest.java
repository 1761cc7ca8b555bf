/*
 * Checks that an install referrer returned by the Play Store's referrer service reaches the
 * engine. The test registers the store package, its service and a bind intent filter with
 * Robolectric's package manager. It then binds that component to an in-process Stub that answers
 * with a referrer, starts the lookup, and drains the main looper.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {
    @Test
    public void referrerFromThePlayStoreReachesTheEngine() throws Exception {
        MainActivity activity = AppHost.launch(AppHost.launcherIntent()).get();
        // Does the Play Store's part: the app with its referrer service, answering with a referrer.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 90000000;
        shadowOf(activity.getPackageManager()).installPackage(store);
        ComponentName service = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        shadowOf(activity.getPackageManager()).addServiceIfNotPresent(service);
        // The filter lets an intent that carries only this action resolve to the service
        // component.
        shadowOf(activity.getPackageManager()).addIntentFilterForService(service, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle answer = new Bundle();
                answer.putString("install_referrer", "utm_source=tv_box");
                return answer;
            }
        });
        EngineTrace trace = new EngineTrace();

        activity.startObtainingInstallReferrerUrl();
        // Binding and the reply arrive through the main looper, so it is drained before the trace
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(trace.calls().toString(), trace.has("NativeSetInstallReferrer(utm_source=tv_box)"));
    }
}
