package com.cylevik.ninostore.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cylevik.ninostore.R;

import java.util.HashMap;
import java.util.Map;

/**
 * TextView that applies the typeface file named in its FontTextView XML attribute, loaded from the
 * assets folder.
 */
public class FontTextView extends TextView {
    /**
     * Shared by all instances, keyed by asset path, so each font file is read from the assets only
     * once per process.
     */
    private static Map<String, Typeface> mTypefaces;
    /**
     * Simple constructor to use when creating a view from code.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public FontTextView(Context context) {
        this(context, null);
    }

    /**
     * Constructor that is called when inflating a view from XML. This version
     * uses a default style of 0.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public FontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Perform inflation from XML and apply the typeface named in the
     * FontTextView attributes, loaded from the assets.
     *
     * @param context  The Context the view is running in, through which it can
     *                 access the current theme, resources, etc.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view.
     */
    public FontTextView(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);

        // Load the custom typeface list once
        if (mTypefaces == null) {
            mTypefaces = new HashMap<String, Typeface>();
        }

        // Retrieve the style from the attribute set
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.FontTextView);
        if (a != null) {
            // Null when the tag does not set it, and the default typeface then stays.
            String typefaceName = a.getString(R.styleable.FontTextView_fontAsset);
            // Set the typeface (if any)
            if (typefaceName != null) {
                Typeface typeface;
                if (mTypefaces.containsKey(typefaceName)) {
                    typeface = mTypefaces.get(typefaceName);
                } else {
                    // createFromAsset fails if the path names no readable font asset.
                    typeface = Typeface.createFromAsset(context.getAssets(),
                            typefaceName);
                    mTypefaces.put(typefaceName, typeface);
                }
                this.setTypeface(typeface);
            }
            // The TypedArray must be given back after use.
            a.recycle();
        }
    }
}
