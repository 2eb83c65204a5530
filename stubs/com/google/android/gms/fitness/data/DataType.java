/*
 * Stand-in for Google Fit's DataType: the step and distance types, each with its one field. As in
 * Google Fit, the step aggregate is the step delta type itself.
 */
package com.google.android.gms.fitness.data;

import java.util.Collections;
import java.util.List;

public final class DataType
{
    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta", Field.FIELD_STEPS);
    public static final DataType TYPE_DISTANCE_DELTA = new DataType("com.google.distance.delta", Field.FIELD_DISTANCE);
    public static final DataType AGGREGATE_STEP_COUNT_DELTA = TYPE_STEP_COUNT_DELTA;

    private final String mName;
    private final Field mField;

    private DataType(String name, Field field)
    {
        mName = name;
        mField = field;
    }

    public String getName()
    {
        return mName;
    }

    public List<Field> getFields()
    {
        return Collections.singletonList(mField);
    }
}
