/*
 * Submits the time chosen on the time editor. Each click reads the step's first parameter as an
 * ActionLabel. It then sends TIME_EDIT to the handler with the whole inflated view, that label's
 * id and a Time built from the picker's current hour and minute.
 */
package com.belvaren.massistant.view;

import android.view.View;
import android.widget.TimePicker;

import com.belvaren.massistant.engine.ActionHandler;
import com.belvaren.massistant.engine.ActionLabel;
import com.belvaren.massistant.engine.ScriptStep;
import com.belvaren.massistant.engine.StateType;
import com.belvaren.massistant.skills.variables.types.Time;

final class TimeOkListener implements View.OnClickListener {
    private ScriptStep descriptor;
    private ActionHandler handler;
    /**
     * The inflated editor view, passed to the handler in place of the clicked button.
     */
    private View view;
    private TimePicker picker;


    TimeOkListener(ScriptStep descriptor,
                          ActionHandler handler, View view, TimePicker picker) {
        this.descriptor = descriptor;
        this.handler = handler;
        this.view = view;
        this.picker = picker;
    }

    @Override
    public void onClick(View view) {
        ActionLabel inputType = (ActionLabel) descriptor.getParams().values().iterator().next();
        handler.onDialogAction(StateType.TIME_EDIT, this.view,
                                      inputType.getId(), new Time(picker.getCurrentHour(),
                                                              picker.getCurrentMinute()));
    }
}
