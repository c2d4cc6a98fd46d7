/*
 * Open, serializable pairing of an integer index with a Double amount.
 */
package app.loan.portfolio

import java.io.Serializable

/**
 * インデックス＋金額のペア
 */
open class IndexedAmount(
    val index: Int,
    val amount: Double,
) : Serializable {
    companion object
}
