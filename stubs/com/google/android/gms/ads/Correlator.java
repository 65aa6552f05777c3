// Stand-in for com.google.android.gms.ads.Correlator of Google Mobile Ads (old API), which no registry here serves.
// It ties the ads of one page together; the stand-in ad views only carry it.
package com.google.android.gms.ads;

public final class Correlator {
    public Correlator() {
    }
}
