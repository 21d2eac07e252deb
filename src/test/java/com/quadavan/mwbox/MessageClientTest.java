/*
 * Passes a pushed JSON payload straight to the MessageClient_ singleton's onTextMessage, then
 * checks the unread counters it stores through SharedPrefUtils, one per status under the uid set
 * here.
 */
package com.quadavan.mwbox;

import com.quadavan.library.BaseApplication;
import com.quadavan.library.util.SharedPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The unread-message badge counts: a pushed type-101 notice counts under message_<uid>_<status>; other types don't count. */
@RunWith(RobolectricTestRunner.class)
public class MessageClientTest {

    @Test
    public void type101NoticesCountPerStatus() throws Exception {
        BaseApplication.APP_UID = "10001";
        MessageClient client = MessageClient_.getInstance_(BaseApplication.app);
        // Each custom field is a JSON string inside the JSON: three type-101 notices (two with
        // status 1, one with status 2) and one type-5 notice with status 1.
        client.onTextMessage(BaseApplication.app, "{\"code\":\"message\",\"msgList\":["
                + "{\"content\":\"a\",\"custom\":\"{\\\"type\\\":101,\\\"status\\\":1}\"},"
                + "{\"content\":\"b\",\"custom\":\"{\\\"type\\\":101,\\\"status\\\":1}\"},"
                + "{\"content\":\"c\",\"custom\":\"{\\\"type\\\":101,\\\"status\\\":2}\"},"
                + "{\"content\":\"d\",\"custom\":\"{\\\"type\\\":5,\\\"status\\\":1}\"}]}");
        // The two counters are polled until they sum to 3 before their exact values are checked.
        Stubs.waitUntil(() -> (int) SharedPrefUtils.get("message_10001_1", 0) + (int) SharedPrefUtils.get("message_10001_2", 0) >= 3);
        // Two, not three: the type-5 notice, also status 1, must not be counted.
        assertEquals(2, (int) SharedPrefUtils.get("message_10001_1", 0));
        assertEquals(1, (int) SharedPrefUtils.get("message_10001_2", 0));
    }
}
