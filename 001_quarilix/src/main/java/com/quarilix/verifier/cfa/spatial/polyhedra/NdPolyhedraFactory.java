package com.quarilix.verifier.cfa.spatial.polyhedra;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>NdPolyhedraFactory</code> class is a <code>Singleton</code>,
 * responsible for instantiating all instances of the geometric constructs
 * needed for representing <code>n</code>-dimensional spatial entities in the
 * solution space.
 * It keeps a pool of matrices, so that the matrices needed to perform Affine
 * operations are not allocated anew each time. The strategy for the
 * allocation of matrices rests on the following principles:
 * <ol>
 * <li>allocate enough memory upfront for basic use.
 * <li>all matrices take <code>first</code> their own memory from this
 * basic use memory
 * <li>upon not being in use, matrices return their memory to this
 * basic use memory pool.
 * <li>allow rare use matrices, which require larger amount of memory to
 * borrow using dynamic allocation.
 * </ol>
 */
public class NdPolyhedraFactory {

    /*---------------------------------------------------------------------*/

    /**
     * Size of <code>long[][]</code> pool.
     */
    public final static int POOL_SIZE = 1000;

    /**
     * Default size of first dimension of items
     * to be stored into the pool.
     */
    public final static int ROWS_NUM_DEFAULT = 10;

    /**
     * Default size of second dimension of items
     * to be stored into the pool.
     */
    public final static int COLS_NUM_DEFAULT = 20;

    /*---------------------------------------------------------------------*/

    /**
     * Pool of memory for basic use.
     */
    private List pool;

    /**
     * Single shared factory. It is created and its pool filled on the first getInstance call.
     */
    private static NdPolyhedraFactory instance;

    /*---------------------------------------------------------------------*/

    /**
     * Return a singled instance of <code>NdPolyhedraFactory</code>.
     * @return a <code>NdPolyhedraFactory</code>.
     */
    public static NdPolyhedraFactory getInstance()
    {
        // The pool is filled only here, once. After reset() the same instance stays, its pool
        // empty, so borrowArray allocates new arrays until recycled ones come back.
        if (instance == null) {
            instance = new NdPolyhedraFactory(POOL_SIZE);
            instance.fillPool();
        }
        return instance;
    }

    /*---------------------------------------------------------------------*/

    /**
     * Private constructor.
     * Create the instance and allocate enough space for the pool of memory.
     * @param size the size of the pool
     */
    private NdPolyhedraFactory(int size)
    {
        // The argument is only the initial capacity; the list stays empty until fillPool runs.
        pool = new ArrayList(size);
    }

    /**
     * Create default memory elemements and fill the pool with them.
     */
    private void fillPool()
    {
        long[][] p = null;

        // Preallocates POOL_SIZE arrays of 10 x 20 longs: 1000 arrays of 200 cells, 200,000 longs
        // in all.
        for (int i = 0; i < POOL_SIZE; i ++) {
            p = new long[ROWS_NUM_DEFAULT][COLS_NUM_DEFAULT];
            pool.add(p);
        }
    }

    /**
     * Release all the data structures in the factory to garbage collection.
     */
    public void reset()
    {
        // Later borrows allocate fresh arrays, but recycled arrays still re-enter the pool after
        // this.
        pool.clear();
    }

    /*---------------------------------------------------------------------*/

    /**
     * Borrow as much space as asked, from basic use memory pool.
     * @param r the size of the first dimension of the data structure
     * @param c the size of the second dimension of the data structure
     */
    private long[][] borrowArray(int r, int c)
    {
        long[][] array;

        final int poolSize = pool.size();

        // Requests below the default are raised, so a freshly allocated array is never smaller
        // than 10 rows.
        if (r < ROWS_NUM_DEFAULT) {
            r = ROWS_NUM_DEFAULT;
        }
        if (c < ROWS_NUM_DEFAULT) {
            c = ROWS_NUM_DEFAULT;
        }

        if (poolSize > 0) {
            // Removing from the end of an ArrayList shifts no elements.
            array = (long[][]) pool.remove(poolSize - 1);

            // could not fit required memory
            if (array.length < r || array[0].length < c) {
                // The popped array is not put back, so the pool shrinks by one on each such miss.
                array = new long[r][c];
            }
        } else {// take more space
            array = new long[r][c];
        }
        return array;
    }

    /**
     * Borrow as much memory as asked to create a parameterized definition.
     * @return a parameterized definition
     * @param r the number of rows
     * @param c the number of variables
     */
    public NdParametricDef getParametricDef(int r, int c)
    {
        // Two columns more than the variable count. For r = 2, c = 3 this asks for 2 x 5, raised
        // to 10 x 10, which a 10 x 20 pool array satisfies.
        final long[][] y = borrowArray(r, c + 2);
        return new NdParametricDef(y, r, c);
    }

    /**
     * Borrow as much memory as asked to create a implicit definition.
     * @return a implicit definition
     * @param r the number of rows
     * @param c the number of variables
     */
    public NdImplicitDef getImplicitDef(int r, int c)
    {
        // One column more than the variable count.
        final long[][] y = borrowArray(r, c + 1);
        return new NdImplicitDef(y, r, c);
    }

    /**
     * Borrow as much memory as asked to hold a matrix.
     * @return a integer matrix
     * @param r the number of rows
     * @param c the number of variables
     */
    public NdIntegerMatrix getIntegerMatrix(int r, int c)
    {
        final long[][] y = borrowArray(r, c);
        return new NdIntegerMatrix(y, r, c);
    }

    /*---------------------------------------------------------------------*/

    /**
     * Return an array to this factory for recycling.
     * @param array an array of <code>long</code>.
     */
    private void returnArray(final long[][] array, final int r, final int c)
    {
        // Only the r x c region reported by the caller is zeroed; cells beyond it keep their
        // values. The caller must not touch the array after returning it.
        for (int ri = 0; ri < r; ri++) {
            for (int ci = 0; ci < c; ci++) {
                array[ri][ci] = 0;
            }
        }
        // Any array is accepted, whatever its size, so the pool can exceed POOL_SIZE and hold
        // arrays larger than the default.
        pool.add(array);
    }

    /**
     * Return the memory taken up by an integer matrix.
     * @param nd the matrix to release
     */
    public void recycleIntegerMatrix(NdIntegerMatrix nd)
    {
        // The region cleared is the extent reported by the object's getNumRows and getNumCols.
        final long[][] array = nd.elements;

        returnArray(array, nd.getNumRows(), nd.getNumCols());
    }

    /**
     * Return the memory taken up by a Implicit Definition.
     * @param nd the matrix to release
     */
    public void recycleImplicitDef(NdImplicitDef nd)
    {
        final long[][] array = nd.elements;

        returnArray(array, nd.getNumRows(), nd.getNumCols());
    }

    /**
     * Return the memory taken up by a Parametric Definition.
     * @param nd the matrix to release
     */
    public void recycleParametricDef(NdParametricDef nd)
    {
        final long[][] array = nd.elements;

        returnArray(array, nd.getNumRows(), nd.getNumCols());
    }

    /**
     * Does nothing; polyhedra are not recycled.
     * @param p the polyhedron
     */
    public void recyclePolyhedron(NdPolyhedron p)
    {
    }

    /*---------------------------------------------------------------------*/

}

/*end of NdPolyhedraFactory.java ----------------------------------------------*/
