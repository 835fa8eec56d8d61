/*
 * Checks TapCommonUE's two helpers under Robolectric. isPad is judged against a phone-sized screen
 * configuration and then a tablet-sized one, and each configuration is applied before a fresh
 * GameActivity is built. jsonToMap is checked to read a flat object and to give back an equal map
 * after a pass through mapToJson.
 */
package com.tds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.epicgames.ue4.GameActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TapCommonUETest {

    @Test
    public void tellsPadsFromPhonesAndConvertsJson() {
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-normal-xhdpi");
        assertFalse(TapCommonUE.isPad(Robolectric.buildActivity(GameActivity.class).setup().get()));
        // The qualifiers must be set before buildActivity so that the new activity's resources see
        // the 800x1280dp xlarge screen rather than the phone screen set above.
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp-xlarge-mdpi");
        assertTrue(TapCommonUE.isPad(Robolectric.buildActivity(GameActivity.class).setup().get()));

        Map<?, ?> map = TapCommonUE.jsonToMap("{\"name\":\"hero\",\"level\":3}");
        assertEquals("hero", map.get("name"));
        assertEquals(map, TapCommonUE.jsonToMap(TapCommonUE.mapToJson(map)));
    }
}
