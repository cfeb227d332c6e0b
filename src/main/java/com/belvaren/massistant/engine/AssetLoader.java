package com.belvaren.massistant.engine;

import android.content.Context;

import com.belvaren.massistant.skills.DirectorySkill;
import com.belvaren.massistant.skills.SkillBase;
import com.belvaren.massistant.skills.SkillManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads UTF-8 text files from the application's assets (or a skill's folder); null when a file
 * cannot be read.
 */
public final class AssetLoader {

    private AssetLoader() {
    }

    public static String baseUrl() {
        return "file:///android_asset/";
    }

    public static String load(Context context, String file) {
        try {
            return read(context.getAssets().open(file));
        } catch (IOException e) {
            return null;
        }
    }

    /** A file of the skill of that name (a directory skill's own file), else the asset of that name. */
    public static String load(Context context, String skillName, String file) {
        SkillBase skill = SkillManager.getInstance(context).getSkill(skillName);
        File found = skill instanceof DirectorySkill ? ((DirectorySkill) skill).findFile(file) : null;
        if (found == null) {
            return load(context, file);
        }
        try {
            return read(new FileInputStream(found));
        } catch (IOException e) {
            return null;
        }
    }

    public static String readAsset(Context context, String file) {
        return load(context, file);
    }

    public static String loadAsset(Context context, String dir, String file) {
        return load(context, dir + "/" + file);
    }

    static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1;) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
