package com.belvaren.massistant.service.data.oracle;

/**
 * One horoscope reading from the server.
 */
public final class OracleReading {
    private final String text;

    public OracleReading(String text) {
        this.text = text;
    }

    public final String getText() {
        return text;
    }
}
