/*
 * News service variant with its own channel resource, service name, title and push object. It uses
 * the three-argument parent constructor, so that constructor's loadChannels call runs the override
 * here, and newsPush stays null. Names containing push go to this class's own push, and getTasks
 * and refresh use it as well.
 */
package com.belvaren.massistant.service;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.notification.PushManager;
import com.belvaren.massistant.push.SamsungNewsPush;
import com.belvaren.massistant.service.news.ChannelParser;
import com.belvaren.massistant.service.news.NewsChannel;

import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SamsungNewsService extends NewsService
{
	private final MAssistantService assistantService;
	/**
	 * Created after the parent constructor returns, so it is still null while loadChannels runs.
	 */
	private final SamsungNewsPush samsungNewsPush;

	public SamsungNewsService(MAssistantService service)
	{
		super(service, R.raw.service_samsung_news, "samsung_news_cache_file");
		this.assistantService = service;
		samsungNewsPush = new SamsungNewsPush(this, service);
		PushManager.getInstance(this.assistantService).register(samsungNewsPush);
	}

	@Override
	public void loadChannels()
	{
		// Runs from the parent constructor before this class's fields are set, so only inherited
		// fields are used here.
		InputStream inputStream = service.getResources().openRawResource(R.raw.samsung_rss_channels);
		List<NewsChannel> channels = ChannelParser.parse(inputStream);
		this.channels = new LinkedList();
		for (NewsChannel channelInfo : channels)
		{
			// Each iteration overwrites currentChannel, leaving the last parsed channel current;
			// an empty resource leaves it unchanged.
			this.currentChannel = channelInfo;
			this.channels.add(currentChannel);
		}
	}

	@Override
	public List getTasks() {
		return Arrays.asList(this.samsungNewsPush);
	}

	@Override
	public void setProperty(String whatHappendPush, Object incomingMessage) {
		// Same prefix stripping as the parent: the first five characters are dropped and the rest
		// names the signal.
		if (whatHappendPush.contains("push")) {
			String pushName = whatHappendPush.substring("push".length() + 1);
			this.samsungNewsPush.setProperty(pushName, incomingMessage);
		}
		else
			super.setProperty(whatHappendPush, incomingMessage);
	}

	@Override
	public Object getProperty(String whatWeLooingFor) {
		Object ret = null;
		if (whatWeLooingFor.contains("push")) {
			String pushName = whatWeLooingFor.substring("push".length() + 1);
			ret = this.samsungNewsPush.getProperty(pushName);
		} else {
			// Names without push go to the parent, which handles dotted, numeric and named
			// properties.
			ret = super.getProperty(whatWeLooingFor);
		}
		return ret;
	}

	@Override
	public void refresh() {
		samsungNewsPush.refresh();
	}

	@Override
	public String getName() {
		return "newsSamsung";
	}

	@Override
	public String getTitle() {
		return "news_Samsung_connect.\u041f";
	}

	/**
	 * @return always false
	 */
	public boolean isUpdateRequired() {
		// The parent's isUpdateRequired is private, so this public method does not replace it
		// there; loadChannelItems keeps using the 30-minute rule, and only callers of this class,
		// such as its push's refresh, see false.
		return false;
	}
}
