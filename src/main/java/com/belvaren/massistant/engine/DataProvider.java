package com.belvaren.massistant.engine;

import java.util.List;

/**
 * Gives the items of a list by its key (a dialog's Source).
 */
public interface DataProvider {
    List getItems(String key);
}
