package com.belvaren.massistant.command;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.service.social.ActionCallback;

/**
 * Given URL is passed to the service to be open inside app.
 * 
 * 
 */
public final class InnerWebOpenUrlAction implements Action {
	private MAssistantService service;

	/**
	 * Instantiate this action within service context.
	 * 
	 * @param service
	 *            mAssistant service
	 */
	public InnerWebOpenUrlAction(MAssistantService service) {
		this.service = service;
	}

	@Override
	public final void execute2(Object input, ActionCallback callback) {
		String url;
		// Only String input is passed on to service.showMessage; other input and the callback are
		// ignored.
		if (input instanceof String) {
			url = (String) input;
			service.showMessage(url);
		}
	}

}
