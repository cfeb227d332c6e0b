/*
 * Bridge object that the entertainment page calls through its @JavascriptInterface methods, plus
 * the Java side that switches entertainment mode on and off. WebView invokes interface methods on
 * a background thread, so every call that touches views is wrapped in a small package Runnable and
 * posted with main.runOnUiThread. Calls that only read or write data (variables, tokens, playback,
 * notifications) run directly on the calling thread. Visibility decisions rely on the shared
 * WebAppState flags: entertainment mode gates the balloon and the reactions, and the dialogs flag
 * gates start and stop. All views are looked up once, in the constructor, from Main's layout.
 */
package com.belvaren.massistant.web;

import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.common.animation.Animations;
import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.Main;
import com.belvaren.massistant.R;
import com.belvaren.massistant.animation.AnimationHost;
import com.belvaren.massistant.dock.DockView;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.engine.ValueResolver;
import com.belvaren.massistant.command.ActionFactory;
import com.belvaren.massistant.command.ActionType;
import com.belvaren.massistant.command.TaskAction;
import com.belvaren.massistant.command.TaskRunner;
import com.belvaren.massistant.service.AbstractModule;
import com.belvaren.massistant.service.SocialNetworkService;
import com.belvaren.massistant.service.social.FacebookService;
import com.belvaren.massistant.service.social.BaseSocialNetwork;
import com.belvaren.massistant.service.social.SocialNetwork;
import com.belvaren.massistant.service.social.TwitterService;
import com.belvaren.massistant.skills.variables.VariableStore;
import com.belvaren.massistant.view.ViewUtil;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

public class WebInteraction {

	public static final String TAG = "WebInteraction";

	/**
	 * A javascript: URL template for String.format; for example, ("a","b") gives
	 * javascript:onPlaybackStatus('a','b');.
	 */
	public static final String ON_PLAYBACK_STATUS_METHOD = "javascript:onPlaybackStatus('%s','%s');";

	/**
	 * These fields are package-visible so the Runnables in this package can reach the views and
	 * Main directly.
	 */
	WebView entertainmentWebView;
	FrameLayout webAppContainer;
	TextView webAppBaloonView;
	ViewGroup reactionsWebApp;
	DockView dock;
	Main main;

	WebAppState webAppState;

	/**
	 * Main's layout must already be set, because every view comes from findViewById and the
	 * balloon and gallery are used immediately. Both start invisible.
	 */
	public WebInteraction(Main context) {
		main = context;
		entertainmentWebView = (WebView) context
				.findViewById(R.id.entertainment_webview);
		webAppContainer = (FrameLayout) context.findViewById(R.id.container);
		webAppBaloonView = (TextView) context.findViewById(R.id.webAppText);
		webAppBaloonView.setVisibility(View.INVISIBLE);
		reactionsWebApp = (ViewGroup) context
				.findViewById(R.id.reactionWebApp);
		reactionsWebApp.setVisibility(View.INVISIBLE);
		dock = (DockView) context.findViewById(R.id.dock);
		webAppState = WebAppState.getInstance();
	}

