/*
 * Declares checks for whether a placeholder's or a content container's object model is dynamic,
 * and exposes a determinator type.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdPlaceholder;

public interface DynamicObjectModelChecker
{
    boolean isObjectModelDynamic(NdPlaceholder placeholder);

    boolean isObjectModelDynamic(NdContentContainer container);

    Object getDeterminatorType();
}
