package unnamed;

import com.bumptech.glide.request.RequestOptions;

/**
 * Glide options of the photo viewer: the photo as it is, untransformed, so it can be zoomed.
 */
public final class ImageOptions {
    /**
     * This is one shared instance, so a change made to it reaches every request that uses it.
     */
    public static final RequestOptions DEFAULT = new RequestOptions();

    private ImageOptions() {
    }
}
