/*
 * Builds an ApiRegistry from SAX events of the API XML. Each start tag named Variable, Method,
 * Type, Field, BatchMethod, Format or Html5Method (matched case-insensitively) creates a
 * declaration filled from its Name and ApiLevel attributes, and other tags are ignored. A Type
 * start tag opens a current type that receives nested Method and Field entries. Its end tag adds
 * the finished type to the registry and closes it, so nesting in the XML decides where members go.
 */
package com.belvaren.massistant.skills.error;

import com.common.util.ArrayChecks;
import com.belvaren.massistant.skills.variables.VariableType;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for parsing the API declaration XML file
 *
 */
public final class XmlApiHandler extends DefaultHandler {

    private ApiRegistry registry;
    private static TypeDeclaration currentType;

    public XmlApiHandler(ApiRegistry registry) {
        this.registry = registry;
    }

    @Override
    public final void startElement(String uri, String localName, String name, Attributes attr) {
        // Prefers the local name when the parser supplies one and falls back to the qualified name
        // otherwise.
        if(!ArrayChecks.isEmpty(localName)) {
            name = localName;
        }
        if("Variable".equalsIgnoreCase(name)) {
            ArrayChecks.orDefault(attr.getValue("CanRead"), true);
            ArrayChecks.orDefault(attr.getValue("CanWrite"), true);
            VariableDeclaration declaration = new VariableDeclaration();
            readDeclarationAttributes(declaration, attr);
            String typeString = attr.getValue("Type");
            if(!ArrayChecks.isEmpty(typeString)) {
                // An unknown type name makes valueOf throw IllegalArgumentException, which
                // parseStream turns into a parse failure.
                VariableType type = VariableType.valueOf(typeString);

                declaration.setType(type);
            }

            declaration.setDefiningDialog(attr.getValue("DefiningDialog"));
            declaration.setDefaultValue(ApiRegistry.resolveString(attr.getValue("DefaultValue")));
            registry.addVariable(declaration);
        } else if("Method".equalsIgnoreCase(name)) {
            MethodDeclaration method = new MethodDeclaration();
            readDeclarationAttributes(method, attr);
            // A Method inside an open Type belongs to that type; outside one it is a global
            // method.
            if(currentType != null) {
                currentType.addMethod(method);
            } else {
                registry.addMethod(method);
            }
        } else if("Type".equalsIgnoreCase(name)) {
            currentType = new TypeDeclaration();
            readDeclarationAttributes(currentType, attr);
        } else if("Field".equalsIgnoreCase(name)) {
            ArrayChecks.orDefault(attr.getValue("CanRead"), true);
            ArrayChecks.orDefault(attr.getValue("CanWrite"), true);
            VariableDeclaration field = new VariableDeclaration();
            readDeclarationAttributes(field, attr);
            // Fields are expected only inside a Type element.
            currentType.addField(field);
        } else if("BatchMethod".equalsIgnoreCase(name)) {
            BatchMethodDeclaration method = new BatchMethodDeclaration();
            readDeclarationAttributes(method, attr);
            registry.addBatchMethod(method);
        } else if("Format".equalsIgnoreCase(name)) {
            FormatDeclaration format = new FormatDeclaration();
            readDeclarationAttributes(format, attr);
            registry.addFormat(format);
        } else if("Html5Method".equalsIgnoreCase(name)) {
            MethodDeclaration method = new MethodDeclaration();
            readDeclarationAttributes(method, attr);
            registry.addHtml5Method(method);


        }

    }

    @Override
    public final void endElement(String uri, String localName, String name) {
        if(!ArrayChecks.isEmpty(localName)) {
            name = localName;
        }
        if("Type".equalsIgnoreCase(name)) {
            // The type is registered only when its end tag arrives, after all nested members are
            // attached.
            registry.addType(currentType);
            currentType = null;
        }

    }

    private static void readDeclarationAttributes(ApiDeclaration declaration, Attributes attr) {
        declaration.setName(attr.getValue("Name"));
        // ApiLevel is required, because a missing or non-numeric value throws
        // NumberFormatException and aborts the parse.
        declaration.setApiLevel(Integer.parseInt(attr.getValue("ApiLevel")));
        String deprecated = attr.getValue("Deprecated");
        if(!ArrayChecks.isEmpty(deprecated)) {
            Boolean.valueOf(deprecated).booleanValue();
        }
        ArrayChecks.isEmpty(attr.getValue("DeprecatedDescription"));
        ArrayChecks.orDefault(attr.getValue("SkipTest"), false);
    }

    public final ApiRegistry getRegistry() {
        return registry;
    }


}
