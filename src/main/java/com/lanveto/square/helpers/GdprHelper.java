/*
 * Builds the consent dialog setup for the app's ad networks and reads back whether personal data
 * may be collected. getSetup is static and combines AdMob and Amazon network entries with the
 * dialog options. canCollectPersonalInfo asks the library's global instance for its answer.
 */
package com.lanveto.square.helpers;

import android.content.Context;

import com.lanveto.square.R;
import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsentState;
import com.michaelflisar.gdprdialog.GDPRDefinitions;
import com.michaelflisar.gdprdialog.GDPRLocationCheck;
import com.michaelflisar.gdprdialog.GDPRNetwork;
import com.michaelflisar.gdprdialog.GDPRSetup;

/**
 * Helper to easy the work around Gdpr configuration for the app.
 */
public class GdprHelper {
    private static final String TAG = "GdprHelper";

    private static GDPRNetwork getAmazonNetwork(Context context) {
        return new GDPRNetwork(context,"Amazon","https://developer.amazon.com/support/legal/mobileads/terms-and-agreements",
                R.string.gdpr_type_ads,true);
    }

    private static GDPRNetwork getAdmobNetwork() {
        // Returns a copy of the library's predefined AdMob entry rather than the shared definition
        // itself.
        return GDPRDefinitions.ADMOB.copy();
    }

    public static GDPRSetup getSetup(Context context) {
        GDPRNetwork[] networks = new GDPRNetwork[]{
                getAdmobNetwork(),
                getAmazonNetwork(context)
        };

        // The dialog offers no "no consent" choice and requires the user to pick an option; the
        // request location check uses the library default.
        return new GDPRSetup(networks)
                .withPrivacyPolicy("http://policy.example/privacy_policy.html")
                .withAllowNoConsent(false)
                .withExplicitAgeConfirmation(false)
                .withCheckRequestLocation(GDPRLocationCheck.DEFAULT)
                .withBottomSheet(true)
                .withForceSelection(true)
                .withShortQuestion(true).withLoadAdMobNetworks("ADMOB_APP_ID_PLACEHOLDER");
    }

    public boolean canCollectPersonalInfo()
    {
        GDPRConsentState state = GDPR.getInstance().getConsentState();
        state.getConsent();
        state.getLocation();
        state.getDate();
        state.getVersion();

        // The answer comes from the library's singleton, so it reflects whatever consent that
        // instance currently holds.
        return GDPR.getInstance().canCollectPersonalInformation();
    }

}
