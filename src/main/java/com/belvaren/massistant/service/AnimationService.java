/*
 * Manages the assistant's animation configurations: a config store, a cache of AnimationLibrary
 * objects keyed by config id, and the library currently shown. onCreate builds the pushes,
 * settings and config store. It then runs refreshCurrentAnimation, which checks that the active
 * config's files are on disk and falls back to the temporary id -1 when they are not, and only
 * after that starts the pushes. Later calls switch, remove or migrate configs, build download
 * sessions and requests from the attribute names, and tell registered listeners when the current
 * animation changes. Property calls whose keys carry a push prefix are routed to the matching push
 * object.
 */
package com.belvaren.massistant.service;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;

import com.a.a.c;
import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.animation.AnimationCode;
import com.belvaren.massistant.animation.AnimationConfigStore;
import com.belvaren.massistant.animation.AnimationLibrary;
import com.belvaren.massistant.animation.AnimationLoader;
import com.belvaren.massistant.animation.AnimationTypeSet;
import com.belvaren.massistant.animation.config.AnimationInfo;
import com.belvaren.massistant.animation.config.AnimationRequest;
import com.belvaren.massistant.animation.config.ResourceVersion;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.push.AllAnimationsPush;
import com.belvaren.massistant.push.AnimationPush;
import com.belvaren.massistant.push.NoAssistantPush;
import com.belvaren.massistant.push.NoSuitePush;
import com.belvaren.massistant.push.Push;
import com.belvaren.massistant.service.download.AnimationDownloadTask;
import com.belvaren.massistant.service.download.Downloader;
import com.belvaren.massistant.service.download.ServiceType;
import com.belvaren.massistant.service.download.SessionCallbacks;
import com.belvaren.massistant.service.profile.AssistantSettings;
import com.belvaren.massistant.service.settings.SettingsListener;
import com.belvaren.massistant.view.AnimationTypeEntry;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AnimationService extends ServiceAdapter implements SettingsListener {
    final static String logTag = AnimationService.class.getSimpleName();

    /**
     * Loader for the attribute definitions asset. Every prepareAnimation call replaces it, and
     * isAnimationComplete and buildAttributeList read their list of animation names from it.
     */
    AnimationLoader attributeSet;
    AnimationConfigStore configSet;

	/**
	 * Library returned by getCurrentAnimation and passed to change listeners; prepareAnimation and
	 * switchAnimation set it.
	 */
	AnimationLibrary currentAnimation;
	/**
	 * Libraries keyed by the boxed Long config id. prepareAnimation adds entries, switchAnimation
	 * reads them, and removeAnimation and migrateTemporary remove them.
	 */
	final Map animationCache = new HashMap();

	/**
	 * Copy-on-write lists let listeners be added or removed while notifyListeners is iterating;
	 * each pass works on the snapshot taken when it began.
	 */
	private final CopyOnWriteArrayList animationListeners = new CopyOnWriteArrayList<AnimationChangeListener>();
	private final CopyOnWriteArrayList configListeners = new CopyOnWriteArrayList<AnimationDataListener>();

	AssistantSettings settings;


	AllAnimationsPush allAnimationsPush;
    private AnimationPush animationPush;
    private NoAssistantPush noAssistantPush;
    private NoSuitePush noSuitePush;

    /**
     * One callback object is shared by every download task that createSession creates.
     */
    private SessionCallbacks sessionCallback = new AnimationSessionCallback(this);

	public AnimationService(MAssistantService service) {
		super(service);

        // Cancels the notifications with ids 4 and 3 at construction; if no NotificationManager is
        // returned, this step is skipped.
        NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(4);
            notificationManager.cancel(3);
        }
	}

    /**
     * Makes sure the active configuration is loaded and its files are present; otherwise it drops
     * that configuration and falls back to the temporary one under id -1.
     */
    private void refreshCurrentAnimation() {
        long id = settings.getActiveId();

        // With no active id yet, the service registers itself so that migrateTemporary is called
        // once a real id is assigned.
        if (id == -1) {
            settings.setListener(this);
        }

        prepareAnimation(id);

        // The active id is read again after prepareAnimation, and the on-disk check below uses
        // this fresh value.
        long currentId = this.settings.getActiveId();

        // true only when every required animation file of the active config is on disk
        boolean complete = false;
        if (currentId != -1) {
            AnimationTypeSet configSet = this.configSet.get(currentId);
            if (configSet != null) {
                String directory = configSet.getDirectory();
                if (!c.c(directory)) {
                    File animDir = new File(directory);
                    if (animDir.exists() && animDir.isDirectory()) {
                        Iterator it = configSet.getAnimationTypeList().iterator();
                        while (true) {
                            if (it.hasNext()) {
                                // A type with an invalid size or location 0 is not required. The
                                // loop breaks with complete still false at the first required file
                                // missing from animDir. An empty type list counts as complete.
                                AnimationTypeEntry animType = (AnimationTypeEntry) it.next();
                                File path = new File(animDir, animType.getId());
                                if (animType.isSizeInvalid() || animType.getLocation() == 0 || path.exists()) {
                                    continue;
                                }
                                // a required animation file is missing
                            } else {
                                complete = true;
                            }
                            break;
                        }
                    }
                }
            }
        }

        // Even when the files are complete, the all-animations push is marked informed only if the
        // attribute check in isCurrentAnimationDownloaded also passes.
        if (complete) {
            if (isCurrentAnimationDownloaded())
                allAnimationsPush.markInformed();
        } else {
            // Incomplete case: the config for the id read at the start is removed and its
            // background stopped, the library is rebuilt for id -1, and the profile's assistant
            // setup is reset.
            AnimationTypeSet configSet = this.configSet.remove(id);

            if (configSet != null) {
                configSet.stopBackground(context);
            }

            prepareAnimation(-1);
            settings.setListener(this);

            ProfileService profileService = (ProfileService) service.findService("profile");

            if (profileService != null) {
                profileService.resetAssistantSetup();
            }

            // The directories are compared with their defaults only when external storage is
            // mounted. If either stored value differs, both are reset. noAssistantPush is
            // refreshed when the first value differs; otherwise noSuitePush is refreshed when only
            // the second differs.
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                String defaultResPath = AssistantSettings.getDefaultAnimationDir(context);
                String actualResPath = this.settings.getStoredValue(context);

                String defaultAnimPath = AssistantSettings.getDefaultResourceDir(context);
                String actualAnimPath = AssistantSettings.getDefaultRegionDir(context);

                if (!defaultResPath.equals(actualResPath) || !defaultAnimPath.equals(actualAnimPath)) {
                    settings.setAnimationDir(defaultResPath);
                    settings.setResourceDir(defaultAnimPath);
                }

                if (!defaultResPath.equals(actualResPath)) {
                    noAssistantPush.refresh();
                } else if (!defaultAnimPath.equals(actualAnimPath)) {
                    noSuitePush.refresh();
                }
            }
        }
    }

	/**
	 * Reloads the attribute asset, then gets or creates the type set for configId and pauses its
	 * background. It stores that set, and a new AnimationLibrary built from it, under configId and
	 * makes that library the current one. With configId -1 this sets up the temporary
	 * configuration.
	 */
	private void prepareAnimation(long configId) {
		attributeSet = new AnimationLoader(context, "animations/AnimationAttributeSet.xml");

		AnimationTypeSet set = this.configSet.get(configId);

		if(set == null)
		{
            set = this.configSet.create(configId);
		}

		set.pauseBackground(this.context);
		this.configSet.put(configId, set);
		currentAnimation = new AnimationLibrary(context, set, attributeSet);
		animationCache.put(configId, currentAnimation);
	}
	
	@Override
	public final String getName()
    { return "animations"; }
	
	@Override
	public final Object getProperty(String key) {
		Object rv = null;

		// The key is expected to start with a prefix plus one separator character, which substring
		// drops. For example, "all_animations.state" becomes "state" (14 prefix characters plus
		// 1), and "animations_update_push.state" also becomes "state" (22 plus 1). Any other key
		// returns null without calling the parent.
		if (key.contains("all_animations")) {
			key = key.substring(15);
			rv = allAnimationsPush.getProperty(key);
		}
		else if (key.contains("animations_update_push")) {
			key = key.substring(23);
			rv = animationPush.getProperty(key);
		}
		
		return rv;
	}
	
	@Override
	public final void setProperty(String key, Object val) {
        // Prefixes are handled as in getProperty, but keys without either prefix are passed to the
        // parent.
        if (key.contains("all_animations")) {
            key = key.substring(15);
            allAnimationsPush.setProperty(key, val);
        }
        else if (key.contains("animations_update_push")) {
			key = key.substring(23);
			animationPush.setProperty(key, val);
		}
		else
        { super.setProperty(key, val); }
	}
	
	public final Push getAllAnimationsPush()
    { return allAnimationsPush; }
	
	public final AnimationLibrary getCurrentAnimation()
    { return currentAnimation; }

    /**
     * Builds a download task for configId, first putting a type set into the store if it lacks
     * one: the active id gets a newly created set, and any other id is loaded. The request lists
     * each attribute name with its current version code, plus the set's resources version.
     */
    public final Downloader createSession(long configId, long accountId, ServiceType type, String title) {
        AnimationTypeSet animSet = this.configSet.get(configId);

        if (animSet == null) {
            if (this.settings.getActiveId() == configId) {
                animSet = this.configSet.create(configId);
            } else {
                animSet = this.configSet.load(configId);
            }

            this.configSet.put(configId, animSet);
        }

        List attributes = this.buildAttributeList(animSet);
        String version = animSet.getResourcesVersion();

        return new AnimationDownloadTask(this.context, configId, accountId, type, title, new AnimationRequest(configId, attributes, new ResourceVersion(version)), this.sessionCallback);
    }

    /**
     * Builds the same request as createSession, but for the active config only; returns null when
     * no id is active or its set is not in the store.
     */
    public final AnimationRequest getCurrentInfo() {
        long activeId = this.settings.getActiveId();

        if (activeId != -1) {
            AnimationTypeSet animSet = this.configSet.get(activeId);

            if (animSet != null) {
                List attributes = this.buildAttributeList(animSet);
                String version = animSet.getResourcesVersion();
                return new AnimationRequest(activeId, attributes, new ResourceVersion(version));
            }
        }

        return null;
    }

    /**
     * True only when an id is active and its set passes isAnimationDownloaded.
     */
    public final boolean isCurrentAnimationDownloaded() {
        boolean rv = false;
		
		long configId = settings.getActiveId();
		
		if(configId != -1)
			rv = isAnimationDownloaded(configId);

		return rv;
	}

    /**
     * Requires the set to be in the store, to hold every required attribute name, and to have a
     * directory that exists. Unlike refreshCurrentAnimation, it does not check the individual
     * files.
     */
    private boolean isAnimationDownloaded(long id) {
        AnimationTypeSet animSet = this.configSet.get(id);

        if ((animSet == null) || !isAnimationComplete(animSet))
            return false;
        else {
            String dir = animSet.getDirectory();

            return (dir != null) && new File(dir).exists();
        }
    }

    public final boolean isCurrentAnimationComplete() {
        boolean rv = false;
		
		long id = settings.getActiveId();
		
		if(id != -1)
		{
			AnimationTypeSet animSet = this.configSet.get(id);
			
			if(animSet != null)
				rv = isAnimationComplete(animSet);
		}
		
		return rv;
	}

    /**
     * When no attribute set is loaded, every config counts as complete. Otherwise each attribute
     * name must be present in the given set, and the first absent one returns false.
     */
    private boolean isAnimationComplete(AnimationTypeSet animHeader) {
        if (this.attributeSet != null) {
            Iterator iter = attributeSet.getAnimationNames().iterator();

            while (iter.hasNext()) {
                String key = (String) iter.next();

                // animation types "62" and "64" are not required
                if (key.equals("62") || key.equals("64") || animHeader.hasAnimationType(key))
                    continue;
                else
                    return false;
            }
        }

        return true;
    }

    /**
     * Returns one AnimationInfo per attribute name except the two skipped ones, in the loader's
     * order. Each carries the config's version code, or null when the config is null or lacks that
     * type. attributeSet must already have been loaded by prepareAnimation.
     */
    private List<AnimationInfo> buildAttributeList(AnimationTypeSet configSet)
    {
        List<AnimationInfo> list = new LinkedList();
        Iterator it = attributeSet.getAnimationNames().iterator();

        while(true) {
            if(!it.hasNext()) {
                break;
            }

            String name = (String)it.next();
            if(!name.equals("62") && !name.equals("64")) {
                AnimationTypeEntry animType = configSet != null?configSet.getAnimationType(name):null;
                list.add(new AnimationInfo(name, animType != null?animType.getVersionCode():null));
            }
        }

        return list;
    }

	
	@Override
	public final void onPause() {
		super.onPause();
		// Pause is forwarded only to these two pushes; noAssistantPush and noSuitePush are not
		// paused here.
		animationPush.onPause();
		allAnimationsPush.onPause();
	}
	
	@Override
	public final void onDestroy() {
		// Stops the background of the current library's set when a library exists.
		if(currentAnimation != null)
			this.currentAnimation.getAnimationSet().stopBackground(this.context);
	}
	
	public final void addAnimationListener(AnimationChangeListener listener)
    { animationListeners.add(listener); }
	
	public final void removeAnimationListener(AnimationChangeListener listener)
    { animationListeners.remove(listener); }
	
	public final void addConfigListener(AnimationDataListener listener)
    { configListeners.add(listener); }

    public final void removeConfigListener(AnimationDataListener listener)
    { configListeners.remove(listener); }

    /**
     * Data listeners receive the changed configuration first; change listeners then receive the
     * current library.
     */
    final void notifyListeners(AnimationTypeSet configuration) {
        Iterator configIterator = this.configListeners.iterator();

        while (configIterator.hasNext()) {
            AnimationDataListener listener = (AnimationDataListener) configIterator.next();
            listener.onDataChanged(configuration);
        }

        Iterator animIterator = this.animationListeners.iterator();

        while (animIterator.hasNext()) {
            AnimationChangeListener listener = (AnimationChangeListener) animIterator.next();
            listener.onAnimationChanged(this.currentAnimation);
        }
    }

	@Override
	public final void onCreate() {
        // The pushes, settings and store must exist before refreshCurrentAnimation runs, because
        // it uses all of them; the pushes are started only afterwards.
        this.animationPush = new AnimationPush(this, this.service);
        this.allAnimationsPush = new AllAnimationsPush(this, this.service);
        this.noAssistantPush = new NoAssistantPush(this, this.service);
        this.noSuitePush = new NoSuitePush(this, this.service);
        this.settings = AssistantSettings.getInstance((Context) this.service);
        // The store's file sits in the app's internal files directory.
        String configPath = (new File(context.getFilesDir(), "AnimationConfigSet.xml")).getAbsolutePath();
        this.configSet = new AnimationConfigStore(this.context, configPath, this.settings);

        this.refreshCurrentAnimation();
        this.startPushes();
    }

    private void startPushes() {
        Push[] pushs = {this.animationPush, this.allAnimationsPush, this.noAssistantPush, this.noSuitePush};

        for (int i = 0; i < pushs.length; ++i) {
            Push push = pushs[i];
            push.onCreate();
        }
    }

	/**
	 * Returns false when the id is already active, or when no library can be found or built. The
	 * old set resumes its background, the new set pauses it, and the new set's background path is
	 * written to preferences. A library built here is not added to the cache, and the settings'
	 * active id is left unchanged.
	 */
	public final boolean switchAnimation(long newAnimation) {
		boolean res = false;

        long oldAnimation = this.settings.getActiveId();

		if(newAnimation == oldAnimation) {
			// already active, nothing to do
		}
		else {
			AnimationTypeSet oldConfig = this.configSet.get(oldAnimation);

            if (oldConfig != null) {
                oldConfig.resumeBackground(context);
            }

			AnimationTypeSet newConfig = this.configSet.get(newAnimation);

			if(newConfig != null) {
				newConfig.pauseBackground(this.context);
				this.changeBackground(newConfig.getBackgroundPath());
			}

			AnimationLibrary newLib = null;

			if(!animationCache.containsKey(newAnimation)) {
				if(newConfig != null) {
					newLib = new AnimationLibrary(context, newConfig, attributeSet);
				}
			}
			else
            { newLib = (AnimationLibrary) this.animationCache.get(newAnimation); }

			if(newLib != null)
			{
				this.currentAnimation = newLib;
				notifyListeners(newConfig);
				res = true;
			}
		}
		
		return res;
	}
	
	/**
	 * Drops the config from the store and its library from the cache; the current animation is not
	 * touched.
	 */
	public final void removeAnimation(long id) {
		configSet.remove(id);

		if(animationCache.containsKey(id))
        { animationCache.remove(id); }
    }

    // moves the temporary configuration stored under id -1 to its real id
    @Override
    public final void migrateTemporary(long id) {
        // Stops listening, since the temporary id has now been given a real one.
        this.settings.setListener(null);
        AnimationTypeSet newAnimationSet = this.configSet.get(-1);
        this.configSet.remove(-1);

        if (newAnimationSet != null) {
            this.configSet.put(id, newAnimationSet);
        }

        // The key must be the long literal -1L: the cache's keys are boxed Long values, and an int
        // literal would box to Integer and match nothing.
        AnimationLibrary library = (AnimationLibrary) this.animationCache.remove(-1L);

        if (library != null) {
            // The moved library is pointed at the directory the store gives for the new id.
            library.setDirectory(this.configSet.getAnimationDir(id));
            this.animationCache.put(id, library);
        }
    }

    @Override
    public final Object handleCommand(String command, Object argument) {
        Object result;

        // Answers with the string "true" or "false", not a Boolean. The answer is true only when
        // the current library has a code for the given id and that code is not locked.
        if ("isCodeAvailable".equals(command)) {
            String id = String.valueOf(argument);

            if (this.currentAnimation == null) {
                result = ((Boolean) Boolean.FALSE).toString();
            } else {
                AnimationCode code = this.currentAnimation.getCode(id);
                result = Boolean.valueOf((code != null) && !code.isLocked()).toString();
            }
        } else {
            result = super.handleCommand(command, argument);
        }

        return result;
    }

    /**
     * Returns true as soon as any stored id other than the active one passes
     * isAnimationDownloaded.
     */
    public final boolean hasOtherInstalledAnimation() {
        boolean rv = false;

        long currentActiveId = this.settings.getActiveId();
        Iterator iter = configSet.getIds().iterator();

        while (iter.hasNext()) {
            long id = (Long) iter.next();

            if(id != currentActiveId) {
                if (this.isAnimationDownloaded(id)) {
                    rv = true;
                    break;
                }
            }
        }

        return rv;
    }

    /**
     * Returns whole mebibytes, truncated: a total of 5,000,000 gives 5,000,000 / 1,048,576 = 4. An
     * unknown id gives 0.
     */
    public final int getSizeMb(long id)
    {
        int rv = 0;
        AnimationTypeSet animSet = configSet.get(id);
		
		if(animSet != null)
		{
			long size = animSet.getTotalSize();
			size /= 1024 * 1024;
			rv = (int)size;
		}

        return rv;
    }

    /**
     * The path is stored under "background_path" in the PreferenceStore obtained with the
     * application context.
     */
    final void changeBackground(String value)
    {
        Context ctx = this.context.getApplicationContext();
        PreferenceStore kvs = PreferenceStore.getInstance(ctx);
        kvs.setString("background_path", value);
    }
	
}
