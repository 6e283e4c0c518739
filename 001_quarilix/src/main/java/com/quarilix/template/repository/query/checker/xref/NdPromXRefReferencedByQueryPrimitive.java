/*
 * Answers "referenced by" by flipping target and candidate and handing the work to a references
 * primitive with a caching relationship tester. isApplicable restricts candidates to variables,
 * variable declarations, named objects, patterns, classes, enumerations, rules, functions,
 * rulesets, event rules, ruleflows and flow variables.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.bom.NdPromEnumeration;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.flow.NdPromFlowVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlEventRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunction;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlPattern;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableDeclaration;

/**
 * This class implements the "referenced by" query directive for components, 
 * classes, properties, operations, rules, and variables
 * 
 */
public class NdPromXRefReferencedByQueryPrimitive extends NdPromXRefFlippedDelegateQueryPrimitive
{
    public NdPromXRefReferencedByQueryPrimitive()
    {
        super();
    }
    
    protected NdPromAbstractXRefQueryPrimitive createDelegate()
    {
        // The delegate gets this primitive as owner and a caching tester bound to the delegate, so
        // it is the delegate's checks that the tester runs.
        NdPromAbstractXRefQueryPrimitive primitive = new NdPromXRefReferencesQueryPrimitive( this );
        primitive.setRelationshipTester( new NdPromXRefCachingRelationshipTester(primitive));
        return primitive;
    }
    
    public boolean isApplicable(Object candidateElement)
    {
        // Unlike the needs primitive, rulesets are accepted here, along with flow elements and
        // enumerations.
        return ((candidateElement instanceof NdPromSrlVariable) ||
                (candidateElement instanceof NdPromSrlNamedObject) ||
                (candidateElement instanceof NdPromClass) ||
                (candidateElement instanceof NdPromSrlPattern) ||
                (candidateElement instanceof NdPromSrlRule) ||
                (candidateElement instanceof NdPromSrlFunction) ||
                (candidateElement instanceof NdPromSrlRuleset) ||
                (candidateElement instanceof NdPromSrlEventRule) ||
                (candidateElement instanceof NdPromEnumeration) ||
                (candidateElement instanceof NdPromFlowRuleflow) ||
                (candidateElement instanceof NdPromFlowVariable) ||
                (candidateElement instanceof NdPromSrlVariableDeclaration));
    }

}
