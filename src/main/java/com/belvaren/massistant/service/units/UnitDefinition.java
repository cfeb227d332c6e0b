package com.belvaren.massistant.service.units;

/**
 * One unit of a quantity: the key it is stored under, its label and description, and how a value
 * given in the base unit (degrees Celsius, metres per second) converts to it.
 */
public final class UnitDefinition {
    private final String key;
    private final String label;
    private final String description;
    private final Converter converter;

    UnitDefinition(String key, String label, String description, double factor, double offset) {
        this.key = key;
        this.label = label;
        this.description = description;
        this.converter = new Converter(factor, offset);
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public Converter getFormatter() {
        return converter;
    }

    /** value * factor + offset, rounded. */
    public static final class Converter {
        private final double factor;
        private final double offset;

        Converter(double factor, double offset) {
            this.factor = factor;
            this.offset = offset;
        }

        public int convert(int value) {
            return (int) Math.round(value * factor + offset);
        }
    }
}
