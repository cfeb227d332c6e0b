package com.belvaren.massistant.engine;

import com.belvaren.massistant.service.social.LoginCallback2;

/**
 * A LoginCallback2 declaring no members of its own.
 */
final class NullCallback implements LoginCallback2 {

}
