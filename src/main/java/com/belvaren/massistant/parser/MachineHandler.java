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

/**
 * Builds ScriptState machines from nested Machine, State, React, React-List and ActionList
 * elements.
 */
public final class MachineHandler extends DefaultHandler {
    private ScriptState machine;
    private List machines;

    private State currentState;
    private Map reactionsByKey; // by key
 
    private List actions;
   

    private ActionLabel reaction;

    private LoopTransition reactionList;

    /**
     * Null until startDocument() runs.
     */
    public final List getMachines() {
        return machines;
    }

    @Override
    public final void startDocument() {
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
            // States without a Name are dropped silently.
            if ((currentState != null)
                    && (currentState.getStateName() != null)) {
                // A repeated state name in one machine throws and aborts the whole parse.
                if (machine.getThreads().containsKey(
                            currentState.getStateName())) {
                    throw new IllegalArgumentException(String.format(
                            "Duplicate state %s in model %s",
                            currentState.getStateName(),
                            machine.getDescription()));
                }

                currentState.setParameters(reactionsByKey);
                // Cleared so later reacts cannot write into a map that already belongs to a state;
                // a plain React outside a State is then dropped by the null check below.
                reactionsByKey = null;

                machine.addThread(currentState);
            }
        } else if (name.equalsIgnoreCase("React")) {
            String temp = reaction.getResult();
            int key;

            if (temp == null) {
                temp = "";
            }

            // Fixed keys for success and fail reactions, others are numbered in order
            if ("success".equals(temp)) {
                key = 42;
            } else if ("fail".equals(temp)) {
                key = 43;
            } else {
                if (reactionsByKey == null) {
                    return;
                }

                // Size counts every entry, including success and fail, so reacts React,
                // React(success), React get keys 0, 42, 2.
                key = reactionsByKey.size();
            }

            reaction.setKey(key);
            reactionsByKey.put(key, reaction);
        } else if (name.equalsIgnoreCase("React-List")) {
            // React-List shares the numbering of plain reacts within the same state.
            int key = reactionsByKey.size();
            reactionList.setKey(key);

            reactionsByKey.put(key, reactionList);
        } else if ("ActionList".equalsIgnoreCase(name)) {
            ActionArg[] newItem = new ActionArg[actions.size()];
            for (int i = 0; i < actions.size(); i++) {
                newItem[i] = (ActionArg) actions.get(i);
            }

            // Actions go to the last React opened, not to a React-List.
            reaction.setActions(newItem);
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

            String title = attributes.getValue("Idle");
            machine.setTitle(title);

            String description = attributes.getValue("Name");
            machine.setDescription(description);

            String s = attributes.getValue("saveable");
            // Machines are saveable when the attribute is absent; any value other than "true"
            // disables it.
            boolean saveable = s == null ||  "true".equals(s);
            machine.setEnabled(saveable);
            
            machine.setName(attributes.getValue("TrackPrefix"));
        } else if (name.equalsIgnoreCase("State")) { //STATE
            currentState = new State();
            reactionsByKey = new HashMap();

            String stateName = attributes.getValue("Name");
            currentState.setStateName(stateName);

            String label = attributes.getValue("Label");

            if (label != null) {
                // Turns the two-character sequence backslash-n into a real newline, so "A\\nB"
                // shows on two lines.
                label = label.replace("\\n", "\n");
            }

            currentState.setLabel(label);

            String hint = attributes.getValue("ToSpeech");

            currentState.setHint(hint);

            String t = attributes.getValue("Type");
            // Missing, "select" and unrecognized types all fall back to SELECT.
            StateType type = StateType.SELECT;

            if ((t != null) && !t.equals("select")) {
                if (t.equals("textEdit")) {
                    type = StateType.TEXT_EDIT;
                } else if (t.equals("dateEdit")) {
                    type = StateType.DATE_EDIT;
                } else if (t.equals("if")) {
                    type = StateType.IF;
                } else if (t.equals("observer")) {
                    type = StateType.OBSERVER;
                } else if (t.equals("timeEdit")) {
                    type = StateType.TIME_EDIT;
                } else if (t.equals("twoTextEdit")) {
                    type = StateType.TWO_TEXT_EDITS;
                } else if (t.equals("menu")) {
                    type = StateType.MENU;
                } else if (t.equals("html5")) {
                	type = StateType.WEB_SERVICE;
                }
            }

            currentState.setType(type);

            String a = attributes.getValue("Animation");

            if (a != null && a.length() > 0) {
                currentState.setTransitions(splitAnimation(a));
            }

            String event = attributes.getValue("FlurryEvent");
            currentState.setMetadataName(event);

            String s = attributes.getValue("FlurryEventParams");

            if (s != null && s.length() > 0) {
                Map map = parseFlurryParams(s);
                currentState.setMetadataMap(map);
            }

            s = attributes.getValue("statservice");
            currentState.setOptions(s);

            s = attributes.getValue("Service");
            currentState.setScript(s);

            s = attributes.getValue("ServiceMethod");
            currentState.setScreenName(s);

            s = attributes.getValue("ShowProgress");

            if (s != null) {
                boolean visibility = Boolean.valueOf(s).booleanValue();
                currentState.setVisible(visibility);
            }

            s = attributes.getValue("saveable");
            // Without its own attribute a state inherits the machine's setting, or false if no
            // Machine was opened.
            boolean saveable = s == null ? (machine != null ? machine
                    .isEnabled() : false) : s.equals("true");
            currentState.setEnabled(saveable);

            s = attributes.getValue("Sound");
            currentState.setUrl(s);

            s = attributes.getValue("EditValue");
            currentState.setTarget(s);

            s = attributes.getValue("TextEdit1Label");
            currentState.setTitle(s);

            s = attributes.getValue("TextEdit2Label");
            currentState.setMode(s);

            s = attributes.getValue("MaxLength");

            // A non-numeric MaxLength is ignored and leaves the value unset.
            if (s != null) {
                int n;
                try {
                    n = Integer.parseInt(s);
                    currentState.setPriority(n);

                } catch (NumberFormatException e) {
                    // Do nothing
                }             
            }
            s = attributes.getValue("Filter");
            currentState.setTag(s);
            
            s = attributes.getValue("ArgumentSeparator");
            currentState.setDescription(s);
        } else if (name.equalsIgnoreCase("React")) {
            reaction = new ActionLabel();
            applyReactAttributes(reaction, attributes);
        } else if (name.equalsIgnoreCase("React-List")) {
            reactionList = new LoopTransition();
            applyReactAttributes(reactionList, attributes);

            String s = attributes.getValue("Item");
            reactionList.setItem(s);

            s = attributes.getValue("Source");
            reactionList.setSource(s);
        } else if (name.equalsIgnoreCase("ActionList")) {
            actions = new ArrayList();
        } else if (name.equalsIgnoreCase("ActionListItem")) {
            String letters = attributes.getValue("Action");
            String actionParams = attributes.getValue("ActionParams");

            ActionArg new1 = new ActionArg(letters, actionParams);

            actions.add(new1);
        }
    }

    private static void applyReactAttributes(
        ActionLabel reaction, Attributes attributes) {
        String event = attributes.getValue("Event");
        reaction.setEvent(event);

        String tr = attributes.getValue("Tr");
        reaction.setTransition(tr);

        String s = attributes.getValue("Action");

        if (s != null && s.length() > 0) {
            String actionParams = attributes.getValue("ActionParams");
            ActionArg arg = new ActionArg(s, actionParams);

            reaction.addAction(arg);
        }

        String s2 = attributes.getValue("Animation");

        if (s2 != null && s2.length() > 0) {
            reaction.setAnimations(splitAnimation(s2));
        }

        s = attributes.getValue("Visibility");
        reaction.setVisibility(s);

        s = attributes.getValue("Screen");

        if (s != null) {
            // A non-numeric Screen throws; once Screen is given, Position is required, and an
            // unrecognized Position stores null.
            reaction.setScreen(Integer.parseInt(s));

            s = attributes.getValue("Position");

            if (s == null) {
                throw new RuntimeException(
                    "Invalid react: position not specified");
            }

            ReactPosition screen = null;

            if (s.equalsIgnoreCase("First")) {
                screen = ReactPosition.FIRST;
            } else if (s.equalsIgnoreCase("Second")) {
                screen = ReactPosition.SECOND;
            } else if (s.equalsIgnoreCase("Last")) {
                screen = ReactPosition.LAST;
            } else if (s.equalsIgnoreCase("Penult")) {
                screen = ReactPosition.PENULT;
            }

            reaction.setPosition(screen);
        }
        
        s = attributes.getValue("Timeout");
        if (s != null && s.length() > 0) {
        	// Parsing validates the range: a non-numeric part throws NumberFormatException.
        	int[] irange = parseIntRange(s);
        	// enableTimeout is a static call, not one made on this reaction.
        	ActionLabel.enableTimeout();
        }        	
            
        
        s = attributes.getValue("AfterSpeakTimer");
        if (s != null) {
        	// A non-numeric AfterSpeakTimer is ignored.
        	try {
				reaction.setAfterSpeakTimer(Integer.parseInt(s));
			} catch (NumberFormatException e) {
				
			}
        }
        
        s = attributes.getValue("FlurryEvent");
        reaction.setFlurryEvent(s);

		s = attributes.getValue("FlurryEventParams");
		if (s != null && s.length() > 0) {
			Map map = parseFlurryParams(s);
			reaction.setFlurryParams(map);
		}

		s = attributes.getValue("statservice");
        reaction.setStatService(s);
    }
    
	/**
	 * Parses "a=1;b=x=y" into {a=1, b=x=y}: each token splits at its first '=', tokens without '='
	 * are skipped, and a repeated key keeps its last value.
	 */
	private static Map parseFlurryParams(String s) {
		Map map = new HashMap();
		String[] tokens = s.split(";");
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

    /**
     * Splits on commas with optional trailing whitespace, so "fade, slide,zoom" gives [fade,
     * slide, zoom]; the returned list has a fixed size.
     */
    private static List splitAnimation(String anim) {
        return Arrays.asList(anim.split(",\\s*"));
    }
    
	/**
	 * "5..10" gives {5, 10} and "7" gives {7}; every part must be an integer.
	 */
	private static int[] parseIntRange(String timeout) {
		String[] vals = timeout.split("\\.\\.");
		int[] irange = new int[vals.length];
		for (int i = 0; i < vals.length; i++) {
			irange[i] = Integer.parseInt(vals[i]);
		}
		return irange;
	}
}
