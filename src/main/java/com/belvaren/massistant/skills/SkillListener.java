/*
 * Callback contract for a start signal, an error message and a skill-ready report that carries an
 * exception.
 */
package com.belvaren.massistant.skills;

import com.belvaren.massistant.skills.error.SkillException;

public interface SkillListener {
    void onStart2();

    void onError(String error);

    void onSkillReady(String phrase, String skillName, SkillException exception);
}
