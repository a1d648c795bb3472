/*
 * Unit-tests two static helpers of HttpPostUtil through a recording IApi. buildBody turns the
 * api's keys and values into the JSON body that is posted. deliver hands a server answer to
 * onResponse, together with a flag saying whether its result_code counts as success.
 */
package com.brarovex.familand_android.utility.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brarovex.familand_android.utility.api.IApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The body that HttpPostUtil posts, and which answers count as success. */
@RunWith(RobolectricTestRunner.class)
public class HttpPostUtilTest {

    /**
     * Returns exactly the arrays it was built with and keeps the last onResponse arguments. A test
     * can therefore check both the body built from it and what deliver passed back. success stays
     * null until the first response.
     */
    private static final class Api implements IApi<Object> {
        final String[] key;
        final Object[] value;
        final String[] arrayKey;
        final String[] arrayNodeKey;
        String response;
        Boolean success;

        Api(String[] key, Object[] value, String[] arrayKey, String[] arrayNodeKey) {
            this.key = key;
            this.value = value;
            this.arrayKey = arrayKey;
            this.arrayNodeKey = arrayNodeKey;
        }

        public String getPostRequestKey() {
            return "test";
        }

        public String[] getKey() {
            return key;
        }

        public String[] getArrayKey() {
            return arrayKey;
        }

        public String[] getArrayNodeKey() {
            return arrayNodeKey;
        }

        public Object[] getValue() {
            return value;
        }

        public void onResponse(String response, boolean success) {
            this.response = response;
            this.success = success;
        }

        public void onNetworkError(int errorCode) {
        }
    }

    @Test
    public void bodyHasPlainValuesFlatArraysNoNullsAndZippedArrays() throws Exception {
        // Values line up with keys by index: uuid gets "box", ids gets the array, and gone gets
        // null, which the expected body leaves out. The two values after the keys are zipped index
        // by index with arrayNodeKey under settings. This gives {channel_no:32,status:0} and then
        // {channel_no:33,status:1}.
        Api api = new Api(new String[]{"uuid", "ids", "gone"},
                new Object[]{"box", new Object[]{"a", "b"}, null, new Object[]{"32", "33"}, new Object[]{"0", "1"}},
                new String[]{"settings"}, new String[]{"channel_no", "status"});

        JSONObject body = HttpPostUtil.buildBody(api);

        assertEquals("{\"uuid\":\"box\",\"ids\":[\"a\",\"b\"],\"settings\":[{\"channel_no\":\"32\",\"status\":\"0\"},"
                + "{\"channel_no\":\"33\",\"status\":\"1\"}]}", body.toString());
    }

    @Test
    public void successCodesPassTheWholeAnswerOthersOnlyTheirCode() throws Exception {
        Api api = new Api(new String[0], new Object[0], new String[0], new String[0]);

        // With 00000, the response is the text of the whole answer, so video_id can be parsed back
        // out of it.
        HttpPostUtil.deliver(api, new JSONObject("{\"result_code\":\"00000\",\"video_id\":\"v1\"}"));
        assertTrue(api.success);
        assertEquals("v1", new JSONObject(api.response).getString("video_id"));

        // 00002 also counts as success, even though the answer carries only an empty channel_list.
        HttpPostUtil.deliver(api, new JSONObject("{\"result_code\":\"00002\",\"channel_list\":[]}"));
        assertTrue(api.success);

        // A failing code sets success to false, and the response is only the code, not the answer.
        HttpPostUtil.deliver(api, new JSONObject("{\"result_code\":\"05009\"}"));
        assertFalse(api.success);
        assertEquals("05009", api.response);
    }
}
