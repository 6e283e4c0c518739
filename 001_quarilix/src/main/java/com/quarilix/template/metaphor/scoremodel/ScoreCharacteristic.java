/*
 * Wraps one characteristic of a scorecard model. Its text properties and its number are read from
 * and written to the store variables behind its element. Getters cache store values in fields, and
 * setters write through and clear the cache, so the next get re-reads the store. The
 * characteristic also holds an ordered array of bins; the add methods insert before the last
 * entry, which starts as the catch-all bin made in the constructor. Every bin edit keeps three
 * things in step: the array and each bin's index, the shared cases list in the store (located
 * through findFirstBinIndex), and the cached maximum and minimum bin scores.
 */
package com.quarilix.template.metaphor.scoremodel;

import com.quarilix.template.engine.NdDefaultValueException;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdMissingArgumentException;
import com.quarilix.template.engine.NdMissingValueException;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.AbstractBindingAccessor;
import com.quarilix.template.metaphor.MetaphorElementHelper;
import com.quarilix.util.NdComparisonGroupValidator;
import com.quarilix.util.NdWrappedRuntimeException;

import java.text.NumberFormat;
import java.util.Vector;

/**
 * Accessor for a characteristic in a scorecard model
 */
public class ScoreCharacteristic extends AbstractBindingAccessor {
    
	
    /**
     * Starts with one bin: a range cell on the characteristic's own element that carries the
     * AllOther expression. The cached fields are null, so each getter loads from the store on
     * first use.
     */
    public ScoreCharacteristic(NdScoreModelModel model, MetaphorElementHelper g, NdInstantiationElement element) { 
        super(g);
        this.model = model;
        setElement(element);
        Bin bin = new ScoreModelRangeCell(this.model, g, element);
        bin.setExpression(NdStrings.getString("AllOther")); 
        bins = new Bin[1];
        bins[0] = bin;
        cases = null;
        baselineScore = null;
        name = null;
        label = null;
        validator = new NdComparisonGroupValidator();
    }

    /**
     * The characteristic's variables and its cases list live on the element two levels above the
     * one passed in. Errors are also reported against this element's path.
     */
    protected NdInstantiationElement resolveElement() {
        return getElement()
                .getParent()
                .getParent();
    }

	NdComparisonGroupValidator getValidator() {
		return validator;
	}

	public int getBinCount() {
    	return bins.length;
    }

	
	/**
	 * Write-through: the store is updated and the cached label dropped, so getLabel re-reads the
	 * stored value instead of echoing the argument.
	 */
	public void setLabel(String label) throws NdMetaphorModelException {
		doSetCharacteristicLabel(label);
		this.label = null;
	}

	
	private void doSetCharacteristicLabel(String label) {
		setOptionalString("__ND_CharacteristicLabelVH", label);
	}

	/**
	 * Loads once; an absent label reads as an empty string and is cached like any other value.
	 */
	public String getLabel() throws NdMetaphorModelException {
		if (this.label == null) 
			this.label = doGetCharacteristicLabel();
		
		return this.label;
	}
	
	private String doGetCharacteristicLabel() {
		return getOptionalString("__ND_CharacteristicLabelVH", "");
	}


	/**
	 * Same write-through pattern as setLabel, except that the name uses setString and getString
	 * instead of the optional variants.
	 */
	public void setName(String name) throws NdMetaphorModelException {
		doSetCharacteristicName(name);
		this.name = null;
	}
	
	private void doSetCharacteristicName(String name) {
		setString("__ND_CharacteristicNameVH", name);
	}

	public String getName() throws NdMetaphorModelException {
		if (this.name == null) {
			this.name = doGetCharacteristicName();
		}
		
		return this.name;
	}

	private String doGetCharacteristicName() {
		return getString("__ND_CharacteristicNameVH","");
	}
	
