// Stand-in for cardslib's Card: a card bound to a Context.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
    protected Context mContext;
    public Card(Context context) {
        mContext = context;
    }
}
