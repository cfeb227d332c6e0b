/*
 * SAX handler for a skill's XML. Every start and end element is forwarded first to a machine
 * parser and a task parser, and then Service and Variable elements are read here into a
 * SkillSettings and a list of VariableDefinition. After parsing, callers pull the settings, the
 * variables, the first machine and the tasks, and getTasks pairs each parsed Task schedule with a
 * machine. setSkillName should be called before parsing, because each variable name is qualified
 * with the skill name at the moment its element is read.
 */
package com.belvaren.massistant.skills.parser;

import com.belvaren.massistant.engine.ScriptState;
import com.belvaren.massistant.parser.MachineHandler;
import com.belvaren.massistant.push.PushSchedule;
import com.belvaren.massistant.skills.SkillSettings;
import com.belvaren.massistant.skills.tasks.TaskPush;
import com.belvaren.massistant.skills.tasks.TaskStorage;
import com.belvaren.massistant.skills.variables.ResetPolicy;
import com.belvaren.massistant.skills.variables.VariableDefinition;
import com.belvaren.massistant.skills.variables.VariableStore;
import com.belvaren.massistant.skills.variables.VariableType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class SkillXmlHandler extends DefaultHandler {
	
	private static final String TAG = SkillXmlHandler.class.getSimpleName();
	/**
	 * Null until a Service element is read; a later Service element replaces it.
	 */
	private SkillSettings service;
	/**
	 * Created on the first Variable element; getVariables hides the null case.
	 */
	private List variables;

	private String skillName;

	private final MachineHandler actionParser = new MachineHandler();
	private final TaskStorage taskParser = new TaskStorage();

	@Override
	public void startDocument() {
		actionParser.startDocument();
		taskParser.startDocument();
	}

	@Override
  public void endElement(String uri, String localName, String qName) {
		actionParser.endElement(uri, localName, qName);
		taskParser.endElement(uri, localName, qName);		
  }

	@Override
  public void startElement(String uri, String localName, String qName,
      Attributes attributes) {
		actionParser.startElement(uri, localName, qName, attributes);
		taskParser.startElement(uri, localName, qName, attributes);
		    
    // Parsers that are not namespace-aware leave localName empty, so qName is used then; the inner
    // parsers above already received the unchanged arguments.
    qName = localName.equals("") ? qName : localName;
    if ("Service".equals(qName)) {
    	// read service attributes
    	service = new SkillSettings();
    	
    	String packageName = attributes.getValue("Title");
    	String title = attributes.getValue("RunText");
    	String dialogName = attributes.getValue("FirstStart");
    	// Boolean.valueOf gives true only for "true" in any case, so a missing Visible attribute
    	// means false.
    	boolean isInformed = Boolean.valueOf(attributes.getValue("Visible"));
    	
    	service.setPackageName(packageName);
    	service.setTitle(title);
    	service.setInformed(isInformed);
    	service.setDialogName(dialogName);
    	
    } else if ("Variable".equals(qName)) {
    	if (variables == null) {
    		variables = new ArrayList();
    	}

    	String name = attributes.getValue("Name");
    	String typeValue = attributes.getValue("Type");
    	String defaultValue = attributes.getValue("DefaultValue");
    	boolean isSaveInProfile = Boolean.valueOf(attributes.getValue("SaveInProfile"));
    	// fromString returns null for a missing or unknown Reset value, and that null replaces the
    	// NONE default in VariableDefinition.
    	ResetPolicy reset = ResetPolicy.fromString(attributes.getValue("Reset"));
    	String definingDialog = attributes.getValue("DefiningDialog");
    	
    	VariableType type = VariableType.fromString(typeValue);

    	VariableDefinition variable = new VariableDefinition();
    	variable.setName(VariableStore.qualifiedKey(skillName, name));
    	variable.setType(type);
    	variable.setDefaultValue(defaultValue);
      variable.setSaveInProfile(isSaveInProfile);
			variable.setResetPolicy(reset);
			variable.setDefiningDialog(definingDialog);
      
      variables.add(variable);

    }
  }

	public final SkillSettings getService() {
		return service;
	}

	public final List getVariables() {
		return variables == null ? new ArrayList() : variables;
	}
	
	public final void setSkillName(String skillName) {
		this.skillName = skillName;
	}

	public final ScriptState getFirstTask() {
		List<ScriptState> machines = actionParser.getMachines();
		// Machine 0 is returned here; getTasks uses the machines from index 1 on.
		return machines != null && machines.size() > 0 ? machines.get(0) : null;
	}

	public final List getTasks() {
		final List<PushSchedule> tasks = taskParser.getItems();
		List taskList;
		
		if (tasks == null || tasks.isEmpty()) {
			taskList = Collections.EMPTY_LIST;
			
		} else {
			final List<ScriptState> machines = actionParser.getMachines();
			// Task schedules pair with machines 1..n, so n schedules need more than n machines;
			// otherwise no task is returned at all. For example, 2 schedules and 3 machines give
			// the pairs (schedule 0, machine 1) and (schedule 1, machine 2).
			if (machines == null || machines.size() <= tasks.size()) {
				taskList = Collections.EMPTY_LIST;
				
			} else {
				taskList = new ArrayList();
				// machines for the tasks start at index 1
				int i = 1;
				for (PushSchedule schedule : tasks) {
					taskList.add(new TaskPush(schedule,	machines.get(i)));
					i++;
				}
			}
		}
		
		return taskList;
	}
	
}
