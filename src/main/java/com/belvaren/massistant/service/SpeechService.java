/*
 * Manages spoken output: it keeps a catalog of voice products keyed by name, switches between an
 * SVOX voice engine and the platform text-to-speech engine, and plays queued text through
 * whichever one is active. Text arrives through setText or speak. playPendingText then starts it
 * under a request id, and onDone matches that id to return playState to off and to notify the
 * state listener and the SpeechStateMachine callback; onDone is called through the SpeechListener
 * this service registers with the engine. finishPlayback either stops the engine at once or starts
 * playbackTask on a new thread, and static fade helpers serve that thread. The chosen voice is
 * saved per locale in PreferenceStore. Other components reach the service through string commands
 * in invoke and named properties in getProperty and setProperty, and names containing push go to
 * the SpeechPush handler.
 */
package com.belvaren.massistant.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.common.util.ArrayChecks;
import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.api.ApiClient;
import com.belvaren.massistant.api.ApiException;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.engine.ValueResolver;
import com.belvaren.massistant.push.Push;
import com.belvaren.massistant.push.SpeechPush;
import com.belvaren.massistant.registry.RegistryManager;
import com.belvaren.massistant.service.assistant.Assistant;
import com.belvaren.massistant.service.assistant.ProductRepository;
import com.belvaren.massistant.service.assistant.PurchaseException;
import com.belvaren.massistant.service.assistant.VoiceProduct;
import com.belvaren.massistant.service.download.DownloadException;
import com.belvaren.massistant.service.download.Downloader;
import com.belvaren.massistant.service.profile.AssistantSettings;
import com.belvaren.massistant.service.speech.SpeechEngine;
import com.belvaren.massistant.service.speech.SpeechEngines;
import com.belvaren.massistant.service.speech.SpeechListener;
import com.belvaren.massistant.service.speech.VoiceConfigLoader;
import com.belvaren.massistant.service.speech.VoiceEngine;
import com.belvaren.massistant.service.speech.VoiceSettings;
import com.belvaren.massistant.service.i.tts.SvoxSpeaker;
import com.belvaren.massistant.d.SpeechStateMachine;
import com.belvaren.massistant.util.AppConfig;
import com.belvaren.massistant.util.AppSettings;
import com.belvaren.massistant.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SpeechService extends ServiceAdapter implements ValueFormatter, SpeechListener {
    /**
     * playState moves from STATUS_OFF to STATUS_ON in playPendingText, then from ON to STATUS_GEN
     * in finishPlayback. It returns to OFF in onDone, in finishPlayback(false) or through
     * resetPlayState.
     */
    protected static final int STATUS_OFF = 0;
    protected static final int STATUS_ON = 2;
    protected static final int STATUS_GEN = 1;
    /**
     * Active SVOX voice; startEngine(TTS) sets it to null, and startEngine(SVOX) reads its name,
     * so it must be set before that call.
     */
    private VoiceProduct currentVoice;
    /**
     * Id of the utterance now playing; it starts as the empty string and is reset to it, and
     * onDone acts only for a matching or null id.
     */
    private String currentRequestId = "";
    /**
     * newVoice and errorVoice are only held for other components: setProperty writes them as
     * new_voice and err_voice, and getProperty reads them back.
     */
    private VoiceProduct newVoice;
    /**
     * Rebuilt from ProductRepository by loadVoices and read by findSavedVoice, findBestVoice and
     * internalVoicesStatus, so it must be loaded before any of them runs; onCreate loads it first.
     */
    private Map voicesByName;
    /**
     * Absolute path of the last prepared sample file, filled by prepareSoundExample and exposed as
     * the soundExample property, like demoText below.
     */
    private String soundExamplePath = null;
    private String demoText = null;
    private SpeechPush speechPush;
    private VoiceProduct errorVoice;
    /**
     * Audio stream whose volume the fade helpers change; the constructor sets it to the music
     * stream.
     */
    int streamType;
    /**
     * finishPlayback(true) starts this one instance on a new thread for each background stop.
     */
    private Runnable playbackTask = new SpeechTask(this);
    AudioManager audioManager;
    /**
     * These volatile fields are read without the lock by the static helpers that playbackTask's
     * thread receives through this instance.
     */
    volatile boolean wasInterrupted;
    SpeechEngine speechEngine;
    volatile String pendingText;
    /**
     * Told through onSpeechComplete when playback ends or is refused; may be null.
     */
    private SpeechStateMachine callback;
    /**
     * Level that fadeInVolume raises the stream to.
     */
    int targetVolume;
    volatile int playState = STATUS_OFF;
    /**
     * Receives the wasInterrupted flag from onDone when the tracked utterance finishes.
     */
    private FlagCallback stateListener;

    // lowers the stream volume step by step down to zero
    static void fadeOutVolume(SpeechService service) {
        // Each step lowers the volume by one unit and waits 200 ms, so a volume of 10 takes about
        // two seconds to reach zero; an interrupt does not end the fade.
        while(service.audioManager.getStreamVolume(service.streamType) > 0) {
            service.audioManager.adjustStreamVolume(service.streamType, -1, 0);
            try {
                Thread.sleep(200L);
            }
            catch(InterruptedException interrupted) {
            }
        }
    }

    /**
     * Sets the flag that onDone passes to the state listener and then clears; the return value is
     * always true.
     */
    static boolean markInterrupted(SpeechService service) {
        service.wasInterrupted = true;
        return true;
    }

    // raises the stream volume step by step back to the target volume
    static void fadeInVolume(SpeechService service) {
        // Works like fadeOutVolume in the upward direction, one unit every 200 ms until the stream
        // reaches targetVolume.
        while(service.audioManager.getStreamVolume(service.streamType) < service.targetVolume) {
            service.audioManager.adjustStreamVolume(service.streamType, 1, 0);
            try {
                Thread.sleep(200L);
            }
            catch(InterruptedException interrupted) {
            }
        }
    }

    /**
     * Drops the state to STATUS_OFF without taking the lock; always returns 0.
     */
    static int resetPlayState(SpeechService service) {
        service.playState = STATUS_OFF;
        return 0;
    }

    public SpeechService(MAssistantService service) {
        super(service);
        this.audioManager = (AudioManager)service.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        this.streamType = AudioManager.STREAM_MUSIC;
    }

    /**
     * Does nothing while TTS output is disabled. Otherwise a voice saved for the current locale
     * that is still in the catalog selects SVOX, and every other case falls back to the platform
     * TTS engine.
     */
    public final void chooseEngine() {
        VoiceProduct product;
        if(this.isTtsEnabled()) {
            product = this.findSavedVoice();
            if(product != null) {
                this.currentVoice = product;
                this.startEngine(VoiceEngine.SVOX);
            }
            else {
                this.startEngine(VoiceEngine.TTS);
            }
        }
    }

    private synchronized void startEngine(VoiceEngine engine) {
        switch(engine) {
            case SVOX: {
                VoiceSettings params = this.buildParams(this.currentVoice);
                // A new SVOX engine is built only when none is active or the active one reports a
                // changed voice or settings. Otherwise the method returns before saving the
                // preference or notifying the listener.
                if(!(this.speechEngine instanceof SvoxSpeaker) || ((SvoxSpeaker)this.speechEngine).isVoiceChanged(this.currentVoice, params)) {
                    // The previous engine is passed to the factory, and the result is checked for
                    // null before the listener is attached.
                    this.speechEngine = SpeechEngines.svox(this.service, this.currentVoice, this.speechEngine, params);
                }
                else {
                    return;
                }

                if(this.speechEngine != null) {
                    this.speechEngine.setListener(this);
                }

                // Saving the name under the locale-specific key lets findSavedVoice restore it
                // later; the voiceIsTTS flag is cleared next.
                PreferenceStore.getInstance(this.context).setValue(SpeechService.getVoicePrefKey(), this.currentVoice.getName());
                this.setVoiceIsTts(false);
                if(this.listener != null) {
                    this.listener.onRegistryUpdated(this);
                }

                break;
            }
            case TTS: {
                // Clearing currentVoice makes hasVoice report false, while the saved voice
                // preference stays, so chooseEngine can bring the SVOX voice back.
                this.currentVoice = null;
                this.speechEngine = SpeechEngines.tts(this.service, this);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * A null product sets currentVoice to null but leaves the running engine in place.
     */
    public final void selectVoice(VoiceProduct product) {
        this.currentVoice = product;
        if(this.currentVoice != null) {
            (new Object[1])[0] = this.currentVoice.getName();
            this.startEngine(VoiceEngine.SVOX);
        }
    }

    private synchronized void loadVoices() {
        // A fresh map replaces the old one, so voices the repository no longer returns disappear;
        // when two voices share a name, the later one is kept.
        this.voicesByName = new HashMap();
        Object voices = ProductRepository.getInstance(this.context).getVoices();
        if(voices != null) {
            Iterator iterator = ((List)voices).iterator();
            while((iterator.hasNext())) {
                VoiceProduct voice = (VoiceProduct)iterator.next();
                (new Object[1])[0] = voice.getName();
                this.voicesByName.put(voice.getName(), voice);
            }
        }

    }

    @Override
    public final void onCreate() {
        // The catalog must be loaded before findSavedVoice below, which looks up the saved name in
        // it.
        this.loadVoices();
        this.speechPush = new SpeechPush(this, this.service, this);
        RegistryManager.getInstance(this.context).addRegistry(this);
        RegistryManager.getInstance(this.context).addRegistry(this.speechPush);
        // With no saved voice, selectVoice receives null and no engine is started here.
        VoiceProduct product = this.findSavedVoice();
        this.selectVoice(product);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if(this.speechEngine != null) {
            // The engine's init call is made on the way out, then shared SVOX resources are
            // released; the context is null after this, so methods that read preferences must not
            // run afterwards.
            this.speechEngine.init();
        }

        SvoxSpeaker.release();
        this.context = null;
        this.speechPush = null;
        this.audioManager = null;
    }

    private VoiceSettings buildParams(VoiceProduct voice) {
        VoiceSettings params = null;
        AppSettings appSettings = AppSettings.getInstance(this.context);
        int pitch = appSettings.getInt("pitch");
        int speechRate = appSettings.getInt("speechRate");
        // Stored pitch and speech rate take over only when both are positive, e.g. pitch 100 and
        // rate 120 give VoiceSettings(100, 120, "", ""). If either is zero or negative, the
        // settings come from VoiceConfigLoader for the selected assistant alias and this voice's
        // name, and the result is null when there is no loader.
        if(pitch <= 0 || speechRate <= 0) {
            String assistantAlias = AssistantSettings.getInstance((Context)this.service).getSelectedAlias(this.context);
            VoiceConfigLoader configLoader = VoiceConfigLoader.getInstance(this.context);
            if(configLoader == null) {
                return params;
            }

            params = configLoader.getVoice(assistantAlias, voice.getName());
            Object[] logArgs;
            (logArgs = new Object[3])[0] = assistantAlias;
            logArgs[1] = voice.getDisplayName();
            logArgs[2] = params;
        }
        else {
            params = new VoiceSettings(pitch, speechRate, "", "");
            Object[] logArgs = new Object[2];
            logArgs[0] = Integer.valueOf(pitch);
            logArgs[1] = Integer.valueOf(speechRate);
        }

        return params;
    }

    // the voice settings depend on the assistant, so its voice starts again with the new ones
    public final void onAssistantChanged() {
        if(this.currentVoice != null) {
            this.startEngine(VoiceEngine.SVOX);
        }
    }

    /**
     * Voices are compared by name; a null product or no current voice gives false.
     */
    public final Boolean isCurrentVoice(VoiceProduct product) {
        Boolean result;
        if(product == null) {
            result = Boolean.valueOf(false);
        }
        else {
            boolean isCurrent = this.currentVoice != null && product != null && product.getName().equals(this.currentVoice.getName());
            Object[] logArgs;
            (logArgs = new Object[2])[0] = product.getName();
            String negation = "";
            if(!isCurrent) {
                negation = "not ";
            }

            logArgs[1] = negation;
            result = Boolean.valueOf(isCurrent);
        }

        return result;
    }

    /**
     * The ttsEnabled flag defaults to false, so playPendingText refuses playback until it is set.
     */
    public final void setTtsEnabled(boolean enabled) {
        PreferenceStore.getInstance(this.context).setValue("ttsEnabled", Boolean.valueOf(enabled));
    }

    public final boolean isTtsEnabled() {
        boolean enabled = PreferenceStore.getInstance(this.context).getBoolean("ttsEnabled", false);
        return enabled;
    }

    /**
     * Marking the voice as TTS also deletes the saved SVOX voice name for this locale, so
     * findSavedVoice returns null afterwards.
     */
    private void setVoiceIsTts(boolean isTts) {
        PreferenceStore preferences = PreferenceStore.getInstance(this.context);
        preferences.setValue("voiceIsTTS", Boolean.valueOf(isTts));
        if(isTts) {
            preferences.remove(SpeechService.getVoicePrefKey());
        }

    }

    public final boolean isVoiceTts() {
        boolean isTts = PreferenceStore.getInstance(this.context).getBoolean("voiceIsTTS", false);
        return isTts;
    }

    /**
     * Only stores the text for the next playPendingText call; both branches keep the full text
     * whatever its length.
     */
    public final synchronized void setText(String text) {
        if(TextUtils.isEmpty(text) || text.length() < 20) {
            this.pendingText = text;
        }
        else {
            (new Object[1])[0] = text.substring(0, 20) + "...";
            this.pendingText = text;
        }
    }

    @Override
    public final String getName() {
        return "speech";
    }

    /**
     * Called on each path where playback ends or is refused, whether or not an engine exists.
     */
    final void releaseCallback() {
        if(this.callback != null) {
            this.callback.onSpeechComplete();
        }
    }

    /**
     * A missing engine or disabled TTS reports completion at once, and empty pending text does
     * nothing. In STATUS_OFF the text is spoken and cleared. In STATUS_ON the current utterance is
     * stopped on a background thread and the new text stays pending, and in STATUS_GEN the call is
     * ignored and the text also stays.
     */
    public final synchronized void playPendingText() {
        if(this.speechEngine == null) {
            this.releaseCallback();
        }
        else if(!this.isTtsEnabled()) {
            this.releaseCallback();
        }
        else if(!TextUtils.isEmpty(this.pendingText)) {
            int edgeLength = 3;
            if(this.playState == SpeechService.STATUS_OFF) {
                this.playState = SpeechService.STATUS_ON;
                String text = this.pendingText;
                String head = text.length() <= edgeLength ? text : text.substring(0, edgeLength);
                int length = text.length();
                String tail = length <= edgeLength ? text : text.substring(length - edgeLength);
                // request id is derived from the first and last characters of the text
                this.currentRequestId = String.valueOf(String.format("%s_%s", head, tail).hashCode());
                this.speechEngine.speak(this.pendingText, this.currentRequestId);
                this.pendingText = "";
            }
            else if(this.playState == SpeechService.STATUS_ON) {
                this.finishPlayback(true);
            }
        }
    }

    /**
     * Replaces any pending text before trying to play it, so only the latest text is kept while a
     * stop is in progress.
     */
    public final synchronized void speak(String text) {
        this.pendingText = text;
        this.playPendingText();
    }

    /**
     * Acts only in STATUS_ON with an engine. The state first moves to STATUS_GEN, so a second call
     * or a new playPendingText does nothing until the stop completes.
     */
    public final synchronized void finishPlayback(boolean inBackground) {
        if(this.speechEngine != null && this.playState == SpeechService.STATUS_ON) {
            this.playState = SpeechService.STATUS_GEN;
            if(inBackground) {
                new Thread(this.playbackTask).start();
            }
            else {
                // Immediate stop: the engine halts, completion is reported here rather than in
                // onDone, and the state returns to off.
                this.speechEngine.stop();
                this.releaseCallback();
                this.playState = SpeechService.STATUS_OFF;
            }
        }
    }

    public final synchronized void stopSpeaking() {
        this.finishPlayback(false);
    }

    public final void setStateListener(FlagCallback callback) {
        this.stateListener = callback;
    }

    /**
     * Returns null when nothing is saved for the current locale or when the saved name is no
     * longer in the catalog.
     */
    private VoiceProduct findSavedVoice() {
        String voiceName = PreferenceStore.getInstance(this.context).getString(SpeechService.getVoicePrefKey(), null);
        return !TextUtils.isEmpty(voiceName) ? (VoiceProduct)this.voicesByName.get(voiceName) : null;
    }

    /**
     * One key per default locale, e.g. ttsVoice_en_US, so each language keeps its own voice.
     */
    private static String getVoicePrefKey() {
        return String.format("ttsVoice_%s", new Object[] {Locale.getDefault().toString()});
    }

    @Override
    public final List getTasks() {
        // The only task is the SpeechPush handler created in onCreate.
        return Arrays.asList(new Push[] {this.speechPush});
    }

    @Override
    public final Object invoke(Activity activity, String method, Object arg) {
        Object result;
        // Method names starting with push go to SpeechPush with their first five characters
        // dropped, e.g. push_stop becomes stop; other unknown names go to the superclass.
        if("hasVoice".equals(method)) {
            result = Boolean.valueOf(this.currentVoice != null);
        }
        else if("isInstalled".equals(method)) {
            // arg must be a VoiceProduct.
            result = Boolean.valueOf(((VoiceProduct)arg).isAvailable(this.context));
        }
        else if("updateCatalog".equals(method)) {
            result = Boolean.valueOf(this.updateCatalog());
        }
        else if("prepareSoundExample".equals(method)) {
            result = (!(arg instanceof VoiceProduct)) ? Boolean.valueOf(false) : Boolean.valueOf(this.prepareSoundExample(((VoiceProduct)arg)));
        }
        else if("findBestVoice".equals(method)) {
            // Voice names in the rating array are tried in order. The first one that is both in
            // the catalog and installed becomes the SVOX voice, and if none qualifies the result
            // is false.
            String[] voiceRating = this.service.getResources().getStringArray(R.array.voices_rating);
            for(int index = 0; index < voiceRating.length; ++index) {
                String voiceName = voiceRating[index];
                VoiceProduct product = (VoiceProduct)this.voicesByName.get(voiceName);
                if(product != null && product.isAvailable(this.context)) {
                    this.currentVoice = product;
                    this.startEngine(VoiceEngine.SVOX);
                    return Boolean.valueOf(true);
                }
            }

            result = Boolean.valueOf(false);
        }
        else if("initSpeech".equals(method)) {
            // arg must be a non-null VoiceProduct, since its name is read when the engine starts.
            this.currentVoice = ((VoiceProduct)arg);
            (new Object[1])[0] = this.currentVoice.getName();
            this.startEngine(VoiceEngine.SVOX);
            result = Boolean.valueOf(true);
        }
        else if("hasInternalVoices".equals(method)) {
            result = this.internalVoicesStatus();
        }
        else if("initDefaultTTS".equals(method)) {
            // Playback is stopped synchronously before the engine is swapped.
            this.finishPlayback(false);
            this.startEngine(VoiceEngine.TTS);
            result = Boolean.valueOf(true);
        }
        else {
            result = method.startsWith("push") ? this.speechPush.handleCommand(method.substring(5), arg) : super.invoke(activity, method, arg);
        }

        return result;
    }

    /**
     * On success the repository's list is reloaded into voicesByName. On PurchaseException the old
     * catalog is kept, and the saved error code depends on whether the network is reachable.
     */
    private boolean updateCatalog() {
        ProductRepository repository = ProductRepository.getInstance(this.context);
        try {
            Object voices = repository.fetchVoices();
            (new Object[1])[0] = Integer.valueOf(((List)voices).size());
        }
        catch(PurchaseException purchaseError) {
            if(ArrayChecks.isNetworkAvailable(this.service)) {
                ((ErrorService)this.service.findService("errors")).saveLastCode("soundExampleServerNotAvailable");
            }
            else {
                ((ErrorService)this.service.findService("errors")).saveLastCode("nointernet");
            }

            return false;
        }

        this.loadVoices();
        return true;
    }

    /**
     * Relative URLs are prefixed with the API base URL. A missing API host or a DownloadException
     * saves soundExampleServerNotAvailable, an I/O failure saves nointernet, and each of these
     * returns false.
     */
    private boolean downloadSample(String sampleUrl, File soundExample) {
        ErrorService errorService = (ErrorService)this.service.findService("errors");
        byte[] sample = null;
        try {
            if(!sampleUrl.startsWith("http")) {
                try {
                    sampleUrl = ApiClient.getInstance(this.context).getApiUrl() + sampleUrl;
                }
                catch(Exception apiError) {
                    // getApiUrl throws ApiException undeclared while no API host is stored
                    errorService.saveLastCode("soundExampleServerNotAvailable");
                    return false;
                }
            }

            sample = Downloader.downloadBytes(this.context, sampleUrl);
            // the download's IOException comes back as null
            if(sample == null) {
                throw new IOException("sample not downloaded");
            }
        }
        catch(IOException ioError) {
            errorService.saveLastCode("nointernet");
            return false;
        }
        catch(DownloadException downloadError) {
            errorService.saveLastCode("soundExampleServerNotAvailable");
            return false;
        }

        FileOutputStream stream = null;
        boolean result = false;
        try {
            soundExample.createNewFile();
            // The sample file is marked for deletion when the VM exits and stays available for
            // reuse until then.
            soundExample.deleteOnExit();
            stream = new FileOutputStream(soundExample);
            stream.write(sample);
            stream.flush();
            (new Object[1])[0] = soundExample.getAbsolutePath();
        }
        catch(Exception writeError) {
            // A failed write leaves no partial file: the stream is closed and the file deleted.
            if(stream != null) {
                try {
                    stream.close();
                }
                catch(IOException closeError) {
                }
            }

            soundExample.delete();
            return false;
        }
        catch(Error fatalError) {
            if(stream != null) {
                try {
                    stream.close();
                }
                catch(IOException closeError) {
                    return false;
                }
            }

            // An Error is rethrown after the stream is closed.
            throw fatalError;
        }

        try {
            stream.close();
            result = true;
        }
        catch(IOException closeError) {
            // A failed close also deletes the file, so the existence check in prepareSoundExample
            // treats it as a failed download.
            soundExample.delete();
        }

        return result;
    }

    private synchronized boolean prepareSoundExample(VoiceProduct voice) {
        boolean result = false;
        VoiceSettings params = null;
        String assistantId = ((AssistantsService)this.service.findService("assistants")).getAssistantTitle();
        // Files are cached per assistant and voice, e.g. assistant title Max and voice anna give
        // Max_anna.mp3 in the storage directory, and an existing file is reused without
        // downloading.
        String soundExampleName = String.format("%s_%s.mp3", new Object[] {assistantId, voice.getName()});
        if(StorageUtils.getDirectory(this.context) == null) {
            return false;
        }

        File soundExample = new File(StorageUtils.getDirectory(this.context), soundExampleName);
        String sampleUrl = null;
        params = this.buildParams(voice);
        if(params != null) {
            sampleUrl = params.sampleUrl;
            this.demoText = params.demoText;
        }

        // Without a sample URL from the settings, the voice's getLanguage value serves as the URL;
        // getCategory fills in the demo text below.
        if(ArrayChecks.isEmpty(sampleUrl)) {
            sampleUrl = voice.getLanguage();
        }

        // demoText is a field, so when params is null it keeps the previous call's value and falls
        // back only if that value is empty.
        if(ArrayChecks.isEmpty(this.demoText)) {
            this.demoText = voice.getCategory();
        }

        if(!soundExample.exists()) {
            // Success is judged by whether the file exists after the download attempt.
            this.downloadSample(sampleUrl, soundExample);
            if(!soundExample.exists()) {
                return false;
            }
        }

        this.soundExamplePath = soundExample.getAbsolutePath();
        Object[] fileLogArgs = new Object[3];
        fileLogArgs[0] = soundExample.getAbsoluteFile();
        fileLogArgs[1] = assistantId;
        fileLogArgs[2] = voice.getDisplayName();
        Object[] exampleLogArgs = new Object[2];
        exampleLogArgs[0] = this.soundExamplePath;
        exampleLogArgs[1] = this.demoText;
        result = true;
        return result;
    }

    @Override
    public final Object getProperty(String name) {
        Object property;
        if(name.contains("push")) {
            property = this.speechPush.getProperty(name.substring(5));
        }
        else if(name.contains("voices")) {
            property = this.voicesByName.get(name.substring(7));
        }
        else {
            // tts_settings gives the component of the system text-to-speech settings screen, and
            // soundExample and demoText return the prepared sample; any other name goes to the
            // superclass.
            property = !name.equals("cur_voice") ? (!name.equals("new_voice") ? (!name.equals("err_voice") ? (name.startsWith("cur_voice") ? this.getVoiceAttribute(this.currentVoice, name.substring(10), "cur_voice") : (name.startsWith("new_voice") ? this.getVoiceAttribute(this.newVoice, name.substring(10), "new_voice") : (name.startsWith("err_voice") ? this.getVoiceAttribute(this.errorVoice, name.substring(10), "err_voice") : (name.equals("tts_settings") ? new ComponentName("com.android.settings", "com.android.settings.TextToSpeechSettings") : ("soundExample".equals(name) ? this.soundExamplePath : ("demoText".equals(name) ? this.demoText : super.getProperty(name))))))) : this.errorVoice) : this.newVoice) : this.currentVoice;
        }

        return property;
    }

    @Override
    public final void setProperty(String name, Object value) {
        Object[] logArgs;
        (logArgs = new Object[2])[0] = name;
        logArgs[1] = value;
        // A null new_voice or err_voice throws only in debuggable builds; otherwise null is
        // stored. isTts is resolved to a boolean and sets the voiceIsTTS flag, which also clears
        // the saved voice when true.
        if(name.contains("push")) {
            this.speechPush.setProperty(name.substring(5), value);
        }
        else if(name.equals("new_voice")) {
            if(value == null && AppConfig.isDebuggable(this.context)) {
                throw new NullPointerException("Cannot assign null to \'new_voice\'");
            }

            this.newVoice = (VoiceProduct)value;
        }
        else if(name.equals("err_voice")) {
            if(value == null && AppConfig.isDebuggable(this.context)) {
                throw new NullPointerException("Cannot assign null to \'err_voice\'");
            }

            this.errorVoice = (VoiceProduct)value;
        }
        else if(name.equals("isTts")) {
            this.setVoiceIsTts(ValueResolver.resolve(value).booleanValue());
        }
        else {
            super.setProperty(name, value);
        }
    }

    /**
     * A null voice is logged to statistics and gives null. Each known attribute name maps to one
     * VoiceProduct getter whose value is converted to text, and any other name gives null.
     */
    private String getVoiceAttribute(VoiceProduct voice, String attribute, String voiceName) {
        String value = null;
        if(voice == null) {
            String errorInfo = String.format("%s is null, cannot get attribute %s", new Object[] {voiceName, attribute});
            this.service.findService("statistics");
            StatisticsService.logError("getVoiceAttribute", errorInfo, "NullPointerException");
        }
        else {
            if("voiceId".equals(attribute)) {
                value = voice.getName();
            }
            else if("id".equals(attribute)) {
                value = String.valueOf(voice.getId());
            }
            else if("name".equals(attribute)) {
                value = voice.getPath();
            }
            else if("price".equals(attribute)) {
                value = String.valueOf(voice.getPrice());
            }
            else if("fileSize".equals(attribute)) {
                value = String.valueOf(voice.getSampleRate());
            }
            else {
                Object[] logArgs = new Object[] {attribute, voiceName};
            }

            if(!TextUtils.isEmpty(value)) {
                Object[] logArgs = new Object[] {attribute, voice.getName(), value};
            }
        }

        return value;
    }

    @Override
    public final String format2(String type, Object value) {
        String result;
        Object[] logArgs = new Object[] {value, type};
        if(this.service == null) {
            result = null;
        }
        else if(!"time".equals(type) && !"datetime".equals(type)) {
            if("windspeed".equals(type)) {
                if(value == null) {
                    return null;
                }

                Integer windSpeed = null;
                // Integers pass through, while floats and numeric strings are rounded, e.g. "3.6"
                // gives 4; a value that cannot be read is returned unchanged as text.
                if((value instanceof Integer)) {
                    windSpeed = (Integer)value;
                }
                else if((value instanceof Float)) {
                    windSpeed = Math.round(((Float)value).floatValue());
                }
                else if((value instanceof String)) {
                    try {
                        windSpeed = Integer.valueOf(Math.round(Float.parseFloat(((String)value))));
                    }
                    catch(NumberFormatException parseError) {

                    }
                }

                if(windSpeed == null) {
                    return String.valueOf(value);
                }

                UnitsService unitsService = (UnitsService)this.service.findService("units");
                // UnitsService converts the speed to the user's unit and must return an integer
                // string, since the result is parsed back; the chosen unit array needs at least
                // three forms.
                int speed = Integer.parseInt(unitsService.format2("windspeed_short", windSpeed));
                String[] windUnits = "MS".equals(unitsService.getWindspeed()) ? this.context.getResources().getStringArray(R.array.speed_mps) : this.context.getResources().getStringArray(R.array.speed_mph);
                String manyForm = windUnits[2];
                int lastDigit = speed % 10;
                String pattern;
                // chooses the plural form of the unit for the given number
                if(speed != 1 && speed <= 20 || lastDigit != 1) {
                    if((speed < 5 || speed > 21) && lastDigit >= 2 && lastDigit <= 4) {
                        pattern = windUnits[1];
                    }
                    else {
                        pattern = manyForm;
                    }
                }
                else {
                    pattern = windUnits[0];
                }

                // The chosen pattern receives the converted number as its only argument.
                result = String.format(pattern, new Object[] {Integer.valueOf(speed)});
            }
            else if("assistants".equals(type)) {
                // Short descriptions are joined with " ... ", e.g. two assistants give "first ...
                // second"; an empty list or a value that is not a list gives an empty string.
                if((value instanceof List)) {
                    Collection assistants = (List)value;
                    if(!assistants.isEmpty()) {
                        StringBuffer buffer = new StringBuffer();
                        Iterator iterator = assistants.iterator();
                        buffer.append(((Assistant)iterator.next()).getShortDescription());
                        while(iterator.hasNext()) {
                            Object assistant = iterator.next();
                            buffer.append(" ... ");
                            buffer.append(((Assistant)assistant).getShortDescription());
                        }

                        result = buffer.toString();
                    }
                    else {
                        result = "";
                    }
                }
                else {
                    result = "";
                }
            }
            else {
                throw new NotImplementedException(String.format("Format %s is NOT implemented in %s", new Object[] {type, "speech"}));
            }
        }
        else {
            TimeService timeService = (TimeService)this.service.findService("time");
            result = timeService != null ? timeService.format2(type, value) : "";
        }

        return result;
    }

    /**
     * Counts the installed voices in the catalog: 0 gives none, 1 gives only, and two or more give
     * many.
     */
    private synchronized Object internalVoicesStatus() {
        Collection voices = this.voicesByName.values();
        int installedCount = 0;
        Iterator iterator = ((Iterable)voices).iterator();
        while(iterator.hasNext()) {
            Object voice = iterator.next();
            if(((VoiceProduct)voice).isAvailable(this.context)) {
                ++installedCount;
            }
        }

        return installedCount == 0 ? "none" : (installedCount == 1 ? "only" : "many");
    }

    @Override
    public final String getTitle() {
        return "speech_connect.\u041f";
    }

    @Override
    public final synchronized void onDone(String requestId) {
        // Only the utterance this service started, or a null id, clears the state and notifies; a
        // stale id changes nothing except that wasInterrupted is always reset.
        if(requestId == null || this.currentRequestId.equals(requestId)) {
            this.playState = SpeechService.STATUS_OFF;
            this.currentRequestId = "";
            if(this.stateListener != null) {
                this.stateListener.onToggle(this.wasInterrupted);
            }

            this.releaseCallback();
        }

        this.wasInterrupted = false;
    }

    public final SpeechPush getPushHandler() {
        return this.speechPush;
    }

    public final void setCallback(SpeechStateMachine stateMachine) {
        this.callback = stateMachine;
    }

    public final boolean isAvailable() {
        // True when an engine is running, when a voice saved for this locale is in the catalog, or
        // when the voice is flagged as TTS.
        return this.speechEngine != null || this.findSavedVoice() != null || this.isVoiceTts();
    }
}
