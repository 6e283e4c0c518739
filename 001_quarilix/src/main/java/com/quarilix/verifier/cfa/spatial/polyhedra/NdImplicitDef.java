/*
 * Holds a mutable system of linear constraints as rows of longs, with column zero giving the type
 * and the last column the free coefficient. Real-valued linear terms enter through
 * prepareCoefficients, which multiplies them by PRECISION_SCALE times the basis precision
 * multiplier and rounds them. addConstraint then stores a strict inequality as a non-strict one a
 * unit lower. The scaling methods lift small rows onto that grid, and getElements and the
 * analytical string methods divide by the same factor again. On output, an inequality whose free
 * coefficient is not a multiple of PRECISION_SCALE is read as strict, and rows reading 1 >= 0 are
 * dropped.
 */
package com.quarilix.verifier.cfa.spatial.polyhedra;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.cfa.spatial.NdBasis;
import com.quarilix.verifier.cfa.spatial.NdConstraint;
import com.quarilix.verifier.cfa.spatial.NdLinearTerm;
import com.quarilix.verifier.cfa.spatial.NdShape;
import com.quarilix.verifier.predicate.NdOperator;

import java.util.List;
import java.util.NoSuchElementException;


/**
 * Class <b>NdImplicitDef</b> represent system of linear implicit constraints. In other words,
 * <tt>Implicit</tt> is matrix of constraints. Each row in the matrix represents one constraint.
 * Column zero holds the constraint type, the following columns hold the coefficients being
 * before term variables (<i>x</i>, <i>y</i>, etc) and the last column holds the free coefficient.
 *
 * Each constraint can be of type EQUATION, INEQUALITY or STRICT_INEQUALITY.
 * <ul>
 * <li> Equation is a constraint which can be represented as <i>at</i> <i>+ bu</i> <i>+</i> ... <i>= 0</i>
 * <li> Inequality is a constraint which can be represented as <i>at</i> <i>+ bu</i> <i>+</i> ... <i>&ge; 0</i>
 * <li> Strict inequality is a constraint which can be represemted as <i>at</i> <i>+ bu</i> <i>+</i> ... <i>&gt; 0</i>
 * </ul>
 */
