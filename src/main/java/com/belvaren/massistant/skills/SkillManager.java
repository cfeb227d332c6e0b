package com.belvaren.massistant.skills;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.engine.ScriptState;
import com.belvaren.massistant.push.BasePush;
import com.belvaren.massistant.skills.error.ApiChecker;
import com.belvaren.massistant.skills.error.SkillException;
import com.belvaren.massistant.skills.parser.SkillXmlHandler;
import com.belvaren.massistant.skills.tasks.Task;
import com.belvaren.massistant.skills.tasks.TaskPush;
import com.belvaren.massistant.skills.variables.VariableHolder;
import com.belvaren.massistant.skills.variables.VariableStore;
import com.belvaren.massistant.util.AppSettings;
import com.belvaren.massistant.util.StorageUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * The skills on disk: the skills folder of the app's storage holds downloaded zips ("<id>.zip")
 * and installed skills ("<id>_<revision>" folders, or a plain "<id>" folder). Installing unzips a
 * zip into "<id>_<revision>" and records the revision; loading reads each installed skill's
 * dialog, checks it against the API, and hands its dialog, variables and tasks to the service.
 */
public class SkillManager {
    private static SkillManager instance;

    /** A plain "<id>" folder loads even when the skill was never installed (debug property). */
    public boolean skipValidation;

    private final Context context;
    private final SharedPreferences revisions;
    private final List listeners = new CopyOnWriteArrayList();
    private volatile List loadedSkills = Collections.EMPTY_LIST;
    private volatile Map skillsByName = Collections.EMPTY_MAP;
    private List availableSkills = Collections.EMPTY_LIST;
    private Intent startIntent;
    private MAssistantService service;
    private volatile boolean loading;
    /** The variable listeners added for the loaded skills: key, listener, key, listener... */
    private final List registered = new ArrayList();

    private SkillManager(Context context) {
        this.context = context.getApplicationContext();
        revisions = this.context.getSharedPreferences("skills", Context.MODE_PRIVATE);
        skipValidation = AppSettings.getInstance(this.context).getBoolean("skip_skill_validation");
    }

    public static synchronized SkillManager getInstance(Context context) {
        if (instance == null) {
            instance = new SkillManager(context);
        }
        return instance;
    }

    /** The variable that tells whether the user has seen the skill: "<id>.informed". */
    public static String getInformedVariableName(String id) {
        return VariableStore.qualifiedKey(id, "informed");
    }

    // ------------------------------------------------------------------ revisions

    public final int getInstalledRevision(String id) {
        return revisions.getInt("installed." + id, 0);
    }

    public final int getDownloadedRevision(String id) {
        return revisions.getInt("downloaded." + id, 0);
    }

    public final void setDownloadedRevision(String id, int revision) {
        revisions.edit().putInt("downloaded." + id, revision).commit();
    }

    /** Where the updater puts a skill's zip: the skills folder, "<id>.zip". */
    public final File getDownloadFile(String id) {
        return new File(getSkillsDir(), id + ".zip");
    }

    /** The ids the server offers, as its last list gave them. */
    public final void setAvailableSkills(List ids) {
        availableSkills = ids;
    }

    /** The skills folder; null without storage. */
    private File getSkillsDir() {
        return StorageUtils.getSubdirectory(context, "skills");
    }

    private File[] listSkillsDir(FileFilter filter) {
        File dir = getSkillsDir();
        File[] files = dir == null ? null : dir.listFiles(filter);
        return files == null ? new File[0] : files;
    }

    // ------------------------------------------------------------------ install

    /** The intent started after an install, so the old revisions are removed. */
    public final void setStartIntent(Intent intent) {
        startIntent = intent;
    }

    /** True while a zip waits in the skills folder. */
    public final boolean isUpdateNeeded() {
        return listSkillsDir(new ZipFileFilter()).length > 0;
    }

    /**
     * Installs every zip of the skills folder: "<id>.zip" goes to "<id>_<revision>" (the
     * downloaded revision, or one above the installed one for a zip put there by hand) and the
     * zip is deleted. A zip that can't be unpacked is deleted too.
     */
    public final synchronized void updateSkills() {
        boolean installed = false;
        File[] zips = listSkillsDir(new ZipFileFilter());
        for (int i = 0; i < zips.length; i++) {
            String name = zips[i].getName();
            String id = name.substring(0, name.length() - ".zip".length());
            int revision = Math.max(getDownloadedRevision(id), getInstalledRevision(id) + 1);
            File dir = new File(zips[i].getParentFile(), id + "_" + revision);
            try {
                deleteAll(dir);
                unzip(zips[i], dir);
                revisions.edit().putInt("installed." + id, revision).commit();
                installed = true;
            } catch (IOException e) {
                deleteAll(dir);
            }
            zips[i].delete();
        }
        if (installed && startIntent != null) {
            context.startService(startIntent);
        }
    }

    /** Deletes all the skills folder holds except the installed revisions. */
    public final synchronized void cleanUnusedSkills() {
        File[] unused = listSkillsDir(new SkillDirUpdateFilter(this));
        for (int i = 0; i < unused.length; i++) {
            deleteAll(unused[i]);
        }
    }

    private static void unzip(File zip, File dir) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            byte[] buffer = new byte[8192];
            String baseDir = dir.getCanonicalPath() + File.separator;
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File file = new File(dir, entry.getName());
                if (!file.getCanonicalPath().startsWith(baseDir)) {
                    throw new IOException("Entry is outside of the target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
        if (!new File(dir, "META-INF/service.json").exists()) {
            throw new IOException("no META-INF/service.json in " + zip);
        }
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteAll(children[i]);
        }
        file.delete();
    }

