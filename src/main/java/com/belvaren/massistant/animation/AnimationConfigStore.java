/*
 * Tracks animation type sets by configuration id and persists an XML index of id and config file
 * path. The constructor rebuilds the map by SAX-parsing that index with AnimationConfigXmlHandler,
 * which writes straight into the package-visible configurations map. Each put or remove of an id
 * other than -1 rewrites the whole index through save. Per-id paths come from getConfigDir, under
 * the app's files dir, and getAnimationDir, under StorageUtils' storage dir. create builds a set
 * from the bundled asset and load reads one from those paths; neither adds it to the map.
 */
package com.belvaren.massistant.animation;

import android.content.Context;
import android.util.Xml;

import com.belvaren.massistant.service.profile.AssistantSettings;
import com.belvaren.massistant.util.StorageUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

/**
 * Keeps configuration id to AnimationTypeSet in memory and saves an index of ids and config paths to
 * fileName. Id -1 is memory-only: it gets no paths and is never saved.
 */
public class AnimationConfigStore {
    static final String TAG = AnimationConfigStore.class.getSimpleName();
    private final String fileName;
    final Context context;
    /**
     * Raw map keyed by boxed Long; get, put and remove autobox their long argument, so keys stay
     * Long and match the ones the handler inserts.
     */
    final Map configurations = new HashMap();
    AssistantSettings resourceProvider;

    public AnimationConfigStore(final Context context, final String fileName, final AssistantSettings resourceProvider) {
        if (fileName == null) throw new IllegalArgumentException("fileName can't be null");
        if (context == null) throw new IllegalArgumentException("context can't be null");
        this.fileName = fileName;
        this.context = context;
        this.resourceProvider = resourceProvider;
        // With no index file the map starts empty. Parse errors are caught, so the map keeps
        // whatever entries were added before the failure.
        if (new File(fileName).exists())
            try {
                BufferedInputStream fis = new BufferedInputStream(new FileInputStream(this.fileName));
                try {
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    // The byte argument only selects the package-visible constructor.
                    AnimationConfigXmlHandler handler = new AnimationConfigXmlHandler(this, (byte) 0);
                    xr.setContentHandler(handler);
                    xr.parse(new InputSource(fis));
                } finally {
                    fis.close();
                }
            } catch (Exception e) {
                String message = "unable to load animation configuration set:" + this.fileName;
            }
    }

    public final AnimationTypeSet get(long id) {
        return (AnimationTypeSet) configurations.get(id);
    }

    /**
     * For saved ids the set's file path and directory are overwritten with this store's per-id
     * paths, so the index always records getConfigDir(id). A second put for the same id replaces
     * the first.
     */
    public final void put(long id, AnimationTypeSet set) {
        if (id != -1) {
            set.setFilePath(getConfigDir(id));
            set.setDirectory(getAnimationDir(id));
        }
        configurations.put(id, set);
        if (id != -1)
            save();
    }

    public final AnimationTypeSet remove(long id) {
        AnimationTypeSet removed = (AnimationTypeSet) configurations.remove(id);
        if (id != -1) {
            if (removed != null) {
                // The set is committed before its config file is deleted. The index is rewritten
                // even when no entry existed for the id.
                removed.commit();
                new File(removed.getFilePath()).delete();
            } else {
            }
            save();
        }
        return removed;
    }

    public final AnimationTypeSet create(final long id) {
        // The id only chooses where the new set's files go; its content comes from the bundled
        // asset.
        return AnimationTypeSet.openFromAssets(context, "spoony/animationTypes.xml", getConfigDir(id), getAnimationDir(id), "spoony", resourceProvider.getResourceSet(context));
    }

    public final AnimationTypeSet load(final long id) {
        return AnimationTypeSet.create(getConfigDir(id), getAnimationDir(id));
    }

    private final String getConfigDir(long id) {
        // Returns a file path, not a folder: for id 7 it is <filesDir>/7/animationTypes.xml, and
        // the 7 folder is created as a side effect.
        File file = new File(context.getFilesDir(), String.valueOf(id));
        if (!file.exists())
            file.mkdirs();
        File cfgfile = new File(file, "/" + "animationTypes.xml");
        return cfgfile.getAbsolutePath();
    }

    public final String getAnimationDir(long id) {
        File dir = StorageUtils.getStorageDir(context, null);
        // Yields <storage>/animations/<id>, or null when StorageUtils returns no directory;
        // nothing is created here.
        return dir != null ? dir.getAbsolutePath() + "/animations/" + String.valueOf(id) : null;
    }

    /**
     * Writes one Configuration element per id except -1, each with the id and the set's file path;
     * the file is replaced, not appended to.
     */
    private synchronized void save() {
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(fileName));
        } catch (FileNotFoundException e1) {
            String message = "unable to open file: " + fileName;
        }
        XmlSerializer serializer = Xml.newSerializer();
        try {
            serializer.setOutput(bos, "UTF-8");
            serializer.startDocument("utf-8", true);
            serializer.startTag(null, "AnimationConfigSet");
            // HashMap order, so entries in the file are not sorted by id.
            Iterator iterator = configurations.keySet().iterator();
            while (iterator.hasNext()) {
                long id = ((Long) iterator.next()).longValue();
                if (id != -1) {
                    serializer.startTag(null, "Configuration");
                    serializer.attribute(null, "ConfigurationId", Long.toString(id));
                    serializer.attribute(null, "AnimationTypeSetPath", ((AnimationTypeSet) configurations.get(id)).getFilePath());
                    serializer.endTag(null, "Configuration");
                }
            }
            serializer.endTag(null, "AnimationConfigSet");
            serializer.endDocument();
            bos.close();
        } catch (Exception e) {
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public final Set getIds() {
        // Returns the live key set, so later changes show through it and an id of -1 is included
        // if one was put.
        return configurations.keySet();
    }
}