	/**
	 * While dialogs are enabled, fades out the reaction gallery over 400 ms and removes it if it
	 * is visible. The dialogs flag itself is left unchanged, so stop can bring the gallery back.
	 */
	public void start() {
		if (webAppState.isDialogsEnabled()) {
			if (reactionsWebApp.getVisibility() == View.VISIBLE) {
				reactionsWebApp.clearAnimation();
				reactionsWebApp.startAnimation(Animations.fadeOut(400));
				reactionsWebApp.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Counterpart of start: re-shows the gallery with its item animation, again only while dialogs
	 * are enabled.
	 */
	public void stop() {
		if (webAppState.isDialogsEnabled()) {
			if (reactionsWebApp.getVisibility() != View.VISIBLE) {
				reactionsWebApp.clearAnimation();
				ViewUtil.getInstance().animateGalleryItems(reactionsWebApp);
				reactionsWebApp.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Has no effect outside entertainment mode.
	 */
	public void showWebAppBaloon() {
		if (webAppState.isEntertainmentMode()) {
			ViewUtil.getInstance().fadeIn(webAppBaloonView);
			webAppBaloonView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The null and visibility checks make repeat calls do nothing once the balloon is GONE, for
	 * example when hideAllDialogs runs twice.
	 */
	public void hideWebAppBaloon() {
		if ((webAppBaloonView != null)
				&& (webAppBaloonView.getVisibility() == View.VISIBLE)) {
			webAppBaloonView.startAnimation(Animations.fadeOut(750));
			webAppBaloonView.setVisibility(View.GONE);
		}
	}

	/**
	 * Called on the bridge thread, so the view update is posted to the UI thread.
	 */
	@JavascriptInterface
	public void say(final String text) {
		main.runOnUiThread(new ShowBaloonTextRunnable(this, text));
	}

	/**
	 * Shows text in the balloon and sends a separate sayText to Main's dialog, so what is shown
	 * and what is spoken can differ.
	 */
	@JavascriptInterface
	public void sayWithVoice(final String text, String sayText) {
		say(text);
		main.sendTextToDialog(sayText);
	}

	@JavascriptInterface
	public void say(String text, final String[] reacts) {
		// The reactions are stored in Main before anything is posted. When the dock and its hatch
		// are both visible, the dock reset is posted ahead of the reactions runnable, and the two
		// run in posting order.
		main.setReactList(reacts);
		if ((dock.getVisibility() == View.VISIBLE) && dock.isHatchVisible()) {
			main.runOnUiThread(new DockRefreshRunnable(this));
		}
		main.runOnUiThread(new ShowReactionsRunnable(this, text, reacts));
	}

	@JavascriptInterface
	public void sayWithVoice(final String text, String sayText,
			final String[] reacts) {
		say(text, reacts);
		main.sendTextToDialog(sayText);
	}

	/**
	 * Returns an empty string when Main or the service is missing, when the resolver throws, or
	 * when it resolves to null. Otherwise it returns the resolved object's toString().
	 */
	@JavascriptInterface
	public String getVariable(String value) {

		String result = "";
		if (main == null) {
			return result;
		}
		MAssistantService assistant = main.getAssistantService();
		if (assistant == null) {
			return result;
		}
		Object resolved;
		try {
			resolved = ValueResolver.resolve(assistant, value);
		} catch (Exception e) {
			return result;
		}
		if (resolved == null) {
			result = "";
		} else {
			result = resolved.toString();
		}
		return result;
	}
	
	/**
	 * Follows the same key and encryption steps as getFacebookToken, but for the Twitter network
	 * and a token:verifier pair. Any exception is printed and leaves the result null.
	 */
	@JavascriptInterface
	public String getTwitterToken(final String openKey, final String attributes) {
		String result = null;
		try{
			byte rsaByte[] = Base64.decode(openKey, Base64.DEFAULT);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		    PublicKey pubRSA = keyFactory.generatePublic(new X509EncodedKeySpec(rsaByte));
		    Cipher cipher  = Cipher.getInstance("RSA/None/NoPadding");
		    cipher.init(Cipher.ENCRYPT_MODE, pubRSA);
		    String token = "";
		    String verifier = "";
		    // Scans every network from the service registered under "sn". For each logged-in
		    // Twitter entry it reads the account and the verifier.
		    for (BaseSocialNetwork s : (Collection<BaseSocialNetwork>) ((SocialNetworkService)main.getAssistantService().findService("sn")).getNetworks()) {
		        if (s.getName().equals(SocialNetwork.TWITTER.toString())) {
		            TwitterService ts = (TwitterService) s;
		            if (s.isLoggedIn()) {
		                ts.getAccount();
		                verifier = ts.getVerifier();
		                // no token is taken from the account; the check below then fails
		                token = null;
		            }
		        }
		    }
			if ((!token.equals("")) && (!token.equals(""))) {
			    result = Base64.encodeToString(cipher.doFinal((token + ":" + verifier).getBytes("utf-8")), Base64.DEFAULT);
		    }
 		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns the logged-in Facebook token, RSA-encrypted with the page-supplied public key over
	 * the UTF-8 bytes of token + ":", then Base64-encoded. It returns null when no logged-in
	 * Facebook network gave a token or when any step throws.
	 */
	@JavascriptInterface
	public String getFacebookToken(final String openKey, final String attributes) {
		String result = null;
		try {
			// openKey must be a Base64, X.509-encoded RSA public key; a malformed key throws and
			// is caught below.
			byte rsaByte[] = Base64.decode(openKey, Base64.DEFAULT);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		    PublicKey pubRSA = keyFactory.generatePublic(new X509EncodedKeySpec(rsaByte));
		    // With no padding, the plaintext must not be longer than the key modulus, for example
		    // 256 bytes for a 2048-bit key, or doFinal throws.
		    Cipher cipher  = Cipher.getInstance("RSA/None/NoPadding");
		    cipher.init(Cipher.ENCRYPT_MODE, pubRSA);
		    String token = "";
		    // If several logged-in Facebook entries exist, the last one in the collection wins.
		    for (BaseSocialNetwork s : (Collection<BaseSocialNetwork>) ((SocialNetworkService)main.getAssistantService().findService("sn")).getNetworks()) {
		        if (s.getName().equals(SocialNetwork.FACEBOOK.toString())) {
		            if (s.isLoggedIn()) {
		                token = ((FacebookService)s).getToken();
		            }
		        }
		    }
		    // An empty token means no logged-in Facebook network was found, so the result stays
		    // null.
		    if (!token.equals("")) {
			    result = Base64.encodeToString(cipher.doFinal((token + ":").getBytes("utf-8")), Base64.DEFAULT);
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * A name of the form word.rest goes to the module registered under word as setProperty(rest).
	 * If no module has that name, the whole dotted name goes to VariableStore. A name with no dot
	 * is stored only if PreferenceStore already contains it. Returns false when Main or the
	 * service is missing, when setProperty throws, or when the preference is unknown.
	 */
	private boolean setVariableCorrect(String variableName, String variableValue) {
		boolean result = false;
		if (main == null) {
			return result;
		}
		MAssistantService assistant = main.getAssistantService();
		if (assistant == null) {
			return result;
		}
		// The lazy \w+? with find() makes group 1 the word characters just before the first
		// matching dot, and group 2 everything after it. For example, "a.b.c" gives "a" and "b.c",
		// and "x-a.b" gives "a" and "b".
		Pattern expression = Pattern.compile("(\\w+?)\\.(.+)");
		Matcher matcher = expression.matcher(variableName);
		if (matcher.find()) {
			AbstractModule module = assistant.findService(matcher
					.group(1));
			if (module == null) {
				result = VariableStore.getInstance(assistant)
						.setValue(variableName, variableValue);
			} else {
				try {
					module.setProperty(matcher.group(2), variableValue);
				} catch (Exception e) {
					result = false;
					return result;
				}
				result = true;
			}
		} else {
			// The assistant service is cast to Context to reach the preference store.
			if (PreferenceStore.getInstance((Context) assistant)
					.contains(variableName)) {
				PreferenceStore.getInstance((Context) assistant).setValue(variableName,
						variableValue.toString());
			} else {
				result = false;
				return result;
			}
			result = true;
		}
		return result;
	}

	/**
	 * Runs synchronously on the bridge thread and tells the page whether the value was stored.
	 */
	@JavascriptInterface
	public boolean setVariable(String variableName, String variableValue) {
		return setVariableCorrect(variableName, variableValue);
	}

	/**
	 * Posted to the UI thread, where the array is copied and sent to the animation controller.
	 */
	@JavascriptInterface
	public void playAnimation(final String[] arrSentence) {
		main.runOnUiThread(new PlayAnimationRunnable(this, arrSentence));
	}

	/**
	 * Asks Main to reload the web app; null means no next URL is given.
	 */
	@JavascriptInterface
	public void closeWebApp() {
		main.reloadWebApp(null);
	}

	@JavascriptInterface
	public void closeWebApp(String nextUrl) {
		main.reloadWebApp(nextUrl);
	}

	@JavascriptInterface
	public void hideAllDialogs() {
		main.runOnUiThread(new HideDialogsRunnable(this));
	}

	/**
	 * Reports "stopped" when Main has no media player; startPlayback and stopPlayback do nothing
	 * in that case.
	 */
	@JavascriptInterface
	public String getPlaybackStatus() {
		if (main.getMediaPlayer() != null) {
			return main.getMediaPlayer().getStatus();
		} else {
			return "stopped";
		}
	}

	@JavascriptInterface
	public void startPlayback(String source) {
		if (main.getMediaPlayer() != null) {
			main.getMediaPlayer().startPlayback(source);
		}
	}

	@JavascriptInterface
	public void stopPlayback() {
		if (main.getMediaPlayer() != null) {
			main.getMediaPlayer().stopPlayback();
		}
	}

	/**
	 * ActionFactory must return a TaskRunner for this keyword. The five fields are joined into one
	 * string with ';' between them, for example icon;header;description;url;targetUrl.
	 */
	@JavascriptInterface
	public void showOngoingNotification(String iconUrl, String header,
			String description, String url, String targetUrl) {
		TaskRunner tr = (TaskRunner) ActionFactory.createAction(
				main.getAssistantService(),
				ActionType.SHOW_ONGOING_NOTIFICATION.getKeyword());
		tr.scheduleTask(iconUrl + ";" + header + ";" + description + ";" + url
				+ ";" + targetUrl);
	}

	@JavascriptInterface
	public void hideOngoingNotification(String id) {
		// The page's id is passed straight to a new TaskAction's startTask.
		TaskAction tr = new TaskAction(main.getAssistantService());
		tr.startTask(id);
	}

	@JavascriptInterface
	public void bringToFront() {
		main.runOnUiThread(new BringToFrontRunnable(this));
	}

	@JavascriptInterface
	public void bringToBack() {
		main.runOnUiThread(new BringToBackRunnable(this));
	}

	@JavascriptInterface
	public void requestVoiceInput() {
		main.runOnUiThread(new RequestVoiceInputRunnable(this));
	}

	@JavascriptInterface
	public void openExternalLink(final String url) {
		main.runOnUiThread(new OpenExternalLinkRunnable(this, url));
	}

	/**
	 * Clears the dialogs flag even when the gallery is already hidden or absent. Only a visible
	 * gallery is faded out over 400 ms.
	 */
	public void webAppHideDialogs() {
		webAppState.disableDialogs();
		if (reactionsWebApp != null && reactionsWebApp.getVisibility() == View.VISIBLE) {
			reactionsWebApp.clearAnimation();
			reactionsWebApp.startAnimation(Animations.fadeOut(400));
			reactionsWebApp.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the dialogs flag first, then shows the gallery with its item animation if it is not
	 * already visible.
	 */
	public void webAppShowDialogs() {
		webAppState.enableDialogs();
		if (reactionsWebApp.getVisibility() != View.VISIBLE) {
			reactionsWebApp.clearAnimation();
			ViewUtil.getInstance().animateGalleryItems(reactionsWebApp);
			reactionsWebApp.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Turns entertainment mode on with dialogs off, so start and stop leave the gallery alone
	 * until the page shows reactions. It then hides Main's history and reaction panels and calls
	 * the page's webAppReady() through a javascript: URL.
	 */
	public void switchOnEntertainmentMode() {
		webAppState.enableEntertainmentMode();
		webAppState.disableDialogs();
		entertainmentWebView.startAnimation(Animations.fadeIn());
		entertainmentWebView.setVisibility(View.VISIBLE);
		main.getHistoryPanel().clearAnimation();
		main.getHistoryPanel().startAnimation(Animations.fadeOut(400));
		main.getHistoryPanel().setVisibility(View.GONE);
		main.getReactionPanel().setVisibility(View.GONE);
		// A NullPointerException from loadUrl is caught, so the mode switch still completes
		// without notifying the page.
		try {
			entertainmentWebView.loadUrl("javascript:webAppReady();");
		} catch (final NullPointerException e) {
			e.getMessage();
		}
	}

	/**
	 * Does nothing once Main is destroyed. Otherwise it stops and blanks the WebView, queues
	 * animation code "2", restores Main's panels and hides the balloon. The WebAppState flags are
	 * not changed here.
	 */
	public void switchOffEntertainmentMode() {

		if (main.isDestroyed()) {
			return;
		}
		entertainmentWebView.startAnimation(Animations.fadeOut(400));
		entertainmentWebView.stopLoading();
		entertainmentWebView.clearView();
		entertainmentWebView.setVisibility(View.GONE);

		AnimationHost ctrl = main.getAnimationController();
		if (ctrl != null) {
			final List<String> aniStack = new ArrayList<String>();
			aniStack.add("2");
			ctrl.queueCodes(aniStack);
			ctrl.flushQueue();
		}

		main.getHistoryPanel().setVisibility(View.VISIBLE);
		main.getReactionPanel().setVisibility(View.VISIBLE);
		hideWebAppBaloon();
		// With the callback cleared, AppWebViewClient drops later page-loaded and page-failed
		// events.
		main.getWebClient().setCallback(null);
	}
}