	public String getDescription() throws NdMetaphorModelException {
		if (this.description == null)
			this.description = doGetCharacteristicDescription();
		return this.description;
	}
	
	public void setDescription(String description) throws NdMetaphorModelException {
		doSetCharacteristicDescription(description);
		this.description = null;
	}
	
	private String doGetCharacteristicDescription() {
		return getOptionalString("__ND_CharacteristicDescriptionVH", "");
	}

	private void doSetCharacteristicDescription(String description) {
		setOptionalString("__ND_CharacteristicDescriptionVH", description);
	}


	/**
	 * An absent baseline reads as "0.0" and is cached.
	 */
	public String getBaselineScore() {
		if (this.baselineScore == null) 
			this.baselineScore = doGetBaselineScore();
				
		return this.baselineScore;
	}
	
	private String doGetBaselineScore() {
		return getOptionalString("__ND_BaselineScoreVH", "0.0");
	}

	public void setBaselineScore(String baselineScore) throws NdMetaphorModelException {
		doSetBaselineScore(baselineScore);
		this.baselineScore = null;
	}
	
	private void doSetBaselineScore(String baselineScore) {
		setOptionalString("__ND_BaselineScoreVH", baselineScore);
	}
	
    /**
     * A value of -1 marks the cache as empty. The stored string defaults to "0". If it is not an
     * integer, the store's throwNumericExpected is called, and if that call returns, 0 is cached.
     */
    protected int getCharacteristicNumber() throws NdMetaphorModelException {
    	if (characteristicNumber < 0) {
            
    		String str = getString("__ND_CharacteristicNumberVH", "0");
            int int_value = 0;
            try {
                int_value = Integer.parseInt(str);
            } catch (NumberFormatException ne) {
            	getStore().throwNumericExpected(resolveElement(), "__ND_CharacteristicNumberVH", str);
            }
    		this.characteristicNumber = int_value;
            
    	}
    	
		return characteristicNumber;
	}

	/**
	 * Writes the number to the store and to every bin so they agree, then resets the cache to -1
	 * so the next read parses the stored value.
	 */
	protected void setCharacteristicNumber(int characteristicNumber) throws NdMetaphorModelException {
			
		setString("__ND_CharacteristicNumberVH", Integer.toString(characteristicNumber));
		
		for(int i = 0; i < bins.length; i++) {
            bins[i].setCharacteristicNumber(characteristicNumber);
		}
		
		this.characteristicNumber = -1;
	}
	
	protected void setMaxBinScore(Double maxBinScore) throws NdMetaphorModelException {
		doSetMaxBinScore(maxBinScore);
		this.maxBinScore = null;
	}
	
	protected Double getMaxBinScore() throws NdMetaphorModelException {
		if (this.maxBinScore == null) {
			this.maxBinScore = doGetMaxBinScore();
		}
		
		return this.maxBinScore;
	}
	
	/**
	 * A missing or unparsable stored value yields null. That leaves getMaxBinScore's cache empty,
	 * so the store is read again on the next call.
	 */
	private Double doGetMaxBinScore() {
		String str = (getString("__ND_MaxBinScoreVH", ""));
        Double dbl = null;
        try {
            dbl = (str == null) ? null : Double.valueOf(str);
        } catch (NumberFormatException ne) {
            dbl = null;
        }

		return dbl;
	}
	
	private void doSetMaxBinScore(Double maxBinScore) {
        setString("__ND_MaxBinScoreVH", maxBinScore.toString());
	}
	
	protected void setMinBinScore(Double minBinScore) throws NdMetaphorModelException {
		doSetMinBinScore(minBinScore);
		this.minBinScore = null;
	}
	
	/**
	 * The minimum is loaded only when its variable exists in the store. Otherwise this returns
	 * null, so updateMinScore always falls through to a full scan, whose result doSetMinBinScore
	 * then does not store.
	 */
	protected Double getMinBinScore() throws NdMetaphorModelException {
		if (this.minBinScore == null && hasString("__ND_MinBinScoreVH")) {
			this.minBinScore = doGetMinBinScore();
		}
		return this.minBinScore;
	}

