package com.quarilix.template.engine;

/**
 * Exception for when a template with a given name cannot be found.
 */
public class NdTemplateNotFoundException extends NdTemplateException {

    private String itemName;
    private String detail;

    /**
     *  Construct a NdTemplateNotFoundException to note that
     *  a template with the given repository item cannot be found.
     *
     *
     *  @param itemName the name of the repository item where the
     *                  template cannot be found.
     */
    NdTemplateNotFoundException(NdName itemName) {
	// Only the string form of the name is kept.
	this.itemName = itemName.toString();
    }

    /**
     *  Construct a NdTemplateNotFoundException to note that
     *  a template with the given repository item cannot be found.
     *
     *
     *  @param itemName the name of the repository item where the
     *                  template cannot be found.
     */
    NdTemplateNotFoundException(String itemName) {
        this.itemName = itemName;
    }

    /**
     *  Sets the detail about the missing item.
     */
    void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     *  Get the message that describes the exception.
     */
    public String getMessage() {
        // With a detail set, the message is the located-item text, a newline, then the detail.
        // Without a detail, it is only the first line.
        String message = NdStrings.formatOne("UnableToLocateRepositoryItem",itemName);

        if (detail!=null) {
            message = message + "\n" + detail;
        }

        return(message);
    }
}
