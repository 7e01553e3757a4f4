/*
 * Checks two utilities. StringUtil.encrypt returns a lowercase hex digest, accepting charset and
 * algorithm names in either case. ReflectionUtil.initStaticStringFields sets each public static
 * String field of a class to that field's own name.
 */
package lib.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilTest {

    /**
     * The fields start null; their expected values come only from initStaticStringFields, whatever
     * their naming style.
     */
    public static class Table {
        public static String user_id;
        public static String NAME;
    }

    @Test
    public void encryptGivesLowerCaseHexDigest() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtil.encrypt("abc", "UTF-8", "MD5"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtil.encrypt("abc", "utf-8", "md5"));
    }

    @Test
    public void staticStringFieldsGetTheirNames() {
        ReflectionUtil.initStaticStringFields(Table.class);
        assertEquals("user_id", Table.user_id);
        assertEquals("NAME", Table.NAME);
    }
}
