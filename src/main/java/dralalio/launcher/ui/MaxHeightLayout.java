/*
 * A FrameLayout that caps its measured height at a pixel limit. The limit comes from the maxHeight
 * styled attribute or from setMaxHeight, and it is applied by tightening the height spec before
 * the normal frame measurement runs.
 */
package dralalio.launcher.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import dralalio.launcher.R;

public class MaxHeightLayout extends FrameLayout {

    private int maxHeight = 0;

    public MaxHeightLayout(Context context) {
        super(context);

        applyAttributes(context, null);

    }

    public MaxHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyAttributes(context, attrs);

    }

    public MaxHeightLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyAttributes(context, attrs);
    }

    /**
     * Takes effect at the next measure pass.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;

    }

    private void applyAttributes(Context context, AttributeSet attrs) {

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightLayout, 0, 0);
            if (a != null) {
                try {
                    // With the attribute absent the current value, 0 by default, is kept.
                    maxHeight = a.getDimensionPixelSize(R.styleable.MaxHeightLayout_maxHeight, maxHeight);
                } finally {
                    a.recycle();
                }
            }
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Example: a 1200 px spec with maxHeight 800 becomes AT_MOST 800, so children may take
        // less but never more. A 600 px spec keeps its own size and mode.
        if (heightSize > maxHeight)
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

}
