package com.quarilix.template.repository.query.java.diff.patch;

import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdTemplateParameter;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.NdPromTextCapable;
import com.quarilix.template.repository.query.java.diff.NdAbstractPromQueryComparator;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryContentSectionTextDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryContentSectionXmlDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryContext;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryElementAdded;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryElementDeleted;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryElementTypeChanged;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryManagementPropertyAdded;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryManagementPropertyDeleted;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryManagementPropertyModified;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryMultilineTextDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryReferencedTypeChanged;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQuerySrlDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryStructuredDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryTextEdit;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryValuedDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryXmlNodeChanged;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryXmlNodeValueChanged;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryXmlValuedDifference;

import org.w3c.dom.Node;

/**
 * This class provides the ability to flip difference left right
 * sides so that a diff can be rendered showing the object on the 
 * left has been changed and the one on the right has not. Patch
 * operation actually are preformed in terms of the displayed
 * left and right objects.
 */

public class NdPromPatchDifferenceFlipper
{
	/** Diff query context that is reverse. */
	private NdPromDiffQueryContext       flippedContext;
	
	/** Constructor.Initializes diff query context to be left/right reversed.
	 * 
	 * @param diffQueryContext current diff query context 
	 */
	
	public NdPromPatchDifferenceFlipper(NdPromDiffQueryContext diffQueryContext)
	{
		// The reversed context is built once here, before any flip, because the multiline text
		// flip takes its comparator and targets from it. Failures are rethrown unchecked.
		try
		{
			this.flippedContext = reverseContext(diffQueryContext);
		}
		catch (NdRomException romException)
		{
			throw new NdRomRuntimeException(romException);
		}
	}
	
	/** Reverses the left and right targets of a diff context.
	 * 
	 * @param diffQueryContext  the context to be reversed
	 * 
	 * @return reversed context
	 * @throws NdRomException if the reversed context cannot be created
	 */
	private NdPromDiffQueryContext reverseContext(
			NdPromDiffQueryContext diffQueryContext)
	throws NdRomException
	{
		// Slot 0 becomes the original target 2 and slot 1 the original target 1. Both targets must
		// be NdPromEntry instances or the casts throw ClassCastException.
		NdPromEntry[] newTargets = new NdPromEntry[2];
		
		newTargets[0] = (NdPromEntry) diffQueryContext.getTarget2();
		newTargets[1] = (NdPromEntry) diffQueryContext.getTarget1();
			
		NdPromDiffQueryContext reversedContext =
			new NdPromDiffQueryContext(
					diffQueryContext.getDelegateQueryContext(),
					newTargets,
					diffQueryContext.getDiffQueryConfig(),
					diffQueryContext.getComparatorFactory().getClass().getName()
					);
		
		return reversedContext;
	}
	
	/** Flip a single element changed difference. */
	private NdPromDiffQueryDifference flipElementTypeChanged(
			NdPromDiffQueryElementTypeChanged difference)
	{	
		// Subtypes are tested before the general case so each is rebuilt as its own type. The
		// element types swap along with the targets.
		if (difference instanceof NdPromDiffQueryReferencedTypeChanged)
		{
			NdPromDiffQueryReferencedTypeChanged referencedTypeChanged =
				(NdPromDiffQueryReferencedTypeChanged) difference;
			
			NdPromDiffQueryElementTypeChanged flippedDifference =
				new NdPromDiffQueryReferencedTypeChanged(
						referencedTypeChanged.getTargetElement2(),
						referencedTypeChanged.getTargetElement1(),
						referencedTypeChanged.getName(),
						referencedTypeChanged.getElement2Type(),
						referencedTypeChanged.getElementType()
					);
			return flippedDifference;
		}
		else if (difference instanceof NdPromDiffQueryXmlNodeChanged)
		{
			NdPromDiffQueryXmlNodeChanged domNodeChanged =
				(NdPromDiffQueryXmlNodeChanged) difference;
			
			// Both targets must be DOM nodes. This constructor takes a single element type, so
			// only the targets swap.
			NdPromDiffQueryElementTypeChanged flippedDifference =
				new NdPromDiffQueryXmlNodeChanged(
						(Node) domNodeChanged.getTargetElement2(),
						(Node) domNodeChanged.getTargetElement1(),
						domNodeChanged.getName(),
						domNodeChanged.getElementType()
					);
			return flippedDifference;	
		}
		else
		{
			NdPromDiffQueryDifference flippedDifference =
				new NdPromDiffQueryElementTypeChanged(
						difference.getTargetElement2(),
						difference.getTargetElement1(),
						difference.getName(),
						difference.getElement2Type(),
						difference.getElementType()
						);
			return flippedDifference;
		}		
	}
	
