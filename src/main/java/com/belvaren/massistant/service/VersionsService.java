/*
 * Exposes the stored update URL and update importance, and the app's version, as properties. It
 * also owns a VersionPush, created in the constructor, whose onCreate and onPause follow this
 * service's lifecycle. Update values come from PreferenceStore, and version data comes from
 * PackageManager.
 */
package com.belvaren.massistant.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.push.Push;
import com.belvaren.massistant.push.VersionPush;
import com.belvaren.massistant.push.model.ImportanceLevel;
import com.belvaren.massistant.util.AppSettings;

public class VersionsService extends ServiceAdapter {
	private static final String TAG22 = VersionsService.class.getSimpleName();
	private Push versionPush;
	
	@Override
	public String getName()
	{
		return "versions";
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		versionPush.onCreate();
	}

    @Override
    public void onPause()
    {
        super.onPause();
        versionPush.onPause();
    }
	
	/**
	 * Unknown names give null; this method does not fall back to the base class.
	 */
	@Override
	public Object getProperty(String name)
	{
		String value = null;
		PreferenceStore store = PreferenceStore.getInstance(context);
		
		if (name.equals("updateUrl"))
		{
			value = store.getString("updateUrl", null);
		}
		else if (name.equals("updateImportance"))
		{
			value = store.getString("updateImportance", null);
			// A missing or empty importance becomes the string of ImportanceLevel.NONE.
			if (TextUtils.isEmpty(value))
				value = ImportanceLevel.NONE.toString();
		}
		else if (name.equals("appVersionNameAndCode"))
		{
            value = getVersionLabel();
		}
		
		return value;
	}
	
	/**
	 * An AppSettings "VersionName" entry takes precedence over the package's versionName. The
	 * result is null when both are absent or the lookup fails.
	 */
	public static String getVersionName(Context context)
	{
	    AppSettings globals = AppSettings.getInstance(context);
	    String version = globals.getString("VersionName", null);
	    if (version == null)
	    {
	        try
	        {
	            PackageManager manager = context.getPackageManager();
	            version = manager.getPackageInfo(context.getPackageName(), 0).versionName;
	        }
	        catch (PackageManager.NameNotFoundException ex) { }
	    }
	    return version;
	}

    private String getVersionLabel() {
        String value;
        String version = null;
        Integer versionCode = null;
        try {
            PackageManager manager = context.getPackageManager();
            version = manager.getPackageInfo(context.getPackageName(), 0).versionName;
            versionCode = manager.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException pnfe) {
            Log.e(TAG22, "Error reading version name", pnfe);
        }
        value = !TextUtils.isEmpty(version) || versionCode != null ?
                String.format("%s.%d", version, versionCode) : null;
        return value;
    }
	
	public VersionsService(MAssistantService mAssistantService)
	{
		super(mAssistantService);

        // The push is created here so it already exists when onCreate and onPause forward to it.
        versionPush = new VersionPush(this, mAssistantService);
	}
}
