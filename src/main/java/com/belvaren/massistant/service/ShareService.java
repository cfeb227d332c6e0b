/*
 * Shares assistant content with another app through an explicit ACTION_SEND intent. Content
 * arrives in two ways: "saveSource" stores a ContentItem directly, while "edit", a series of
 * "content.<field>" property writes and then "commit" build a draft field by field and publish it.
 * The saved item, the draft and the last result live in static fields, so every ShareService
 * instance sees the same state.
 */
package com.belvaren.massistant.service;

import android.app.Activity;
import android.content.Intent;

import com.common.util.ArrayChecks;
import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.content.ContentItem;
import com.belvaren.massistant.content.ContentType;

public class ShareService extends ServiceAdapter
{
  static final String TAG = ShareService.class.getSimpleName();
  /**
   * Kept until replaced; the send command reads it and getProperty exposes it.
   */
  private static ContentItem savedContent;
  private static ContentItem editingContent;
  /**
   * Set to "success" by a completed send and writable through setProperty; a send that returns
   * "fail" leaves it unchanged.
   */
  private static String result;
  String[] stopWords;

  // True when the lower-cased name contains none of the stop words
  static boolean isAllowedApp(ShareService shareService, String name)
  {
    boolean allowed = false;
    for (String stopWord : shareService.stopWords)
    {
      if (name.toLowerCase().contains(stopWord))
        return allowed;
    }
    allowed = true;
    return allowed;
  }

  public ShareService(MAssistantService assistantService)
  {
    super(assistantService);
    this.stopWords = assistantService.getResources().getStringArray(R.array.applist_stopwords);
  }

  @Override
  public final String getName()
  {
    return "share";
  }

  @Override
  public final Object invoke(Activity activity, String command, Object argument)
  {
    Object[] arrayOfObject = new Object[1];
    arrayOfObject[0] = command;
    // The package name starts one character after "send", so a command of exactly "send" makes
    // substring(5) throw. argument must be the activity class name as a String.
    if (command.startsWith("send"))
    {
      String packageName = command.substring(5);
      String className = (String)argument;
      Object[] arrayOfObject2 = new Object[2];
      arrayOfObject2[0] = className;
      arrayOfObject2[1] = packageName;
      Intent intent = new Intent("android.intent.action.SEND");
      if(savedContent == null){
        return "fail";
      }

      String text = savedContent.getText();
      String link = savedContent.getLink();
      // Text and link merge into one message: text "Hi" with link "L" gives "Hi L", and with only
      // one present that one is used alone.
      if(!ArrayChecks.isEmpty(text)){
        if(!ArrayChecks.isEmpty(link))
          link = String.format("%s %s",text, link);
        else
          link = text;
      }

      if(ArrayChecks.isEmpty(link)) {
        return "fail";
      }
      // The class name makes the intent explicit, so it goes straight to that activity;
      // startActivity throws ActivityNotFoundException when no such activity exists.
      intent.setClassName(packageName, className);

      Object[] arrayOfObject3 = new Object[1];
      arrayOfObject3[0] = packageName;
      intent.setType("text/plain");

      intent.putExtra("android.intent.extra.SUBJECT",savedContent.getTitle());
      intent.putExtra("android.intent.extra.TITLE", savedContent.getTitle());
      intent.putExtra("android.intent.extra.TEXT", link);
      activity.startActivity(intent);

      result = "success";
      return result;
    }
    if (command.equals("saveSource"))
    {
      Object[] arrayOfObject1 = new Object[1];
      arrayOfObject1[0] = argument;
      if (!(argument instanceof ContentItem))
      {
        savedContent = null;
        return Boolean.valueOf(false);
      }
      savedContent = (ContentItem)argument;
      return Boolean.valueOf(true);
    }
    if (command.equals("edit"))
    {
      // Discards any earlier draft; the next content write creates a fresh ContentItem.
      editingContent = null;
      return Boolean.valueOf(true);
    }
    if (command.equals("commit"))
    {
      // If no field was written since "edit", this sets savedContent to null.
      savedContent = editingContent;
      return Boolean.valueOf(true);
    }
    return super.invoke(activity, command, argument);
  }

  @Override
  public final Object getProperty(String key)
  {
    if ("appList".equals(key))
      return new ShareTargetProvider(this);
    if ("content".equals(key))
      return savedContent;
    if ("flurryTag".equals(key))
    {
      if (savedContent != null)
        return savedContent.getImage();
      return null;
    }
    if ("result".equals(key))
      return result;
    if (key.startsWith("content"))
    {
      // Skips "content" plus one separator, so "content.contentType" becomes "contentType"; other
      // shortened keys go to the inherited lookup under the shortened name.
      key = key.substring(8);
      if (key.equals("contentType"))
      {
        if (savedContent != null)
        {
          return savedContent.getType();
        }
        return null;
      }
    }
    return super.getProperty(key);
  }

  @Override
  public final void setProperty(String key, Object value)
  {
    if ("result".equals(key))
      result = value.toString();
    else if (key.startsWith("content"))
    {
      key = key.substring(8);
      String stringValue = (String)value;
      Object[] arrayOfObject = new Object[2];
      arrayOfObject[0] = key;
      arrayOfObject[1] = stringValue;
      if (editingContent == null)
        editingContent = new ContentItem();
      // The tag key sets the image field, which getProperty reads back for the same key, and
      // imageUrl sets the caption; names that match no field are ignored.
      if ("title".equals(key))
        editingContent.setTitle(stringValue);
      else if ("text".equals(key))
        editingContent.setText(stringValue);
      else if ("contentType".equals(key))
      {
        // Upper-casing lets any letter case match a constant's name; an unknown name throws
        // IllegalArgumentException.
        editingContent.setType(ContentType.valueOf(stringValue.toUpperCase()));
      }
      else if ("url".equals(key))
        editingContent.setLink(stringValue);
      else if ("flurryTag".equals(key))
        editingContent.setImage(stringValue);
      else if ("imageUrl".equals(key))
        editingContent.setCaption(stringValue);
    } else {
      super.setProperty(key, value);
    }
  }
}
