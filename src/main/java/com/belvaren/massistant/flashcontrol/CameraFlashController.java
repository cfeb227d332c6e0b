package com.belvaren.massistant.flashcontrol;

import android.hardware.Camera;
import android.os.Build;

import java.util.List;

/**
 * The flash stays lit only while this instance holds the camera open. Turning it off releases the
 * camera.
 */
public class CameraFlashController implements FlashController
{
  private static final String[] specialDevices = { "GT-P1000" };
  private static final String TAG = CameraFlashController.class.getSimpleName();
  private Camera camera;
  
  @Override
  public final boolean isEnabled()
  {
    boolean flag = false;
    if (camera != null) {
      Camera.Parameters localParameters = camera.getParameters();
      flag = false;
      // Reads as off unless this instance holds the camera, even when the flash is lit some other
      // way.
      if (getFlashMode2().equals(localParameters.getFlashMode())) {
        flag = true;
      }
    }

    return flag;
  }
  
  @Override
  public final boolean isSupported()
  {
	// Needs API level 8 or higher and a camera that reports a flash mode. The camera opened for
	// the check is always released.
	boolean flag = true;
    Camera localCamera = null;
    
    int version=Integer.parseInt(Build.VERSION.SDK);
    boolean flagVersion = version>=8;
    
    try{
	    localCamera = Camera.open();
	    if (flagVersion && localCamera.getParameters().getFlashMode() != null) {
	      flag = true;
	    } else {
	      flag = false;
	    }
    } catch (Exception e) {
        flag = false;
    } finally {
      if (localCamera != null) {
        localCamera.release();
      }
    }
    return flag;
  }
  
  // Some devices only light the flash in "on" mode instead of "torch".
  private static String getFlashMode2() {
	  String flashMode="torch";
	  String device=Build.DEVICE;
	  for(String spDevice:specialDevices){
		  if(spDevice.equals(device)){
			  flashMode="on";
			  break;
		  }
	  }
	  return flashMode;
  }
  
  @Override
  public final void setEnabled(boolean enabled){
	  Camera localCamera = camera;
      if (enabled) {
	        // Reuses a held camera, so a second enable does not open it again.
	        if (localCamera == null) {
			        try {
			          localCamera = Camera.open();
			          camera = localCamera;
			        } catch (Exception localException1) {
			          return;
			        }
	        }

	        Camera.Parameters localParameters = localCamera.getParameters();
	        localParameters.setFlashMode(getFlashMode2());
	        List<Camera.Size> localList = localParameters.getSupportedPreviewSizes();
	        if ((localList != null) && (!localList.isEmpty())) {
	          Camera.Size localSize = (Camera.Size)localList.get(0);
	          localParameters.setPreviewSize(localSize.width, localSize.height);
	        }
	        try {
		          localCamera.setParameters(localParameters);
		          // If this fails, the camera stays held in the field until setEnabled(false)
		          // releases it.
		          localCamera.startPreview();
		        } catch (Exception localException2) {
		          return;
		        }
		        
	        // Autofocus starts only when "auto" is listed, and its result is ignored.
	        boolean supportedFocus = false;
	        List<String> localList2 = localParameters.getSupportedFocusModes();
	        if(localList2!=null){
	        	for(String mode:localList2){
	        		if("auto".equals(mode)){
	        			supportedFocus=true;
	        			break;
	        		}
	        	}
	        }
	        
	        if (supportedFocus) {
		          try {
			            localCamera.autoFocus(new NoopAutoFocusCallback());
			          } catch (Exception localException3) {
			          }
		        }

        }else if (localCamera != null){
	          // The finally block releases and clears the camera even if switching the mode off
	          // fails, so the next enable opens a fresh one.
	          try {
		            Camera.Parameters localParameters2 = localCamera.getParameters();
		            localParameters2.setFlashMode("off");
		            localCamera.setParameters(localParameters2);
		          } catch (Exception localException4) {
                    String tag=TAG;
		          } finally {
		            localCamera.release();
		            camera = null;
		          }
		        
        }
   }
	
  
  @Override
  public final int getPriority()
  {
    return 3;
  }
}
