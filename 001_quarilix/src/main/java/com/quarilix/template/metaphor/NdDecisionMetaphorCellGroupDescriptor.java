/*
 * Holds the settings of one cell group of a decision metaphor: name and text, layout numbers,
 * input constraints, options, an optional entity and bindings, and a link to the owning metaphor.
 * Most members are plain properties. A few derive answers from several fields, such as mandatory
 * status from the condition, dynamic status from the entity or bindings type, and display text
 * from a strings bundle. The metaphor link is filled in when
 * NdDecisionMetaphorDescriptor.setCellGroups receives the group.
 */
package com.quarilix.template.metaphor;

import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdStringsLoader;

/**
* A Descriptor for a cell group
**/
public class NdDecisionMetaphorCellGroupDescriptor {
    private String name, text;
    private boolean localized;

    private int span, depth;
    private boolean mandatory;
    private String title;
    private boolean hidden, readOnly;
    private String defaultValue;
    private String hint;
    private boolean multiple;
    private String options[];

    private NdDecisionMetaphorCellGroupEntityDescriptor entity;
    private NdDecisionMetaphorCellGroupBindingsDescriptor bindings;

    /**
     * Defaults to 2 when never set; the constructor does not touch it.
     */
    private int dimensions = 2;
    private NdDecisionMetaphorDescriptor metaphor; // the metaphor descriptor

    private String inputType;
    private String format;
    private String grid[][];
    /**
     * Decision graph condition groups only: the values a string group allows, and whether the
     * group holds alphanumeric values (a list or an alphanumeric range).
     */
    private String allowedValues[];
    private boolean alphanumeric;
    private String condition;

    /**
     * Defaults are an empty name and text, a span of 1 and a depth of 0, not mandatory, and no
     * entity, bindings or input type; the other strings and arrays stay null.
     */
    public NdDecisionMetaphorCellGroupDescriptor() {
        name = "";
        text = "";

        span = 1;
        depth = 0;
        mandatory = false;
        entity = null;
        bindings = null;
        inputType = null;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public String[] getOptions() {
        return options;
    }

    public String[][] getGrid() {
        return grid;
    }

    public int getDimensions() {
        return dimensions;
    }

    public void setDimensions(int d) {
        dimensions = d;
    }

    /**
     * Called for each group by NdDecisionMetaphorDescriptor.setCellGroups, so groups passed there
     * point back to their metaphor.
     */
    public void setMetaphor(NdDecisionMetaphorDescriptor metaphor) {
        this.metaphor = metaphor;
    }

    public NdDecisionMetaphorDescriptor getMetaphor() {
        return metaphor;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    public void setLocalized(boolean loc) {
        localized = loc;
    }

    public boolean isLocalized() {
        return localized;
    }

    public void setInputType(String type) {
        this.inputType = type;
    }

    public String getInputType() {
        return this.inputType;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getFormat() {
        return this.format;
    }

    public String getCondition() {
        return this.condition;
    }

    public void setCondition(String cond) {
        this.condition = cond;
    }

    /**
     * The stored text doubles as the key into the strings bundle named by fileName. The bundle is
     * read only when the group is localized and fileName is non-empty, and a missing or blank
     * entry falls back to the raw text. For example, text "cg.amount" mapped to "Amount" returns
     * "Amount", while a mapping to "  " returns "cg.amount".
     */
    public String getLocalizedText(NdClassLoadingContext mgr, String fileName) {
        String loc = this.text;

        if (this.localized && fileName != null && fileName.length() > 0) {
            NdStringsLoader strgs = NdStringsLoader.getBundleStringsLoader(mgr, fileName);
            String attribValue = strgs.get(loc.toString());

            if (attribValue != null && attribValue.trim().length() > 0) {
                loc = attribValue;
            }
        }
        return loc;
    }

    public void setSpan(int span) {
        this.span = span;
    }

    public int getSpan() {
        return this.span;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getDepth() {
        return this.depth;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public boolean isMandatory() {
        // A non-empty condition makes the group mandatory whatever the flag says: mandatory false
        // with condition "x > 1" reports true, while an empty condition falls back to the flag.
        if (hasCondition())
            return true; // dynamic mandatory
        return this.mandatory;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() {
        return this.readOnly;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public void setDefaultValue(String defValue) {
        this.defaultValue = defValue;
    }

    public String getDefaultValue() {
        return this.defaultValue;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getHint() {
        return this.hint;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    public void setOptions(String options[]) {
        this.options = options;
    }

    public void setGrid(String grid[][]) {
        this.grid = grid;
    }

    public void setAllowedValues(String values[]) {
        this.allowedValues = values;
    }

    /**
     * Null when the group has no list of allowed values.
     */
    public String[] getValueList() {
        return allowedValues;
    }

    public void setAlphanumeric(boolean alphanumeric) {
        this.alphanumeric = alphanumeric;
    }

    /**
     * True for a group of alphanumeric values: one with a list of allowed values or an
     * alphanumeric range.
     */
    public boolean hasValueList() {
        // True when either the alphanumeric flag is set or a list was given, so it can be true
        // while getValueList returns null.
        return alphanumeric || allowedValues != null;
    }

    /**
    * Check if this cell group holds a dynamic binding
    */
    public boolean hasDynamicBindings() {
        // The bindings type is checked through the static helper inherited from the type
        // descriptor; no bindings, or a type never set, means not dynamic.
        if (getBindings() != null)
            return NdDecisionMetaphorCellGroupBindingsDescriptor.isDynamicValue(getBindings().getType());
        return false;
    }

    public boolean hasCondition() {
        return (condition != null) && (condition.length() > 0);
    }

    public boolean hasDynamicEntity() {
        // Same rule for the entity: no entity, or one whose type is not "dynamic", gives false.
        return getEntity() != null && getEntity().isDynamic();
    }

    public NdDecisionMetaphorCellGroupEntityDescriptor getEntity() {
        return entity;
    }

    public void setEntity(NdDecisionMetaphorCellGroupEntityDescriptor ent) {
        this.entity = ent;
    }

    public NdDecisionMetaphorCellGroupBindingsDescriptor getBindings() {
        return this.bindings;
    }

    public void setBindings(NdDecisionMetaphorCellGroupBindingsDescriptor b) {
        this.bindings = b;
    }

    /**
    * Get the entity name for this CG. If CG holds null entity it returns null.
    */
    public String getEntityName() {
        // Null-safe shortcut: no entity gives null, otherwise the entity's own name, which may
        // itself be null.
        if (entity == null)
            return null;
        return getEntity().getEntityName();
    }
}
