/*
 * Maps each allowed network type to the integer code it stores.
 */
package app.network

enum class NetType(val value: Int) {
    NET_TYPE_ALL_NET(1),
    NET_TYPE_WIFI(2)
    ;

    companion object
}
