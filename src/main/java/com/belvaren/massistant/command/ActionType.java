/*
 * Command kinds, each paired with the keyword that ActionFactory.parseType searches for.
 */
package com.belvaren.massistant.command;

public enum ActionType {

	/**
	 * parseType takes the first keyword the text contains, so 'x=a.b' is SET_VALUE; '.' stays last
	 * to catch other dotted calls.
	 */
	INNER_WEB_OPEN_URL("openwebpage"), START_PLAYBACK("startPlayback"), STOP_PLAYBACK("stopPlayback"), SET_VALUE("="), EXIT("exit"), SHOW_HOME("home"), OPEN_URL("openurl"), SEND_MAIL("sendmail"), OPEN_WIN("openwin"), CALL("call"), SMS("sms"), SHOW_NOTIFICATION("showNotification"), SHOW_ONGOING_NOTIFICATION("showOngoingNotification"), HIDE_ONGOING_NOTIFICATION("hideOngoingNotification"), EXECUTE_METHOD(".");

	private final String keyword;

	private ActionType(String keyword) {
		this.keyword = keyword;
	}

	public final String getKeyword() {
		return keyword;
	}
}
