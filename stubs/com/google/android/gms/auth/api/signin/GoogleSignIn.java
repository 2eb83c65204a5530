/*
 * Stand-in for Google Sign-In's GoogleSignIn (play-services-auth; a sign-in service can't be had
 * here). It keeps, for each app, the account signed in on the phone and whether the phone is
 * offline; signIn and setOffline play the phone's user.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.WeakHashMap;

public final class GoogleSignIn
{
    /** The consent screen's intent extra: the scopes that it asks the user to grant. */
    public static final String EXTRA_SCOPES = "scopes";

    static final Map<Context, GoogleSignInAccount> sAccounts = new WeakHashMap<>();
    private static final Map<Context, Boolean> sOffline = new WeakHashMap<>();

    private GoogleSignIn()
    {
    }

    /** Stand-in only: the user signs in on the phone with an account that has granted nothing. */
    public static GoogleSignInAccount signIn(Context context)
    {
        GoogleSignInAccount account = new GoogleSignInAccount();
        sAccounts.put(context.getApplicationContext(), account);
        return account;
    }

    /** Stand-in only: while offline, every call fails with NETWORK_ERROR (7). */
    public static void setOffline(Context context, boolean offline)
    {
        sOffline.put(context.getApplicationContext(), offline);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context)
    {
        return sAccounts.get(context.getApplicationContext());
    }

    /** Here null when no account is signed in. */
    public static GoogleSignInAccount getAccountForExtension(Context context, FitnessOptions options)
    {
        return getLastSignedInAccount(context);
    }

    public static boolean hasPermissions(GoogleSignInAccount account, FitnessOptions options)
    {
        return account.getGrantedScopes().containsAll(options.getImpliedScopes());
    }

    /** Opens the consent screen for result; the user's answer reaches the activity's onActivityResult. */
    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account, FitnessOptions options)
    {
        Intent consent = new Intent("com.google.android.gms.auth.CONSENT")
                .putExtra(EXTRA_SCOPES, options.getImpliedScopes().toArray(new String[0]));
        activity.startActivityForResult(consent, requestCode);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options)
    {
        return new GoogleSignInClient(activity);
    }

    /**
     * Stand-in only: the finished task that a call gets from the service. It fails with
     * NETWORK_ERROR while offline, else with the given status unless that is SUCCESS.
     */
    public static <T> Task<T> answer(Context context, int status, T result)
    {
        if (Boolean.TRUE.equals(sOffline.get(context.getApplicationContext())))
        {
            status = CommonStatusCodes.NETWORK_ERROR;
        }
        return status == CommonStatusCodes.SUCCESS ? Tasks.forResult(result) : Tasks.forException(new ApiException(new Status(status)));
    }
}
