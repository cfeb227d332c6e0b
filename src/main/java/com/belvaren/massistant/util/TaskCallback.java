package com.belvaren.massistant.util;

public interface TaskCallback {
    void onComplete();
}
