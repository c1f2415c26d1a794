/*
 * Stand-in for Google Mobile Ads 20 (com.google.android.gms.ads.LoadAdError): the error an ad load
 * reports. The stand-in ads always load, so nobody makes one.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
