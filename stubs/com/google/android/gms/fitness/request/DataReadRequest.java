/*
 * Stand-in for Google Fit's DataReadRequest: a time range, the types read as they are, and the
 * types aggregated into buckets of time.
 */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class DataReadRequest
{
    private final long mStartMillis;
    private final long mEndMillis;
    private final long mBucketMillis;
    private final List<DataType> mDataTypes;
    private final List<DataType> mAggregatedDataTypes;

    private DataReadRequest(Builder builder)
    {
        mStartMillis = builder.mStartMillis;
        mEndMillis = builder.mEndMillis;
        mBucketMillis = builder.mBucketMillis;
        mDataTypes = builder.mDataTypes;
        mAggregatedDataTypes = builder.mAggregatedDataTypes;
    }

    public long getStartTime(TimeUnit timeUnit)
    {
        return timeUnit.convert(mStartMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit timeUnit)
    {
        return timeUnit.convert(mEndMillis, TimeUnit.MILLISECONDS);
    }

    /** 0 when the request has no buckets. */
    public long getBucketDuration(TimeUnit timeUnit)
    {
        return timeUnit.convert(mBucketMillis, TimeUnit.MILLISECONDS);
    }

    public List<DataType> getDataTypes()
    {
        return mDataTypes;
    }

    public List<DataType> getAggregatedDataTypes()
    {
        return mAggregatedDataTypes;
    }

    public static final class Builder
    {
        private long mStartMillis;
        private long mEndMillis;
        private long mBucketMillis;
        private final List<DataType> mDataTypes = new ArrayList<>();
        private final List<DataType> mAggregatedDataTypes = new ArrayList<>();

        public Builder setTimeRange(long start, long end, TimeUnit timeUnit)
        {
            mStartMillis = timeUnit.toMillis(start);
            mEndMillis = timeUnit.toMillis(end);
            return this;
        }

        public Builder read(DataType dataType)
        {
            mDataTypes.add(dataType);
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit timeUnit)
        {
            // Google Fit rejects a duration that is not positive; this stub stores any value.
            mBucketMillis = timeUnit.toMillis(duration);
            return this;
        }

        /** The output type is the input type's aggregate, which here is the input type itself. */
        public Builder aggregate(DataType inputDataType, DataType outputDataType)
        {
            mAggregatedDataTypes.add(inputDataType);
            return this;
        }

        public DataReadRequest build()
        {
            // Google Fit refuses a request with no data type, a start that is not positive or an
            // end not after the start; this stub builds any request.
            return new DataReadRequest(this);
        }
    }
}
