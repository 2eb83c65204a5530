/*
 * Stand-in for Google Fit's FitnessOptions: the scopes that access to the given data types needs.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataType;

import java.util.HashSet;
import java.util.Set;

public final class FitnessOptions
{
    public static final int ACCESS_READ = 0;

    private final Set<String> mScopes;

    private FitnessOptions(Set<String> scopes)
    {
        mScopes = scopes;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    public Set<String> getImpliedScopes()
    {
        return mScopes;
    }

    public static final class Builder
    {
        private final Set<String> mScopes = new HashSet<>();

        public Builder addDataType(DataType dataType, int access)
        {
            // Scopes here are the type's name plus .read or .write; the library gives Google Fit's
            // OAuth scopes instead.
            mScopes.add(dataType.getName() + (access == ACCESS_READ ? ".read" : ".write"));
            return this;
        }

        public FitnessOptions build()
        {
            return new FitnessOptions(mScopes);
        }
    }
}
