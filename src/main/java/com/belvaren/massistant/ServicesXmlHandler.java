/*
 * Collects the Service elements of a SAX parse into a list of ServiceLoadingInfo and keeps the
 * package attribute of the Services element. startDocument creates a fresh list, so getServices
 * returns null before a parse and only the latest parse's entries after one.
 */
package com.belvaren.massistant;

import com.common.util.ArrayChecks;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class ServicesXmlHandler extends DefaultHandler {
	
	private List services;
	private String packageName;

	@Override
	public void startDocument() {
		services = new ArrayList();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attrs) {
		String name = qName;
		// When ArrayChecks reports localName empty, the qualified name is matched instead.
		if (!ArrayChecks.isEmpty(localName)) {
			name = localName;
		}
		if ("Services".equals(name)) {
			// Where the document has several Services elements, the last one's package is kept.
			this.packageName = attrs.getValue("package");
		} else if ("Service".equals(name)) {
			String className = attrs.getValue("class");
			String userService = attrs.getValue("userService");
			String weightText = attrs.getValue("weight");
			// Only the exact text "true" sets the flag; "True" or a missing attribute give false.
			boolean userServiceValue = Boolean.TRUE.toString().equals(userService);
			ServiceLoadingInfo loadingInfo = new ServiceLoadingInfo();
			loadingInfo.setClassName(className);
			loadingInfo.setUserService(userServiceValue);
			// -1 is kept when the attribute is missing or does not parse; "2.5" gives 2.5.
			float weight = -1;
			if (weightText != null) {
				try {
					weight = Float.parseFloat(weightText);
				} catch (NumberFormatException e) {
					// ignore
				}
			}
			loadingInfo.setWeight(weight);
			services.add(loadingInfo);
		}
	}

	public List getServices() {
		return services;
	}

	public String getPackageName() {
		return packageName;
	}

}
