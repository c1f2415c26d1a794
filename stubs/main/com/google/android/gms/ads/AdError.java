/*
 * Stand-in for Google Mobile Ads 20 (com.google.android.gms.ads.AdError): the error a full-screen ad
 * reports when it cannot show. The stand-in ads never fail, so nobody makes one.
 */
package com.google.android.gms.ads;

/**
 * Empty here; the real error carries a code, a message and a domain.
 */
public class AdError {
}
