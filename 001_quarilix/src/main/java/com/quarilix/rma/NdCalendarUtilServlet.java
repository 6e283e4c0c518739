/*
 * Answers POST requests that convert a date between a date-value node's display string and
 * separate year, month and day numbers, replying with an XML document. processHttpPost picks the
 * direction by which request parameter is present. Each converter locks the current project,
 * resolves the target node by node and view id, runs the node's conversion chain, and unlocks in a
 * finally block. The month travels zero-based in requests and replies and is one-based inside the
 * date objects.
 */
package com.quarilix.rma;

import com.quarilix.objects.java.NdCalendar;
import com.quarilix.objects.java.NdDate;
import com.quarilix.template.engine.NdIInstantiationElement;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.xml.NdXMLParserFactory;
import com.quarilix.web.NdDefaultHttpServerComponent;
import com.quarilix.web.NdHttpRequest;
import com.quarilix.web.NdHttpResponse;
import com.quarilix.web.NdHttpServerComponentException;
import com.quarilix.web.NdHttpSession;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This servlet handles date display value related operations
 * for date value in RMA view.
 */
public class NdCalendarUtilServlet		extends  NdDefaultHttpServerComponent	 {

	/**
	 * Builds a result root with nodeId, displayValue, year, month and day children, in that order,
	 * each holding the given text.
	 */
	private static Document createDateResultDocument(
		String	nodeId,
		String	displayValue,
		String	year,
		String	month,
		String	day					) {

		Document	result			= NdXMLParserFactory.getNewInstanceDOMDocument();
		Element		rootElement		= result.createElement("result");
		result.appendChild(rootElement);
		Element		nodeIdElement	= result.createElement("nodeId");
		nodeIdElement.appendChild(result.createTextNode(nodeId));
		rootElement.appendChild(nodeIdElement);
		Element		displayValueElement	= result.createElement("displayValue");
		displayValueElement.appendChild(result.createTextNode(displayValue));
		rootElement.appendChild(displayValueElement);
		Element		yearElement	= result.createElement("year");
		yearElement.appendChild(result.createTextNode(year));
		rootElement.appendChild(yearElement);
		Element		monthElement	= result.createElement("month");
		monthElement.appendChild(result.createTextNode(month));
		rootElement.appendChild(monthElement);
		Element		dayElement	= result.createElement("day");
		dayElement.appendChild(result.createTextNode(day));
		rootElement.appendChild(dayElement);
		return result;
	}


	/**
	 * Wraps the checked NdRMAException as a runtime exception so it can escape the locked blocks.
	 * processHttpPost then turns it into an NdHttpServerComponentException.
	 */
	private NdAbstractInstanceNode getActionTargetNode(
		NdHttpSession							session,
		NdHttpResponse							response,
		String									targetNodeId,
		String									targetViewId			) {
		try {
			return
				NdGenericRMASupport.getActionTargetDisplayNode(
					session,
					response,
					targetNodeId,
					targetViewId
				);
		} catch (NdRMAException e) {
			throw	new NdWrappedRuntimeException(e	);
		}
	}


	private NdIInstantiationElement getDateInstantiationElement(
		NdAbstractInstanceNode	node					) {
		// A node that does not hold a date value is rejected with IllegalArgumentException naming
		// its uid path.
		if (!node.isDateValue())
			throw new IllegalArgumentException(
				NdStrings.formatOne("NodeIsNotDateValueNode", node.getUidPath())
			);
		return node.getInstantantiationElement();
	}


	private String convertDisplayDateToYearMonthDay(
		NdHttpSession	session,
		NdHttpResponse	response,
		String			displayDate,
		String			targetNodeId,
		String			targetViewId				) {

		NdPromProject	project;

		try {
			project = NdGenericRMASupport.getCurrentProject(	session);
		} catch (NdRMAException e) {
			throw	new NdWrappedRuntimeException(e	);
		}

		// The lock is taken before the node lookup and released in finally, so both lookup and
		// conversion run while the project is locked.
		project.acquireLock(					);

		NdDate	javaDate;

		try {
			NdIInstantiationElement	element =
				getDateInstantiationElement(
					getActionTargetNode(
						session,
						response,
						targetNodeId,
						targetViewId
					)
				);
			// The display string is parsed to a display value, then to an instantiation value,
			// then to an NdDate. The month is shifted down on output, so getMonth() 3 becomes "2".
			javaDate =
				(NdDate)element.convertStringToJavaObject(
					element.convertDisplayValueToInstantiationValue(
						element.convertStringToDisplayValue(
							displayDate
						)
					)
				);
		} finally {
			project.releaseLock(				);
		}
		// month in the result is zero-based
		return RmaEntryUtil.toXmlString(
			createDateResultDocument(
				targetNodeId,
				displayDate,
				Integer.toString(javaDate.getYear(				)),
				Integer.toString(javaDate.getMonth(				)-1),
				Integer.toString(javaDate.getMonthDay(			))
			)
		);
	}


