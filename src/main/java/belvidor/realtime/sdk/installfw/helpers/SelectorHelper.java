package belvidor.realtime.sdk.installfw.helpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Helper class for matching file paths against the patterns of file sets and selectors.
 * <p>
 * Pattern elements:
 * <ul>
 * <li>"*" matches zero or more characters within one path element.</li>
 * <li>"?" matches exactly one character within one path element.</li>
 * <li>"**" as a whole path element matches zero or more path elements.</li>
 * </ul>
 * Paths and patterns are split into elements at the platform file separator.
 */
public class SelectorHelper
{
    
    // ///////////// //
    // Member Fields //
    // ///////////// //
    
    private static SelectorHelper selector_helper = null;     /** Unique instance of the class (singleton) */
    
    
    // ////////////////// //
    // Constructors/Inits //
    // ////////////////// //
    
    protected SelectorHelper()
    {
    }
    
    
    // /////////////// //
    // Class Methods   //
    // /////////////// //
    
    /**
     * Returns the unique instance of this class (singleton).
     */
    public static SelectorHelper getInstance () {
        // Created on first call; every later call returns this same instance.
        if (selector_helper == null) {
            selector_helper = new SelectorHelper();
        }
        return selector_helper;
    }
    
    
    // ///////////////// //
    // Pattern Methods   //
    // ///////////////// //
    
    /**
     * Tells whether a string holds any wildcard ("*" or "?").
     * @param text the string to check.
     * @return true if the string holds a wildcard.
     */
    public boolean hasWildCards (String text)
    {
        // "**" also counts, since it holds '*'.
        return (text.indexOf('*') != -1) || (text.indexOf('?') != -1);
    }
    
    /**
     * Matches a whole path against a pattern, where "**" stands for any number of
     * path elements.
     * @param pattern the pattern to match against.
     * @param name the path to match.
     * @param case_sensitive whether the characters must match in case.
     * @return true if the whole path matches the pattern.
     */
    public boolean match (String pattern, String name, boolean case_sensitive)
    {
        // An absolute path never matches a relative pattern, nor the other way round.
        if (name.startsWith(File.separator) != pattern.startsWith(File.separator)) {
            return false;
        }
        
        // Empty elements are dropped, so "a//b" and "a/b/" match like "a/b".
        List<String> pattern_tokens = tokenizePath(pattern);
        List<String> name_tokens = tokenizePath(name);
        
        return matchTokens(pattern_tokens, 0, name_tokens, 0, case_sensitive);
    }
    
    /**
     * Tells whether the start of a path matches a pattern, that is whether the pattern
     * could match the path or something below it. For example "a/b" could be matched
     * by the pattern "a/&#42;&#42;/c" or "a/b/c", but not by "x/&#42;&#42;".
     * @param pattern the pattern to match against.
     * @param name the path to match.
     * @param case_sensitive whether the characters must match in case.
     * @return true if the path could lead to a match.
     */
    public boolean matchPatternStart (String pattern, String name, boolean case_sensitive)
    {
        if (name.startsWith(File.separator) != pattern.startsWith(File.separator)) {
            return false;
        }
        
        List<String> pattern_tokens = tokenizePath(pattern);
        List<String> name_tokens = tokenizePath(name);
        
        int pattern_index = 0;
        int name_index = 0;
        while (pattern_index < pattern_tokens.size() && name_index < name_tokens.size()) {
            String pattern_token = pattern_tokens.get(pattern_index);
            // From a "**" on, anything below may match.
            if (pattern_token.equals("**")) {
                return true;
            }
            if (!matchToken(pattern_token, name_tokens.get(name_index), case_sensitive)) {
                return false;
            }
            pattern_index++;
            name_index++;
        }
        
        // Every element of the path matched: the pattern may match it or something below it.
        // Elements of the path left over mean the pattern is too short to ever match.
        return name_index >= name_tokens.size();
    }
    
    /**
     * Removes whitespace characters from a string.
     * @param text the string to strip.
     * @return the string without any whitespace; null for null.
     */
    public String removeWhitespace (String text)
    {
        if (text == null) {
            return null;
        }
        
        StringBuffer buffer = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isWhitespace(c)) {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }
    
