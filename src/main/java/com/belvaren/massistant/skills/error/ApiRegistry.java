/*
 * Holds the API declarations parsed from the app's raw api resource and answers availability
 * queries for them by API level. getInstance parses the XML once through XmlApiHandler, which
 * fills a fresh registry through the add methods; the check methods then look names up in per-kind
 * DeclarationMaps. Names added as variables, methods and formats also feed a set of type-name
 * prefixes that ApiChecker uses. The Resources object is kept statically so resolveString can turn
 * string references into text, including during the parse.
 */
package com.belvaren.massistant.skills.error;

import android.content.Context;
import android.content.res.Resources;

import com.common.util.ArrayChecks;
import com.belvaren.massistant.R;
import com.belvaren.massistant.skills.variables.VariableDefinition;
import com.belvaren.massistant.skills.variables.VariableType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class ApiRegistry {
    private static final Pattern STRING_REF_PATTERN = Pattern.compile("\\@string/\\w+");
    private static volatile ApiRegistry instance;
    /**
     * Static so that resolveString works without an instance. It is null until the first
     * getInstance call.
     */
    private static Resources resources;

    private DeclarationMap variables = new DeclarationMap();
    private DeclarationMap methods = new DeclarationMap();
    private DeclarationMap types = new DeclarationMap();
    private DeclarationMap batchMethods = new DeclarationMap();
    private DeclarationMap formats = new DeclarationMap();
    private List html5Methods = new ArrayList();
    private HashSet typeNames = new HashSet();

    private ApiRegistry() {
    }

    public static ApiRegistry getInstance(Context context) {
        if (instance == null) {
            synchronized (ApiRegistry.class) {
                if (instance == null) {
                    // Must be assigned before parseStream, because the handler resolves
                    // DefaultValue attributes through resolveString during the parse.
                    resources = context.getResources();
                    InputStream stream = resources.openRawResource(R.raw.api);
                    try {
                        // If parsing throws, instance stays null, so a later call tries again.
                        instance = parseStream(stream);
                    } finally {
                        // The stream is closed whether or not parsing succeeds, and a failure to
                        // close is ignored.
                        try {
                            stream.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }
        return instance;
    }

    public final void addVariable(VariableDeclaration declaration) {
        variables.put(declaration.getName(), declaration);
        registerTypeName(declaration);
    }

    public final void addMethod(MethodDeclaration declaration) {
        methods.put(declaration.getName(), declaration);
        registerTypeName(declaration);
    }

    public final void addBatchMethod(BatchMethodDeclaration declaration) {
        batchMethods.put(declaration.getName(), declaration);
    }

    /**
     * Types do not add to typeNames; only variables, methods and formats do.
     */
    public final void addType(TypeDeclaration declaration) {
        types.put(declaration.getName(), declaration);
    }

    public final void addFormat(FormatDeclaration declaration) {
        formats.put(declaration.getName(), declaration);
        registerTypeName(declaration);
    }

    public final void addHtml5Method(MethodDeclaration declaration) {
        html5Methods.add(declaration);
    }


    /**
     * Errors from creating the parser and from parsing both become RuntimeException, so a bad
     * resource fails getInstance rather than yielding a partial registry.
     */
    private static ApiRegistry parseStream(InputStream stream) {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser;
        try {
            parser = factory.newSAXParser();
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
        XmlApiHandler handler = new XmlApiHandler(new ApiRegistry());
        InputSource source = new InputSource(stream);
        try {
            parser.parse(source, handler);
        } catch(Exception e) {
            throw new RuntimeException("Cannot parse API declaration ", e);
        }
        return handler.getRegistry();
    }

    public final Availability checkType(VariableType type, int apiLevel) {
        // Keys by the enum's string form, so a Type declaration must be named exactly like the
        // VariableType constant.
        return types.availabilityOf(String.valueOf(type), apiLevel);
    }

    public final Availability checkTypeMember(VariableType type, String memberName, int apiLevel) {
        // Members are looked up by bare name inside the type's own maps, not in the global maps.
        TypeDeclaration declaration = (TypeDeclaration)types.get(String.valueOf(type));
        return declaration.fieldAvailability(memberName, apiLevel);
    }

    public final Availability checkVariable(String variableName, int apiLevel) {
        return variables.availabilityOf(variableName, apiLevel);
    }

    public final Availability checkMethod(String methodName, int apiLevel) {
        return methods.availabilityOf(methodName, apiLevel);
    }

    public final Availability checkBatchMethod(String methodName, int apiLevel) {
        return batchMethods.availabilityOf(methodName, apiLevel);
    }

    public final Availability checkFormat(String formatName, int apiLevel) {
        return formats.availabilityOf(formatName, apiLevel);
    }

    public final Availability checkTypeMethod(VariableType type, String methodName, int apiLevel) {
        TypeDeclaration declaration = (TypeDeclaration)types.get(String.valueOf(type));
        return declaration.methodAvailability(methodName, apiLevel);
    }

    public final Set getTypeNames() {
        return typeNames;
    }

    private void registerTypeName(ApiDeclaration declaration) {
        // Only names with a non-empty part before a dot count: Foo.bar adds Foo, while bar and
        // .bar add nothing.
        int dotIndex = declaration.getName().indexOf(".");
        if (dotIndex > 0) {
            String typeName = declaration.getName().substring(0, dotIndex);
            typeNames.add(typeName);
        }
    }


    public static String resolveString(String originalName) {
        String stringRef;
        if (ArrayChecks.isEmpty(originalName) || resources == null) {
            return null;
        } else {
            if (STRING_REF_PATTERN.matcher(originalName).matches()) {
                int key = resources.getIdentifier(originalName, null, "com.belvaren.massistant");
                stringRef = resources.getString(key);
            } else {
                stringRef = originalName;
            }
        }
        return stringRef;
    }

    public final List getVariables() {
        List list = new ArrayList();
        // Only declarations with a default value or a defining dialog become definitions; the
        // others are skipped.
        for (Object variableDeclaration : variables.values()) {

            VariableDeclaration declaration = (VariableDeclaration)variableDeclaration;
            if (!ArrayChecks.isEmpty(declaration.getDefaultValue())
                    || !ArrayChecks.isEmpty(declaration.getDefiningDialog())) {
                list.add(new VariableDefinition(declaration));
            }
        }
        return list;
    }
}
