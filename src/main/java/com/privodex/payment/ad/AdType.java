/*
 * Ad networks an AdId can name; only AdMob is present.
 */
package com.privodex.payment.ad;

/**
 * The ad network an ad id belongs to.
 */
public enum AdType {
    ADMOB
}
