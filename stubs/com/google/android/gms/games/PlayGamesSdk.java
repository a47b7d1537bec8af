// Stand-in for Play Games Services v2's entry point: as for a returning player, it signs the
// player in at start.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private PlayGamesSdk() {}

    public static void initialize(Context context) {
        new GamesSignInClient(context).signIn();
    }
}
