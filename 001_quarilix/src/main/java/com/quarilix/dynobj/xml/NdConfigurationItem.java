package com.quarilix.dynobj.xml;

import com.quarilix.dynobj.NdDynObjConfigItem;
import com.quarilix.dynobj.NdDynObjFilePathConsumer;

/**
 * A configuration item of an XML configuration file, told the folder of that file.
 */
public interface NdConfigurationItem extends NdDynObjConfigItem, NdDynObjFilePathConsumer {
}
