/*
 * Receiver that takes named content elements one at a time.
 */
package com.quarilix.template.engine;

interface NamedContentSink {
	void addNamedContent(NdNamedContent content);
}
