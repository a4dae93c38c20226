/*
 * Filters two lists of home items, pinned and suggested, by a search query off the main thread and
 * hands both match lists to the search section that asked. The query is transliterated, then each
 * list is matched by substring against the model's search label. When the new query extends the
 * previous one, only the previous matches are scanned. The listener field is set in the background
 * step and read again after the task ends, so both steps must run on the same task instance.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppSearchTask extends AsyncTask<AppSearchTask.FilterParams, Void, AppSearchTask.FilterResult> {
    /**
     * Copied from the params during the background step; null when the params carried none, in
     * which case the result is dropped.
     */
    private AppSearchSection listener;

    @Override
    protected FilterResult doInBackground(FilterParams[] params) {
        return search(params);
    }

    protected FilterResult search(FilterParams[] params) {
        FilterParams p = params[0];

        listener = p.listener;

        // A null or empty query gives two empty lists and "" as the query, not the full lists.
        if (TextUtils.isEmpty(p.query)) {
            return new FilterResult(new ArrayList<>(), new ArrayList<>(), "");
        }

        // No lower-casing is done here, so matching is case-sensitive. This transliterated form is
        // both the match key and the query sent back in the result.
        String filterQuery = AppItemFactory.transliterate(p.query).toString();

        List<HomeItem> pinnedMatches = filter(p.previousQuery, filterQuery, p.pinnedMatches, p.pinned);
        List<HomeItem> suggestedMatches = filter(p.previousQuery, filterQuery, p.suggestedMatches, p.suggested);

        return new FilterResult(pinnedMatches, suggestedMatches, filterQuery);
    }

    /**
     * Returns the items whose search label contains the query, in one of two orders. If the query
     * extends a non-empty previous query, the previous matches are scanned and keep their order.
     * Otherwise the full list is scanned and the hits are sorted by match position. For example,
     * with previous "ma" and query "map", only the items that matched "ma" are checked.
     */
    private List<HomeItem> filter(String oldQuery, String filterQuery, List<HomeItem> items, List<HomeItem> groups) {
        ArrayList<FilterHit> hits = new ArrayList<>();

        boolean orderByHit = true;
        if (filterQuery.length() > 0) {
            List<HomeItem> srcItems = null;
            if (!TextUtils.isEmpty(oldQuery) && filterQuery.startsWith(oldQuery)) {
                // a longer query only narrows the previous results, which keep their order
                srcItems = items;
                orderByHit = false;
            } else {
                srcItems = groups;
            }

            if (srcItems != null) {
                for (HomeItem item : srcItems) {
                    // Every item must implement ModelProvider, or this cast throws.
                    int index = ((ModelProvider) item).getModel().searchLabel.indexOf(filterQuery);
                    if (index != -1) {
                        hits.add(new FilterHit(item, index));
                    }
                }

                if (orderByHit) {
                    // Collections.sort is stable, so hits at the same position keep their list
                    // order.
                    Collections.sort(hits, new FilterHitComparator());
                }
            }
        }

        List<HomeItem> filtered = new ArrayList<>(hits.size());
        for (FilterHit hit : hits) {
            filtered.add(hit.item);
        }

        return filtered;
    }

    @Override
    protected void onPostExecute(FilterResult s) {
        onSearchDone(s);
    }

    /**
     * Runs on the main thread once the search ends. The result goes only to the listener captured
     * in search, and nothing happens when it is null.
     */
    protected void onSearchDone(FilterResult result) {
        super.onPostExecute(result);

        if (listener != null) {
            listener.onSearchResult(result);
        }
    }

    /**
     * pinned and suggested are the full lists; pinnedMatches and suggestedMatches are the results
     * for previousQuery, which are reused when query extends it.
     */
    public static class FilterParams {
        AppSearchSection listener;
        List<HomeItem> pinned;
        List<HomeItem> suggested;
        List<HomeItem> pinnedMatches;
        List<HomeItem> suggestedMatches;
        String previousQuery;
        String query;

        public FilterParams(AppSearchSection l, List<HomeItem> pinned, List<HomeItem> suggested, List<HomeItem> pinnedMatches, List<HomeItem> suggestedMatches, String previousQuery, String query) {
            listener = l;

            this.pinned = pinned;
            this.suggested = suggested;

            this.pinnedMatches = pinnedMatches;
            this.suggestedMatches = suggestedMatches;

            this.previousQuery = previousQuery;
            this.query = query;
        }
    }

    /**
     * query holds the transliterated form that was used for matching, or "" for an empty search.
     */
    public static class FilterResult {
        public List<HomeItem> pinnedMatches;
        public List<HomeItem> suggestedMatches;
        public String query;

        public FilterResult(List<HomeItem> i, List<HomeItem> g, String q) {
            pinnedMatches = i;
            suggestedMatches = g;
            query = q;
        }
    }

    /**
     * Orders hits by where the query starts in the label; both indexes are zero or more, so the
     * subtraction cannot overflow.
     */
    public class FilterHitComparator implements Comparator<FilterHit> {

        public int compare(FilterHit d1, FilterHit d2) {
            return d1.index - d2.index;
        }
    }

    static class FilterHit {
        public HomeItem item;
        public int index;

        FilterHit(HomeItem item, int index) {
            this.item = item;
            this.index = index;
        }
    }

}
