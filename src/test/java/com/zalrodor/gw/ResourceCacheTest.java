/*
 * Checks how the app answers the web view's requests for game resources. Under the res/assets
 * path, the app serves a file bundled in its assets. Otherwise it downloads the file once from the
 * CDN server in stubs into a folder on external storage and serves later requests from that copy.
 * Requests for loginassets, another host or a path outside res/assets are left to the network, and
 * an mp3 is only looked up in the assets; none of these may leave anything in the cache. Each test
 * loads a URL into the stub view, which passes it to the app's resource client, and waits for the
 * app's log lines.
 */
package com.zalrodor.gw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Game resources: from the app's assets, else downloaded once from the CDN and served from disk. */
public class ResourceCacheTest extends GameTestSupport {
	/**
	 * Prefix of the resource URLs the app may serve itself; the URLs in the network test step
	 * outside it in host, path or folder.
	 */
	private static final String RES = "https://gameres.example/main/res/assets/";

	private static File cacheRoot() {
		return new File(Environment.getExternalStorageDirectory(), "com.brivolor.aligames");
	}

	/**
	 * Counts regular files anywhere below the cache root, and try closes the stream. Files.walk
	 * throws when the root is missing, so a zero count also requires the folder to exist.
	 */
	private static long cachedFiles() throws Exception {
		try (Stream<Path> files = Files.walk(cacheRoot().toPath())) {
			return files.filter(Files::isRegularFile).count();
		}
	}

	@Test
	public void pngIsDownloadedOnceThenServedFromDisk() throws Exception {
		started();
		// The cached copy lives in a subfolder named by the first two characters of its file name.
		File cached = new File(cacheRoot(), "08/08f71ef6cb7b6b2eb497bbce2f2daaac");
		host.webView().loadUrl(RES + "ui/button.png");
		awaitLog("zsd", "doLoadRes : download file 08/08f71ef6cb7b6b2eb497bbce2f2daaac stored.");
		// The stored bytes must equal the stub CDN server's file exactly.
		assertArrayEquals(Files.readAllBytes(new File("stubs/cdn/res/assets/ui/button.png").toPath()), Files.readAllBytes(cached.toPath()));
		// Lets the first load finish before the second request.
		Thread.sleep(300);
		host.webView().loadUrl(RES + "ui/button.png");
		awaitLog("h5game", "doLoadRes : downloaded 08/08f71ef6cb7b6b2eb497bbce2f2daaac");
		// Only one "stored." line means the second load was served from disk, not downloaded
		// again.
		assertEquals(1, count("zsd", "stored."));
	}

	@Test
	public void bundledResourceIsServedFromAssets() throws Exception {
		started();
		host.webView().loadUrl(RES + "ui/bundled.png");
		// A file bundled in the assets is served from there, with no download and nothing written
		// to the cache.
		awaitLog("h5game", "doLoadRes : cached 95/95bac9db45680809385b256c6f56ed92");
	}

	@Test
	public void otherRequestsGoToTheNetwork() throws Exception {
		started();
		String[] urls = {RES + "loginassets/logo.png", RES + "sound/bgm.mp3", "https://other.example/main/res/assets/a.png",
				"https://gameres.example/main/index.png"};
		for (String url : urls) {
			host.webView().loadUrl(url);
			awaitLog("h5game", "onPageLoadStopped url = FINISHED -> " + url);
		}
		// Of the four loads, only the mp3 reaches the asset lookup, and it is not found there.
		assertEquals("only the mp3 is looked up in the assets", 1, count("h5game", "doLoadRes : not found"));
		// Waits so that any late cache write would show up in the counts below.
		Thread.sleep(300);
		assertEquals(0, count("h5game", "doLoadRes : cached") + count("h5game", "doLoadRes : downloaded"));
		assertEquals(0, cachedFiles());
	}

	@Test
	public void pathTheCdnLacksLeavesNothingInTheCache() throws Exception {
		started();
		host.webView().loadUrl(RES + "ui/missing.png");
		// The stub CDN server answers 404, and the failed download shows as a logged
		// FileNotFoundException. Nothing, not even a partial file, may remain in the cache.
		await(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.throwable instanceof FileNotFoundException));
		assertEquals(0, cachedFiles());
	}
}
