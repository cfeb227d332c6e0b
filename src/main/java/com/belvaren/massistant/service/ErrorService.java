/*
 * Keeps the last error code, the result of the last operation and a list of sn errors stored as
 * source/value pairs. The code and result are written together to a private app file by
 * saveLastCode and read back in the constructor. getProperty, setProperty and handleCommand expose
 * them by string key. getTasks returns a list holding one SnErrorsPush made with this service.
 */
package com.belvaren.massistant.service;

import android.content.Context;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.push.SnErrorsPush;
import com.belvaren.massistant.service.keyvalue.KeyValue;
import com.belvaren.massistant.service.keyvalue.KeyValueList;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ErrorService extends ServiceAdapter {
    private static String TAG8 = ErrorService.class.getSimpleName();
    /**
     * "0" until a saved code is read, and also what saveLastCode stores when result is set to
     * "resolved".
     */
    private String lastCode8 = "0";

    /**
     * Entry 0 is the error reported by "sn.last" and removed by "sn.removeLast".
     */
    private KeyValueList snErrorList;
    /**
     * Set from the string form of a value, so anything other than "true", in any case, gives
     * false.
     */
    private Boolean hasResolved = false;

    /** result of last operation */
    private String result;

    private List pushes;

    public ErrorService(MAssistantService service) {
        super(service);

        // Read last code from file
        FileInputStream fis = null;
        try {
            // A missing file throws and is caught below, which leaves the defaults.
            fis = context.openFileInput("error_codes_cache_file");
            ObjectInputStream ois = new ObjectInputStream(fis);

            // The file holds two serialized objects, the last code and then the result, in the
            // order saveLastCode writes them. Any read failure leaves the defaults, and
            // non-String objects are skipped.
            Object object = ois.readObject();
            if (object instanceof String) {
                lastCode8 = (String) object;
            }
            object = ois.readObject();
            if (object instanceof String) {
                result = (String) object;
            }
        } catch (Exception e) {
            // No saved codes yet
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }
        // The sn error list is not stored, so it starts empty each time.
        snErrorList = new KeyValueList();

        pushes = new ArrayList();
        pushes.add(new SnErrorsPush(this, this.service));
    }

    @Override
    public final Object getProperty(String field) {
        Object o;
        if ("result".equals(field)) {
            return result;
        } else if ("last".equalsIgnoreCase(field)) {
            return lastCode8;
        } else if ("sn.last".equalsIgnoreCase(field)) {
            // Return last sn error text
            return (snErrorList.isEmpty()) ? "" : ((KeyValue) snErrorList.get(0)).getValue();
        } else if ("sn.last.source".equalsIgnoreCase(field)) {
            // Return source of last sn error
            return (snErrorList.isEmpty()) ? "" : ((KeyValue) snErrorList.get(0)).getKey();
        } else if ("sn.hasResolved".equalsIgnoreCase(field)) {
            return hasResolved;
        } else if ("voicesearch_link".equals(field)) {
            return context.getString(R.string.voicesearch_market_link_froyo);
        } else {
            o = super.getProperty(field);
        }
        return o;
    }

    @Override
    public final void setProperty(String field, Object value) {
        if ("result".equals(field)) {
            // String.valueOf turns a null value into "null".
            result = String.valueOf(value);
            // Saving "0" also writes the new result to the file.
            if ("resolved".equals(result)) {
                saveLastCode("0");
            }
        } else if ("last".equalsIgnoreCase(field)) {
            saveLastCode(String.valueOf(value));
        } else if ("sn.hasResolved".equalsIgnoreCase(field)) {
            hasResolved = Boolean.parseBoolean(String.valueOf(value));
        } else {
            super.setProperty(field, value);
        }
    }

    @Override
    public final Object handleCommand(String command, Object param) {
        Object o;
        if ("resolve".equals(command)) {
            // The entry whose value equals the current code is dropped, then the code is saved as
            // null, so getLastCode returns null afterwards.
            result = "resolved";
            // Remove last code in the list of sn errors
            snErrorList.removeByValue(lastCode8);
            saveLastCode(null);
            o = Boolean.TRUE;
        } else if ("sn.isEmpty".equalsIgnoreCase(command)) {
            o = snErrorList.isEmpty();
        } else if ("sn.removeLast".equalsIgnoreCase(command)) {
            // Remove last error in list
            if (snErrorList.isEmpty()) {
                o = Boolean.FALSE;
            } else {
                // Removes the same entry that "sn.last" reports.
                snErrorList.remove(0);
                o = Boolean.TRUE;
            }
        } else {
            o = super.handleCommand(command, param);
        }
        return o;
    }

    @Override
    public final List getTasks() {
        return pushes;
    }

    @Override
    public final String getName() {
        return "errors";
    }

    public final String getLastCode() {
        return lastCode8;
    }

    /**
     * Save last error code to file
     * 
     * @param lastCode last code
     */
    public final void saveLastCode(String lastCode) {
        // The field changes first, so the in-memory code is kept even if the write below fails.
        this.lastCode8 = lastCode;

        // Save last code to file
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE overwrites the file. The field is updated even if writing fails, and
            // write errors are ignored.
            fos = context.openFileOutput("error_codes_cache_file", Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);

            // Save last code and result
            oos.writeObject(this.lastCode8);
            oos.writeObject(result);
            oos.close();
        } catch (Exception e) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public final void addSnError(String source, String value) {
        // Adding, clearing and the empty check all lock on this service.
        synchronized (this) {
            snErrorList.add(new KeyValue(source, value));
        }
    }

    public final void clearSnErrors() {
        synchronized (this) {
            snErrorList.clear();
        }
    }

    public final Boolean hasSnErrors() {
        synchronized (this) {
            return !snErrorList.isEmpty();
        }
    }
}
