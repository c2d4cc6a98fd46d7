/*
 * Holds attribute resource ids copied from the app's R.attr under the same names, so other code
 * can reach them through this holder; it has only static fields and, being abstract, cannot be
 * instantiated directly.
 */
package resource;

import com.coloros.calculator.R;

public abstract class AttrIds {

    public static final int alpha = R.attr.alpha;
    /**
     * The four fastScroll drawable ids pair a thumb and a track for each of the horizontal and
     * vertical directions.
     */
    public static final int fastScrollEnabled = R.attr.fastScrollEnabled;
    public static final int fastScrollHorizontalThumbDrawable = R.attr.fastScrollHorizontalThumbDrawable;
    public static final int fastScrollHorizontalTrackDrawable = R.attr.fastScrollHorizontalTrackDrawable;
    public static final int fastScrollVerticalThumbDrawable = R.attr.fastScrollVerticalThumbDrawable;
    public static final int fastScrollVerticalTrackDrawable = R.attr.fastScrollVerticalTrackDrawable;
    public static final int font = R.attr.font;
    /**
     * The fontProvider ids name the attributes of a downloadable-font provider declaration, from
     * authority to fetch timeout.
     */
    public static final int fontProviderAuthority = R.attr.fontProviderAuthority;
    public static final int fontProviderCerts = R.attr.fontProviderCerts;
    public static final int fontProviderFetchStrategy = R.attr.fontProviderFetchStrategy;
    public static final int fontProviderFetchTimeout = R.attr.fontProviderFetchTimeout;
    public static final int fontProviderPackage = R.attr.fontProviderPackage;
    public static final int fontProviderQuery = R.attr.fontProviderQuery;
    public static final int fontStyle = R.attr.fontStyle;
    public static final int fontVariationSettings = R.attr.fontVariationSettings;
    public static final int fontWeight = R.attr.fontWeight;
    /**
     * These ids belong to the attributes a RecyclerView reads for its layout manager and its
     * direction and span settings.
     */
    public static final int layoutManager = R.attr.layoutManager;
    public static final int recyclerViewStyle = R.attr.recyclerViewStyle;
    public static final int reverseLayout = R.attr.reverseLayout;
    public static final int spanCount = R.attr.spanCount;
    public static final int stackFromEnd = R.attr.stackFromEnd;
    public static final int ttcIndex = R.attr.ttcIndex;

}
