package com.quarilix.verifier.cfa.spatial.polyhedra;

import java.util.NoSuchElementException;

/**
 * <code>NdSatMatrix</code> class is a matrix of <code>int</code> cells,
 * whose rows can be extended on demand and swapped.
 */
public class NdSatMatrix {

    /**
     * The cells of this matrix, row by row.
     */
    int rows[][];
    /**
     * Logical sizes; the rows array may hold more physical rows than numRows.
     */
    int numCols;
    int numRows;
    // default initial large enough size of number of rows.
    public static final int INITIAL_ROWS = 20;

/*---------------------------------------------------------------------*/

   /**
     * Construct a satisfability matrix with given number of row and columns.
     * @param rows the number of rows
     * @param cols the number of column.
     */
    public NdSatMatrix(int rows, int cols) {
        if (rows > 0 && cols > 0) {
            // At least INITIAL_ROWS rows are allocated. For rows = 5 there are 20 physical rows
            // and numRows is 5.
            int num = Math.max(INITIAL_ROWS, rows);
            this.rows = new int[num][cols];
            this.numCols  = cols;
            this.numRows = rows;
        } else {
            // A non-positive dimension leaves empty storage and both counts at 0.
            this.rows = new int[0][];
    }
   }

    /**
     * check whether a row already exists,
     * if not extend the list of rows.
     *
     * @param  r specific a row index
     */
    public void checkRowOrExtend(int r)
    {
        if (r < 0) {
            throw new NoSuchElementException ();
        }
        // Grows to twice the requested index. r = 25 on 20 rows gives 50 rows. numRows is not
        // changed here.
        if (r >= rows.length)  {
            int[][] y = new int[Math.max(r*2, r+1)][numCols];
            int[][] x = rows;
            // update pointer
            rows = y;
            for (int i = 0; i < x.length; i++) {
                // Only numCols cells per row are copied; new rows start at zero.
                System.arraycopy(x[i], 0, rows[i], 0, numCols);
            }
        }
    }

    /**
     * Swap the row p with the row q in the matrix.
     *
     * @param  p a row of interest in the matrix
     * @param  q  a row of interest in the matrix
     */
    final void swapRows(int p, int q) {
             // Swaps row references, so no cells are copied.
             int[] tempRow = rows[p];
             rows[p] = rows[q];
             rows[q] = tempRow;
    }

    /**
     *  Print each matrix cell in a 32 bit representation.
     */
    public String toBinaryString() {
       StringBuffer sb = new StringBuffer();
       sb.append("Sat Matrix [").append(numRows)
         .append(" x ").append(numCols).append("]");
       sb.append("\n");
       for (int r = 0; r < numRows; r++) {
           for (int c = 0; c < numCols; c++) {
              // The mask starts at the sign bit, so each cell prints as 32 characters, most
              // significant bit first.
              int mask = 1 << 31;
              for (int i =31; i >= 0; i--) {
                 if ((rows[r][c] & mask) == 0) {
                   sb.append("0");
                 } else {
                   sb.append("1");
                 }
                 // The unsigned shift is required. A signed shift would copy the sign bit and set
                 // every lower bit of the mask.
                 mask = mask >>>1;
              }
            sb.append("\t");
          }
          sb.append("\n");
      }
      return sb.toString();
    }

    /**
     *  Print each matrix cell in Hexadecimal representation.
     */
    public String toHexString() {
       StringBuffer sb = new StringBuffer();
       sb.append("Sat Matrix [").append(numRows)
         .append(" x ").append(numCols).append("]");
       sb.append("\n");
       for (int r = 0; r < numRows; r++) {
           for (int c = 0; c < numCols; c++) {
              // Prints the value as unsigned with no leading zeros: -1 gives ffffffff, 5 gives 5.
              sb.append(Integer.toHexString(rows[r][c])).append("\t");
          }
          sb.append("\n");
      }
      return sb.toString();
    }

   /**
     * The matrix in Hexadecimal representation.
     */
    public String toString ()
    {
        return toHexString();
    }
}

/*end of NdSatMatrix.java -----------------------------------------------------*/
