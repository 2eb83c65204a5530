/*
 * Stand-in for Google Fit's DataReadResponse: the data sets and the buckets that a read returns.
 */
package com.google.android.gms.fitness.result;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;

import java.util.List;
import java.util.Map;

public final class DataReadResponse
{
    private final Map<DataType, DataSet> mDataSets;
    private final List<Bucket> mBuckets;

    public DataReadResponse(Map<DataType, DataSet> dataSets, List<Bucket> buckets)
    {
        mDataSets = dataSets;
        mBuckets = buckets;
    }

    public DataSet getDataSet(DataType dataType)
    {
        return mDataSets.get(dataType);
    }

    public List<Bucket> getBuckets()
    {
        return mBuckets;
    }
}
