/*
 * Autofocus callback that ignores the result; CameraFlashController passes it to autoFocus.
 */
package com.belvaren.massistant.flashcontrol;

import android.hardware.Camera;

final class NoopAutoFocusCallback
  implements Camera.AutoFocusCallback
{
  @Override
  public final void onAutoFocus(boolean success, Camera camera)
  {
  }
}