	private Double doGetMinBinScore() {
		String str = (getString("__ND_MinBinScoreVH", ""));
		Double dbl = null;
		try {
			dbl = (str == null) ? null : Double.valueOf(str);
		} catch (NumberFormatException ne) {
			dbl = null;
		}
		
		return dbl;
	}

	private void doSetMinBinScore(Double minBinScore) {
		// Only stored if the variable already exists.
		if (hasString("__ND_MinBinScoreVH"))
			setString("__ND_MinBinScoreVH", minBinScore.toString());
	}

	/**
	 * Creates a fresh case element at the matching position in the cases list and fills in its
	 * defaults. It wraps the element in a Bin with this characteristic's number, name and label,
	 * an empty expression and a zero score formatted for the display locale, then inserts it.
	 * Errors from initializing the values are raised only when isReportableError says so.
	 */
	public void insertNewBin(int index) throws NdMetaphorModelException {
		
		NdInstantiationList cases = getCases();
		// Computed while the bin array is still unchanged, so bins[0] still refers to the existing
		// first bin.
		int idx = getListIndex(index);
        NdInstantiationElement elem = getStore().insertNewItem(cases, idx);

        try {
        	elem.initializeAllValues(true);
        } catch (Exception ex) {
        	if (isReportableError(ex)) {
        		getStore().throwMetaphorException(resolveElement().getDisplayPath(), ex.getMessage());
        	}
        }
        
        Bin bin = new Bin(model, getStore(), elem);

		bin.setCharacteristicNumber(getCharacteristicNumber());
		bin.setCharacteristicName(getName());
		bin.setCharacteristicLabel(getLabel());
		bin.setExpression("");
		bin.setOptional(false);
		NumberFormat fmt = NumberFormat.getInstance(NdProviderContext.getDisplayLocale());
		bin.setScore(fmt.format(0L));

		insertBin(index, bin);
		
        // If the new range does not validate, removeBin takes the bin out of both the array and
        // the cases list, and the error is rethrown.
        try {
        	bin.validateRange(0);
        } catch(NdMetaphorModelException e) {
        	// Remove this bin
    		removeBin(index);
    		throw e;
        }
	}

	/**
	 * Only wraps and inserts the element; unlike insertNewBin, nothing is added to the cases list
	 * in the store.
	 */
	public void insertBinElement(int index, NdInstantiationElement element) {
		Bin bin = new Bin(model, getStore(), element);
        insertBin(index, bin);
	}

