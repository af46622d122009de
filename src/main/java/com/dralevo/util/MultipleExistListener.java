/*
 * Callbacks for a batch existence check: one per index, then the ordered list.
 */
package com.dralevo.util;

import java.util.List;

public interface MultipleExistListener {
    void onReturnExist(int index, boolean isIt);
    void onReturnExistList(List<Boolean> existList);
}