	private String convertYearMonthDayToDisplayDate(
		NdHttpSession	session,
		NdHttpResponse	response,
		String			year,
		String			month,
		String			day,
		String			targetNodeId,
		String			targetViewId		) {

		NdPromProject	project;
		String			displayDate;
		int				intyear;
		int				intmonth;
		int				intday;

		// ----------------------------------------------
		// Convert to integers (incoming month is zero-based)
		// ----------------------------------------------

		try {
			intyear 	= Integer.parseInt(year		);
			// For example, a month of "2" becomes 3 for calendar.date. A non-numeric year, month
			// or day raises NumberFormatException, which is wrapped.
			intmonth	= Integer.parseInt(month	) + 1;
			intday 		= Integer.parseInt(day		);
		} catch (NumberFormatException e) {
			throw	new NdWrappedRuntimeException(e		);
		}

		// ----------------------------------------------
		// Acquire calendar
		// ----------------------------------------------

		NdCalendar		calendar;

		try {
			// The calendar is fetched before the project lock is taken, so a failure here leaves
			// no lock to release.
			calendar	= NdGenericRMASupport.getDisplayCalendar(session);
		} catch (NdRMAException e) {
			throw	new NdWrappedRuntimeException(e	);
		}

		try {
			project		= NdGenericRMASupport.getCurrentProject(session);
		} catch (NdRMAException e) {
			throw	new NdWrappedRuntimeException(e	);
		}
		project.acquireLock(							);

		try {
			NdIInstantiationElement	element =
				getDateInstantiationElement(
					getActionTargetNode(
						session,
						response,
						targetNodeId,
						targetViewId
					)
				);
			// This runs the reverse chain: calendar date to Java object string, then to
			// instantiation value, then to display value, then to display string.
			displayDate =
				element.convertDisplayValueToString(
					element.convertInstantiationValueToDisplayValue(
						element.convertJavaObjectToString(
							calendar.date(
								intyear,
								intmonth,
								intday
							)
						)
					)
				);
		} finally {
			project.releaseLock(						);
		}
		// The reply repeats the caller's original year, month and day strings, so the month stays
		// zero-based.
		return RmaEntryUtil.toXmlString( createDateResultDocument(targetNodeId, displayDate, year, month, day	));
	}


	/**
	 * Processes HTTP POST
	 *
	 * @param	request		http request
	 * @param	response	http response
	 * @param	session		http session
	 *
	 * @throws	NdHttpServerComponentException	thrown in case HTTP Server Component detects any processing error
	 * @throws	java.io.IOException					thrown in case HTTP Server Component is detect any
	 *									communications error*
	 */
	public void processHttpPost(
			NdHttpRequest	request,
			NdHttpResponse	response,
			NdHttpSession	session
		) throws
			NdHttpServerComponentException,
			java.io.IOException {

		try {
			// ----------------------------------------------------------------
			// get parameter value
			// ----------------------------------------------------------------

			String displayDate = request.getParameter("displayDateToYearMonthDay");
			// When displayDateToYearMonthDay is present, it is handled first and the other
			// parameter is ignored.
			if (displayDate != null) {
				String resultString = 																	// XML doc
				convertDisplayDateToYearMonthDay(
					session,
					response,
					displayDate,
					request.getParameter("nodeId"),
					request.getParameter("viewId")
				);
				response.setContentType("application/xml; charset=UTF-8");
				response.getWriter().println(resultString);
				return;
			}
	
			String yearMonthDay = request.getParameter("yearMonthDayToDisplayDate");
			// The year arrives as the value of yearMonthDayToDisplayDate itself; month and day
			// come in separate parameters.
			if (yearMonthDay != null) {
				String resultString = 																	// XML doc
				convertYearMonthDayToDisplayDate(
					session,
					response,
					yearMonthDay,
					request.getParameter("month"),
					request.getParameter("day"),
					request.getParameter("nodeId"),
					request.getParameter("viewId")
				);
				response.setContentType("application/xml; charset=UTF-8");
				response.getWriter().println(resultString);
				return;
			}

		} catch (RuntimeException e) {
			// Runtime failures, including the wrapped NdRMAException and NumberFormatException,
			// reach the container as NdHttpServerComponentException.
			throw	new NdHttpServerComponentException(e			);
		}
		// When neither parameter is present, the reply is just an empty line with no content type
		// set.
		response.getWriter().println("");
	}
}
