package resource;

import d7.k_2;

import j6.v_2;

/**
 * A simple {@link v_2} implementation that wraps an object directly.
 *
 * @param <T> The type of object wrapped by this implementation.
 */
public class DirectResource<T> implements v_2<T> {
    protected final T data;

    public DirectResource(T data) {
        // Whatever k_2.d returns is stored, so it is what get and d later give back.
        this.data = k_2.d(data);
    }

    @Override
    public void b() {
        // Do nothing.
    }

    @SuppressWarnings("unchecked")
    @Override
    public Class<T> d() {
        // The class reported is the runtime class of the wrapped object, which may be a subclass
        // of T.
        return (Class<T>) data.getClass();
    }

    @Override
    public final T get() {
        return data;
    }

    @Override
    public final int c() {
        // Always reports 1 regardless of the wrapped object.
        return 1;
    }

}