    /**
     * Returns the leading path elements of a pattern that hold no wildcards, joined by the
     * platform file separator. For example "a/b/&#42;.txt" gives "a/b", "&#42;&#42;/c"
     * gives "" and "a/b/c.txt" gives the whole pattern.
     * @param pattern the pattern to trim.
     * @return the part of the pattern before its first element with wildcards.
     */
    public String rtrimWildcards (String pattern)
    {
        List<String> tokens = tokenizePath(pattern);
        StringBuffer buffer = new StringBuffer();
        
        // Keeps the leading separator of an absolute pattern.
        if (pattern.startsWith(File.separator)) {
            buffer.append(File.separator);
        }
        
        for (int i = 0; i < tokens.size(); i++) {
            String token = tokens.get(i);
            if (hasWildCards(token)) {
                break;
            }
            // Adds a separator only between elements; the leading one was added above.
            if (i > 0) {
                buffer.append(File.separator);
            }
            buffer.append(token);
        }
        return buffer.toString();
    }
    
    /**
     * Splits a path into its elements at the platform file separator; empty elements
     * are dropped.
     * @param path the path to split.
     * @return the elements of the path.
     */
    public List<String> tokenizePath (String path)
    {
        List<String> tokens = new ArrayList<String>();
        // Splits only at File.separator. Where that is "\", "a/b" stays a single element.
        StringTokenizer tokenizer = new StringTokenizer(path, File.separator);
        while (tokenizer.hasMoreTokens()) {
            tokens.add(tokenizer.nextToken());
        }
        return tokens;
    }
    
    
    // ///////////////// //
    // Internal Methods  //
    // ///////////////// //
    
    /**
     * Matches path elements from the given positions on, where a "**" element stands for
     * zero or more path elements.
     */
    protected boolean matchTokens (List<String> pattern_tokens, int pattern_index,
                                   List<String> name_tokens, int name_index, boolean case_sensitive)
    {
        while (pattern_index < pattern_tokens.size()) {
            String pattern_token = pattern_tokens.get(pattern_index);
            
            if (pattern_token.equals("**")) {
                // Successive "**" elements act as one.
                while (pattern_index < pattern_tokens.size() && pattern_tokens.get(pattern_index).equals("**")) {
                    pattern_index++;
                }
                // A trailing "**" matches whatever is left.
                if (pattern_index == pattern_tokens.size()) {
                    return true;
                }
                // Try the rest of the pattern at every remaining position of the path.
                for (int i = name_index; i < name_tokens.size(); i++) {
                    // Each "**" recurses once per remaining path element, so patterns with several
                    // "**" cost more on deep paths.
                    if (matchTokens(pattern_tokens, pattern_index, name_tokens, i, case_sensitive)) {
                        return true;
                    }
                }
                return false;
            }
            
            if (name_index >= name_tokens.size()
             || !matchToken(pattern_token, name_tokens.get(name_index), case_sensitive)) {
                return false;
            }
            pattern_index++;
            name_index++;
        }
        
        // The pattern is used up: the path matches only if it is used up too.
        return name_index == name_tokens.size();
    }
    
    /**
     * Matches one path element against one pattern element holding "*" and "?" wildcards.
     */
    protected boolean matchToken (String pattern, String text, boolean case_sensitive)
    {
        int pattern_index = 0;
        int text_index = 0;
        int star_index = -1;     // position in the pattern of the last "*" seen
        int star_text_index = 0; // position in the text that the last "*" was tried up to
        
        // An empty text skips the loop, so it matches "" or "*" but not "?". Example: "*.txt"
        // against "a.txt" fails on '.' vs 'a'. The '*' then takes "a", and the rest matches.
        while (text_index < text.length()) {
            if (pattern_index < pattern.length()) {
                char p = pattern.charAt(pattern_index);
                if (p == '*') {
                    star_index = pattern_index++;
                    star_text_index = text_index;
                    continue;
                }
                // '?' matches any single character, including '*' or '?' in the text.
                if (p == '?' || equalChars(p, text.charAt(text_index), case_sensitive)) {
                    pattern_index++;
                    text_index++;
                    continue;
                }
            }
            // On a mismatch let the last "*" take one more character, if there was one.
            if (star_index == -1) {
                return false;
            }
            // Restarts right after the '*', with the '*' now covering one more character of the
            // text.
            pattern_index = star_index + 1;
            text_index = ++star_text_index;
        }
        
        // Only "*" may be left over in the pattern.
        while (pattern_index < pattern.length() && pattern.charAt(pattern_index) == '*') {
            pattern_index++;
        }
        return pattern_index == pattern.length();
    }
    
    /**
     * Compares two characters, ignoring case unless asked not to.
     */
    protected boolean equalChars (char a, char b, boolean case_sensitive)
    {
        if (a == b) {
            return true;
        }
        // Both upper and lower case are compared, as String.equalsIgnoreCase does, because some
        // characters agree in only one of the two cases.
        return !case_sensitive
            && (Character.toUpperCase(a) == Character.toUpperCase(b)
             || Character.toLowerCase(a) == Character.toLowerCase(b));
    }
}
