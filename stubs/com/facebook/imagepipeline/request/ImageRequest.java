// Stand-in for Fresco's ImageRequest: the image to load, a Uri or a resource.
package com.facebook.imagepipeline.request;

import android.net.Uri;

public class ImageRequest {
    public final Uri uri;
    public final int resId;
    ImageRequest(Uri uri, int resId) {
        this.uri = uri;
        this.resId = resId;
    }
}
