// Plain stand-in for the Google Mobile Ads InitializationStatus; there is no ad server, so it has no ads to give.
package com.google.android.gms.ads.initialization;

/**
 * An empty class here, while in the SDK InitializationStatus is an interface that gives the
 * adapter statuses.
 */
public class InitializationStatus {
}
