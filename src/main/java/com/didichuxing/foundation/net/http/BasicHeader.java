/*
 * An immutable name–value header, with value equality and the "name: value" text form used when
 * headers are written out.
 */
package com.didichuxing.foundation.net.http;

/**
 * Basic Header
 */
public class BasicHeader implements Header {

    public BasicHeader(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Any BasicHeader subclass can compare equal to a BasicHeader with the same name and
        // value. Names are compared case-sensitively.
        if (!(o instanceof BasicHeader)) {
            return false;
        }

        final BasicHeader that = (BasicHeader) o;

        if (name != null ? !name.equals(that.name) : that.name != null) {
            return false;
        }
        if (value != null ? !value.equals(that.value) : that.value != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Null fields hash to 0. For example, name "A" (hash 65) with a null value gives 31 * 65 +
        // 0 = 2015.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Nulls print as empty text. Name "Accept" with a null value gives "Accept: ".
        return (name != null ? name : "") + ": " + (value != null ? value : "");
    }

    private final String name;
    private final String value;
}
