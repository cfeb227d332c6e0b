package com.belvaren.massistant.flashcontrol;

/**
 * Holds the one FlashlightManager, made when it is first asked for.
 */
final class FlashlightManagerHolder {
	static final FlashlightManager INSTANCE = new FlashlightManager();
}
