// Stand-in for cardslib's CardViewNative: a vertical view drawing a card's header and rows.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

/**
 * setCard draws only a CardWithList, as its header plus one inflated row per child; any other card
 * leaves the view empty, while the library's view renders every card type.
 */
public class CardViewNative extends LinearLayout {
    private Card card;
    public CardViewNative(Context context) {
        this(context, null);
    }
    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
    public Card getCard() {
        return card;
    }
    public void setCard(Card card) {
        this.card = card;
        removeAllViews();
        if (!(card instanceof CardWithList)) {
            return;
        }
        CardWithList list = (CardWithList) card;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (list.mCardHeader != null) {
            View header = inflater.inflate(list.mCardHeader.mInnerLayout, this, false);
            list.mCardHeader.setupInnerViewElements(header);
            addView(header);
        }
        if (list.mChildren == null) {
            return;
        }
        for (CardWithList.ListObject row : list.mChildren) {
            View view = list.setupChildView(row, inflater.inflate(list.getChildLayoutId(), this, false));
            if (row instanceof CardWithList.DefaultListObject && ((CardWithList.DefaultListObject) row).mOnItemClickListener != null) {
                CardWithList.OnItemClickListener listener = ((CardWithList.DefaultListObject) row).mOnItemClickListener;
                view.setOnClickListener(clicked -> listener.onItemClick(row));
            }
            addView(view);
        }
    }
    public void replaceCard(Card card) {
        setCard(card);
    }
}
