/*
 * Groups folder entries under a title; addItem appends in call order and getItems returns the live
 * list, so callers' changes show up here.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class CategoryGroup {

    private final String title;
    private final List<Folder.Entry> items = new ArrayList<>();

    public CategoryGroup(String title) {
        this.title = title;
    }

    public List<Folder.Entry> getItems() {
        return items;
    }

    public void addItem(Folder.Entry item) {
        items.add(item);
    }
}
