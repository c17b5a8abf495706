// Stand-in for Fresco's DraweeController: a built controller holding its image request.
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

public class d_2 {
    public final b_2 request;
    public d_2(b_2 request) {
        this.request = request;
    }
}
