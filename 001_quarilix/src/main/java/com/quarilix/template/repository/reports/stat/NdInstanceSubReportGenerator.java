/*
 * Renders the values of an inventory item that holds an instance as an HTML table. The table has
 * one header row with the instance's display name across both columns, then one row per element
 * pairing its display name with its value in a preformatted cell. Entities that are not items
 * holding an instance produce an empty string, and repository errors are rethrown as report
 * exceptions.
 */
package com.quarilix.template.repository.reports.stat;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.reports.NdReportException;

public class NdInstanceSubReportGenerator extends NdSubReportGenerator {
    public NdInstanceSubReportGenerator(NdStaticReportDetails reportDetails) {
        super(reportDetails);
    }

    /**
     * Elements that are not valued show an empty cell; the cast relies on isValued meaning the
     * element is an NdValuedInstance.
     */
    private String getElementValue(NdInstantiationElement element) {
        String val = "";

        if (element.isValued()) {
            val = ((NdValuedInstance) element).getValue();
        }

        return val;
    }

    private void appendElements(NdInstantiationElement[] elements, StringBuffer buf) {
        for (int i = 0; i < elements.length; i++) {
            appendElementRow(elements[i], buf);
        }
    }

    private void appendElementRow(NdInstantiationElement element, StringBuffer buf) {
        buf.append("\n<TR>");
        buf.append("<TD>" + element.getDisplayName() + "</TD>");
        buf.append("<TD><PRE>" + getElementValue(element) + "</PRE></TD>");
        buf.append("</TR>");
    }

    /**
     * The table is opened and closed only inside the instance branch, so the result is either a
     * complete table or empty.
     */
    public String getSubReport(boolean showInnerLinks, NdEntityAdapter entityAdapter)
        throws NdReportException {
        StringBuffer buf = new StringBuffer("");
        Object itemObj = entityAdapter.getEntity();

        try {
            NdPromInstance containedElement;

            if ((itemObj instanceof NdPromItem) &&
                (((NdPromItem) itemObj).getItemContent() instanceof NdPromInstance)) {
                containedElement = (NdPromInstance) ((NdPromItem) itemObj).getItemContent();

                String className = containedElement.getDisplayName();
                int count = containedElement.getElementCount();

                buf.append("<TABLE BORDER=\"1\" CELLPADDING=\"3\" CELLSPACING=\"0\" WIDTH=\"100%\">");
                buf.append("\n<TR>");
                buf.append("<TH COLSPAN=\"2\">" + className + "</TH>");
                buf.append("</TR>");

                // With no elements the table still has its header row.
                if (count > 0) {
                    appendElements(containedElement.getElements(), buf);
                }

                buf.append("</TABLE>");
            }
        } catch (NdRomException e) {
            throw new NdReportException(e);
        }

        return buf.toString();
    }
}
