/*
 * Validates a skill script against the API declared in the registry for a given API level,
 * throwing SkillException at the first problem found. checkTemplate walks every thread state and
 * its action labels, passing condition-like strings to checkAction and text to checkLabel.
 * checkAction can also pass argument text to checkLabel, and checkLabel passes each braced name to
 * checkVariableReference. Names are resolved in this order: registry declarations first, then
 * undeclared names that carry a registered type prefix are rejected, then names starting with the
 * skill name are looked up among the skill's own definitions and their type's members. The single
 * instance uses the registry singleton.
 */
package com.belvaren.massistant.skills.error;

import android.content.Context;

import com.common.util.ArrayChecks;
import com.belvaren.massistant.engine.ActionArg;
import com.belvaren.massistant.engine.ActionLabel;
import com.belvaren.massistant.engine.ScriptState;
import com.belvaren.massistant.engine.State;
import com.belvaren.massistant.engine.StateType;
import com.belvaren.massistant.skills.variables.VariableDefinition;
import com.belvaren.massistant.skills.variables.VariableType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiChecker {
    /**
     * Matches a dotted name with an optional parenthesised tail. For "obj.run({x})" group 1 is
     * "obj.run" and group 3 is "{x}"; for a bare "stop" group 3 is null.
     */
    private static final Pattern ACTION_PATTERN = Pattern.compile("([\\w\\.]+)(\\((.*)\\))?");
    /**
     * Matches a batch assignment shaped [target]=method("text", [source]). For [a]=copy("x", [b])
     * group 1 is "a", group 2 is "copy" and group 3 is "b".
     */
    private static final Pattern ASSIGN_PATTERN = Pattern
            .compile("\\[(.+)\\]=(\\w+)\\(\\\".+\\\"\\s*,\\s*\\[(.*)\\]\\)");
    /**
     * Matches a plain reference such as {weather.city}. Braces holding a comma or brackets do not
     * match, so those reach only the two patterns below.
     */
    private static final Pattern LABEL_VAR_PATTERN = Pattern.compile("\\{([\\w\\.]+)\\}");
    /**
     * Matches a formatted reference such as {date, short}: group 1 is the variable and group 2 is
     * the format name.
     */
    private static final Pattern LABEL_FIELD_PATTERN = Pattern
            .compile("\\{([\\w\\.]+),\\s*([\\w\\.]+)\\}");
    /**
     * Matches a table reference such as {rows[1]} or {rows[a][b]}; group 1 is the table variable
     * name.
     */
    private static final Pattern TABLE_PATTERN = Pattern.compile("\\{([\\w\\.]+)(\\[\\w+\\])+\\}");
    private static volatile ApiChecker instance;
    private ApiRegistry registry;

    private ApiChecker(Context context) {
        registry = ApiRegistry.getInstance(context);
    }

    /**
     * Double-checked lazy creation over the volatile field. The context is used only by the call
     * that creates the instance and is ignored afterwards.
     */
    public static ApiChecker getInstance(Context context) {
        if(instance == null) {
            synchronized(ApiChecker.class) {
                if(instance == null) {
                    instance = new ApiChecker(context);
                }
            }
        }

        return instance;
    }

    /**
     * A type declared for a later API level fails. Each variable's type must be declared in
     * the registry.
     */
    public final void checkVariables(List variables, int apiLevel) throws SkillException {

        for(VariableDefinition variable : (List<VariableDefinition>)variables) {
            Availability typeAvailability = this.registry.checkType(variable.getType(), apiLevel);
            // The registry keys types by the enum's string form, so MISSING means no Type
            // declaration carries that name.
            if(typeAvailability == Availability.MISSING) {
                throw new SkillException(ErrorType.INVALID_VAR_USAGE,
                        String.format("Unknown type \'%s\' for variable \'%s\'",
                                variable.getType(), variable.getName()),
                        null, variable.getName());
            }
            if(typeAvailability == Availability.EXISTS_IN_LATER_API) {
                throw new SkillException(ErrorType.INSUFFICIENT_API_LEVEL,
                        String.format(
                                "Insufficient API level %d for type \'%s\' for variable \'%s\'",
                                Integer.valueOf(apiLevel), variable.getType(), variable.getName()),
                        null, variable.getName());
            }
        }

    }

    /**
     * Indexes the definitions by name, then checks each thread state's own label and each
     * parameter label with its arguments. It stops at the first SkillException.
     */
    public final void checkTemplate(ScriptState script, String skillName, List definitions, int apiLevel)
            throws SkillException {
        // Keyed by definition name, so a repeated name keeps the last definition. Lookups below
        // use the full name, so a skill-prefixed reference like weather.city resolves only if a
        // definition is named exactly that.
        Map variables = new HashMap();

        // With null definitions the map stays empty, so every skill-prefixed reference later fails
        // as unknown.
        if(definitions != null) {
            for(VariableDefinition definition : (List<VariableDefinition>)definitions) {
                variables.put(definition.getName(), definition);
            }
        }

        Map threads = script.getThreads();

        for(String threadName : (Set<String>)threads.keySet()) {
            State state = (State)threads.get(threadName);
            // An IF state's label is parsed as an action (a condition call), so it goes through
            // the method checks and may not be empty.
            if(state.getType() == StateType.IF) {
                this.checkAction(state.getStateName(), state.getLabel(), skillName, variables,
                        apiLevel);
            } else {
                // The labels of other states are plain text and required, so an empty one raises
                // EMPTY.
                this.checkLabel(state.getStateName(), state.getLabel(), skillName, variables,
                        apiLevel, true);
            }

            Map parameters = state.getParameters();

            for(Integer key : (Set<Integer>)parameters.keySet()) {
                ActionLabel actionLabel = (ActionLabel)parameters.get(key);
                // Parameter texts are optional, so empty ones pass.
                this.checkLabel(state.getStateName(), actionLabel.getText(), skillName, variables,
                        apiLevel, false);
                if(actionLabel.getArgs() != null) {
                    for(ActionArg arg : actionLabel.getArgs()) {
                        // Argument names are checked as actions, so an empty name throws EMPTY. A
                        // value is scanned only when it is non-empty.
                        this.checkAction(state.getStateName(), arg.getName(), skillName, variables,
                                apiLevel);
                        if(!ArrayChecks.isEmpty(arg.getValue())) {
                            this.checkLabel(state.getStateName(), arg.getValue(), skillName,
                                    variables, apiLevel, false);
                        }
                    }
                }
            }
        }

    }

    /**
     * Classifies the action as a call, a batch assignment or plain text and checks it accordingly.
     * The first pattern that matches decides.
     */
    private void checkAction(String stateName, String action, String skillName, Map variables, int apiLevel)
            throws SkillException {

        if(ArrayChecks.isEmpty(action)) {
            throw new SkillException(ErrorType.EMPTY, "Action is empty", stateName, null);
        }
        Matcher actionMatcher = ACTION_PATTERN.matcher(action);

        if(actionMatcher.matches()) {
            String methodName = actionMatcher.group(1);
            Availability availability = this.registry.checkMethod(methodName, apiLevel);
            // A declared global method settles the call, and one declared for a later level fails.
            // A MISSING name is rejected only when it starts with a registered type prefix such as
            // Foo.; otherwise it falls through to the skill-variable check below.
            switch(availability) {
                case EXISTS_IN_LATER_API:
                    throw SkillException.insufficientApiLevel(apiLevel, methodName, stateName);
                case MISSING:
                    if(this.startsWithTypeName(methodName)) {
                        throw SkillException.unknownMethod(methodName, stateName);
                    }
                    break;
                case EXISTS:
                    // Returning here skips the argument scan at the end, so text inside a declared
                    // method's parentheses is not scanned.
                    return;
                default:
                    break;
            }
            // Example with skill weather: weather.city.refresh splits at the last dot into
            // variable weather.city and member refresh, and the member must be a method of that
            // variable's declared type. Names matching neither prefix, such as run, pass without a
            // lookup.
            if(startsWithPrefix(methodName, skillName)) {
                int lastDot = methodName.lastIndexOf(".");
                if(lastDot < 0) {
                    throw SkillException.unknownMethod(methodName, stateName);
                }
                String variableName = methodName.substring(0, lastDot);
                String memberName = methodName.substring(lastDot + 1);
                if(!variables.containsKey(variableName)) {
                    throw SkillException.unknownVariable(variableName, stateName);
                }
                VariableType type = ((VariableDefinition)variables.get(variableName)).getType();
                Availability memberAvailability = this.registry.checkTypeMethod(type, memberName, apiLevel);
                switch(memberAvailability) {
                    case EXISTS_IN_LATER_API:
                        throw SkillException.insufficientApiLevel(apiLevel, memberName, stateName);
                    case MISSING:
                        throw SkillException.unknownMethod(memberName, stateName);
                    default:
                        break;
                }
            }

            // Group 3 is the parenthesised text. It is scanned for braced references, and an empty
            // one is allowed.
            if(!ArrayChecks.isEmpty(actionMatcher.group(3))) {
                this.checkLabel(stateName, actionMatcher.group(3), skillName, variables, apiLevel, false);
            }
        } else {
            // Text that is not a dotted call is tried as a batch assignment. The batch method name
            // must be declared, and then the target and source are scanned as optional labels.
            Matcher assignMatcher = ASSIGN_PATTERN.matcher(action);
            if(assignMatcher.matches()) {
                String batchMethod = assignMatcher.group(2);
                String target = assignMatcher.group(1);
                String source = assignMatcher.group(3);
                Availability availability = this.registry.checkBatchMethod(batchMethod, apiLevel);
                switch(availability) {
                    case EXISTS_IN_LATER_API:
                        throw SkillException.insufficientApiLevel(apiLevel, batchMethod, stateName);
                    case MISSING:
                        throw SkillException.unknownMethod(batchMethod, stateName);
                    default:
                        this.checkLabel(stateName, target, skillName, variables, apiLevel, false);
                        this.checkLabel(stateName, source, skillName, variables, apiLevel, false);
                        break;
                }
            } else {
                // Anything else is treated as plain label text. It is known to be non-empty here,
                // so the required flag cannot trigger.
                this.checkLabel(stateName, action, skillName, variables, apiLevel, true);
            }
        }

    }

    /**
     * Scans the label for three kinds of braced reference and checks each one. Text outside braces
     * is ignored, and an empty label fails only when required is true.
     */
    private void checkLabel(String stateName, String label, String skillName, Map variables, int apiLevel,
            boolean required) throws SkillException {
        if(ArrayChecks.isEmpty(label)) {
            if(required) {
                throw new SkillException(ErrorType.EMPTY, "Label is empty", stateName, null);
            }
        } else {
            Matcher varMatcher = LABEL_VAR_PATTERN.matcher(label);
            while(varMatcher.find()) {
                this.checkVariableReference(stateName, varMatcher.group(1), skillName, variables, apiLevel);
            }

            // Each match checks the variable part first and then requires the format to be
            // declared at this level. An undeclared format is reported as an unknown variable.
            Matcher formatMatcher = LABEL_FIELD_PATTERN.matcher(label);
            while(formatMatcher.find()) {
                this.checkVariableReference(stateName, formatMatcher.group(1), skillName, variables, apiLevel);
                String formatName = formatMatcher.group(2);
                Availability availability = this.registry.checkFormat(formatName, apiLevel);
                switch(availability) {
                    case EXISTS_IN_LATER_API:
                        throw SkillException.insufficientApiLevel(apiLevel, formatName, stateName);
                    case MISSING:
                        throw SkillException.unknownVariable(formatName, stateName);
                    default:
                        continue;
                }
            }

            Matcher tableMatcher = TABLE_PATTERN.matcher(label);
            while(tableMatcher.find()) {
                String tableName = tableMatcher.group(1);
                // Table references are checked only against the skill's own definitions, not the
                // registry, and the definition's type must be TABLE.
                if(!variables.containsKey(tableName)) {
                    throw SkillException.unknownVariable(tableName, stateName);
                }

                if(((VariableDefinition)variables.get(tableName)).getType() != VariableType.TABLE) {
                    throw new SkillException(ErrorType.INVALID_VAR_USAGE,
                            String.format("Variable \'%s\' is not table", tableName), stateName, tableName);
                }
            }

        }
    }

    /**
     * Resolves a referenced name. A registry variable declared at or below the level passes.
     * Otherwise a name with a type prefix fails, a defined skill variable passes, and a
     * skill-prefixed name not defined as a whole is read as variable.field.
     */
    private void checkVariableReference(String stateName, String name, String skillName, Map variables,
            int apiLevel) throws SkillException {
        Availability availability = this.registry.checkVariable(name, apiLevel);
        switch(availability) {
            case EXISTS_IN_LATER_API:
                throw SkillException.insufficientApiLevel(apiLevel, name, stateName);
            case MISSING:
                // Registry type prefixes are reserved, so an undeclared Foo.x is an error rather
                // than a custom name.
                if(this.startsWithTypeName(name)) {
                    throw SkillException.unknownVariable(name, stateName);
                }
                // falls through to the skill's own variables
            default:
                // Reached on MISSING without a type prefix. A name that is not defined and lacks
                // the skill prefix passes unchecked.
                if(!variables.containsKey(name)) {
                    if(startsWithPrefix(name, skillName)) {
                        // Exactly one dot means a name like weather.city with no field part, which
                        // must have been defined outright.
                        if(name.lastIndexOf(".") == name.indexOf(".")) {
                            throw SkillException.unknownVariable(name, stateName);
                        }

                        // Example: weather.place.name splits into variable weather.place and field
                        // name, and the field must be a member of that variable's declared type.
                        int lastDot = name.lastIndexOf(".");
                        if(lastDot < 0) {
                            throw SkillException.unknownVariable(name, stateName);
                        }

                        String fieldName = name.substring(lastDot + 1);
                        String variableName = name.substring(0, lastDot);
                        if(!variables.containsKey(variableName)) {
                            throw SkillException.unknownVariable(name, stateName);
                        }

                        VariableDefinition variable = (VariableDefinition)variables.get(variableName);
                        // An undeclared field is reported together with its variable and type.
                        Availability fieldAvailability = this.registry.checkTypeMember(variable.getType(),
                                fieldName, apiLevel);
                        switch(fieldAvailability) {
                            case EXISTS_IN_LATER_API:
                                throw SkillException.insufficientApiLevel(apiLevel, name, stateName);
                            case MISSING:
                                throw new SkillException(ErrorType.UNKNOWN_FIELD,
                                        String.format("Unknown field \'%s\' for variable \'%s\' of type %s",
                                                fieldName, variableName, variable.getType()),
                                        stateName, fieldName);
                            default:
                                break;
                        }
                    }
                }
                break;
            case EXISTS:
                break;
        }

    }

    /**
     * Type names are the parts before the first dot of each registered variable, method and format
     * name.
     */
    private boolean startsWithTypeName(String name) {
        for(String typeName : (Set<String>)this.registry.getTypeNames()) {
            if(startsWithPrefix(name, typeName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends the dot before comparing, so with prefix weather the name weather.city matches,
     * while weatherx.city and a bare weather do not.
     */
    private static boolean startsWithPrefix(String name, String prefix) {
        return name.startsWith(String.format("%s.", prefix));
    }

}
