package com.belvaren.massistant.engine;

/**
 * A React-List: a template React repeated for each element of its Source, the element's number
 * standing in for the Item token.
 */
public class LoopTransition extends ActionLabel {
    private String item;

    private String source;

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
