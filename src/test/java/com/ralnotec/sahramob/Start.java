package com.ralnotec.sahramob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;

/**
 * The app's start in its host, here Robolectric: the school service's stand-in with the sample data, the app
 * pointed at it, Login opened through the manifest's launch Intent as the phone does, and a picture of the
 * screen saved as target/login.png. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static Process standIn;

    /** Starts stubs/SchoolService.java on a free port with stubs/data and sends the app's HTTP through it. */
    static void startStandIn() throws Exception {
        if (standIn != null) return;
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/SchoolService.java", String.valueOf(port), "stubs/data").redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::destroy));
        System.out.println(new BufferedReader(new InputStreamReader(standIn.getInputStream())).readLine());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("http.keepAlive", "false"); // each request goes to the proxy set at its time
    }

    /** Opens the activity that the manifest's launch Intent names, as the phone's launcher does. */
    static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Opens the activity that an Intent names. */
    static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> screen =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        startStandIn();
        View screen = launch().getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (OutputStream png = new FileOutputStream("target/login.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
