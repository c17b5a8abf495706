// Stand-in for cardslib's CardHeader: a header drawn from its own layout.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {
    public String mTitle;
    public int mInnerLayout;
    public CardHeader(Context context, int innerLayout) {
        mInnerLayout = innerLayout;
    }
    public void setupInnerViewElements(View view) {
    }
}
