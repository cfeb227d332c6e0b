/*
 * Names the supported networks; toString returns each one's lowercase key, so FACEBOOK prints
 * facebook.
 */
package com.belvaren.massistant.service.social;

public enum SocialNetwork {
  FACEBOOK("facebook"), VKONTAKTE("vkontakte"), RENREN("renren"), ODNOKLASSNIKI("odnoklassniki"), TWITTER("twitter");

  private String name;

  private SocialNetwork(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return this.name;
  }
}