public class NdImplicitDef
  extends NdIntegerMatrix
  implements NdConstraint
{
  //////////////////////////////////////////////////////////////////////////////////////
  //
  //  Section: Public
  //
  //////////////////////////////////////////////////////////////////////////////////////

  /**
   * Type <b>EQUATION</b> of constraint.
   */
  public static final int EQUATION = 0;
  /**
   * Type <b>INEQUALITY</b> of constraint.
   */
  public static final int INEQUALITY = 1;
  /**
   * Type <b>STRICT_INEQUALITY</b> of constraint.
   */
  public static final int STRICT_INEQUALITY = 2;

  static final long ZERO_COEFFICIENT = 0L;
  static final long UNIT_COEFFICIENT = 1L;

  int _revision = 0;

  /**
   * dim + 1 goes to NdIntegerMatrix as the column count, which getDimension turns back into dim.
   */
  NdImplicitDef( int n, int dim )
  {
    super( n, dim + 1 );
  }

  NdImplicitDef( long[][] elements, int n, int dim )
  {
    super( elements, n, dim + 1 );
  }


  /**
   * Fixed answers: this representation reports itself as polyhedral, and never as a dense linear
   * order or as discrete.
   */
  public boolean isDenseLinearOrder()
  {
    return false;
  }

  public boolean isDiscreet()
  {
    return false;
  }

  public boolean isPolyhedral()
  {
    return true;
  }

  /**
   * An empty matrix is invalid, and so is any row whose variable and free columns are all zero. A
   * positivity row passes because its free coefficient is 1.
   */
  public boolean isValid()
  {
    if( _numRows != 0 )
    {
      for( int i = 0; i < _numRows; i++ )
      {
        boolean hasNonZeroCoef = false;

        for( int j = 1; j < _numCols; j++ )
        {
          if( elements[ i ][ j ] != ZERO_COEFFICIENT )
          {
            hasNonZeroCoef = true;
            break;
          }
        }

        if( !hasNonZeroCoef )
        {
          return false;
        }
      }

      return true;
    }

    return false;
  }


  /**
   * Rows may be addressed up to the allocated capacity. Touching row i past the current count
   * raises the count to i + 1, and an index outside the capacity throws NoSuchElementException.
   */
  final void ensureRow( int i )
  {
    if( i < 0 || i >= getNumAllocatedRows() )
    {
      throw new NoSuchElementException();
    }

    if( _numRows <= i )
    {
      setNumRows( i + 1 );
    }
  }


  /**
   * Column zero is kept, so the type is unchanged: the row for x - 3 >= 0 becomes -x + 3 >= 0.
   */
  private void negateCoefficients( long[] coefficients )
  {
    for( int i = 1; i < _numCols; i++ )
    {
      coefficients[ i ] = -coefficients[ i ];
    }
  }


  // A positivity row has zero variable coefficients and a free coefficient of one.
  private boolean isPositivityRow( long[] coefficients )
  {
    boolean isPositivity = true;

    // Only columns 1 to _numCols - 2 must be zero; the type column is not looked at.
    for( int i = 1; i < _numCols - 1; i++ )
    {
      if( coefficients[ i ] != ZERO_COEFFICIENT )
      {
        isPositivity = false;
        break;
      }
    }

    return isPositivity && (coefficients[ _numCols - 1 ] == UNIT_COEFFICIENT );
  }

  /**
   * When true, getElements and both analytical string methods replace an off-grid free coefficient
   * by its nearest multiple of PRECISION_SCALE before dividing by the scale.
   */
  static private boolean roundConstantTerms = true;

  /**
   * Builds a row without the type column: one slot per basis variable, then the free coefficient.
   * Each term is multiplied by the scale and rounded on its own. Variable terms accumulate, but a
   * constant term overwrites any earlier constant. With multiplier 1, terms 0.25x, 0.5x and 3 give
   * x = round(2.5) + round(5) = 8 and a free coefficient of 30.
   */
  static public long[] prepareCoefficients( NdBasis basis, List terms )
  {
    long[] coefficients = new long[ basis.getDimension() + 1 ];

    final int SCALE = PRECISION_SCALE * basis.getLinearPrecisionMultiplier();

    final int numTerms = terms.size();

    for( int i = 0; i < numTerms; i++ )
    {
      NdLinearTerm term = (NdLinearTerm)terms.get( i );

      // A term with no variable is the constant; any list element that is not an NdLinearTerm
      // fails the cast above.
      if( term.x == null )
      {
        coefficients[ coefficients.length - 1 ] = Math.round( term.a * SCALE );
      }
      else
      {
        coefficients[ basis.getVariableIndex(term.x.name) ] += Math.round( term.a * SCALE );
      }
    }

    return coefficients;
  }


  static final int PRECISION_SCALE = 10;


  // Multiplies the variable and free coefficients of each row that holds a small coefficient by the precision scale.
  void scaleRowsToPrecision( NdBasis basis, boolean excludeLastRow )
  {
    // SCALE is the multiplier times PRECISION_SCALE; excludeLastRow leaves the final row as it is.
    final int SCALE = basis.getLinearPrecisionMultiplier() * PRECISION_SCALE;

    final int rows = excludeLastRow ? getNumRows() - 1 : getNumRows();
    final int columns = getNumCols();

    for( int i = 0; i < rows; i++ )
    {
      boolean scaleNotNeeded = true;

      for( int j = 1; j < columns; j++ )
      {
        if( elements[ i ][ j ] != 0 )
        {
          // A row is scaled when some non-zero coefficient is below SCALE in magnitude and the row
          // is either an equation or has a free coefficient that is a multiple of PRECISION_SCALE.
          // With SCALE 10, the inequality [1, 3, -20] becomes [1, 30, -200], while [1, 3, -21]
          // stays as it is and keeps its off-grid free coefficient.
          if( Math.abs(elements[ i ][ j ]) < SCALE && ( elements[ i ][ 0 ] == 0 || !isNonIntegralScaled(elements[ i ][ columns - 1],SCALE)) )
          {
            scaleNotNeeded = false;
            break;
          }
        }
      }

      if (!scaleNotNeeded)
      {
        for( int j = 1; j < columns; j++ )
        {
            // The loop starts at column 1, so the type code is never multiplied.
            elements[ i ][ j ] *= SCALE;
        }
      }
    }
  }


  // Scales a single inequality row; equations are left untouched.
  void scaleRowToPrecision( NdBasis basis, final int row )
  {
    final int SCALE = basis.getLinearPrecisionMultiplier() * PRECISION_SCALE;

    final int columns = getNumCols();

    if (elements[ row ][ 0 ] == 0 )
      return;

    boolean scaleNotNeeded = true;

    // Unlike scaleRowsToPrecision, this does not check the free coefficient's grid position, so
    // one small non-zero coefficient is enough: with SCALE 10, [1, 2, -21] becomes [1, 20, -210].
    for( int j = 1; j < columns; j++ )
    {
      if( elements[ row ][ j ] != 0 )
      {
        if( Math.abs(elements[ row ][ j ]) < SCALE )
        {
          scaleNotNeeded = false;
          break;
        }
      }
    }

    if( !scaleNotNeeded )
    {
      for( int j = 1; j < columns; j++ )
      {
        elements[ row ][ j ] *= SCALE;
      }
    }
  }


  /**
   * Counts every column after the type column, the free one included.
   */
  public int getDimension()
  {
    return getNumCols() - 1;
  }


  /**
   * Returns the stored row array itself, type first, so writes to it change the matrix. An index
   * outside the current row count throws NoSuchElementException.
   */
  public long[] getConstraint( int i )
  {
    if( i >= 0 && i < getNumRows() )
    {
      return elements[ i ];
    }

    throw new NoSuchElementException();
  }


  public void negateConstraint( int i )
  {
    if( i >= 0 && i < getNumRows() )
    {
      negateCoefficients( elements[ i ] );

      return;
    }

    throw new NoSuchElementException();
  }


  public boolean isEquation( int i )
  {
    return getConstraint( i )[ 0 ] == EQUATION;
  }


  public boolean isInequality( int i )
  {
    return getConstraint( i )[ 0 ] == INEQUALITY;
  }


  /**
   * Only INEQUALITY rows can give true. They do so when any variable or free coefficient, zero
   * included, is below SCALE in magnitude. With SCALE 10, [1, 5, -20] gives true and [1, 50, -200]
   * gives false.
   */
  public boolean isStrictInequality( NdBasis basis, int i )
  {
    if( getConstraint( i )[ 0 ] == INEQUALITY )
    {

        final int SCALE = PRECISION_SCALE * basis.getLinearPrecisionMultiplier();

        for (int j = 1, columns = getNumCols(); j < columns; j++)
          if (Math.abs(elements[i][j]) < SCALE)
            return true;

      return false;
    }

    return false;
  }


  public int getSize()
  {
    return getNumRows();
  }


  /**
   * Can only keep or shrink the row count; a larger or negative value throws
   * NoSuchElementException.
   */
  public void setConstraintsNumber( int newSize )
  {
    if( newSize >= 0 && newSize <= getNumRows() )
    {
      setNumRows( newSize );

      return;
    }

    throw new NoSuchElementException();
  }


  /**
   * setCoefficient shifts by one past the type column, so index getNumCols() - 2 lands on the last
   * column, the free one.
   */
  public void setFreeCoefficient( int i, long value )
  {
    setCoefficient( i, getNumCols() - 2, value );
  }


  /**
   * Does no bounds check and grows no rows, so the row must already exist, unlike the public
   * setters that go through ensureRow.
   */
  final void setConstantTerm(final int i, final long value)
  {
    elements[ i ][ _numCols - 1] = value;
  }


  /**
   * Sets every variable column of row i to value and leaves the type and free columns untouched.
   */
  public void setVarCoefficients( int i, long value )
  {
    ensureRow( i );

    for( int j = 1, numCols = getNumCols() - 1; j < numCols; j++ )
    {
      elements[ i ][ j ] = value;
    }
  }


  /**
   * j counts from zero over the variable columns and the free column, so j = 0 writes column 1. A
   * j outside that range throws before any row is grown.
   */
  public void setCoefficient( int i, int j, long coefficient )
  {
    if( j >= 0 && j < (getNumCols() - 1) )
    {
      ensureRow( i );

      elements[ i ][ j + 1 ] = coefficient;

      return;
    }

    throw new NoSuchElementException();
  }


  /**
   * Same contract as setCoefficient's index shift, without its checks or row growth.
   */
  final void setCoefficientUnchecked(final int i, final int j, final long coefficient)
  {
    elements[ i ][ j + 1 ] = coefficient;
  }


  public void setEquation( int i )
  {
    ensureRow( i );

    elements[ i ][ 0 ] = EQUATION;
  }


  final void markAsEquation(final int i)
  {
    elements[ i ][ 0 ] = EQUATION;
  }


  public void setInequality( int i )
  {
    ensureRow( i );

    elements[ i ][ 0 ] = INEQUALITY;
  }


  final void markAsInequality(final int i)
  {
    elements[ i ][ 0 ] = INEQUALITY;
  }


  /**
   * Any type other than EQUATION is stored as INEQUALITY. The values coefficients[offset .. offset
   * + length) fill columns 1 onward, so the last copied value is taken as the free coefficient.
   */
  public void addConstraint( final long[] coefficients, 
                             final int offset, 
                             final int length, 
                             final int type ) 
                             throws NdIncompatibleDimensionException
  {
    long[] clone = new long[ length + 1 ];

    clone[ 0 ] = (type == EQUATION) ? EQUATION : INEQUALITY;

    System.arraycopy( coefficients, offset, clone, 1, length );

    // A strict inequality is stored as a non-strict one with the free coefficient lowered by one
    if( type == STRICT_INEQUALITY )
    {
      // With scale 10, x - 3 > 0 arrives as 10x - 30 and is stored as 10x - 31 >= 0. getElements
      // later reads that off-grid free coefficient as strict.
      clone[ clone.length - 1 ] -= 1;
    }

    super.addRow( clone, clone.length );
  }


  /**
   * Appends every current row of the other matrix, passing its live row and column counts to
   * appendElements.
   */
  public void addConstraints( final NdImplicitDef matrix ) throws NdIncompatibleDimensionException
  {
    NdBaseObject.advAssertNonNull( matrix );

    super.appendElements( matrix.elements, matrix._numRows, matrix._numCols );
  }


  /**
   * Out-of-range indices give false here instead of throwing.
   */
  public boolean isPositivityConstraint( final int i )
  {
    if ( i >= 0 && i < getNumRows() )
      return isPositivityRow(elements[i]);

    return false;
  }


  /**
   * True when value is not a multiple of PRECISION_SCALE, tested in double arithmetic: -31 gives
   * 3.1, which differs from 3, so true; 40 gives false.
   */
  static boolean isNonIntegralScaled(long value, int SCALE)
  {
    double tmpD = Math.abs((double) value / (double) PRECISION_SCALE);

    return tmpD - Math.rint(tmpD) != 0;
  }


  /**
   * Rounds to the nearest multiple of PRECISION_SCALE with Math.round, so halves go up: 35 becomes
   * 40 and -35 becomes -30.
   */
  static long roundToScale(long value, int SCALE)
  {
    return Math.round( ((double)value / (double)PRECISION_SCALE) ) * (long)PRECISION_SCALE;
  }



  /**
   * Converts each row into an NdPolyhedralConstraint, dividing its coefficients by SCALE and
   * dropping at most one positivity row.
   */
  public NdShape[] getElements( final NdBasis basis )
  {
    final int rows    = getNumRows();
    final int columns = getNumCols();
    
    final int SCALE = basis.getLinearPrecisionMultiplier() * PRECISION_SCALE;

    int index = -1;

    // Scanning from the end picks the last positivity row; any earlier ones stay in the output.
    for (int i = rows - 1; i >= 0; i--)
    {
      if( isPositivityRow( elements[ i ] ) )
      {
        index = i;

        break;
      }
    }

    NdShape[] elems = null;


    if (index == -1)
      elems = new NdShape[rows];
    else
      elems = new NdShape[rows - 1];

    for( int i = 0; i < rows; i++ )
    {
      if( i != index )
      {
        double[] coef = new double[columns - 1];

        boolean scale = false;

        for( int j = 1; j < columns; j++ )
        {
            coef[ j - 1] = (double)elements[ i ][ j ] / (double)SCALE;
        }

        // An off-grid free coefficient marks a strict inequality: -31 is shown as -3.0 with
        // GREATER.
        if (isNonIntegralScaled(elements[i][columns-1],SCALE))
        {
          if (roundConstantTerms)
            coef[ columns - 2 ] = (double)roundToScale(elements[i][columns-1],SCALE)/(double)SCALE;

          scale = true;
        }

        NdOperator operator;

        // Equations stay EQUAL even when their free coefficient was rounded; only inequalities use
        // the off-grid flag. With multiplier 2, SCALE is 20, and [1, 40, -31] becomes 2.0x - 1.5 >
        // 0 because -31 rounds to -30.
        if( elements[ i ][ 0 ] == EQUATION )
          operator = NdOperator.EQUAL;
        else if (scale)
          operator = NdOperator.GREATER;
        else
          operator = NdOperator.GREATER_EQUAL;

        // Rows after the dropped one move down a slot: with index 1 among three rows, row 0 goes
        // to slot 0 and row 2 to slot 1.
        elems[ (index == -1 || i < index) ? i : i - 1 ] = new NdPolyhedralConstraint( basis, coef, operator );
      }
    }

    return elems;
  }


  /**
   * Joins the rows with " and " into one text and skips every positivity row, not just the last.
   */
  public String toAnalyticalString(NdBasis basis)
  {
    StringBuffer buffer = new StringBuffer();

    final int index = basis.getLinearPrecisionMultiplier() * PRECISION_SCALE;

    boolean appendAndSign = false;

    int rows    = getNumRows();
    int columns = getNumCols();

    // Reused across rows; each row rewrites columns 1 onward before printing.
    double[] coefficients = new double[ columns ];

    for( int i = 0; i < rows; i++ )
    {
      for( int j = 1; j < columns; j++ )
      {
        coefficients[ j ] = elements[ i ][ j ];
      }

      if( isPositivityRow( elements[ i ] ) )
      {
        continue;
      }

      boolean scaleNotNeeded = false;

      // Equations print their raw stored values. An inequality is divided by index only when some
      // coefficient reaches index in magnitude; otherwise it prints raw values too.
      if( elements[ i ][ 0 ] != EQUATION )
      {
        boolean doScaling = false;

        for( int j = 1; j < columns; j++)
        {
          if (Math.abs(elements[ i ][ j ]) >= index)
          {
            doScaling = true;
            break;
          }
        }

        for( int j = 1; j < columns; j++)
          if (doScaling)
              coefficients[ j ] = (double)elements[ i ][ j ] / (double)index;
            else
              coefficients[ j ] = elements[ i ][ j ];

        if (isNonIntegralScaled(elements[i][columns-1],index))
        {
          if (roundConstantTerms)
            coefficients[ columns - 1 ] = (double)roundToScale(elements[i][columns-1],index)/(double)index;

          scaleNotNeeded = true;
        }
      }

      if( appendAndSign )
      {
        buffer.append(" and ");
      }

      appendAndSign = true;

      // Zero variable columns are skipped, and 1 or -1 prints just the variable. After a term
      // comes " + ", or a single space when the next value is negative, since that value prints
      // its own sign. With index 10 and variable x, [1, 20, -31] prints 2.0*x -3.0 > 0.
      for( int j = 1; j < columns; j++ )
      {
        if( j < (columns - 1) && coefficients[ j ] != 0 )
        {
          if( coefficients[ j ] == 1 )
          {
            buffer.append(basis.getVariable( j - 1 ));
          }
          else if( coefficients[ j ] == -1 )
          {
            buffer.append('-').append(basis.getVariable( j - 1 ));
          }
          else
          {
            buffer.append(coefficients[ j ]).append('*').append(basis.getVariable( j - 1 ));
          }

          buffer.append((coefficients[ j + 1 ] >= 0) ? " + " : " ");

          continue;
        }

        if (j == (columns - 1))
        {
          buffer.append(coefficients[ j ]);

          if( elements[ i ][ 0 ] == EQUATION )
          {
            buffer.append(" = 0");
          }
          else
          {
            if (scaleNotNeeded)
              buffer.append(" > 0");
            else
              buffer.append(" >= 0");
          }
        }
      }
    }

    return buffer.toString();
  }


  /**
   * Same idea as toAnalyticalString, except that each inequality coefficient is divided by index
   * on its own when it reaches index in magnitude. A zero free coefficient is left out, and the
   * relation is appended after the loop.
   */
  public String toAnalyticalString1(final NdBasis basis)
  {
    StringBuffer buffer = new StringBuffer();

    final int index = basis.getLinearPrecisionMultiplier() * PRECISION_SCALE;

    boolean appendAndSign = false;
    int     rows          = getNumRows();

    for( int i = 0; i < rows; i++ )
    {
      final double[] coefficients = new double[ elements[ i ].length ];

      for( int j = 1; j < elements[ i ].length; j++ )
      {
        coefficients[ j ] = elements[ i ][ j ];
      }

      if( !isPositivityRow( elements[ i ] ) )
      {
        boolean scaleNotNeeded = false;

        if( elements[ i ][ 0 ] != EQUATION )
        {
          for( int j = 1; j < elements[ i ].length; j++)
            if (Math.abs(elements[ i ][ j ]) >= index)
              coefficients[ j ] = (double)elements[ i ][ j ] / (double)index;
            else
              coefficients[ j ] = elements[ i ][ j ];

          if (isNonIntegralScaled(elements[i][coefficients.length-1],index))
          {
            if (roundConstantTerms)
              coefficients[ coefficients.length - 1 ] = (double)roundToScale(elements[i][coefficients.length-1],index)/(double)index;

            scaleNotNeeded = true;
          }
        }

        if( appendAndSign )
        {
          buffer.append(" and ");
        }

        appendAndSign = true;

        int columns = getNumCols();

        for( int j = 1; j < columns; j++ )
        {
          if( j < (columns - 1) && coefficients[ j ] != 0 )
          {
            if( coefficients[ j ] == 1 )
            {
              buffer.append(basis.getVariable( j - 1 ));
            }
            else if( coefficients[ j ] == -1 )
            {
              buffer.append('-').append(basis.getVariable( j - 1 ));
            }
            else
            {
              buffer.append(coefficients[ j ]).append('*').append(basis.getVariable( j - 1 ));
            }

            // A separator follows only variables before column columns - 3. Column columns - 3
            // gets a single space, and the last variable column gets nothing, so the free term's "
            // + " follows it directly.
            if( j < (columns - 3) )
            {
              buffer.append((coefficients[ j + 1 ] >= 0) ? " + " : " ");

              continue;
            }

            if( j == (columns - 3) )
            {
              buffer.append(" ");
            }

            continue;
          }

          if( j == (columns - 1) )
          {
            // Both signs take the " + " prefix, so a negative free term prints as " + -3.0".
            if( coefficients[ j ] > 0 )
            {
              buffer.append(" + ").append(coefficients[ j ]);
            }
            else if( coefficients[ j ] < 0 )
            {
              buffer.append(" + ").append(coefficients[ j ]);
            }
          }
        }

        if( elements[ i ][ 0 ] == EQUATION )
        {
          buffer.append(" = 0");
        }
        else
        {
          if (scaleNotNeeded)
            buffer.append(" > 0");
          else
            buffer.append(" >= 0");
        }
      }
    }

    return buffer.toString();
  }


  //////////////////////////////////////////////////////////////////////////////////////
  //
  //  Object
  //
  //////////////////////////////////////////////////////////////////////////////////////


  public String toString()
  {
    // The header gives the row count and getNumCols() - 1. Rows whose type is not INEQUALITY, any
    // other code included, are labelled Equality, and only columns 1 onward are listed.
    StringBuffer buffer = new StringBuffer();

    final int numRows = getNumRows();
    final int numCols = getNumCols();

    buffer.append( "Constraints " ).append( numRows ).append( " " ).append( numCols - 1 ).append( "\n" );

    for( int i = 0; i < numRows; i++ )
    {
      if( elements[ i ][ 0 ] == INEQUALITY )
      {
        buffer.append( "Inequality: " ).append( '[' );
      }
      else
      {
        buffer.append( "Equality:   " ).append( '[' );
      }

      for( int j = 1; j < numCols; j++ )
      {
        buffer.append( elements[ i ][ j ] ).append( " " );
      }

      buffer.append( " ]\n" );
    }

    return buffer.toString();
  }


  /**
   * Sums every entry, type included, and narrows each addition back to int, so large sums wrap.
   * The result does not depend on row order.
   */
  public int hashCode()
  {
    int result = 0;

    for( int i = 0, rows = getNumRows(), cols = getNumCols(); i < rows; i++ )
    {
      for( int j = 0; j < cols; j++ )
      {
        result += elements[ i ][ j ];
      }
    }

    return result;
  }


  public boolean equals( Object object )
  {
    if (object == null)
      return false;

    if( object instanceof NdImplicitDef )
    {
      if( (_numCols != ((NdImplicitDef)object)._numCols) ||
          (_numRows != ((NdImplicitDef)object)._numRows) )
      {
        return false;
      }
    }
    else
      return false;


    // A different row or column count, or an object that is not an NdImplicitDef, gives false
    // before any sorting. Otherwise the sort() results of both sides are compared rather than the
    // rows as stored.
    return super.sort().equals(((NdIntegerMatrix)object).sort());
  }


  /**
   * Wraps the parent's sorted matrix as an NdImplicitDef that shares its elements array. Passing
   * getNumCols() - 1 lets the constructor's dim + 1 restore the same column count, and the row
   * count is then set explicitly.
   */
  public NdIntegerMatrix sort()
  {
    final NdIntegerMatrix matrix = super.sort();

    final NdImplicitDef def = new NdImplicitDef(matrix.getNumRows(), matrix.getNumCols() - 1);

    def.elements = matrix.elements;

    def.setNumRows(matrix.getNumRows());

    return def;
  }
}
