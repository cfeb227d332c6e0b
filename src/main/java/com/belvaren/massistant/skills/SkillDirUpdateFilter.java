/*
 * Accepts all non-directories and every directory that is not the current copy of an installed
 * skill. A versioned directory is rejected only when its suffix equals SkillManager's nonzero
 * installed revision. A plain directory of an installed or validation-skipped skill is accepted
 * only when a sibling named id_revision exists.
 */
package com.belvaren.massistant.skills;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SkillDirUpdateFilter implements FileFilter {
    private SkillManager skillRepository;
    private final Pattern versionPattern;

    public SkillDirUpdateFilter(SkillManager skillManager) {
        skillRepository = skillManager;
        versionPattern = Pattern.compile("([_\\-\\w\\d]+)(_([0-9]+))");
    }

    @Override
    public final boolean accept(File file) {
        boolean accepted = true;
        if (file.isDirectory()) {
            Matcher matcher = this.versionPattern.matcher(file.getName());
            if (matcher.find()) {
                String skillId = matcher.group(1);
                Integer revision = null;
                String revisionStr = matcher.group(3);

                try {
                    revision = Integer.valueOf(revisionStr);
                } catch (NumberFormatException e) {
                    Object[] logArgs = new Object[]{revisionStr};
                    // A revision suffix beyond int range is accepted rather than rejected.
                    return accepted;
                }

                int matchedRevision = this.skillRepository.getInstalledRevision(skillId);
                // With greeter installed at 2, greeter_2 is rejected while greeter_1 and greeter_3
                // are accepted.
                if (matchedRevision != 0 && matchedRevision == revision.intValue()) {
                    return false;
                } else {
                    return accepted;
                }
            }

            String dirName = file.getName();
            int installedRevision = this.skillRepository.getInstalledRevision(dirName);
            if (!(installedRevision == 0 && !this.skillRepository.skipValidation)) {
                // With skipped validation and no installed revision, the sibling looked for is
                // id_0, e.g. greeter_0.
                String newDirName = String.format("%s_%d", dirName, Integer.valueOf(installedRevision));
                File siblingDir = new File(file.getParentFile(), newDirName);
                if (!siblingDir.exists() || !siblingDir.isDirectory()) {
                    return false;
                } else {
                    return accepted;
                }
            } else {
                Object[] logArgs = new Object[]{dirName};
                return accepted;
            }
        } else {
            return accepted;
        }
    }
}
