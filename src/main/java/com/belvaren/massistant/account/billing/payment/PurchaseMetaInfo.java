/*
 * Wraps the metaInfo string returned by a purchase registration. The constructor throws
 * IllegalArgumentException on null, so getMetaInfo never returns null.
 */
package com.belvaren.massistant.account.billing.payment;

final class PurchaseMetaInfo {
	private String metaInfo;
	
	public PurchaseMetaInfo(String metaInfo) {
		if (metaInfo == null) {
			throw new IllegalArgumentException("metaData can't be null");
		}
		this.metaInfo = metaInfo;
	}
	
	public String getMetaInfo() {
		return metaInfo;
	}
}
