package com.zenmeto.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of wallpaper_pager_item (ViewTaskActivity's impression pager). The app only
 * uses it as an ImageView (Picasso loads into it), so it adds nothing to ImageView.
 */
public class TouchImageView extends ImageView {

    public TouchImageView(Context context) {
        super(context);
    }

    /**
     * Used when the view is inflated from a layout with its XML attributes.
     */
    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
