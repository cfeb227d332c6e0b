/*
 * Builds the assistant list: each catalog assistant gets an action label whose title fills one of
 * the resource name templates and whose argument selects that assistant by its 1-based position.
 */
package com.belvaren.massistant.service;

import com.belvaren.massistant.R;
import com.belvaren.massistant.engine.ActionArg;
import com.belvaren.massistant.engine.ActionLabel;
import com.belvaren.massistant.engine.DataProvider;
import com.belvaren.massistant.service.assistant.Assistant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

final class ReactAssistantsList implements DataProvider {

	private CatalogService catalogService;
	
	ReactAssistantsList(CatalogService owner) {
		catalogService = owner;
	}

	@Override
	public final List getItems(String query) {
		List assistants = new ArrayList();
		List formatStrings = 
			Arrays.asList(catalogService.context.getResources().getStringArray(R.array.assistant_name_list_item_template));
		Iterator formats = formatStrings.iterator();
		for (Assistant assistant: (List<Assistant>) catalogService.assistants) {
			// шаблоны названий перебираются по кругу
			if (!formats.hasNext())
				formats = formatStrings.iterator();
			// With two templates and three assistants, this picks template 1, then 2, then 1
			// again.
			String format = (String) formats.next(); 
			// Each template takes the assistant's title as its only format argument.
			String title = String.format(format, assistant.getTitle());
			ActionLabel item = new ActionLabel();
			item.setTitle(title);
			// choosing the item selects its assistant (catalog.assistants counts from 1)
			item.setArgs(new ActionArg[] {new ActionArg(String.format("{catalog.selectedAssistant}={catalog.assistants.%d}",
					assistants.size() + 1), "")});
			assistants.add(item);
		}
		return assistants;
	}
	
}
