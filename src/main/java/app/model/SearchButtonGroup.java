/*
 * Holds one group's search buttons in an insertion-ordered list that callers fill and read.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of search buttons.
 */
public class SearchButtonGroup {
    /**
     * Live and mutable: callers add buttons through getButtons, and the order they add in is the
     * order kept.
     */
    private final List<SearchButton> buttons = new ArrayList<>();

    public List<SearchButton> getButtons() {
        return buttons;
    }
}
