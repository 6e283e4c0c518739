/*
 * Target context for publishing into a new location, carrying the connection context, directory
 * location and project name given at construction. Only the connection context can be replaced
 * afterwards; the location and the name are read-only.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdRomConnectionContext;

public class NdNewTargetContext extends NdAbstractPromPublishedTargetContext {
  private NdRomConnectionContext connectionContext;
  private NdLocation dirLocation;
  private String projName;

  public NdNewTargetContext(
    NdRomConnectionContext connectionContext,
    NdLocation dirLocation,
    String projName) {
    this.connectionContext=connectionContext;
    this.dirLocation=dirLocation;
    this.projName=projName;
  }

  public NdRomConnectionContext getConnectionContext() {
    return connectionContext;
  }

  public void setConnectionContext(NdRomConnectionContext connectionContext) {
    this.connectionContext=connectionContext;
  }

  public NdLocation getDirLocation() {
    return dirLocation;
  }

  public String getProjName() {
    return projName;
  }

}
