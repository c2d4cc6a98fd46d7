/*
 * Base preference fragment that replaces the default list with a COUIRecyclerView inflated from a
 * percent-width layout. It turns off pointer-down handling and force-dark on that list, and uses
 * the fragment's own layout manager.
 */
package app.calculator.display

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.RecyclerView
import com.coloros.calculator.R
import com.garberex.appcompat.darkmode.COUIDarkModeUtil
import com.garberex.appcompat.preference.COUIPreferenceFragment

open class PercentRecyclerFragment : COUIPreferenceFragment() {
    @SuppressLint("RestrictedApi")
    override fun onCreateRecyclerView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): RecyclerView {
        val layout = inflater
            .inflate(R.layout.coui_preference_percent_recyclerview, parent, false)
        // The inflated layout's root must be a COUIRecyclerView, or the cast throws.
        val listContainer = layout as COUIRecyclerView
        listContainer.setEnablePointerDownAction(false)
        listContainer.layoutManager = onCreateLayoutManager()
        // Force dark is disabled on the list.
        COUIDarkModeUtil.setForceDarkAllow(listContainer, false)
        return listContainer
    }

}
