/*
 * Stores a growable matrix of long integers whose backing array can be larger than its logical
 * size, which the row and column counts track. Rows are added by copying vectors in, with the
 * backing array doubled past the requested index when needed. Rows are removed by shifting later
 * rows up. gaussElimination reduces the leading rows to integer echelon form using the
 * NdIntegerVector helpers. It keeps every entry an exact integer by cross-multiplying rows and
 * dividing them by their gcd rather than using fractions. equals looks only at the logical rows
 * and columns.
 */
package com.quarilix.verifier.cfa.spatial.polyhedra;

import com.quarilix.util.NdBaseObject;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.SortedSet;
import java.util.TreeSet;

public class NdIntegerMatrix {
       /**
        * Backing storage whose dimensions are the allocated capacity, which may exceed the logical
        * counts below.
        */
       protected long[][]    elements;
       /**
        * Logical row count; rows at or beyond this index are spare capacity.
        */
       protected int         _numRows;
       protected int         _numCols;

/**
 * @param _elements    long[][]
 * @param numRows      int
 * @param numCols      int
 **/
    NdIntegerMatrix(long[][] _elements, int numRows, int numCols ) {
        // The logical column count may be smaller than the allocated row length but never larger.
        NdBaseObject.advAssert(_elements.length > 0 && numCols <= _elements[0].length);
	// The given array is stored as is, without a copy.
	elements = _elements;
	_numCols = numCols;
        // Starts with no logical rows whatever numRows is; NdParametricDef, for one, calls
        // setNumRows afterwards.
        _numRows = 0;
    }

/**
 * @param numRows      int
 * @param numCols      int
 **/
    public NdIntegerMatrix(int numRows, int numCols) {
        NdBaseObject.advAssert(numRows > 0 && numCols > 0);
	elements = new long[numRows][numCols];
	_numCols = numCols;
	_numRows = 0;
    }

/**
 * @param numRows      int
 * @param numCols      int
 **/
    public void reallocate(int numRows, int numCols) {
	// Discards all contents; the new array is zero-filled and the matrix is logically empty.
	elements = new long[numRows][numCols];
	_numCols = numCols;
	_numRows = 0;
    }

/**
 * @return   int
 **/
    public int getNumCols() { return _numCols; }

/**
 * @return   int
 **/
    public int getNumRows() { return _numRows; }

/**
 * @param numRows      int
 **/
    public void setNumRows( int numRows ) { this._numRows = numRows; }

/**
 * @param numCols      int
 **/
    public void setNumCols( int numCols ) {
        // The count may change only within the allocated width; columns are never reallocated
        // here.
        NdBaseObject.advAssert(numCols <= elements[0].length);
        this._numCols = numCols;
    }

/**
 * @return   int
 **/
    public int getNumAllocatedColumns() { return elements[0].length; }

/**
 * @return   int
 **/
    public int getNumAllocatedRows() { return elements.length; }

/**
 * @param source       long[][]
 * @param newSize      int
 **/
    private void copyRows(long[][] source, int newSize) {
	// Reallocates only when too short, so a longer existing array is reused and rows past newSize
	// keep their old values; only the first _numCols entries of each row are copied.
	if (elements.length < newSize)
	    elements = new long[newSize][_numCols];
	for (int i = 0; i< newSize; ++i)
	    System.arraycopy(source[i], 0, elements[i], 0, _numCols );
    }

/**
 * @param intMatrix    com.quarilix.verifier.cfa.spatial.polyhedra.NdIntegerMatrix
 * @param newNumRows   int
 * @exception NdIncompatibleDimensionException
 **/
    public void copyMatrix(NdIntegerMatrix intMatrix, int newNumRows) throws NdIncompatibleDimensionException {
	NdBaseObject.advAssertNonNull(intMatrix);
        NdBaseObject.advAssert(newNumRows <= intMatrix.elements.length);

	// Column counts must match exactly, and this matrix's row count is then replaced by
	// newNumRows, which only has to fit intMatrix's allocation.
	if (intMatrix._numCols != _numCols)
	    throw new NdIncompatibleDimensionException(_numCols, intMatrix._numCols);
	copyRows(intMatrix.elements, newNumRows);
	_numRows = newNumRows;
    }

/**
 * @param rowNum       int
 * @param vector       long[]
 * @param vecLength    int
 * @exception NdIncompatibleDimensionException
 **/
    public void copyRow(int rowNum, long[] vector, int vecLength) throws NdIncompatibleDimensionException {
	NdBaseObject.advAssertNonNull(vector);
	if (vecLength != _numCols)
	    throw new NdIncompatibleDimensionException(_numCols, vecLength );
	// Writing past the current end raises the logical row count to rowNum + 1, and any rows
	// skipped in between keep whatever the backing array holds.
	checkRowOrExtend(rowNum);
	if (rowNum >= _numRows)
	    _numRows = rowNum + 1;
	System.arraycopy(vector, 0, elements[rowNum], 0, vecLength );
    }

/**
 * @param rowNum       int
 **/
    public void deleteRow( int rowNum  ) {
	// Out-of-range indexes are ignored without any error.
	if ( rowNum < 0 ||  rowNum >= _numRows )
	    return;	

	if ( rowNum < _numRows - 1 ) {
	    // Shifts each later row up by copying values, so the row arrays stay in place; deleting
	    // row 1 of 4 copies rows 2 and 3 into rows 1 and 2.
	    for (int i = rowNum + 1, k = rowNum; i < _numRows; ++i, ++k)
		System.arraycopy(elements[i], 0, elements[k], 0, _numCols );
        }
	--_numRows;
    }

/**
 * @param rowIndex     int
 **/
    public void checkRowOrExtend(int rowIndex) {
	// Negative indexes throw NoSuchElementException; indexes inside the allocation need no work.
	if (rowIndex < 0)
	    throw new NoSuchElementException();
	if (rowIndex >= elements.length) {
	    // Grows to twice the requested index, so asking for index 12 with 10 rows allocated gives
	    // 24 rows of the full allocated width; copyRows then copies the old rows in.
	    long[][] tempMatrix = new long[rowIndex*2][elements[0].length];
	    long[][] oldMatrix = elements;
	    elements = tempMatrix;
	    copyRows(oldMatrix, oldMatrix.length);
	}
    }

/**
 * @param vector       long[]
 * @param vecLength    int
 * @return   int
 * @exception NdIncompatibleDimensionException
 **/
    public int addRow(long[] vector, int vecLength) throws NdIncompatibleDimensionException {
	NdBaseObject.advAssertNonNull(vector);
	if (vecLength != _numCols)
	    throw new NdIncompatibleDimensionException(_numCols, vecLength);
	// The single vector is wrapped so appendElements does the growth and copy; the returned index
	// is the new last row.
	appendElements(new long[][] {vector}, 1, vecLength );
	return _numRows - 1;
    }

/**
 * @param vector       long[][]
 * @param numRowsAppended   int
 * @param vecLength    int
 * @exception NdIncompatibleDimensionException
 **/
    public void appendElements(long[][] vector, int numRowsAppended, int vecLength) throws NdIncompatibleDimensionException {
	NdBaseObject.advAssertNonNull(vector);
	if (vecLength != _numCols)
	    throw new NdIncompatibleDimensionException(_numCols, vecLength);

	// Makes sure index _numRows + numRowsAppended is allocated, which covers every row index the
	// loop writes to.
	checkRowOrExtend(_numRows + numRowsAppended);
	for (int i = 0; i < numRowsAppended; ++i)
	    System.arraycopy(vector[i], 0, elements[_numRows + i], 0, _numCols);
	_numRows += numRowsAppended;
    }

/**
 * @return   java.lang.String
 **/
    public String toString() { return printMatrix(); }

/**
 * @return   java.lang.String
 **/
    public String printMatrix() {
	StringBuffer buffer = new StringBuffer();
	buffer.append("Matrix [").append(_numRows).append(" x ").append(_numCols).append("]\n");

	for (int i = 0; i < _numRows; ++i) {
	    for (int k = 0; k < _numCols; ++k) {
		buffer.append(elements[i][k]).append("\t");
	    }
	    buffer.append("\n");
	}
	return buffer.toString();
    }

// Row wrapper compared lexicographically, used to sort the rows of the matrix
  
