/*
 * Checks the JSONObject wrapper. For an absent key or a JSON null, the getters throw
 * CheckedNullPointerException, while the opt getters fall back to an empty string, zero or null.
 * getInt reads a numeric string. The second test shows that arrays and objects reached through
 * getters are live views, so edits made through them appear in the parent's toString.
 */
package lib.common.model.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import lib.common.entity.CheckedNullPointerException;

import org.junit.Test;

public class JSONObjectTest {

    @Test
    public void missingAndNullKeysThrowOnGetAndFallBackOnOpt() {
        JSONObject json = new JSONObject("{\"a\":null,\"n\":\"7\",\"list\":[{\"id\":1}]}");
        // A key holding JSON null and a key that is absent must behave the same way on every
        // getter.
        for (String key : new String[] {"a", "b"}) {
            try {
                json.getString(key);
                fail(key);
            } catch (CheckedNullPointerException expected) {
            }
            assertEquals("", json.optString(key));
            assertEquals(0, json.optInt(key));
            assertNull(json.optJSONObject(key));
        }
        assertEquals(7, json.getInt("n"));
    }

    @Test
    public void nestedValuesAreViewsOfTheSameData() {
        JSONObject json = new JSONObject("{\"list\":[{\"id\":1}]}");
        // Neither change is stored back explicitly; the expected text shows both reached the
        // parent through the returned views.
        json.getJSONArray("list").getJSONObject(0).put("id", 2);
        json.getJSONArray("list").put(new JSONObject().put("id", 3));
        assertEquals("{\"list\":[{\"id\":2},{\"id\":3}]}", json.toString());
    }
}
