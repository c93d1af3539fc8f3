// Stand-in for Google Play services' Filter (not served by Maven Central): a test on one
// resource's metadata, made by Filters.
package com.google.android.gms.drive.query;

import java.util.Map;

public interface Filter {
    boolean matches(Map<SearchableField, Object> metadata);
}
