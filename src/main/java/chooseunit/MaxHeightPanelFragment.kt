/*
 * Hosts a content fragment inside a panel of a bottom-sheet dialog fragment, with an optional
 * toolbar whose title comes from the arguments bundle. initView sets up the toolbar, adds the
 * content fragment once, registers a back callback on Android 13 and above, and installs an insets
 * listener on the activity's decor view, which onDestroyView clears. The `fragment` property must
 * be assigned before initView runs, because addContentFragment reads it. Dismissal goes through
 * the parent bottom-sheet dialog fragment and does nothing when the parent is of another type.
 */
package chooseunit

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.annotation.RequiresApi
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import com.coloros.calculator.R
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.garberex.appcompat.panel.COUIPanelFragment
import com.garberex.appcompat.toolbar.COUIActionMenuItemView
import app.calculator.util.LogUtils
import app.calculator.util.CalculatorUtils

open class MaxHeightPanelFragment : COUIPanelFragment() {

    companion object {
        @JvmStatic
        fun newInstance(title: Int): MaxHeightPanelFragment {
            // The title is stored under the key that setupToolbar reads, where -1 means the
            // toolbar is hidden.
            return MaxHeightPanelFragment().apply {
                arguments = Bundle().apply {
                    putInt("TOOLBAR_TITLE", title)
                }
            }
        }
    }

    /**
     * It is added under a fixed tag, so assigning a different fragment has no effect once a
     * fragment with that tag is already present.
     */
    lateinit var fragment: Fragment

    @get:RequiresApi(Build.VERSION_CODES.TIRAMISU)
    val backCallback by lazy {
        OnBackInvokedCallback {
            // 调用parent的收起方法
            (parentFragment as? COUIBottomSheetDialogFragment)?.dismiss()
        }
    }

    private fun setupToolbar() {
        // A missing bundle and a missing key both give -1, which takes the hidden-toolbar branch.
        val toolbarTitle = arguments?.getInt("TOOLBAR_TITLE", -1) ?: -1
        toolbar.apply {
            if (toolbarTitle != -1) {
                inflateMenu(R.menu.convert_pannel)
                setTitle(toolbarTitle)
                visibility = View.VISIBLE
                setIsTitleCenterStyle(true)
                setTitleTextAppearance(context, R.style.textAppearanceSecondTitle)
                menu.findItem(R.id.cancel).setOnMenuItemClickListener {
                    dismissParent()
                    true
                }

                // Assumes the cancel item is the first child of the menu view; padding is applied
                // only when that child is an action menu item view, and the dimension is truncated
                // to whole pixels.
                val cancel = toolbar.menuView.getChildAt(0)
                if (cancel is COUIActionMenuItemView) {
                    val padding = context.resources.getDimension(R.dimen.dimens_16dp).toInt()
                    cancel.setPadding(padding, 0, padding, 0)
                }

                // If the inflated menu has no add item, the null-safe lookup simply skips this
                // step.
                toolbar.menuView?.findViewById<View>(R.id.add)?.importantForAccessibility =
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO
            } else {
                visibility = View.GONE
            }
        }
    }

    fun dismissParent() {
        (parentFragment as? COUIBottomSheetDialogFragment)?.dismiss()
    }

    fun registerBackCallback() {
        // Returning early below API 33 also keeps the lazy backCallback from being created.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        (parentFragment as? COUIBottomSheetDialogFragment)?.bottomSheetDialog?.apply {
            onBackInvokedDispatcher?.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                backCallback)
        }
    }

    fun addContentFragment() {
        childFragmentManager.run {
            val tag = "FRAGMENT_TAG"
            // The tag check stops a recreated view, whose child fragments may already be restored,
            // from adding a second copy.
            if (findFragmentByTag(tag) == null) {
                beginTransaction().replace(contentResId, fragment, tag).commit()
            }
        }
    }

    @RequiresApi(30)
    fun attachWindowInsetsListener(view: View) {
        // The panel and bottom-bar heights are measured only for the debug log. Bottom padding is
        // set to 0 on every inset pass, and the insets are then handed to the decor view's own
        // handling.
        activity?.window?.decorView?.setOnApplyWindowInsetsListener { v, insets ->
            val imeInsets = insets.getInsets(WindowInsets.Type.ime())
            val heightImeHeight = imeInsets.bottom
            val panel = view.rootView.findViewById<View>(R.id.design_bottom_sheet)?.measuredHeight
            val toolBar = view.rootView.findViewById<View>(R.id.bottom_bar)?.measuredHeight
            val paddingBottom = 0
            LogUtils.debug("MaxHeightPanelFragment",
                "onAppWindowInset imeHeight:$heightImeHeight " +
                        "panel:$panel bottomBar:$toolBar " +
                        "max:${((parentFragment as? COUIBottomSheetDialogFragment)?.dialog as COUIBottomSheetDialog).dialogMaxHeight} " +
                        "paddingBottom:$paddingBottom")
            contentView.setPadding(0, 0, 0, paddingBottom)
            v.onApplyWindowInsets(insets)
        }
    }

    /**
     * Does the same work through the androidx compat wrappers and returns the insets it received.
     */
    fun attachInsetsListener(view: View) {
        activity?.window?.decorView?.run {
            ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
                val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
                val heightImeHeight = imeInsets.bottom
                val panel = view.rootView.findViewById<View>(R.id.design_bottom_sheet)?.measuredHeight
                val toolBar = view.rootView.findViewById<View>(R.id.bottom_bar)?.measuredHeight
                val paddingBottom = 0
                LogUtils.debug("MaxHeightPanelFragment",
                    "onAppWindowInset imeHeight:$heightImeHeight " +
                            "panel:$panel bottomBar:$toolBar " +
                            "max:${((parentFragment as? COUIBottomSheetDialogFragment)?.dialog as COUIBottomSheetDialog).dialogMaxHeight} " +
                            "paddingBottom:$paddingBottom")
                contentView.setPadding(0, 0, 0, paddingBottom)
                ViewCompat.onApplyWindowInsets(v, insets)
                insets
            }
        }
    }

    override fun initView(view: View) {
        LogUtils.debug("MaxHeightPanelFragment", "initView")

        setupToolbar()
        addContentFragment()
        registerBackCallback()
        // The platform listener needs API 30, so it is used only from API 33 up; older versions
        // use the compat path.
        if (CalculatorUtils.isSdk33OrAbove()) {
            attachWindowInsetsListener(view)
        } else {
            attachInsetsListener(view)
        }

        // INVISIBLE hides the drag handle but keeps its space in the layout.
        super.draggableLinearLayout.dragView.visibility = View.INVISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The decor view belongs to the activity and outlives this view, so the listener that
        // refers to this fragment's views is removed here.
        activity?.window?.decorView?.setOnApplyWindowInsetsListener(null)
    }
}
