/*
 * Lists voices to offer: it fetches voice products from the product manager and turns each one
 * into an action label. Each label gets a title from a string resource, an argument selecting that
 * voice by name, and a VoiceNew event whose action is the voice name followed by =try.
 */
package com.belvaren.massistant.service;

import android.content.res.Resources;

import com.belvaren.massistant.R;
import com.belvaren.massistant.engine.ActionArg;
import com.belvaren.massistant.engine.ActionLabel;
import com.belvaren.massistant.engine.DataProvider;
import com.belvaren.massistant.service.assistant.PurchaseException;
import com.belvaren.massistant.service.assistant.VoiceProduct;

import java.util.ArrayList;
import java.util.List;

final class VoiceListAdapter implements DataProvider {

	private CatalogService catalogService;
	
	private VoiceListAdapter(CatalogService owner) {
		catalogService = owner;
	}

	VoiceListAdapter(CatalogService owner, byte unused) {
		this(owner);
	}

	@Override
	public final List getItems(String query) {
		Resources resources = catalogService.context.getResources();
		List purchaseItems = new ArrayList();
		List voices;
		try {
			voices = catalogService.productManager.fetchVoices();
		} catch (PurchaseException ignore) {
			// A failed fetch gives an empty list instead of passing the exception on.
			return purchaseItems;
		}
		SpeechService speech = (SpeechService) catalogService.service.findService("speech");
		for (VoiceProduct voice: (List<VoiceProduct>) voices) {
			// голоса, которые уже есть и доступны, не предлагаются
			if (speech.isCurrentVoice(voice) && voice.isAvailable(catalogService.context))
				continue;
			ActionLabel item = new ActionLabel();
			String label = resources.getString(R.string.voice_list_item_event_title, voice.getPath());
			item.setTitle(label);
			// For a voice named v1, the argument is {speech.new_voice}={speech.voices.v1} and the
			// action is v1=try.
			item.setArgs(new ActionArg[]{new ActionArg(String.format("{speech.new_voice}={speech.voices.%s}", voice.getName()), "")});
			item.setEventName("VoiceNew");
			item.setAction(String.format("%s=try", voice.getName()));
			purchaseItems.add(item);
		}
		
		return purchaseItems;
	}

}
