/*
 * Stand-in for Google Fit's Value: the value of a data point's field.
 */
package com.google.android.gms.fitness.data;

public final class Value
{
    private final double mValue;

    Value(double value)
    {
        mValue = value;
    }

    public int asInt()
    {
        return (int)mValue;
    }

    public float asFloat()
    {
        return (float)mValue;
    }
}
