/*
 * Stand-in for Google Fit's Field: the step count and distance fields.
 */
package com.google.android.gms.fitness.data;

public final class Field
{
    public static final Field FIELD_STEPS = new Field("steps");
    public static final Field FIELD_DISTANCE = new Field("distance");

    private final String mName;

    private Field(String name)
    {
        mName = name;
    }

    public String getName()
    {
        return mName;
    }
}
