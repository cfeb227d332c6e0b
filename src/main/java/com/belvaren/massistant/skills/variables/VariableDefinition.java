/*
 * Mutable description of one skill variable: its name, type, default text, whether it is saved in
 * the profile, its reset policy and the dialog that defines it.
 */
package com.belvaren.massistant.skills.variables;

import com.belvaren.massistant.skills.error.VariableDeclaration;

public final class VariableDefinition {

	/**
	 * SkillXmlHandler stores the skill-qualified key here, and TaskResetReceiver removes store
	 * entries by this name.
	 */
	private String name;
	private VariableType type;
	private String defaultValue;
	private boolean saveInProfile;
	/**
	 * NONE unless set; setResetPolicy also accepts null, which no reset pass matches.
	 */
	private ResetPolicy resetPolicy = ResetPolicy.NONE;
	private String definingDialog;

	public VariableDefinition() {}

	/**
	 * Copies the name, type, default and defining dialog; saveInProfile stays false and the reset
	 * policy stays NONE.
	 */
	public VariableDefinition(final VariableDeclaration description) {
		name = description.getName();
		type = description.getType();
		defaultValue = description.getDefaultValue();
		definingDialog = description.getDefiningDialog();
	}

	public final String getName() {
		return name;
	}

	public final void setName(final String name) {
		this.name = name;
	}

	public final VariableType getType() {
		return type;
	}

	public final void setType(final VariableType type) {
		this.type = type;
	}

	public final String getDefaultValue() {
		return defaultValue;
	}

	public final void setDefaultValue(final String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public final boolean isSaveInProfile() {
		return saveInProfile;
	}

	public final void setSaveInProfile(final boolean saveInProfile) {
		this.saveInProfile = saveInProfile;
	}

	public final ResetPolicy getResetPolicy() {
		return resetPolicy;
	}

	public final void setResetPolicy(final ResetPolicy reset) {
		resetPolicy = reset;
	}

	public final String getDefiningDialog() {
		return definingDialog;
	}

	public final void setDefiningDialog(final String definingDialog) {
		this.definingDialog = definingDialog;
	}

}
