package com.fentenix.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * ImageView that downloads its picture from a URL on a background thread. The container passed
 * with the URL is hidden while loading, shown once the picture is in, and stays hidden when the
 * download fails.
 */
public class RemoteImageView extends ImageView {

    private static final int TIMEOUT_MILLIS = 10000;
    /**
     * Results are applied on the main thread, the only thread allowed to touch the views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Only the result for the latest URL is applied.
    private volatile String currentUrl;

    public RemoteImageView(Context context) {
        super(context);
    }

    public RemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImage(final String url, final View container) {
        currentUrl = url;
        // Hidden first, so a picture from an earlier URL does not show while the new one loads. A
        // null or empty URL still becomes current, which drops any download still running.
        container.setVisibility(View.GONE);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // One new thread per call. Earlier downloads are not stopped; their results are dropped
        // when they arrive.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops results for a URL that is no longer current, and failed downloads.
                        if (!url.equals(currentUrl) || bitmap == null) {
                            return;
                        }
                        setImageBitmap(bitmap);
                        container.setVisibility(View.VISIBLE);
                    }
                });
            }
        }, "RemoteImageView").start();
    }

    // Gives null on any failure: bad URL, network error, HTTP error or undecodable data.
    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Caps the wait for the connection and for each read at ten seconds.
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            // Any status other than 200 gives no picture.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                // decodeStream gives null for data it cannot decode, and the picture is decoded at
                // full size.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
