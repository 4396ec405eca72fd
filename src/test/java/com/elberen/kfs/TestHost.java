/*
 * Shared Robolectric helpers: media() answers every ShadowMediaPlayer data source with the same
 * media info, idle and until drive the main looper (until with real sleeps so background threads
 * get to run), and serve starts a local HttpServer whose address url() builds. Nothing is kept
 * between calls, and each returned server runs until its caller stops it.
 */
package com.elberen.kfs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The tests' host setup: media for MediaPlayer, the Robolectric clock, a served config. */
public class TestHost {

    /** Every sound of the app plays for an hour (so looping players stay cheap). */
    public static void media() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // 3600000 ms is the hour; the zero is the preparation delay, so prepare completes
                // without waiting.
                return new ShadowMediaPlayer.MediaInfo(3600000, 0);
            }
        });
    }

    /** Advances the main looper's clock and runs what is due. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until condition holds, giving background work real time (10 s at most). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // Checked before each 20 ms sleep and idle: 500 rounds make the 10 s cap, and an already
        // true condition never sleeps.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Serves body at http://localhost:PORT/config.json on a free port; stop it when done. */
    public static HttpServer serve(String body) throws Exception {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/config.json", exchange -> {
            // A positive length fixes Content-Length; an empty body gives 0, which this API takes
            // as chunked.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server) {
        return "http://localhost:" + server.getAddress().getPort() + "/config.json";
    }
}
