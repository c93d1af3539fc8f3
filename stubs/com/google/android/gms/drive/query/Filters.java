// Stand-in for Google Play services' Filters (not served by Maven Central): equality, substring
// and conjunction tests on a resource's metadata.
package com.google.android.gms.drive.query;

import java.util.Map;

/**
 * Each method builds a Filter that is checked against an in-memory metadata map; and() with no
 * filters passes everything.
 */
public class Filters {

    public static Filter eq(final SearchableField field, final Object value) {
        return new Filter() {
            public boolean matches(Map<SearchableField, Object> metadata) {
                return value.equals(metadata.get(field));
            }
        };
    }

    public static Filter contains(final SearchableField field, final String value) {
        return new Filter() {
            public boolean matches(Map<SearchableField, Object> metadata) {
                return String.valueOf(metadata.get(field)).contains(value);
            }
        };
    }

    public static Filter and(final Filter... filters) {
        return new Filter() {
            public boolean matches(Map<SearchableField, Object> metadata) {
                for (Filter filter : filters) {
                    if (!filter.matches(metadata))
                        return false;
                }
                return true;
            }
        };
    }
}
