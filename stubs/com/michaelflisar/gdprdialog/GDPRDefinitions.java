/*
 * Part of the replacement for the GDPR consent dialog library (see GDPR in this folder).
 */
package com.michaelflisar.gdprdialog;

public class GDPRDefinitions {

    public static final GDPRNetwork ADMOB = new GDPRNetwork("AdMob", "https://policies.google.com/privacy", "Ads", true);
}
