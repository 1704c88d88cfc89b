/*
 * Tests AppInstaller.extract, which downloads a zip and unpacks it under a target folder, and
 * AppUninstaller's deletion of folders. Archives come from the test publisher server or from a
 * one-file server built in the test. extract reports through a listener that writes "success" or
 * "failure" into a one-element array, which the helper waits on.
 */
package com.taltavio.mcpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import publisher.PublisherServer;

@RunWith(RobolectricTestRunner.class)
public class AddOnFilesTest {
    private final File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "target");
    /**
     * A one-element array so that the anonymous listener can write the outcome for extract() to
     * read.
     */
    private final String[] result = {null};
    private final AppInstaller.OnExtractListener listener = new AppInstaller.OnExtractListener() {
        @Override
        public void onSuccess() { result[0] = "success"; }

        @Override
        public void onFailure() { result[0] = "failure"; }
    };

    private String extract(String url, boolean overwrite) throws Exception {
        // Cleared first so that waitUntil waits for this extraction and not a previous result.
        result[0] = null;
        // The target is passed as a path string ending in "/".
        AppInstaller.extract(RuntimeEnvironment.getApplication(), url, dir + "/", overwrite, listener);
        AppRun.waitUntil(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void extractKeepsExistingFilesUnlessAskedToOverwrite() throws Exception {
        PublisherServer.start();
        File kept = new File(dir, "games/com.mojang/resource_packs/babyplayer/manifest.json");
        assertTrue(kept.getParentFile().mkdirs());
        Files.writeString(kept.toPath(), "old");
        // Without overwrite, the existing manifest keeps "old" while files that were missing, such
        // as the behavior pack manifest, are still written.
        assertEquals("success", extract("http://localhost:8180/addon.zip", false));
        assertEquals("old", Files.readString(kept.toPath()));
        assertTrue(new File(dir, "games/com.mojang/behavior_packs/babyplayer/manifest.json").isFile());
        assertEquals("success", extract("http://localhost:8180/addon.zip", true));
        assertTrue(Files.readString(kept.toPath()).contains("Baby Player"));
    }

    /** Serves an archive of one file under the given name and extracts it with overwrite. */
    private String extractOne(String name) throws Exception {
        // The archive is built in memory with one entry named exactly as given, with no folder
        // entries before it.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(name));
            out.write("out".getBytes());
        }
        // Port 0 lets the system pick a free port, read back through getAddress for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // The declared length equals the zip's byte count, so the body is sent with a fixed
            // length.
            exchange.sendResponseHeaders(200, zip.size());
            try (OutputStream body = exchange.getResponseBody()) {
                zip.writeTo(body);
            }
        });
        server.start();
        try {
            return extract("http://localhost:" + server.getAddress().getPort() + "/one.zip", true);
        } finally {
            // Stopped with no delay in finally, so the port is released even when the extraction
            // fails.
            server.stop(0);
        }
    }

    @Test
    public void extractRefusesAnEntryOutsideTheTarget() throws Exception {
        // An entry named "../escape.txt" would resolve one level above the target; extraction
        // reports failure.
        assertEquals("failure", extractOne("../escape.txt"));
        // The file is also absent from the parent folder, so nothing was written before the
        // failure.
        assertFalse(new File(dir.getParentFile(), "escape.txt").exists());
    }

    @Test
    public void extractMakesTheFoldersThatTheArchiveDoesNotList() throws Exception {
        // The archive has no entries for pack or textures, so extraction has to create those
        // folders itself.
        assertEquals("success", extractOne("pack/textures/stone.png"));
        assertEquals("out", Files.readString(new File(dir, "pack/textures/stone.png").toPath()));
    }

    @Test
    public void uninstallDeletesFoldersRecursively() throws Exception {
        assertTrue(new File(dir, "pack/textures/blocks").mkdirs());
        assertTrue(new File(dir, "pack/textures/blocks/stone.png").createNewFile());
        assertTrue(new File(dir, "pack/manifest.json").createNewFile());
        assertTrue(new File(dir, "kept.txt").createNewFile());
        boolean[] done = {false};
        // Only the pack path is given; kept.txt, a sibling of it, must survive.
        AppUninstaller.uninstallAsync(new String[]{dir + "/pack"}, false, () -> done[0] = true);
        AppRun.waitUntil(() -> done[0]);
        assertFalse(new File(dir, "pack").exists());
        assertTrue(new File(dir, "kept.txt").exists());
    }
}
