/*
 * Walks a phone user through the replacement server. user/sms prints the code to standard output;
 * registration with a wrong code is refused and with the right one succeeds. The test then logs
 * in, sets a nick and reads the profile. Output is captured by swapping System.out only around the
 * sms call.
 */
package replacement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class UserApiTest {

    @Test
    public void registersWithThePrintedSmsCodeThenLogsIn() throws Exception {
        ServerCalls server = new ServerCalls();
        try {
            String phone = "13800138000";
            PrintStream out = System.out;
            ByteArrayOutputStream printed = new ByteArrayOutputStream();
            // The buffer replaces System.out just for the sms call and is restored in finally, so
            // later output prints normally even if the call throws.
            System.setOut(new PrintStream(printed, true));
            try {
                server.data("", "user/sms", "username", phone, "type", 1);
            } finally {
                System.setOut(out);
            }
            // The code is read from a printed line "SMS to <phone>: " followed by six digits; on
            // failure the message shows everything captured.
            Matcher sms = Pattern.compile("SMS to " + phone + ": (\\d{6})").matcher(printed.toString());
            assertTrue(printed.toString(), sms.find());
            String code = sms.group(1);
            // The wrong code always differs from the real one: "000000", unless that is the real
            // code, then "111111".
            String wrong = code.equals("000000") ? "111111" : "000000";
            // A wrong SMS code answers 312.
            assertEquals("312", Store.text(server.call("", "user/register", Store.row("type", 1, "username", phone,
                    "password", "e14fcd72fc01736928c70c08a0328de5", "sms", wrong)).get("ret_code")));

            Map<String, Object> account = server.data("", "user/register", "type", 1, "username", phone,
                    "password", "e14fcd72fc01736928c70c08a0328de5", "sms", code);
            Map<String, Object> login = server.data("", "user/login", "type", 1, "username", phone,
                    "password", "e14fcd72fc01736928c70c08a0328de5");
            // is_first reads "1" at the first login and "0" in the profile read after user/set.
            assertEquals("1", login.get("is_first"));
            String session = (String) login.get("session_id");
            server.data(session, "user/set", "nick", "Striker");
            Map<String, Object> profile = server.data(session, "user/profile");
            assertEquals(account.get("u_id"), profile.get("u_id"));
            assertEquals("Striker", profile.get("nick"));
            assertEquals("0", profile.get("is_first"));
            // A wrong password answers 322.
            assertEquals("322", Store.text(server.call("", "user/login", Store.row("type", 1, "username", phone,
                    "password", "wrong")).get("ret_code")));
        } finally {
            server.stop();
        }
    }
}
