/*
 * ActionCallback implementation that declares no members of its own.
 */
package com.belvaren.massistant.engine;

import com.belvaren.massistant.service.social.ActionCallback;

final class SilentCallback implements ActionCallback {

}
