// Stand-in for cardslib's CardWithList: a card with a header and a list of rows.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;
import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;
import java.util.List;

public abstract class a_2 extends b_2 {
    public i D;
    public List<c_2> E;
    public a_2(Context context) {
        super(context);
    }
    protected abstract i a();
    protected abstract void b();
    protected abstract List<c_2> c();
    public abstract int d();
    public abstract View a(c_2 row, View view);
    public void w() {
        D = a();
        b();
        E = c();
    }
    protected void a(boolean flag) {
    }
    public interface c_2 {
    }
    public interface d_2 {
        void a(c_2 row);
    }
    public static class a_3 implements c_2 {
        public d_2 H;
        public a_3(b_2 parentCard) {
        }
        public void a(d_2 listener) {
            H = listener;
        }
    }
}
