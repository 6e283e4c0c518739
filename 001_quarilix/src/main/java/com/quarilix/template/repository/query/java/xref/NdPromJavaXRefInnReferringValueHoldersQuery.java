/*
 * Finds the parameters whose template equals a given provider. For a provider target,
 * findTemplates extracts template items from the scope, which is a project or a directory.
 * parametersOf flattens the parameters of every structured template and of its nested templates.
 * Each parameter whose template equals the provider is recorded as a raw result. reset has to run
 * first, because it stores the session whose scope findTemplates reads.
 */
package com.quarilix.template.repository.query.java.xref;

import com.quarilix.template.engine.NdAbstractParameter;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.deploy.NdPromDefaultItemExtractor;
import com.quarilix.template.repository.deploy.NdPromSchemaContentTypeFilter;
import com.quarilix.template.repository.objects.NdPromProvider;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.query.NdRomQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.NdRomQuerySession;
import com.quarilix.template.repository.util.NdRomSchemaSupport;

import java.util.Vector;

public class NdPromJavaXRefInnReferringValueHoldersQuery extends NdPromJavaXRefInnQuery {
  /**
   * Set up in the constructor with content-type filter 2 and breadth 1. toTemplates assumes every
   * extracted item holds an NdPromTemplate.
   */
  private NdPromDefaultItemExtractor itemExtractor;
  /**
   * Session of the current run; reset stores it and findTemplates reads its scope.
   */
  private NdRomQuerySession session;
  
  public NdPromJavaXRefInnReferringValueHoldersQuery(NdRomQueryManager qmgr) {
    super(qmgr);

    itemExtractor = new NdPromDefaultItemExtractor(createSchemaSupport());
    itemExtractor.setFilter(new NdPromSchemaContentTypeFilter(2));
    itemExtractor.setBreadth(1);

    setName("ReferringValueHolder");
    setDescription(NdStrings.getString("InnReferringValueHolderDescription"));
    setShortDescription(NdStrings.getString("InnReferringValueHolderShortDescription"));

    setCategory("crossReference");
  }

   private NdRomSchemaSupport createSchemaSupport() {
        NdRomSchemaManager manager = getQueryManager().getConnectionContext().getSchemaManager();

        return new NdRomSchemaSupport(manager);
    }
    private NdPromTemplate[] toTemplates(NdPromItem items[]) throws NdRomException {
        NdPromTemplate[] templates = new NdPromTemplate[items.length];

        for (int i = 0; i < templates.length; i++) {
            // Item content that is not a template raises ClassCastException.
            templates[i] = (NdPromTemplate)items[i].getItemContent();
        }
        return templates;
    }
    private NdPromTemplate[] findTemplates() throws NdRomException {
        Object scope = session.getQueryExecContext().getQueryContext().getScope();
        // Any other kind of scope yields no templates, and therefore no results.
        NdPromItem itemsToSearch[] = new NdPromItem[0];

        if (scope instanceof NdPromProject) {
            itemsToSearch = itemExtractor.extract((NdPromProject)scope);
        } else if (scope instanceof NdPromDirectory) {
            itemsToSearch = itemExtractor.extract((NdPromDirectory)scope);
        }
        return toTemplates(itemsToSearch);
    }
    /**
     * Walks depth first. A structured template contributes its own parameters before those of its
     * nested templates; templates that are not structured add nothing.
     */
    private void collectParameters(NdTemplate root, Vector parameters) {
        if (root instanceof NdStructuredTemplate) {
            NdStructuredTemplate sTpl = (NdStructuredTemplate)root;
            NdAbstractParameter params[] = sTpl.getParameters();

            for (int i = 0; i < params.length; i++) {
                parameters.addElement(params[i]);
            }
            collectParametersFrom(sTpl.getTemplates(), parameters);
        }
    }
    private void collectParametersFrom(NdTemplate[] root, Vector parameters) {
        for (int i = 0; i < root.length; i++) {
            collectParameters(root[i], parameters);
        }
    }
    private NdAbstractParameter[] parametersOf(NdPromTemplate[] templates) {
        Vector params = new Vector();
        // The NdPromTemplate array is passed where an NdTemplate array is expected, which Java
        // array covariance allows.
        collectParametersFrom(templates, params);

        NdAbstractParameter result[] = new NdAbstractParameter[params.size()];

        params.copyInto(result);
        return result;
    }
    private void collectReferringParameters(NdPromProvider provider) throws NdRomException, NdTemplateException {
        // The scope is scanned and every parameter is gathered again on each evaluation; nothing
        // is cached between runs.
        NdPromTemplate allTemplates[] = findTemplates();
        NdAbstractParameter params[] = parametersOf(allTemplates);

        for (int i = 0; i < params.length; i++) {
            // Matches with equals on the parameter's template. A parameter object met more than
            // once is recorded only once, because of addRawResultObj's duplicate check.
            if (params[i].getTemplate().equals(provider)) {
                addRawResultObj(params[i]);
            }
        }
    }

  protected void reset(NdRomQuerySession session) {
    super.reset(session);
    this.session = session;
  }

  protected void evaluate(Object obj) throws NdRomQueryException {
    // Targets that are not providers leave the raw results empty.
    if (obj instanceof NdPromProvider) {
      try {
        collectReferringParameters((NdPromProvider)obj);
      }
      catch (NdRomException e) {
        throw new NdRomQueryException(e);
      }
      catch (NdTemplateException e) {
        throw new NdRomQueryException(e);
      }
    }
  }

  public boolean isApplicable(NdRomQueryContext qctx) throws NdRomQueryException {
    Object obj = qctx.getTarget();

    return (obj instanceof NdPromProvider);
  }
}
