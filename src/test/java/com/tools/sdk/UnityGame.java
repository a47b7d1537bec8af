/*
 * Base for the plug-in tests: before each test it gives UnityPlayer a new Activity, turns test
 * payments off and captures System.out, whose UnitySendMessage lines sent() picks apart. After
 * each test the real console comes back.
 */
package com.tools.sdk;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Plays Unity's part for the tests: a new game Activity each test, and what it was sent. */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityGame {
    protected final GoogleSdk sdk = GoogleSdk.instance();
    private final PrintStream console = System.out;
    protected final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void startGame() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The field is static and never cleared by the tests that set it, so it is reset here for
        // each test.
        BillingClient.testPurchasesPaid = false;
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void stopGame() {
        System.setOut(console);
    }

    /** Init as the game calls it at start, then forgets what that printed. */
    protected void started(String saveName) {
        sdk.Init(saveName);
        printed.reset();
    }

    /** The messages that the game's CallBack object got on this method, in order. */
    protected List<String> sent(String method) {
        String prefix = "UnitySendMessage CallBack " + method + " ";
        // For example, the line "UnitySendMessage CallBack AndroidGooglePayCallBack fail" gives
        // "fail", and an empty message gives "" because the prefix ends with the space.
        return printed.toString().lines().filter(line -> line.startsWith(prefix))
                .map(line -> line.substring(prefix.length())).collect(Collectors.toList());
    }
}
