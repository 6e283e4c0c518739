/*
 * Stores a parametric description of a polyhedron as an integer matrix with one generator per row
 * and dimension + 2 columns. Column 0 marks the kind: zero for a line, nonzero for a ray or
 * vertex. Columns 1..dimension hold coordinates, and the last column is a denominator that is zero
 * for lines and rays. Generator gives a read view of one row, and toString labels each row by this
 * scheme.
 */
package com.quarilix.verifier.cfa.spatial.polyhedra;

public class NdParametricDef extends NdIntegerMatrix {

  public static final int INITIAL_ROWS = 10;
  public static final int LINE = 0;
  public static final int RAY  = 1;
  int kind;

/**
 * @param elements     long[][]
 * @param numParams    int
 * @param dimension    int
 **/
  NdParametricDef(long[][] elements, int numParams, int dimension ) {
    // INITIAL_ROWS goes only into the unused numRows argument; the logical row count is then set
    // to numParams.
    super(elements, INITIAL_ROWS, dimension + 2);
    super.setNumRows(numParams);
    kind = LINE;
  }

/**
 * @param numParams    int
 * @param dimension    int
 **/
  NdParametricDef(int numParams, int dimension) {
    // Allocates INITIAL_ROWS rows of width dimension + 2.
    super(INITIAL_ROWS, dimension + 2);
    super.setNumRows(numParams);
    kind = LINE;
  }

/**
 * @return   int
 **/
  public int getNumParams() { return super.getNumRows(); }

/**
 * @return   int
 **/
  public int getDimension() { return super.getNumCols() - 2; }

/**
 * @param idx          int
 **/
  public void setRay(int idx) { 
    // May grow the allocation but leaves the logical row count unchanged.
    checkRowOrExtend(idx);
    this.elements[idx][0] = 1L;
  }

/**
 * @param idx          int
 **/
  public void setLine(int idx) { 
    checkRowOrExtend(idx);
    this.elements[idx][0] = 0L;
  }


  public class Generator {
    private long[] row;
    private int numCols;

    public Generator( int _numCols, long[] _row ) {
      // Keeps the matrix row itself, so later changes to that row show through.
      this.row = _row;
      this.numCols = _numCols;
    }

    public double[] getCoefficients() {
      double[] coeffs = new double[numCols - 2];
      // Divides by the last column only when it is nonzero: row [1, 3, 6, 3] gives [1.0, 2.0],
      // while ray [1, 3, 6, 0] gives [3.0, 6.0].
      for (int i = 1; i < numCols - 1 ; i++) {
        coeffs[i-1] = row[i];
        if (row[numCols-1]!= 0L)
	  coeffs[i-1] /= row[numCols-1];
      }
      return coeffs;
    }

    public boolean isVertex() { return row[0] != 0L && row[numCols - 1] != 0L; }
  }

/**
 * @param idx          int
 * @return   com.quarilix.verifier.cfa.spatial.polyhedra.NdParametricDef.Generator
 **/
  public Generator getGenerator( int idx ) {
    int nc = super.getNumCols();
    return new Generator(nc, this.elements[idx]);
  }

/**
 * @return   java.lang.String
 **/
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("[").append(this.getNumParams()).append(" x ").append(this.getDimension()).append("]\n");
    int numCols = super.getNumCols();
    int numRows = super.getNumRows();
    for (int row = 0; row < numRows; row++ ) {
      long[] vals = this.elements[row];
      if (vals[0] != 0L ) {
        if (vals[numCols - 1] != 0L ) {
          buf.append(vals[0]).append(": Vertex: [");
        } else buf.append(vals[0]).append("Ray:    [");
      } else buf.append(vals[0]).append("Line:   [");
      for (int i = 1; i < numCols - 1; i++) {
        buf.append(vals[i]).append("\t");
      }
      if ( vals[numCols - 1] != 0 ) {
        buf.append(" ]/");
        buf.append(vals[numCols - 1]);
        buf.append("\n");
      }
      else buf.append(" ]\n");
    }
    return buf.toString();
  }
}
