/*
 * Part of the replacement for the GDPR consent dialog library (see GDPR in this folder): what the
 * dialog shows and allows.
 */
package com.michaelflisar.gdprdialog;

public class GDPRSetup {

    final GDPRNetwork[] networks;
    String policy_link = "";
    boolean allow_no_consent = true;
    boolean force_selection = false;

    public GDPRSetup(GDPRNetwork... networks) {
        this.networks = networks;
    }

    public GDPRSetup withPrivacyPolicy(String link) {
        policy_link = link;
        return this;
    }

    public GDPRSetup withAllowNoConsent(boolean allow) {
        allow_no_consent = allow;
        return this;
    }

    /**
     * The dialog cannot be left without an answer.
     */
    public GDPRSetup withForceSelection(boolean force) {
        force_selection = force;
        return this;
    }

    // The replacement asks no age, checks no location and shows one plain dialog, so these
    // choices change nothing.

    public GDPRSetup withExplicitAgeConfirmation(boolean explicit) {
        return this;
    }

    public GDPRSetup withCheckRequestLocation(GDPRLocationCheck check) {
        return this;
    }

    public GDPRSetup withBottomSheet(boolean bottomSheet) {
        return this;
    }

    public GDPRSetup withShortQuestion(boolean shortQuestion) {
        return this;
    }

    public GDPRSetup withLoadAdMobNetworks(String... publisherIds) {
        return this;
    }
}
