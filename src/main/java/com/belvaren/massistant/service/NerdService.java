/*
 * Tracks whether the product behind the nerd skill alias is available, using a PreferenceStore
 * flag stored under "<alias>_skill_available". The setAvailable action sets the flag to true, the
 * available property reads it with false as the default, and productAlias returns the alias
 * string. Names that are not ProductAction or ProductState constants go to ServiceAdapter.
 * onCreate fetches the store, so it must run before invoke or getProperty touch the flag.
 */
package com.belvaren.massistant.service;

import android.app.Activity;
import android.util.Log;

import com.belvaren.massistant.BuildConfig;
import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.RawResourceIds;
import com.belvaren.massistant.engine.PreferenceStore;

public class NerdService extends ServiceAdapter implements RawResourceIds {
    /**
     * Set only in onCreate and null before that.
     */
    private PreferenceStore skillManager;

    public NerdService(MAssistantService service) {
        super(service, R.raw.paid_services_nerd);
    }

    @Override
    public void onCreate() {
        skillManager = PreferenceStore.getInstance(context);
    }

    @Override
    public String getName() {
        return "nerdservice";
    }

    @Override
    public String getTitle() {
        return "paid_services_nerd_connect.START";
    }

    @Override
    public Object invoke(Activity originActivity, String actionString, Object input) {
        if (BuildConfig.DEBUG) {
            Log.d(com.belvaren.massistant.service.NerdService.class.getSimpleName(), "Invoking " + actionString);
        }

        ProductAction action;
        try {
            action = ProductAction.valueOf(actionString);
        } catch (IllegalArgumentException exception) {
            return super.invoke(originActivity, actionString, input);
        }

        switch (action) {

            case setAvailable:
                // With an alias of "nerd" the key would be "nerd_skill_available", the same key
                // the available property reads.
                skillManager.put(
                        String.format("%s_skill_available", context.getString(R.string.nerd_skill_alias)),
                        Boolean.valueOf(true)
                );
                return true;

            default:
                return super.invoke(originActivity, actionString, input);
        }
    }

    @Override
    public Object getProperty(String id) {

        ProductState state;
        try {
            state = ProductState.valueOf(id);
        } catch (IllegalArgumentException exception) {
            return super.getProperty(id);
        }

        switch (state) {

            case productAlias:
                return context.getString(R.string.nerd_skill_alias);

            case available:

                return skillManager.getBoolean(
                        String.format("%s_skill_available", context.getString(R.string.nerd_skill_alias)),
                        false
                ).booleanValue();

            default:
                return super.getProperty(id);
        }

    }

}
