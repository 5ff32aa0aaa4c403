package com.valrizo.common.util;

import android.content.Context;
import android.location.LocationManager;
import android.text.TextUtils;

import com.valrizo.common.app.App;
import com.valrizo.common.cache.ACache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {
    /** Whether GPS or network positioning is switched on. */
    public static boolean isOpenGPS(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** Whether a login token is stored. */
    public static boolean isLogin() {
        return !TextUtils.isEmpty(ACache.get(App.get().getCacheDir()).getAsString("token"));
    }

    /** The current time in UTC, as yyyy-MM-dd HH:mm:ss. */
    public static String getUTCTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