	/** Flip a single value changed difference. */
	private NdPromDiffQueryDifference flipValuedDifference(
			NdPromDiffQueryValuedDifference difference)
	{
		// The XML node value change is tested first, or it would be rebuilt as a plain valued
		// difference.
		if (difference instanceof NdPromDiffQueryXmlNodeValueChanged)
		{
			NdPromDiffQueryXmlNodeValueChanged xmlNodeValueChanged =
				(NdPromDiffQueryXmlNodeValueChanged) difference;
			
			NdPromDiffQueryXmlNodeValueChanged flippedValuedDifference =
				new NdPromDiffQueryXmlNodeValueChanged(
						(Node) xmlNodeValueChanged.getTargetElement2(),
						(Node) xmlNodeValueChanged.getTargetElement1(),
						xmlNodeValueChanged.getName(),
						xmlNodeValueChanged.getElementType()
					);	
			return flippedValuedDifference;
		}
		else		
		{
			// Along with the targets, the new and old attribute values are passed in swapped
			// positions.
			NdPromDiffQueryValuedDifference flippedValuedDifference =
				new NdPromDiffQueryValuedDifference(
						difference.getTargetElement2(),
						difference.getTargetElement1(),
						difference.getName(),
						difference.getElementType(),
						difference.getAttributeName(),
						difference.getNewAttributeValue(),
						difference.getOldAttributeValue()
						);
			return flippedValuedDifference;
		}
	}
	
	/** Flip a single structured difference. */
	private NdPromDiffQueryDifference flipStructuredDifference(
			NdPromDiffQueryStructuredDifference difference)
	throws NdRomException
	{
		// Nested differences are flipped first, recursively and in order. One unflippable child
		// aborts the whole flip with its exception.
		NdPromDiffQueryDifference[] flippedChanges =
			flipDifferences(difference.getDifferences());
		
		if (difference instanceof NdPromDiffQueryContentSectionXmlDifference)
		{
			NdPromDiffQueryContentSectionXmlDifference xmlSectionDifference =
				(NdPromDiffQueryContentSectionXmlDifference) difference;

			NdPromDiffQueryContentSectionXmlDifference flippedDifference =
				new NdPromDiffQueryContentSectionXmlDifference(
						(NdContentSection) xmlSectionDifference.getTargetElement2(),
						(NdContentSection) xmlSectionDifference.getTargetElement1(),
						flippedChanges
					);
			return flippedDifference;
		}
		else
		{
			NdPromDiffQueryStructuredDifference flippedDifference =
				new NdPromDiffQueryStructuredDifference(
						difference.getTargetElement2(),
						difference.getTargetElement1(),
						difference.getName(),
						difference.getElementType(),
						flippedChanges
						);
			return flippedDifference;
		}
			
	}
	
	/** SRL code parameter is a special case with multiple lines all
	 * of which determine together actually if the content section
	 * should be viewed as single line or some other element type.
	 * 
	 * Any differences for that parameter must be handled as multi-
	 * line text to prevent the need for multi-level view selection 
	 * and to enable the viewing of all line differences within a single
	 * parameter. That is with the exception of an entirely added or
	 * deleted parameter which should be viewed at the content section
	 * level.
	 * 
	 * @param source object to check
	 * @return true if the object is a valued instance of the SRL code parameter
	 */
	private boolean isSrlCodeParameter(Object source)
	{
		// Null and any object that is not a valued instance give false here, since instanceof is
		// false for null.
		if (!(source instanceof NdValuedInstance))
		{
			return false;
		}
		
		NdValuedInstance valuedInstance =    	
			(NdValuedInstance) source;
		
		
		if (valuedInstance.getTemplateElement() instanceof NdTemplateParameter)
		{
			NdTemplateParameter parameter =
				(NdTemplateParameter) valuedInstance.getTemplateElement();

			NdRepositoryItemReference parameterRef =
				parameter.getTemplateReference();

			if (parameterRef == null)
			{
				return false;
			}

			// The match is on the reference's toString and is exact and case-sensitive.
			if (parameterRef.toString().equals("srlcode"))
			{

				return true;
			}
		}
		
		return false;
	}
	
