/*
 * Maps between integer language codes, Java Locale objects, locale names such as "zh_CN", and
 * short codes such as "cn". Each method is a chain of exact, case-sensitive comparisons, with
 * English as the fallback for any value it does not list. createLocale and langDefToLocale take a
 * Type code. getLangType and langToSimpleLocal take a locale name, which must be non-null because
 * equals is called on it.
 */
package com.xd.sdk.common.base;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

/**
 * 多语言支持
 */
public abstract class Lang {

    /**
     * Limits int parameters and return values to the listed constants for lint checks. With SOURCE
     * retention the annotation is gone at runtime, so nothing enforces it there.
     */
    @IntDef({
            AUTO,
            ZH_CN,
            ZH_TW,
            EN,
            TH,
            ID,
            KR,
            JP,
            DE,
            FR,
            PT,
            ES,
            TR,
            RU,
            VI
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    /**
     * EN, AUTO and any unlisted value all fall through to Locale.US. Indonesian uses the language
     * code "in", which matches the "in_ID" name used elsewhere in this class.
     */
    public static Locale createLocale(@Type int langType) {
        Locale locale;
        if (langType == ZH_CN) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (langType == ZH_TW) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if (langType == ID) {
            locale = new Locale("in");
        } else if (langType == TH) {
            locale = new Locale("th");
        } else if (langType == KR) {
            locale = Locale.KOREAN;
        } else if (langType == JP) {
            locale = Locale.JAPANESE;
        } else if (langType == DE) {
            locale = Locale.GERMAN;
        } else if (langType == FR) {
            locale = Locale.FRENCH;
        } else if (langType == PT) {
            locale = new Locale("pt");
        } else if (langType == ES) {
            locale = new Locale("es");
        } else if (langType == TR) {
            locale = new Locale("tr");
        } else if (langType == RU) {
            locale = new Locale("ru");
        } else if (langType == VI) {
            locale = new Locale("vi");
        } else {
            locale = Locale.US;
        }
        return locale;
    }


    /**
     * No method here has a branch for AUTO, so it is treated like English: createLocale returns
     * Locale.US and langDefToLocale returns "en_US".
     */
    public static final int AUTO = -1;
    public static final int ZH_CN = 0;
    public static final int ZH_TW = 1;

    /**
     * 英文（美国）
     */
    public static final int EN = 2;
    /**
     * 泰国
     */
    public static final int TH = 3;
    /**
     * 印度尼西亚
     */
    public static final int ID = 4;
    /**
     * 韩语
     */
    public static final int KR = 5;
    /**
     * 日本
     */
    public static final int JP = 6;
    /**
     * 德国
     */
    public static final int DE = 7;
    /**
     * 法国
     */
    public static final int FR = 8;
    /**
     * 葡萄牙
     */
    public static final int PT = 9;
    /**
     * 西班牙
     */
    public static final int ES = 10;
    /**
     * 土耳其
     */
    public static final int TR = 11;
    /**
     * 俄罗斯
     */
    public static final int RU = 12;
    /**
     * 越南
     */
    public static final int VI = 13;


    /**
     * Matching is exact, so "zh_HK", "en_GB" and "zh_cn" all return EN. AUTO is never returned.
     */
    @Type
    public static int getLangType(String localeName) {
        if (localeName.equals("zh_CN")) {
            return ZH_CN;
        } else if (localeName.equals("zh_TW")) {
            return ZH_TW;
        } else if (localeName.equals("th_TH")) {
            return TH;
        } else if (localeName.equals("in_ID")) {
            return ID;
        } else if (localeName.equals("ko_KR")) {
            return KR;
        } else if (localeName.equals("ja_JP")) {
            return JP;
        } else if (localeName.equals("de_DE")) {
            return DE;
        } else if (localeName.equals("fr_FR")) {
            return FR;
        } else if (localeName.equals("pt_PT")) {
            return PT;
        } else if (localeName.equals("es_ES")) {
            return ES;
        } else if (localeName.equals("tr_TR")) {
            return TR;
        } else if (localeName.equals("ru_RU")) {
            return RU;
        } else if (localeName.equals("vi_VN")) {
            return VI;
        } else {
            // 其他语言都返回英文
            return EN;
        }
    }

    /**
     * Uses the same keys as getLangType but returns short codes. zh_CN gives "cn", zh_TW gives
     * "tw" and ko_KR gives "ko", and anything unlisted gives "en".
     */
    public static String langToSimpleLocal(String locale) {
        if (locale.equals("zh_CN")) {
            return "cn";
        } else if (locale.equals("zh_TW")) {
            return "tw";
        } else if (locale.equals("th_TH")) {
            return "th";
        } else if (locale.equals("in_ID")) {
            return "id";
        } else if (locale.equals("ko_KR")) {
            return "ko";
        } else if (locale.equals("ja_JP")) {
            return "ja";
        } else if (locale.equals("de_DE")) {
            return "de";
        } else if (locale.equals("fr_FR")) {
            return "fr";
        } else if (locale.equals("pt_PT")) {
            return "pt";
        } else if (locale.equals("es_ES")) {
            return "es";
        } else if (locale.equals("tr_TR")) {
            return "tr";
        } else if (locale.equals("ru_RU")) {
            return "ru";
        } else if (locale.equals("vi_VN")) {
            return "vi";
        } else {
            // 其他语言都返回英文
            return "en";
        }
    }

    /**
     * Acts as the inverse of getLangType for each listed code, so getLangType(langDefToLocale(JP))
     * returns JP. EN and AUTO both give "en_US", which getLangType maps back to EN, so AUTO does
     * not survive the round trip.
     */
    public static String langDefToLocale(@Type int langDef) {
        if (langDef == ZH_CN) {
            return "zh_CN";
        } else if (langDef == ZH_TW) {
            return "zh_TW";
        } else if (langDef == TH) {
            return "th_TH";
        } else if (langDef == ID) {
            return "in_ID";
        } else if (langDef == KR) {
            return "ko_KR";
        } else if (langDef == DE) {
            return "de_DE";
        } else if (langDef == JP) {
            return "ja_JP";
        } else if (langDef == FR) {
            return "fr_FR";
        } else if (langDef == PT) {
            return "pt_PT";
        } else if (langDef == ES) {
            return "es_ES";
        } else if (langDef == TR) {
            return "tr_TR";
        } else if (langDef == RU) {
            return "ru_RU";
        } else if (langDef == VI) {
            return "vi_VN";
        } else {
            return "en_US";
        }
    }
}
