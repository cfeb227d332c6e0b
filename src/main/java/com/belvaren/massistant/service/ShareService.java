package com.belvaren.massistant.service;

import android.app.Activity;
import android.content.Intent;

import com.common.util.ArrayChecks;
import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.content.ContentItem;
import com.belvaren.massistant.content.ContentType;

/**
 * savedContent, editingContent and result are static, so every ShareService instance shares them.
 */
public class ShareService extends ServiceAdapter
{
  static final String TAG = ShareService.class.getSimpleName();
  private static ContentItem savedContent;
  private static ContentItem editingContent;
  private static String result;
  String[] stopWords;

  // True when the lower-cased name contains none of the stop words
  static boolean isAllowedApp(ShareService paramShareService, String paramString)
  {
    boolean bool = false;
    // Stop words are compared as stored against the lower-cased name, so only lower-case stop
    // words can match. An empty stop-word array allows every app.
    for (String str : paramShareService.stopWords)
    {
      if (paramString.toLowerCase().contains(str))
        return bool;
    }
    bool = true;
    return bool;
  }

  public ShareService(MAssistantService paramMAssistantService)
  {
    super(paramMAssistantService);
    this.stopWords = paramMAssistantService.getResources().getStringArray(R.array.applist_stopwords);
  }

  @Override
  public final String getName()
  {
    return "share";
  }

  @Override
  public final Object invoke(Activity activity, String command, Object paramObject)
  {
    Object[] arrayOfObject = new Object[1];
    arrayOfObject[0] = command;
    // The package name starts one character after "send", so a command of exactly "send" makes
    // substring(5) throw. paramObject must be the activity class name as a String.
    if (command.startsWith("send"))
    {
      String packageName = command.substring(5);
      String className = (String)paramObject;
      Object[] arrayOfObject2 = new Object[2];
      arrayOfObject2[0] = className;
      arrayOfObject2[1] = packageName;
      Intent intent = new Intent("android.intent.action.SEND");
      if(savedContent == null){
        return "fail";
      }

      String text = savedContent.getText();
      String link = savedContent.getLink();
      // Both present: "text link" joined by a space, e.g. "Hi" and "L" give "Hi L". Text alone is
      // sent as is, a link alone stays. When both are empty the command fails.
      if(!ArrayChecks.isEmpty(text)){
        if(!ArrayChecks.isEmpty(link))
          link = String.format("%s %s",text, link);
        else
          link = text;
      }

      if(ArrayChecks.isEmpty(link)) {
        return "fail";
      }
      intent.setClassName(packageName, className);

      Object[] arrayOfObject3 = new Object[1];
      arrayOfObject3[0] = packageName;
      intent.setType("text/plain");

      intent.putExtra("android.intent.extra.SUBJECT",savedContent.getTitle());
      intent.putExtra("android.intent.extra.TITLE", savedContent.getTitle());
      intent.putExtra("android.intent.extra.TEXT", link);
      activity.startActivity(intent);

      // result is set only on success; the "fail" paths leave the earlier value in place.
      result = "success";
      return result;
    }
    if (command.equals("saveSource"))
    {
      Object[] arrayOfObject1 = new Object[1];
      arrayOfObject1[0] = paramObject;
      if (!(paramObject instanceof ContentItem))
      {
        savedContent = null;
        return Boolean.valueOf(false);
      }
      savedContent = (ContentItem)paramObject;
      return Boolean.valueOf(true);
    }
    if (command.equals("edit"))
    {
      // Discards any pending edit. A commit with no content setProperty calls since then sets
      // savedContent to null.
      editingContent = null;
      return Boolean.valueOf(true);
    }
    if (command.equals("commit"))
    {
      savedContent = editingContent;
      return Boolean.valueOf(true);
    }
    return super.invoke(activity, command, paramObject);
  }

  @Override
  public final Object getProperty(String paramString)
  {
    if ("appList".equals(paramString))
      return new ShareTargetProvider(this);
    if ("content".equals(paramString))
      return savedContent;
    if ("flurryTag".equals(paramString))
    {
      if (savedContent != null)
        return savedContent.getImage();
      return null;
    }
    if ("result".equals(paramString))
      return result;
    // substring(8) drops "content" and one separator. Only "contentType" is answered here; other
    // content sub-keys go to the base class with the prefix already removed.
    if (paramString.startsWith("content"))
    {
      paramString = paramString.substring(8);
      if (paramString.equals("contentType"))
      {
        if (savedContent != null)
        {
          ContentType localContentType = savedContent.getType();
          return localContentType;
        }
        return null;
      }
    }
    return super.getProperty(paramString);
  }

  @Override
  public final void setProperty(String key, Object paramObject)
  {
    if ("result".equals(key))
      result = paramObject.toString();
    else if (key.startsWith("content"))
    {
      key = key.substring(8);
      String str1 = (String)paramObject;
      Object[] arrayOfObject = new Object[2];
      arrayOfObject[0] = key;
      arrayOfObject[1] = str1;
      if (editingContent == null)
        editingContent = new ContentItem();
      if ("title".equals(key))
        editingContent.setTitle(str1);
      else if ("text".equals(key))
        editingContent.setText(str1);
      else if ("contentType".equals(key))
      {
        // The upper-cased value must name a ContentType constant, or valueOf throws
        // IllegalArgumentException.
        editingContent.setType(ContentType.valueOf(str1.toUpperCase()));
      }
      else if ("url".equals(key))
        editingContent.setLink(str1);
      else if ("flurryTag".equals(key))
        editingContent.setImage(str1);
      else if ("imageUrl".equals(key))
        editingContent.setCaption(str1);
    } else {
      super.setProperty(key, paramObject);
    }
  }
}
