package transition;

import android.util.SparseArray;
import android.view.View;

/**
 * Holds the lookup maps for a transition: view to its values, and id,
 * item id and name to view.
 */
class TransitionViewMaps {
    /**
     * Keyed by view; entries are only reachable through views already captured, so lookups by id,
     * item id or name go through the other maps.
     */
    final r.a_2<View, TransitionValues> viewValues = new r.a_2<>();
    final SparseArray<View> idViews = new SparseArray<>();
    final r.f_2<View> itemIdViews = new r.f_2<>();
    final r.a_2<String, View> nameViews = new r.a_2<>();
}
