package app.model;

/**
 * A search button: the label it shows and the text it inserts.
 */
public class SearchButton {
    private final String label;
    private final String text;

    /**
     * Label and text are kept apart so a button can show one thing and insert another.
     */
    public SearchButton(String label, String text) {
        this.label = label;
        this.text = text;
    }

    public String getLabel() {
        return label;
    }

    public String getText() {
        return text;
    }
}
