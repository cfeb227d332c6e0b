/*
 * Holds one service entry that ServicesXmlHandler builds from a Service element: its class name,
 * user-service flag and weight.
 */
package com.belvaren.massistant;

public final class ServiceLoadingInfo {

	private String className;
	private boolean userService;
	/**
	 * Stays 0 until set; ServicesXmlHandler sets -1 when the weight attribute is missing or not a
	 * number.
	 */
	private float weight;
	
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public boolean isUserService() {
		return userService;
	}

	public void setUserService(boolean userService) {
		this.userService = userService;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}
		
	public float getWeight() {
		return weight;
	}

	@Override
	public String toString() {
		return "ServiceLoadingInfo [className=" + className + ", userService="
				+ userService + "weight =" + weight +"]";
	}
	
}
