package com.belvaren.massistant.adapter;

/**
 * Changes the header text of a section of a {@link NoteListAdapter}.
 */
public interface TextSetter {
    void setText(String text);
}
