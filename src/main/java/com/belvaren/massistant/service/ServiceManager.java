/*
 * Acts as the "services" module in front of a name-to-module map supplied by its creator and one
 * push module it builds itself. Dotted keys whose first part is "push" go to that push module, and
 * plain keys answer list and readiness queries. The readiness queries check, in turn, the
 * animations push, the widget service, every module in the map and every loaded skill, each
 * through its own isReady. getAll merges the tasks of all modules with the push module into one
 * sorted list.
 */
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

public class ServiceManager extends ServiceAdapter
{
  private static String TAG = ServiceManager.class.getSimpleName();
  private Map services;
  private Push pushService;

  public ServiceManager(MAssistantService service, Map services)
  {
    super(service);
    this.services = services;
    this.pushService = new PushServices(this, service);
  }

  @Override
  public final Object getProperty(String key)
  {
    String message = "getting variable " + key;
    // Only two-part keys are routed. "push.x" goes to the push module as "x", and any other
    // two-part key gives null. Keys of one part, or of three or more, fall through to the
    // plain-key checks, and three-part keys match none of them.
    String[] parts = key.split("\\.");
    if (parts.length == 2)
    {
      if ("push".equals(parts[0]))
        return this.pushService.getProperty(parts[1]);
    }
    else
    {
      if (key.equals("list"))
        return new ArrayList(this.services.values());
      if (key.equals("all"))
        return getAll();
      if (key.equals("existNotInformed"))
      {
        boolean notInformed = existNotInformed();
        return Boolean.valueOf(notInformed);
      }
      // Returns the title of the highest-ranked unready candidate, or null when there is none.
      if (key.equals("getNotInformedConnectionDialog"))
        return getFirstNotInformedName();
      Object[] logArgs = new Object[1];
      logArgs[0] = key;
    }
    return null;
  }

  @Override
  public final void setProperty(String key, Object value)
  {
    Object[] logArgs = new Object[2];
    logArgs[0] = key;
    logArgs[1] = String.valueOf(value);
    String[] parts = key.split("\\.");
    // A two-part key whose first part is not "push" is ignored; keys of any other length go to the
    // inherited store.
    if (parts.length == 2)
    {
      if ("push".equals(parts[0]))
        this.pushService.setProperty(parts[1], value);
    }
    else
    {
      super.setProperty(key, value);
    }
  }

  @Override
  public final String getName()
  {
    return "services";
  }

  public final List getAll()
  {
    ArrayList tasks = new ArrayList();
    Iterator nameIterator = this.services.keySet().iterator();
    while (nameIterator.hasNext())
    {
      String name = (String)nameIterator.next();
      Object[] logArgs = new Object[1];
      logArgs[0] = name;
      // Each map value must be an AbstractModule; a null or empty task list adds nothing.
      List moduleTasks = ((AbstractModule)this.services.get(name)).getTasks();
      if ((moduleTasks != null) && (!moduleTasks.isEmpty()))
      {
        Object[] logArgs2 = new Object[2];
        logArgs2[0] = name;
        logArgs2[1] = Integer.valueOf(moduleTasks.size());
        tasks.addAll(moduleTasks);
      }
    }
    // The push module is always included, and Collections.sort needs all elements to be mutually
    // Comparable or it throws ClassCastException.
    tasks.add(this.pushService);
    Collections.sort(tasks);
    return tasks;
  }

