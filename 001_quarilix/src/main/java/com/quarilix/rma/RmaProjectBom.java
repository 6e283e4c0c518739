/*
 * Project-level BOM that gets its class provider from the BOM support of the project's rules
 * project; the parent is constructed with a null second argument.
 */
package com.quarilix.rma;

import com.quarilix.objects.base.NdDesignExternalClassProvider;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;

public class RmaProjectBom extends NdRmaBomImpl {

  private NdRmaProject project;
  protected RmaProjectBom(NdRmaProject project) {
    super(project, null);
    this.project = project;
  }

  /**
   * Requires the project to be an EmbeddedRmaProjectImpl whose prom project is an
   * NdPromRulesProject; otherwise the casts throw ClassCastException.
   */
  protected NdPromBomSupport getProjectBomSupport() throws NdRMAException {
    NdPromRulesProject promProject = (NdPromRulesProject)((EmbeddedRmaProjectImpl)this.project).getPromProject();

    return promProject.getBomSupport();
  }

  public NdDesignExternalClassProvider getProjectClassProvider() throws NdRMAException {
    return getProjectBomSupport().getProjectBom();
  }


}
