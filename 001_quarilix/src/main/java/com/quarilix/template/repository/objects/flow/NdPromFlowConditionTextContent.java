package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.rules.SrlMarker;

/**
 *  Interface that defines NdPromFlowConditionTextContent content node.
 */

public interface NdPromFlowConditionTextContent
extends SrlMarker, NdPromTextContent
{

}
