package com.belvaren.massistant.service;

import android.app.Activity;
import android.os.AsyncTask;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.Main;
import com.belvaren.massistant.R;
import com.belvaren.massistant.content.ContentItem;
import com.belvaren.massistant.service.social.FacebookService;
import com.belvaren.massistant.service.social.LoginCallback2;
import com.belvaren.massistant.service.social.SocialNetwork;
import com.belvaren.massistant.service.social.OdnoklassnikiService;
import com.belvaren.massistant.service.social.RenrenService;
import com.belvaren.massistant.service.social.SocialNetworkService2;
import com.belvaren.massistant.service.social.TwitterService;
import com.belvaren.massistant.service.social.UserProfile;
import com.belvaren.massistant.service.social.VkontakteService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Networks are keyed by each network's own getName(). The map stays empty until onCreate runs.
 */
public class SocialNetworkService extends ServiceAdapter
{
  Map networks = new HashMap();
  static final String TAG = SocialNetworkService.class.getSimpleName();
  private LoginCallback2 authCallback = new SocialCallback();

  @Override
  public final void onCreate()
  {
    // A network whose name matches one already registered replaces it, so the last put wins.
    super.onCreate();
    Object localObject1 = new FacebookService(this.service);
    this.networks.put(((SocialNetworkService2)localObject1).getName(), localObject1);
    Object localObject2 = new VkontakteService(this.service);
    this.networks.put(((SocialNetworkService2)localObject2).getName(), localObject2);
    Object localObject3 = new RenrenService(this.service);
    this.networks.put(((SocialNetworkService2)localObject3).getName(), localObject3);
    Object localObject4 = new OdnoklassnikiService(this.service);
    this.networks.put(((SocialNetworkService2)localObject4).getName(), localObject4);
    Object localObject5 = new TwitterService(this.service);
    this.networks.put(((SocialNetworkService2)localObject5).getName(), localObject5);
  }

  public SocialNetworkService(MAssistantService paramMAssistantService)
  {
    super(paramMAssistantService, 0);
  }

  public final Collection getNetworks()
  {
    return this.networks.values();
  }

  public final SocialNetworkService2 getNetwork(String paramString)
  {
    if (this.networks.containsKey(paramString))
      return (SocialNetworkService2)this.networks.get(paramString);
    return null;
  }

  @Override
  public final Object getProperty(String paramString) {
    if (paramString.equals("list"))
    {
      List localArrayList = new ArrayList();
      Iterator localIterator = this.networks.values().iterator();
      while (localIterator.hasNext())
      {
        UserProfile localUserProfile = ((SocialNetworkService2)localIterator.next()).getAccount();
        if (localUserProfile != null)
          localArrayList.add(localUserProfile);
      }
      return localArrayList;
    }
    if (paramString.equals("allProfilesExist")) {
      return allProfilesExistFor(R.array.social_networks);
    }
    if (paramString.equals("allFirstMeetingProfilesExist")) {
      return allProfilesExistFor(R.array.social_networks_first_meeting);
    }
    if (paramString.contains(".")) {
      String[] localObject = paramString.split("\\.");
      if (localObject.length < 2) {
        return Boolean.valueOf(false);
      }
      SocialNetworkService2 localSocialNetwork2 = (SocialNetworkService2)this.networks.get(localObject[0]);
      if (localSocialNetwork2 == null) {
        return Boolean.valueOf(false);
      }
      String str2 = localObject[1];
      if (str2.equals("profileExists")) {
        return localSocialNetwork2.isLoggedIn();
      }
      if (str2.equals("limit"))
        return localSocialNetwork2.getMaxLength();
      if (str2.equals("uid"))
        return localSocialNetwork2.getUserId();
      // Tokens exist only for "twitter" and "facebook". "token_secret" exists only for twitter and
      // returns its verifier. The casts assume those names map to TwitterService and
      // FacebookService.
      if (str2.equals("token")) {
        if (localObject[0].equals("twitter"))
          return ((TwitterService)localSocialNetwork2).getToken();
        if (localObject[0].equals("facebook"))
          return ((FacebookService)localSocialNetwork2).getToken();
      }
      else if ((str2.equals("token_secret")) && (localObject[0].equals("twitter"))) {
        return ((TwitterService)localSocialNetwork2).getVerifier();
      }
    }

    return null;
  }

