// Stand-in for the rule engine's NdProjectResourceListener: told when the project it listens to was saved.
package com.quarilix.engines.rules;

import java.util.EventObject;

public interface NdProjectResourceListener
{
    void projectSaved(EventObject event) throws NdResourceException;
}
