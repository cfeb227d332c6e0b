/*
 * Exposes the screen size in pixels as the "width" and "height" properties of a service named
 * "device". Both are declared as INTEGER variables but returned as decimal strings. The values are
 * read once from the default display in onCreate and are 0 before it runs.
 */
package com.belvaren.massistant.service;

import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.skills.variables.VariableType;

public class DeviceService extends ServiceAdapter
{

    private int screenHeight;
    private int screenWidth;

    public DeviceService(MAssistantService assistantService)
    {
        super(assistantService);
    }

    @Override
    public final VariableType findVariable(String key)
    {
        if ("width".equals(key))
        {
            return VariableType.INTEGER;
        }
        if ("height".equals(key))
        {
            return VariableType.INTEGER;
        } else
        {
            return super.findVariable(key);
        }
    }

    @Override
    public final String getName()
    {
        return "device";
    }

    @Override
    public final Object getProperty(String key)
    {
        if ("width".equals(key))
        {
            return String.valueOf(screenWidth);
        }
        if ("height".equals(key))
        {
            return String.valueOf(screenHeight);
        } else
        {
            return super.getProperty(key);
        }
    }

    @Override
    public final void onCreate()
    {
        super.onCreate();
        // Measured only here; later display changes are not picked up, because nothing else writes
        // these fields.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager)context.getSystemService("window")).getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }
}
