package com.torlevex.ucs;

import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;

/**
 * The local replacement for what the app fetches from Facebook's Graph service: serves a folder on
 * loopback, a request path being a file path in it and the query ignored. {@code GET /me/friends}
 * answers {@code <folder>/me/friends} (JSON with {@code data[].name} and {@code data[].id}),
 * {@code GET /<id>/picture} answers {@code <folder>/<id>/picture} (an image); a missing file is 404.
 */
public final class Graph {
	private Graph() {
	}

	/** Serves the folder on a free loopback port and points the app's Graph address setting at it. */
	public static HttpServer serve(File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> answer(folder, exchange));
		server.start();
		String address = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("facebook_graph_address", address).commit();
		return server;
	}

	private static void answer(File folder, HttpExchange exchange) throws IOException {
		File file = new File(folder, exchange.getRequestURI().getPath());
		boolean found = file.isFile();
		byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
		exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
