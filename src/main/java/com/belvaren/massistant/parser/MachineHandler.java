/*
 * Parses state-machine XML into ScriptState objects. A Machine holds States, a State holds React
 * and React-List reactions, and a reaction may carry an ActionList. Start tags create objects and
 * read their attributes. End tags attach them: reactions go into the state's key map, the map is
 * handed to the state and the state to its machine when the State closes, and the machine is
 * appended to the list when it closes. Shared fields hold the open machine, state, reaction and
 * action list between callbacks, so the code depends on that nesting.
 */
package com.belvaren.massistant.parser;

import com.common.util.ArrayChecks;
import com.belvaren.massistant.engine.ActionArg;
import com.belvaren.massistant.engine.ActionLabel;
import com.belvaren.massistant.engine.LoopTransition;
import com.belvaren.massistant.engine.ReactPosition;
import com.belvaren.massistant.engine.ScriptState;
import com.belvaren.massistant.engine.State;
import com.belvaren.massistant.engine.StateType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class MachineHandler extends DefaultHandler {
    private ScriptState machine;
    private List machines;

    private State currentState;
    /**
     * Reactions of the open state by integer key; created when a State starts and set to null
     * after it ends.
     */
    private Map reactionsByKey; // by key
 
    /**
     * Actions gathered for the open ActionList.
     */
    private List actions;
   

    /**
     * The most recently opened React; ActionList contents are applied to it.
     */
    private ActionLabel reaction;

    /**
     * The most recently opened React-List.
     */
    private LoopTransition reactionList;

    public final List getMachines() {
        return machines;
    }

    @Override
    public final void startDocument() {
        // Replaced on each parse, so getMachines returns only the latest document's machines.
        machines = new ArrayList();
    }

    @Override
    public final void endElement(String uri, String localName, String name) {
        if (!ArrayChecks.isEmpty(localName)) {
            name = localName;
        }

        if (name.equalsIgnoreCase("Machine")) {
            machines.add(machine);
        } else if (name.equalsIgnoreCase("State")) { //STATE
            // A State without a Name is dropped without being added to the machine.
            if ((currentState != null)
                    && (currentState.getStateName() != null)) {
                // A second state with the same name in one machine throws, naming the state and
                // the machine's Name attribute.
                if (machine.getThreads().containsKey(
                            currentState.getStateName())) {
                    throw new IllegalArgumentException(String.format(
                            "Duplicate state %s in model %s",
                            currentState.getStateName(),
                            machine.getDescription()));
                }

                currentState.setParameters(reactionsByKey);
                // Reset so that a plain React appearing after this state closes finds no map and
                // is dropped by the early return below.
                reactionsByKey = null;

                machine.addThread(currentState);
            }
        } else if (name.equalsIgnoreCase("React")) {
            String result = reaction.getResult();
            int key;

            if (result == null) {
                result = "";
            }

            // Fixed keys for success and fail reactions, others are numbered in order
            if ("success".equals(result)) {
                // success and fail get fixed keys 42 and 43; any other result takes the map's
                // current size.
                key = 42;
            } else if ("fail".equals(result)) {
                key = 43;
            } else {
                if (reactionsByKey == null) {
                    return;
                }

                // E.g. with two reactions already stored, this one gets key 2.
                key = reactionsByKey.size();
            }

            reaction.setKey(key);
            reactionsByKey.put(key, reaction);
        } else if (name.equalsIgnoreCase("React-List")) {
            // React-List entries share the same size-based numbering as plain reactions.
            int key = reactionsByKey.size();
            reactionList.setKey(key);

            reactionsByKey.put(key, reactionList);
        } else if ("ActionList".equalsIgnoreCase(name)) {
            // The actions go to the most recent React, held in the reaction field.
            ActionArg[] actionArray = new ActionArg[actions.size()];
            for (int i = 0; i < actions.size(); i++) {
                actionArray[i] = (ActionArg) actions.get(i);
            }

            reaction.setActions(actionArray);
        }
    }

    @Override
    public final void startElement(String uri, String localName, String name,
        Attributes attributes) {
        if (!localName.equals("")) {
            name = localName;
        }

        if (name.equalsIgnoreCase("Machine")) {
            machine = new ScriptState();

            // Idle becomes the title and Name the description, which appears in the
            // duplicate-state message.
            String title = attributes.getValue("Idle");
            machine.setTitle(title);

            String description = attributes.getValue("Name");
            machine.setDescription(description);

            String value = attributes.getValue("saveable");
            // A missing saveable counts as true; any value other than exactly "true" gives false.
            boolean saveable = value == null ||  "true".equals(value);
            machine.setEnabled(saveable);
            
            machine.setName(attributes.getValue("TrackPrefix"));
        } else if (name.equalsIgnoreCase("State")) { //STATE
            currentState = new State();
            // Each state starts with an empty reaction map.
            reactionsByKey = new HashMap();

            String stateName = attributes.getValue("Name");
            currentState.setStateName(stateName);

            String label = attributes.getValue("Label");

            if (label != null) {
                // A literal backslash-n in the attribute becomes a real line break.
                label = label.replace("\\n", "\n");
            }

            currentState.setLabel(label);

            String hint = attributes.getValue("ToSpeech");

            currentState.setHint(hint);

            String typeName = attributes.getValue("Type");
            // SELECT is the default, and it also stays for any Type the chain below does not
            // recognize.
            StateType type = StateType.SELECT;

            if ((typeName != null) && !typeName.equals("select")) {
                if (typeName.equals("textEdit")) {
                    type = StateType.TEXT_EDIT;
                } else if (typeName.equals("dateEdit")) {
                    type = StateType.DATE_EDIT;
                } else if (typeName.equals("if")) {
                    type = StateType.IF;
                } else if (typeName.equals("observer")) {
                    type = StateType.OBSERVER;
                } else if (typeName.equals("timeEdit")) {
                    type = StateType.TIME_EDIT;
                } else if (typeName.equals("twoTextEdit")) {
                    type = StateType.TWO_TEXT_EDITS;
                } else if (typeName.equals("menu")) {
                    type = StateType.MENU;
                } else if (typeName.equals("html5")) {
                	type = StateType.WEB_SERVICE;
                }
            }

            currentState.setType(type);

            String animation = attributes.getValue("Animation");

            if (animation != null && animation.length() > 0) {
                // E.g. "a, b,c" becomes [a, b, c].
                currentState.setTransitions(splitAnimation(animation));
            }

            String event = attributes.getValue("FlurryEvent");
            currentState.setMetadataName(event);

            String value = attributes.getValue("FlurryEventParams");

            // Expects key=value pairs separated by semicolons; see parseFlurryParams.
            if (value != null && value.length() > 0) {
                Map map = parseFlurryParams(value);
                currentState.setMetadataMap(map);
            }

            value = attributes.getValue("statservice");
            currentState.setOptions(value);

            value = attributes.getValue("Service");
            currentState.setScript(value);

            value = attributes.getValue("ServiceMethod");
            currentState.setScreenName(value);

            value = attributes.getValue("ShowProgress");

            if (value != null) {
                // Boolean.valueOf gives true only for "true" in any letter case.
                boolean visibility = Boolean.valueOf(value).booleanValue();
                currentState.setVisible(visibility);
            }

            value = attributes.getValue("saveable");
            // An explicit saveable wins. Otherwise the state inherits the last machine's setting,
            // or false if no Machine has been read yet.
            boolean saveable = value == null ? (machine != null ? machine
                    .isEnabled() : false) : value.equals("true");
            currentState.setEnabled(saveable);

            value = attributes.getValue("Sound");
            currentState.setUrl(value);

            value = attributes.getValue("EditValue");
            currentState.setTarget(value);

            value = attributes.getValue("TextEdit1Label");
            currentState.setTitle(value);

            value = attributes.getValue("TextEdit2Label");
            currentState.setMode(value);

            value = attributes.getValue("MaxLength");

            if (value != null) {
                int maxLength;
                try {
                    // A non-numeric MaxLength is ignored; a valid one is stored through
                    // setPriority.
                    maxLength = Integer.parseInt(value);
                    currentState.setPriority(maxLength);

                } catch (NumberFormatException e) {
                    // Do nothing
                }             
            }
            value = attributes.getValue("Filter");
            currentState.setTag(value);
            
            value = attributes.getValue("ArgumentSeparator");
            currentState.setDescription(value);
        } else if (name.equalsIgnoreCase("React")) {
            reaction = new ActionLabel();
            applyReactAttributes(reaction, attributes);
        } else if (name.equalsIgnoreCase("React-List")) {
            // LoopTransition is passed where an ActionLabel is expected, so it gets every React
            // attribute plus Item and Source.
            reactionList = new LoopTransition();
            applyReactAttributes(reactionList, attributes);

            String value = attributes.getValue("Item");
            reactionList.setItem(value);

            value = attributes.getValue("Source");
            reactionList.setSource(value);
        } else if (name.equalsIgnoreCase("ActionList")) {
            // A fresh list per ActionList keeps earlier actions from carrying over.
            actions = new ArrayList();
        } else if (name.equalsIgnoreCase("ActionListItem")) {
            String actionName = attributes.getValue("Action");
            String actionParams = attributes.getValue("ActionParams");

            ActionArg action = new ActionArg(actionName, actionParams);

            actions.add(action);
        }
    }

    /**
     * Fills the attributes shared by React and React-List into the given reaction.
     */
    private static void applyReactAttributes(
        ActionLabel reaction, Attributes attributes) {
        String event = attributes.getValue("Event");
        reaction.setEvent(event);

        String tr = attributes.getValue("Tr");
        reaction.setTransition(tr);

        String value = attributes.getValue("Action");

        // An inline Action is added only when non-empty, with its optional ActionParams.
        if (value != null && value.length() > 0) {
            String actionParams = attributes.getValue("ActionParams");
            ActionArg action = new ActionArg(value, actionParams);

            reaction.addAction(action);
        }

        String animation = attributes.getValue("Animation");

        if (animation != null && animation.length() > 0) {
            reaction.setAnimations(splitAnimation(animation));
        }

        value = attributes.getValue("Visibility");
        reaction.setVisibility(value);

        value = attributes.getValue("Screen");

        // A Screen value must be an integer and requires a Position, otherwise an exception ends
        // the parse.
        if (value != null) {
            reaction.setScreen(Integer.parseInt(value));

            value = attributes.getValue("Position");

            if (value == null) {
                throw new RuntimeException(
                    "Invalid react: position not specified");
            }

            // Position is matched without regard to case; an unrecognized value leaves it null.
            ReactPosition position = null;

            if (value.equalsIgnoreCase("First")) {
                position = ReactPosition.FIRST;
            } else if (value.equalsIgnoreCase("Second")) {
                position = ReactPosition.SECOND;
            } else if (value.equalsIgnoreCase("Last")) {
                position = ReactPosition.LAST;
            } else if (value.equalsIgnoreCase("Penult")) {
                position = ReactPosition.PENULT;
            }

            reaction.setPosition(position);
        }
        
        // A non-empty Timeout such as "5..10" is split into integers, which throws on a
        // non-numeric part, and ActionLabel.enableTimeout is then called statically with no
        // reference to this reaction.
        value = attributes.getValue("Timeout");
        if (value != null && value.length() > 0) {
        	int[] range = parseIntRange(value);
        	ActionLabel.enableTimeout();
        }        	
            
        
        value = attributes.getValue("AfterSpeakTimer");
        if (value != null) {
        	// A non-numeric AfterSpeakTimer is ignored.
        	try {
				reaction.setAfterSpeakTimer(Integer.parseInt(value));
			} catch (NumberFormatException e) {
				
			}
        }
        
        value = attributes.getValue("FlurryEvent");
        reaction.setFlurryEvent(value);

		value = attributes.getValue("FlurryEventParams");
		if (value != null && value.length() > 0) {
			Map map = parseFlurryParams(value);
			reaction.setFlurryParams(map);
		}

		value = attributes.getValue("statservice");
        reaction.setStatService(value);
    }
    
	/**
	 * Each ';'-separated token is split at its first '='. Tokens without '=' are skipped, and a
	 * repeated key keeps its last value. E.g. "a=1;b=x=y;c" gives {a=1, b=x=y}.
	 */
	private static Map parseFlurryParams(String params) {
		Map map = new HashMap();
		String[] tokens = params.split(";");
		for (int i = 0; i < tokens.length; i++) {
			String token = tokens[i];
			int pos = token.indexOf("=");
			if (pos >= 0) {
				String key = token.substring(0, pos);
				String value = token.substring(pos + 1);
				map.put(key, value);
			}
		}
		return map;
	}

    private static List splitAnimation(String anim) {
        // Splits on commas followed by optional whitespace; Arrays.asList returns a fixed-size
        // list.
        return Arrays.asList(anim.split(",\\s*"));
    }
    
	private static int[] parseIntRange(String timeout) {
		// E.g. "5..10" gives [5, 10] and "7" gives [7]; a non-numeric part throws
		// NumberFormatException.
		String[] parts = timeout.split("\\.\\.");
		int[] range = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			range[i] = Integer.parseInt(parts[i]);
		}
		return range;
	}
}
