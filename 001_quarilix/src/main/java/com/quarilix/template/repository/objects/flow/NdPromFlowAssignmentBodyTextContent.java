package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.rules.SrlMarker;

/**
 *  Interface that defines NdPromFlowAssignmentBodyTextContent content node.
 */

public interface NdPromFlowAssignmentBodyTextContent
extends SrlMarker, NdPromTextContent
{

}
