/*
 * Manages the user's accounts on several social networks, held in a map from each network's own
 * name to its handler. onCreate fills the map with five handlers, so it must run before any
 * lookup. getProperty and invoke accept plain names that cover all networks or dotted
 * "network.action" names routed to one handler. Through these they log in, remove profiles, post,
 * check and trim length, and read tokens. All logins share one callback, and fetchPersonalData
 * waits on a sync task for its result.
 */
package com.belvaren.massistant.service;

import android.app.Activity;
import android.os.AsyncTask;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.Main;
import com.belvaren.massistant.R;
import com.belvaren.massistant.content.ContentItem;
import com.belvaren.massistant.service.social.FacebookService;
import com.belvaren.massistant.service.social.ActionCallback;
import com.belvaren.massistant.service.social.SocialNetwork;
import com.belvaren.massistant.service.social.OdnoklassnikiService;
import com.belvaren.massistant.service.social.RenrenService;
import com.belvaren.massistant.service.social.BaseSocialNetwork;
import com.belvaren.massistant.service.social.TwitterService;
import com.belvaren.massistant.service.social.UserProfile;
import com.belvaren.massistant.service.social.VkontakteService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SocialNetworkService extends ServiceAdapter
{
  /**
   * Keyed by each handler's getName, so dotted names must use those names; a handler with a
   * duplicate name would replace the earlier one.
   */
  Map networks = new HashMap();
  static final String TAG = SocialNetworkService.class.getSimpleName();
  /**
   * This one instance is passed to every login call.
   */
  private ActionCallback authCallback = new SocialCallback();

  @Override
  public final void onCreate()
  {
    super.onCreate();
    Object facebook = new FacebookService(this.service);
    this.networks.put(((BaseSocialNetwork)facebook).getName(), facebook);
    Object vkontakte = new VkontakteService(this.service);
    this.networks.put(((BaseSocialNetwork)vkontakte).getName(), vkontakte);
    Object renren = new RenrenService(this.service);
    this.networks.put(((BaseSocialNetwork)renren).getName(), renren);
    Object odnoklassniki = new OdnoklassnikiService(this.service);
    this.networks.put(((BaseSocialNetwork)odnoklassniki).getName(), odnoklassniki);
    Object twitter = new TwitterService(this.service);
    this.networks.put(((BaseSocialNetwork)twitter).getName(), twitter);
  }

  public SocialNetworkService(MAssistantService assistantService)
  {
    super(assistantService, 0);
  }

  public final Collection getNetworks()
  {
    // A live view of the map's values, so later changes to the map show through it.
    return this.networks.values();
  }

  public final BaseSocialNetwork getNetwork(String name)
  {
    if (this.networks.containsKey(name))
      return (BaseSocialNetwork)this.networks.get(name);
    return null;
  }

  @Override
  public final Object getProperty(String key) {
    // Gathers the accounts of all networks, skipping those whose getAccount returns null; the
    // order follows HashMap iteration and is not fixed.
    if (key.equals("list"))
    {
      List profiles = new ArrayList();
      Iterator iterator = this.networks.values().iterator();
      while (iterator.hasNext())
      {
        UserProfile profile = ((BaseSocialNetwork)iterator.next()).getAccount();
        if (profile != null)
          profiles.add(profile);
      }
      return profiles;
    }
    if (key.equals("allProfilesExist")) {
      // Checks the networks named in the social_networks resource; the next key checks the
      // first-meeting list instead.
      return allProfilesExistFor(R.array.social_networks);
    }
    if (key.equals("allFirstMeetingProfilesExist")) {
      return allProfilesExistFor(R.array.social_networks_first_meeting);
    }
    if (key.contains(".")) {
      String[] parts = key.split("\\.");
      // split drops trailing empty strings, so a key such as "facebook." gives one part and
      // returns false.
      if (parts.length < 2) {
        return Boolean.valueOf(false);
      }
      BaseSocialNetwork network = (BaseSocialNetwork)this.networks.get(parts[0]);
      if (network == null) {
        return Boolean.valueOf(false);
      }
      String property = parts[1];
      if (property.equals("profileExists")) {
        return network.isLoggedIn();
      }
      if (property.equals("limit"))
        return network.getMaxLength();
      if (property.equals("uid"))
        return network.getUserId();
      // The casts rely on the handlers that onCreate stored under those names; twitter's
      // token_secret comes from getVerifier.
      if (property.equals("token")) {
        if (parts[0].equals("twitter"))
          return ((TwitterService)network).getToken();
        if (parts[0].equals("facebook"))
          return ((FacebookService)network).getToken();
      }
      else if ((property.equals("token_secret")) && (parts[0].equals("twitter"))) {
        return ((TwitterService)network).getVerifier();
      }
    }

    // Also reached with null for an unknown property, a token request on a network other than
    // twitter or facebook, or token_secret on any network but twitter.
    return null;
  }

  @Override
  public final Object invoke(Activity activity, String command, Object argument)
  {
    if (command.equals("getPersonalData")) {
      return fetchPersonalData();
    }
    if (command.equals("profileExists")) {
      // True as soon as any one network is logged in; an empty map gives false.
      Collection allNetworks = this.networks.values();
      if (allNetworks != null) {
        Iterator iterator = allNetworks.iterator();
        while (iterator.hasNext()) {
          if (((BaseSocialNetwork)iterator.next()).isLoggedIn())
            return Boolean.valueOf(true);
        }
      }
      return Boolean.valueOf(false);
    }
    if (command.equals("allProfilesExist")) {
      return allProfilesExistFor(R.array.social_networks);
    }
    if (command.contains(".")) {
      // Only the first two parts are used, so "twitter.login.extra" acts as "twitter.login".
      String[] parts = command.split("\\.");
      if (parts.length < 2) {
        return Boolean.valueOf(false);
      }
      String networkName = parts[0];
      BaseSocialNetwork network = (BaseSocialNetwork)this.networks.get(networkName);
      if (network == null) {
        Object[] localObject4 = new Object[1];
        localObject4[0] = networkName;
        return Boolean.valueOf(false);
      }
      String action = parts[1];
      if (action.equals("login")) {
        // Login needs a live activity: a null one or an inactive Main gives false before the
        // handler is asked.
        if (activity == null)
          return Boolean.valueOf(false);

        if ((activity instanceof Main) && (((Main)activity).isInactive()))
          return Boolean.valueOf(false);

        return network.login(activity, this.authCallback);
      }
      if (action.equals("remove")) {
        network.removeProfile();
        return Boolean.valueOf(true);
      }

      if (action.equals("profileExists")) {
        return network.isLoggedIn();
      }

      if (action.equals("postOnWall")) {
        Object[] arrayOfObject1 = new Object[2];
        arrayOfObject1[0] = network.getName();
        arrayOfObject1[1] = argument;
        // Anything but a ContentItem gives false; sendMessage receives the item and the activity.
        if ((argument != null) && ((argument instanceof ContentItem))) {
          ContentItem item = (ContentItem)argument;
          ActionCallback localObject6 = this.authCallback;
          return network.sendMessage(item, activity);
        }
        Object[] localObject7 = new Object[1];
        localObject7[0] = argument;
        return Boolean.valueOf(false);
      }
      if (action.equals("cutForWall")) {
        if ((argument != null) && ((argument instanceof ContentItem))) {
          ContentItem item = (ContentItem)argument;
          if (network.getName().equals(SocialNetwork.TWITTER.toString()))
          {
            // Twitter text goes to replaceTail with a postfix string from resources, and other
            // networks use truncateText. Both unbox the network's getMaxLength, so a null limit
            // throws.
            String postfix = this.context.getString(R.string.twitter_large_post_message_postfix);
            item.replaceTail(network.getMaxLength().intValue(), postfix);
          } else {
            item.truncateText(network.getMaxLength().intValue());
          }
          return Boolean.valueOf(true);
        }
        Object[] localObject8 = new Object[1];
        localObject8[0] = argument;
        return Boolean.valueOf(false);
      }
      if (action.equals("checkLength")) {
        Object[] arrayOfObject2 = new Object[2];
        arrayOfObject2[0] = network.getName();
        arrayOfObject2[1] = argument;
        if ((argument != null) && ((argument instanceof ContentItem))) {
          ContentItem item = (ContentItem)argument;
          return network.isValidLength(item);
        }
        Object[] localObject9 = new Object[1];
        localObject9[0] = argument;
        return Boolean.valueOf(false);
      }
      // The network prefix is dropped, so the inherited handler sees only the action;
      // "facebook.foo" arrives as "foo".
      return super.invoke(activity, action, argument);
    }
    return super.invoke(activity, command, argument);
  }

  private Boolean allProfilesExistFor(int arrayId) {
    // Every listed name must be in the map and logged in. An unknown name or the first logged-out
    // network gives false, and an empty list gives true.
    String[] networkNames = this.context.getResources().getStringArray(arrayId);
    int len = networkNames.length;

    for (int i = 0; i < len; i++) {
      String networkName = networkNames[i];
      BaseSocialNetwork network = (BaseSocialNetwork)this.networks.get(networkName);
      if (network == null) {
        String str4 = "Unknown social network: " + networkName;
        return Boolean.valueOf(false);
      }
      Object[] arrayOfObject2 = new Object[2];
      arrayOfObject2[0] = networkName;
      arrayOfObject2[1] = network.isLoggedIn();
      if (!network.isLoggedIn())
        return Boolean.valueOf(false);
    }
    return Boolean.valueOf(true);
  }

  /**
   * get() blocks the calling thread until the task finishes, so on the main thread the UI waits.
   * Any exception, including interruption or unboxing a null result, gives false. The task runs on
   * the thread pool: a dialog's command itself runs in an AsyncTask, and the serial executor would
   * start this one only after that task ends.
   */
  private Boolean fetchPersonalData() {
    SocialNetworkSyncTask syncTask = new SocialNetworkSyncTask(this, (byte)0);
    boolean result;
    try {
      result = ((Boolean)syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]).get()).booleanValue();
    } catch (Exception e) {
      result = false;
    }
    return Boolean.valueOf(result);
  }

  @Override
  public final String getName() {
    // The base class also builds this service's informed key from this name: "sn.informed".
    return "sn";
  }
}