	/**
     * Inserts the bin at the given index and renumbers the bins that follow it.
     */
	public void insertBin(int index, Bin bin) {
		
        /*
         * Hook this bin up to its Characteristic.
         */
		bin.setCharacteristic(this);
		
        /*
         * The new array holds one bin more than the current one.
         */
		int newLength = this.bins.length+1;
        // For example, with bins [A, B, X] and index 2: the first copy takes A and B, the second
        // puts X in slot 3, and the new bin fills slot 2, giving [A, B, N, X].
        Bin[] newArray = new Bin[newLength]; 
        
        /* 
         * copy the bins between zero and the index position into the new bin array
         */
        System.arraycopy(this.bins, 0, newArray, 0, index);
        
        /* 
         * copy the bins between the specified index position and the end of the 
         * bin array into the new list, at an offset of index + 1, leaving the
         * slot at index free.
         */
        System.arraycopy(this.bins, index, newArray,index+1, this.bins.length-index);
        
        /* 
         * insert the bin we've passed in into the array
         */
        newArray[index] = bin;
        

        // Only the bins from index onward changed position, so only they are renumbered.
        for(int i=index; i < newArray.length; i++) 
        	newArray[i].setBinIndex(i);

        this.bins = newArray;
        
        // An added score can only raise the maximum or lower the minimum, so isAdd true lets the
        // updates compare instead of rescanning.
        updateMaxScore(bin.getScore(), true);
        updateMinScore(bin.getScore(), true);
	}

	
	/**
	 * Removes the bin from the array and renumbers the bins after it. The score bounds are
	 * rescanned if the removed score was on them, and the bin's element is deleted from the cases
	 * list.
	 */
	public void removeBin(int index)
	{
		Bin b = this.bins [index];
        b.dispose();
        // The score is read before the bin leaves the array. It is used below to decide whether
        // the cached bounds need a rescan.
        String score = b.getScore();
        
        int newLength = this.bins.length - 1;
        Bin[] newArray = new Bin[newLength];
        
        System.arraycopy(
        			this.bins, 		0, 					newArray, 0, 		index);
        
        // For example, removing index 1 of four bins: newLength is 3, bin 0 stays, and bins 2 and
        // 3 move to slots 1 and 2.
        System.arraycopy(
        			this.bins, 		index + 1, 			newArray, index, 	newLength - index);

        for(int i=index; i < newArray.length; i++) 
        	newArray[i].setBinIndex(i);

        this.bins = newArray;
        
        updateMaxScore(score, false);
        updateMinScore(score, false);
        getCases().removeChild(b.getElement());
	}
	
	/**
	 * Disposes every bin except the last and deletes their elements from the cases list, keeping
	 * only the last bin, at index 0. Passing a null score forces a full rescan of the bounds over
	 * that one bin.
	 */
	public void removeExtraBins()
	{
		NdInstantiationList lst = getCases();
		
		for(int i = 0; i < this.bins.length - 1; i++) {
			bins [i].dispose();
			
			lst.removeChild(bins [i].getElement());
		}
		
		this.bins = new Bin[] { this.bins [this.bins.length - 1] };
		this.bins [0].setBinIndex(0);
		
        updateMaxScore(null, false);
        updateMinScore(null, false);
	}
	
	/**
	 * A null score skips the incremental path, so the maximum is recomputed from all bins.
	 */
	public void resetMaxScore()	{
		updateMaxScore(null, false);
	}
	
	public void resetMinScore()	{
		updateMinScore(null, false);
	}
	
	/**
	 * Treats score1 as the leaving value and score2 as the arriving one, with unparsable values
	 * counted as null. A missing score1 is an add of score2, and a missing score2 is a removal of
	 * score1. A rise is an add of score2, and a drop is a removal of score1; equal values change
	 * nothing. For example, with a maximum of 10 and a change from 10 to 7, the removal of 10
	 * triggers a rescan of all bins.
	 */
	public void updateMaxScores(String score1, String score2) {

		Double newMax_01 = null;
		Double newMax_02 = null;

		try {
			newMax_01 = score1 == null ? null : Double.valueOf(score1);
		} catch (NumberFormatException ne) {
			newMax_01 = null;
		}
		
		try {
			newMax_02 = score2 == null ? null : Double.valueOf(score2);
		} catch (NumberFormatException ne) {
			newMax_02 = null;
		}
		
		if (newMax_01 == null && newMax_02 == null)
			return;
		
		if (newMax_01 == null)
			updateMaxScore(score2, true);
		else if (newMax_02 == null)
			updateMaxScore(score1, false);
		else if (newMax_02 > newMax_01)
			updateMaxScore(score2, true);
		else if (newMax_02 < newMax_01)	
			updateMaxScore(score1, false);
		
	}
	
