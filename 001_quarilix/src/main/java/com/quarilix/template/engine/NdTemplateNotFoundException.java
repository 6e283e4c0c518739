/*
 * Reports a template location that could not be found. The message is the location as described
 * against the manager's repository, with an optional detail line appended. It is built on the
 * first getMessage call and then cached.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;

public class NdTemplateNotFoundException extends NdTemplateException {

	private NdLocation location;
	private String detailMessage;
	private transient NdTemplateManager manager;

	NdTemplateNotFoundException(NdLocation location, NdTemplateManager manager) {
		this.location = location;
		this.manager = manager;
	}
	
	NdTemplateNotFoundException(String locationAsString, NdTemplateManager manager) {
		location = NdLocationFactory.createLocation(locationAsString);
		this.manager = manager;
	}

	void setDetailMessage(String detailMessage) {
		this.detailMessage = detailMessage;
	}

	public String getMessage() {
		if (exceptionMessage == null) {
			exceptionMessage = createMessage();
		}
		return exceptionMessage;
	}

	public String createMessage() {
		String result = NdStrings.format1("UnableToLocateRepositoryItem",
			TemplateLocationNames.describeLocation(location, manager.getRepository()));
		// The detail must be set through setDetailMessage before the first getMessage call,
		// because the cached message is not rebuilt.
		if (detailMessage != null) {
			result += ('\n' + detailMessage);
		}
		return result;
	}
}
