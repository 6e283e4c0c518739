/*
 * Registers a cross-reference query named ValueHolder that, given a target which resolves to a
 * template, adds each of that template's parameters to the raw results. Both isApplicable and
 * evaluate resolve the target through getPromTemplateFromTarget, so the query applies only when
 * that lookup returns a template.
 */
package com.quarilix.template.repository.query.java.xref;

import com.quarilix.template.engine.NdAbstractParameter;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.query.NdRomQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;

/**
 * This query can be used to fetch the parameters of the template
 * that belongs to the given target.
 */
public class NdPromJavaXRefInnValueHolderQuery extends NdPromJavaXRefInnQuery {
    public NdPromJavaXRefInnValueHolderQuery(NdRomQueryManager owner) {
        super(owner);
        setName("ValueHolder");
        setDescription(NdStrings.getString("InnValueHolderDescription"));
        setShortDescription(NdStrings.getString("InnValueHolderShortDescription"));
        setCategory("crossReference");
    }

    /**
     * Adds the parameters in array order, one raw result each; the array's length is read without
     * a null check.
     */
    private void addParameters(NdStructuredTemplate template) {
        NdAbstractParameter parameterList[] = template.getParameters();
        int nb = parameterList.length;
        for (int i = 0 ; i < nb; i++)
            addRawResultObj(parameterList[i]);
    }

    protected void evaluate(Object inputObj) throws NdRomQueryException {
        NdPromTemplate template = getPromTemplateFromTarget(inputObj);
        // A null template adds nothing, so the result set stays empty instead of failing.
        if (template!=null)  addParameters(template);
    }

    public boolean isApplicable(NdRomQueryContext context)
            throws NdRomQueryException {
        // Uses the same target-to-template lookup as evaluate, so applicability and evaluation
        // agree on each target.
        Object aTarget = context.getTarget();
        NdPromTemplate template = getPromTemplateFromTarget(aTarget);
        return (template!=null);
    }
}
