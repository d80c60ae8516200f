package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;

import com.telnodex.taiqiu.unityToAndroid;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The start: plays the Unity host's part under Robolectric and prints what Unity received.
// mvn test -Dtest=UnityExample
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    @Test
    public void run() {
        UnityPlayerActivity activity = UnityPlayerActivityTest.launch();
        print("start");
        unityToAndroid.showPrivicePrompt();
        print("unityToAndroid.showPrivicePrompt()");
        unityToAndroid.AskShopPrice();
        print("unityToAndroid.AskShopPrice()");
        unityToAndroid.ShakePhone();
        // ShakePhone's effect is read from the shadow Vibrator rather than through print, so any
        // Unity message it sent would appear under the next call's heading.
        System.out.println("unityToAndroid.ShakePhone(): vibrated "
                + shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds() + " ms");
        unityToAndroid.showVideo();
        print("unityToAndroid.showVideo()");
        activity.starPurchaseFlow("com.eightball.60", "Shop", "OnBuy");
        print("activity.starPurchaseFlow(\"com.eightball.60\", \"Shop\", \"OnBuy\")");
    }

    // Runs the main looper for a second, then prints what Unity received since the last call.
    static void print(String call) {
        // It runs a full second rather than a plain idle, so the rewarded-video reload, which the
        // tests see a second after showVideo, is also reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println(call + ":");
        UnityPlayerActivityTest.unity().forEach(message -> System.out.println("  Unity got " + message));
    }
}