	/** Flip a single multiline text difference. 
	 * @throws NdRomException if the text edits cannot be computed */
	
	private NdPromDiffQueryDifference flipMultilineTextDifference(
			NdPromDiffQueryMultilineTextDifference difference)
	throws NdRomException
	{
		// Text edits depend on direction, so they are computed again instead of being reused. The
		// comparator comes from the flipped context and must be an NdAbstractPromQueryComparator,
		// or the cast throws ClassCastException.
		NdAbstractPromQueryComparator comparator =
			(NdAbstractPromQueryComparator)
			flippedContext.getComparatorFactory().getComparator(
					flippedContext.getTarget1(), flippedContext.getTarget2()
					);
		
		// Target element 1 of the flipped difference is the original target element 2.
		boolean isSrlCode = isSrlCodeParameter(difference.getTargetElement2()); 
			
		// Text 2 is passed first and text 1 second, matching the swapped targets.
		NdPromDiffQueryTextEdit[] edits = 
			comparator.getTextEdits(difference.getGeneratedText2(),
					difference.getGeneratedText1(),isSrlCode);
		
		// Content section and SRL differences are tested before the general case so they keep
		// their own types.
		if (difference instanceof NdPromDiffQueryContentSectionTextDifference)
		{
			NdPromDiffQueryContentSectionTextDifference sectionTextChanged =
				(NdPromDiffQueryContentSectionTextDifference) difference;
			
			NdPromDiffQueryContentSectionTextDifference flippedDifference =
				new NdPromDiffQueryContentSectionTextDifference(
						(NdContentSection) sectionTextChanged.getTargetElement2(),
						(NdContentSection) sectionTextChanged.getTargetElement1(),
						sectionTextChanged.getGeneratedText2(),
						sectionTextChanged.getGeneratedText1(),
						edits
					);
			
			return flippedDifference;
		}
		else if (difference instanceof NdPromDiffQuerySrlDifference)
		{
			return new NdPromDiffQuerySrlDifference(
					(NdPromTextCapable) 
					difference.getTargetElement2(),
					(NdPromTextCapable)
					difference.getTargetElement1(),
					difference.getGeneratedText2(),
					difference.getGeneratedText1(),
					edits
					);		
		}
		else
		{ 
			NdPromDiffQueryMultilineTextDifference flippedDifference =
				new NdPromDiffQueryMultilineTextDifference(
						difference.getTargetElement2(),
						difference.getTargetElement1(),
						difference.getName(),
						difference.getElementType(),
						difference.getGeneratedText2(),
						difference.getGeneratedText1(),
						edits
						);
			return flippedDifference;
		}

	}
	
