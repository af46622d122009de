package resource;

import android.content.Context;

import h6.l_2;

import j6.v_2;

import java.security.MessageDigest;

/**
 * A transformation that does nothing.
 *
 * @param <T> The type of the {@link j6.v_2} being transformed.
 */
public final class UnitTransformation<T> implements l_2<T> {
    /**
     * One shared instance serves every type parameter, since the class has no state and returns
     * its input unchanged.
     */
    private static final l_2<?> INSTANCE = new UnitTransformation<>();

    @SuppressWarnings("unchecked")
    public static <T> UnitTransformation<T> get() {
        return (UnitTransformation<T>) INSTANCE;
    }

    private UnitTransformation() {
    }

    @Override
    public void a(MessageDigest messageDigest) {
        // Do nothing.
    }

    @Override
    public v_2<T> b(
            Context context,
            v_2<T> resource,
            int outWidth,
            int outHeight
    ) {
        // Returns the same resource instance; sizes and context are ignored.
        return resource;
    }
}
