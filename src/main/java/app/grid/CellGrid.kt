/*
 * Keeps a grid of optional TextViews as a list of rows, starting at rows × columns filled with
 * nulls. Rows may have different lengths. setTextView grows the grid on demand through ensureSize
 * before it stores a cell. Lookups return null for any position outside the grid, so they never
 * throw.
 */
package app.grid

import android.widget.TextView

/**
 * 单元格二维网格（row -> column -> TextView）
 */
class CellGrid(rows: Int, columns: Int) {

    private val cells: MutableList<MutableList<TextView?>> = mutableListOf()

    init {
        cells.clear()
        fillCells(rows, columns)
    }

    /**
     * The list is copied, so later changes to the caller's list do not reach the grid.
     */
    fun addRow(rowData: MutableList<TextView?>) {
        cells.add(rowData.toMutableList())
    }

    /**
     * Growth only ever adds null cells, and every row is padded. Example: a 2×2 grid after
     * ensureSize(3, 4) has 4 rows of at least 5 cells each.
     */
    fun ensureSize(row: Int, col: Int) {
        // 确保有 row+1 行
        while (cells.size <= row) cells.add(mutableListOf())
        // 对所有行扩列到 col+1
        for (r in cells) {
            while (r.size <= col) r.add(null)
        }
    }

    fun getTextView(row: Int, col: Int): TextView? =
        cells.getOrNull(row)?.getOrNull(col)

    fun getRow(row: Int): MutableList<TextView?>? =
        cells.getOrNull(row)

    fun getRowCount(): Int = cells.size

    fun fillCells(rows: Int, columns: Int) {
        for (i in 0 until rows) {
            val row = mutableListOf<TextView?>()
            for (j in 0 until columns) {
                row.add(null)
            }
            addRow(row)

        }
    }

    /**
     * A negative index is not grown by ensureSize, so the assignment then throws
     * IndexOutOfBoundsException.
     */
    fun setTextView(row: Int, column: Int, textView: TextView) {
        ensureSize(row, column)
        cells[row][column] = textView
    }
}
