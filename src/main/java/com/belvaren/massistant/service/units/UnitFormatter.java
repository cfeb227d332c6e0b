package com.belvaren.massistant.service.units;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The units of one quantity: the base unit, which most countries use, and the one the listed
 * countries use.
 */
public final class UnitFormatter {
    private final UnitDefinition base;
    private final UnitDefinition other;
    private final List<String> otherCountries;

    private UnitFormatter(UnitDefinition base, UnitDefinition other, String... otherCountries) {
        this.base = base;
        this.other = other;
        this.otherCountries = Arrays.asList(otherCountries);
    }

    /** The formatters "degree" (C, F) and "windspeed" (MS, MPH). */
    public static Map<String, UnitFormatter> createFormatters() {
        Map<String, UnitFormatter> formatters = new HashMap<String, UnitFormatter>();
        formatters.put("degree", new UnitFormatter(
                new UnitDefinition("C", "°C", "градусы Цельсия", 1, 0),
                new UnitDefinition("F", "°F", "градусы Фаренгейта", 1.8, 32),
                "US", "BS", "BZ", "KY", "PW", "LR"));
        formatters.put("windspeed", new UnitFormatter(
                new UnitDefinition("MS", "м/с", "метры в секунду", 1, 0),
                new UnitDefinition("MPH", "миль/ч", "мили в час", 2.23694, 0),
                "US", "GB", "LR", "MM"));
        return formatters;
    }

    /** The unit stored under the key, null for an unknown key. */
    public UnitDefinition getDefinition(String key) {
        if (base.getKey().equals(key)) {
            return base;
        }
        return other.getKey().equals(key) ? other : null;
    }

    public UnitDefinition getDefaultDefinition(String countryCode) {
        return countryCode != null && otherCountries.contains(countryCode.toUpperCase()) ? other : base;
    }
}
