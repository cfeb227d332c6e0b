/*
 * Exposes the assistant's name as the "girlName" property and reads the stored assistant title.
 * Setting the name updates AssistantSettings. When an Assistant is stored in PreferenceStore under
 * "current_assistant_product", the name is also saved with that product's id through
 * ProductRepository.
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

public class AssistantsService extends ServiceAdapter {

	private static final String logTag = AssistantsService.class.getSimpleName();

    public AssistantsService(MAssistantService m) {
		super(m);
	}

	@Override
	public final void onCreate()
    { super.onCreate(); }

    @Override
    public final String getName() {
        return "assistants";
    }

	/**
	 * Keys other than "girlName" are not handled. The name saved to the repository is read back
	 * from settings after being set. A PurchaseException ends the call quietly and leaves the
	 * settings change in place.
	 */
	@Override
	public final void setProperty(String key, Object value) {
		if ("girlName".equals(key)) {
			AssistantSettings.getInstance(this.context).setAssistantName((String) value);
            // store the new name with the current assistant's preferences
            ProductRepository access = ProductRepository.getInstance(this.service);
            Assistant assistant = this.loadProduct("current_assistant_product");

            if (assistant != null) {
                try {
                    AssistantSettings settings = AssistantSettings.getInstance(this.context);
                    access.saveAssistantPreferences(new AssistantPrefs(assistant.getId(), settings.getGirlName()));
                } catch (PurchaseException ex) {
                    return;
                }
            }
        }
    }

    @Override
    public final Object getProperty(String key) {
        Object rv = null;
		if("girlName".equals(key))
			rv = AssistantSettings.getInstance(this.context).getGirlName();
		else
        { rv = super.getProperty(key); }
		
		return rv;
	}

    /**
     * Returns the same stored settings value that CatalogService uses as the alias when looking up
     * the current assistant.
     */
    public final String getAssistantTitle()
    {
        AssistantSettings settings = AssistantSettings.getInstance(context);
        return settings.getStoredValue(context);
    }

    /**
     * Returns null when the key is absent, when reading throws IOException, or when the stored
     * object is not an Assistant.
     */
    private Assistant loadProduct(String name) {
        Assistant interestingPart = null;
        Object fullObject = null;

        try {
            fullObject = PreferenceStore.getInstance((Context) this.service).get(name);
        } catch (IOException ex) {
            fullObject = null;
        }

        if ((fullObject != null) && fullObject instanceof Assistant) {
            interestingPart = (Assistant) fullObject;
        }

        return interestingPart;
    }
}
