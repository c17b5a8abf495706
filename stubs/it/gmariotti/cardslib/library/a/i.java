// Stand-in for cardslib's CardHeader: a header drawn from its own layout.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
    public String A;
    public int B;
    public i(Context context, int innerLayout) {
        B = innerLayout;
    }
    public void a(View view) {
    }
}
