package com.quarilix.template.introspector;

import java.util.Properties;

/**
* Interface implemented by any object that can supply a properties object.
*/
public interface PropertiesSource {
    /**
	 * Returns a properties object representing the current properties of this
	 * object.
	 */
    public Properties getProperties();
}
