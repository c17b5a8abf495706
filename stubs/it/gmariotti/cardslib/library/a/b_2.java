// Stand-in for cardslib's Card: a card bound to a Context.
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
    protected Context v;
    public b_2(Context context) {
        v = context;
    }
}
