package com.belvaren.massistant.service;

import com.belvaren.massistant.service.social.LoginCallback2;

/**
 * Adds no members or behaviour of its own.
 */
final class SocialCallback implements LoginCallback2 {
}
