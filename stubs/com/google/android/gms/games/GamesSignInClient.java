// Stand-in for Play Games' sign-in service: the player's sign-in is kept in the app's
// SharedPreferences, and signIn() signs in at once.
package com.google.android.gms.games;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    private final SharedPreferences prefs;

    GamesSignInClient(Context context) {
        prefs = context.getSharedPreferences("play-games-sign-in", Context.MODE_PRIVATE);
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(prefs.getBoolean("signedIn", false)));
    }

    public Task<AuthenticationResult> signIn() {
        prefs.edit().putBoolean("signedIn", true).apply();
        return isAuthenticated();
    }
}
