package unnamed;

import android.os.AsyncTask;

import java.util.List;

/**
 * Reads the categories of the picker's icon pack off the main thread and hands them to the picker.
 */
public class CategoryLoadTask extends AsyncTask<CategoryLoadTask.Params, Void, List<CategoryGroup>> {
    private IconPickerSection section;

    @Override
    protected List<CategoryGroup> doInBackground(Params... params) {
        section = params[0].section;
        return section.getFolder().loadCategories();
    }

    @Override
    protected void onPostExecute(List<CategoryGroup> categories) {
        section.setCategories(categories);
    }

    public static class Params {
        final IconPickerSection section;

        public Params(IconPickerSection section) {
            this.section = section;
        }
    }
}
