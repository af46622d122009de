/*
 * One-argument callback; andThen chains a second callback that runs after this one on the same
 * value.
 */
package com.dralevo.util23;

import java.util.Objects;

@FunctionalInterface
public interface Consumer<T> {

    void accept(T t);

    default Consumer<T> andThen(Consumer<? super T> next) {
        Objects.requireNonNull(next);
        return (T t) -> {
            this.accept(t);
            next.accept(t);
        };
    }
}
