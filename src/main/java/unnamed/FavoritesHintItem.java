/*
 * A hint row that asks the user to add favorites. Binding fills the holder's hint text from a
 * format string, an explanation string and a plural count.
 */
package unnamed;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;

public class FavoritesHintItem extends HomeItem {
    public FavoritesHintItem(AppComponents core) {
        // 21 is this item's view type
        super(core, 21);
    }

    @Override
    public void bind(DropResolver.Holder holder) {
        super.bind(holder);

        // 8 is passed twice: once to choose the plural form, and once as the value put into that
        // form.
        holder.hintText.setText(context.getString(R.string.add_favorites_text, context.getString(R.string.add_to_favorites_explanation), context.getResources().getQuantityString(R.plurals.add_favorites_recommendation_count, 8, 8)));
    }
}
