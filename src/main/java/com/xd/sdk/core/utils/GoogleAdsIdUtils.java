/*
 * Supplies the device's Google advertising id and caches it in memory and in the SP store, so only
 * the first successful lookup asks Google Play services. getGoogleAdsIdSync reads the caches.
 * fetchGoogleAdsIdAsync returns a cached value at once when one exists. Otherwise it defers the
 * Play services call until subscription and writes a non-empty result back to both caches.
 */
package com.xd.sdk.core.utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.xd.sdk.core.log.XDLogger;

import java.io.IOException;

public class GoogleAdsIdUtils {

    /**
     * In-memory cache, where an empty string means unknown. Only a successful fetch sets it, not
     * the SP read in getGoogleAdsIdSync.
     */
    private static String googleAdsId = "";

    public static Observable<String> fetchGoogleAdsIdAsync(final Context context) {
        String googleAdsIdSync = getGoogleAdsIdSync();
        if (!TextUtils.isEmpty(googleAdsIdSync)) {
            return Observable.just(googleAdsIdSync);
        } else {
            // No scheduler is set here, so the lookup runs on whichever thread subscribes.
            // AdvertisingIdClient.getAdvertisingIdInfo is a blocking call meant for a background
            // thread.
            return Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) {
                    String adsId = "";
                    try {
                        AdvertisingIdClient.Info info =
                                AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                        if (info != null && !TextUtils.isEmpty(info.getId())) {
                            adsId = info.getId();
                        }
                    } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                        XDLogger.e(e.getMessage());
                    } catch (Throwable throwable) {
                        XDLogger.w(throwable.getMessage());
                    }
                    if (!TextUtils.isEmpty(adsId)) {
                        SP.getSP(GOOGLE_ADS_ID_PREFERENCE).putString(GOOGLE_ADS_ID, adsId);
                        googleAdsId = adsId;
                    }
                    // A failure still emits, as an empty string, and then completes, so
                    // subscribers must treat an empty value as not available.
                    emitter.onNext(adsId);
                    emitter.onComplete();
                }
            });
        }
    }

    /**
     * 同步获取：先读内存缓存，再读SP缓存
     */
    public static String getGoogleAdsIdSync() {
        if (!TextUtils.isEmpty(googleAdsId)) {
            return googleAdsId;
        }
        SP sp = SP.getSP(GOOGLE_ADS_ID_PREFERENCE);
        // The SP value is returned without being copied into googleAdsId, so each call reads SP
        // again until a fetch succeeds.
        if (sp.contains(GOOGLE_ADS_ID)) {
            return sp.getString(GOOGLE_ADS_ID, "");
        }
        return "";
    }

    /**
     * Name of the SP store and key under which the id is kept.
     */
    private static final String GOOGLE_ADS_ID_PREFERENCE = "google_ads_id_preference";
    private static final String GOOGLE_ADS_ID = "google_ads_id";
}
