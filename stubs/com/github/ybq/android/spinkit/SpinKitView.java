// Stand-in for the SpinKit library (com.github.ybq:Android-SpinKit), which no registry here serves:
// a plain indeterminate spinner, with the constructor that layout inflation needs.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context, AttributeSet attrs) {
        // Ignores SpinKit style attributes, which the library reads.
        super(context, attrs);
    }
}
