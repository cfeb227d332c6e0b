/*
 * Builds the assistant's settings list from the service: reminders and tasks that are ready, the
 * user's profile entries, connected social networks, and a button for adding another network.
 * onCreate starts and binds the service and registers a back-press receiver; the list itself is
 * rebuilt on every onResume. While service is null, populateLists and updateAddProfileButton
 * return without doing anything. confirmRemove keeps the profile to delete and opens a
 * confirmation dialog, and onDestroy unregisters the receiver and unbinds.
 */
package com.belvaren.massistant;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ListView;

import com.belvaren.massistant.adapter.AddProfileAdapter;
import com.belvaren.massistant.adapter.ContentListAdapter;
import com.belvaren.massistant.adapter.NoteListAdapter;
import com.belvaren.massistant.adapter.SocialAdapter;
import com.belvaren.massistant.adapter.TaskListAdapter;
import com.belvaren.massistant.adapter.TextSetter;
import com.belvaren.massistant.alarm.AlarmContent;
import com.belvaren.massistant.push.BasePush;
import com.belvaren.massistant.service.ServiceManager;
import com.belvaren.massistant.service.SocialNetworkService;
import com.belvaren.massistant.service.social.UserProfile;
import com.belvaren.massistant.service.profile.AssistantSettings;
import com.belvaren.massistant.skills.SkillManager;
import com.belvaren.massistant.skills.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Активити настроек ассистента, отображающая наборы настроек, введенных
 * пользователем.
 */
public class Notepad extends Activity {

    /**
     * Dialog ids handled by onCreateDialog; showDialog keeps each dialog after it is first created
     * and reuses it.
     */
    private static final int DIALOG_CONFIRM_REMOVE = 42;
    private static final int DIALOG_PROGRESS = 43;

    /**
     * Используется для доступа к глобальной инфраструктуре ассистента.
     */
    MAssistantService service;
    /**
     * Используется для отображения информации из service.
     */
    ListView listView;
    /**
     * Используется для привязки к {@link #listView}.
     */
    NoteListAdapter settingsAdapter;
    /**
     * Секция подключенных социальных сетей в {@link #settingsAdapter}.
     */
    SocialAdapter socialAdapter;

    private AddProfileAdapter addProfileAdapter;

    /**
     * Profile chosen for removal by confirmRemove, held on the activity while the confirmation
     * dialog is open.
     */
    UserProfile pendingProfile;

    private BackPressReceiver screenReceiver;

    /**
     * Maps each setting key built in populateLists to a raw resource id; getResourceId reads from
     * it.
     */
    private Map resourceIds = new HashMap();
    
    Handler handler = new NotepadHandler(this);
    
    /**
     * The same instance goes to bindConnection and to unbindConnection, so it must not be replaced
     * in between.
     */
    private ServiceBindingCallback serviceListener = new NotepadActivityCallback(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferences);
        MAssistantService.start2(this);
        // Binding starts here, but the lists are built in onResume, which returns early while
        // service is still null.
        MAssistantService.bindConnection(this, serviceListener);

