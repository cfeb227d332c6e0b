/*
 * Describes one type with its own field and method maps, keyed by bare member name. Both lookups
 * use DeclarationMap's level rule, so a member declared above the requested level reports
 * EXISTS_IN_LATER_API whatever the type's own level.
 */
package com.belvaren.massistant.skills.error;

/**
 * Declaration of a certain object type with its fields and methods.
 *
 */
public final class TypeDeclaration extends ApiDeclaration {

    private DeclarationMap fields = new DeclarationMap();
    private DeclarationMap methods = new DeclarationMap();

    public final void addField(VariableDeclaration declaration) {
        fields.put(declaration.getName(), declaration);
    }

    public final void addMethod(MethodDeclaration method) {
        methods.put(method.getName(), method);
    }

    public final Availability fieldAvailability(String name, int apiLevel) {
        return fields.availabilityOf(name, apiLevel);
    }

    public final Availability methodAvailability(String name, int apiLevel) {
        return methods.availabilityOf(name, apiLevel);
    }

}
