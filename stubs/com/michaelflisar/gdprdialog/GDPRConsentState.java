/*
 * Part of the replacement for the GDPR consent dialog library (see GDPR in this folder): the
 * stored answer and when it was given.
 */
package com.michaelflisar.gdprdialog;

public class GDPRConsentState {

    private static final int VERSION = 1;

    private final GDPRConsent consent;
    private final long date;

    GDPRConsentState(GDPRConsent consent, long date) {
        this.consent = consent;
        this.date = date;
    }

    public GDPRConsent getConsent() {
        return consent;
    }

    /**
     * No location is checked, so it stays undefined.
     */
    public GDPRLocation getLocation() {
        return GDPRLocation.UNDEFINED;
    }

    public long getDate() {
        return date;
    }

    public int getVersion() {
        return VERSION;
    }
}
