package com.quarilix.template.deploy;

import com.quarilix.objects.java.NdCalendar;
import com.quarilix.objects.java.NdDate;
import com.quarilix.patterns.NdDateRangeMatcher;
import com.quarilix.template.engine.provider.NdDateProvider;

/**
 * Uses a NdDateRangeMatcher to test the start date and end date of any structured list node whose input is a structured list or template list.
 * The list node can be connected using either the <code>InputStructuredListNode</code> property or <code>InputTemplateListNode</code> property.
 */
public class NdStructuredListDateRangeView 
extends NdStructuredListPairMatcherViewBase
{
    private NdDate startDate;
    private NdDate endDate;
    private String startDateText;
    private String endDateText;
    
    public void setInputStructuredListNode( NdStructuredListNode structuredListNode )
    {
        super.setInputStructuredListNode(structuredListNode);
    }
    
    public void setInputTemplateListNode( NdTemplateListNodeBase inputTemplateListNode )
    {
        super.setInputListNode(inputTemplateListNode);
    }
    
    public void setStartDatePropertyPath( String path )
    {
        super.setFirstMatchPropertyPath(path);
    }
    
    public String getStartDatePropertyPath()
    {
        return super.getFirstMatchPropertyPath();
    }
    
    public void setEndDatePropertyPath( String path )
    {
        super.setSecondMatchPropertyPath(path);
    }
    
    public String getEndDatePropertyPath()
    {
        return super.getSecondMatchPropertyPath();
    }
    
    /**
     * The persistent calendar is used when matching stored values, and the display calendar when
     * matching display values.
     */
    private NdCalendar selectCalendar()
    {
        NdCalendar calendar;
        if( this.getApplyMatcherToValue() )
        {
            calendar = NdDateProvider.getPersistentCalendar();
        }
        else
        {
            calendar = NdDateProvider.getDisplayCalendar();
        }
        return calendar;
    }
    
    public void setApplyMatcherToValue( boolean applyMatcherToValue )
    {
        // The matcher is rebuilt only on a real change of mode, after the mode is set, so it takes
        // the calendar of the new mode. The text pair takes precedence
        // over the NdDate pair. If one bound was given as text and the other as an NdDate, neither
        // pair is complete, so the matcher is left as it is.
        if( applyMatcherToValue != this.getApplyMatcherToValue() )
        {
            super.setApplyMatcherToValue(applyMatcherToValue);
            if( startDateText != null && endDateText != null )
            {
                setMatcher(NdDateRangeMatcher.getMatcherInstance(selectCalendar(), startDateText, endDateText));
            }
            else if( startDate != null && endDate != null )
            {
                setMatcher(NdDateRangeMatcher.getMatcherInstance(selectCalendar(), startDate, endDate));
            }
        }
    }
    
    public void setStartDate( NdDate startDate )
    {
        this.startDate = startDate;
        // Each bound holds either a text form or an NdDate, never both, so setting one form clears
        // the other.
        startDateText = null;
        if( endDate != null )        // the matcher is only built once both dates are known
        {
            setMatcher(NdDateRangeMatcher.getMatcherInstance(selectCalendar(), this.startDate, endDate));
        }
    }
    
    public NdDate getStartDate()
    {
        return startDate;
    }
    
    public void setStartDateString( String startDateString )
    {
        startDateText = startDateString;
        startDate = null;
        // The text start bound pairs only with a text end bound; an NdDate end bound does not
        // trigger a rebuild here.
        if( endDateText != null )
        {
            setMatcher(NdDateRangeMatcher.getMatcherInstance(selectCalendar(), startDateText, endDateText));
        }
    }
    
    public String getStartDateString()
    {
        String theDate = null;
        // The text form wins. The date is rendered with toString only when no text was given, and
        // the result is null when neither form is set.
        if( startDateText != null)
        {
            theDate = startDateText;
        }
        else if( startDate != null )
        {
            theDate = startDate.toString();
        }
        return theDate;
    }
    
    public void setEndDate( NdDate endDate )
    {
        this.endDate = endDate;
        // The NdDate form replaces any text end bound.
        endDateText = null;
        if( startDate != null )
        {
            setMatcher(NdDateRangeMatcher.getMatcherInstance(selectCalendar(), startDate, this.endDate));
        }
    }
    
    public NdDate getEndDate()
    {
        return endDate;
    }
    
    public void setEndDateString( String endDateString )
    {
        endDateText = endDateString;
        // The text form replaces any NdDate end bound.
        endDate = null;
        if( startDateText != null )
        {
            setMatcher(NdDateRangeMatcher.getMatcherInstance(selectCalendar(), startDateText, endDateText));
        }
    }
    
    public String getEndDateString()
    {
        String theDate = null;
        if( endDateText != null )
        {
            theDate = endDateText;
        }
        else if( endDate != null )
        {
            theDate = endDate.toString();
        }
        return theDate;
    }
    
    /**
     * The date range matcher is given string values in both value and display mode.
     */
    protected boolean getConvertValueToString()
    {
        return true;
    }
}
