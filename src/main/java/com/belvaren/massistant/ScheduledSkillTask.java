/*
 * Blocking scheduled task that selects the given skill through Main.selectSkill when it runs.
 */
package com.belvaren.massistant;

import com.belvaren.massistant.skills.SkillBase;

final class ScheduledSkillTask extends SchedulableTask
{
    private Main main;
    
    private SkillBase skill;

    ScheduledSkillTask(Main main, SkillBase skill)
    {
        super(true);

        this.main = main;
        this.skill = skill;
    }
    
    @Override
    public final void run()
    {
        Main.selectSkill(main, skill);
    }
}