    // ------------------------------------------------------------------ load

    /** Start-up: the installed skills load into this service on loadSkills. */
    public final void loadInstalledSkills(MAssistantService service) {
        this.service = service;
    }

    /** Start-up after a download: the downloaded zips are installed, then load on loadSkills. */
    public final void loadSkillsAfterUpdate(MAssistantService service) {
        updateSkills();
        this.service = service;
    }

    /** Installs the waiting zips and loads the skills again; true if none was refused. */
    public final boolean updateAndLoad(MAssistantService service) {
        return loadSkills(service).booleanValue();
    }

    public final Boolean loadSkills(MAssistantService service) {
        updateSkills();
        this.service = service;
        return Boolean.valueOf(loadSkills());
    }

    /**
     * Loads every installed skill (SkillDirFilter): its dialog is checked against the API; a
     * skill that fails is refused (listeners hear of it) and the others still load. Gives true
     * if none was refused.
     */
    public final synchronized boolean loadSkills() {
        if (service == null) {
            return false;
        }
        loading = true;
        try {
            for (Iterator i = listeners.iterator(); i.hasNext(); ) {
                ((SkillListener) i.next()).onStart2();
            }
            clearSkills();
            SkillDirFilter filter = new SkillDirFilter(this);
            listSkillsDir(filter);
            List skills = new ArrayList();
            Map byName = new HashMap();
            boolean allLoaded = true;
            for (Iterator i = filter.getFoundDirs().entrySet().iterator(); i.hasNext(); ) {
                Map.Entry found = (Map.Entry) i.next();
                String id = (String) found.getKey();
                try {
                    DirectorySkill skill = loadSkill(new DirectorySkill(context, ((File) found.getValue()).getPath()), byName);
                    skills.add(skill);
                    byName.put(skill.getId(), skill);
                    for (Iterator l = listeners.iterator(); l.hasNext(); ) {
                        ((SkillListener) l.next()).onSkillReady(skill.getTitle(), skill.getId(), null);
                    }
                } catch (SkillException e) {
                    allLoaded = false;
                    for (Iterator l = listeners.iterator(); l.hasNext(); ) {
                        ((SkillListener) l.next()).onSkillReady(e.getMessage(), id, e);
                    }
                } catch (Exception e) {
                    allLoaded = false;
                    for (Iterator l = listeners.iterator(); l.hasNext(); ) {
                        ((SkillListener) l.next()).onError(id);
                    }
                }
            }
            skillsByName = byName;
            loadedSkills = skills;
            return allLoaded;
        } finally {
            loading = false;
        }
    }

    private DirectorySkill loadSkill(DirectorySkill skill, Map byName) throws Exception {
        String id = skill.getId();
        SkillXmlHandler handler = new SkillXmlHandler();
        handler.setSkillName(id);
        InputStream in = new FileInputStream(skill.getDialogPath());
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
        } finally {
            in.close();
        }
        ScriptState dialog = handler.getFirstTask();
        if (dialog == null) {
            throw new IOException("no Machine in " + skill.getDialogPath());
        }
        skill.setMetadata(handler.getService());
        skill.setItems(handler.getVariables());
        ApiChecker checker = ApiChecker.getInstance(context);
        checker.checkVariables(skill.getItems(), skill.getApiVersion());
        checker.checkTemplate(dialog, id, skill.getItems(), skill.getApiVersion());

        VariableStore store = VariableStore.getInstance(context);
        store.addVariables(skill.getItems());
        service.putDialog(dialog.getDescription(), dialog);
        byName.put(dialog.getDescription(), skill);
        SkillStateBroadcaster.getInstance(context).register(store, id, getInformedVariableName(id));
        registered.add(getInformedVariableName(id));
        registered.add(SkillStateBroadcaster.getInstance(context));
        for (Iterator i = handler.getTasks().iterator(); i.hasNext(); ) {
            TaskPush item = (TaskPush) i.next();
            Task task = new Task(service, skill, item, item.getTask());
            skill.addTask(task);
            String key = BasePush.joinKey(id, BasePush.joinKey(item.getTitle(), "enabled"));
            store.addListener(key, task);
            registered.add(key);
            registered.add(task);
        }
        return skill;
    }

    public final boolean isLoading() {
        return loading;
    }

    /** Forgets the loaded skills and stops listening to their variables. */
    public final synchronized void clearSkills() {
        VariableStore store = VariableStore.getInstance(context);
        for (int i = 0; i < registered.size(); i += 2) {
            store.removeListener((String) registered.get(i), (VariableHolder) registered.get(i + 1));
        }
        registered.clear();
        loadedSkills = Collections.EMPTY_LIST;
        skillsByName = Collections.EMPTY_MAP;
    }

    public final void addListener(SkillListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void removeListener(SkillListener listener) {
        listeners.remove(listener);
    }

    /** The loaded skills (DirectorySkill). */
    public final List getLoadedSkills() {
        return loadedSkills;
    }

    /** The loaded skill with this id or with this dialog (its Machine Name); null if none. */
    public final SkillBase getSkill(String name) {
        return (SkillBase) skillsByName.get(name);
    }

    /** The tasks of all loaded skills. */
    public final List getAllTasks() {
        List tasks = new ArrayList();
        for (Iterator i = loadedSkills.iterator(); i.hasNext(); ) {
            tasks.addAll(((DirectorySkill) i.next()).getTasks());
        }
        return tasks;
    }

    /** Schedules every task again (the time or the time zone changed). */
    public final void resetTasks() {
        for (Iterator i = getAllTasks().iterator(); i.hasNext(); ) {
            ((Task) i.next()).reschedule();
        }
    }
}
