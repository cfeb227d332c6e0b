/*
 * Keeps a catalogue of animation types and one resource bundle on disk, with an XML index file at
 * filePath and content under a working directory. The factories parse that index with
 * AnimationTypesXmlHandler, which fills the installed and pending maps directly, after reading
 * optional regions.xml and resources.xml files that sit beside the index. Updates are staged:
 * addPendingAnimationType and addPendingResources set content aside, and commitPending renames the
 * staged files into place, installs the resources archive and rewrites the index through save.
 * Sound handling goes to a SoundEffects loader chosen at construction and refreshed when resources
 * are installed.
 */
package com.belvaren.massistant.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Xml;

import com.belvaren.massistant.animation.config.AnimationListItem;
import com.belvaren.massistant.animation.sound.SoundEffects;
import com.belvaren.massistant.view.AnimationTypeEntry;
import com.belvaren.sdk.monetization.ZipUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

public class AnimationTypeSet extends Animatable implements AnimationFrame {

    /**
     * Shared by every instance and by the static copyFile, for zip extraction and stream copying.
     */
    private static final ZipUtils fileUtils = new ZipUtils();
    static final String TAG = AnimationTypeSet.class.getSimpleName();
    /**
     * Installed resources; save writes its versionCode as the Resources element, and
     * getResourcesVersion returns it.
     */
    ResourceSet resources;
    /**
     * Set once an archive has been moved to resources.zip in the directory; commitPending clears
     * it after installing that archive.
     */
    ResourceSet pendingResources;
    /**
     * Installed types keyed by type id. The XML handler writes into it directly, so it must exist
     * before any parse.
     */
    protected Map animationTypes;
    /**
     * Staged types keyed by id, whose '<id>_new' content has not yet been renamed into place.
     */
    Map pendingAnimationTypes;
    private String key;
    private String filePath;
    private String directory;
    private SoundEffects loader;

    /**
     * Both maps are created first, so parsing and lookups never meet a null map; the directory is
     * created if it is missing.
     */
    private AnimationTypeSet(String filePath, String directory) {
        this.animationTypes = new HashMap();
        this.pendingAnimationTypes = new HashMap();
        this.filePath = filePath;
        this.directory = directory;
        this.ensureDirectory();
    }

    /**
     * Order matters: regions and resources load from files next to filePath, then the index
     * stream, then the sound loader. Resources come before the index because the handler only
     * records a Resources versionCode on an existing ResourceSet. Failures in the first three
     * steps are swallowed, so a partly loaded set is still returned. The loader step runs outside
     * any try.
     */
    private AnimationTypeSet(Context context, String filePath, InputStream inputStream, String key, String directory,
            boolean fromAssets, boolean fallbackToAssets) {
        this(filePath, directory);
        this.key = key;
        try {
            String regionsPath = this.getRegionsXmlPath();
            this.loadRegions(regionsPath);
        } catch (Exception exc) {
            // the regions file is optional
        }

        try {
            String resPath = this.getResourcesXmlPath();
            this.loadResources(resPath);
        } catch (Exception exc) {
            // the resources file is optional
        }

        if (inputStream != null) {
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();
                XMLReader reader = parser.getXMLReader();
                // The handler puts each finished type straight into this instance's maps, so
                // entries read before a parse error remain.
                reader.setContentHandler(new AnimationTypesXmlHandler(this, (byte) 0));
                reader.parse(new InputSource(inputStream));
            } catch (Exception exc) {
                // keep whatever animation types were parsed so far
            }
        }

