package resource;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.engine.Resource;

/**
 * A simple {@link Resource} implementation that wraps an object directly.
 *
 * @param <T> The type of object wrapped by this implementation.
 */
public class DirectResource<T> implements Resource<T> {
    protected final T data;

    public DirectResource(T data) {
        // Whatever Preconditions.checkNotNull returns is stored, so it is what get and getResourceClass later give back.
        this.data = Preconditions.checkNotNull(data);
    }

    @Override
    public void recycle() {
        // Do nothing.
    }

    @SuppressWarnings("unchecked")
    @Override
    public Class<T> getResourceClass() {
        // The class reported is the runtime class of the wrapped object, which may be a subclass
        // of T.
        return (Class<T>) data.getClass();
    }

    @Override
    public final T get() {
        return data;
    }

    @Override
    public final int getSize() {
        // Always reports 1 regardless of the wrapped object.
        return 1;
    }

}
