// Stand-in for the rule engine's NdResource: a named part of a rule project.
package com.quarilix.engines.rules;

public interface NdResource
{
    String getLocation();

    void setLocation(String location);

    NdResource getParent();

    void setParent(NdResource parent);

    void initialize() throws NdResourceException;

    void load(NdResource resource, String qualifier) throws NdResourceException;

    void save() throws NdResourceException;

    String getResourceClassName(int type) throws NdResourceException;
}
