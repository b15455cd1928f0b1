/*
 * Sets the app's font asset on every instance it builds, so layouts using it need no font
 * attribute.
 */
package com.dranevex.callmanage.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.dranevex.callmanage.R;

/**
 * A text view in the app's font, assets/fonts/ under the name R.string.font_helvetica_neue_regular.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        // Delegating with null attributes gives views made in code the same font as those made
        // from layouts.
        this(context, null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The font file is read from assets each time a view is built.
        setTypeface(Typeface.createFromAsset(context.getAssets(),
                "fonts/" + context.getString(R.string.font_helvetica_neue_regular)));
    }
}
