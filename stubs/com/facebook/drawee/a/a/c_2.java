// Stand-in for Fresco's PipelineDraweeControllerBuilder: builds a controller for one image request.
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

public class c_2 {
    private b_2 request;
    public c_2 a(b_2 request) {
        this.request = request;
        return this;
    }
    public c_2 a(boolean tapToRetry) {
        return this;
    }
    public c_2 a(d_2 oldController) {
        return this;
    }
    public d_2 c() {
        return new d_2(request);
    }
}
