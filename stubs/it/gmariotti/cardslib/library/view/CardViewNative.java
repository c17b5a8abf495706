// Stand-in for cardslib's CardViewNative: a vertical view drawing a card's header and rows.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {
    private b_2 card;
    public CardViewNative(Context context) {
        this(context, null);
    }
    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
    public b_2 getCard() {
        return card;
    }
    public void setCard(b_2 card) {
        this.card = card;
        removeAllViews();
        if (!(card instanceof a_2)) {
            return;
        }
        a_2 list = (a_2) card;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (list.D != null) {
            View header = inflater.inflate(list.D.B, this, false);
            list.D.a(header);
            addView(header);
        }
        if (list.E == null) {
            return;
        }
        for (a_2.c_2 row : list.E) {
            View view = list.a(row, inflater.inflate(list.d(), this, false));
            if (row instanceof a_2.a_3 && ((a_2.a_3) row).H != null) {
                a_2.d_2 listener = ((a_2.a_3) row).H;
                view.setOnClickListener(clicked -> listener.a(row));
            }
            addView(view);
        }
    }
    public void a(b_2 card) {
        setCard(card);
    }
}
