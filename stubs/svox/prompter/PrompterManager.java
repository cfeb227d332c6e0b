package svox.prompter;

import java.io.File;

/**
 * Stands in for svox.prompter.PrompterManager of the SVOX text-to-speech library: loads the engine
 * from its resource directory and makes prompters. The stand-in needs the directory to hold the
 * engine's config (svoxconfig.txt, written when a voice is installed).
 */
public final class PrompterManager {
    private static PrompterManager instance;

    private PrompterManager() {
    }

    public static synchronized PrompterManager getInstance() {
        if (instance == null) {
            instance = new PrompterManager();
        }
        return instance;
    }

    public static synchronized void destroyInstance() {
        instance = null;
    }

    public void initialize(String staticResourcePath) throws ResultCode {
        if (!new File(staticResourcePath, "svoxconfig.txt").exists()) {
            throw new ResultCode("no engine config in " + staticResourcePath);
        }
    }

    public PrompterInterface createPrompterInstance(String name) throws ResultCode {
        return new PrompterInterface();
    }

    public void destroyPrompterInstance(PrompterInterface prompter) throws ResultCode {
        prompter.abort();
    }
}
