package svox.common;

/**
 * Stands in for svox.common.Configuration of the SVOX text-to-speech library: holds the path of
 * the engine's static resources (the installed voices).
 */
public class Configuration {
    private String staticResourcePath;

    public String getStaticResourcePath() {
        return staticResourcePath;
    }

    public void setStaticResourcePath(String path) {
        staticResourcePath = path;
    }
}
