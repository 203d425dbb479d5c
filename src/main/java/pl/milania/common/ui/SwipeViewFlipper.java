package pl.milania.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * ViewFlipper that switches a station list item between its normal and
 * flinged view.
 * 
 * 
 */
public class SwipeViewFlipper extends ViewFlipper {

    /**
     * Constructor.
     * 
     * @param context
     *            - application (activity) context.
     * @param attrs
     *            - attributes.
     */
    public SwipeViewFlipper(Context context, AttributeSet attrs) {
        // Layout inflation uses this two-argument constructor, so it must stay.
        super(context, attrs);
    }

    /**
     * Constructor.
     * 
     * @param context
     *            - application (activity) context.
     */
    public SwipeViewFlipper(Context context) {
        // Used when the flipper is created in code.
        super(context);
    }

}
