/*
 * Implements ActionCallback without declaring any members of its own.
 */
package com.belvaren.massistant.service;

import com.belvaren.massistant.service.social.ActionCallback;

final class SocialCallback implements ActionCallback {
}
