package com.belvaren.massistant.dock;

/**
 * The opacity mode of the dock.
 */
enum OpacityMode {

    /**
     * The two states an OpacityListener reports: opaque and translucent.
     */
    OPAQUE,

    TRANSLUCENT;

}
