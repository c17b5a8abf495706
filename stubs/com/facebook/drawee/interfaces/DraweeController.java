// Stand-in for Fresco's DraweeController: a built controller holding its image request.
package com.facebook.drawee.interfaces;

import com.facebook.imagepipeline.request.ImageRequest;

public class DraweeController {
    public final ImageRequest imageRequest;
    public DraweeController(ImageRequest imageRequest) {
        this.imageRequest = imageRequest;
    }
}