        // регистрируем receiver
        screenReceiver = new BackPressReceiver();
        registerReceiver(screenReceiver, screenReceiver.getFilter());
    }

    @Override
    protected void onResume() {
        super.onResume();
        populateLists();
    }

    /**
     * Конструирует списки элементов UI для настроек.
     */
    final void populateLists() {
        if (service == null)
            return;
        // A new section adapter is built on every call, so each resume rebuilds the whole list;
        // addProfileAdapter, in contrast, is created once and reused.
        settingsAdapter = new NoteListAdapter(this);
        // одним из элементов является список с данными о напоминаниях
        NoteListAdapter adapter = settingsAdapter;
        ServiceManager pushManager = (ServiceManager) service.findService("services");
        List pushes = pushManager.getAll();
        // Reminders and tasks are gathered only when the service list is non-null and non-empty.
        if ((pushes != null) && !pushes.isEmpty()) {
            Iterator pushIterator = pushes.iterator();
            while (pushIterator.hasNext()) {
                BasePush basePush = (BasePush) pushIterator.next();
                Object pushInfo[] = new Object[]{
                        basePush.getClass().getSimpleName(),
                        basePush.getTitle(),
                        basePush.isReady() ? "" : "not ",
                        basePush.isEnabled() ? "" : "not "
                };
                // оставляем только напоминания с заголовком
                if ((basePush.getTitle() != null) && (basePush.isReady2()))
                    continue;
                // Reached only by entries that lack a title or fail isReady2, because the continue
                // above skips the rest; they are removed in place through the iterator. For
                // example, three entries of which one has no title leave two.
                pushIterator.remove();
            }
            Object pushCount[] = new Object[1];
            pushCount[0] = pushes.size();
            SkillManager skills = SkillManager.getInstance(service);
            List tasks = skills.getAllTasks();
            Object taskCount[] = new Object[1];
            taskCount[0] = tasks.size();
            // добавляем задачи, у которых есть имя
            for (Iterator taskIterator = tasks.iterator(); taskIterator.hasNext();) {
                // Tasks with a non-empty title that report isReady2 are appended to the same list,
                // so reminders come first and tasks follow them.
                Task task = (Task) taskIterator.next();
                if (!TextUtils.isEmpty(task.getTitle()) && task.isReady2())
                    pushes.add(task);
            }
            // The section is added only if something survived the filtering; its reset listener
            // gets the section's text setter and the outer adapter.
            if (!pushes.isEmpty()) {
                TaskListAdapter taskAdapter = new TaskListAdapter(this, pushes);
                TextSetter textSetter = adapter.addSection(
                    getString(R.string.task_list_last),
                    taskAdapter
                );
                taskAdapter.setOnResetListener(new TaskListResetListener(this, textSetter, adapter));
            }
        }
        // список личных настроек пользователя
        List aliases = new ArrayList();
        AssistantSettings settings = AssistantSettings.getInstance(service);
        // Each setting is a title, a placeholder key and a current value; for example
        // profileKey("eMail") yields {profile.eMail}, and that key also indexes resourceIds.
        String settingKey = profileKey("eMail");
        String eMail = settings.getEmail();
        // A missing e-mail becomes an empty string; the other values are passed on exactly as they
        // are returned.
        if (eMail == null)
            eMail = "";
        AlarmContent notePanel = createSetting(R.string.setting_email_user, settingKey, eMail);
        resourceIds.put(settingKey, R.raw.notebook_email);
        aliases.add(notePanel);
        settingKey = String.format("{%s.%s}", new Object[]{"assistants", "girlName"});
        notePanel = createSetting(R.string.setting_name_girl, settingKey, settings.getGirlName());
        resourceIds.put(settingKey, R.raw.notebook_namegirl);
        aliases.add(notePanel);
        settingKey = profileKey("name");
        notePanel = createSetting(R.string.setting_name_user, settingKey, settings.getUserName());
        resourceIds.put(settingKey, R.raw.notebook_nameuser);
        aliases.add(notePanel);
        // profileKeyWithArg adds a second part, so this key becomes {profile.rawGender,
        // utils.gender}.
        settingKey = profileKeyWithArg("rawGender", "utils.gender");
        notePanel = createSetting(R.string.setting_gender_user, settingKey, settings.getGender());
        resourceIds.put(settingKey, R.raw.notebook_genderuser);
        aliases.add(notePanel);
        settingKey = profileKeyWithArg("rawBirthday", "utils.date");
        notePanel = createSetting(R.string.setting_birthday_user, settingKey, settings.getBirthday());
        resourceIds.put(settingKey, R.raw.notebook_birthdayuser);
        aliases.add(notePanel);
        settingKey = profileKey("currentCity");
        notePanel = createSetting(R.string.setting_current_city, settingKey, settings.getCity());
        resourceIds.put(settingKey, R.raw.notebook_currentcity);
        aliases.add(notePanel);
        // The units entry joins two keys into {units.degree.desc}, {units.windspeed.desc} and is
        // created with no value.
        settingKey = String.format("%s, %s", 
        		new Object[]{String.format("{%s.%s}", new Object[] { "units", "degree.desc" }),
                String.format("{%s.%s}", new Object[] { "units", "windspeed.desc" })});
        notePanel = createSetting(R.string.setting_units, settingKey, null);
        resourceIds.put(settingKey, R.raw.notebook_units);
        aliases.add(notePanel);
        ContentListAdapter contentAdapter = new ContentListAdapter(this, aliases);
        adapter.addSection(getString(R.string.notes), contentAdapter);
        // подключенные социальные сети
        if (service != null) {
        	// The social service's list property is cast to List; the social section is added only
        	// when that list has entries.
        	List socialInterfaces = (List) ((SocialNetworkService) service.findService("sn")).getProperty("list");
        	if ((socialInterfaces != null) && (!socialInterfaces.isEmpty())) {
        		socialAdapter = new SocialAdapter(this, socialInterfaces);
        		adapter.addAdapter(socialAdapter);
        	}
        }
        // в конце отображается кнопка, с помощью которой пользователь может добавить новую социальную сеть
        if (addProfileAdapter == null) {
        	// The add-network adapter is kept across calls, so its single title item is not
        	// recreated on every resume.
        	List titleList = new ArrayList();
            titleList.add(getString(R.string.addSN));
            addProfileAdapter = new AddProfileAdapter(this, titleList);
        }
        // This runs before the adapter is attached, so the button is already present or removed
        // when the list is shown.
        updateAddProfileButton();
        adapter.addAdapter(addProfileAdapter);
        // полученную модель данных привязываем к списку и отображаем пользователю
        listView = (ListView) findViewById(R.id.list);
        // The list view is looked up again and bound to the freshly built adapter on each call.
        listView.setAdapter(settingsAdapter);
    }

    final void updateAddProfileButton() {
        Boolean allProfilesExist;
    	if (service == null)
    		return;
    	// определяем, были ли добавлены все возможные профили пользователя
    	SocialNetworkService socialService = (SocialNetworkService) service.findService("sn");
        Object result = socialService.getProperty("allProfilesExist");
        // Only the Boolean.TRUE instance means that all profiles exist; null or any other result
        // keeps the button.
        if (result == Boolean.TRUE)
        	allProfilesExist = Boolean.TRUE; 
        else
        	allProfilesExist = Boolean.FALSE;
        if (allProfilesExist.booleanValue()) {
        	// все профили добавлены - убираем кнопку
        	addProfileAdapter.clear();
        } else {
        	// The title is added back only when the adapter is empty, so repeated calls never add
        	// a second button.
        	if (addProfileAdapter.getCount() == 0)
        		addProfileAdapter.add(getString(R.string.addSN));
        }
        // Notifying in both branches makes the list redraw after either a clear or an add.
        addProfileAdapter.notifyDataSetChanged();
    }

    /**
     * Создает элемент настройки.
     */
    private AlarmContent createSetting(int titleId, String key, String value) {
        return new AlarmContent(getString(titleId), key, value);
    }

    /**
     * For example, profileKey("name") returns {profile.name}.
     */
    private static String profileKey(String key) {
        return String.format("{profile.%s}", new Object[] { key });
    }

    private static String profileKeyWithArg(String key, String arg) {
        return String.format("{profile.%s, %s}", new Object[] { key, arg });
    }

    /**
     * Throws NullPointerException for a key that populateLists has not stored, because the null
     * Integer is unboxed.
     */
    public final int getResourceId(String key) {
        return ((Integer) resourceIds.get(key)).intValue();
    }

    /**
     * The profile is stored before the dialog opens, so it is already in place when the dialog's
     * buttons are pressed.
     */
    public final void confirmRemove(UserProfile profile) {
        pendingProfile = profile;
        showDialog(DIALOG_CONFIRM_REMOVE);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_CONFIRM_REMOVE:
                // The yes button runs ClearDialogClickListener with this activity; the no button
                // closes the dialog with no action.
                return new AlertDialog.Builder(this).setPositiveButton(R.string.dialog_yes, new ClearDialogClickListener(this)).setNegativeButton(R.string.dialog_no, null).setTitle(R.string.dialog_remove_title).setMessage(R.string.dialog_remove).create();
            case DIALOG_PROGRESS:
                // Progress dialog for the removal, which reuses the removal title as its message.
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.dialog_remove_title));
                return dialog;
        }
        // Any other id falls through to the platform default.
        return super.onCreateDialog(id);
    }

    public final MAssistantService getService() {
        return service;
    }

    @Override
    public void onBackPressed() {
        // When the receiver reports a back press, the default back handling runs. Otherwise Main
        // is started, this activity is finished with a slide transition, and then the default
        // handling runs as well.
        if (screenReceiver.isBackPressed()) {
            super.onBackPressed();
        }
        else
        {
            startActivity(new Intent(this, Main.class));
            finish();
            // The transition is set right after finish, so that it applies to this activity
            // closing.
            overridePendingTransition(R.anim.no_animation, R.anim.slide_bottom_to_top);
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The receiver is unregistered only if onCreate has created it.
        if (screenReceiver != null)
            unregisterReceiver(screenReceiver);
        // Unbinding uses the same callback that was given to bindConnection, and service is then
        // set to null, dropping this activity's reference to it.
        if (service != null)
        {
            MAssistantService.unbindConnection(this, serviceListener);
            service = null;
        }
    }
}
