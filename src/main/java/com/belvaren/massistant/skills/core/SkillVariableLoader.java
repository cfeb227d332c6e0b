package com.belvaren.massistant.skills.core;

import android.content.Context;

import com.belvaren.massistant.skills.error.ApiRegistry;

import java.util.List;

/**
 * Gives the global variables that R.raw.api declares with a default value or a defining dialog.
 */
public final class SkillVariableLoader {
	private final Context context;

	private SkillVariableLoader(final Context context) {
		this.context = context;
	}

	public static SkillVariableLoader getInstance(final Context context) {
		return new SkillVariableLoader(context.getApplicationContext());
	}

	/** VariableDefinitions, one per declared global variable. */
	public List loadVariables() {
		return ApiRegistry.getInstance(context).getVariables();
	}
}
