/*
 * Stand-in for the Google Mobile Ads SDK's MediationAdRequest, which the SDK hands to a mediation
 * adapter with a request; the adapters here read nothing from it.
 */
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
