package com.quarilix.rma;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.objects.smartforms.NdPromSmartFormsRuleset;

/**
  Represents a project in a repository, which gives access to internal PROM
  methods
*/

public interface NdRmaInternalProject extends NdRmaProject
{
  /**
    Gets the corresponding PROM project, for internal RMA use only

    @return corresponding PROM project
  */
  public NdPromProject getInternalPromProject();
  
  
  /**
    Runs a PROM action, using the appropriate project lock

    @param promOperation operation to run
    @throws NdRMAException Wrapped PROM exception
  */
  public void runRmaPromOperation(NdRmaPromOperation promOperation) throws NdRMAException;

  /**
    Looks up a Smart Forms ruleset by location

    @param location Location to search for
    @return Smart Forms ruleset at the given location, null if none exists
    @throws NdRMAException Wrapped PROM exception, if thrown
  */
  public NdPromSmartFormsRuleset lookupSFRulesetByLocation(NdLocation location)
    throws NdRMAException;

  /**
    Looks up a Smart Forms ruleset version by location and by version

    @param location Location to search for
    @param version version to search for
    @return Smart Forms ruleset matching the given location and version, null if none exists
    @throws NdRMAException Wrapped PROM exception, if thrown
  */
  public NdPromSmartFormsRuleset lookupSFRulesetVersionByLocation(NdLocation location,
                                                                  String version)
    throws NdRMAException;
}
