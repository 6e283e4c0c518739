/*
 * Common type for anything a flow's item list can hold, real item or placeholder; it declares no
 * methods.
 */
package com.quarilix.template.repository.objects.flow;

public interface NdPromFlowGenericFlowItemContent {
}
