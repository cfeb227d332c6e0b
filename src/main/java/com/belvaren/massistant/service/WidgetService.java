/*
 * Answers widget questions by property name: install links read from AppConfig, chosen by whether
 * a market app is available, the installed state, and the widget package name. Other names go to
 * ServiceAdapter. Readiness also succeeds when the widget is installed, and in that case it calls
 * markInformed.
 */
package com.belvaren.massistant.service;

import android.content.Context;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.util.AppConfig;
import com.belvaren.massistant.util.PackageUtil;

public class WidgetService extends ServiceAdapter {

	public WidgetService(MAssistantService assistantCore) {
		super(assistantCore);
	}

	@Override
	public final String getName() {
		return "widget";
	}

	@Override
	public final String getTitle() {
		return "widget_push.\u041f";
	}

	@Override
	public final Object getProperty(String method) {
		Context applicationContext = service.getApplicationContext();
		// The config is loaded on every call, even for names that are handed to the superclass.
		AppConfig config = AppConfig.getInstance(applicationContext);
		Object retVal = null;
		if ("installLink".equals(method)) {
			boolean marketAvailable = PackageUtil.isMarketAvailable(context);
			if (marketAvailable) {
				retVal = config.getString("WIDGET_MARKET_LINK", null);
			} else {
				retVal = config.getString("WIDGET_ALTERNATIVE_LINK", null);
			}

		} else if ("isInstalled".equals(method)) {
			retVal = Boolean.valueOf(PackageUtil.isWidgetInstalled(context));

		} else if ("altLink".equals(method)) {
			retVal = config.getString("WIDGET_ALTERNATIVE_LINK", null);

		} else if ("packageName".equals(method)) {
			// The configured value wins, and PackageUtil's package name is only the default.
			retVal = config.getString("WIDGET_PACKAGE_NAME", PackageUtil.getWidgetPackageName(context));

		} else {
			retVal = super.getProperty(method);
		}
		return retVal;
	}

	@Override
	public final boolean isReady() {
		boolean answer = false;
		if (super.isReady()) {
			answer = true;
		} else if (PackageUtil.isWidgetInstalled(context)) {
			// The readiness query has a side effect: markInformed runs whenever the superclass is
			// not ready but the widget is installed.
			markInformed();
			answer = true;
		}
		return answer;
	}
}
