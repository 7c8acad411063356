package canberra.com.naturemapr;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that scales an image down, keeping its aspect, to fit maxWidth x maxHeight.
 */
public class BitmapTransform implements Transformation {
    private final int maxWidth;
    private final int maxHeight;

    public BitmapTransform(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        float ratio = Math.min((float) maxWidth / source.getWidth(), (float) maxHeight / source.getHeight());
        if (ratio >= 1f)
            return source;
        Bitmap result = Bitmap.createScaledBitmap(source, Math.max(1, (int) (source.getWidth() * ratio)),
                Math.max(1, (int) (source.getHeight() * ratio)), true);
        if (result != source)
            source.recycle();
        return result;
    }

    @Override
    public String key() {
        return maxWidth + "x" + maxHeight;
    }
}
