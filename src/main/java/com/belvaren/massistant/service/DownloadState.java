/*
 * Lists the download service's states; toString returns each constant's lowercase label, such as
 * "waiting_for_wifi" for WAIT_WIFI.
 */
package com.belvaren.massistant.service;

enum DownloadState 
{
	IDLE("idle"),
	WAIT_INET("waiting_for_inet"),
	WAIT_WIFI("waiting_for_wifi"),
	FINISHED("finished"),
	RUNNING("running"),
	PAUSED("paused"),
	ERROR("error");
	
	private String label;
	
	private DownloadState(String label) {
		this.label = label;
	}
 
	@Override
	public String toString() {		
		return label;
	}
}
