/*
 * Binds BasePushHandler to Push elements, so each Push element yields one PushSchedule.
 */
package com.belvaren.massistant.parser;

public final class PushHandler extends BasePushHandler {
    @Override
    protected final String getTagName() {
        return "Push";
    }
}
