// Replacement for the support library's LinearLayoutManager (recyclerview-v7 is not served here): it
// only tells the RecyclerView replacement which way to lay out its items.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = 1;
    final int orientation;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // reverseLayout is ignored, unlike the support class, which then lays items out from the
        // end.
        this.orientation = orientation;
    }
}
