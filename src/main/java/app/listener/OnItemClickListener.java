/*
 * Single-method callback that passes the clicked row's view and its position in the list.
 */
package app.listener;

import android.view.View;

/**
 * Click on a row of the unit, base and currency pickers' lists.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
