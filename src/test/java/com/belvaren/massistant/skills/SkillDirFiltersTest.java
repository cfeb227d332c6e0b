package com.belvaren.massistant.skills;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/** Which folders of the skills folder load (SkillDirFilter) and which cleanup deletes (SkillDirUpdateFilter). */
@RunWith(RobolectricTestRunner.class)
public class SkillDirFiltersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private File root;
    private SkillManager manager;

    @Before
    public void installTwoSkills() throws Exception {
        TestSkills.resetSingletons();
        root = TestSkills.root(context);
        manager = SkillManager.getInstance(context);
        // installed: hello at revision 1, my_skill_2 (an id ending in _digits) at revision 1
        TestSkills.zip(new File(root, "hello.zip"), "hello", "<Skill/>");
        TestSkills.zip(new File(root, "my_skill_2.zip"), "my_skill_2", "<Skill/>");
        manager.updateSkills();
        for (String name : new String[] {"hello_2", "hello", "other", "my_skill_2_0"}) {
            new File(root, name).mkdirs();
        }
        new File(root, "stale.zip").createNewFile();
    }

    @Test
    public void onlyTheInstalledRevisionLoads() {
        SkillDirFilter filter = new SkillDirFilter(manager);
        root.listFiles(filter);
        Map<String, File> expected = new HashMap<String, File>();
        expected.put("hello", new File(root, "hello_1"));
        expected.put("my_skill_2", new File(root, "my_skill_2_1"));
        assertEquals(expected, filter.getFoundDirs());

        manager.skipValidation = true;
        filter = new SkillDirFilter(manager);
        root.listFiles(filter);
        expected.put("other", new File(root, "other"));
        assertEquals(expected, filter.getFoundDirs());
    }

    @Test
    public void cleanupTakesAllButTheInstalledRevision() {
        assertEquals(new TreeSet<String>(Arrays.asList("hello", "hello_2", "my_skill_2_0", "other", "stale.zip")),
                names(root.listFiles(new SkillDirUpdateFilter(manager))));

        // with validation skipped a plain folder of a skill never installed stays
        manager.skipValidation = true;
        assertEquals(new TreeSet<String>(Arrays.asList("hello", "hello_2", "my_skill_2_0", "stale.zip")),
                names(root.listFiles(new SkillDirUpdateFilter(manager))));
    }

    private static TreeSet<String> names(File[] files) {
        TreeSet<String> names = new TreeSet<String>();
        for (File file : files) {
            names.add(file.getName());
        }
        return names;
    }
}
