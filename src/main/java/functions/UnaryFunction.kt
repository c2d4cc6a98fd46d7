/*
 * Unlike BinaryFunction it returns a result of type R, and the type T decides whether null is
 * allowed.
 */
package functions

/**
 * A callback taking one argument; a Kotlin lambda or function reference converts to it.
 */
fun interface UnaryFunction<T, R> {
    fun invoke(value: T): R
}
