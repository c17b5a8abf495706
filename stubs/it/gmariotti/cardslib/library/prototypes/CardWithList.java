// Stand-in for cardslib's CardWithList: a card with a header and a list of rows.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;
import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import java.util.List;

/**
 * setUseEmptyView does nothing here, while the library's card uses it to show an empty view when
 * the list has no rows.
 */
public abstract class CardWithList extends Card {
    public CardHeader mCardHeader;
    public List<ListObject> mChildren;
    public CardWithList(Context context) {
        super(context);
    }
    protected abstract CardHeader initCardHeader();
    protected abstract void initCard();
    protected abstract List<ListObject> initChildren();
    public abstract int getChildLayoutId();
    public abstract View setupChildView(ListObject object, View convertView);
    public void init() {
        mCardHeader = initCardHeader();
        initCard();
        mChildren = initChildren();
    }
    protected void setUseEmptyView(boolean useEmptyView) {
    }
    public interface ListObject {
    }
    public interface OnItemClickListener {
        void onItemClick(ListObject object);
    }
    public static class DefaultListObject implements ListObject {
        public OnItemClickListener mOnItemClickListener;
        public DefaultListObject(Card parentCard) {
        }
        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }
    }
}
