// Stand-in for appcompat-v7's SearchView (its AAR puts no classes on Maven's class path).
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SearchView extends android.widget.SearchView {
    public SearchView(Context context) {
        super(context);
    }
    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
