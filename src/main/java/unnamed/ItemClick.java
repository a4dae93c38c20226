package unnamed;

import android.view.View;

/**
 * Where a click on a list item came from.
 */
public class ItemClick {

    /** The origin of a click: the view that was clicked (may be null). */
    public interface Source {
        View getView();
    }

    /** A plain click (or long click) on a row view. */
    public static class BasicSource implements Source {
        private final View view;

        public BasicSource(View view) {
            this.view = view;
        }

        @Override
        public View getView() {
            return view;
        }
    }
}