  static class RowKey implements Comparable {
      /**
       * Holds the row array itself, not a copy.
       */
      final long[] values;

      public RowKey(long[] vals) { this.values = vals; } 

      public int compareTo(Object target) {
	  RowKey key = (RowKey )target;
	  // Compares entry by entry over the whole array length, including entries beyond the logical
	  // columns, and the first difference decides, so [1, 2, 5] sorts before [1, 3, 0].
	  for (int i = 0; i < values.length; ++i) {
	      if (values[i] < key.values[i])
	          return -1;
	      if (values[i] > key.values[i])
	          return 1;
	  }
	  return 0;
      }
  }
      
/**
 * @param o            java.lang.Object
 * @return   boolean
 **/
    public boolean equals( Object o ) {
        boolean result = false;
	if (o != null && (o instanceof NdIntegerMatrix)) {
	     NdIntegerMatrix other = (NdIntegerMatrix )o;
	     // Matrices with different logical sizes are never equal, and any capacity beyond the
	     // logical size is ignored.
	     if (_numRows == other._numRows && _numCols == other._numCols) {
		
		result = true;
		for (int i = 0; i < _numRows; ++i) {
		    for (int k = 0; k < _numCols; ++k) {
			if (elements[i][k] != other.elements[i][k]) {
			    result = false;
			    // break leaves only the inner loop, but nothing sets result back to true
			    // afterwards.
			    break;
			}
		    }
		}
	    }
	}
	return result;
    }

/**
 * @return   com.quarilix.verifier.cfa.spatial.polyhedra.NdIntegerMatrix
 **/
    public NdIntegerMatrix sort() {
	// The TreeSet orders rows by RowKey and keeps only one of any rows that compare equal.
	SortedSet set = new TreeSet();
	for (int i = 0; i < _numRows; ++i)
	    set.add(new RowKey(elements[i]));
    	NdIntegerMatrix matrix = new NdIntegerMatrix(_numRows, _numCols);
        matrix._numRows = 0;
	Iterator iter = set.iterator();
	int i = 0;
	while (i < _numRows && iter.hasNext()) {
	    try {
		// addRow copies the values, so later changes to this matrix do not reach the sorted one.
		matrix.addRow(((RowKey)iter.next()).values, _numCols);
	    } catch (NdIncompatibleDimensionException e) { };
	    ++i;
	}
	matrix._numRows = _numRows;
	return matrix;
    }

/**
 * @param a1           int
 * @param a2           int
 **/
    final void swapRows(int a1, int a2) {
	// Swaps row references in constant time and, unlike swapSegments, also moves column 0.
	long[] row = elements[a1];
	elements[a1] = elements[a2];
	elements[a2] = row;
    }

/**
 * @param numRows      int
 * @param numCols      int
 * @return   int
 * @exception NdOverflowException
 **/
    public int gaussElimination( int numRows, int numCols ) throws NdOverflowException {
        // razes counts the pivot rows found so far and is the index of the next pivot row. It is
        // returned as the rank of the first numRows rows over columns 1..numCols. Column 0 is
        // never a pivot and is not swapped or scaled, so each row needs at least numCols + 1
        // entries.
        int razes = 0;
	// Records the pivot column of each pivot row for back substitution.
	int[] pivotCols = new int[numCols];

        for (int i = 1; i <= numCols; i++) {         //only columns 1-numCols
            //search for nonzero value in any row from
            //razes..numRows - 1 looking at column i
            int swapRow = razes;
            for ( ; swapRow < numRows; ++swapRow)
                if (elements[swapRow][i]  != 0)
                    break;
            // This column has no nonzero entry at or below row razes, so it gets no pivot.
            if (swapRow == numRows)
                continue;
            if (swapRow != razes) {                  //swap rows
                // Only columns 1..numCols are swapped, so column 0 stays with its original row.
                NdIntegerVector.swapSegments(elements[razes], 
                             elements[swapRow], 1, numCols );
            }
            // The pivot row is divided by the gcd of its entries and then made positive at the
            // pivot, so a row [_, 4, -6, 2] becomes [_, 2, -3, 1].
            long gcd = NdIntegerVector.segmentGcd(elements[razes], 1, numCols );
            if (gcd > 1) {
                // The pre-increment makes l run over indexes 1..numCols.
                for( int l = 0; l < numCols; ) 
                    elements[razes][++l] /= gcd;
            }
            if (elements[razes][i] <  0)
                for( int l = 0 ; l < numCols; )
                    elements[razes][++l] *=  -1;
        
            for( int j = swapRow + 1 ; j < numRows; ++j) { 
                if ( elements[j][i]  != 0 ) {
                    // eliminate divides both column-i entries by their gcd and cross-multiplies:
                    // with 4 in row j and 6 in the pivot row, it forms 3*row_j - 2*pivot, giving 0
                    // there. It then divides the row by its gcd and throws NdOverflowException on
                    // overflow.
                    NdIntegerVector.eliminate(elements[j], 
                                              elements[razes], 
                                              elements[j], 
                                              i, numCols );
                }
            }
            pivotCols[razes] = i;
            ++razes;
        }
        // Back substitution
        for (int i = razes - 1; i >= 0; --i) {
            // Each pivot column is cleared from every earlier pivot row, working from the last
            // pivot back.
            int pivot_col = pivotCols[i];
            for( int j = 0; j < i; ++j) 
                if ( elements[j][pivot_col]  != 0 ) {
                    NdIntegerVector.eliminate(elements[j], 
						  elements[i], 
				 	          elements[j], 
						  pivot_col, numCols );
                }
            // Rows from numRows up to the logical row count took no part in the forward pass, but
            // their pivot columns are also cleared with the reduced pivot rows.
            for( int j = numRows; j < _numRows; ++j)
                if ( elements[j][pivot_col]  != 0 ) {
                    NdIntegerVector.eliminate(elements[j], 
			 	              elements[i], 
					      elements[j], 
					      pivot_col, numCols );
                }
            // No need to rearrange rows
        }
        return razes;
    }
}