	/** Flip a single difference. */
	private NdPromDiffQueryDifference flipSingleDifference(
			NdPromDiffQueryDifference difference)
	throws NdRomException 
	{
		// An element that exists only on side 2 exists only on side 1 after the swap. So an
		// addition becomes a deletion carrying the side-2 element, and a deletion becomes an
		// addition carrying the side-1 element.
		if (difference instanceof NdPromDiffQueryElementAdded)
		{
			NdPromDiffQueryElementAdded elementAdded =
				(NdPromDiffQueryElementAdded) difference;
			
			NdPromDiffQueryElementDeleted elementDeleted =
				new NdPromDiffQueryElementDeleted(
						elementAdded.getTargetElement2(),
						elementAdded.getName(),
						elementAdded.getElementType());
			return elementDeleted;
		}
		else if (difference instanceof NdPromDiffQueryElementDeleted)
		{
			NdPromDiffQueryElementDeleted elementDeleted =
				(NdPromDiffQueryElementDeleted) difference;
			
			NdPromDiffQueryElementAdded elementAdded =
				new NdPromDiffQueryElementAdded(
						elementDeleted.getTargetElement1(),
						elementDeleted.getName(),
						elementDeleted.getElementType());	
			return elementAdded;
		}
		else if (difference instanceof NdPromDiffQueryManagementPropertyAdded)
		{
			// Management property additions and deletions swap the same way, keeping the property
			// value.
			NdPromDiffQueryManagementPropertyAdded east =
				(NdPromDiffQueryManagementPropertyAdded) difference;

			NdPromDiffQueryManagementPropertyDeleted epd = 
				new NdPromDiffQueryManagementPropertyDeleted(
						east.getTargetElement2(),
						east.getName(),
						east.getManagmentPropertyValue()
				);
			return epd;
		}
		else if (difference instanceof NdPromDiffQueryManagementPropertyDeleted)
		{
			NdPromDiffQueryManagementPropertyDeleted epdd = 
				(NdPromDiffQueryManagementPropertyDeleted) difference;

			NdPromDiffQueryManagementPropertyAdded epa =
				new NdPromDiffQueryManagementPropertyAdded(
						epdd.getTargetElement1(),
						epdd.getName(),
						epdd.getManagementPropertyValue()
				);
			return epa;
		}
		else if (difference instanceof NdPromDiffQueryManagementPropertyModified)
		{
			NdPromDiffQueryManagementPropertyModified epmd = 
				(NdPromDiffQueryManagementPropertyModified) difference;

			// The targets and the old and new property values all trade places.
			NdPromDiffQueryManagementPropertyModified epm = 
				new NdPromDiffQueryManagementPropertyModified(
						epmd.getTargetElement2(),
						epmd.getTargetElement1(),
						epmd.getName(),
						epmd.getNewManagmentPropertyValue(),
						epmd.getOldManagmentPropertyValue()
				);
			return epm;
		}
		else if (difference instanceof NdPromDiffQueryXmlValuedDifference)
		{
			NdPromDiffQueryXmlValuedDifference xml =
				(NdPromDiffQueryXmlValuedDifference) difference;
			
			// XML child differences are flipped recursively before the parent is rebuilt. Both
			// targets must be NdValuedInstance.
			NdPromDiffQueryDifference[] modifiedChanges =
				flipDifferences(xml.getXmlDifferences());
			
			NdPromDiffQueryXmlValuedDifference xmlDifference =
				new  NdPromDiffQueryXmlValuedDifference(
						(NdValuedInstance) xml.getTargetElement2(),
						(NdValuedInstance) xml.getTargetElement1(),
						xml.getName(),
						modifiedChanges
						);
			return xmlDifference;
		}
		else if (difference instanceof NdPromDiffQueryElementTypeChanged)
		{
			return flipElementTypeChanged(
					(NdPromDiffQueryElementTypeChanged) difference);
		}
		else if (difference instanceof NdPromDiffQueryMultilineTextDifference)
		{
			return flipMultilineTextDifference(
					(NdPromDiffQueryMultilineTextDifference) difference);
		}
		else if (difference instanceof NdPromDiffQueryStructuredDifference)
		{
			return flipStructuredDifference(
					(NdPromDiffQueryStructuredDifference) difference);
		}
		else if (difference instanceof NdPromDiffQueryValuedDifference)
		{
			return flipValuedDifference(
					(NdPromDiffQueryValuedDifference) difference);
		}
		else
		{
			// Any other difference type cannot be flipped and fails with a checked exception,
			// which setRightToLeft rethrows unchecked.
			throw new NdRomException(
					NdStrings.getString("CannotFlipUndefinedDifference"));
		}

	}
	
	
	/** Flip an array of differences.
	 * @throws NdRomException if a difference cannot be flipped */
	
	private NdPromDiffQueryDifference[] flipDifferences(
			NdPromDiffQueryDifference[] differences)
	throws NdRomException
	{
		// The result has the same length and order as the input. An empty array yields an empty
		// array, and a null array throws NullPointerException.
		NdPromDiffQueryDifference[] flippedDifferences =
			new NdPromDiffQueryDifference[differences.length];
		
		for (int i=0; i < differences.length; i++)
		{
			flippedDifferences[i] = flipSingleDifference(differences[i]);
		}
		
		return flippedDifferences;
	}
	
	/** Return the flipped context. */
	public NdPromDiffQueryContext getFlippedContext()
	{
		return flippedContext;
	}

	/** Returns a flipped difference.
	 * 
	 * @param difference the difference to flip
	 * @return the left/right reversed difference
	 * @throws NdRomException if the difference cannot be flipped
	 */
	public NdPromDiffQueryDifference flipDifference(
			NdPromDiffQueryDifference difference) 
	throws NdRomException
	{
		// The given difference and anything nested in it are flipped. The context was already
		// reversed in the constructor.
		return flipSingleDifference(difference);
	}

}
