/*
 * Stand-in for Google Mobile Ads' PublisherAdRequest (play-services-ads is not served here): an ad
 * request, built by its Builder; the stand-in ad view loads nothing with it.
 */
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {

    private PublisherAdRequest() {
    }

    public static final class Builder {

        /**
         * This Builder takes no targeting, unlike the library's.
         */
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
