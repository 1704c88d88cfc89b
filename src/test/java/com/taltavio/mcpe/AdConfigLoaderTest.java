/*
 * Tests AdConfigLoader's pick of a string by locale, and loading the config from the local test
 * publisher server in waiting mode.
 */
package com.taltavio.mcpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import publisher.PublisherServer;

@RunWith(RobolectricTestRunner.class)
public class AdConfigLoaderTest {
    @Test
    public void localizedStringTakesTheFullLocaleThenTheLanguageThenTheDefault() throws Exception {
        // The default locale is JVM-wide, so it is saved and restored in finally.
        Locale saved = Locale.getDefault();
        Locale.setDefault(new Locale("es", "ES"));
        try {
            JSONObject json = new JSONObject("{es_ES: 'a', es: 'b', default: 'c'}");
            assertEquals("a", AdConfigLoader.getLocalizedString(json));
            json.remove("es_ES");
            assertEquals("b", AdConfigLoader.getLocalizedString(json));
            json.remove("es");
            assertEquals("c", AdConfigLoader.getLocalizedString(json));
            json.remove("default");
            // With no locale, language or default key left, the result is an empty string, not
            // null and not an exception.
            assertEquals("", AdConfigLoader.getLocalizedString(json));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void loadFromUrlWaitsForTheResultWhenAsked() throws Exception {
        PublisherServer.start();
        AdConfigLoader loader = new AdConfigLoader();
        boolean[] loaded = {false};
        // With the last argument true, the result is read right after the call returns, yet the
        // callback has not run until the main looper is driven by waitUntil.
        loader.loadFromUrl(new URL("http://localhost:8180/config.json"), () -> loaded[0] = true, true);
        assertEquals("Taltavio", loader.getResult().getJSONObject(0).getString("developerId"));
        assertFalse(loaded[0]);
        AppRun.waitUntil(() -> loaded[0]);
    }
}
