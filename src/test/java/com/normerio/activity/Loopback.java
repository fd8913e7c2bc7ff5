/*
 * A loopback HTTP server for tests and a wait for its effects. serve hands every path to one
 * handler on a cached thread pool, and reply answers and closes the exchange. Because those
 * replies run off the main thread, await keeps draining the main looper until their UI results
 * arrive.
 */
package com.normerio.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** A loopback HTTP server for the tests, and a wait for what its replies do on the main looper. */
class Loopback {
	static HttpServer serve(int port, HttpHandler handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", handler);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		// A length of -1 tells HttpServer that no body follows, since 0 would mean a chunked body
		// of open length.
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** Runs the main looper until done holds, for ten seconds at most. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// 500 rounds of 20 ms make the ten seconds, and the assert after the loop fails the test
		// if done never held.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
