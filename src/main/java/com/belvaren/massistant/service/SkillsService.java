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

/**
 * Collaborators are assigned in onCreate, not in the constructor. invoke and getProperty depend on
 * them, so they must not be called before onCreate.
 */
public class SkillsService extends ServiceAdapter
{
  private static final String TAG = SkillsService.class.getSimpleName();
  private SkillUpdater updater;
  private PreferenceStore settings;
  private SkillBase skillSelection;
  private SkillManager skillsManager = null;
  private Product productInfo;
  private ProductRepository productLoader;

  public SkillsService(MAssistantService paramMAssistantService)
  {
    super(paramMAssistantService);
  }

  public final void setSkillSelection(SkillBase paramBaseSkill)
  {
    this.skillSelection = paramBaseSkill;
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
  public final Object invoke(Activity paramActivity, String command, Object commandArgument)
  {
    Object[] arrayOfObject = new Object[1];
    arrayOfObject[0] = command;
    UpdateAction localUpdateAction;
    try
    {
      localUpdateAction = UpdateAction.valueOf(command);
    }
    catch (IllegalArgumentException localIllegalArgumentException)
    {
      return super.invoke(paramActivity, command, commandArgument);
    }
    switch (localUpdateAction)
    {
      case installAndUpdate:
        return this.skillsManager.loadSkills(this.service);
      case downloadUpdates:
        // Skills are reloaded only when the updater reports that it updated; otherwise false is
        // returned without a reload.
        boolean bool2 = this.updater.updateSkills(true);
        if (bool2)
        {
          boolean bool3 = this.skillsManager.updateAndLoad(this.service);
          return Boolean.valueOf(bool3);
        }
        return Boolean.valueOf(false);
      case getProductInfo:
        boolean bool1 = loadProductInfo((String)commandArgument);
        return Boolean.valueOf(bool1);
      default:
        return super.invoke(paramActivity, command, commandArgument);
    }
  }

  /**
   * Tries the settings cache first, then ProductRepository. Example: alias "abc" uses the key
   * "abc_skill_product_info". A read error counts as a cache miss, and a failed cache write still
   * returns true.
   */
  private boolean loadProductInfo(String paramString) {
    String str = null;
    if (ArrayChecks.isEmpty(paramString)) {
      throw new IllegalArgumentException("skill alias can't be null or empty");
    }
    Product localProduct1;
    try {
      localProduct1 = (Product)this.settings.load(String.format("%s_skill_product_info", new Object[]{paramString}));
    } catch (IOException localIOException) {
      str = TAG;
      localProduct1 = null;
    }
    if (localProduct1 != null) {
      str = TAG;
      this.productInfo = localProduct1;
      return true;
    }

    try {
      localProduct1 = this.productLoader.getProductByAlias(paramString);
    } catch (PurchaseException localPurchaseException) {
      str = TAG;
    }
    // Assigned even when the lookup failed, so a miss clears any product loaded earlier.
    this.productInfo = localProduct1;
    if (localProduct1 == null) {
      str = TAG;
      return false;
    }
    try {
      this.settings.store(String.format("%s_skill_product_info", new Object[]{paramString}), this.productInfo);
    } catch (IOException localIOException1) {
      str = TAG;
    }
    return true;
  }

  @Override
  public final Object getProperty(String paramString)
  {
    String str1 = paramString;
    String str2 = null;

    if (paramString.startsWith(PrefKey.productInfo.toString()))
    {
      String[] arrayOfString = paramString.split("\\.");
      if (arrayOfString.length > 1)
      {
        str1 = arrayOfString[0];
        str2 = arrayOfString[1];
      }
    }
    PrefKey localPrefKey;
    try
    {
      localPrefKey = PrefKey.valueOf(str1);
    }
    catch (IllegalArgumentException localIllegalArgumentException1)
    {
      return super.getProperty(paramString);
    }
    switch (localPrefKey)
    {
      case lastSelectedSkillId:
        // Requires setSkillSelection to have been called first.
        Object localObject1 = this.skillSelection.getId();
        return localObject1;
      case productInfo:
      {
        // With no field name the whole Product is returned, possibly null. An unknown field gives
        // null, and a known field requires productInfo to have been loaded.
        if (ArrayChecks.isEmpty(str2))
          return this.productInfo;
        ProductField localProductField;
        try
        {
          localProductField = ProductField.valueOf(str2);
        }
        catch (IllegalArgumentException localIllegalArgumentException2)
        {
          return null;
        }
        return this.productInfo.getField(localProductField);
      }
      default:
        Object localObject4 = super.getProperty(paramString);
        return localObject4;
    }
  }
}
