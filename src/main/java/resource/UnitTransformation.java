/*
 * Glide Transformation that hands back the same resource it receives and adds nothing to the disk
 * cache key, so it leaves caching unaffected. A single shared instance serves every type parameter
 * through an unchecked cast, since the class never touches the resource's contents.
 */
package resource;

import android.content.Context;

import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;

/**
 * A transformation that does nothing.
 *
 * @param <T> The type of the {@link Resource} being transformed.
 */
public final class UnitTransformation<T> implements Transformation<T> {
    /**
     * One instance shared by every call to get, whatever the type.
     */
    private static final Transformation<?> INSTANCE = new UnitTransformation<>();

    @SuppressWarnings("unchecked")
    public static <T> UnitTransformation<T> get() {
        return (UnitTransformation<T>) INSTANCE;
    }

    private UnitTransformation() {
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Do nothing.
    }

    @Override
    public Resource<T> transform(
            Context context,
            Resource<T> resource,
            int outWidth,
            int outHeight
    ) {
        return resource;
    }
}
