/*
 * Common contract for flash back ends; getPriority tells FlashlightManager which kind it is.
 */
package com.belvaren.massistant.flashcontrol;

public abstract interface FlashController {
  public abstract boolean isEnabled();
  
  public abstract void setEnabled(boolean enabled);
  
  public abstract boolean isSupported();
  
  public abstract int getPriority();
}
