/*
 * Value writer that collects every written char, string and boolean into one buffer, so toString
 * returns everything written so far.
 */
package com.quarilix.template.engine;

class StringAccumulator extends ValueWriter {
    private StringBuffer buffer = new StringBuffer();

    void writeChar(char value) {
        buffer.append(value);
    }

    void writeString(String value) {
        buffer.append(value);
    }

    void writeBoolean(boolean value) {
        // StringBuffer appends a boolean as the text true or false.
        buffer.append(value);
    }

    public String toString() {
        return buffer.toString();
    }


}