    /**
     * With both a cached maximum and a score: an add raises the maximum only when the score
     * exceeds it, a removal below the maximum leaves it alone, and an unparsable score returns
     * without change. Every other case, including having no cached maximum, rescans the bins.
     */
    private void updateMaxScore(String score, boolean isAdd) {
            
		Double oldMax = getMaxBinScore();
		
		if (oldMax != null && score != null) {
				
			double max = oldMax.doubleValue();
			Double newDbl = null;
			try {
				newDbl = score == null ? null : Double.valueOf(score);
            } catch (NumberFormatException ne) {
            	newDbl = null;
            }
            
            if (newDbl == null)
            	return;
            
            double newDouble = newDbl.doubleValue();
            
            if (isAdd) {
                if (newDouble > max) {
                    setMaxBinScore(newDbl);
                }

				return;
			} else {				
				if (newDouble < max)			
					return;				
			}
		}
		
		// If we get here, then we are either:
		// 1. Adding a bin without a known current max, or
		// 2. Removing a bin whose score is >= the current max
		// In this case the maximum is recalculated over all bins.

		double newMax = Double.NEGATIVE_INFINITY;
		
		// Bins whose score does not parse are skipped; for example, scores "5", "x" and "12" give
		// 12. If none parse, negative infinity is stored.
		for(int i = 0; i < bins.length; i++) {
			String score2 = bins [i].getScore();
			double value = 0;
			try {
				value = Double.valueOf(score2).doubleValue();
			} catch (NumberFormatException ne) {
				continue;
			}
			if (value > newMax) {
                newMax = value;
			}
		}		
		
        setMaxBinScore(new Double(newMax));
    }

	/**
	 * Mirror of updateMaxScores with the comparisons reversed: a lower score2 is an add of score2,
	 * and a higher one is a removal of score1.
	 */
	public void updateMinScores(String score1, String score2) {

		Double newMin_01 = null;
		Double newMin_02 = null;

		try {
			newMin_01 = score1 == null ? null : Double.valueOf(score1);
		} catch (NumberFormatException ne) {
			newMin_01 = null;
		}
		
		try {
			newMin_02 = score2 == null ? null : Double.valueOf(score2);
		} catch (NumberFormatException ne) {
			newMin_02 = null;
		}
		
		if (newMin_01 == null && newMin_02 == null)
			return;
		
		if (newMin_01 == null)
			updateMinScore(score2, true);
		else if (newMin_02 == null)
			updateMinScore(score1, false);
		else if (newMin_02 < newMin_01)
			updateMinScore(score2, true);
		else if (newMin_02 > newMin_01)	
			updateMinScore(score1, false);
	}
	
    /**
     * Mirror of updateMaxScore: an add lowers the minimum when the score is below it, a removal of
     * a score above the minimum keeps it, and all other cases rescan.
     */
    private void updateMinScore(String score, boolean isAdd) {
            
        Double oldMin = getMinBinScore();

        if (oldMin != null && score != null) {
                
            double min = oldMin.doubleValue();
            Double newDbl = null;
            try {
            	newDbl = score == null ? null : Double.valueOf(score);
            } catch (NumberFormatException ne) {
            	newDbl = null;
            }
            
            if (newDbl == null)
            	return;
            
            double newDouble = newDbl.doubleValue();
            
            if (isAdd) {
                if (newDouble < min)
                    setMinBinScore(newDbl);
                
                return;
            } else {				
                if (newDouble > min)			
                    return;				
            }
        }

		// Starts at positive infinity so the first parsable score wins. If none parse, positive
		// infinity is what setMinBinScore receives.
		double newMin = Double.POSITIVE_INFINITY;
	
		for(int i = 0; i < bins.length; i++) {
			String score2 = bins [i].getScore();
			double value = 0;
			try {
				value = Double.valueOf(score2).doubleValue();
			} catch (NumberFormatException ne) {
				continue;
			}

			if (value < newMin) {
                newMin = value;
            }
		}		
		
        setMinBinScore(new Double(newMin));
    }

	/**
	 * Inserts before the last bin, so that bin stays last; for example, [A, AllOther] becomes [A,
	 * new, AllOther].
	 */
	public void addNewBin() {
		insertNewBin(this.bins.length-1);
	}
	
