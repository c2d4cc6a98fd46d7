/*
 * Two subscription query types, SUPPORT_SUBSCRIBE and SUBSCRIBEED_CARDS, with allValues returning
 * a copied array.
 */
package app.cardreq;

import java.util.Arrays;

public enum SubscribeType {
    SUPPORT_SUBSCRIBE,
    SUBSCRIBEED_CARDS;

    public static final SubscribeType[] allValues() {
        return (SubscribeType[]) Arrays.copyOf(values(), values().length);
    }
}