  @Override
  public final Object invoke(Activity paramActivity, String command, Object paramObject)
  {
    if (command.equals("getPersonalData")) {
      return fetchPersonalData();
    }
    if (command.equals("profileExists")) {
      Collection localCollection = this.networks.values();
      if (localCollection != null) {
        Iterator localIterator = localCollection.iterator();
        while (localIterator.hasNext()) {
          if (((SocialNetworkService2)localIterator.next()).isLoggedIn())
            return Boolean.valueOf(true);
        }
      }
      return Boolean.valueOf(false);
    }
    if (command.equals("allProfilesExist")) {
      return allProfilesExistFor(R.array.social_networks);
    }
    if (command.contains(".")) {
      String[] localObject2 = command.split("\\.");
      if (localObject2.length < 2) {
        return Boolean.valueOf(false);
      }
      String str1 = localObject2[0];
      SocialNetworkService2 localSocialNetwork2 = (SocialNetworkService2)this.networks.get(str1);
      if (localSocialNetwork2 == null) {
        Object[] localObject4 = new Object[1];
        localObject4[0] = str1;
        return Boolean.valueOf(false);
      }
      String localObject5 = localObject2[1];
      if (localObject5.equals("login")) {
        // Login is refused without an activity, or when a Main activity reports itself inactive.
        if (paramActivity == null)
          return Boolean.valueOf(false);

        if ((paramActivity instanceof Main) && (((Main)paramActivity).isInactive()))
          return Boolean.valueOf(false);

        return localSocialNetwork2.login(paramActivity, this.authCallback);
      }
      if (localObject5.equals("remove")) {
        localSocialNetwork2.removeProfile();
        return Boolean.valueOf(true);
      }

      if (localObject5.equals("profileExists")) {
        return localSocialNetwork2.isLoggedIn();
      }

      if (localObject5.equals("postOnWall")) {
        Object[] arrayOfObject1 = new Object[2];
        arrayOfObject1[0] = localSocialNetwork2.getName();
        arrayOfObject1[1] = paramObject;
        if ((paramObject != null) && ((paramObject instanceof ContentItem))) {
          ContentItem localContentItem = (ContentItem)paramObject;
          LoginCallback2 localObject6 = this.authCallback;
          return localSocialNetwork2.sendMessage(localContentItem, paramActivity);
        }
        Object[] localObject7 = new Object[1];
        localObject7[0] = paramObject;
        return Boolean.valueOf(false);
      }
      // Changes the passed ContentItem in place. Twitter gets its tail replaced with the postfix
      // string; other networks are truncated. getMaxLength must be non-null here.
      if (localObject5.equals("cutForWall")) {
        if ((paramObject != null) && ((paramObject instanceof ContentItem))) {
          ContentItem localContentItem2 = (ContentItem)paramObject;
          if (localSocialNetwork2.getName().equals(SocialNetwork.TWITTER.toString()))
          {
            String str7 = this.context.getString(R.string.twitter_large_post_message_postfix);
            localContentItem2.replaceTail(localSocialNetwork2.getMaxLength().intValue(), str7);
          } else {
            localContentItem2.truncateText(localSocialNetwork2.getMaxLength().intValue());
          }
          return Boolean.valueOf(true);
        }
        Object[] localObject8 = new Object[1];
        localObject8[0] = paramObject;
        return Boolean.valueOf(false);
      }
      if (localObject5.equals("checkLength")) {
        Object[] arrayOfObject2 = new Object[2];
        arrayOfObject2[0] = localSocialNetwork2.getName();
        arrayOfObject2[1] = paramObject;
        if ((paramObject != null) && ((paramObject instanceof ContentItem))) {
          ContentItem localContentItem1 = (ContentItem)paramObject;
          return localSocialNetwork2.isValidLength(localContentItem1);
        }
        Object[] localObject9 = new Object[1];
        localObject9[0] = paramObject;
        return Boolean.valueOf(false);
      }
      return super.invoke(paramActivity, localObject5, paramObject);
    }
    return super.invoke(paramActivity, command, paramObject);
  }

  /**
   * Every name in the resource array must be registered and logged in. An unregistered name gives
   * false, and an empty array gives true.
   */
  private Boolean allProfilesExistFor(int paramInt) {
    String[] localArray = this.context.getResources().getStringArray(paramInt);
    int len = localArray.length;

    for (int i = 0; i < len; i++) {
      String str1 = localArray[i];
      SocialNetworkService2 localSocialNetwork2 = (SocialNetworkService2)this.networks.get(str1);
      if (localSocialNetwork2 == null) {
        String str4 = "Unknown social network: " + str1;
        return Boolean.valueOf(false);
      }
      Object[] arrayOfObject2 = new Object[2];
      arrayOfObject2[0] = str1;
      arrayOfObject2[1] = localSocialNetwork2.isLoggedIn();
      if (!localSocialNetwork2.isLoggedIn())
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
    SocialNetworkSyncTask localSocialNetworkSyncTask = new SocialNetworkSyncTask(this, (byte)0);
    boolean bool;
    try {
      bool = ((Boolean)localSocialNetworkSyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]).get()).booleanValue();
    } catch (Exception localException) {
      bool = false;
    }
    return Boolean.valueOf(bool);
  }

  @Override
  public final String getName() {
    return "sn";
  }
}
