/*
 * Runs the plug-in's public calls once, in the order a game makes them, against a fresh
 * Robolectric Activity. It prints a heading before each call so the console shows what every call
 * produced.
 */
package com.tools.sdk;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: plays the game's part, calling the plug-in as the game's scripts do. Not a test. */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {
    @Test
    public void playTheGame() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        GoogleSdk sdk = GoogleSdk.instance();
        call("Init(\"ccz\")", () -> sdk.Init("ccz"));
        call("AddNoConsume(\"remove_ads\")", () -> sdk.AddNoConsume("remove_ads"));
        call("Login()", sdk::Login);
        // This class never sets BillingClient.testPurchasesPaid, so this Pay's outcome follows
        // that static field's current value.
        call("Pay(\"gems_100\")", () -> sdk.Pay("gems_100"));
        call("Save(\"level=3;gold=120\")", () -> sdk.Save("level=3;gold=120".getBytes(StandardCharsets.UTF_8)));
        call("Load()", sdk::Load);
        call("RestorePurchases(\"inapp\")", () -> sdk.RestorePurchases("inapp"));
        call("Logout()", sdk::Logout);
    }

    private static void call(String call, Runnable sdkCall) {
        System.out.println("== GoogleSdk." + call);
        sdkCall.run();
    }
}
