/*
 * When run, selects the named item in Main's dock view, passing false as the second argument of
 * setSelectedItem.
 */
package com.belvaren.massistant;

/**
 * Выбирает пункт в списке.
 */
final class SelectItemTask implements Runnable {

    private Main main;
    private String item;

    SelectItemTask(Main main, String item) {
        this.main = main;
        this.item = item;
    }

    @Override
    public final void run() {
        main.dockView.setSelectedItem(item, false);
    }
}
