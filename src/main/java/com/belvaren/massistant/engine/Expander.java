package com.belvaren.massistant.engine;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.service.AbstractModule;
import com.belvaren.massistant.skills.variables.VariableStore;
import com.belvaren.massistant.skills.variables.types.StringTable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a React-List into Reacts, one per element of its Source: a List, a DataProvider or a table
 * variable given as {ref}, or "module.key" naming a module's list. In the template's label,
 * target, actions and visibility, the Item token (a whole word) becomes the element's index,
 * counted from 0, so "{skill.table[i][0]}" reads the row's first cell. An element that is itself
 * a React brings its own label, actions and statistics; a text element is the label when the
 * template has none.
 */
final class Expander {
    private static final Pattern MODULE_LIST = Pattern.compile("(\\w+)\\.(\\w+)");

    private final MAssistantService service;
    private final LoopTransition template;

    /** Values come through ValueResolver, which reads the same VariableStore. */
    Expander(MAssistantService service, LoopTransition template, VariableStore variableStore) {
        this.service = service;
        this.template = template;
    }

    public List expand() {
        List result = new ArrayList();
        Object source = template.getSource() == null ? null : ValueResolver.resolveObject(service, template.getSource());
        int count;
        List elements = null;
        if (source instanceof StringTable) {
            count = ((StringTable) source).getRowCount();
        } else {
            elements = elementsOf(source);
            count = elements == null ? 0 : elements.size();
        }
        for (int i = 0; i < count; i++) {
            Object element = elements == null ? null : elements.get(i);
            ActionLabel react = new ActionLabel();
            react.setLabel(replace(template.getLabel(), i));
            react.setTargetState(replace(template.getTargetState(), i));
            ActionArg[] actions = template.getActions();
            for (int a = 0; a < actions.length; a++) {
                actions[a] = new ActionArg(replace(actions[a].getName(), i), replace(actions[a].getValue(), i));
            }
            react.setActions(actions);
            react.setVisibility(replace(template.getVisibility(), i));
            react.setVisible(template.isVisible());
            react.setItems(template.getItems());
            react.setIcon(template.getIcon());
            react.setDescription(template.getDescription());
            react.setMetadataName(template.getMetadataName());
            react.setMetadataMap(template.getMetadataMap());
            react.setOptions(template.getOptions());
            if (element instanceof ActionLabel) {
                ActionLabel own = (ActionLabel) element;
                if (own.getLabel() != null) {
                    react.setLabel(own.getLabel());
                }
                if (own.getActionCount() > 0) {
                    react.setActions(own.getActions());
                }
                if (own.getMetadataName() != null) {
                    react.setMetadataName(own.getMetadataName());
                    react.setMetadataMap(own.getMetadataMap());
                    react.setOptions(own.getOptions());
                }
            } else if (element != null && react.getLabel() == null) {
                react.setLabel(String.valueOf(element));
            }
            result.add(react);
        }
        return result;
    }

    private List elementsOf(Object source) {
        if (source instanceof List) {
            return (List) source;
        }
        if (source instanceof DataProvider) {
            return ((DataProvider) source).getItems(template.getSource());
        }
        if (source instanceof String) {
            Matcher m = MODULE_LIST.matcher((String) source);
            if (m.matches()) {
                AbstractModule module = service.findService(m.group(1));
                if (module instanceof DataProvider) {
                    return ((DataProvider) module).getItems(m.group(2));
                }
            }
        }
        return null;
    }

    private String replace(String text, int index) {
        String item = template.getItem();
        if (text == null || item == null || item.length() == 0) {
            return text;
        }
        return text.replaceAll("(?<!\\w)" + Pattern.quote(item) + "(?!\\w)", String.valueOf(index));
    }
}
