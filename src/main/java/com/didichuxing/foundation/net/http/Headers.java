/*
 * Static helpers for headers: parsing one "Name: value" line, and an ordering of header names.
 */
package com.didichuxing.foundation.net.http;

import java.util.Comparator;

public abstract class Headers {

    public static Header parse(final String headerString) {
        // The first colon splits the name from the value. For example, "Accept: text/html" has its
        // colon at index 6, giving name "Accept" and value "text/html".
        final int colon = headerString.indexOf(':');
        // A missing colon (-1) or one at index 0, meaning an empty name, is rejected. So is a
        // colon as the last character, meaning nothing after it. "Accept:  " passes this check and
        // yields an empty value after trimming.
        if (colon < 1 || colon == headerString.length() - 1) {
            throw new IllegalArgumentException("Malformed HTTP header");
        }

        return new BasicHeader(headerString.substring(0, colon).trim(),
                headerString.substring(colon + 1).trim());
    }

    /**
     * Orders names case-insensitively, with null before any name. Two references to the same
     * string compare equal without any comparison of characters.
     */
    private static final Comparator<String> HEADER_NAME_ORDER = new Comparator<String>() {

        @Override
        public int compare(final String lhs, final String rhs) {
            return compareNames(lhs, rhs);
        }

        public int compareNames(final String name1, final String name2) {
            if (name1 == name2) {
                return 0;
            } else if (name1 == null) {
                return -1;
            } else if (name2 == null) {
                return 1;
            }

            return String.CASE_INSENSITIVE_ORDER.compare(name1, name2);
        }
    };
}
