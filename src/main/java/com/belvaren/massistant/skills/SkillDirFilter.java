/*
 * Picks, from a listing of skill directories, the copy matching each skill's installed revision in
 * SkillManager, and collects the picks into a map keyed by skill id. A directory named like
 * greeter_2 is read as a versioned copy, and any other directory name as a plain skill id. An
 * installed revision of 0 counts as not installed. The map fills as a side effect of accept, so it
 * is complete only after accept has run over every entry.
 */
package com.belvaren.massistant.skills;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SkillDirFilter implements FileFilter {
    private SkillManager skillRepository;
    private final Pattern versionPattern;
    /**
     * Raw map that getFoundDirs returns as is. A versioned directory replaces a plain one, but a
     * plain one never replaces an existing entry, so with greeter installed at 2 the id maps to
     * greeter_2 whichever directory comes first.
     */
    private HashMap foundDirs;

    public SkillDirFilter(SkillManager skillManager) {
        skillRepository = skillManager;
        // find() needs no full-name match, and the greedy first group backs off to the last
        // underscore before digits: my_skill_12 gives id my_skill and revision 12.
        versionPattern = Pattern.compile("([_\\-\\w\\d]+)(_([0-9]+))");
        foundDirs = new HashMap();
    }

    public final Map getFoundDirs() {
        return foundDirs;
    }

    @Override
    public final boolean accept(File file) {
        boolean accepted = false;
        if (!file.isDirectory()) {
            return accepted;
        } else {
            // check whether directory name matches the "skill_revision" pattern
            // e.g. greeter_2
            Matcher matcher = versionPattern.matcher(file.getName());
            if (matcher.find()) {  // Skill directory with revision suffix
                String skillId = matcher.group(1);
                Integer revision = null;
                String revisionStr = matcher.group(3);
                try {
                    // A digit run past int range, such as greeter_99999999999, fails here and the
                    // directory is rejected.
                    revision = Integer.valueOf(revisionStr);
                } catch (NumberFormatException e) {
                    Object[] logArgs = new Object[]{revisionStr};
                    return accepted;
                }

                int installedRevision = skillRepository.getInstalledRevision(skillId);
                if (installedRevision == 0 || installedRevision != revision.intValue()) {
                    return accepted;
                }
                foundDirs.put(skillId, file);
            } else {
                // Skill dir with no suffix
                String dirName = file.getName();
                // A plain directory is kept for an installed skill, or for any name when
                // validation is skipped.
                if (skillRepository.getInstalledRevision(dirName) != 0 || skillRepository.skipValidation) {
                    if (!foundDirs.containsKey(dirName)) {
                        foundDirs.put(dirName, file);
                    }
                } else {
                    Object[] logArgs = new Object[]{dirName};
                    return false;
                }
            }
            accepted = true;
        }
        return accepted;
    }
}
