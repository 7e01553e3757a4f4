/*
 * Tests StringMatcher rule chains. Each rule gets a listener that appends its name, and check()
 * runs every input through match and appends "ok" on success. The result is a space-separated
 * trace with one entry per input in input order. Each failing input adds one rule name, and for
 * inputs breaking more than one rule the expected name is the one listed earlier in the chain.
 */
package lib.common.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringMatcherTest {

    private final StringBuilder violations = new StringBuilder();

    private StringMatcher.OnViolationListener mark(final String rule) {
        return new StringMatcher.OnViolationListener() {
            @Override
            public void onViolate() {
                violations.append(rule).append(' ');
            }
        };
    }

    /**
     * The buffer is reset per call, so each trace covers only this call's inputs.
     */
    private String check(StringMatcher matcher, String... inputs) {
        violations.setLength(0);
        for (String input : inputs) {
            if (matcher.match(input)) {
                violations.append("ok ");
            }
        }
        return violations.toString().trim();
    }

    @Test
    public void loginRules() {
        // LoginHelper's password rules, in its order: no Chinese, 6 to 16 characters, no spaces.
        StringMatcher password = new StringMatcher().chineseChars(false, true, mark("chinese"))
                .length(6, 16, mark("length")).noWhitespace(false, mark("space"));
        // The 7-character input with a space passes length and fails only the space rule; the
        // empty and 17-digit inputs fail length; the input with Chinese characters fails the
        // Chinese rule.
        assertEquals("ok chinese length length space",
                check(password, "abc123", "abc密码12", "", "12345678901234567", "abc 123"));
        // Only the 11-digit number starting with 13 passes; the 10-digit, 12-digit and 12-prefixed
        // inputs each fail.
        assertEquals("ok mobile mobile mobile",
                check(new StringMatcher().mobile(mark("mobile")), "13812345678", "1381234567", "12812345678", "138123456789"));
        assertEquals("ok sms sms",
                check(new StringMatcher().regularExpression("\\d{6}", false, mark("sms")), "123456", "1234567", "12345a"));
    }

    @Test
    public void integerAndLengthRules() {
        // RecordDataActivity's score and JoinTeamActivity's join password.
        StringMatcher score = new StringMatcher().integer(true, true, mark("integer")).length(1, 2, mark("length"));
        // "0" and "12" pass; "-1" and "1a" fail the integer rule; "123" is an integer but longer
        // than 2.
        assertEquals("ok ok integer integer length", check(score, "0", "12", "-1", "1a", "123"));
        StringMatcher join = new StringMatcher().integer(true, false, mark("integer")).length(6, 6, mark("length"));
        // A leading zero is accepted; the leading space and the empty string fail the integer
        // rule; "12345" passes it but is shorter than 6.
        assertEquals("ok integer integer length", check(join, "012345", " 12345", "", "12345"));
    }
}
