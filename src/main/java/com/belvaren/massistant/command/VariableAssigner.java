/*
 * Carries out one assignment expression of the form {target}=source, fixed at construction, each
 * time execute2 runs. execute2 takes the first rule in RULES whose pattern matches the whole
 * expression, or a plain literal rule if none does. It then computes the value according to that
 * rule's kind: an incoming UI value, a literal, another variable, or arithmetic on a date, a time
 * or a number. setVariable routes the result by the shape of the target name to a running module,
 * the variable store or the preference store.
 */
package com.belvaren.massistant.command;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.engine.ValueResolver;
import com.belvaren.massistant.service.AbstractModule;
import com.belvaren.massistant.service.NotImplementedException;
import com.belvaren.massistant.service.social.ActionCallback;
import com.belvaren.massistant.skills.variables.VariableStore;
import com.belvaren.massistant.skills.variables.types.Time;
import com.belvaren.massistant.util.DateUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VariableAssigner implements Action {
    private static final String TAG = VariableAssigner.class.getSimpleName();

    private MAssistantService service;
    private String expression;

    /**
     * Maps a unit letter to a java.util.Calendar field constant: 1 YEAR, 3 WEEK_OF_YEAR, 5
     * DAY_OF_MONTH, 11 HOUR_OF_DAY, 12 MINUTE, 13 SECOND. Here m means minutes, not months.
     */
    private static final Map WEIGHT_FIELDS = new HashMap();
    /**
     * Seconds per unit for Time values, which accept only h, m and s; any other unit letter makes
     * the weighted operation throw.
     */
    private static final Map TIME_UNIT_SECONDS = new HashMap();
    /**
     * Used only when no rule in RULES matches; the lazy group takes the name up to the first }=
     * and the rest is a raw literal.
     */
    private static final PatternRule DEFAULT_RULE = new PatternRule(Pattern.compile("\\{(.+?)\\}=(.*)"), AssignmentKind.LITERAL);
    private static final PatternRule[] RULES;

    static {
        WEIGHT_FIELDS.put("y", 1);
        WEIGHT_FIELDS.put("w", 3);
        WEIGHT_FIELDS.put("d", 5);
        WEIGHT_FIELDS.put("h", 11);
        WEIGHT_FIELDS.put("m", 12);
        WEIGHT_FIELDS.put("s", 13);


        TIME_UNIT_SECONDS.put("h", 3600);
        TIME_UNIT_SECONDS.put("m", 60);
        TIME_UNIT_SECONDS.put("s", 1);

        // Order matters because the first full match wins: {a}={b}+2d also fits OPERATION and
        // {a}={b}+{c} also fits VAR, so the more specific patterns come first.
        RULES = new PatternRule[]{
                new PatternRule(Pattern.compile("\\{(.+?)\\}=((textEdit$)|(textEdit1)|(textEdit2)|(dateEdit)|(timeEdit))"), AssignmentKind.DATA),
                new PatternRule(Pattern.compile("\\{(.+?)\\}=(\\{.+\\})\\s*([-+])\\s*(\\d+)([ywdhms])"), AssignmentKind.OPERATION_WITH_WEIGHT),
                new PatternRule(Pattern.compile("\\{(.+?)\\}=(\\{.+\\})\\s*([-+])\\s*(.+)"), AssignmentKind.OPERATION),
                new PatternRule(Pattern.compile("\\{(.+?)\\}=(\\{.+\\})"), AssignmentKind.VAR)
        };
    }

    /**
     * config is the assignment expression, which is matched again on every execute2 call.
     */
    public VariableAssigner(MAssistantService service, String config) {
        this.service = service;
        this.expression = config;
    }

    @Override
    public final void execute2(Object value, ActionCallback callback) {
        // match and choose rule
        PatternRule rule = null;
        for (PatternRule r : RULES) {
            // matches() requires the whole expression to fit, unlike the find() used after the
            // loop.
            Matcher m = r.pattern.matcher(expression);
            if (m.matches()) {
                rule = r;
                break;
            }
        }

        if (rule == null) {
            // fall back to a literal assignment
            rule = DEFAULT_RULE;
        }

        Matcher m = rule.pattern.matcher(expression);
        // For a rule taken from RULES, find() always succeeds; the early return happens only when
        // even the default pattern finds no {name}= part.
        if (!m.find()) {
            // nothing to assign
            return;
        }
        String targetVariable = m.group(1);
        String varValue = null;
        switch (rule.kind) {
            case LITERAL:
                // Group 2 is everything after =, passed unchanged to ValueResolver.resolveLiteral.
                String assignment = m.group(2);
                Object resolvedValue = ValueResolver.resolveLiteral(service, assignment);
                setVariable(targetVariable, resolvedValue);
                break;
            case DATA:
                Object sourceValue = value;
                // value is the incoming data. Groups 4 and 5 are textEdit1 and textEdit2, and with
                // a String[] they select element 0 or 1, so textEdit2 needs an array of at least
                // two entries.
                if (sourceValue != null && (m.group(4) != null || m.group(5) != null) && sourceValue instanceof String[]) {
                    if (m.group(4) != null) {
                        varValue = ((String[]) sourceValue)[0];
                    } else {
                        varValue = ((String[]) sourceValue)[1];
                    }
                } else if ((sourceValue instanceof Time) || (sourceValue instanceof Calendar)) {
                    // ignore
                } else {
                    // Time and Calendar skip this branch and are stored as objects below; anything
                    // else becomes its string form, and null becomes "null".
                    varValue = String.valueOf(sourceValue);
                }
                setVariable(targetVariable, varValue != null ? varValue : sourceValue);
                break;
            case OPERATION_WITH_WEIGHT:
                // Groups are 2 source variable, 3 sign, 4 amount digits, 5 unit letter;
                // {due}={start}+2d adds 2 to the DAY_OF_MONTH field of start's Calendar.
                String variableName = m.group(2);
                int weightValue = Integer.parseInt(m.group(4));
                String weightUnit = m.group(5);
                String action = m.group(3);
                Object varVal = ValueResolver.resolveObject(service, variableName);
                if (varVal instanceof Calendar) {
                    Calendar cal = (Calendar) varVal;
                    Integer field = (Integer) WEIGHT_FIELDS.get(weightUnit);
                    if (field == null) {
                        throw new UnsupportedOperationException("no such data weight " + weightUnit);
                    }
                    if ("+".equals(action)) {
                        // Calendar.add carries into larger fields, so adding days past the end of
                        // a month rolls into the next month; the resolved Calendar itself is
                        // changed and then stored.
                        cal.add(field, weightValue);
                    } else if ("-".equals(action)) {
                        cal.add(field, -weightValue);
                    }
                    setVariable(targetVariable, cal);
                } else if (varVal instanceof Time) {
                    Time time = (Time) varVal;
                    Integer seconds = (Integer) TIME_UNIT_SECONDS.get(weightUnit);
                    if (seconds == null) {
                        throw new UnsupportedOperationException("no such time weight " + weightUnit);
                    }
                    long weightSec = seconds * weightValue;
                    if ("+".equals(action)) {
                        // Time holds a time of day, so addition wraps at 86400 seconds: 23:00
                        // (82800 s) plus 2h gives 90000 % 86400 = 3600, which is 01:00.
                        time.setTotalSeconds((time.getTotalSeconds() + weightSec) % 86400L);
                    } else if ("-".equals(action)) {
                        long res = time.getTotalSeconds() - weightSec;
                        // Subtraction wraps upward: 00:30 (1800 s) minus 1h gives -1800, and
                        // adding 86400 gives 84600, which is 23:30.
                        while (res < 0) {
                            res += 86400L;
                        }
                        time.setTotalSeconds(res);
                    }
                    setVariable(targetVariable, time);
                } else {
                    throw new UnsupportedOperationException("only date and time types support operations with weights");
                }
                break;
            case OPERATION:
                // {...} = {...} +/- <number or time of day>
                int offset = 0;
                String o = m.group(4);
                boolean useLongOffset = false;
                try {
                    offset = Integer.parseInt(o);
                } catch (NumberFormatException e) {
                    try {
                        final Calendar cal = DateUtils.parseTimeOfDay(o);
                        offset = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
                        offset *= 60 * 1000;
                        // A time-of-day offset is in milliseconds, so it forces a Long result.
                        useLongOffset = true;
                    } catch (ParseException pe) {
                        // ignore
                    }
                }

                String var = m.group(2);
                Object val = ValueResolver.resolveObject(service, var);
                // The source becomes a long: numeric strings are parsed and Integer is widened;
                // Long also forces a Long result, and any other type counts as 0.
                long longValue = 0L;
                if (val instanceof String) {
                    try {
                        longValue = Long.parseLong(val.toString());
                    } catch (NumberFormatException nfe) {
                        // not a number, keep 0
                    }
                } else if (val instanceof Integer) {
                    longValue = ((Integer) val).intValue();
                } else if (val instanceof Long) {
                    useLongOffset = true;
                    longValue = (Long) val;
                } else {
                    // unsupported type, keep 0
                }
                String operation = m.group(3);

                Number result = 0L;
                // The pattern captures only + or -, so one of these branches always sets result.
                if ("+".equals(operation)) {
                    result = longValue + offset;
                } else if ("-".equals(operation)) {
                    result = longValue - offset;
                }
                // Without a Long source or a time offset, the sum is narrowed to int, keeping only
                // its low 32 bits; {x}={y}+5 with y = Integer 10 stores Integer 15.
                if (useLongOffset) {
                    setVariable(targetVariable, (Long) result);
                } else {
                    setVariable(targetVariable, (Integer) (int) result.intValue());
                }
                break;
            case VAR:
                // VAR is reached only when neither operation pattern matched; group 2 keeps the
                // braces, such as {b}, for ValueResolver.resolveObject.
                String assignmentExpr = m.group(2);
                Object assignmentValue = ValueResolver.resolveObject(service, assignmentExpr);
                setVariable(targetVariable, assignmentValue);
                break;
        }
    }

    // ========== Private ==========

    /**
     * Sets a variable value
     *
     * @param varName variable name
     * @param val     value
     */
    private void setVariable(String varName, Object val) {
        // A dotted name is routed to a module, and the lazy group stops at the first dot, so
        // weather.city.name gives module weather and property city.name.
        Pattern p = Pattern.compile("(\\w+?)\\.(.+)");
        Matcher m = p.matcher(varName);
        if (m.find()) {
            String packageName = m.group(1);
            AbstractModule s = service.findService(packageName);
            if (s != null) {
                try {
                    // If setProperty throws NotImplementedException, the exception is swallowed
                    // and the property keeps its old value.
                    s.setProperty(m.group(2), val);
                } catch (NotImplementedException ufe) {
                    // value could not be converted; ignored
                }
            } else {
                // module is not running, keep the value in the variable store
                VariableStore storage = VariableStore.getInstance(service);
                // Stored under the full dotted name, not just the property part.
                storage.set(varName, val);
            }
        } else {
            // Names without a dot go to PreferenceStore as text, so Calendar and Time values are
            // kept only in their toString form.
            PreferenceStore storage = PreferenceStore.getInstance(service);
            storage.set(varName, val.toString());
        }
    } // setVariable()
}
