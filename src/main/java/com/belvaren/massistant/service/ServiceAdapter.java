/*
 * Gives each service module a saved "informed" flag, kept in PreferenceStore under
 * "<name>.informed". isReady reads the flag, and markInformed sets it and then tells the registry
 * listener and the skill-state broadcaster. loadAll and saveAll carry the flag in and out as a map
 * entry. handleCommand accepts only "inform" and throws NotImplementedException for any other
 * command.
 */
package com.belvaren.massistant.service;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.skills.SkillStateBroadcaster;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ServiceAdapter extends AbstractModule
{
  static final String TAG = ServiceAdapter.class.getName();
  public MAssistantService service;
  private SkillStateBroadcaster skillStore;

  public ServiceAdapter()
  {
    // markInformed uses skillStore, and only the constructors below set it.
    super(null, 0);
  }

  public ServiceAdapter(MAssistantService service)
  {
    this(service, 0);
  }

  public ServiceAdapter(MAssistantService service, int id)
  {
    super(service, id);
    this.service = service;
    // getName is virtual and runs here before any subclass constructor body, so an override must
    // not depend on subclass fields; the overrides shown return literals.
    this.skillStore = SkillStateBroadcaster.getInstance(service.getApplicationContext());
    this.skillStore.putSkillName(getName(), qualifiedKey("informed"));
  }

  @Override
  public Object handleCommand(String command, Object argument)
  {
    if ("inform".equals(command))
    {
      markInformed();
      Object[] logArgs = new Object[1];
      logArgs[0] = getName();
      return Boolean.valueOf(true);
    }
    Object[] formatArgs = new Object[2];
    formatArgs[0] = command;
    formatArgs[1] = getName();
    throw new NotImplementedException(String.format("Method %s is NOT implemented in %s", formatArgs));
  }

  @Override
  public Object getProperty(String name)
  {
    Object value = super.getProperty(name);
    if (value == null)
    {
      String message = "Variable " + name + " not found in service " + getName();
    }
    return value;
  }

  @Override
  public List getTasks()
  {
    return null;
  }

  @Override
  public String getTitle()
  {
    return null;
  }

  @Override
  public boolean isReady()
  {
    String key = qualifiedKey("informed");
    boolean informed = PreferenceStore.getInstance(this.context).getBoolean(key, false);
    Object[] logArgs = new Object[1];
    logArgs[0] = key;
    return informed;
  }

  public void markInformed()
  {
    String key = qualifiedKey("informed");
    // The flag is stored before the listener and broadcaster are told, so either can already see
    // isReady return true.
    PreferenceStore.getInstance(this.context).setBoolean(key, Boolean.valueOf(true));
    Object[] logArgs = new Object[2];
    logArgs[0] = getName();
    logArgs[1] = key;
    if (this.listener != null)
      this.listener.onRegistryUpdated(this);
    this.skillStore.onVariableChanged(key, Boolean.valueOf(true));
  }

  @Override
  public Map loadAll()
  {
    HashMap values = new HashMap();
    // An unset flag is left out of the map rather than stored as false.
    if (isReady())
      values.put(qualifiedKey("informed"), Boolean.valueOf(true));
    return values;
  }

  @Override
  public void saveAll(Map values)
  {
    // Only the key's presence is checked, not its value.
    if (values.keySet().contains(qualifiedKey("informed")))
      markInformed();
  }

  protected final String qualifiedKey(String suffix)
  {
    // For example, a module named "share" gets "share.informed" from the suffix "informed".
    return String.format("%s.%s", new Object[] { getName(), suffix });
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }
}
