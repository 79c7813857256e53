/*
 * Empty ImageView subclass whose protected constructor passes a null Context up.
 */
package com.sp.sdk.view;

import android.widget.ImageView;

public class SecondFloatView extends ImageView {
    protected SecondFloatView() {
        super(null);
    }
}
