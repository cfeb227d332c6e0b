/*
 * Switches the active assistant product between a current one and a pending new one. Both are held
 * in memory and persisted as serializables in PreferenceStore under "current_assistant_product"
 * and "new_assistant_product", and they are loaded lazily on first use. The current product can
 * also fall back to a catalog lookup by the saved alias. "useConfiguration" calls
 * applyConfiguration, which switches the animation to the new product's config id and swaps the
 * two slots; it then records the alias and notifies the speech service. onCreate must run first,
 * because it fetches the preference store, the settings and the catalog and animation services
 * that the other methods use.
 */
package com.belvaren.massistant.service;

import android.content.Context;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.service.assistant.Assistant;
import com.belvaren.massistant.service.assistant.AssistantPrefs;
import com.belvaren.massistant.service.assistant.ProductRepository;
import com.belvaren.massistant.service.assistant.PurchaseException;
import com.belvaren.massistant.service.profile.AssistantSettings;

import java.io.IOException;
import java.io.Serializable;

public class ConfigurationManager extends ServiceAdapter
{

    private static final String TAG7 = ConfigurationManager.class.getSimpleName();
    private AnimationService animations;
    /**
     * This slot and newAssistantProduct swap on every successful switch, so the product that was
     * current becomes the new one.
     */
    private Assistant currentAssistantProduct;
    /**
     * Stored as text by setProperty and returned by getProperty under the same key.
     */
    private String newConfiguration;
    private Assistant newAssistantProduct;
    private PreferenceStore preferences;
    private CatalogService catalog;
    private AssistantSettings configStore;

    public ConfigurationManager(MAssistantService assistantService)
    {
        super(assistantService);
    }

    /**
     * Applies a product and returns whether the animation switch succeeded. A stored new product
     * takes precedence, and the argument is used only when none was stored; the assistant name,
     * however, is always looked up from the argument. With no current product, nothing is switched
     * and false is returned.
     */
    private boolean applyConfiguration(Assistant assistant)
    {
        boolean applied = false;
        loadNewAssistant();
        loadCurrentAssistant();
        if (newAssistantProduct == null)
        {
            newAssistantProduct = assistant;
        }
        if (currentAssistantProduct == null)
        {
            String tag = TAG7;
        } else
        {
            long configId = newAssistantProduct.getConfigId();
            // When switchAnimation fails, nothing else is changed.
            applied = animations.switchAnimation(configId);
            if (applied)
            {
                configStore.setConfigId(configId);
                String tag = TAG7;
                Object[] aliases = {currentAssistantProduct.getAlias(), newAssistantProduct.getAlias()};
                // The new product becomes the current one and vice versa
                Assistant swapped = newAssistantProduct;
                newAssistantProduct = currentAssistantProduct;
                currentAssistantProduct = swapped;
                // Persistence failures are ignored; the in-memory swap stays in effect for this
                // process.
                try
                {
                    PreferenceStore.getInstance(context).putSerializable("current_assistant_product", currentAssistantProduct);
                    PreferenceStore.getInstance(context).putSerializable("new_assistant_product", newAssistantProduct);
                }
                catch (IOException ioexception)
                {
                    String errorTag = TAG7;
                }
                String swappedTag = TAG7;
                Object[] swappedAliases = {currentAssistantProduct.getAlias(), newAssistantProduct.getAlias()};
                String idTag = TAG7;
                (new Object[1])[0] = assistant.getId();
                ProductRepository repository = ProductRepository.getInstance(service);
                AssistantPrefs assistantPrefs = null;
                String title = assistant.getTitle();
                try
                {
                    assistantPrefs = repository.getAssistantPreferences(assistant.getId());
                }
                catch (PurchaseException purchaseexception)
                {
                    String errorTag = TAG7;
                }
                if (assistantPrefs == null)
                {
                    String missingTag = TAG7;
                }
                // Name precedence: the name from the product preferences when present, otherwise
                // the product title. The title is also used when the lookup throws
                // PurchaseException.
                String name = assistantPrefs != null && assistantPrefs.getName() != null ? assistantPrefs.getName() : title;
                configStore.setAssistantName(name);
            }
        }
        return applied;
    }

    /**
     * Loads the current product in this order: memory, then the persisted value, then the catalog
     * entry for the alias saved in AssistantSettings, which is then persisted. Returns whether a
     * current product is available.
     */
    private boolean loadCurrentAssistant()
    {
        if (currentAssistantProduct == null)
        {
            currentAssistantProduct = readProduct("current_assistant_product");
            if (currentAssistantProduct == null)
            {
                Assistant found = catalog.findAssistant(configStore.getAssistantAlias(context));
                if (found != null)
                {
                    currentAssistantProduct = found;
                    try
                    {
                        preferences.putSerializable("current_assistant_product", found);
                    }
                    catch (IOException ioexception)
                    {
                        String tag = TAG7;
                    }
                } else
                {
                    String tag = TAG7;
                }
            }
        }
        return currentAssistantProduct != null;
    }

    /**
     * Fills only an empty slot; a product already held in memory is never overwritten from
     * storage.
     */
    private void loadNewAssistant()
    {
        if (newAssistantProduct == null)
        {
            newAssistantProduct = readProduct("new_assistant_product");
        }
    }

    /**
     * Returns null on a read error or when the stored object is not an Assistant.
     */
    private Assistant readProduct(String key)
    {
        Serializable serializable;
        try
        {
            serializable = PreferenceStore.getInstance((Context) service).getSerializable(key);
        }
        catch (IOException ioexception)
        {
            String tag = TAG7;
            serializable = null;
        }
        return serializable != null && serializable instanceof Assistant ? (Assistant) serializable : null;
    }

