/*
 * Holds one animation's settings: a name fixed at construction, plus a speed, label, description
 * and enabled flag that callers read and set.
 */
package com.belvaren.massistant.animation;

public final class AnimationInfo extends Animatable {
  private String name;
  /**
   * Starts at 1; setSpeed stores any int without a range check.
   */
  private int speed = 1;
  private String label;
  private String description;

  /**
   * False until setEnabled(true) is called.
   */
  private boolean enabled;

  public AnimationInfo(String string) {
    super();
    name = string;
  }

  public final String getName() {
    return name;
  }

  public final int getSpeed() {
    return speed;
  }

  public final String getLabel() {
    return label;
  }

  public final String getDescription() {
    return description;
  }

  public final void setSpeed(int value) {
    speed = value;
  }

  public final void setLabel(String value) {
    label = value;
  }

  public final void setDescription(String value) {
    description = value;
  }

  public final boolean isEnabled() {
    return enabled;
  }

  public final void setEnabled(boolean isEnabled) {
    enabled = isEnabled;
  }
}
