/*
 * Checks that getUrlParameter percent-decodes values, keeps the first value of a repeated key (s1,
 * not s2), and maps a key without '=' to an empty string.
 */
package de.evrovel.deliveryinformation.helper;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlHelperTest {

    @Test
    public void readsTheLoginCallbackParameters() {
        HashMap<String, String> parameters =
                UrlHelper.getUrlParameter("deliveryinformation://login-callback?code=a%20b&state=s1&state=s2&lang");

        assertEquals(Map.of("code", "a b", "state", "s1", "lang", ""), parameters);
    }
}
