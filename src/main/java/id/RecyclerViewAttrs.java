package id;

// Styleable attribute table for COUIRecyclerView; the index constants point into the array.
public abstract class RecyclerViewAttrs {
  public static final int[] COUIRecyclerView;
  /**
   * Each index constant must equal its attribute's position in the COUIRecyclerView array, so the
   * array order cannot change.
   */
  public static final int COUIRecyclerView_couiRecyclerViewEnableVibrator = 0;
  public static final int COUIRecyclerView_couiScrollbarSize = 1;
  public static final int COUIRecyclerView_couiScrollbarThumbVertical = 2;
  public static final int COUIRecyclerView_couiScrollbars = 3;

  static {
    COUIRecyclerView =
        new int[] {
          2130969338,
          2130969365,
          2130969366,
          2130969367
        };
  }
}
