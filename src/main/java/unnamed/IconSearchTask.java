/*
 * Searches icon entries by label in the background and reports the matching icon items to an icon
 * search section. The text is transliterated and lower-cased. Then either the previous result
 * items are narrowed, or every category group's entries are scanned and wrapped in new IconItem
 * objects. Those objects are built with the core and listener that the background step copies from
 * the params, so search must set both fields before filter runs. The listener is read again on the
 * main thread after the task ends.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import dralalio.launcher.core.AppComponents;

public class IconSearchTask extends AsyncTask<IconSearchTask.SearchParams, Void, IconSearchTask.SearchResult> {
    /**
     * Set from the params in search; it is passed to each new IconItem and receives the final
     * result.
     */
    private IconSearchSection listener;
    private AppComponents core;

    @Override
    protected SearchResult doInBackground(SearchParams[] params) {
        return search(params);
    }

    protected SearchResult search(SearchParams[] params) {
        SearchParams p = params[0];

        listener = p.listener;
        core = p.core;

        // A null or empty text gives an empty list and "" without scanning anything.
        if (TextUtils.isEmpty(p.text)) {
            return new SearchResult(new ArrayList<>(), "");
        }

        // Only the query is lower-cased. Labels are matched as stored, so a label holding capitals
        // matches only where those characters are already lower-case.
        String filterQuery = AppItemFactory.transliterate(p.text).toString().toLowerCase();

        List<IconItem> filtered = filter(p.previousQuery, filterQuery, p.items, p.groups);

        return new SearchResult(filtered, filterQuery);
    }

    /**
     * Picks its source from the previous query. When the previous query is a prefix of this one,
     * the existing items are reused. Otherwise fresh items are built from the groups. An empty
     * group list, with no narrowing query, gives an empty result.
     */
    private List<IconItem> filter(String oldQuery, String filterQuery, List<IconItem> items, List<CategoryGroup> groups) {
        ArrayList<SearchHit> hits = new ArrayList<>();

        if (filterQuery.length() > 0) {
            // previousQuery must be in the same transliterated, lower-cased form for this prefix
            // test to narrow at all.
            if (!TextUtils.isEmpty(oldQuery) && filterQuery.startsWith(oldQuery)) {
                // a longer query only narrows the previous results, which keep their order
                for (IconItem item : items) {
                    int index = item.getEntry().label.indexOf(filterQuery);
                    if (index != -1) {
                        hits.add(new SearchHit(item, index));
                    }
                }
            } else if (!groups.isEmpty()) {
                // Without a narrowing query, every group is scanned, each icon once. Hits are sorted by
                // match position, so "cam" at 0 in "camera" comes before 3 in "webcam".
                Set<Folder.Entry> seen = new HashSet<>();
                for (CategoryGroup group : groups) for (Folder.Entry item : group.getItems()) {
                    int index = item.label.indexOf(filterQuery);
                    // The set is updated only for entries that match, so an entry that appears in
                    // two groups is added once, from the first group that holds it. Whether two
                    // entries count as the same depends on Folder.Entry's equals and hashCode.
                    if (index != -1 && seen.add(item)) {
                        hits.add(new SearchHit(new IconItem(core, listener, item), index));
                    }
                }

                // The sort is stable, so hits at the same position keep group order.
                Collections.sort(hits, new HitComparator());
            }
        }

        List<IconItem> filtered = new ArrayList<>(hits.size());
        for (SearchHit hit : hits) {
            filtered.add(hit.item);
        }

        return filtered;
    }

    @Override
    protected void onPostExecute(IconSearchTask.SearchResult s) {
        onSearchDone(s);
    }

    /**
     * Runs on the main thread and passes the result to the listener from the params, if there is
     * one.
     */
    protected void onSearchDone(SearchResult result) {
        super.onPostExecute(result);

        if (listener != null) {
            listener.onSearchResult(result);
        }
    }

    /**
     * groups are the full source to scan; items are the results shown for previousQuery and are
     * reused when text extends it.
     */
    public static class SearchParams {
        AppComponents core;
        private final IconSearchSection listener;
        private final List<CategoryGroup> groups;
        private final List<IconItem> items;
        private final String previousQuery;
        private final String text;

        public SearchParams(AppComponents core, IconSearchSection listener, List<CategoryGroup> groups, List<IconItem> items, String previousQuery, String text) {
            this.core = core;
            this.listener = listener;
            this.groups = groups;
            this.items = items;
            this.previousQuery = previousQuery;
            this.text = text;
        }
    }

    public static class SearchResult {
        public final List<IconItem> items;
        public final String query;

        public SearchResult(List<IconItem> i, String q) {
            items = i;
            query = q;
        }
    }

    public class HitComparator implements Comparator<SearchHit> {

        /**
         * Indexes are zero or more, so the difference cannot overflow.
         */
        public int compare(SearchHit d1, SearchHit d2) {
            return d1.index - d2.index;
        }
    }

    static class SearchHit {
        public IconItem item;
        public int index;

        SearchHit(IconItem item, int index) {
            this.item = item;
            this.index = index;
        }
    }
}
