package com.belvaren.massistant.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The skills this client has, as the server's skills list is asked for them.
 */
public final class SkillListProvider {
    private SkillListProvider() {
    }

    /** The ids of the installed skills (SkillManager keeps "installed.<id>" in "skills"). */
    public static List getClientSkills(Context context) {
        List ids = new ArrayList();
        Iterator keys = context.getSharedPreferences("skills", Context.MODE_PRIVATE).getAll().keySet().iterator();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            if (key.startsWith("installed.")) {
                ids.add(key.substring("installed.".length()));
            }
        }
        return ids;
    }
}
