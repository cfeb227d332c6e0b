/*
 * Hosts the assistant's modules, skills and variable registries in one long-running Android
 * service and routes the intents addressed to it. onCreate builds the worker looper and handler,
 * the skill updater and manager, and the registry manager; the first start command launches a
 * separate start thread through ServiceInitRunnable. Until started is set, every intent whose
 * action is not START is queued in pendingIntents, and dispatchPendingIntents replays that queue
 * later. Once running, dispatchIntent handles scheduler alarms, main-screen launches and
 * notification deletions itself, and posts any other intent with an action to the worker looper.
 * handleAction maps the service's self-addressed actions onto the skills, profile and registry
 * managers. Modules are built by reflection from a raw config and get onCreate, onResume and
 * onDestroy in config order.
 */
package com.belvaren.massistant;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.common.util.ArrayChecks;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.engine.ScriptState;
import com.belvaren.massistant.notification.NotificationStore;
import com.belvaren.massistant.registry.RegistryCache;
import com.belvaren.massistant.registry.RegistryManager;
import com.belvaren.massistant.service.AbstractModule;
import com.belvaren.massistant.service.ErrorService;
import com.belvaren.massistant.service.NotificationManager;
import com.belvaren.massistant.service.ProfileService;
import com.belvaren.massistant.service.ServiceManager;
import com.belvaren.massistant.service.UnitsService;
import com.belvaren.massistant.service.UtilityService;
import com.belvaren.massistant.service.profile.AssistantSettings;
import com.belvaren.massistant.skills.SkillListener;
import com.belvaren.massistant.skills.SkillManager;
import com.belvaren.massistant.skills.SkillUpdater;
import com.belvaren.massistant.skills.error.SkillException;
import com.belvaren.massistant.skills.core.SkillVariableLoader;
import com.belvaren.massistant.skills.variables.VariableStore;
import com.belvaren.massistant.theme.ThemeRegistry;
import com.belvaren.massistant.util.AppConfig;
import com.belvaren.massistant.util.AppSettings;
import com.belvaren.massistant.util.PackageUtil;
import com.belvaren.massistant.util.ServiceRegistrar;
import com.parsing.core.ResourceParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MAssistantService extends Service implements SkillListener {
    static final String TAG = MAssistantService.class.getSimpleName();
    private static final String ACTION_DOWNLOAD_SKILLS_UPDATES = "com.belvaren.massistant.service.SkillsService.ACTION_DOWNLOAD_SKILLS_UPDATES";
    /**
     * Set only through markStarted. While it is false, onStartCommand queues action intents
     * instead of dispatching them, and onDestroy sets stopRequested instead of stopping the
     * modules.
     */
    boolean started = false;
    /**
     * Intents that arrived before start. dispatchPendingIntents replays them in arrival order and
     * then clears the list.
     */
    ArrayList pendingIntents;
    /**
     * Connections waiting to hear about their binder. notifyPendingBindings calls each callback
     * once and then empties the list.
     */
    ArrayList pendingBindings;
    ServiceRegistrar serviceRegistrar;
    ServiceRefreshReceiver timeChangeReceiver;
    /**
     * Volatile so that the looper and handler written in onCreate are visible to any other thread
     * that reads them.
     */
    private volatile Looper serviceLooper;
    private volatile ServiceMessageHandler serviceHandler;
    ServiceActionReceiver widgetSettingsReceiver;
    /**
     * Maps each module's name to the module, in config order. It stays null until initServices
     * builds it, so findService and refreshServices need initServices to have run; stopServices
     * checks for null.
     */
    Map services;
    /**
     * Both dialog maps are created by loadDialogs and stay null until it runs. onError and
     * putDialog change only the by-name map.
     */
    private Map dialogsById;
    private Map dialogsByName;
    private ActionScheduler scheduler;
    /**
     * Guards startWorkerThread so that this instance creates at most one start thread.
     */
    private boolean threadStarted = false;
    /**
     * Records that onDestroy ran before the modules had started, so their onDestroy was not
     * called.
     */
    boolean stopRequested = false;
    Activity activity;
    private RegistryCache locationTracker;
    private ConfigChangeReceiver sessionTracker;
    private static final String ACTION_REMOVE_OLD_SKILLS = "com.belvaren.massistant.skills.SkillsManager.ACTION_REMOVE_OLD_SKILLS";
    /**
     * Created in onCreate, which a Service runs on the main thread, so the work scheduleStart
     * posts here runs on that thread.
     */
    Handler handler = null;

    /**
     * Queues a binding that notifyPendingBindings connects later.
     */
    void addPendingBinding(ConnectionPair binding) {
        pendingBindings.add(binding);
    }

    // Creates the services listed in the raw services config and starts the skills machinery.
    void initServices() {
        // A null config means the raw resource failed to parse. In that case nothing below runs
        // and services stays null.
        ServicesXmlHandler config = parseServicesConfig();
        if (config != null && config.getPackageName() != null && config.getServices() != null) {
            List serviceConfigs = config.getServices();
            String packageName = config.getPackageName();
            String tag = TAG;
            Object args[] = new Object[] {
                Integer.valueOf(serviceConfigs.size()), packageName
            };
            // Kept in the config's order, so onCreate reaches each module after those it needs.
            services = new LinkedHashMap();
            // Holds only the modules the config marks as user services, each given its config
            // weight as priority. ServiceManager receives this map later.
            Map managedServices = new HashMap();
            for (Iterator iterator = serviceConfigs.iterator(); iterator.hasNext();) {
                ServiceLoadingInfo serviceConfig = (ServiceLoadingInfo)iterator.next();
                // Outside debuggable builds, a class that cannot be built yields null and is
                // skipped. Modules are keyed by getName, so a later module with the same name
                // replaces the earlier one but keeps the earlier one's place in the iteration
                // order.
                AbstractModule module = createService(packageName, serviceConfig.getClassName());
                if (module == null) {
                    continue;
                }
                services.put(module.getName(), module);
                if (serviceConfig.isUserService()) {
                    managedServices.put(module.getName(), module);
                    module.setPriority(serviceConfig.getWeight());
                }
            }
            // The profile module gets two intents addressed back to this service. handleAction
            // answers the update intent with requestProfileUpdate and the pull intent with
            // pullRegistry. Registering the module with serviceRegistrar lets onDestroy undo the
            // registration through unregisterAll.
            ProfileService profileService = (ProfileService)services.get("profile");
            if (profileService != null) {
                Intent updateIntent = new Intent(this, MAssistantService.class);
                updateIntent.setAction("com.belvaren.massistant.ACTION_UPDATE_PROFILE");
                updateIntent.addCategory("com.belvaren.massistant.CATEGORY_UPDATE_PROFILE");
                profileService.setUpdateIntent(updateIntent);
                Intent pullIntent = new Intent(this, MAssistantService.class);
                pullIntent.setAction(ACTION_PULL_REGISTRY);
                profileService.setPullIntent(pullIntent);
                serviceRegistrar.register(profileService);
            }
            // Runs after the loop, so every module is already in the map when any module's
            // onCreate runs. It also runs before ServiceManager is added, so ServiceManager never
            // gets onCreate from here.
            notifyServicesReady();
            // Merges the variables found by SkillVariableLoader into the shared VariableStore,
            // which onCreate already added to the registry manager.
            List variables = SkillVariableLoader.getInstance(getApplicationContext()).loadVariables();
            VariableStore.getInstance(getApplicationContext()).addVariables(variables);
            AppSettings preferences = AppSettings.getInstance(getApplicationContext());
            serviceRegistrar.register(skillsUpdater);
            // With the preference on, a forced update (true) is requested before the skills load.
            // Otherwise the installed skills load, and a download intent goes to this service;
            // handleAction treats it as an unforced update because extra_force_update is absent
            // and defaults to false.
            if (preferences.getBoolean("update_skills_on_start_enabled")) {
                skillsManager.updateSkills();
                skillsUpdater.updateSkills(true);
                skillsManager.loadSkillsAfterUpdate(this);
            } else {
                skillsManager.updateSkills();
                skillsManager.loadInstalledSkills(this);
                startService(createDownloadUpdatesIntent());
            }
            // From here on, onError from the skill manager removes the named dialog from
            // dialogsByName.
            skillsManager.addListener(this);
            skillsManager.loadSkills();
            // Added last, so findService finds it and refreshServices and stopServices reach it
            // with onResume and onDestroy, but it never gets onCreate.
            ServiceManager manager = new ServiceManager(this, managedServices);
            services.put(manager.getName(), manager);
            // If the registries have not been pushed yet, the push intent makes handleAction call
            // pushRegistries.
            if (!variableRegistry.isPushed()) {
                startService(createPushRegistryIntent());
            }
        } else {
        }
    }

    /**
     * Always returns true.
     */
    boolean markStarted() {
        started = true;
        return true;
    }

    /**
     * Reacts to clock and time zone changes. onDestroy unregisters the receiver and clears the
     * field.
     */
    void registerTimeChangeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.TIME_SET");
        filter.addAction("android.intent.action.TIMEZONE_CHANGED");
        timeChangeReceiver = new ServiceRefreshReceiver(this);
        registerReceiver(timeChangeReceiver, filter);
    }

    /**
     * Answers ACTION_GET_WIDGET_SETTINGS broadcasts. Like the time receiver, onDestroy unregisters
     * it and sets the field to null.
     */
    void registerWidgetSettingsReceiver() {
        widgetSettingsReceiver = new ServiceActionReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.belvaren.massistant.ACTION_GET_WIDGET_SETTINGS");
        registerReceiver(widgetSettingsReceiver, filter);
    }

    /**
     * Delivers to the bindings in the order they were added, then clears the list so no callback
     * hears onConnected twice from the same queue.
     */
    void notifyPendingBindings() {
        for (Iterator iterator = pendingBindings.iterator(); iterator.hasNext();) {
            ConnectionPair binding = (ConnectionPair)iterator.next();
            binding.connection.callback.onConnected(binding.binder);
        }
        pendingBindings.clear();
    }

    /**
     * Replayed intents carry start id 0 rather than the id they arrived with, so their worker
     * messages hold 0 in arg1.
     */
    void dispatchPendingIntents() {
        for (Iterator iterator = pendingIntents.iterator(); iterator.hasNext();) {
            dispatchIntent((Intent)iterator.next(), 0);
        }
        pendingIntents.clear();
    }

    @Override
    public final void onStart2() {
    }

    /**
     * Removes only the by-name entry; the same dialog stays reachable through getDialogById.
     */
    @Override
    public final void onError(String name) {
        dialogsByName.remove(name);
    }

    @Override
    public final void onSkillReady(String skillName, String details, SkillException exception) {
    }

    /**
     * The START action only makes onStartCommand launch the start thread; such an intent is never
     * queued or dispatched.
     */
    public static void start2(Context context) {
        Intent intent = new Intent("com.belvaren.massistant.MAssistantService.START");
        intent.setClass(context, MAssistantService.class);
        context.startService(intent);
    }

    /**
     * The connection is stored on the callback so that unbindConnection can pass the same object
     * back. Flags 0 leave out BIND_AUTO_CREATE, so binding alone does not create the service; the
     * connection forms once the service is running, for example after start2.
     */
    public static void bindConnection(Context context, ServiceBindingCallback serviceBindingCallback) {
        Intent intent = new Intent("com.belvaren.massistant.MAssistantService.BIND");
        intent.setClass(context, MAssistantService.class);
        serviceBindingCallback.serviceConnection = new BoundServiceConnection(serviceBindingCallback, context);
        context.bindService(intent, serviceBindingCallback.serviceConnection, 0);
    }

    public static void unbindConnection(Context context, ServiceBindingCallback serviceBindingCallback) {
		try {
			context.unbindService(serviceBindingCallback.serviceConnection);
		} catch (RuntimeException e) {
			// Ignored: the connection may already be unbound.
		}
	}

    /**
     * The scheduler category makes dispatchIntent route the intent to scheduler.onAlarmFired with
     * its action and the "when" extra. PendingIntent matching ignores extras, so calls with the
     * same action share one PendingIntent even when "when" differs.
     */
    public static PendingIntent getSchedulerIntent(Context context, String action, Long when) {
        Intent intent = new Intent(action);
        intent.addCategory("com.belvaren.massistant.MAssistantService.CATEGORY_SCHEDULER");
        intent.setClass(context, MAssistantService.class);
        intent.putExtra("when", when);
        return PendingIntent.getService(context, 0, intent, 0x8000000);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder wrapping this service.
        return new AssistantServiceBinder(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        // getLooper waits until the thread's looper exists, which is why the thread must be
        // started before the call.
        HandlerThread thread = new HandlerThread("MAssistantService handler thread");
        thread.start();
        serviceLooper = thread.getLooper();
        serviceHandler = new ServiceMessageHandler(this, serviceLooper);
        // onDestroy calls unregisterAll on this registrar for everything registered with it during
        // setup and start.
        serviceRegistrar = new ServiceRegistrar(this);
        pendingBindings = new ArrayList();
        pendingIntents = new ArrayList();
        scheduler = ActionScheduler.getInstance(this);
        sessionTracker = new ConfigChangeReceiver(this);
        // Paired with unregister in onDestroy.
        sessionTracker.register();
        PreferenceStore.getInstance(this).commit();
        skillsUpdater = SkillUpdater.getInstance(getApplicationContext());
        // Both intents are addressed back to this service. handleAction answers the download
        // intent with an updater run and the install intent with skillsManager.updateSkills.
        skillsUpdater.setUpdateIntent(createDownloadUpdatesIntent());
        skillsUpdater.requireIntent(createInstallSkillsIntent());
        skillsManager = SkillManager.getInstance(getApplicationContext());
        Intent intent;
        // The manager's start intent carries ACTION_REMOVE_OLD_SKILLS, which handleAction turns
        // into cleanUnusedSkills.
        intent = new Intent(this, MAssistantService.class);
        intent.setAction(ACTION_REMOVE_OLD_SKILLS);
        skillsManager.setStartIntent(intent);
        variableRegistry = RegistryManager.getInstance(this);
        variableRegistry.setPushIntent(createPushRegistryIntent());
        serviceRegistrar.register(variableRegistry);
        // The VariableStore is always added as a registry. The location cache is added only when
        // isRegistryCacheUpdated is false.
        variableRegistry.addRegistry(VariableStore.getInstance(getApplicationContext()));
        locationTracker = RegistryCache.getInstance(this);
        if (!locationTracker.isRegistryCacheUpdated())
            variableRegistry.addRegistry(locationTracker);
    }

	/**
	 * handleAction answers this action with skillsManager.updateSkills.
	 */
	private Intent createInstallSkillsIntent() {
		Intent intent;
		intent = new Intent(this, com.belvaren.massistant.MAssistantService.class);
		intent.setAction(ACTION_INSTALL_SKILLS);
		return intent;
	}

	public static final String ACTION_PULL_REGISTRY = "com.belvaren.massistant.VariableRegistryManager.ACTION_PULL_REGISTRY";

    public static final String ACTION_PUSH_REGISTRY = "com.belvaren.massistant.VariableRegistryManager.ACTION_PUSH_REGISTRY";

	/**
	 * A new intent is built on each call; handleAction answers it with pushRegistries.
	 */
	final Intent createPushRegistryIntent() {
    	Intent intent = new Intent(this, com.belvaren.massistant.MAssistantService.class);
		intent.setAction(ACTION_PUSH_REGISTRY);
		intent.addCategory("com.belvaren.massistant.VariableRegistryManager.CATEGORY_PUSH_REGISTRY");
		return intent;

	}

    /**
     * Teardown runs whether or not start finished. Receivers and registrations go first, modules
     * are stopped only if started, and the looper quits before the skills and registries are
     * cleared.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        sessionTracker.unregister();
        serviceRegistrar.unregisterAll();
        if (timeChangeReceiver != null) {
            unregisterReceiver(timeChangeReceiver);
            timeChangeReceiver = null;
        }
        if (widgetSettingsReceiver != null) {
            unregisterReceiver(widgetSettingsReceiver);
            widgetSettingsReceiver = null;
        }
        Object args[] = new Object[1];
        args[0] = Boolean.valueOf(started);
        if (started)
            stopServices();
        else
            stopRequested = true;
        // Looper.quit discards messages still queued, so intents posted to the worker but not yet
        // handled are dropped.
        serviceLooper.quit();
        skillsManager.removeListener(this);
        skillsManager.clearSkills();
        variableRegistry.clearRegistries();
    }

    /**
     * A null intent from a sticky restart and the START action both lead only to starting the
     * start thread. Any other action that arrives before start makes sure the thread runs and is
     * then queued; after start it is dispatched with its own startId.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = null;
        if (intent != null)
            action = intent.getAction();
        if (action != null && !action.equals("com.belvaren.massistant.MAssistantService.START")) {
            if (!started) {
                if (!threadStarted)
                    startWorkerThread();
                pendingIntents.add(intent);
            } else {
                dispatchIntent(intent, startId);
            }
        } else {
            startWorkerThread();
        }
        // START_STICKY asks the system to recreate the service after it is killed, delivering a
        // null intent that the branch above handles.
        return START_STICKY;
    }

    /**
     * Returns null for an unknown name, and needs initServices to have built the map.
     */
    public final AbstractModule findService(String name) {
        return (AbstractModule)services.get(name);
    }

    public final ErrorService getErrorService() {
        return (ErrorService)findService("errors");
    }

    public final ActionScheduler getScheduler() {
        return scheduler;
    }

    /**
     * A null name or dialog is ignored. An existing entry with the same name is replaced, and
     * dialogsById is left untouched.
     */
    public final void putDialog(String name, ScriptState dialog) {
        if (name != null && dialog != null)         {
            dialogsByName.put(name, dialog);
        }
    }

    public final Activity getActivity() {
        return activity;
    }

    public final void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Calls onResume on every module in map order, including ServiceManager once it has been
     * added.
     */
    public final void refreshServices() {
        for (Iterator iterator = services.values().iterator(); iterator.hasNext();
            ((AbstractModule)iterator.next()).onResume());
    }

    /**
     * Returns null when no dialog is stored under that name.
     */
    public final ScriptState getDialogByName(String name) {
    	ScriptState dialog = null;
        if (dialogsByName.containsKey(name))
            dialog = (ScriptState)dialogsByName.get(name);
        return dialog;
    }

    /**
     * Accepts only the form dialog.thread. For "weather.city" the split gives ["weather", "city"],
     * and the result is whether the weather dialog's thread map has the key "city". "weather",
     * "a.b.c" or an unknown dialog give false, and so does "weather." because split drops the
     * trailing empty part. The dot is escaped because split takes a regular expression.
     */
    public final boolean hasVariable(String variable) {
        boolean found = false;
        Object args[] = new Object[1];
        args[0] = variable;
        String parts[] = variable.split("\\.");
        if (parts.length == 2) {
            ScriptState dialog = getDialogByName(parts[0]);
            if (dialog == null) {
                Object args1[] = new Object[1];
                args1[0] = parts[0];
            } else {
                found = dialog.getThreads().containsKey(parts[1]);
            }
        } else {
            Object args2[] = new Object[1];
            args2[0] = variable;
        }
        return found;
    }

    /**
     * Opens Main as a launcher entry from any context.
     */
    public static final void launchMain(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, Main.class);
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.addFlags(0x10000000);
        context.startActivity(intent);
    }

    /**
     * Posts the check to the main-thread handler, so it runs after the work the main thread is
     * doing now.
     */
    public final void scheduleStart() {
        handler.post(new ServiceCheckRunnable(this));
    }

    /**
     * Keyed by raw resource id; returns null for an id whose resource failed to parse.
     */
    public final ScriptState getDialogById(int id) {
        return (ScriptState)dialogsById.get(Integer.valueOf(id));
    }

    /**
     * A parse failure yields null, and the caller then creates no modules.
     */
    final ServicesXmlHandler parseServicesConfig() {
        ServicesXmlHandler config = new ServicesXmlHandler();
        if (!ResourceParser.parse(getResources().openRawResource(R.raw.services), config)) {
            config = null;
        }
        return config;
    }

    /**
     * Loads packageName + "." + simpleClassName, so "Weather" in package p becomes "p.Weather",
     * and calls its public constructor that takes this service. Any failure, such as a missing
     * class, no such constructor, or a class that is not an AbstractModule, is rethrown in
     * debuggable builds and yields null otherwise.
     */
    private AbstractModule createService(String packageName, String simpleClassName) {
    	AbstractModule service = null;
        try {
            String className = (new StringBuilder()).append(packageName).append(".").append(simpleClassName).toString();
            service = (AbstractModule)getClassLoader().loadClass(className)
            		.getConstructor(new Class[] { MAssistantService.class })
            		.newInstance(new Object[] { this });
        }
        catch (Exception e)  {
            String errorMessage = (new StringBuilder()).append("Error while creating service ").append(simpleClassName).toString();
            if (AppConfig.isDebuggable(getApplicationContext()))
                throw new RuntimeException((new StringBuilder()).append("Error while creating service ").append(simpleClassName).toString(), e);
            service = null;
        }
        return service;
    }

    final Intent createDownloadUpdatesIntent() {
        Intent intent = new Intent(this, MAssistantService.class);
        intent.setAction(ACTION_DOWNLOAD_SKILLS_UPDATES);
        intent.addCategory("CATEGORY_DOWNLOAD_SKILL_UPDATES");
        return intent;
    }

    /**
     * Calls onCreate on each module in map order.
     */
    final void notifyServicesReady() {
        for (Iterator iterator = services.values().iterator(); iterator.hasNext();
            ((AbstractModule)iterator.next()).onCreate());
    }

    /**
     * Stops the modules in the order they were created, not in reverse, and does nothing before
     * initServices.
     */
    final void stopServices() {
        if (services != null) {
            for (Iterator iterator = services.values().iterator(); iterator.hasNext();
                ((AbstractModule)iterator.next()).onDestroy());
        }
    }

    /**
     * Only the first dialog of each raw resource is kept, under both its resource id and its
     * description. Resources that parse to nothing are skipped, and a later dialog with the same
     * description overwrites an earlier one.
     * The dock's subjects (res/raw/themes) are read with them.
     */
    protected final void loadDialogs() {
        // Each call replaces both maps, which drops any entries added earlier through putDialog.
        dialogsById = new HashMap();
        dialogsByName = new HashMap();
        for (int index = 0; index < RawResourceIds.rawResourceIds.length; index++) {
            List dialogs = ArrayChecks.parseDialogs(getResources().openRawResource(RawResourceIds.rawResourceIds[index]));
            ScriptState dialog = null;
            if (dialogs != null && !dialogs.isEmpty()) {
                dialog = (ScriptState)dialogs.get(0);
            }
            if (dialog == null) {
                String message = (new StringBuilder()).append("can't parse dialog with id ").append(RawResourceIds.rawResourceIds[index]).toString();
            } else {
                dialogsById.put(Integer.valueOf(RawResourceIds.rawResourceIds[index]), dialog);
                dialogsByName.put(dialog.getDescription(), dialog);
            }
        }
        // A theme failure is swallowed, so the dialogs loaded above stay usable.
        try {
            ThemeRegistry.getInstance().load(this, getResources().openRawResource(R.raw.themes));
        } catch (Exception e) {
        }
    }

    /**
     * A plain thread, separate from the worker looper, runs ServiceInitRunnable. The flag is set
     * right after the start, so a later call does nothing.
     */
    private void startWorkerThread() {
        if (!threadStarted) {
            (new Thread(new ServiceInitRunnable(this), (new StringBuilder()).append(TAG).append(" start thread").toString())).start();
            threadStarted = true;
        }
    }

    /**
     * Does nothing unless the current activity is Main.
     */
    public final void showMessage(String url) {
        if (activity != null && (activity instanceof Main))
            ((Main)activity).openWebUrl(url);
    }

    /**
     * Expects a non-null action, since equals is called on it. An action that matches no branch is
     * ignored.
     */
    protected final void handleAction(Intent intent) {
        Object args[] = new Object[1];
        args[0] = intent.toString();
        String action = intent.getAction();
        if (action.equals(ACTION_DOWNLOAD_SKILLS_UPDATES)) {
            // The update is forced only when the extra is true. Afterwards, an install intent is
            // sent only if the manager reports that an update is needed, and it returns here as
            // ACTION_INSTALL_SKILLS.
            boolean forceUpdate = intent.getBooleanExtra("extra_force_update", false);
            skillsUpdater.updateSkills(forceUpdate);
            if (skillsManager.isUpdateNeeded()) {
                startService(createInstallSkillsIntent());
            }
        } else
        if (action.equals("com.belvaren.massistant.ACTION_UPDATE_PROFILE")) {
            // Without a profile module the request is dropped.
            ProfileService profileService = (ProfileService)services.get("profile");
            if (profileService == null) {
            } else {
                profileService.requestProfileUpdate();
            }
        } else
        if (action.equals(ACTION_PUSH_REGISTRY))
            variableRegistry.pushRegistries();
        else
        if (action.equals(ACTION_PULL_REGISTRY))
            variableRegistry.pullRegistry();
        else
        if (action.equals(ACTION_INSTALL_SKILLS))
            skillsManager.updateSkills();
        else
        if (action.equals(ACTION_REMOVE_OLD_SKILLS))
            skillsManager.cleanUnusedSkills();
        else
        {
            Object args1[] = new Object[1];
            args1[0] = intent.toString();
        }
    }

    public static final String ACTION_INSTALL_SKILLS = "com.belvaren.massistant.skills.SkillsManager.ACTION_INSTALL_SKILLS";
	/**
	 * These three fields are set in onCreate and used for the rest of the service's life.
	 */
	SkillUpdater skillsUpdater;
	SkillManager skillsManager;
	RegistryManager variableRegistry;

    /**
     * Categories are tested in a fixed order (scheduler, then main, then deleted), so an intent
     * carrying several takes the first match. Only intents that match none and have an action
     * reach the worker looper, with startId in arg1; the rest are dropped.
     */
    private void dispatchIntent(Intent intent, int startId) {
        Object args[] = new Object[1];
        args[0] = intent.toString();
        if (intent.hasCategory("com.belvaren.massistant.MAssistantService.CATEGORY_SCHEDULER"))
            scheduler.onAlarmFired(intent.getAction(), Long.valueOf(intent.getLongExtra("when", 0L)));
        else
        if (intent.hasCategory("com.belvaren.massistant.MAssistantService.CATEGORY_MAIN")) {
            // A copy of the intent, with its action, extras and categories, is redirected to Main.
            Intent mainIntent = new Intent(intent);
            mainIntent.setClass(this, com.belvaren.massistant.Main.class);
            mainIntent.addFlags(0x10000000);
            startActivity(mainIntent);
            // For push notifications, an empty start state shows the notification at xmlId;
            // otherwise that state is set as current. xmlId defaults to 0 when the extra is
            // missing. Main intents without the push category only open Main.
            NotificationManager notificationManager = (NotificationManager)findService("notifications");
            String startState = intent.getStringExtra("EXTRA_START_STATE");
            int xmlId = intent.getIntExtra("EXTRA_START_XML_ID", 0);
            if (intent.hasCategory("com.belvaren.massistant.PUSH_NOTIFICATION")) {
                if (ArrayChecks.isEmpty(startState)) {
                    notificationManager.showNotificationAt(xmlId);
                } else {
                    notificationManager.setCurrentNotification(xmlId, startState);
                }
            }
        } else
        if (intent.hasCategory("com.belvaren.massistant.MAssistantService.CATEGORY_DELETED")) {
            // Removes the stored notification whose id came in the extra, or id 0 if the extra is
            // absent.
            int deletedId = intent.getIntExtra("EXTRA_START_XML_ID", 0);
            NotificationStore.getInstance(this).removeById(deletedId);
        } else
        if (intent.getAction() != null) {
            Message message = serviceHandler.obtainMessage();
            message.arg1 = startId;
            message.obj = intent;
            serviceHandler.sendMessage(message);
        }
    }

    public final Handler getHandler() {
        return handler;
    }

    /**
     * Sends the current voice, location and unit settings to the widget package, whose name comes
     * from AppConfig with PackageUtil's name as the default. setPackage limits delivery to that
     * one package, and the "utils" and "units" modules must exist.
     */
    public final void broadcastWidgetSettings() {
        Intent intent = new Intent();
        intent.setAction("com.belvaren.massistant.widget.ACTION_WIDGET_SETTINGS");
        intent.setPackage(AppConfig.getInstance(this).getString("WIDGET_PACKAGE_NAME", PackageUtil.getWidgetPackageName(this)));
        UtilityService utilityService = (UtilityService)findService("utils");
        UnitsService unitsService = (UnitsService)findService("units");
        AssistantSettings assistantSettings = AssistantSettings.getInstance(this);
        intent.putExtra("EXTRA_VOICE_RECOGNITION_ENABLED", utilityService.isMicVisible());
        intent.putExtra("EXTRA_COUNTRY", assistantSettings.getCountry());
        intent.putExtra("EXTRA_CITY", assistantSettings.getCity());
        intent.putExtra("EXTRA_LATITUDE", assistantSettings.getLatitude());
        intent.putExtra("EXTRA_LONGITUDE", assistantSettings.getLongitude());
        Object args[] = new Object[1];
        args[0] = unitsService.getDegree();
        intent.putExtra("EXTRA_UNITS_DEGREES", unitsService.getDegree());
        sendBroadcast(intent);
    }

}
