/*
 * Abstract base holding a metaphor's name, description, tooltip, icon, cell groups and rule id;
 * subclasses supply only the type code.
 */
package com.quarilix.template.metaphor;

/**
* A Descriptor for a metaphor
**/
public abstract class NdDecisionMetaphorDescriptor {
    private String name;
    private String description = "";
    private String tooltip;
    private String icon = "";
    /**
     * These start as an empty array and a fresh rule id, so both getters return non-null values
     * until setCellGroups is given null; the rule id has no setter.
     */
    private NdDecisionMetaphorCellGroupDescriptor cellGroups[] = new NdDecisionMetaphorCellGroupDescriptor[0];
    private NdMetaphorRuleIdDescriptor ruleId = new NdMetaphorRuleIdDescriptor();

    public abstract int getType();

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public String getTooltip() {
        return this.tooltip;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return this.icon;
    }

    /**
     * Stores the given array itself and makes this metaphor the owner of each group; a null array
     * is kept and skips the loop.
     */
    public void setCellGroups(NdDecisionMetaphorCellGroupDescriptor cg[]) {
        this.cellGroups = cg;

        if (this.cellGroups != null)
            for (int cnt = 0; cnt < this.cellGroups.length; cnt++)
                this.cellGroups[cnt].setMetaphor(this);
    }

    public NdDecisionMetaphorCellGroupDescriptor[] getCellGroups() {
        return this.cellGroups;
    }

    public NdMetaphorRuleIdDescriptor getRuleId() {
        return ruleId;
    }

}
