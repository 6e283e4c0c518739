/*
 * A flow item that runs a task, read from its content node. It provides the implementation name, a
 * type code taken from the "type" attribute, and the return type from "structured-return-type". It
 * also collects parameter types and input expressions from every repeated "structured-parameter"
 * and "structured-input" child, and reads the output variable from "output"/"output-variable".
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

import java.util.Vector;

class RuleflowTaskNode extends RuleflowFlowItemNode implements NdTemplateRepositoryRuleflowTask {
    RuleflowTaskNode(NdNamedContent content) {
        super(content);
    }

    public String getImplementationName() {
        return getTextContent(this.getContent().getChildByName("implementation"));
    }

    public int getType() {
        NdNamedContent content = this.getContent();
        // A missing "type" attribute gives null, which matches neither name below, so the result
        // is -1.
        String type = getStringAttribute(content, "type", (String) null);
        // Maps the attribute to a code: "ruleset" gives 1, "function" gives 2, and any other value
        // gives -1.
        if ("ruleset".equals(type)) {
            return 1;
        } else {
            return "function".equals(type) ? 2 : -1;
        }
    }

    public NdTemplateRepositorySrlGenericType getReturnSrlGenericType() {
        // The return type is the first element inside the "structured-return-type" child.
        NdNamedContent returnType = (NdNamedContent) this.getContent().getChildByName("structured-return-type")
                .getElementAt(0);
        return parseGenericType(returnType);
    }

    public NdTemplateRepositorySrlGenericType[] getParameterSrlGenericTypes() {
        NdNamedContent content = this.getContent();
        Vector types = new Vector();

        // locateChild searches from index i and returns the index of the next matching child, or
        // -1. The ++i then moves past that match. For example, with parameters at indices 2 and 5:
        // i becomes 2 and is added; the search from 3 finds 5, which is added; the search from 6
        // returns -1 and the loop ends.
        for (int i = 0; (i = content.locateChild("structured-parameter", i)) != -1; ++i) {
            types.addElement(parseGenericType((NdNamedContent) content.getElementAt(i)));
        }

        // Vector holds untyped elements, so they are copied into a typed array of the same size.
        // No parameters gives an empty array.
        NdTemplateRepositorySrlGenericType[] returnValue = new NdTemplateRepositorySrlGenericType[types.size()];
        types.copyInto(returnValue);
        return returnValue;
    }

    public NdTemplateRepositorySrlExpr[] getInputSrlExprs() {
        NdNamedContent content = this.getContent();
        Vector inputs = new Vector();

        // The loop walks the "structured-input" children the same way as the parameter loop. From
        // each one, only its first element is parsed as the input expression.
        for (int i = 0; (i = content.locateChild("structured-input", i)) != -1; ++i) {
            inputs.addElement(parseExpr((NdNamedContent) ((NdNamedContent) content.getElementAt(i))
                    .getElementAt(0)));
        }

        NdTemplateRepositorySrlExpr[] exprs = new NdTemplateRepositorySrlExpr[inputs.size()];
        inputs.copyInto(exprs);
        return exprs;
    }

    public String getOutputVariableName() {
        // The output variable is two levels down, the "output-variable" child of the "output"
        // child.
        return getTextContent(this.getContent().getChildByName("output")
                .getChildByName("output-variable"));
    }

    public void setImplementationName(String implementationName) {
    }

    public void setType(int type) {
    }

    public void setReturnSrlGenericType(NdTemplateRepositorySrlGenericType returnType) {
    }

    public void setParameterSrlGenericTypes(NdTemplateRepositorySrlGenericType[] parameterTypes) {
    }

    public void setInputSrlExprs(NdTemplateRepositorySrlExpr[] inputValues) {
    }

    public void setOutputVariableName(String outputVariableName) {
    }
}
