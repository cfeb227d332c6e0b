/*
 * Skill loaded from a directory: the constructor reads META-INF/service.json under the skill path,
 * resolves its dialog and optional icon, and fails with a RuntimeException when the metadata is
 * missing or malformed. Files are looked up through searchDirs, which prefers a language-specific
 * and a density-specific subdirectory before the skill root. Title, package name and dialog name
 * come from a SkillSettings attached later through setMetadata. Readiness is kept in VariableStore
 * under a name from SkillManager, set by enable and read by isReady.
 */
package com.belvaren.massistant.skills;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.a.a.c;
import com.belvaren.massistant.service.ServiceReadiness;
import com.belvaren.massistant.skills.tasks.Task;
import com.belvaren.massistant.skills.variables.VariableStore;
import com.belvaren.massistant.util.DeviceUtils;
import com.belvaren.massistant.util.JsonUtils;
import com.belvaren.massistant.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectorySkill extends SkillBase implements ServiceReadiness {
    private static final String TAG = DirectorySkill.class.getSimpleName();
    /**
     * Matches features such as "com.belvaren.switty.api.3" and captures the 3.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("com\\.ifree\\.switty\\.api\\.(\\d+)");
    /**
     * Lookup order of density folders for icons, keyed by the device density name; the device's
     * own density is tried first, e.g. on mdpi the order is mdpi, hdpi, xhdpi.
     */
    private static Map DENSITY_FALLBACKS = new HashMap();

    static {
        DENSITY_FALLBACKS.put("hdpi", new String[]{"hdpi", "xhdpi", "mdpi"});
        DENSITY_FALLBACKS.put("xhdpi", new String[]{"xhdpi", "hdpi", "mdpi"});
        DENSITY_FALLBACKS.put("mdpi", new String[]{"mdpi", "hdpi", "xhdpi"});
    }

    private Context context;
    private String path;
    private Drawable icon;
    private String dialogPath;
    private float weight;
    private String product;
    private List tasks;
    private List items;
    private String id;
    /**
     * Directories findFile checks, in order: language folder, density folder (each only if it
     * exists as a directory), then the skill root, which is always last.
     */
    private final String[] searchDirs;
    private SkillSettings metadata;
    /**
     * Stays 0 unless a uses-features entry matches VERSION_PATTERN.
     */
    private int apiVersion;

    public DirectorySkill(Context context, String path) {
        this.context = context;
        this.path = path;

        List dirs = new ArrayList();

        // Language code of the default locale, e.g. "de", names the first candidate folder.
        String langCode = Locale.getDefault().getLanguage();
        File langDir = resolveDirectory(langCode);
        if (langDir.exists() && langDir.isDirectory()) {
            dirs.add(langDir.getAbsolutePath());
        }

        String density = DeviceUtils.getDensityName(context);
        File densDir = resolveDirectory(density);
        if (densDir.exists() && densDir.isDirectory()) {
            dirs.add(densDir.getAbsolutePath());
        }

        dirs.add(this.path);
        this.searchDirs = (String[]) dirs.toArray(new String[dirs.size()]);

        // The metadata file is read only from the skill root, never from the language or density
        // folders.
        File metaFile = new File(c.b(File.separator, this.path, "META-INF/service.json"));
        if (!metaFile.exists()) {
            throw new RuntimeException(String.format("Can't access metadata for skill located in [%s]", this.path));
        }
        String data = StorageUtils.readText(metaFile.getPath());
        try {
            JSONObject json = new JSONObject(data);

            String fld = "id";
            String val = JsonUtils.findMissingKey(json, fld, "dialog");
            // Construction stops here when c.c rejects the value JsonUtils.findMissingKey returned
            // for the id and dialog keys; the message names that value.
            if (!c.c(val)) {
                throw new RuntimeException(String.format("Metadata field [%s] is undefined for [%s]", val, path));
            }
            this.id = json.getString(fld);

            String name = null;
            // The icon is optional; when findIcon finds no file in any fallback density folder,
            // icon stays null.
            if (json.has("icon")) {
                name = json.getString("icon");
                if (name != null) {
                    ScaledIcon icn = findIcon(context, name);
                    if (icn != null) {
                        File iconFile = icn.file;
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        Bitmap bmp = BitmapFactory.decodeFile(iconFile.getPath(), opts);
                        // Marking the bitmap with the dpi of the folder it came from lets the
                        // drawable scale it from that density to the screen's.
                        bmp.setDensity(icn.density);
                        this.icon = new BitmapDrawable(context.getResources(), bmp);
                    }
                }
            }

            val = json.getString("dialog");
            // The dialog file may come from the language or density folder, since findFile
            // searches searchDirs in order; without one the skill cannot be built.
            File dialogFile = findFile(val);
            if (dialogFile == null) {
                throw new RuntimeException(String.format("Cannot get dialog [%s] for [%s]", val, this.path));
            }
            this.dialogPath = dialogFile.getAbsolutePath();

            if (json.has("weight")) {
                this.weight = (float) json.getDouble("weight");
            } else {
                // Default priority when the metadata gives no weight.
                this.weight = 1;
            }

            this.product = null;
            // isNull is true both for a missing key and an explicit JSON null, so either leaves
            // product null.
            if (!json.isNull("product")) {
                this.product = json.getString("product");
            }

            if (json.has("uses-features")) {
                parseFeatures(json.getJSONArray("uses-features"));
            }
        } catch (JSONException ex) {
            // JSON errors are rethrown unchecked with the skill path, matching the exception type
            // used for a missing file or field.
            throw new RuntimeException(String.format("Cannot parse metadata for [%s]", this.path), ex);
        }
    }

    public final File getDirectory() {
        return new File(path);
    }

    private void parseFeatures(JSONArray features) throws JSONException {
        // When several features match, the last one sets apiVersion; two matching entries ending
        // in 2 and then 5 leave 5.
        for (int i = 0; i < features.length(); i++) {
            String feat = features.getString(i);
            Matcher matcher = VERSION_PATTERN.matcher(feat);
            if (matcher.matches()) {
                // Integer.parseInt throws NumberFormatException for digit runs beyond int range;
                // it is not a JSONException, so it leaves the constructor unwrapped.
                this.apiVersion = Integer.parseInt(matcher.group(1));
            }
        }
    }

    public final File findFile(String name) {
        // Returns the first existing match, or null when no search directory holds the name; a
        // file present in both the language folder and the root resolves to the language copy.
        File file = null;
        for (String dir : searchDirs) {
            File fnd = new File(c.b(File.separator, dir, name));
            if (fnd.exists()) {
                file = fnd;
                break;
            }
        }

        return file;
    }

    private ScaledIcon findIcon(Context ctx, String name) {
        String density = DeviceUtils.getDensityName(ctx);

        String[] densities = (String[]) DENSITY_FALLBACKS.get(density);
        // Only folders that exist are searched, and the first one holding the named file wins,
        // with its own dpi attached.
        for (String d : densities) {
            File dir = resolveDirectory(d);
            if (dir.exists()) {
                File icon = new File(dir, name);
                if (icon.exists()) {
                    return new ScaledIcon(icon, DeviceUtils.getDensityDpi(d));
                }
            }
        }

        return null;
    }

    private File resolveDirectory(String name) {
        File dir = new File(c.b(File.separator, path, name));
        return dir;
    }

    public final void setMetadata(SkillSettings metadata) {
        this.metadata = metadata;
    }

    @Override
    public final Drawable getIcon() {
        return icon;
    }

    @Override
    public final String getPackageName() {
        // Null until setMetadata is called; getTitle and getDialogName behave the same.
        return metadata == null ? null : metadata.getPackageName();
    }

    @Override
    public final String getId() {
        return id;
    }

    @Override
    public final float getPriority() {
        return weight;
    }

    @Override
    public final boolean isInformed() {
        return metadata.isInformed();
    }

    public final String getDialogPath() {
        return dialogPath;
    }

    public final int getApiVersion() {
        return apiVersion;
    }

    @Override
    public final String getTitle() {
        return metadata == null ? null : metadata.getTitle();
    }

    public final List getTasks() {
        // Never returns null: an immutable empty list is returned until addTask creates the
        // backing list.
        return tasks == null ? Collections.emptyList() : tasks;
    }

    public final void addTask(Task task) {
        if (tasks == null) {
            tasks = new ArrayList();
        }
        tasks.add(task);
    }

    public final List getItems() {
        return items == null ? Collections.emptyList() : items;
    }

    public final void setItems(List items) {
        this.items = items;
    }

    @Override
    public final String getQualifiedName() {
        String dialog = getDialogName();
        // With id "weather" and dialog name "main" the result is "weather.main"; without a dialog
        // name it is null.
        return dialog != null ? String.format("%s.%s", id, dialog) : null;
    }

    @Override
    public final boolean isReady() {
        String informedVariableName = SkillManager.getInformedVariableName(id);
        // The flag lives in the shared VariableStore, not in the SkillSettings informed field, so
        // isReady and isInformed read different sources and can disagree.
        Boolean informed = (Boolean) VariableStore.getInstance(context).getValue(informedVariableName);
        // A variable that was never set counts as not ready.
        return informed == null ? false : (Boolean) informed;
    }

    public final String getDialogName() {
        return metadata == null ? null : metadata.getDialogName();
    }

    public final String getProduct() {
        return product;
    }

    public final void enable() {
        String informedVariableName = SkillManager.getInformedVariableName(id);
        // Sets the same variable isReady reads, then enables every registered task; with no tasks
        // only the flag changes.
        VariableStore.getInstance(context).setValue(informedVariableName, Boolean.valueOf(true));
        if (tasks != null && !tasks.isEmpty()) {
            Iterator taskIterator = tasks.iterator();
            while (taskIterator.hasNext()) {
                Task task = (Task) taskIterator.next();
                task.setEnabled(true);
            }
        }
    }
}
