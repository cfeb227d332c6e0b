/*
 * Enumerates Facebook permission identifiers, each written exactly as the constant's name.
 */
package com.belvaren.massistant.service.social;

/**
 * Стандартные разрешения для Facebook.
 */

enum FacebookPermission {

    offline_access,
    user_birthday,
    user_events, user_hometown, friends_birthday,
    email,
    publish_stream,
}
