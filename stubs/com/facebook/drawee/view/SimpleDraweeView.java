// Stand-in for Fresco's SimpleDraweeView: an ImageView showing its controller's image.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;
import com.facebook.drawee.interfaces.DraweeController;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
    private DraweeController controller;
    public SimpleDraweeView(Context context) {
        super(context);
    }
    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public DraweeController getController() {
        return controller;
    }
    public void setController(DraweeController controller) {
        this.controller = controller;
        if (controller == null || controller.imageRequest == null) {
            setImageDrawable(null);
            return;
        }
        Uri uri = controller.imageRequest.uri;
        if (uri == null) {
            setImageResource(controller.imageRequest.resId);
        } else if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
            // Downloaded on a bare thread with no cache here, unlike Fresco, which loads through
            // its image pipeline and caches.
            new Thread(() -> {
                Bitmap bitmap = download(uri.toString());
                if (bitmap != null) {
                    post(() -> {
                        if (this.controller == controller) {
                            setImageBitmap(bitmap);
                        }
                    });
                }
            }).start();
        } else {
            setImageURI(uri);
        }
    }
    private static Bitmap download(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
                byte[] bytes = out.toByteArray();
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
