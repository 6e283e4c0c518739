/*
 * Contract for a filter configured by operator, value, activity and case sensitivity.
 */
package com.quarilix.template.introspector;

public interface NdFilter {

    String[] getOperators();
    void setOperator(String operator);

    void setValue(String value);

    void setActive(boolean active);

    void setCaseSensitive(boolean caseSensitive);

}
