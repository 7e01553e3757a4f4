package lib.common.model;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A chain of rules for a piece of text, such as user input. match applies the rules in the order
 * they were added and stops at the first one the text violates, calling that rule's listener.
 */
public class StringMatcher {

    /**
     * Told when the text violates the rule it was added with.
     */
    public interface OnViolationListener {
        void onViolate();
    }

    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");
    private static final Pattern CHINESE_CHARS = Pattern.compile("[\\u4e00-\\u9fa5]+");
    private static final Pattern WHITESPACE = Pattern.compile("\\s");
    private static final Pattern INTEGER = Pattern.compile("[+-]?\\d+");
    private static final Pattern UNSIGNED_INTEGER = Pattern.compile("\\d+");

    private abstract static class Rule {
        private OnViolationListener listener;

        Rule(OnViolationListener listener) {
            this.listener = listener;
        }

        abstract boolean accept(String text);
    }

    private List<Rule> rules = new ArrayList<Rule>();

    /**
     * Returns true when the text passes every rule. Otherwise the listener of the first rule it
     * violates is called and false is returned.
     */
    public boolean match(String text) {
        for (Rule rule : rules) {
            if (!rule.accept(text)) {
                rule.listener.onViolate();
                return false;
            }
        }
        return true;
    }

    /**
     * The text is a mainland China mobile number: 11 digits starting with 13 to 19.
     */
    public StringMatcher mobile(OnViolationListener listener) {
        return add(new PatternRule(MOBILE, false, true, listener));
    }

    /**
     * The text matches the regular expression: as a whole, or when partial is true, anywhere in
     * it.
     */
    public StringMatcher regularExpression(String regex, boolean partial, OnViolationListener listener) {
        return add(new PatternRule(Pattern.compile(regex), partial, true, listener));
    }

    /**
     * The text consists of Chinese characters, or when partial is true, contains one. With
     * expected false the rule is reversed: chineseChars(false, true, ...) forbids any Chinese
     * character.
     */
    public StringMatcher chineseChars(boolean expected, boolean partial, OnViolationListener listener) {
        return add(new PatternRule(CHINESE_CHARS, partial, expected, listener));
    }

    /**
     * The text contains no whitespace; with trim true, leading and trailing whitespace is allowed.
     */
    public StringMatcher noWhitespace(final boolean trim, OnViolationListener listener) {
        return add(new Rule(listener) {
            @Override
            boolean accept(String text) {
                return !WHITESPACE.matcher(trim ? text.trim() : text).find();
            }
        });
    }

    /**
     * The text is a decimal integer, without a sign when unsigned is true. With trim true, leading
     * and trailing whitespace is ignored.
     */
    public StringMatcher integer(final boolean unsigned, final boolean trim, OnViolationListener listener) {
        return add(new Rule(listener) {
            @Override
            boolean accept(String text) {
                return (unsigned ? UNSIGNED_INTEGER : INTEGER).matcher(trim ? text.trim() : text).matches();
            }
        });
    }

    /**
     * The text has min to max characters, both included.
     */
    public StringMatcher length(final int min, final int max, OnViolationListener listener) {
        return add(new Rule(listener) {
            @Override
            boolean accept(String text) {
                return text.length() >= min && text.length() <= max;
            }
        });
    }

    private StringMatcher add(Rule rule) {
        rules.add(rule);
        return this;
    }

    private static class PatternRule extends Rule {
        private Pattern pattern;
        private boolean partial;
        private boolean expected;

        PatternRule(Pattern pattern, boolean partial, boolean expected, OnViolationListener listener) {
            super(listener);
            this.pattern = pattern;
            this.partial = partial;
            this.expected = expected;
        }

        @Override
        boolean accept(String text) {
            Matcher matcher = pattern.matcher(text);
            return (partial ? matcher.find() : matcher.matches()) == expected;
        }
    }
}
