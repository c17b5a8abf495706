// Stand-in for Fresco's ImageRequestBuilder: the image to load, a Uri or a resource.
package com.facebook.imagepipeline.request;

import android.net.Uri;

public class ImageRequestBuilder {
    private final ImageRequest imageRequest;
    private ImageRequestBuilder(ImageRequest imageRequest) {
        this.imageRequest = imageRequest;
    }
    public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
        return new ImageRequestBuilder(new ImageRequest(uri, 0));
    }
    public static ImageRequestBuilder newBuilderWithResourceId(int resId) {
        return new ImageRequestBuilder(new ImageRequest(null, resId));
    }
    public ImageRequest build() {
        return imageRequest;
    }
}
