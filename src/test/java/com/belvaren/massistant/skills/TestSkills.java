package com.belvaren.massistant.skills;

import android.content.Context;


import com.belvaren.massistant.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Skills made for the tests: folders and zips of META-INF/service.json and a dialog. */
public final class TestSkills {
    private TestSkills() {
    }

    public static File root(Context context) {
        return StorageUtils.getSubdirectory(context, "skills");
    }

    public static String meta(String id) {
        return "{\"id\":\"" + id + "\",\"dialog\":\"" + id + ".xml\"}";
    }

    /** A skill's dialog: its Service, then the given Variables, Machines and Tasks. */
    public static String dialog(String id, String body) {
        return "<Skill><Service Title=\"" + id + "\" RunText=\"Навык " + id + "\" FirstStart=\"START\" Visible=\"true\"/>"
                + body + "</Skill>";
    }

    /** A zip of the skill: "META-INF/service.json" and "<id>.xml". */
    public static File zip(File zip, String id, String dialog) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        String[][] entries = {{"META-INF/service.json", meta(id)}, {id + ".xml", dialog}};
        for (String[] entry : entries) {
            out.putNextEntry(new ZipEntry(entry[0]));
            out.write(entry[1].getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
        return zip;
    }

    /** The same skill as a folder. */
    public static File folder(File dir, String id, String dialog) throws IOException {
        new File(dir, "META-INF").mkdirs();
        write(new File(dir, "META-INF/service.json"), meta(id));
        write(new File(dir, id + ".xml"), dialog);
        return dir;
    }

    /** What a new process starts with: the singletons the skills use are made again. */
    public static void resetSingletons() throws Exception {
        String[] names = {"skills.SkillManager", "skills.SkillUpdater", "skills.SkillStateBroadcaster",
            "skills.error.ApiChecker", "skills.error.ApiRegistry", "skills.web.HttpSkillClient",
            "skills.variables.TaskResetReceiver", "ActionScheduler", "engine.PreferenceStore",
            "util.AppSettings", "api.RequestManager", "api.ApiClient", "registry.RegistryManager",
            "registry.RegistryCache"};
        resetSingletons(names);
    }

    /** The singletons of these classes (names under com.belvaren.massistant) made again on their next use. */
    public static void resetSingletons(String... names) throws Exception {
        for (String name : names) {
            Class<?> c = Class.forName("com.belvaren.massistant." + name);
            for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == c) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    private static void write(File file, String text) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }
}
