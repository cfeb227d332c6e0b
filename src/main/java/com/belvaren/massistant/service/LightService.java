/*
 * Exposes the device's lights to scripts: actions turn the screen light on, or the flashlight on
 * and off, through the shared FlashlightManager instance, and properties report support and state
 * as the strings "true" or "false".
 */
package com.belvaren.massistant.service;

import android.app.Activity;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.flashcontrol.FlashlightManager;

public class LightService extends ServiceAdapter {

  private final FlashlightManager lightController;

  public LightService(MAssistantService service) {
    super(service);
    lightController = FlashlightManager.getInstance();
  }

  public Object invoke(Activity originActivity, String actionString, Object input) {
    if ("turnOnScreenLight".equals(actionString)) {
      // The screen light needs an activity; without one the action returns false.
      if (originActivity != null) {
        FlashlightManager.openScreenLight(originActivity);
        return true;
      } else {
        return false;
      }
    } else if ("turnOnFlashlight".equals(actionString))        {
      lightController.turnOn();
      return true;
    } else if ("turnOffFlashlight".equals(actionString))        {
      lightController.turnOff();
      return true;
    } else {
      return super.invoke(originActivity, actionString, input);
    }
  }

  /**
   * Returns strings rather than Booleans, e.g. "true" when the flashlight is on.
   */
  public Object getProperty(String id) {
    if ("isFlashlightSupported".equals(id))               {
      return String.valueOf(lightController.isSupported());

    }                else if ("isFlashLightOn".equals(id))               {
      return String.valueOf(lightController.isOn());

    } else    {
      return super.getProperty(id);

    }
  }

  public String getName() {
    return "lights";
  }
}
