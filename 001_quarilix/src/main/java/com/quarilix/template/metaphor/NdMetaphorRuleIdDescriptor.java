/*
 * Mutable holder of two flags and a prefix string; the prefix starts as DEFAULT_PREFIX and both
 * flags start false.
 */
package com.quarilix.template.metaphor;

public class NdMetaphorRuleIdDescriptor {

    public static final String DEFAULT_PREFIX = "rule";

    private boolean conditional;

    private boolean actionable;

    private String prefix = DEFAULT_PREFIX;


    /**
     * Package-private, so only code in this package can create instances; the false assignments
     * match the field defaults.
     */
    NdMetaphorRuleIdDescriptor() {
        conditional = false;
        actionable = false;
    }


    public boolean isConditional() {
        return conditional;
    }


    public void setConditional(boolean conditional) {
        this.conditional = conditional;
    }


    public boolean isActionable() {
        return actionable;
    }

    public void setActionable(boolean actionable) {
        this.actionable = actionable;
    }


    public String getPrefix() {
        return prefix;
    }


    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
}
