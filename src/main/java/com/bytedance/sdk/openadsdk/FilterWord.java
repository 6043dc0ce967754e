package com.bytedance.sdk.openadsdk;

import java.util.ArrayList;
import java.util.List;

/**
 * A reason a user can give for disliking an ad. A word may hold second options, finer reasons
 * offered once it is chosen.
 */
public class FilterWord {

    private final String id;
    private final String name;
    private final List<FilterWord> options = new ArrayList<>();

    public FilterWord(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public void addOption(FilterWord option) {
        options.add(option);
    }

    public String getId() {
        return id;
    }

    public boolean hasSecondOptions() {
        return !options.isEmpty();
    }

    /** The name, which list adapters show. */
    @Override
    public String toString() {
        return name;
    }
}
