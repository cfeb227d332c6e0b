/*
 * Presents the widget service as a ThreadStep with a fixed priority of 0.45 and the service's
 * current title.
 */
package com.belvaren.massistant.service;

final class WidgetEntry implements ThreadStep {
    private WidgetService widgetService;

    WidgetEntry(WidgetService widgetService) {
        this.widgetService = widgetService;
    }

    public final float getPriority() {
        // This equals PushEntry's priority, so neither entry sorts ahead of the other by priority.
        return 0.45f;
    }

    public final String getTitle() {
        return this.widgetService.getTitle();
    }
}
