/*
 * Stand-in for Google Fit's GoalsReadRequest: the data types whose goals are read.
 */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;

public final class GoalsReadRequest
{
    private final List<DataType> mDataTypes;

    private GoalsReadRequest(List<DataType> dataTypes)
    {
        mDataTypes = dataTypes;
    }

    public List<DataType> getDataTypes()
    {
        return mDataTypes;
    }

    public static final class Builder
    {
        private final List<DataType> mDataTypes = new ArrayList<>();

        public Builder addDataType(DataType dataType)
        {
            mDataTypes.add(dataType);
            return this;
        }

        public GoalsReadRequest build()
        {
            // Google Fit fails when no data type was added; this stub builds an empty request.
            return new GoalsReadRequest(mDataTypes);
        }
    }
}
