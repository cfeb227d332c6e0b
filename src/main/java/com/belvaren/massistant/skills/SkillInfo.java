/*
 * Value holder for one remote skill entry, as built by SkillUpdater.parseSkills: id, download URL
 * and revision, with getters only.
 */
package com.belvaren.massistant.skills;

import com.common.util.ArrayChecks;

final class SkillInfo {
    private String skillId;
    private String downloadUrl;
    private int revision;

    public SkillInfo(String skillId, String downloadUrl, int revision) {
        // Only the id is checked. The URL and revision are stored as given, so a null URL or a
        // negative revision passes.
        if (ArrayChecks.isEmpty(skillId)) {
            throw new IllegalArgumentException("skill id empty or null");
        } else {
            this.skillId = skillId;
            this.downloadUrl = downloadUrl;
            this.revision = revision;
        }
    }

    public final String getSkillId() {
        return skillId;
    }

    public final String getDownloadUrl() {
        return downloadUrl;
    }

    public final int getRevision() {
        return revision;
    }
}
