/*
 * Builds a ListenerMap from Item elements. Each Item names a state, React children describe an
 * event, a transition and actions, and ActionList/ActionListItem children collect more actions.
 * The fields stateName, react and actions carry data between start and end callbacks, so the code
 * expects React inside Item and ActionListItem inside ActionList inside React. The end of an Item
 * registers the react under the item's name.
 */
package com.belvaren.massistant.parser;

import com.belvaren.massistant.engine.ActionArg;
import com.belvaren.massistant.engine.ActionLabel;
import com.belvaren.massistant.engine.ListenerMap;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class ItemListHandler extends DefaultHandler {
    private ListenerMap items;
    private List actions;
    private String stateName;
    private ActionLabel react;
  
    public final ListenerMap getItemSet() {
        return items;
    }

    @Override
    public final void endElement(String uri, String localName, String name) {
        // An empty localName falls back to the qualified name.
        if (!localName.equals("")) {
            name = localName;
        }

        if (name.equalsIgnoreCase("Item")) { //ITEM
            // Only the react field's current value is registered, so for an Item with two React
            // children only the second is added.
            items.addListener(stateName, react);
        } else if ("ActionList".equalsIgnoreCase(name)) {
            // Copies the collected list into a typed array and hands it to the most recently
            // opened React.
            ActionArg[] actionArray = new ActionArg[actions.size()];
            for (int i = 0; i < actions.size(); i++) {
                actionArray[i] = (ActionArg) actions.get(i);
            }

            react.setActions(actionArray);
        }
    }

    @Override
    public final void startElement(String uri, String localName, String name,
        Attributes attributes) {
        if (!localName.equals("")) {
            name = localName;
        }

        if (name.equalsIgnoreCase("Item")) {
            stateName = attributes.getValue("Name");
        } else if (name.equalsIgnoreCase("React")) {
            react = new ActionLabel();
           
            String value = attributes.getValue("Event");
            react.setEvent(value);

            value = attributes.getValue("Tr");
            react.setTransition(value);

            value = attributes.getValue("Action");

            String actionParams = attributes.getValue("ActionParams");

            // An inline Action becomes an action only when non-empty; ActionParams may be null.
            if ((value != null) && !"".equals(value)) {
                ActionArg action = new ActionArg(value, actionParams);

                react.addAction(action);
            }
        } else if (name.equalsIgnoreCase("ActionList")) {
            // A fresh list per ActionList keeps actions of an earlier list from carrying over.
            actions = new ArrayList();
        } else if (name.equalsIgnoreCase("ActionListItem")) {
            String actionName = attributes.getValue("Action");
            String actionParams = attributes.getValue("ActionParams");

            ActionArg action = new ActionArg(actionName, actionParams);

            actions.add(action);
        }
    }

    @Override
    public final void startDocument() {
        // Replaced on each parse, so getItemSet returns only the latest document's entries.
        items = new ListenerMap();
    }
}
