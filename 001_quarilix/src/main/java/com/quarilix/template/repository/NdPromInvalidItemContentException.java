/*
 * Wraps a cause together with the item content it concerns, so a handler can get that content back
 * through getItemContent.
 */
package com.quarilix.template.repository;

public class NdPromInvalidItemContentException extends NdRomException {

	private NdPromItemContent itemContent;
	
	public NdPromInvalidItemContentException(NdPromItemContent itemContent, Throwable cause) {
		super(cause);
		this.itemContent = itemContent;
	}
	
	public NdPromItemContent getItemContent() {
		return itemContent;	
	}
}
