// Stand-in for Google Play services' Query (not served by Maven Central): the filters a resource
// must all pass to be listed by RxDrive's stand-in.
package com.google.android.gms.drive.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Query {
    private final Filter filter;

    private Query(Filter filter) {
        this.filter = filter;
    }

    public boolean matches(Map<SearchableField, Object> metadata) {
        return filter.matches(metadata);
    }

    public static class Builder {
        private final List<Filter> filters = new ArrayList<>();

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Query build() {
            return new Query(Filters.and(filters.toArray(new Filter[filters.size()])));
        }
    }
}
