/*
 * Mutable holder for a social network user's profile, filled from stored preferences by
 * VkontakteService.getAccount. Fields are set and read without checks, so any of them may be null.
 * Values keep the service's text formats: birthday is epoch-millisecond digits and gender is "0",
 * "1" or null. labelRes holds a string resource id that labels the network.
 */
package com.belvaren.massistant.service.social;

public final class UserProfile {
	private String name;
	private String nickname;
	private String country;
	private String city;
	private String birthday;
	private String gender;
	private SocialNetwork network;
	private int labelRes;
	

	public final String getNickname() {
		return nickname;
	}

	public final void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public final String getCity() {
		return city;
	}

	public final void setCity(String city) {
		this.city = city;
	}

	public final String getBirthday() {
		return birthday;
	}

	public final void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public final String getGender() {
		return gender;
	}

	public final void setGender(String gender) {
		this.gender = gender;
	}

	public final SocialNetwork getNetwork() {
		return network;
	}

	public final void setNetwork(SocialNetwork socialNetwork) {
		this.network = socialNetwork;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getCountry() {
		return country;
	}

	public final void setCountry(String country) {
		this.country = country;
	}

	public final int getLabelRes() {
		return labelRes;
	}

	public final void setLabelRes(int labelRes) {
		this.labelRes = labelRes;
	}

}
