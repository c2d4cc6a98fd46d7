// Stand-in for the card SDK's update options: which page of the card the pushed data is for.
package com.oplus.pantanal.seedling.update;

public class SeedlingCardOptions {

    private final String pageId;

    public SeedlingCardOptions(String pageId) {
        this.pageId = pageId;
    }

    @Override
    public String toString() {
        return "SeedlingCardOptions{pageId=" + pageId + "}";
    }
}
