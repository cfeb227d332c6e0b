/*
 * Records which voice packages are installed and the file paths that belong to each one. The
 * record is an XML file kept in app-private storage, or at the root of external storage when the
 * ExternalInstalledPackagesFile setting is on. loadPackages parses that file once through
 * InstalledPackagesHandler into the static cache, and later calls reuse the map.
 * isPackageInstalled checks the voice config, then the package entry, then every listed file on
 * disk. savePackage updates the cache and rewrites the whole file from it.
 */
package com.belvaren.massistant.service.i.tts;

import android.content.Context;
import android.os.Environment;
import android.util.Xml;

import com.belvaren.massistant.util.AppSettings;
import com.belvaren.massistant.util.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

public final class InstalledPackages {

    /**
     * The path is built once, when the class loads, from the external storage directory at that
     * moment.
     */
    private static final String externalFilePath = Environment.getExternalStorageDirectory() + "/installed_packages.xml";

    /**
     * Maps a package name to a List of path strings. It stays null until the first load and after
     * that is never null.
     */
    private static Map cache;

    public static boolean isPackageInstalled(Context context, String name) {
        // check if voice config exists
        File subdirectory = StorageUtils.getSubdirectory(context, "voice");
        File voiceConfig = new File(subdirectory, "svoxconfig.txt");
        // Without the svoxconfig.txt file in the voice directory, no package counts as installed,
        // whatever the record says.
        if (subdirectory == null || !voiceConfig.exists()) {
            return false;
        }

        // check cache
        Map result = loadPackages(context);
        // A name with no entry, or with an empty or null file list, is reported as not installed.
        if (!result.containsKey(name)) {
            return false;
        }
        List files = (List) result.get(name);
        if (files == null || files.isEmpty()) {
            return false;
        }

        // check if all files exists
        Iterator iter = files.iterator();
        File f;
        // Each stored string is used directly as a File path, and the first path that does not
        // exist makes the result false.
        do
        {
            if (!iter.hasNext())
                break;
            String s = (String)iter.next();
            f = new File(s);
            if (!f.exists())
            {
                return false;
            }
        } while (true);
        return true;
    }

    public static void savePackage(Context context, String name, List contents) {
        // loadPackages returns the cache map itself, so this put changes the cache that is written
        // out below.
        Map map = loadPackages(context);
        map.put(name, contents);
        if (cache == null || cache.isEmpty()){
            return;
        }
        // If no stream can be opened, the change stays only in memory.
        OutputStream stream = openOutputStream(context);
        if (stream != null) {
            XmlSerializer xmlSerializer = Xml.newSerializer();
            try {
                // Writes a Packages root holding one Package per name, with a name attribute and
                // one File child per path in its path attribute; InstalledPackagesHandler reads
                // back the same layout.
                xmlSerializer.setOutput(stream, "UTF-8");
                xmlSerializer.startDocument("utf-8", true);
                xmlSerializer.startTag(null, "Packages");
                Set keys = cache.keySet();
                for (Iterator iterPackages = keys.iterator(); iterPackages.hasNext();) {
                    String packageName = (String)iterPackages.next();
                    xmlSerializer.startTag(null, "Package");
                    xmlSerializer.attribute(null, "name", packageName);
                    List packageFiles = (List)cache.get(packageName);
                    for (Iterator iterFiles = packageFiles.iterator(); iterFiles.hasNext();) {
                        String file = (String)iterFiles.next();
                        xmlSerializer.startTag(null, "File");
                        xmlSerializer.attribute(null, "path", file);
                        xmlSerializer.endTag(null, "File");
                    }

                    xmlSerializer.endTag(null, "Package");
                }
                xmlSerializer.endTag(null, "Packages");
                xmlSerializer.endDocument();
                xmlSerializer.flush();
                stream.close();
            }catch(Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Always returns a non-null map. A missing file, a parse error, or a document with no Packages
     * element all leave an empty HashMap, and that result is cached like any other.
     */
    private static Map loadPackages(Context context)
    {
        if (cache == null)
        {
            InputStream stream = openInputStream(context);
            if (stream != null)
            {
                try {
                    SAXParserFactory popFactory = SAXParserFactory.newInstance();
                    SAXParser popParser = popFactory.newSAXParser();
                    XMLReader xmlReader = popParser.getXMLReader();
                    // do not resolve external entities; ignored where the parser lacks these features
                    try {
                        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (Exception ignored) {
                    }
                    InstalledPackagesHandler packagesHandler = new InstalledPackagesHandler();
                    xmlReader.setContentHandler(packagesHandler);
                    xmlReader.parse(new InputSource(stream));
                    // The handler returns null when no Packages element was seen, and the check
                    // below then replaces it with an empty map.
                    cache = packagesHandler.getPackages();
                } catch(Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        stream.close();
                    } catch (Exception ignored) {
                    }
                }
                if (cache == null)
                    cache = new HashMap();
            } else
            {
                cache = new HashMap();
            }
        }
        return cache;
    }

    /**
     * On first use the file may not exist yet; the FileNotFoundException is printed and null is
     * returned, which loadPackages treats as an empty record.
     */
    private static InputStream openInputStream(Context context) {
        FileInputStream fileInuStream = null;
        if (AppSettings.getInstance(context).getBoolean("ExternalInstalledPackagesFile"))
            try {
                fileInuStream = new FileInputStream(externalFilePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        else
            try {
                fileInuStream = context.openFileInput("installed_packages.xml");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        return fileInuStream;
    }

    /**
     * Opening either target replaces any existing file with an empty one, so savePackage always
     * writes the complete cache.
     */
    private static OutputStream openOutputStream(Context context) {
        FileOutputStream fileOutuStream = null;
        if (AppSettings.getInstance(context).getBoolean("ExternalInstalledPackagesFile"))
            try {
                fileOutuStream = new FileOutputStream(externalFilePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        else
            try {
                fileOutuStream = context.openFileOutput("installed_packages.xml", Context.MODE_PRIVATE);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        return fileOutuStream;
    }
}
