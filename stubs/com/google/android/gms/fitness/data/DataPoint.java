/*
 * Stand-in for Google Fit's DataPoint: a value of a data type's one field at a time.
 */
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class DataPoint
{
    private final DataType mDataType;
    private final long mTimestampMillis;
    private final Value mValue;

    /**
     * Google Fit builds points through a builder rather than this public constructor; this stub
     * takes the one field's value here.
     */
    public DataPoint(DataType dataType, long timestampMillis, double value)
    {
        mDataType = dataType;
        mTimestampMillis = timestampMillis;
        mValue = new Value(value);
    }

    public DataType getDataType()
    {
        return mDataType;
    }

    public long getTimestamp(TimeUnit timeUnit)
    {
        return timeUnit.convert(mTimestampMillis, TimeUnit.MILLISECONDS);
    }

    public Value getValue(Field field)
    {
        if (!mDataType.getFields().contains(field))
        {
            throw new IllegalArgumentException(field.getName() + " is not a field of " + mDataType.getName());
        }
        return mValue;
    }
}
