package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

/**
 * Transformation of the file list thumbnails: cropped to fill the card.
 */
public final class ThumbnailTransforms {
    /**
     * Scales to fill the target, then crops the overflow; one instance serves every thumbnail.
     */
    public static final Transformation<Bitmap> DEFAULT = new CenterCrop();

    private ThumbnailTransforms() {
    }
}
