package com.belvaren.massistant.service;

import android.content.Context;

import com.common.util.ArrayChecks;
import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.push.Push;
import com.belvaren.massistant.push.PushServices;
import com.belvaren.massistant.skills.DirectorySkill;
import com.belvaren.massistant.skills.SkillManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Aggregates the modules in the map passed at construction plus its own push module. The map
 * values must be AbstractModule instances, because every loop below casts them.
 */
public class ServiceManager extends ServiceAdapter
{
  private static String TAG = ServiceManager.class.getSimpleName();
  private Map services;
  private Push pushService;

  public ServiceManager(MAssistantService paramMAssistantService, Map paramMap)
  {
    super(paramMAssistantService);
    this.services = paramMap;
    this.pushService = new PushServices(this, paramMAssistantService);
  }

  /**
   * Single-part keys are matched against the four names below. Two-part keys reach the push module
   * only with the "push" prefix, e.g. "push.x" asks it for "x". Other two-part keys, keys with
   * more dots and unknown names return null and are never passed to the base class.
   */
  @Override
  public final Object getProperty(String paramString)
  {
    String str2 = "getting variable " + paramString;
    String[] arrayOfString = paramString.split("\\.");
    if (arrayOfString.length == 2)
    {
      if ("push".equals(arrayOfString[0]))
        return this.pushService.getProperty(arrayOfString[1]);
    }
    else
    {
      if (paramString.equals("list"))
        return new ArrayList(this.services.values());
      if (paramString.equals("all"))
        return getAll();
      if (paramString.equals("existNotInformed"))
      {
        boolean bool = existNotInformed();
        return Boolean.valueOf(bool);
      }
      if (paramString.equals("getNotInformedConnectionDialog"))
        return getFirstNotInformedName();
      Object[] arrayOfObject = new Object[1];
      arrayOfObject[0] = paramString;
    }
    return null;
  }

  @Override
  public final void setProperty(String paramString, Object paramObject)
  {
    Object[] arrayOfObject1 = new Object[2];
    arrayOfObject1[0] = paramString;
    arrayOfObject1[1] = String.valueOf(paramObject);
    String[] arrayOfString = paramString.split("\\.");
    if (arrayOfString.length == 2)
    {
      if ("push".equals(arrayOfString[0]))
        this.pushService.setProperty(arrayOfString[1], paramObject);
    }
    else
    {
      super.setProperty(paramString, paramObject);
    }
  }

  @Override
  public final String getName()
  {
    return "services";
  }

  /**
   * Modules whose getTasks returns null or an empty list add nothing. The push module is always
   * added last, then everything is sorted by natural order, so every element must be Comparable
   * with all the others.
   */
  public final List getAll()
  {
    ArrayList localArrayList = new ArrayList();
    Iterator localIterator = this.services.keySet().iterator();
    while (localIterator.hasNext())
    {
      String str1 = (String)localIterator.next();
      Object[] arrayOfObject2 = new Object[1];
      arrayOfObject2[0] = str1;
      List localList = ((AbstractModule)this.services.get(str1)).getTasks();
      if ((localList != null) && (!localList.isEmpty()))
      {
        Object[] arrayOfObject3 = new Object[2];
        arrayOfObject3[0] = str1;
        arrayOfObject3[1] = Integer.valueOf(localList.size());
        localArrayList.addAll(localList);
      }
    }
    localArrayList.add(this.pushService);
    Collections.sort(localArrayList);
    return localArrayList;
  }

