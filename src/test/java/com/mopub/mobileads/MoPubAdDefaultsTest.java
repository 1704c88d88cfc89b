/*
 * Checks MoPubAdDefaults both with a real MoPubView, which has a controller, and with an ad whose
 * controller is null. The tests cover fallback values, pass-through of extras, withholding of user
 * data keywords without consent, the size sent on load, and the rejection of null parameters.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;

import com.mopub.common.MoPub;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoPubAdDefaultsTest {
    private final MoPubView view = new MoPubView(RuntimeEnvironment.getApplication());
    /**
     * Has no controller, so every default takes its no-controller branch; the size is given only
     * because MoPubAd asks for it.
     */
    private final MoPubAd detached = new MoPubAd() {
        @Override
        public AdViewController getAdViewController() {
            return null;
        }

        @Override
        public Point resolveAdSize() {
            return new Point(1, 1);
        }
    };

    @Test
    public void withoutAControllerGettersGiveDefaultsAndCallsDoNothing() {
        MoPubAdDefaults.$default$setAdUnitId(detached, "unit");
        MoPubAdDefaults.$default$loadAd(detached);
        assertNull(MoPubAdDefaults.$default$getAdUnitId(detached));
        assertEquals(0, MoPubAdDefaults.$default$getAdWidth(detached));
        assertFalse(MoPubAdDefaults.$default$loadFailUrl(detached, MoPubErrorCode.MISSING_AD_UNIT_ID));
        Map<?, ?> extras = MoPubAdDefaults.$default$getLocalExtras(detached);
        assertTrue(extras.isEmpty());
        // Each call builds a new empty map, so two calls never give the same instance.
        assertNotSame(extras, MoPubAdDefaults.$default$getLocalExtras(detached));
    }

    @Test
    public void localExtrasAreTheControllersOnceSet() {
        assertTrue(MoPubAdDefaults.$default$getLocalExtras(view).isEmpty());
        Map<String, Object> extras = new TreeMap<>();
        MoPubAdDefaults.$default$setLocalExtras(view, extras);
        // Once set, the controller's own map is returned, not a copy and not a new default.
        assertSame(extras, MoPubAdDefaults.$default$getLocalExtras(view));
    }

    @Test
    public void userDataKeywordsAreWithheldWithoutConsent() {
        MoPubAdDefaults.$default$setUserDataKeywords(view, "age:30");
        assertEquals("age:30", MoPubAdDefaults.$default$getUserDataKeywords(view));
        // Consent is static MoPub state, so it is put back in finally to keep later tests from
        // seeing it withheld.
        MoPub.setPersonalInformationAllowed(false);
        try {
            assertNull(MoPubAdDefaults.$default$getUserDataKeywords(view));
        } finally {
            MoPub.setPersonalInformationAllowed(true);
        }
    }

    @Test
    public void loadAdRequestsTheResolvedSize() {
        view.setAdUnitId("unit");
        view.loadAd();
        // loadAd passes the resolved size to the controller before loading, so the reported height
        // equals that size's y.
        assertEquals(view.resolveAdSize().y, MoPubAdDefaults.$default$getAdHeight(view));
        // The ad view is added on the main looper, so it must be idled before the child count is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, view.getChildCount());
    }

    @Test
    public void nullParametersAreRefused() {
        assertThrows(NullPointerException.class, () -> MoPubAdDefaults.$default$setAdUnitId(view, null));
    }
}
