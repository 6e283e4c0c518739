/*
 * Read-only value holder describing a flow variable: its name, type, default value and required,
 * multiple and read-only flags. The constructor is package-private, so only classes in this
 * package can create one, while any code can read it.
 */
package com.quarilix.template.repository.objects.flow;

public class FlowVariableInfo {

    private String name;
    private String type;
    private String defaultValue;

    private boolean isRequired;
    private boolean isMultiple;
    private boolean isReadOnly;

    /**
     * Every value is stored exactly as given; null strings are neither checked nor replaced.
     */
    FlowVariableInfo(final String name, final String type, final String defaultValue,
                        final boolean isRequired, final boolean isMultiple, final boolean isReadOnly) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;

        this.isRequired = isRequired;
        this.isMultiple = isMultiple;
        this.isReadOnly = isReadOnly;
    }

    public String getName() { return name; }
    public String getType() { return type; }
    public String getDefaultValue() { return defaultValue; }

    public boolean isRequired() { return isRequired; }
    public boolean isMultiple() { return isMultiple; }
    public boolean isReadOnly() { return isReadOnly; }
}
