/*
 * Runs skill maintenance commands and answers skill and product queries. invoke maps a command
 * name to UpdateAction: install and load skills, download updates and reload only when something
 * changed, or fetch a product record by alias. Product records come first from a PreferenceStore
 * cache and, on a miss, from ProductRepository, after which they are cached. onCreate must run
 * before invoke, since it sets the manager, updater, store and repository that invoke uses.
 */
package com.belvaren.massistant.service;

import android.app.Activity;

import com.common.util.ArrayChecks;
import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.service.assistant.Product;
import com.belvaren.massistant.service.assistant.ProductField;
import com.belvaren.massistant.service.assistant.ProductRepository;
import com.belvaren.massistant.service.assistant.PurchaseException;
import com.belvaren.massistant.skills.SkillBase;
import com.belvaren.massistant.skills.SkillManager;
import com.belvaren.massistant.skills.SkillUpdater;

import java.io.IOException;

public class SkillsService extends ServiceAdapter
{
  private static final String TAG = SkillsService.class.getSimpleName();
  private SkillUpdater updater;
  private PreferenceStore settings;
  private SkillBase skillSelection;
  private SkillManager skillsManager = null;
  private Product productInfo;
  private ProductRepository productLoader;

  public SkillsService(MAssistantService service)
  {
    super(service);
  }

  public final void setSkillSelection(SkillBase skill)
  {
    this.skillSelection = skill;
  }

  @Override
  public final void onCreate()
  {
    this.settings = PreferenceStore.getInstance(this.context.getApplicationContext());
    this.skillsManager = SkillManager.getInstance(this.context.getApplicationContext());
    this.updater = SkillUpdater.getInstance(this.context.getApplicationContext());
    this.productLoader = ProductRepository.getInstance(this.context);
  }

  @Override
  public final String getName()
  {
    return "skills";
  }

  @Override
  public final Object invoke(Activity activity, String command, Object commandArgument)
  {
    Object[] logArgs = new Object[1];
    logArgs[0] = command;
    UpdateAction action;
    // A command name that is not an UpdateAction constant goes to the inherited handler.
    try
    {
      action = UpdateAction.valueOf(command);
    }
    catch (IllegalArgumentException exception)
    {
      return super.invoke(activity, command, commandArgument);
    }
    switch (action)
    {
      case installAndUpdate:
        return this.skillsManager.loadSkills(this.service);
      case downloadUpdates:
        // Reloads only when the updater reports new content; false means nothing was downloaded or
        // the reload returned false.
        boolean updated = this.updater.updateSkills(true);
        if (updated)
        {
          boolean reloaded = this.skillsManager.updateAndLoad(this.service);
          return Boolean.valueOf(reloaded);
        }
        return Boolean.valueOf(false);
      case getProductInfo:
        // The argument must be a String alias; the result says whether productInfo now holds a
        // record.
        boolean loaded = loadProductInfo((String)commandArgument);
        return Boolean.valueOf(loaded);
      default:
        return super.invoke(activity, command, commandArgument);
    }
  }

  private boolean loadProductInfo(String alias) {
    String logTag = null;
    if (ArrayChecks.isEmpty(alias)) {
      throw new IllegalArgumentException("skill alias can't be null or empty");
    }
    Product product;
    try {
      // For alias "abc" the cache key is "abc_skill_product_info"; a read error counts as a miss.
      product = (Product)this.settings.load(String.format("%s_skill_product_info", new Object[]{alias}));
    } catch (IOException exception) {
      logTag = TAG;
      product = null;
    }
    if (product != null) {
      logTag = TAG;
      this.productInfo = product;
      return true;
    }

    try {
      // product is still null from the cache step, so a PurchaseException leads to productInfo
      // being cleared and false returned.
      product = this.productLoader.getProductByAlias(alias);
    } catch (PurchaseException exception) {
      logTag = TAG;
    }
    this.productInfo = product;
    if (product == null) {
      logTag = TAG;
      return false;
    }
    try {
      // A failed cache write is ignored; the fetched record is kept and true is returned.
      this.settings.store(String.format("%s_skill_product_info", new Object[]{alias}), this.productInfo);
    } catch (IOException exception) {
      logTag = TAG;
    }
    return true;
  }

  @Override
  public final Object getProperty(String name)
  {
    String keyName = name;
    String fieldName = null;

    // Only names starting with productInfo are split, so "productInfo.<field>" looks up key
    // productInfo and that field; any other name is used whole.
    if (name.startsWith(PrefKey.productInfo.toString()))
    {
      String[] parts = name.split("\\.");
      if (parts.length > 1)
      {
        keyName = parts[0];
        fieldName = parts[1];
      }
    }
    PrefKey key;
    try
    {
      key = PrefKey.valueOf(keyName);
    }
    catch (IllegalArgumentException exception)
    {
      return super.getProperty(name);
    }
    switch (key)
    {
      case lastSelectedSkillId:
        // setSkillSelection must have been called before this key is read.
        Object skillId = this.skillSelection.getId();
        return skillId;
      case productInfo:
      {
        if (ArrayChecks.isEmpty(fieldName))
          return this.productInfo;
        ProductField field;
        try
        {
          field = ProductField.valueOf(fieldName);
        }
        catch (IllegalArgumentException exception)
        {
          // An unknown field name gives null; a known one reads productInfo directly, so
          // loadProductInfo must have succeeded first.
          return null;
        }
        return this.productInfo.getField(field);
      }
      default:
        Object value = super.getProperty(name);
        return value;
    }
  }
}
