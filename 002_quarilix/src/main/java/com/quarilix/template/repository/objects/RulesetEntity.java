/*
 * Presents a template section as an SRL ruleset read from its cached "srl"/"ruleset" content.
 * Name, comment and functional execution mode are child texts. The generic type and parameters are
 * parsed from the ruleset content itself. The items come from the "ruleset-body" children, each
 * mapped to an item class by its element name. toString builds a textual ruleset from all of these
 * getters, so printing re-reads the content and re-creates every item.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.manager.NdTemplateRepositoryManager;

class RulesetEntity extends AbstractTemplateSection implements NdTemplateRepositorySrlRulesetEntity {
    /**
     * Null until ensureContent runs. Afterwards it is the single content node that every getter
     * reads from.
     */
    private NdNamedContent rulesetContent;

    RulesetEntity(String name, TemplateDirectory context, NdTemplateRepositoryManager manager) {
        super(name, context);
    }

    private void ensureContent() {
        if (this.rulesetContent == null) {
            this.rulesetContent = this.findNamedContent("srl", "ruleset");
        }

    }

    public String getComment() {
        this.ensureContent();
        return getTextContent(this.rulesetContent.getChildByName("comment"));
    }

    public String getName() {
        this.ensureContent();
        return getTextContent(this.rulesetContent.getChildByName("name"));
    }

    public String getFunctionalExecutionMode() {
        this.ensureContent();
        return getTextContent(this.rulesetContent.getChildByName("functional-execution-mode"));
    }

    public NdTemplateRepositorySrlGenericType getSrlGenericType() {
        this.ensureContent();
        // The generic type is parsed from the ruleset node itself rather than from a named child.
        return parseGenericType(this.rulesetContent);
    }

    public NdTemplateRepositorySrlParameter[] getSrlParameters() {
        this.ensureContent();
        return parseParameters(this.rulesetContent);
    }

    public NdTemplateRepositorySrlRulesetItem[] getSrlRulesetItems() {
        this.ensureContent();
        NdContentContainer body = this.rulesetContent.getChildByName("ruleset-body");
        // The result array has one slot per body element, in body order.
        int count = body.getElementCount();
        NdTemplateRepositorySrlRulesetItem[] items = new NdTemplateRepositorySrlRulesetItem[count];
        NdContentElement[] content = body.getElements();

        // Each element's name selects the item class, and each item also gets this entity. The
        // recognized names are named-object, pattern, variable, rule, object-event-rule and
        // property-event-rule. A body element with any other name leaves a null slot at its
        // position, so the array may hold nulls.
        for (int i = 0; i < count; ++i) {
            NdNamedContent element = (NdNamedContent) content[i];
            String type = element.getName();
            if ("named-object".equals(type)) {
                items[i] = new NamedObjectItem(element, this);
            } else if ("pattern".equals(type)) {
                items[i] = new SrlPatternRulesetItemImpl(element, this);
            } else if ("variable".equals(type)) {
                items[i] = new VariableRule(element, this);
            } else if ("rule".equals(type)) {
                items[i] = new RulesetRuleItem(element, this);
            } else if ("object-event-rule".equals(type)) {
                items[i] = new ObjectEventRule(element, this);
            } else if ("property-event-rule".equals(type)) {
                items[i] = new PropertyEventRuleItem(element, this);
            }
        }

        return items;
    }

    public void setComment(String comment) {
    }

    public void setName(String name) {
    }

    public void setFunctionalExecutionMode(String mode) {
    }

    public void setSrlGenericType(NdTemplateRepositorySrlGenericType genericType) {
    }

    public void setSrlParameters(NdTemplateRepositorySrlParameter[] parameters) {
    }

    public void setSrlRulesetItems(NdTemplateRepositorySrlRulesetItem[] items) {
    }

    /**
     * Produces the text form. For a ruleset with comment "c", name R, one parameter p and type T,
     * the output is "// c\nruleset R\nfor {\np\n}\nreturning a T\nis {\n" followed by each item's
     * text and then "}\n".
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        String comment = this.getComment();
        // The comment line is written only when a comment exists.
        if (comment != null) {
            buffer.append("// ");
            buffer.append(comment);
            buffer.append('\n');
        }

        String name = this.getName();
        buffer.append("ruleset ");
        buffer.append(name);
        NdTemplateRepositorySrlParameter[] parameters = this.getSrlParameters();
        // The "for" block is written only when there is at least one parameter. Parameters are
        // separated by a comma and a line break, with no separator before the first one.
        if (parameters != null && parameters.length > 0) {
            buffer.append("\nfor {\n");

            for (int i = 0; i < parameters.length; ++i) {
                if (i > 0) {
                    buffer.append(",\n");
                }

                buffer.append(parameters[i].toString());
            }

            buffer.append("\n}");
        }

        NdTemplateRepositorySrlGenericType genericType = this.getSrlGenericType();
        // The "returning a" clause is written only when a generic type was parsed.
        if (genericType != null) {
            buffer.append("\nreturning a ");
            buffer.append(genericType.toString());
        }

        buffer.append("\nis {\n");
        NdTemplateRepositorySrlRulesetItem[] items = this.getSrlRulesetItems();

        for (int i = 0; i < items.length; ++i) {
            // Null slots from unrecognized body elements are skipped, so they add nothing to the
            // text.
            if (items[i] != null) {
                buffer.append(items[i].toString());
            }
        }

        buffer.append("}\n");
        return buffer.toString();
    }
}
