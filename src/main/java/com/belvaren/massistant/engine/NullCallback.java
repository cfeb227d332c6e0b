package com.belvaren.massistant.engine;

import com.belvaren.massistant.service.social.ActionCallback;

/**
 * A ActionCallback declaring no members of its own.
 */
final class NullCallback implements ActionCallback {

}