  /**
   * Candidates are: the animations push, only when it is not ready and "current_assistant_product"
   * is stored; the widget when it is not ready; unready modules with a title; unready loaded
   * skills with a title. The title of the highest-ranked candidate by PriorityComparator is
   * returned, or null if there are none.
   */
  private String getFirstNotInformedName()
  {
    ArrayList localArrayList = new ArrayList();
    // Expects "animations" and "widget" to be registered as AnimationService and WidgetService;
    // any other type fails the cast.
    Push localPush = ((AnimationService)this.service.findService("animations")).getAllAnimationsPush();
    if (!localPush.isReady())
    {
      if (PreferenceStore.getInstance((Context)this.service).contains("current_assistant_product"))
      {
        Object[] arrayOfObject = new Object[1];
        arrayOfObject[0] = localPush.getTitle();
        localArrayList.add(new PushEntry(localPush));
      }
      else
      {
      }
    }
    WidgetService localWidgetService = (WidgetService)this.service.findService("widget");
    if (!localWidgetService.isReady())
    {
      Object[] arrayOfObject2 = new Object[1];
      arrayOfObject2[0] = localWidgetService.getTitle();
      localArrayList.add(new WidgetEntry(localWidgetService));
    }
    Iterator localIterator1 = this.services.values().iterator();
    while (localIterator1.hasNext())
    {
      AbstractModule localAbstractModule = (AbstractModule)localIterator1.next();
      if (!localAbstractModule.isReady())
      {
        Object[] arrayOfObject3 = new Object[2];
        arrayOfObject3[0] = localAbstractModule.getName();
        arrayOfObject3[1] = localAbstractModule.getTitle();
        if (!ArrayChecks.isEmpty(localAbstractModule.getTitle()))
          localArrayList.add(localAbstractModule);
      }
    }
    Iterator localIterator2 = SkillManager.getInstance(this.context).getLoadedSkills().iterator();
    while (localIterator2.hasNext())
    {
      DirectorySkill localDirectorySkill = (DirectorySkill)localIterator2.next();
      if ((!localDirectorySkill.isReady()) && (!ArrayChecks.isEmpty(localDirectorySkill.getTitle())))
        localArrayList.add(localDirectorySkill);
    }
    Collections.sort(localArrayList, new PriorityComparator((byte)0));
    Iterator localIterator3 = localArrayList.iterator();
    while (localIterator3.hasNext())
    {
      // Every candidate added above must implement ThreadStep, or this cast throws.
      ThreadStep localSkillInfo = (ThreadStep)localIterator3.next();
      Object[] arrayOfObject4 = new Object[2];
      arrayOfObject4[0] = localSkillInfo.getTitle();
      arrayOfObject4[1] = localSkillInfo.getPriority();
    }
    Object[] arrayOfObject5 = new Object[1];
    arrayOfObject5[0] = Integer.valueOf(localArrayList.size());
    if (!localArrayList.isEmpty())
    {
      String str6 = ((ThreadStep)localArrayList.get(0)).getTitle();
      Object[] arrayOfObject6 = new Object[1];
      arrayOfObject6[0] = str6;
      return str6;
    }
    return null;
  }

  /**
   * Uses the same sources as getFirstNotInformedName but with looser tests. Modules count here
   * whatever their title, and skills count by dialog name rather than title. So true here does not
   * guarantee that getFirstNotInformedName finds a title.
   */
  public final boolean existNotInformed()
  {
    Collection localCollection = this.services.values();
    boolean bool1;
    if (!((AnimationService)this.service.findService("animations")).getAllAnimationsPush().isReady()
        && PreferenceStore.getInstance((Context)this.service).contains("current_assistant_product"))
    {
      bool1 = true;
    }
    else
    {
      // An unready widget returns true before any module or skill is examined.
      if (((WidgetService)this.service.findService("widget")).isReady())
      {
        Iterator localIterator1 = localCollection.iterator();
        while (localIterator1.hasNext())
        {
          AbstractModule localAbstractModule = (AbstractModule)localIterator1.next();
          Object[] arrayOfObject2 = new Object[2];
          arrayOfObject2[0] = localAbstractModule.getName();
          arrayOfObject2[1] = localAbstractModule.isReady() ? "" : "not ";
          if (!localAbstractModule.isReady())
            return true;
        }
        Iterator localIterator2 = SkillManager.getInstance(this.context).getLoadedSkills().iterator();
        while (localIterator2.hasNext())
        {
          DirectorySkill localDirectorySkill = (DirectorySkill)localIterator2.next();
          if ((!localDirectorySkill.isReady()) && (localDirectorySkill.getDialogName() != null))
            return true;
        }
        return false;
      }
      bool1 = true;
    }
    return bool1;
  }

  @Override
  public final void onPause()
  {
    this.pushService.onPause();
  }

  @Override
  public final boolean isReady()
  {
    return true;
  }
}
