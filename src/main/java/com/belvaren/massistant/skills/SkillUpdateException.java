/*
 * Message-less checked exception that SkillUpdater throws and catches to end an update run.
 */
package com.belvaren.massistant.skills;

final class SkillUpdateException extends Exception {
    public SkillUpdateException() {
    }
}
