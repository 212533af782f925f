/*
 * Small working replacement for the GDPR consent dialog library (com.michaelflisar.gdprdialog),
 * which no registry here serves. It shows one plain dialog with the setup's networks and choices,
 * stores the answer in SharedPreferences, answers from that answer, and reports it to the
 * activity that asked. It checks no location and no age.
 */
package com.michaelflisar.gdprdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * A lazily made singleton keeps the answer in private SharedPreferences, so init must run before
 * getConsentState, canCollectPersonalInformation or a button reads them. checkIfNeedsToBeShown and
 * each dialog button report to the same activity through IGDPRCallback, with isNewState true only
 * after a button stores a new answer.
 */
public class GDPR {

    private static final String PREFERENCES = "gdpr_consent";
    private static final String KEY_CONSENT = "consent";
    private static final String KEY_DATE = "date";

    private static GDPR instance;
    private SharedPreferences preferences;

    public static GDPR getInstance() {
        if (instance == null) {
            instance = new GDPR();
        }
        return instance;
    }

    public GDPR init(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return this;
    }

    public GDPRConsentState getConsentState() {
        return new GDPRConsentState(GDPRConsent.valueOf(preferences.getString(KEY_CONSENT, GDPRConsent.UNKNOWN.name())),
                preferences.getLong(KEY_DATE, 0));
    }

    public boolean canCollectPersonalInformation() {
        return getConsentState().getConsent() == GDPRConsent.PERSONAL_CONSENT;
    }

    /**
     * Reports a stored answer to the activity, or tells it that the dialog is due.
     */
    public <T extends Activity & IGDPRCallback> void checkIfNeedsToBeShown(T activity, GDPRSetup setup) {
        GDPRConsentState state = getConsentState();
        if (state.getConsent() == GDPRConsent.UNKNOWN) {
            activity.onConsentNeedsToBeRequested();
        } else {
            activity.onConsentInfoUpdate(state, false);
        }
    }

    public <T extends Activity & IGDPRCallback> void showDialog(final T activity, GDPRSetup setup) {
        StringBuilder message = new StringBuilder("We and our partners use data to show you ads:");
        for (GDPRNetwork network : setup.networks) {
            message.append("\n• ").append(network.getName()).append(" (").append(network.getType()).append("): ").append(network.getLink());
        }
        message.append("\n\nPrivacy policy: ").append(setup.policy_link);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Your privacy")
                .setMessage(message)
                .setCancelable(!setup.force_selection)
                .setPositiveButton("Personalised ads", answer(activity, GDPRConsent.PERSONAL_CONSENT))
                .setNegativeButton("Non-personalised ads", answer(activity, GDPRConsent.NON_PERSONAL_CONSENT_ONLY));
        if (setup.allow_no_consent) {
            builder.setNeutralButton("No consent", answer(activity, GDPRConsent.NO_CONSENT));
        }
        builder.show();
    }

    private <T extends Activity & IGDPRCallback> DialogInterface.OnClickListener answer(final T activity, final GDPRConsent consent) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                preferences.edit().putString(KEY_CONSENT, consent.name())
                        .putLong(KEY_DATE, System.currentTimeMillis()).apply();
                activity.onConsentInfoUpdate(getConsentState(), true);
            }
        };
    }

    public interface IGDPRCallback {
        void onConsentNeedsToBeRequested();

        void onConsentInfoUpdate(GDPRConsentState consentState, boolean isNewState);
    }
}
