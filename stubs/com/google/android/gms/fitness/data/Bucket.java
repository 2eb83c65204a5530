/*
 * Stand-in for Google Fit's Bucket: the aggregated data sets of one span of time.
 */
package com.google.android.gms.fitness.data;

import java.util.Map;

public final class Bucket
{
    private final Map<DataType, DataSet> mDataSets;

    public Bucket(Map<DataType, DataSet> dataSets)
    {
        mDataSets = dataSets;
    }

    public DataSet getDataSet(DataType dataType)
    {
        return mDataSets.get(dataType);
    }
}
