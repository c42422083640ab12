// Stand-in for com.gdpr.consent.ConsentInfoStatus (consent library not served by any registry):
// whether the user is in the EEA, UNKNOWN until a consent info request has answered.
package com.gdpr.consent;

public enum ConsentInfoStatus {
    UNKNOWN,
    EEA,
    NON_EEA
}
