package transition;

import android.util.SparseArray;
import android.view.View;

import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;
import androidx.transition.TransitionValues;

/**
 * Holds the lookup maps for a transition: view to its values, and id,
 * item id and name to view.
 */
class TransitionViewMaps {
    /**
     * Keyed by view; entries are only reachable through views already captured, so lookups by id,
     * item id or name go through the other maps.
     */
    final ArrayMap<View, TransitionValues> viewValues = new ArrayMap<>();
    final SparseArray<View> idViews = new SparseArray<>();
    final LongSparseArray<View> itemIdViews = new LongSparseArray<>();
    final ArrayMap<String, View> nameViews = new ArrayMap<>();
}
