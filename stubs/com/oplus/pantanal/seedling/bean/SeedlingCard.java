// Stand-in for the card SDK's card identity: which service a card belongs to, the card type id
// and the index of this instance on the host. The host sends it as JSON in the "cardInfo" extra.
package com.oplus.pantanal.seedling.bean;

import java.util.Objects;

public class SeedlingCard {

    private String serviceId;
    private int cardId;
    private int cardIndex;

    public SeedlingCard() {
    }

    public SeedlingCard(String serviceId, int cardId, int cardIndex) {
        this.serviceId = serviceId;
        this.cardId = cardId;
        this.cardIndex = cardIndex;
    }

    public String getServiceId() {
        return serviceId;
    }

    public int getCardId() {
        return cardId;
    }

    public int getCardIndex() {
        return cardIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SeedlingCard)) return false;
        SeedlingCard other = (SeedlingCard) o;
        return cardId == other.cardId && cardIndex == other.cardIndex
                && Objects.equals(serviceId, other.serviceId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(serviceId, cardId, cardIndex);
    }

    @Override
    public String toString() {
        return "SeedlingCard{serviceId=" + serviceId + ", cardId=" + cardId + ", cardIndex=" + cardIndex + "}";
    }
}
