/*
 * Receives the true or false outcome of one server existence check.
 */
package com.dralevo.util;

public interface ExistListener {
    void onReturnExist(boolean isIts);
}
