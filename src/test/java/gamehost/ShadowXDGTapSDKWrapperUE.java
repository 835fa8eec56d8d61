package gamehost;

import com.xd.XDGTapSDKWrapperUE;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's side of XDGTapSDKWrapperUE's natives: the dynamic properties it answers with, set
 * by the test. Its other natives stay unanswered, so a call to one fails the test.
 */
@Implements(XDGTapSDKWrapperUE.class)
public class ShadowXDGTapSDKWrapperUE {

    /** The JSON the engine answers onGetDynamicProperties with. */
    public static volatile String dynamicProperties;

    @Implementation
    protected static String onGetDynamicProperties() {
        return dynamicProperties;
    }
}