	public void addBinElement(NdInstantiationElement element)
    {
        insertBinElement(this.bins.length - 1, element);
	}
    
    /**
     * The characteristic number is compared after insertBin. On a mismatch, the bin is already in
     * the array and linked to this characteristic when the exception is thrown.
     */
    public void addBin(Bin newBin)
    {
        insertBin(bins.length-1, newBin);
        
        if (newBin.getCharacteristicNumber() != getCharacteristicNumber()) { 
            throw new IllegalArgumentException("Bin added to the wrong characteristic!");
        }
    }

	/**
	 * Return true if the bin can be moved down, false otherwise. Bins cannot
	 * be moved down if their expression is "AllOther".
	 * 
	 * @param index the bin to test.
	 */
	public boolean canMoveBinDown(int index) {
		return index < this.bins.length - 1 && ! this.bins [index].isAllOther();
	}

	/**
	 * Moves the element one place later in the cases list and swaps the two array entries, then
	 * renumbers both so each bin's index matches its slot. Does nothing when canMoveBinDown is
	 * false.
	 */
	public void moveBinDown(int index) {
		if (canMoveBinDown(index)) {
			Bin bin = this.bins [index];
			
			int listIndex = getListIndex(index);
			
			NdInstantiationElement elem = bin.getElement();
			
			getCases().moveChild(elem, listIndex + 1);
			this.bins [index]     = this.bins [index + 1];
			this.bins [index + 1] = bin;
			this.bins [index    ].setBinIndex(index);
			this.bins [index + 1].setBinIndex(index + 1);
		}
		
	}

	/**
	 * The first bin, and any bin with the AllOther expression, cannot move up.
	 */
	public boolean canMoveBinUp(int index) {
		return index > 0 && ! this.bins [index].isAllOther();
	}

	/**
	 * Same steps as moveBinDown, toward the front of the list.
	 */
	public void moveBinUp(int index) {
		if (canMoveBinUp(index)) {
			Bin bin = this.bins [index];
			
			int listIndex = getListIndex(index);
			
			NdInstantiationElement elem = bin.getElement();
			
			getCases().moveChild(elem, listIndex - 1);
			this.bins [index]     = this.bins [index - 1];
			this.bins [index - 1] = bin;
            this.bins [index    ].setBinIndex(index);
            this.bins [index - 1].setBinIndex(index - 1);
		}
	}

    /**
     * An out-of-range index is reported through reportBinIndexError; null is returned only if that
     * call returns.
     */
    public Bin getBin(int index) {
		try {
			return this.bins [index];
		} catch (ArrayIndexOutOfBoundsException e) {
			reportBinIndexError(index);
			return null; // to quiet compiler warnings
		}
	}

	/**
	 * Neither this method nor getSortedRanges declares NdMetaphorModelException, so it is
	 * unchecked, and wrapped validator failures reach callers without a throws clause.
	 */
	public void validate() {
		try {
			getValidator().validate();
		} catch (NdComparisonGroupValidator.NdComparisonGroupValidationException ex) {
			throw new NdMetaphorModelException(ex.getMessage());
		}
	}
	
	public Vector getSortedRanges() {
		try {
			return getValidator().getSortedRanges();
		} catch (NdComparisonGroupValidator.NdComparisonGroupValidationException ex) {
			throw new NdMetaphorModelException(ex.getMessage());
		}
	}
	
	/**
	 * Adds the list position of this characteristic's first bin; for example, bin 2 maps to 7 when
	 * that first bin sits at position 5.
	 */
	private int getListIndex(int binIndex) {
        return binIndex + findFirstBinIndex();
    }
    
