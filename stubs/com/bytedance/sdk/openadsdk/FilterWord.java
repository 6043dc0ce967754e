// Stand-in for the ad SDK's filter-word model: a reason a user can give for disliking an ad, as the
// dislike list shows and reports it.
package com.bytedance.sdk.openadsdk;

/**
 * A reason a user can give for disliking an ad. A word may hold second options, finer reasons
 * offered once it is chosen; the words made here have none.
 */
public class FilterWord {

    private final String id;
    private final String name;

    public FilterWord(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public boolean hasSecondOptions() {
        return false;
    }

    /** The name, which list adapters show. */
    @Override
    public String toString() {
        return name;
    }
}
