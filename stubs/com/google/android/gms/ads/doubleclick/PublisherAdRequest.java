// Stand-in for com.google.android.gms.ads.doubleclick.PublisherAdRequest of Google Mobile Ads (old API), which no
// registry here serves. It carries the custom targeting; nothing is sent anywhere.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

public final class PublisherAdRequest {
    private final Bundle customTargeting;

    private PublisherAdRequest(Builder builder) {
        customTargeting = new Bundle(builder.customTargeting);
    }

    public Bundle getCustomTargeting() {
        return customTargeting;
    }

    public static final class Builder {
        private final Bundle customTargeting = new Bundle();

        public Builder() {
        }

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.putString(key, value);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
