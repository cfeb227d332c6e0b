/*
 * Bridges BasePush's typed setting accessors to PreferenceStore. Every getter and setter opens
 * PreferenceStore.of(context) and reads or writes the key it is given unchanged, so building keys,
 * as with getKey, is the caller's job. Values therefore live in the same store as any other code
 * that uses PreferenceStore with this context.
 */
package com.belvaren.massistant.push;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.service.AbstractModule;

/**
 * Base push that stores its settings in PreferenceStore, under the name the module reports from
 * getName().
 */
public abstract class Push extends BasePush {

  public Push(AbstractModule module, MAssistantService service, int xmlRawId) {
    super(module.getName(), module, service, xmlRawId);
  }

  @Override
  protected final void setLong(String key, long value) {
    PreferenceStore.of(context).put(key, value);
  }

  @Override
  protected final long getLong(String key, long defaultValue) {
    return PreferenceStore.of(context).getLong(key, defaultValue);
  }

  @Override
  protected final void setInt(String key, int value) {
    PreferenceStore.of(context).put(key, value);
  }

  @Override
  protected final int getInt(String key, int defaultValue) {
    return PreferenceStore.of(context).getInt(key, defaultValue);
  }

  @Override
  protected final void setBoolean(String key, boolean value) {
    PreferenceStore.of(context).put(key, value);
  }

  @Override
  protected final boolean getBoolean(String key, boolean defaultValue) {
    return PreferenceStore.of(context).getBoolean(key, defaultValue);
  }

  @Override
  protected final void setString(String key, String value) {
    PreferenceStore.of(context).put(key, value);
  }

  @Override
  protected final String getString(String key) {
    // No default is passed, so the result for a missing key depends on PreferenceStore.getString.
    return PreferenceStore.of(context).getString(key);
  }

  /**
   * Updates the in-memory state through setEnabledState first, then stores the flag under
   * getKey("enabled"). SpeechPush wraps this call in a condition, and UserAgreementPush replaces
   * it without calling it.
   */
  @Override
  public void setEnabled(boolean enabled) {
    setEnabledState(enabled);
    String enabledKey = getKey("enabled");
    setBoolean(enabledKey, enabled);
  }
}
