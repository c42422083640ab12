// Stand-in for com.gdpr.consent.ConsentInfoUpdateListener (consent library not served by any
// registry): the answer to GDPRHelper.requestConsentInfo.
package com.gdpr.consent;

public interface ConsentInfoUpdateListener {
    void onRequestSuccess(ConsentInfoStatus status);

    void onRequestFail();
}
