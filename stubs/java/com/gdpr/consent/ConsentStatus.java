// Stand-in for com.gdpr.consent.ConsentStatus (consent library not served by any registry): the
// user's choice, UNKNOWN until the consent dialog has been answered.
package com.gdpr.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
