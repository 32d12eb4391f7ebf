/*
 * Turns up to seven control points into a 256-entry lookup table, kept as doubles and as bytes, by
 * fitting a natural cubic spline through the points. The constructor copies the points,
 * refreshPoints trims the list, and refreshIndexes solves a tridiagonal system for the spline's
 * second-derivative terms. It then samples each segment at integer x, pins each control point to
 * its own index and holds the curve flat beyond the first and last points. add, move and remove
 * edit the point list and then rebuild both tables, and the getters read entries 0 to 255.
 */
package com.privodex.geometry;

import com.privodex.lang.ParsableInitString;
import com.privodex.lang.ParsableToString;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Curve implements ParsableInitString, ParsableToString {

    /* Array index_sizes.
     *
     * byte  :          [int] :          [double] :
     *  0    0           0    0           0    0
     *  1    1           1    1           1    1
     *      (127)      (127)        ...
     *(-128) (128)      (128)      (128)  (128)
     *  ...             ...          ...
     * -2    (254)      (254)      (254)  (254)
     * -1    255        255          255    255
     */
    public final static int INDEXES_SIZE = 256;
    /**
     * refreshPoints keeps only the first seven points, so a point added at index 7 or later is
     * dropped at once.
     */
    public final static int MAX_POINTS_SIZE = 7;

    /**
     * Each entry is the matching double truncated to int and limited to 0..255, so levels 128 to
     * 255 read back as negative bytes.
     */
    protected byte[] mByteIndexes;
    protected double[] mDoubleIndexes;
    /**
     * Expected in ascending x with every x inside 0..255, because each x is used directly as a
     * table index.
     */
    protected List<PointF> mPoints;

    /**
     * A matrix row stores only its three bands: [0] below the diagonal, [1] the diagonal, [2]
     * above it.
     */
    private static final int TRIDIAGONAL = 3;

    /**
     * Construction
     */

    public Curve(List<PointF> pointFs) {
        initBase();
        for (PointF pointF : pointFs) {
            // Each point is cloned, so move changes the curve's copies and not the caller's
            // objects.
            mPoints.add(pointF.clone());
        }
        refreshPoints();
        refreshIndexes();
    }

    protected void initBase() {
        mPoints = new ArrayList<>();
        initArrays();
    }

    /**
     * Both tables start as the identity mapping, so entry i reads back as i until refreshIndexes
     * overwrites it.
     */
    protected void initArrays() {
        mByteIndexes = new byte[Curve.INDEXES_SIZE];
        mDoubleIndexes = new double[Curve.INDEXES_SIZE];

        for (int i = 0; i < Curve.INDEXES_SIZE; i++) {
            mByteIndexes[i] = (byte) i;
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

        // End rows put 1 on the diagonal against a zero right-hand side, so the first and last
        // second-derivative terms solve to 0, the natural-spline end condition.
        matrix[0][1] = 1d;
        double[] tdx = new double[]{0d, 0d, 0d}; // seg_idx : {x[idx] - x[idx-1], x[idx+1] - x[idx-1], x[idx+1] - x[idx]}
        for (int i = 1; i < pointFs.size() - 1; i++) {
            tdx[0] = pointFs.get(i).x - pointFs.get(i - 1).x;
            tdx[1] = pointFs.get(i + 1).x - pointFs.get(i - 1).x;
            tdx[2] = pointFs.get(i + 1).x - pointFs.get(i).x;

            // Row i reads h(i-1)/6, (h(i-1)+h(i))/3 and h(i)/6 times the unknowns at i-1, i and
            // i+1, set equal to the change of slope across point i.
            matrix[i][0] = tdx[0] / 6d;
            matrix[i][1] = tdx[1] / 3d;
            matrix[i][2] = tdx[2] / 6d;

            // Zero spacings are replaced only after the matrix row is filled, so the slope
            // divisions below stay finite while the matrix keeps the real spacing.
            tdx[0] = (tdx[0] != 0 ? tdx[0] : 0.00001);
            tdx[1] = (tdx[1] != 0 ? tdx[1] : 0.00001);
            tdx[2] = (tdx[2] != 0 ? tdx[2] : 0.00001);

            // Example: for points (0,0), (128,128) and (255,255) this is 127/127 - 128/128 = 0, so
            // every term solves to 0 and the curve is a straight line.
            rhs[i] = (pointFs.get(i + 1).y - pointFs.get(i).y) / tdx[2] -
                    (pointFs.get(i).y - pointFs.get(i - 1).y) / tdx[0];
        }
        matrix[pointFs.size() - 1][1] = 1d;

        // forward elimination(순방향 소거; 전진소거)
        for (int row = 1; row < pointFs.size(); row++) {
            // Thomas algorithm: each row's below-diagonal entry is eliminated using the row above.
            double m = matrix[row][0] / matrix[row - 1][1];
            matrix[row][1] -= m * matrix[row - 1][2];
            matrix[row][0] = 0d;
            rhs[row] -= m * rhs[row - 1];
        }

        // back-substitution(역대입)
        for (int row = pointFs.size() - 2; row >= 0; row--) {
            // Walking back up clears each row's above-diagonal entry using the row below, so a row
            // ends as diagonal times unknown equals rhs.
            double m = (matrix[row][2] / matrix[row + 1][1]);
            matrix[row][1] -= m * matrix[row + 1][0];
            matrix[row][2] = 0d;
            rhs[row] -= m * rhs[row + 1];
        }

        double[] derivatives = new double[pointFs.size()];
        for (int i = 0; i < pointFs.size(); i++) {
            derivatives[i] = rhs[i] / matrix[i][1];
        }

        return derivatives;
    }

    /**
     * Refresh
     */

    public void refreshPoints() {
        // Removing index 7 repeatedly drops the tail, so the earliest points are the ones kept.
        while (mPoints.size() > MAX_POINTS_SIZE) {
            mPoints.remove(MAX_POINTS_SIZE);
        }
    }

    public void refreshIndexes() {
        int size_pointf = mPoints.size();
        // Reading the first point throws on an empty list, so at least one point is needed.
        double first_pointf_x = mPoints.get(0).x;
        double last_pointf_x = mPoints.get(size_pointf - 1).x;

        // 접점들을 사용하여 cubic hermite spline으로 derivative(one-dimensional array)를 구하는 방법.
        // tridiagonal == 3
        double[] derivatives = calculateTridiagonalDerivative(mPoints);
        // cubic hermite spline
        for (int start_index = 0; start_index < size_pointf - 1; start_index++) {
            PointF p0 = mPoints.get(start_index);
            PointF p1 = mPoints.get(start_index + 1);

            // Covers integer x from the truncated start up to, but not including, the next point's
            // x.
            for (int x = (int) p0.x; x < p1.x; x++) {
                // t goes from 0 at p0 toward 1 at p1. The value is the straight-line blend plus a
                // cubic correction weighted by the two second-derivative terms, and that
                // correction is zero at both ends.
                double t = (double) (x - p0.x) / (p1.x - p0.x);
                mDoubleIndexes[x] = (p0.y * (1d - t) + p1.y * t +
                        (double) (p1.x - p0.x) * (p1.x - p0.x) / 6d *
                                ((t * t * t - t) * derivatives[start_index + 1] +
                                        ((1 - t) * (1 - t) * (1 - t) - (1 - t)) * derivatives[start_index]
                                )
                );

                // Overshoot between points is cut off, so a sampled 263.4 is stored as 255.
                mDoubleIndexes[x] = mDoubleIndexes[x] > 255 ? 255 : (mDoubleIndexes[x] < 0 ? 0 : mDoubleIndexes[x]);
            }
        }

        for (int i = 0; i < size_pointf; i++) {
            // Written after the sampling so each point's own y lands exactly on its index.
            mDoubleIndexes[(int) mPoints.get(i).x] = mPoints.get(i).y;
        }

        // Together with the next loop, this holds the curve flat outside the points: indexes
        // before the first point take its y, and indexes from the last point to 255 take the last
        // y.
        for (int i = 0; i < first_pointf_x; i++) {
            mDoubleIndexes[i] = mPoints.get(0).y;
        }

        for (int i = (int) last_pointf_x; i < 256; i++) {
            mDoubleIndexes[i] = mPoints.get(size_pointf - 1).y;
        }

        for (int i = 0; i < 256; i++) {
            // The cast truncates toward zero, so 200.9 becomes 200.
            int value = (int) mDoubleIndexes[i];

            if (value > 255) {
                // Only the pinned and flat entries can exceed 0..255 here. Anything above 255
                // becomes -1, the byte for 255.
                mByteIndexes[i] = -1;
            } else if (value < 0) {
                mByteIndexes[i] = 0;
            } else {
                mByteIndexes[i] = (byte) value;
            }
        }
    }



    /**
     * Index Update
     */

    public void add(int index, PointF pointF) {
        // Stores the caller's own object, unlike the constructor, and trims before the rebuild.
        mPoints.add(index, pointF);
        refreshPoints();
        refreshIndexes();
    }

    public void move(int position, PointF pointF) {
        // x is truncated first and then kept at least one past the left neighbour and one short of
        // the right neighbour. For example, with neighbours at 10 and 20, a move to 25 becomes 19.
        mPoints.get(position).set((int) pointF.x, pointF.y);

        if (position != 0) {
            PointF pointF2 = mPoints.get(position - 1);
            if (mPoints.get(position).x <= pointF2.x) {
                mPoints.get(position).x = pointF2.x + 1;
            }
        }

        // The right-hand limit is checked second, so it decides the result if both limits apply.
        if (position != mPoints.size() - 1) {
            PointF pointF2 = mPoints.get(position + 1);
            if (mPoints.get(position).x >= pointF2.x) {
                mPoints.get(position).x = pointF2.x - 1;
            }
        }

        refreshIndexes();
    }

    public void remove(int index) {
        // The table is rebuilt only when the removed element is non-null.
        PointF pointF = mPoints.remove(index);
        if (Objects.nonNull(pointF)) {
            refreshIndexes();
        }
    }


    /**
     * Getter
     */

    public byte getByteIndex(int index) {
        // Index 0..255. Mask the result with 0xFF to get the 0..255 level.
        return mByteIndexes[index];
    }

    public double getDoubleIndex(int index) {
        return mDoubleIndexes[index];
    }


    /**
     * Parsable
     */

    public Curve(String parsableString) {
        initParsable(parsableString);
    }
    @Override
    public void initParsable(String parsableString) {
        initBase();
        refreshPoints();
        refreshIndexes();
    }

    @Override
    public String toParsableString() {
        StringBuffer stringBuffer = new StringBuffer();

        // An empty list gives an empty string. Otherwise the first point is written, followed by
        // seven "|x:y" slots: slot 0 repeats the first point and unused slots are zero pairs.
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
