/*
 * Single-value enum of card subscription types; allValues returns a copied array.
 */
package app.cardreq;

import java.util.Arrays;

public enum CardSubscribeType {
    CARDS_SUBSCRIBE;

    public static final CardSubscribeType[] allValues() {
        return (CardSubscribeType[]) Arrays.copyOf(values(), values().length);
    }
}
