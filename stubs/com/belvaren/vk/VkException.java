package com.belvaren.vk;

/**
 * Stands in for the exception of the maker's VK client: a call that got no answer.
 */
public class VkException extends Exception {

    public VkException(String message) {
        super(message);
    }
}
