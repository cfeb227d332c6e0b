package com.belvaren.massistant.util;

public interface SdCardListener {
    void onCardMounted();

    void onCardUnmounted();
}
