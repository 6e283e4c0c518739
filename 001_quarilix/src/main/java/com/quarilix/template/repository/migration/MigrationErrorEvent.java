package com.quarilix.template.repository.migration;

public class MigrationErrorEvent extends MigrationEvent
{
    private String text;
    private String detail;

    /**
     * Events from MigrationNotifier pass a null message, so getMessage is null for them. The
     * detail may be null.
     */
    public MigrationErrorEvent(Object source, String message, String text, String detail)
    {
        super(source, message);

        this.text = text;
        this.detail = detail;
    }

    /**
     * Returns the text of the error message.
     * @return the text of the error message
     */
    public String getText()
    {
        return text;
    }

    /**
     * Returns a more detailed description of the error.
     * @return a more detailed description of the error
     */
    public String getDetail()
    {
        return detail;
    }
}
