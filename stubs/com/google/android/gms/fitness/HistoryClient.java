/*
 * Stand-in for Google Fit's HistoryClient: reads the account's recorded points, as they are or
 * summed into buckets of time.
 */
package com.google.android.gms.fitness;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HistoryClient extends FitnessClient
{
    HistoryClient(Activity activity, GoogleSignInAccount account)
    {
        super(activity, account);
    }

    /** The points of each read type in the range, and a bucket of totals for each bucket duration in it. */
    public Task<DataReadResponse> readData(DataReadRequest request)
    {
        long start = request.getStartTime(TimeUnit.MILLISECONDS);
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        long bucketDuration = request.getBucketDuration(TimeUnit.MILLISECONDS);

        Map<DataType, DataSet> dataSets = new HashMap<>();
        for (DataType type : request.getDataTypes())
        {
            dataSets.put(type, new DataSet(getPoints(type, start, end)));
        }

        List<Bucket> buckets = new ArrayList<>();
        for (long bucketStart = start; bucketDuration > 0 && bucketStart < end; bucketStart += bucketDuration)
        {
            Map<DataType, DataSet> totals = new HashMap<>();
            for (DataType type : request.getAggregatedDataTypes())
            {
                totals.put(type, getTotal(type, bucketStart, Math.min(bucketStart + bucketDuration, end)));
            }
            buckets.add(new Bucket(totals));
        }

        List<DataType> types = new ArrayList<>(request.getDataTypes());
        types.addAll(request.getAggregatedDataTypes());
        return answer(canRead(types), new DataReadResponse(dataSets, buckets));
    }

    /** The total from today's local midnight to the next. */
    public Task<DataSet> readDailyTotal(DataType type)
    {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = LocalDate.now(zone);
        DataSet total = getTotal(
                type,
                today.atStartOfDay(zone).toInstant().toEpochMilli(),
                today.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli());
        return answer(canRead(Collections.singletonList(type)), total);
    }

    private List<DataPoint> getPoints(DataType type, long start, long end)
    {
        List<DataPoint> points = new ArrayList<>();
        for (DataPoint point : getRecord().mPoints)
        {
            long time = point.getTimestamp(TimeUnit.MILLISECONDS);
            if (point.getDataType() == type && time >= start && time < end)
            {
                points.add(point);
            }
        }
        return points;
    }

    /** One point that holds the sum of the type's points in the range. */
    private DataSet getTotal(DataType type, long start, long end)
    {
        double total = 0;
        for (DataPoint point : getPoints(type, start, end))
        {
            // Steps are summed through asFloat here too; in Google Fit the step field is an int,
            // and asFloat on an int value throws.
            total += point.getValue(type.getFields().get(0)).asFloat();
        }
        // The sum point here is stamped with the range's start alone, whereas Google Fit gives an
        // aggregated point both a start and an end time.
        return new DataSet(Collections.singletonList(new DataPoint(type, start, total)));
    }
}
