/*
 * Part of the replacement for the GDPR consent dialog library (see GDPR in this folder): a network
 * the dialog names.
 */
package com.michaelflisar.gdprdialog;

import android.content.Context;

public class GDPRNetwork {

    private final String name;
    private final String link;
    private final String type;
    private final boolean is_collection;

    public GDPRNetwork(Context context, String name, String link, int typeRes, boolean isCollection) {
        this(name, link, context.getString(typeRes), isCollection);
    }

    GDPRNetwork(String name, String link, String type, boolean isCollection) {
        this.name = name;
        this.link = link;
        this.type = type;
        this.is_collection = isCollection;
    }

    public GDPRNetwork copy() {
        return new GDPRNetwork(name, link, type, is_collection);
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getType() {
        return type;
    }
}
