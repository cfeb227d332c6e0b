/*
 * Resolves properties whose names start with "string" to Android string resources by reading the
 * matching public static int field on StringIds through reflection, then passes the text through
 * ValueResolver; other names go to the superclass.
 */
package com.belvaren.massistant.service;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.StringIds;
import com.belvaren.massistant.engine.ValueResolver;

import java.lang.reflect.Field;

public class ResourceService extends ServiceAdapter {
    public ResourceService(MAssistantService assistantService) {
        super(assistantService);
    }

    @Override
    public final Object getProperty(String propName) {
        Object value;
        if (propName.startsWith("string")) {
            // substring(7) skips "string" plus one separator character, so "string.hello" looks up
            // the field hello.
            value = getStringResource(propName.substring(7));
            value = ValueResolver.resolve(context, (String) value);
        } else {
            value = super.getProperty(propName);
        }
        return value;
    }

    @Override
    public final String getName() {
        return "R";
    }

    /**
     * get(null) needs a static field; a missing or inaccessible field, or a null value, makes the
     * method return null.
     */
    private String getStringResource(String name) {
        String resource = null;
        try {
            Class<StringIds> clazz = StringIds.class;
            Field field = clazz.getField(name);
            Integer res = (Integer) field.get(null);

            if (res != null) {
                resource = context.getString(res);
            }
        } catch (SecurityException e) {
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
        return resource;
    }
}
