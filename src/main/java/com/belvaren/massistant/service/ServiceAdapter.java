package com.belvaren.massistant.service;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.skills.SkillStateBroadcaster;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for modules whose persisted state is one "informed" flag, stored under the key
 * "<getName()>.informed".
 */
public abstract class ServiceAdapter extends AbstractModule
{
  static final String TAG = ServiceAdapter.class.getName();
  public MAssistantService service;
  private SkillStateBroadcaster skillStore;

  public ServiceAdapter()
  {
    super(null, 0);
  }

  public ServiceAdapter(MAssistantService paramMAssistantService)
  {
    this(paramMAssistantService, 0);
  }

  /**
   * getName() is called here, while the subclass is still being constructed, so an override must
   * not depend on subclass fields; the overrides shown return constants.
   */
  public ServiceAdapter(MAssistantService paramMAssistantService, int paramInt)
  {
    super(paramMAssistantService, paramInt);
    this.service = paramMAssistantService;
    this.skillStore = SkillStateBroadcaster.getInstance(paramMAssistantService.getApplicationContext());
    this.skillStore.putSkillName(getName(), qualifiedKey("informed"));
  }

  @Override
  public Object handleCommand(String paramString, Object paramObject)
  {
    if ("inform".equals(paramString))
    {
      markInformed();
      Object[] arrayOfObject2 = new Object[1];
      arrayOfObject2[0] = getName();
      return Boolean.valueOf(true);
    }
    Object[] arrayOfObject1 = new Object[2];
    arrayOfObject1[0] = paramString;
    arrayOfObject1[1] = getName();
    throw new NotImplementedException(String.format("Method %s is NOT implemented in %s", arrayOfObject1));
  }

  @Override
  public Object getProperty(String paramString)
  {
    Object localObject = super.getProperty(paramString);
    if (localObject == null)
    {
      String str3 = "Variable " + paramString + " not found in service " + getName();
    }
    return localObject;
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
    String str1 = qualifiedKey("informed");
    boolean bool1 = PreferenceStore.getInstance(this.context).getBoolean(str1, false);
    Object[] arrayOfObject = new Object[1];
    arrayOfObject[0] = str1;
    return bool1;
  }

  /**
   * The preference is written before the listener and broadcaster are told, so isReady already
   * returns true when they react.
   */
  public void markInformed()
  {
    String str = qualifiedKey("informed");
    PreferenceStore.getInstance(this.context).setBoolean(str, Boolean.valueOf(true));
    Object[] arrayOfObject = new Object[2];
    arrayOfObject[0] = getName();
    arrayOfObject[1] = str;
    if (this.listener != null)
      this.listener.onRegistryUpdated(this);
    this.skillStore.onVariableChanged(str, Boolean.valueOf(true));
  }

  @Override
  public Map loadAll()
  {
    HashMap localHashMap = new HashMap();
    if (isReady())
      localHashMap.put(qualifiedKey("informed"), Boolean.valueOf(true));
    return localHashMap;
  }

  @Override
  public void saveAll(Map paramMap)
  {
    if (paramMap.keySet().contains(qualifiedKey("informed")))
      markInformed();
  }

  /**
   * Example: a module named "share" with "informed" gives "share.informed".
   */
  protected final String qualifiedKey(String paramString)
  {
    return String.format("%s.%s", new Object[] { getName(), paramString });
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }
}