	/**
	 * Locates where this characteristic's bins begin in the cases list, whose elements are tagged
	 * with characteristic numbers.
	 */
	private int findFirstBinIndex() {
		
		int index = -1;
        NdInstantiationElement elements[] = getCases().getElements();

        /*
         * If this characteristic already has bins besides the last one, the
         * index is that of the first bin's element in the list of cases.
         * Otherwise it is the first element whose characteristic number is
         * not less than ours.
         */
        if (bins.length > 1) {
        	for (int i = 0; i < elements.length; i++) {
        		// Elements are matched by identity, not by equality.
        		if (elements[i] == bins[0].getElement()) {
        			index = i;
        			break;
        		}
        	}            
        } else {
    		// Only the catch-all bin exists, and its element is not in the list, so the scan looks
    		// for the first element whose number is at least ours. For example, elements numbered
    		// 1, 1, 2, 3 with characteristic number 2 give 2. A non-numeric number stops the scan,
    		// and the result falls back to the end of the list.
    		for (int i = 0; i < elements.length; i++) {
                String str = getStore().getValueOrDefault(elements[i], "__ND_CharacteristicNumberVH", "0");
            	int curChar = 0;
            	try {
            		curChar = Integer.parseInt(str);
            		if (curChar >= getCharacteristicNumber()) {
            			index = i;
            			break;
            		}
            	} catch (NumberFormatException ne) {
            		break;
            	}				
            }
        }

		/* Nothing found: append at the end of the list. */
		if (index < 0) {
			index = elements.length;
		} 			

		return index;
	}
	
    /**
     * Missing-argument and missing-value failures are not reported, whether they are the root
     * cause or the only entries inside a default-value exception. A default-value exception with
     * no inner exceptions is not reported either. Anything else is reported, including exceptions
     * not wrapped in NdWrappedRuntimeException.
     */
    private boolean isReportableError(Exception e)
    {
        if (e instanceof NdWrappedRuntimeException) {
        	
        	Throwable root = ((NdWrappedRuntimeException)e).getSourceThrowable();
        	
        	if (root instanceof NdMissingArgumentException || root instanceof NdMissingValueException) {
        		// These exceptions not reported here
        		
        		return false;
        	} else if (root instanceof NdDefaultValueException) {
        		Exception[] ex = ((NdDefaultValueException)root).getExceptions();
        		
        		if (ex == null || ex.length == 0)
        			return false;
        		
        		// The first inner exception of another kind makes the error reportable.
        		for(int i = 0; i < ex.length; i++) {
	        		if (ex[i] instanceof NdMissingArgumentException || ex[i] instanceof NdMissingValueException) {        			
	        			// These exceptions not reported here
	            			
	            		continue;
	        		}
	        			
	        		return true;
        		}
        		
        		if (ex.length > 0)
        			return false;
        	}
        }
        
        return true;
    }    
    

    /**
     * Fetched once from the resolved element and cached; the bin operations above all share this
     * list.
     */
    protected NdInstantiationList getCases() throws NdMetaphorModelException {
        if (this.cases == null) 
        	this.cases = getStore().getPlainList(resolveElement(), "cases");        
        
        return this.cases;
    }


	/**
	 * Raises the error with the resolved element's display path and a message built from the
	 * index.
	 */
	public void reportBinIndexError(int index) throws NdMetaphorModelException {
		getStore().throwMetaphorException(resolveElement().getDisplayPath(), NdStrings.formatWith1("BinIndexOutOfBounds", new Integer(index)));
	}
    
	private String baselineScore = null; 
	
	/**
	 * Cached bounds over the bins' parsable scores; null means not cached.
	 */
	private Double maxBinScore, minBinScore;
	
    private String name, label;
    
    private NdComparisonGroupValidator validator;
    
	/**
	 * Bins in display order; each bin's index is kept equal to its slot.
	 */
	private Bin bins[];
	
	private NdScoreModelModel model;
	
	private NdInstantiationList cases;
	
	/**
	 * A value of -1 means the number has not yet been read from the store.
	 */
	private int characteristicNumber = -1;
	
	private String description;
}
