// Stand-in for the UI kit's COUILinearLayoutManager: a LinearLayoutManager for COUIRecyclerView
// lists.
package androidx.recyclerview.widget;

import android.content.Context;

public class COUILinearLayoutManager extends LinearLayoutManager {

    public COUILinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
