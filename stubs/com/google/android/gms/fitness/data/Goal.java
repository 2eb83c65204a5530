/*
 * Stand-in for Google Fit's Goal: a goal with a metric objective, such as a daily step count.
 */
package com.google.android.gms.fitness.data;

public final class Goal
{
    private final MetricObjective mMetricObjective;

    public Goal(double value)
    {
        mMetricObjective = new MetricObjective(value);
    }

    public MetricObjective getMetricObjective()
    {
        return mMetricObjective;
    }

    public static final class MetricObjective
    {
        private final double mValue;

        MetricObjective(double value)
        {
            mValue = value;
        }

        public double getValue()
        {
            return mValue;
        }
    }
}