        // Asset-backed sets always take sounds from assets. File-backed sets look in the index's
        // parent and in the working directory, and fall back to assets only when asked; otherwise
        // loader may stay null, which later calls check for.
        if (fromAssets) {
            loader = SoundEffects.createFromAssets(context);
        } else {
            loader = SoundEffects.createFromDirectory(this.getParentDirectory(), directory, context);
            if (loader == null) {
                if (fallbackToAssets) {
                    loader = SoundEffects.createFromAssets(context);
                }
            }
        }
    }

    public static AnimationTypeSet create(String filePath, String directory) {
        return new AnimationTypeSet(filePath, directory);
    }

    /**
     * Any failure, including a missing asset, gives null. The stream is closed here once the
     * constructor has read it.
     */
    public static AnimationTypeSet openFromAssets(Context context, String assetPath, String filePath,
            String directory, String key, boolean fallbackToAssets) {

        InputStream in = null;
        AnimationTypeSet set;
        try {
            in = context.getAssets().open(assetPath);
            set = new AnimationTypeSet(context, filePath, in, key, directory, true, fallbackToAssets);
            return set;
        } catch (Exception exc) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // swallow
                }
            }
        }
    }

    /**
     * Same as openFromAssets, but the index is read from filePath itself, so save writes back to
     * the file it came from.
     */
    public static AnimationTypeSet openFromFile(Context context, String filePath, String directory, String key,
            boolean fallbackToAssets) {

        BufferedInputStream in = null;
        AnimationTypeSet set;
        try {
            in = new BufferedInputStream(new FileInputStream(filePath));
            set = new AnimationTypeSet(context, filePath, in, key, directory, false, fallbackToAssets);
            return set;
        } catch (Exception exc) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // swallow
                }
            }
        }
    }

    /**
     * Returns a copy of the installed types only. Pending types are left out, and later changes to
     * the map do not show in the list.
     */
    public final List getAnimationTypeList() {
        return new ArrayList(this.animationTypes.values());
    }

    /**
     * Rewrites the whole index: installed types, then pending types, then the two resource version
     * markers, with each type followed by its AnimationList children. Any exception during writing
     * is dropped silently.
     */
    private void save() {
        if (this.filePath == null) {
            // a null path fails below when the file is opened
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(this.filePath);
        } catch (FileNotFoundException fnf) {
            return;
        }

        XmlSerializer serializer = Xml.newSerializer();
        try {
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("utf-8", true);
            serializer.startTag(null, "AnimationTypes");

            if (this.animationTypes != null && !this.animationTypes.isEmpty()) {
                Collection types = this.animationTypes.values();
                Iterator itr = types.iterator();
                while (itr.hasNext()) {
                    AnimationTypeEntry type = (AnimationTypeEntry) itr.next();
                    serializer.startTag(null, "AnimationType");
                    serializer.attribute(null, "name", type.getId());
                    serializer.attribute(null, "versionCode", type.getVersionCode());
                    serializer.attribute(null, "size", type.getSize());
                    // Locations are written as names that the handler maps back, e.g. 1 becomes
                    // "external".
                    String location = AnimationTypeSet.locationName(type.getLocation());
                    serializer.attribute(null, "location", location);

                    if (type.getAttachments() != null) {
                        Iterator listIter = type.getAttachments().iterator();
                        AnimationListItem list = null;
                        while (listIter.hasNext()) {
                            list = (AnimationListItem) listIter.next();

                            serializer.startTag(null, "AnimationList");
                            String name = list.getName();
                            serializer.attribute(null, "name", name);
                            int count = list.getCount();
                            serializer.attribute(null, "count", Integer.toString(count));
                            serializer.endTag(null, "AnimationList");
                        }
                    }

                    serializer.endTag(null, "AnimationType");
                }
            }

            // Pending types get their own element, so a reload puts them back into the pending map
            // rather than the installed one.
            if (this.pendingAnimationTypes != null && !this.pendingAnimationTypes.isEmpty()) {
                Collection types = this.pendingAnimationTypes.values();
                Iterator itr = types.iterator();
                while (itr.hasNext()) {
                    AnimationTypeEntry type = (AnimationTypeEntry) itr.next();
                    serializer.startTag(null, "PendingAnimationType");
                    serializer.attribute(null, "name", type.getId());
                    serializer.attribute(null, "versionCode", type.getVersionCode());
                    serializer.attribute(null, "size", type.getSize());
                    String location = AnimationTypeSet.locationName(type.getLocation());
                    serializer.attribute(null, "location", location);

                    if (type.getAttachments() != null) {
                        Iterator listIter = type.getAttachments().iterator();
                        AnimationListItem list = null;
                        while (listIter.hasNext()) {
                            list = (AnimationListItem) listIter.next();

                            serializer.startTag(null, "AnimationList");
                            String name = list.getName();
                            serializer.attribute(null, "name", name);
                            int count = list.getCount();
                            serializer.attribute(null, "count", Integer.toString(count));
                            serializer.endTag(null, "AnimationList");
                        }
                    }

                    serializer.endTag(null, "PendingAnimationType");
                }
            }

            // A ResourceSet without a versionCode is not recorded, so after a reload
            // getResourcesVersion gives null.
            if (this.resources != null && this.resources.versionCode != null) {
                serializer.startTag(null, "Resources");
                serializer.attribute(null, "versionCode", this.resources.versionCode);
                serializer.endTag(null, "Resources");
            }

            if (this.pendingResources != null && this.pendingResources.versionCode != null) {
                serializer.startTag(null, "PendingResources");
                serializer.attribute(null, "versionCode", this.pendingResources.versionCode);
                serializer.endTag(null, "PendingResources");
            }

            serializer.endTag(null, "AnimationTypes");
            serializer.endDocument();
            serializer.flush();
            out.close();
        } catch (Exception exc) {
            String excMessage = exc.getMessage();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                // swallow
            }
        }
    }

    /**
     * Inverse of the location parsing in AnimationTypesXmlHandler. Any location other than 0 or 1
     * gives null.
     */
    private static String locationName(int location) {
        String name = null;
        switch (location) {
            case 0:
                name = "assets";
                break;
            case 1:
                name = "external";
                break;
        }
        return name;
    }

    /**
     * True if the id is either installed or staged.
     */
    public final boolean hasAnimationType(String type) {
        return this.animationTypes != null && this.animationTypes.containsKey(type)
                || this.pendingAnimationTypes != null && this.pendingAnimationTypes.containsKey(type);
    }

    /**
     * An installed entry wins over a staged one with the same id, so during an update the current
     * entry is returned.
     */
    public final AnimationTypeEntry getAnimationType(String animType) {
        AnimationTypeEntry type = null;
        if (this.animationTypes != null) {
            type = (AnimationTypeEntry) this.animationTypes.get(animType);
        }

        if (type == null && this.pendingAnimationTypes != null) {
            type = (AnimationTypeEntry) this.pendingAnimationTypes.get(animType);
        }

        return type;
    }

    public final String getKey() {
        return this.key;
    }

    public final String getDirectory() {
        return this.directory;
    }

    /**
     * Marks the type as external, extracts its zip with the '<id>_new' name that commitPending
     * later looks for, and stages the entry only if extraction succeeded. A null zipPath counts as
     * success and just stages the entry. The index is saved at once so the staging is kept on
     * disk. Without a directory nothing happens.
     */
    public final synchronized void addPendingAnimationType(AnimationTypeEntry type, String zipPath) {
        if (this.directory == null) {
            // nowhere to extract the animation to
            return;
        } else {
            // Set before extraction, so the caller's entry is marked external even when extraction
            // fails and the entry is not stored.
            type.setLocation(1);
            boolean unzipped = true;
            if (zipPath != null) {
                unzipped = AnimationTypeSet.fileUtils.extractZipWithPrefix(zipPath, this.directory, type.getId(),
                        String.format("%s_new", type.getId()));
            }

            if (unzipped) {
                this.pendingAnimationTypes.put(type.getId(), type);
                this.save();
            }
        }
    }

    /**
     * For each pending type, '<id>' is renamed to '<id>_old', '<id>_new' to '<id>', and '<id>_old'
     * is then deleted. The for loop's update clause moves the entry into the installed map,
     * replacing any entry with the same id. Rename results are not checked. After that, a staged
     * resources.zip is installed and deleted, and the index is saved.
     */
    public final synchronized void commitPending(Context context) {
        Object pendingTypes = this.pendingAnimationTypes.values();
        AnimationTypeEntry type;
        for (Iterator itr = ((Collection) pendingTypes).iterator(); itr.hasNext();
                this.animationTypes.put(type.getId(), type)) {
            type = (AnimationTypeEntry) itr.next();

            String zipFile = type.getId();
            File src = new File(this.directory, zipFile);
            if (src.exists()) {
                File dest = new File(this.directory, String.format("%s_old", zipFile));
                src.renameTo(dest);
            }

            zipFile = type.getId();
            src = new File(this.directory, String.format("%s_new", zipFile));
            if (src.exists()) {
                src.renameTo(new File(this.directory, zipFile));
            }

            this.removeFile(String.format("%s_old", type.getId()));
        }

        // Cleared only after the loop, so the iterator over its values stays valid.
        this.pendingAnimationTypes.clear();
        if (this.pendingResources != null) {
            File archive = new File(this.directory, "resources.zip");
            this.installResources(context, this.pendingResources.versionCode, archive.getAbsolutePath());
            archive.delete();
            this.pendingResources = null;
        }

        this.save();
    }

    /**
     * A missing file counts as removed, so only a failed delete gives false.
     */
    private boolean removeFile(String filename) {
        boolean removed = true;
        File file = new File(this.directory, filename);
        if (file.exists()) {
            file = new File(this.directory, filename);
            removed = deleteRecursively(file);
        }

        return removed;
    }

    /**
     * Deletes children depth-first and stops at the first child that cannot be deleted, leaving
     * it, its later siblings and the parent in place; File.delete only removes a directory once it
     * is empty.
     */
    private static boolean deleteRecursively(File top) {
        boolean okay = true;
        if (top.isDirectory()) {
            File[] files = top.listFiles();
            int count = files.length;
            for (int index = 0; index < count; ++index) {
                File file = files[index];
                if (!deleteRecursively(file)) {
                    okay = false;
                    return okay;
                }
            }
        }

        okay = top.delete();
        return okay;
    }

    /**
     * Deletes each installed type's folder, the resources.xml beside the index together with the
     * background image, and the loader's sounds. The maps and the index file are left as they are.
     */
    public final synchronized void commit() {
        Iterator itr = this.animationTypes.keySet().iterator();

        while (itr.hasNext()) {
            String path = (String) itr.next();
            this.removeFile(path);
        }

        if (this.resources != null) {
            String resourcesPath = this.getResourcesXmlPath();
            this.resources.deleteFiles(resourcesPath);
        }

        if (this.loader != null) {
            this.loader.clearSounds();
        }

    }

    public final void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public final String getFilePath() {
        return this.filePath;
    }

    /**
     * Creates the new directory if needed; files already in the old directory stay where they are.
     */
    public final void setDirectory(String directory) {
        this.directory = directory;
        this.ensureDirectory();
    }

    private void ensureDirectory() {
        if (this.directory != null) {
            File dir = new File(this.directory);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

    }

    /**
     * The temp archive is moved, not copied, to resources.zip in the directory, where
     * commitPending expects it. If the rename fails, for example across file systems, nothing is
     * staged.
     */
    public final synchronized void addPendingResources(String versionCode, String tmpPath) {
        File updatedRes = new File(tmpPath);
        boolean moved = updatedRes.renameTo(new File(this.directory, "resources.zip"));
        if (moved) {
            this.pendingResources = new ResourceSet(this, versionCode);
        }
    }

    /**
     * Deletes the current resources.xml and background, then unpacks the archive into the working
     * directory. The new ResourceSet is created before loading, so loadResources fills it rather
     * than making another. Sounds are then refreshed, using a loader from assets if none exists.
     */
    private synchronized void installResources(Context context, String versionCode, String archive) {
        if (this.resources != null) {
            String resourcesPath = this.getResourcesXmlPath();
            this.resources.deleteFiles(resourcesPath);
        }

        boolean extracted = AnimationTypeSet.fileUtils.extractZip(archive, this.directory);
        if (!extracted) {
            // the archive could not be extracted; current resources stay
        } else {
            String targetPath = this.getResourcesXmlPath();
            this.resources = new ResourceSet(this, versionCode);
            ResourceSet updatedRes = this.resources;
            // The archive unpacks into the working directory, but the live XML files sit beside
            // the index. Each one is therefore copied across, and the extracted copy is deleted.
            String extractedPath = String.format("%s/resources.xml", this.directory);
            boolean copied = copyFile(extractedPath, targetPath);
            if (!copied) {
                // no resources file in the archive
            } else {
                (new File(extractedPath)).delete();

                try {
                    // updatedRes.owner is this set, so this is the same as this.loadResources.
                    updatedRes.owner.loadResources(targetPath);
                } catch (Exception exc) {
                    // keep going without the new resources
                }
            }

            targetPath = this.getRegionsXmlPath();
            extractedPath = String.format("%s/regions.xml", this.directory);
            copied = copyFile(extractedPath, targetPath);
            if (!copied) {
                // no regions file in the archive
            } else {
                (new File(extractedPath)).delete();

                try {
                    this.loadRegions(targetPath);
                } catch (Exception exc) {
                    // keep going without the new regions
                }
            }

            if (this.loader == null) {
                this.loader = SoundEffects.createFromAssets(context);
            }

            this.loader.updateSounds(context, this.directory, this.getParentDirectory());
        }
    }

    private String getResourcesXmlPath() {
        return String.format("%s/resources.xml", this.getParentDirectory());
    }

    private String getRegionsXmlPath() {
        return String.format("%s/regions.xml", this.getParentDirectory());
    }

    /**
     * Throws NullPointerException when filePath is null or has no parent, e.g. a bare "index.xml"
     * has none.
     */
    private String getParentDirectory() {
        File file = new File(this.filePath);
        File parent = file.getParentFile();
        return parent.getAbsolutePath();
    }

    /**
     * Replaces the inherited regions field with the map that the handler builds. The stream is
     * closed even if parsing fails.
     */
    private void loadRegions(String filePath) throws IOException, ParserConfigurationException, SAXException {
        FileInputStream in = new FileInputStream(filePath);
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            RegionsXmlHandler handler = new RegionsXmlHandler((byte) 0);
            parser.parse(new InputSource(in), handler);
            this.regions = handler.regions;
        } finally {
            in.close();
        }
    }

    /**
     * Copies srcPath to dstPath and creates the destination's parent folders. Returns false when
     * the source is missing or the copy throws, and true otherwise; both streams are closed either
     * way. On success, the labelled break skips the failure return.
     */
    public static boolean copyFile(String srcPath, String dstPath) {
        File src = new File(srcPath);
        if (!src.exists()) {
            return false;
        } else {
            File dest = new File(dstPath);
            boolean parentPresent = dest.getParentFile().exists();
            if (!parentPresent) {
                dest.getParentFile().mkdirs();
            }

            InputStream srcStream = null;
            Object destStream = null;

            boolean result;
            copy: {
                try {
                    srcStream = new FileInputStream(src);
                    destStream = new FileOutputStream(dest);
                    fileUtils.copyStream((InputStream) srcStream, (OutputStream) destStream);
                    break copy;
                } catch (Exception e) {
                    result = false;
                } finally {
                    if (srcStream != null) {
                        try {
                            ((InputStream) srcStream).close();
                        } catch (IOException e) {
                            ;
                        }
                    }

                    if (destStream != null) {
                        try {
                            ((OutputStream) destStream).close();
                        } catch (IOException e) {
                            ;
                        }
                    }

                }

                return result;
            }

            result = true;
            return result;
        }
    }

    /**
     * Creates a ResourceSet without a version on first use and fills only its background;
     * versionCode comes from the index or from installResources. Background image paths resolve
     * against the working directory.
     */
    private void loadResources(String filePath) throws IOException, ParserConfigurationException, SAXException {
        if (this.resources == null) {
            this.resources = new ResourceSet(this);
        }

        ResourceSet res = this.resources;
        FileInputStream in = new FileInputStream(filePath);
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            ResourcesXmlHandler handler = new ResourcesXmlHandler(this, this.directory);
            parser.parse(new InputSource(in), handler);
            res.background = handler.background;
        } finally {
            in.close();
        }
    }

    public final String getResourcesVersion() {
        return this.resources == null ? null : this.resources.versionCode;
    }

    /**
     * Decodes the image from disk on every call; gives null when no resources file set a
     * background.
     */
    @Override
    public final Bitmap getBitmap() {
        return this.resources != null && this.resources.background != null
                ? this.resources.background.loadBackgroundBitmap() : null;
    }

    @Override
    public final String getBackgroundPath() {
        return this.resources != null && this.resources.background != null ? this.resources.background
                .getBackgroundPath() : null;
    }

    /**
     * Adds up the size attribute of installed types only. Sizes that are missing or not numbers
     * throw NumberFormatException and are skipped; e.g. "100", "abc" and "250" give 350.
     */
    public final long getTotalSize() {
        long total = 0L;

        AnimationTypeEntry type;
        for (Iterator itr = this.animationTypes.values().iterator(); itr.hasNext();) {
            type = (AnimationTypeEntry) itr.next();

            try {
                total += Long.parseLong(type.getSize());
            } catch (NumberFormatException e) {
                // sizes that are not numbers are not counted
            }
        }

        return total;
    }

    /**
     * Each of these three methods forwards to the loader only when one was created.
     */
    public final void pauseBackground(Context context) {
        if (this.loader != null) {
            this.loader.register(context);
        }

    }

    public final void resumeBackground(Context context) {
        if (this.loader != null) {
            this.loader.stop(context);
        }

    }

    public final void stopBackground(Context context) {
        if (this.loader != null) {
            this.loader.release(context);
        }

    }
}
