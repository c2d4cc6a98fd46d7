/*
 * Base for settings sub-pages. It keeps the host activity from onAttach, adds the subclass's
 * preference XML and then builds the view in onCreateView, and wires the toolbar as the action
 * bar. The order in onCreateView matters: preferences are added first, then the root view is
 * created, then setupToolbar looks inside that root view. After the view is created, a layout
 * listener recolours the toolbar whenever the root view's bounds change.
 */
package app.calculator.display

import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import app.calculator.util.CalculatorUtils
import app.calculator.util.LayoutListenerDetacher
import com.coloros.calculator.R
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.toolbar.COUIToolbar

/**
 * Base class for settings sub-pages: adds the preference screen and sets up its toolbar.
 */
abstract class BaseSettingsFragment : PercentRecyclerFragment() {

    /**
     * Set in onAttach and null before it; subclasses dereference it with !!, so they must only use
     * it once the fragment is attached.
     */
    @JvmField
    protected var appActivity: AppCompatActivity? = null
    /**
     * Root returned by super.onCreateView; setupToolbar searches it for the toolbar and divider.
     */
    private var rootView: View? = null
    private var appToolbar: COUIToolbar? = null
    private var dividerView: View? = null

    /**
     * XML resource id added to the screen in onCreateView before the view is built.
     */
    abstract val preferenceResId: Int

    fun getAppActivity(): AppCompatActivity? = appActivity

    protected fun setupToolbar() {
        // Depends on rootView being assigned, so it must be called after super.onCreateView.
        appToolbar = rootView?.findViewById(R.id.toolbar)
        dividerView = rootView?.findViewById(R.id.divider_line)
        dividerView?.visibility = View.GONE
        appActivity?.setSupportActionBar(appToolbar)
        val actionBar = appActivity?.supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        // Set navigation click listener: finish the hosting activity
        appToolbar?.setNavigationOnClickListener {
            appActivity?.finish()
        }
    }

    protected fun setToolbarVisibility(visibility: Int) {
        appToolbar?.visibility = visibility
    }

    /**
     * Update toolbar background color based on Flexible Layout suitability:
     * card surface color when suitable, otherwise the standard calculator background.
     */
    fun updateToolbarBackground() {
        if (CalculatorUtils.isFlexibleSuitable(resources.configuration)) {
            appToolbar?.setBackgroundColor(
                COUIContextUtil.getAttrColor(appActivity, R.attr.couiColorSurfaceWithCard)
            )
        } else {
            appToolbar?.setBackgroundColor(resources.getColor(R.color.calculator_bg))
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The cast throws ClassCastException unless the host is an AppCompatActivity.
        appActivity = activity as AppCompatActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Preferences are added before the list view is created so that it is built with them.
        addPreferencesFromResource(preferenceResId)
        rootView = super.onCreateView(inflater, container, savedInstanceState)
        setupToolbar()
        return rootView
    }

    /**
     * Returns true for every item, so no menu item is passed on to other handlers.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.home -> {
                appActivity!!.finish()
                return true
            }
        }
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only refresh the toolbar background when the root view's bounds actually change.
        val currRect = Rect()
        val prevRect = Rect()
        val orientationListener = object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View,
                left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                // Kotlin's indexed-set operator here calls Rect.set(left, top, right, bottom); the
                // next line fills prevRect from the old bounds the same way.
                currRect[left, top, right] = bottom
                prevRect[oldLeft, oldTop, oldRight] = oldBottom

                // For example, a rotation from 0,0,1080,2400 to 0,0,2400,1080 makes the rects
                // differ and recolours the toolbar, while a relayout with identical bounds is
                // skipped.
                if (currRect != prevRect) {
                    this@BaseSettingsFragment.updateToolbarBackground()
                }
            }
        }
        view.addOnLayoutChangeListener(orientationListener)
        // The detacher is given both the view and the listener that was just added.
        view.addOnAttachStateChangeListener(
            LayoutListenerDetacher(
                view, orientationListener
            )
        )
    }
}
