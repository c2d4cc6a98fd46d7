/*
 * Returns nothing, so it suits callbacks whose result is ignored; both parameters are nullable.
 */
package functions

/**
 * A callback taking two arguments, either of which may be null; a Kotlin lambda converts to it.
 */
fun interface BinaryFunction<T, U> {
    fun invoke(first: T?, second: U?)
}
