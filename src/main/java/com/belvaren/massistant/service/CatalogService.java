/*
 * Serves the assistant catalog. invoke("retreiveAssistants") makes sure a current assistant is
 * stored, then loads the assistant list for the profile's country. getProperty exposes that list,
 * single entries, an HTML listing and the selected assistant. setProperty("selectedAssistant")
 * stores a selection together with its availability, and invoke also buys products or checks
 * availability. onCreate must run first, since it fetches the store, settings and repository the
 * other methods use.
 */
package com.belvaren.massistant.service;

import android.app.Activity;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.RawResourceIds;
import com.belvaren.massistant.engine.AssetLoader;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.service.assistant.Assistant;
import com.belvaren.massistant.service.assistant.Priceable;
import com.belvaren.massistant.service.assistant.ProductRepository;
import com.belvaren.massistant.service.assistant.PurchaseException;
import com.belvaren.massistant.service.profile.AssistantSettings;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public final class CatalogService extends ServiceAdapter implements RawResourceIds {

    private PreferenceStore keyValueStore;
	/**
	 * The last loaded assistant list; null until retreiveAssistants or findAssistant loads it.
	 */
	List assistants;
	private AssistantSettings userSettings;
	ProductRepository productManager;
	private Assistant selectedAssistant;
	/**
	 * Availability of selectedAssistant, computed once at the moment it is selected.
	 */
	private boolean selectedAvailable;

	public CatalogService(MAssistantService m) {
		super(m);
	}

	@Override
	public final void onCreate() {
        super.onCreate();
        this.keyValueStore = PreferenceStore.getInstance(this.context);
        this.userSettings = AssistantSettings.getInstance(this.context);
        this.productManager = ProductRepository.getInstance(this.context);
    }

    @Override
    public final String getName()
    { return "catalog"; }

    @Override
    public final Object getProperty(String key) {
        Object rv = null;

        // keys look like "<property>" or "<property>.<argument>"
        String[] params = key.split("\\.");
        CatalogProperty type = null;

        try {
            // Only the part before the first dot picks the property, so "assistants.2" selects
            // assistants with the argument "2". Unknown names go to the parent with the full key.
            type = CatalogProperty.valueOf(params[0]);
        } catch (IllegalArgumentException e) {
            return super.getProperty(key);
        }

        switch (type){
            case assistants:
                if(params.length < 2) {
                    rv = assistants;
                } else {
                    // 1-based index
                    int index = Integer.parseInt(params[1]);

                    if (assistants != null) {
                        // With three entries, index 3 reads get(2) and index 4 gives null. A
                        // non-numeric argument throws NumberFormatException.
                        if(assistants.size() >= index)
                            rv = assistants.get(index - 1);
                    }
                }
                break;
            case voices:
                // The filter is fixed, so this case always returns a new VoiceListAdapter.
                CatalogFilter filter = CatalogFilter.VOICES;
                switch (filter) {
                    case VOICES:
                        rv = new VoiceListAdapter(this, (byte) 0);
                        break;
                    default:
                        throw new IllegalArgumentException("NOT supported filter " + filter);
                }
                break;
            case assistantsListHtml:
                rv = buildListHtml();
                break;
            case assistantsReactList:
                rv = new ReactAssistantsList(this);
                break;
            case assistantListTitle:
                rv = context.getString(R.string.assistant_list_title);
                break;
            case selectedAssistant:
                if (selectedAssistant != null) {
                    if(params.length < 2) {
                        rv = selectedAssistant;
                    } else {
                        // With an argument, the selected assistant answers it using the
                        // availability cached at selection. With no selection, the result is null.
                        rv = selectedAssistant.getProperty(params[1], selectedAvailable);
                    }
                }
                break;
            default:
                rv = super.getProperty(key);
        }

        return rv;
    }

	@Override
	public final void setProperty(String q, Object key) {
		CatalogProperty property;
        try {
            // Unlike getProperty, the whole key is matched here, with no splitting on dots.
            property = CatalogProperty.valueOf(q);
        } catch (IllegalArgumentException ex) {
            super.setProperty(q, key);
            return;
        }

        switch (property) {
            case selectedAssistant:
                if (!(key instanceof Assistant)) {
                    return;
                }

                selectedAssistant = (Assistant) key;
                // Availability is queried here and is not refreshed on later reads.
                selectedAvailable = this.productManager.isProductAvailable(this.selectedAssistant.getId());
            default:
                break;
        }
    }

    /**
     * Returns null when the key is absent, when the read throws IOException, or when the object is
     * not an Assistant.
     */
    private Assistant loadAssistant(String key) {
		Object obj = null;
		
		try {
			obj = keyValueStore.get(key);
		} catch (IOException e) {
			obj = null;
		}
		
		Assistant a = null;
		
		if((obj != null) && (obj instanceof Assistant))
		{
			a = (Assistant) obj;
		}
		return a;
	}

    /**
     * Returns true when a current assistant is already stored. Otherwise the stored settings value
     * is used as an alias to find one and store it. Returns false when none is found, when the
     * lookup throws PurchaseException, or when saving fails.
     */
    private boolean ensureCurrentAssistant() {
        boolean rv = false;
        Assistant ca = loadAssistant("current_assistant_product");

        if (ca != null) {
            rv = true;
        } else {
            // no current assistant stored yet, look it up and store it
            String name = this.userSettings.getStoredValue(this.context);

            try {
                Assistant t = this.productManager.getAssistantByAlias(name);

                if (t != null) {
                    rv = saveAssistant("current_assistant_product", t);
                }
            } catch (PurchaseException p5) {
                return false;
            }
        }

        return rv;
    }

    /**
     * An IOException from the store is reported as false.
     */
    private boolean saveAssistant(String key, Assistant assistant) {
		try
		{
			keyValueStore.put(key, assistant);
		}
		catch (IOException e) {
			return false;
		}
		return true;
	}

    @Override
    public final Object invoke(Activity activity, String type, Object key) {
        // An unknown action name makes valueOf throw IllegalArgumentException instead of reaching
        // the parent.
        CatalogAction action = CatalogAction.valueOf(type);
        Object rv = null;
        Priceable product = null;

        if (key instanceof Priceable) {
            product = (Priceable) key;
        }

        switch (action){
            case buy:
                if(product != null) {
                    rv = purchase(product.getId());
                    break;
                }
                // without a product, falls through to the next actions
            case isAvailable:
                // Without a product this case also falls through, so buy and isAvailable called
                // with a non-Priceable key reload the assistant list.
                if(product != null) {
                    rv = this.productManager.isProductAvailable(product.getId());
                    break;
                }
            case retreiveAssistants:
                // The profile service is expected to be registered; its country code filters the
                // list.
                ProfileService profileService = (ProfileService) this.service.findService("profile");
                String countryCode = profileService.getProfileStore().getCountryCode(this.context);

                if (!ensureCurrentAssistant()) {
                    rv = Boolean.FALSE;
                } else {
                    assistants = this.productManager.getAssistants(countryCode);

                    // Answers TRUE only when the loaded list is non-empty. The list field is
                    // replaced even when the result is empty or null.
                    rv = assistants != null && !assistants.isEmpty() ? Boolean.TRUE : Boolean.FALSE;
                }
                break;
            default:
                rv = super.invoke(activity, type, key);
        }

        return rv;
    }

    /**
     * When no list is cached, loads the full list with no country filter. Then returns the first
     * entry whose alias equals the given one, or null.
     */
    public final Assistant findAssistant(String alias)
    {
        Assistant product = null;
		
		if(assistants == null || assistants.isEmpty())
		{
			assistants = productManager.getAssistants(null);
			
			if(assistants == null || assistants.isEmpty())
				return null;
		}
		
		Iterator iter = assistants.iterator();
		
		while(iter.hasNext())
		{
			Assistant p = (Assistant) iter.next();
			
			if(alias.equals(p.getAlias()))
			{
				product = p;
				break;
			}
		}
		
		return product;
	}

    /**
     * Returns null when no list is loaded, and an empty string when the template asset cannot be
     * read. For each assistant, in list order, a copy of the template is appended with
     * "html.image" replaced by its thumbnail path (empty when null) and "html.description" by its
     * short description.
     */
    private String buildListHtml() {
		if (assistants == null) {
			return null;
		}

		StringBuilder html = new StringBuilder();
		String templateHtml = AssetLoader.readAsset(this.context, "assistant_list_item.html");

		if (templateHtml == null) {
			return "";
		}

		Iterator iter = assistants.iterator();

		while (iter.hasNext()) {
			Assistant assistant = (Assistant) iter.next();
            String h = templateHtml.replace("html.image", assistant.getThumbnailPath() == null ? "" : assistant.getThumbnailPath()).replace("html.description", assistant.getShortDescription());
			html.append(h);
		}

		return html.toString();
	}

	/**
	 * Buys through the repository. On PurchaseException it returns false, and for the
	 * not-enough-money error code it also saves "nomoney" as the last code in the errors service.
	 */
	private boolean purchase(long productId)
    {
        boolean success = false;

        try
        {
			ProductRepository manager = ProductRepository.getInstance(this.context);
			manager.buyProduct(productId);
			success = true;
		}
		catch (PurchaseException e)
        {
			e.printStackTrace();
		
			if(e.getError() != null)
			{
				switch (e.getError().getCode()) {
				case NOT_ENOUGHT_MONEY:
                    ErrorService inst = (ErrorService) service.findService("errors");
					inst.saveLastCode("nomoney");
					break;
				default:
					break;
				}
			}
		}
		
		return success;
	}
}
