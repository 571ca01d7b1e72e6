/*
 * Builds a lowercase set of the schemes a subclass reports, once at construction, and checks
 * schemes case-insensitively against that set.
 */
package com.didichuxing.foundation.net;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 协议体支持
 *
 */
public abstract class SchemeSupport implements SchemeProvider {

    public SchemeSupport() {
        Set<String> set = new HashSet<String>();
        // This abstract method is called from the constructor, before subclass fields are
        // initialised. It must not rely on subclass instance state. A null array yields an empty
        // set.
        String[] schemes = getSupportedSchemes();
        if (schemes != null) {
            for (String scheme : schemes) {
                set.add(scheme.toLowerCase());
            }
        }
        mSupportedSchemes = Collections.unmodifiableSet(set);
    }

    public boolean isSchemeSupported(final String scheme) {
        // Both sides are lowercased, so "HTTPS" matches "https". A null scheme throws
        // NullPointerException.
        return mSupportedSchemes.contains(scheme.toLowerCase());
    }

    private final Set<String> mSupportedSchemes;
}
