package app.loan.portfolio

/**
 * テキスト入力フィールドのメタ情報
 * @param maxFilter 最大入力制限
 * @param maxValue 最大数値
 * @param minValue 最小数値
 * @param errorMessage エラーメッセージ
 * @param symbolStr 記号文字列
 * @param type 入力タイプ
 * @param assignment 代入先のkey
 */
data class TxtInputRestReq(
    val maxFilter: Int = 0,
    val maxValue: Double = 0.0,
    val minValue: Int = 0,
    val errorMessage: Int = 0,
    val symbolStr: String? = null,
    val type: Int = 0,
    val assignment: String? = null
)
