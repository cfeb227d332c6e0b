/*
 * Looks up a keyword through a WikiClient and exposes the result as properties whose names are
 * matched ignoring case. setProperty stores the keyword, invoke getInfo searches for it, and link,
 * text and success then read the stored result. Each search replaces the earlier result, and a
 * failed one records an error code with the errors service.
 */
package com.belvaren.massistant.service;

import android.app.Activity;
import android.text.TextUtils;

import com.common.util.CommonUtils;
import com.belvaren.wiki.SearchResult;
import com.belvaren.wiki.WikiClient;
import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.content.SourceAddress;
import com.belvaren.massistant.registry.RegistryManager;

/**
 * Service for Wiki
 */
public class WikiService extends ServiceAdapter {

	private static final String TAG = WikiService.class.getSimpleName();

	private WikiClient loader;

	private SearchResult info;
	private String keyword;

	public WikiService(MAssistantService assistantCore) {
		super(assistantCore);

		String url = assistantCore.getResources().getString(R.string.wiki_url);
		loader = new WikiClient(SourceAddress.of(assistantCore, url));

		RegistryManager.getInstance(assistantCore).addRegistry(this);
	}

	@Override
	public final String getName() {
		return "wiki";
	}

	@Override
	public final Object getProperty(String name) {
		if ("link".equalsIgnoreCase(name)) {
			// With no result, link and text fall through to the superclass instead of returning
			// null.
			if (info != null) {
				return info.getLink();
			}
		} else if ("text".equalsIgnoreCase(name)) {
			if (info != null) {
				return info.getText();
			}
		} else if ("success".equalsIgnoreCase(name)) {
			return info != null;
		} else if ("keyword".equalsIgnoreCase(name)) {
			return keyword;
		}
		return super.getProperty(name);
	}

	@Override
	public final void setProperty(String name, Object value) {
		if ("keyword".equalsIgnoreCase(name)) {
			keyword = (String) value;
		} else {
			super.setProperty(name, value);
		}
		// The listener is notified on every write, including writes passed to the superclass.
		if (listener != null) {
			listener.onRegistryUpdated(this);
		}
	}

	@Override
	public final Object invoke(Activity reference, String method, Object value) {

		Object retVal = false;

		if ("getInfo".equalsIgnoreCase(method)) {

			// An empty or null keyword answers false without searching and keeps any earlier
			// result.
			if (TextUtils.isEmpty(keyword)) {
				retVal = false;

			} else {
				info = loader.search(keyword);

				if (info == null) {

					ErrorService errorService = (ErrorService) service.findService("errors");

					// No network is recorded as nointernet, and any other failure as wikierror.
					if (CommonUtils.isNetworkAvailable(context)) {
						errorService.saveLastCode("wikierror");
					} else {
						errorService.saveLastCode("nointernet");
					}
				} else if (!info.isComplete()) {

					// An incomplete result is replaced by the linked page, which may be null and
					// so make the call answer false.
					info = loader.findLinkedPage(keyword);
				}

				retVal = info != null;
			}

		} else {
			retVal = super.invoke(reference, method, value);
		}

		return retVal;
	}
}
