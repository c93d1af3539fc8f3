// Stand-in for Google Play services' SearchableField (not served by Maven Central): the metadata
// that a query of RxDrive's stand-in can filter on.
package com.google.android.gms.drive.query;

/**
 * An enum here; in Play services SearchableField is a class of typed field constants.
 */
public enum SearchableField {
    TITLE,
    MIME_TYPE,
    TRASHED
}
