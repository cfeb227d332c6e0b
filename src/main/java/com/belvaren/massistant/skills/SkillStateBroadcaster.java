/*
 * Process-wide singleton that turns changes of watched VariableStore variables into an
 * INFORMED_CHANGED broadcast naming the skill and carrying the new flag. register records which
 * skill a variable belongs to and subscribes to the store; onVariableChanged then looks the skill
 * up and sends the intent.
 */
package com.belvaren.massistant.skills;

import android.content.Context;
import android.content.Intent;

import com.belvaren.massistant.skills.variables.VariableHolder;
import com.belvaren.massistant.skills.variables.VariableStore;

import java.util.HashMap;
import java.util.Map;

public class SkillStateBroadcaster implements VariableHolder {
    private static final String TAG = SkillStateBroadcaster.class.getSimpleName();
    private static volatile SkillStateBroadcaster instance;

    private Map skillNames = new HashMap();
    private final Context context;

    private SkillStateBroadcaster(Context context) {
        // Keeps the application context so the singleton does not hold on to an activity or
        // service passed in.
        this.context = context.getApplicationContext();
    }

    public static SkillStateBroadcaster getInstance(Context context) {
        // Double-checked locking on a volatile field creates at most one instance; context
        // arguments on later calls are ignored.
        if (instance == null) {
            synchronized (SkillStateBroadcaster.class) {
                if (instance == null) {
                    instance = new SkillStateBroadcaster(context);
                }
            }
        }

        return instance;
    }

    public final void putSkillName(String skillName, String varName) {
        // Keyed by variable name, the reverse of the argument order.
        skillNames.put(varName, skillName);
    }

    public final void register(VariableStore store, String skillName, String varName) {
        putSkillName(skillName, varName);
        store.addListener(varName, this);
    }

    @Override
    public final void onVariableChanged(String name, Object value) {
        String skillName = (String) skillNames.get(name);
        if (skillName == null) return;

        // Non-Boolean values are parsed from their text, so "TRUE" gives true while "1", "yes" or
        // null give false.
        boolean b = value instanceof Boolean ? (Boolean) value : Boolean.valueOf(String.valueOf(value));

        Intent broadcast = new Intent("com.belvaren.massistant.action.INFORMED_CHANGED");
        broadcast.putExtra("com.belvaren.massistant.extra.INFORMED_VALUE", b);
        broadcast.putExtra("com.belvaren.massistant.extra.SKILL_NAME", skillName);
        context.sendBroadcast(broadcast);
    }
}
