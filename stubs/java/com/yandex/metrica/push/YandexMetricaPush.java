/*
 * Stand-in for AppMetrica's push library (com.yandex.android:mobmetricapushlib is not served
 * here), a push service that is not rebuilt: init only notes that push was asked for.
 */
package com.yandex.metrica.push;

import android.content.Context;
import android.util.Log;

public class YandexMetricaPush {
    public static void init(Context context) {
        Log.i("YandexMetricaPush", "init " + context.getPackageName());
    }
}