    /**
     * Returns false on a write error; the callers in this class ignore the result.
     */
    private boolean saveProduct(String key, Assistant assistant)
    {
        boolean saved = true;
        try
        {
            PreferenceStore.getInstance((Context) service).putSerializable(key, assistant);
        }
        catch (IOException ioexception)
        {
            String tag = TAG7;
            saved = false;
        }
        return saved;
    }

    @Override
    public final String getName()
    {
        return "config";
    }

    @Override
    public final Object getProperty(String key)
    {
        Object value = null;
        // "actualID" always yields null.
        if (!"actualID".equals(key))
        {
            if ("new_configuration".equals(key))
            {
                value = newConfiguration;
            } else
            if ("current_assistant".equals(key))
            {
                loadCurrentAssistant();
                value = currentAssistantProduct;
            } else
            if ("new_assistant".equals(key))
            {
                loadNewAssistant();
                value = newAssistantProduct;
            } else
            if (key.startsWith("new_assistant"))
            {
                loadNewAssistant();
                if (newAssistantProduct != null)
                {
                    // Skip the "new_assistant" prefix and its separator
                    String property = key.substring(14);
                    // Index 14 is the length of "new_assistant" plus one separator, so
                    // "new_assistant_title" gives "title". "sizeMb" is answered by the animation
                    // service from the product's config id rather than by the product.
                    value = property.equals("sizeMb") ? String.valueOf(animations.getSizeMb(newAssistantProduct.getConfigId()))
                            : newAssistantProduct.getProperty(property, false);
                } else
                {
                    String tag = TAG7;
                }
            } else
            if (key.startsWith("current_assistant"))
            {
                // Skip the "current_assistant" prefix and its separator
                String property = key.substring(18);
                // "alias" is served from the saved settings rather than the product, so
                // "current_assistant_alias" works even when no product can be loaded.
                if (property.equalsIgnoreCase("alias"))
                {
                    String tag = TAG7;
                    value = configStore.getAssistantAlias(context);
                } else
                if (currentAssistantProduct != null)
                {
                    String name = key.substring(18);
                    value = currentAssistantProduct.getProperty(name, false);
                } else
                {
                    // Loads lazily only when no product is in memory; if loading fails, null is
                    // returned.
                    loadCurrentAssistant();
                    if (currentAssistantProduct != null)
                    {
                        String name = key.substring(18);
                        value = currentAssistantProduct.getProperty(name, false);
                    } else
                    if (property.equalsIgnoreCase("alias"))
                    {
                        String tag = TAG7;
                        value = configStore.getAssistantAlias(context);
                    } else
                    {
                        String tag = TAG7;
                    }
                }
            } else
            {
                // "existOtherAssistants" is reported as the text "true" or "false"; other keys go
                // to the base class.
                value = "existOtherAssistants".equals(key) ? String.valueOf(animations.hasOtherInstalledAnimation()) : super.getProperty(key);
            }
        }
        return value;
    }

    @Override
    public final Object handleCommand(String command, Object argument)
    {
        Object result;
        if ("getAssistant".equals(command))
        {
            // Uses the part before the first underscore as the alias, so "anna_2" gives "anna"; a
            // null argument becomes the text "null".
            String alias = String.valueOf(argument).split("_")[0];
            result = catalog.findAssistant(alias);
        } else
        if ("refreshCurrentAssistantInfo".equals(command))
        {
            result = Boolean.valueOf(loadCurrentAssistant());
        } else
        if ("useConfiguration".equals(command))
        {
            if (argument instanceof Assistant)
            {
                Boolean applied = applyConfiguration((Assistant)argument);
                if (applied)
                {
                    // After a successful switch, currentAssistantProduct holds the applied
                    // product, so its alias is saved before the speech service is notified.
                    configStore.setAssistantAlias(currentAssistantProduct.getAlias());
                    ((SpeechService)service.findService("speech")).onAssistantChanged();
                }
                result = applied;
            } else
            {
                result = Boolean.FALSE;
            }
        } else
        if ("removeConfiguration".equals(command))
        {
            if (argument instanceof Assistant)
            {
                Assistant assistant = (Assistant)argument;
                // Only the animation for the product's config id is removed; the stored current
                // and new products are left as they are.
                animations.removeAnimation(assistant.getConfigId());
                result = Boolean.TRUE;
            } else
            {
                result = Boolean.FALSE;
            }
        } else
        {
            result = super.handleCommand(command, argument);
        }
        return result;
    }

    @Override
    public final void onCreate()
    {
        preferences = PreferenceStore.getInstance(context);
        configStore = AssistantSettings.getInstance(context);
        catalog = (CatalogService)service.findService("catalog");
        animations = (AnimationService)service.findService("animations");
    }

    @Override
    public final void setProperty(String key, Object value)
    {
        if ("new_configuration".equals(key))
        {
            newConfiguration = String.valueOf(value);
        } else
        if ("new_assistant".equals(key))
        {
            // An Assistant replaces and persists the pending product, null clears it and persists
            // the clearing, and any other value is ignored.
            if (value instanceof Assistant)
            {
                newAssistantProduct = (Assistant)value;
                saveProduct("new_assistant_product", newAssistantProduct);
            }
            if (value == null)
            {
                newAssistantProduct = null;
                saveProduct("new_assistant_product", null);
            }
        } else
        {
            super.setProperty(key, value);
        }
    }

}
