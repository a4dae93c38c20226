/*
 * Search view whose five icon buttons and query text can be recolored at runtime. The constructor
 * finds the library's inner views by id, drops the left margin of the edit frame and the left
 * padding of the text, then wraps each icon drawable in a mutable, tintable copy. setTintColors
 * later tints those copies and sets the text and hint colors, so it relies on the constructor
 * having run makeTintable first. Toggling iconified switches the view's width between wrap content
 * and match parent.
 */
package dralalio.launcher.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.core.graphics.drawable.DrawableCompat;

import dralalio.launcher.R;

/**
 * {@link SearchView} with color configurable icons.
 */
public class TintSearchView extends SearchView {

    private final ImageView searchButton;
    private final ImageView goButton;
    private final ImageView closeButton;
    private final ImageView voiceButton;
    private final ImageView magnifierIcon;
    private final SearchAutoComplete searchText;

    public TintSearchView(Context context) {
        this(context, null);
    }

    public TintSearchView(Context context, AttributeSet attrs) {
        // Falls back to the searchViewStyle theme attribute when no explicit style is given.
        this(context, attrs, R.attr.searchViewStyle);
    }

    public TintSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The edit frame's params are cast to margin params, so its parent must supply that type.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) findViewById(R.id.search_edit_frame).getLayoutParams();
        marginLayoutParams.leftMargin = 0;

        searchText = findViewById(R.id.search_src_text);
        // remove extra space
        searchText.setPadding(0, searchText.getPaddingTop(), searchText.getPaddingRight(), searchText.getPaddingBottom());
        searchButton = findViewById(R.id.search_button);
        goButton = findViewById(R.id.search_go_btn);
        closeButton = findViewById(R.id.search_close_btn);
        voiceButton = findViewById(R.id.search_voice_btn);
        magnifierIcon = findViewById(R.id.search_mag_icon);

        makeTintable(searchButton);
        makeTintable(goButton);
        makeTintable(closeButton);
        makeTintable(voiceButton);
        makeTintable(magnifierIcon);
    }

    public static void makeTintable(ImageView view) {
        // mutate gives this view its own drawable state, so tinting it does not recolor other
        // views that use the same drawable resource.
        Drawable drawable = DrawableCompat.wrap(view.getDrawable()).mutate();
        view.setImageDrawable(drawable);
    }

    @Override
    public void setIconified(boolean iconify) {
        super.setIconified(iconify);

        // This reads the existing layout params, so they must already be set whenever iconified
        // changes.
        getLayoutParams().width = iconify ? ViewGroup.LayoutParams.WRAP_CONTENT
                : ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Set icons and text tint colors. The edit hint is not set here, instead use
     * {@link #setQueryHint(CharSequence)} for it.
     */
    public void setTintColors(int hintTextColor, int colorAccent) {
        tintIcon(searchButton, colorAccent);
        tintIcon(goButton, colorAccent);
        tintIcon(closeButton, colorAccent);
        tintIcon(voiceButton, colorAccent);
        tintIcon(magnifierIcon, colorAccent);
        searchText.setTextColor(colorAccent);
        searchText.setHintTextColor(hintTextColor);
    }

    /**
     * Tints whatever drawable the icon holds now; only drawables wrapped by makeTintable are
     * private copies.
     */
    public void tintIcon(ImageView icon, int color) {
        DrawableCompat.setTint(icon.getDrawable(), color);
    }

}