  private String getFirstNotInformedName()
  {
    ArrayList candidates = new ArrayList();
    // The animations push counts only when the "current_assistant_product" preference exists; its
    // value is not read.
    Push animationsPush = ((AnimationService)this.service.findService("animations")).getAllAnimationsPush();
    if (!animationsPush.isReady())
    {
      if (PreferenceStore.getInstance((Context)this.service).contains("current_assistant_product"))
      {
        Object[] logArgs = new Object[1];
        logArgs[0] = animationsPush.getTitle();
        candidates.add(new PushEntry(animationsPush));
      }
      else
      {
      }
    }
    WidgetService widgetService = (WidgetService)this.service.findService("widget");
    if (!widgetService.isReady())
    {
      Object[] logArgs2 = new Object[1];
      logArgs2[0] = widgetService.getTitle();
      candidates.add(new WidgetEntry(widgetService));
    }
    Iterator moduleIterator = this.services.values().iterator();
    while (moduleIterator.hasNext())
    {
      AbstractModule module = (AbstractModule)moduleIterator.next();
      if (!module.isReady())
      {
        Object[] logArgs3 = new Object[2];
        logArgs3[0] = module.getName();
        logArgs3[1] = module.getTitle();
        // An unready module without a title is skipped, since a title is what this method returns.
        if (!ArrayChecks.isEmpty(module.getTitle()))
          candidates.add(module);
      }
    }
    Iterator skillIterator = SkillManager.getInstance(this.context).getLoadedSkills().iterator();
    while (skillIterator.hasNext())
    {
      DirectorySkill skill = (DirectorySkill)skillIterator.next();
      if ((!skill.isReady()) && (!ArrayChecks.isEmpty(skill.getTitle())))
        candidates.add(skill);
    }
    // Push entries, widget entries, modules and skills share one list, so the comparator alone
    // ranks across these kinds; index 0 after sorting is the answer.
    Collections.sort(candidates, new PriorityComparator((byte)0));
    Iterator candidateIterator = candidates.iterator();
    while (candidateIterator.hasNext())
    {
      // Every candidate added above must implement ThreadStep, or this cast throws.
      ThreadStep candidate = (ThreadStep)candidateIterator.next();
      Object[] logArgs4 = new Object[2];
      logArgs4[0] = candidate.getTitle();
      logArgs4[1] = candidate.getPriority();
    }
    Object[] logArgs5 = new Object[1];
    logArgs5[0] = Integer.valueOf(candidates.size());
    if (!candidates.isEmpty())
    {
      String title = ((ThreadStep)candidates.get(0)).getTitle();
      Object[] logArgs6 = new Object[1];
      logArgs6[0] = title;
      return title;
    }
    return null;
  }

  public final boolean existNotInformed()
  {
    Collection modules = this.services.values();
    boolean result;
    // Checks in the same order as getFirstNotInformedName but with other filters: modules need no
    // title, and a skill counts when it has a dialog name. For example, with the animations push
    // and widget ready, all modules ready and one unready skill that has a dialog name, the result
    // is true.
    if (!((AnimationService)this.service.findService("animations")).getAllAnimationsPush().isReady()
        && PreferenceStore.getInstance((Context)this.service).contains("current_assistant_product"))
    {
      result = true;
    }
    else
    {
      if (((WidgetService)this.service.findService("widget")).isReady())
      {
        Iterator moduleIterator = modules.iterator();
        while (moduleIterator.hasNext())
        {
          AbstractModule module = (AbstractModule)moduleIterator.next();
          Object[] logArgs = new Object[2];
          logArgs[0] = module.getName();
          logArgs[1] = module.isReady() ? "" : "not ";
          if (!module.isReady())
            return true;
        }
        Iterator skillIterator = SkillManager.getInstance(this.context).getLoadedSkills().iterator();
        while (skillIterator.hasNext())
        {
          DirectorySkill skill = (DirectorySkill)skillIterator.next();
          if ((!skill.isReady()) && (skill.getDialogName() != null))
            return true;
        }
        return false;
      }
      // Reached only when the widget service is not ready.
      result = true;
    }
    return result;
  }

  @Override
  public final void onPause()
  {
    // Only the push module receives the pause; the modules in the map are not told here.
    this.pushService.onPause();
  }

  @Override
  public final boolean isReady()
  {
    // Reports ready regardless of the informed flag that the base class reads.
    return true;
  }
}
