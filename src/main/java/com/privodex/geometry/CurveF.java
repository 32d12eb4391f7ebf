/*
 * Builds a lookup table of chosen length from up to 25 control points by fitting a natural cubic
 * spline, storing doubles only. Each constructor sets the table length before initBase allocates
 * it, copies the points, trims them to 25 and calls refreshIndexes. That method solves a
 * tridiagonal system for second-derivative terms, samples each segment at integer x within 0..last
 * index, pins the points and flattens both ends. add, move and remove rebuild the table after
 * editing the points. getRatioValue reads the table as a 500-entry curve: it maps a 0..1 ratio
 * onto entries 0..499, blends the two nearest entries and divides by 499.
 */
package com.privodex.geometry;

import com.privodex.lang.ParsableInitString;
import com.privodex.lang.ParsableToString;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CurveF implements ParsableInitString, ParsableToString {

    /**
     * refreshPoints keeps the first 25 points and drops the rest.
     */
    public final static int MAX_POINTS_SIZE = 25;
    /**
     * Fixed span used by getRatioValue whatever the table length, so that method needs at least
     * 500 entries.
     */
    private final static int RATIO_MAX_SIZE_INT = 500;
    private final static double RATIO_MAX_SIZE_DOUBLE = 500;

    /**
     * Table length. Every control point x must lie in 0..this-1, since x values index the table
     * directly.
     */
    protected int mIndexesSize;
    /**
     * Highest valid index, also the ceiling for sampled values.
     */
    protected int mIndexesBackIndex;
    protected double[] mDoubleIndexes;
    /**
     * Expected in ascending x, and refreshIndexes needs at least one point.
     */
    protected List<PointF> mPoints;

    private static final int TRIDIAGONAL = 3;


    /**
     * Construction
     */

    public CurveF(List<PointF> pointFs) {
        // The table length equals the point count, so three points need x values within 0..2.
        this(pointFs, pointFs.size());
    }

    public CurveF(List<PointF> pointFs, int indexesSize) {
        // the index array is allocated with mIndexesSize in initBase()
        mIndexesSize = indexesSize;
        mIndexesBackIndex = mIndexesSize - 1;
        initBase();
        for (PointF pointF : pointFs) {
            // Cloned, so later moves change the curve's own copies.
            mPoints.add(pointF.clone());
        }

        refreshPoints();
        refreshIndexes();
    }

    protected void initBase() {
        mPoints = new ArrayList<>();
        initArrays();
    }

    protected void initArrays() {
        // Identity start: entry i holds i until refreshIndexes runs.
        mDoubleIndexes = new double[mIndexesSize];


        for (int i = 0; i < mIndexesSize; i++) {
            mDoubleIndexes[i] = i;
        }

    }

    // 접점들을 사용하여 cubic hermite spline으로 derivative(one-dimensional array)를 구하는 방법.
    // tridiagonal == 3
    protected double[] calculateTridiagonalDerivative(List<PointF> pointFs) {
        double matrix[][] = new double[pointFs.size()][TRIDIAGONAL];
        double rhs[] = new double[pointFs.size()];

        for (int i = 0; i < pointFs.size(); i++) {
            for (int j = 0; j < TRIDIAGONAL; j++) {
                matrix[i][j] = 0d;
            }
        }

        // Diagonal 1 with zero rhs at both ends makes the end second-derivative terms 0.
        matrix[0][1] = 1d;
        double[] tdx = new double[]{0d, 0d, 0d}; // seg_idx : {x[idx] - x[idx-1], x[idx+1] - x[idx-1], x[idx+1] - x[idx]}
        for (int i = 1; i < pointFs.size() - 1; i++) {
            tdx[0] = pointFs.get(i).x - pointFs.get(i - 1).x;
            tdx[1] = pointFs.get(i + 1).x - pointFs.get(i - 1).x;
            tdx[2] = pointFs.get(i + 1).x - pointFs.get(i).x;

            // Row i is h(i-1)/6, (h(i-1)+h(i))/3, h(i)/6 against the change of slope across point
            // i.
            matrix[i][0] = tdx[0] / 6d;
            matrix[i][1] = tdx[1] / 3d;
            matrix[i][2] = tdx[2] / 6d;

            tdx[0] = (tdx[0] != 0 ? tdx[0] : 0.00001);
            tdx[1] = (tdx[1] != 0 ? tdx[1] : 0.00001);
            tdx[2] = (tdx[2] != 0 ? tdx[2] : 0.00001);

            rhs[i] = (pointFs.get(i + 1).y - pointFs.get(i).y) / tdx[2] -
                    (pointFs.get(i).y - pointFs.get(i - 1).y) / tdx[0];
        }
        matrix[pointFs.size() - 1][1] = 1d;

        // forward elimination(순방향 소거; 전진소거)
        for (int row = 1; row < pointFs.size(); row++) {
            // Thomas algorithm forward pass: clears each row's below-diagonal entry.
            double m = matrix[row][0] / matrix[row - 1][1];
            matrix[row][1] -= m * matrix[row - 1][2];
            matrix[row][0] = 0d;
            rhs[row] -= m * rhs[row - 1];
        }

        // back-substitution(역대입)
        for (int row = pointFs.size() - 2; row >= 0; row--) {
            // Backward pass: clears each row's above-diagonal entry.
            double m = (matrix[row][2] / matrix[row + 1][1]);
            matrix[row][1] -= m * matrix[row + 1][0];
            matrix[row][2] = 0d;
            rhs[row] -= m * rhs[row + 1];
        }

        double[] derivatives = new double[pointFs.size()];
        for (int i = 0; i < pointFs.size(); i++) {
            // With only two points there is no interior row, both terms are 0, and each segment is
            // a straight line.
            derivatives[i] = rhs[i] / matrix[i][1];
        }

        return derivatives;
    }

    /**
     * Refresh
     */

    public void refreshPoints() {
        while (mPoints.size() > MAX_POINTS_SIZE) {
            mPoints.remove(MAX_POINTS_SIZE);
        }
    }

    public void refreshIndexes() {
        int size_pointf = mPoints.size();
        // Reading the first point throws when no points remain.
        double first_pointf_x = mPoints.get(0).x;
        double last_pointf_x = mPoints.get(size_pointf - 1).x;

        // 접점들을 사용하여 cubic hermite spline으로 derivative(one-dimensional array)를 구하는 방법.
        // tridiagonal == 3
        double[] derivatives = calculateTridiagonalDerivative(mPoints);
        // cubic hermite spline
        for (int start_index = 0; start_index < size_pointf - 1; start_index++) {
            PointF p0 = mPoints.get(start_index);
            PointF p1 = mPoints.get(start_index + 1);

            // Samples integer x from the truncated start up to, but not including, the next
            // point's x.
            for (int x = (int) p0.x; x < p1.x; x++) {
                // The cubic correction term is zero at t = 0 and t = 1, so each segment meets its
                // end points' y.
                double t = (double) (x - p0.x) / (p1.x - p0.x);
                mDoubleIndexes[x] = (p0.y * (1d - t) + p1.y * t +
                        (double) (p1.x - p0.x) * (p1.x - p0.x) / 6d *
                                ((t * t * t - t) * derivatives[start_index + 1] +
                                        ((1 - t) * (1 - t) * (1 - t) - (1 - t)) * derivatives[start_index]
                                )
                );

                // Held to the table's range, 0 to its last index.
                mDoubleIndexes[x] = mDoubleIndexes[x] > mIndexesBackIndex ? mIndexesBackIndex : (mDoubleIndexes[x] < 0 ? 0 : mDoubleIndexes[x]);
            }
        }

        for (int i = 0; i < size_pointf; i++) {
            // Pins each point's own y onto its index, overriding the sampled value. This value is
            // not clamped.
            mDoubleIndexes[(int) mPoints.get(i).x] = mPoints.get(i).y;
        }

        // Indexes before the first point take its y, and indexes from the last point to the end
        // take the last y.
        for (int i = 0; i < first_pointf_x; i++) {
            mDoubleIndexes[i] = mPoints.get(0).y;
        }

        for (int i = (int) last_pointf_x; i < mIndexesSize; i++) {
            mDoubleIndexes[i] = mPoints.get(size_pointf - 1).y;
        }


    }


    /**
     * Index Update
     */

    public void add(int index, PointF pointF) {
        // Stores the caller's object itself, and trims before the rebuild.
        mPoints.add(index, pointF);
        refreshPoints();
        refreshIndexes();
    }

    public void move(int position, PointF pointF) {
        // x is truncated, then kept one past the left neighbour and one short of the right. For
        // example, with neighbours at 10 and 20, a move to 25 becomes 19.
        mPoints.get(position).set((int) pointF.x, pointF.y);

        if (position != 0) {
            PointF pointF2 = mPoints.get(position - 1);
            if (mPoints.get(position).x <= pointF2.x) {
                mPoints.get(position).x = pointF2.x + 1;
            }
        }

        // Checked second, so the right-hand limit wins when both apply.
        if (position != mPoints.size() - 1) {
            PointF pointF2 = mPoints.get(position + 1);
            if (mPoints.get(position).x >= pointF2.x) {
                mPoints.get(position).x = pointF2.x - 1;
            }
        }

        refreshIndexes();
    }

    public void remove(int index) {
        PointF pointF = mPoints.remove(index);
        // Rebuilds only when the removed element is non-null.
        if (Objects.nonNull(pointF)) {
            refreshIndexes();
        }
    }


    /**
     * Getter
     */

    public double getDoubleIndex(int index) {
        return mDoubleIndexes[index];
    }

    public double getRatioValue(double ratio) {
        int[] indexes = new int[2];
        double[] factors = new double[2];

        // 499 is the last entry read and also the divisor that scales the blended value.
        int factor_size = RATIO_MAX_SIZE_INT - 1;

        int factor_size_offset = factor_size - 1;
        // E.g. ratio 0.25 gives 124.75, entries 124 and 125, and factors 0.25 and 0.75.
        double ratio_at_indexes = ratio * (factor_size);
        int outer_index_diff = (int) Math.floor(ratio_at_indexes);

        // For ratios at or above 499/499, such as 1.0, the result is entry 499 alone.
        if (outer_index_diff > factor_size_offset) {
            indexes[0] = factor_size_offset;
            indexes[1] = factor_size;
            factors[0] = 0d;
            factors[1] = 1d;
        } else if (outer_index_diff < 1) {
            indexes[0] = 0;
            indexes[1] = 1;
            factors[0] = 1d;
            factors[1] = 0d;
        } else {
            indexes[0] = outer_index_diff;
            indexes[1] = outer_index_diff + 1;
            // The fractional part weights the upper entry: ratio 0.5 gives 249.5, so entries 249
            // and 250 each get 0.5.
            factors[1] = ratio_at_indexes - outer_index_diff;
            factors[0] = 1 - factors[1];
        }

        return (mDoubleIndexes[indexes[0]] * factors[0] +
                mDoubleIndexes[indexes[1]] * factors[1]) /
                (factor_size);
    }

    /**
     * Parsable
     */

    public CurveF(String parsableString) {
        initParsable(parsableString);
    }

    @Override
    public void initParsable(String parsableString) {
        initBase();

        mIndexesBackIndex = (mIndexesSize = mPoints.size()) - 1;
        refreshPoints();
        refreshIndexes();
    }

    @Override
    public String toParsableString() {
        StringBuffer stringBuffer = new StringBuffer();

        // An empty list gives an empty string. Otherwise the first point is written, followed by
        // 25 "|x:y" slots: slot 0 repeats the first point and unused slots are zero pairs.
        if (mPoints.size() > 0) {
            stringBuffer.append(String.format("%f:%f", mPoints.get(0).x, mPoints.get(0).y));

            for (int i = 0; i < MAX_POINTS_SIZE; i++) {
                if (i < mPoints.size()) {
                    stringBuffer.append(String.format("|%f:%f", mPoints.get(i).x, mPoints.get(i).y));
                } else {
                    stringBuffer.append("|0.000000:0.000000");
                }
            }
        }

        return stringBuffer.toString();
    }
}
