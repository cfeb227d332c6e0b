/*
 * Drives the flash through the legacy Camera API by switching the flash mode on an open camera.
 * setEnabled(true) opens a camera once and keeps it in a field until setEnabled(false) turns the
 * flash off and releases it. isEnabled reads the mode only from that held camera, while
 * isSupported probes with a separately opened camera that it releases in finally.
 */
package com.belvaren.massistant.flashcontrol;

import android.hardware.Camera;
import android.os.Build;

import java.util.List;

public class CameraFlashController implements FlashController
{
  private static final String[] specialDevices = { "GT-P1000" };
  private static final String TAG = CameraFlashController.class.getSimpleName();
  private Camera camera;
  
  @Override
  public final boolean isEnabled()
  {
    boolean enabled = false;
    if (camera != null) {
      Camera.Parameters parameters = camera.getParameters();
      enabled = false;
      // Compares against the same mode setEnabled sets, so a device in specialDevices reports on
      // only for "on".
      if (getFlashMode2().equals(parameters.getFlashMode())) {
        enabled = true;
      }
    }

    return enabled;
  }
  
  @Override
  public final boolean isSupported()
  {
	boolean supported = true;
    Camera probeCamera = null;
    
    // Parses the legacy string SDK field; versions below 8 count as unsupported even when the
    // camera opens.
    int version=Integer.parseInt(Build.VERSION.SDK);
    boolean versionSupported = version>=8;
    
    try{
	    probeCamera = Camera.open();
	    if (versionSupported && probeCamera.getParameters().getFlashMode() != null) {
	      supported = true;
	    } else {
	      supported = false;
	    }
    } catch (Exception e) {
        supported = false;
    } finally {
      if (probeCamera != null) {
        probeCamera.release();
      }
    }
    return supported;
  }
  
  // Some devices only light the flash in "on" mode instead of "torch".
  private static String getFlashMode2() {
	  String flashMode="torch";
	  String device=Build.DEVICE;
	  for(String specialDevice:specialDevices){
		  if(specialDevice.equals(device)){
			  flashMode="on";
			  break;
		  }
	  }
	  return flashMode;
  }
  
  @Override
  public final void setEnabled(boolean enabled){
	  Camera heldCamera = camera;
      if (enabled) {
	        if (heldCamera == null) {
			        try {
			          heldCamera = Camera.open();
			          camera = heldCamera;
			        } catch (Exception e) {
			          return;
			        }
	        }

	        Camera.Parameters parameters = heldCamera.getParameters();
	        parameters.setFlashMode(getFlashMode2());
	        // Uses the first listed preview size, so preview starts with a size the camera reports
	        // as supported.
	        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
	        if ((previewSizes != null) && (!previewSizes.isEmpty())) {
	          Camera.Size previewSize = previewSizes.get(0);
	          parameters.setPreviewSize(previewSize.width, previewSize.height);
	        }
	        try {
		          heldCamera.setParameters(parameters);
		          heldCamera.startPreview();
		        } catch (Exception e) {
		          // Returning here leaves the camera held in the field; a later setEnabled(false)
		          // releases it.
		          return;
		        }
		        
	        boolean supportedFocus = false;
	        List<String> focusModes = parameters.getSupportedFocusModes();
	        if(focusModes!=null){
	        	for(String mode:focusModes){
	        		if("auto".equals(mode)){
	        			supportedFocus=true;
	        			break;
	        		}
	        	}
	        }
	        
	        // Autofocus runs only when "auto" is listed; its result is ignored and any exception
	        // is swallowed.
	        if (supportedFocus) {
		          try {
			            heldCamera.autoFocus(new NoopAutoFocusCallback());
			          } catch (Exception e) {
			          }
		        }

        }else if (heldCamera != null){
	          try {
		            Camera.Parameters parameters = heldCamera.getParameters();
		            parameters.setFlashMode("off");
		            heldCamera.setParameters(parameters);
		          } catch (Exception e) {
                    String tag=TAG;
		          } finally {
		            // Released in finally so the camera is freed even if turning the flash off
		            // throws; clearing the field makes the next enable reopen it.
		            heldCamera.release();
		            camera = null;
		          }
		        
        }
   }
	
  
  @Override
  public final int getPriority()
  {
    // FlashlightManager maps 3 back to a new CameraFlashController.
    return 3;
  }
}
