/*
 * Stand-in for Google Fit's DataSet: the points that a read returns.
 */
package com.google.android.gms.fitness.data;

import java.util.List;

public final class DataSet
{
    private final List<DataPoint> mDataPoints;

    public DataSet(List<DataPoint> dataPoints)
    {
        mDataPoints = dataPoints;
    }

    public List<DataPoint> getDataPoints()
    {
        return mDataPoints;
    }
}
