/*
 * Lists the direct sub-templates of a template. The target is accepted when it is a template, or
 * an item whose content is one. evaluate resolves it through getPromTemplateFromTarget and records
 * each nested template as a raw result. The base class then maps these results to contents in the
 * query scope.
 */
package com.quarilix.template.repository.query.java.xref;

import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.query.NdRomQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;

public class NdPromJavaXRefInnSubTemplateQuery extends NdPromJavaXRefInnQuery {
    public NdPromJavaXRefInnSubTemplateQuery(NdRomQueryManager qmgr) {
       super(qmgr);

       setName("SubTemplate");
       setDescription(NdStrings.getString("InnSubTemplateDescription"));
       setShortDescription(NdStrings.getString("InnSubTemplateShortDescription"));

       setCategory("crossReference");
    }
    private void addSubTemplates(NdPromTemplate root) {
       addRawResults(root.getTemplates());
    }
    protected void evaluate(Object obj) throws NdRomQueryException {
      NdPromTemplate root = getPromTemplateFromTarget(obj);

        // Null means the target neither is nor holds a template, so no results are added.
        if (root != null) {
            addSubTemplates(root);
        }
    }

    public boolean isApplicable(NdRomQueryContext qctx) throws NdRomQueryException {
         return getPromTemplateFromTarget(qctx.getTarget()) != null;
    }
}
