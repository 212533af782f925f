/*
 * Part of the replacement for the GDPR consent dialog library (see GDPR in this folder).
 */
package com.michaelflisar.gdprdialog;

public enum GDPRLocationCheck {
    DEFAULT
}
