/*
 * Functional interface that yields a value on demand with no input.
 */
package com.dralevo.util23;

@FunctionalInterface
public interface Supplier<T> {
    T get();
}
