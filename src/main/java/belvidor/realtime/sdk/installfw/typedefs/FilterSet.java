package belvidor.realtime.sdk.installfw.typedefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.InstallException;

/**
 * A <code>FilterSet</code> is used for performing replacement of tokens by
 * values.
 * <p>
 * To represent replacable items in content use the following construct:
 * <p>
 * <code>
 * __{token_name}__
 * </code>
 * <p>
 * Replacements are performed by calling the <code>replaceAll()</code>
 * method.
 * <p>
 * The <code>FilterSet</code> can be made up of one or more <code>Filter</code>
 * objects.
 * <p>
 * The default token delimiting strings are "__". These can be overridden by
 * specifying different values for the attributes <code>starttoken</code> and
 * <code>endtoken</code>.
 *
 */
public class FilterSet extends ADataType {
    public static final String DEFAULT_START_TOKEN = "__";

    public static final String DEFAULT_END_TOKEN = "__";

    private String start_token = DEFAULT_START_TOKEN; /* the start token being checked */

    private String end_token = DEFAULT_END_TOKEN; /* the end token being checked */

    private List<String> parsed_tokens = null; /* a list of tokens being parsed */

    private boolean duplicate_token = false; // flag used to identify a
                                             // duplicate token

    private boolean recurse = true; /* flag used to identify if we have to recurse or not */

    private List<Filter> filters = new ArrayList<Filter>(); /* a list of filter objects */

    /**
     * Cached token-to-value map; addFilter resets it to null so it is rebuilt on the next lookup.
     */
    private Map<String, String> filter_map = null; /*
     * used to store the actual <tokenname,
     * token value> rep strings
     */

    /**
     *
     * @param filter The <code>Filter</code> object to add.
     */
    public void addFilter(Filter filter) {
        // A reference takes all its filters from the referenced set, so it may not have its own.
        if (this.isReference()) {
            throw new NoChildrenAllowedException();
        }
        filters.add(filter);
        filter_map = null;
    }

    /**
     * Returns the end token with properties replaced.
     *
     * @see FilterSet#DEFAULT_END_TOKEN
     */
    public String getEndToken() {
        if (isReference()) {
            return this.getReferenceObject().getEndToken();
        }
        return replaceProperties(this.end_token);
    }

    /**
     * Generates a mapping of filter token names to their values.
     */
    public Map<String, String> getFilterMap() {
        // Filters with the same token overwrite each other; the last one in the list wins.
        if (filter_map == null) {
            filter_map = new HashMap<String, String>(getFilters().size());

            Iterator<Filter> filter_iter = getFilters().iterator();
            while (filter_iter.hasNext()) {
                Filter filter = filter_iter.next();
                filter_map.put(filter.getToken(), filter.getValue());

            }
        }
        return filter_map;
    }

    /**
     * Returns the start token with properties replaced.
     *
     * @see FilterSet#DEFAULT_START_TOKEN
     */
    public String getStartToken() {
        if (isReference()) {
            return this.getReferenceObject().getStartToken();
        }
        return replaceProperties(this.start_token);
    }

    /**
     * Answers the question: Are there any filter objects specified?
     */
    public boolean hasFilters() {
        return getFilters().size() > 0;
    }

    public boolean isRecurse() {
        return recurse;
    }

    /**
     * Replaces the filter tokens with their values.
     * <p>
     * The replaced content is equivalent to the unfiltered content with all instances of each filter token replaced with its corresponding value.
     * <p>
     * If the recurse attribute is enabled, any token found in the replacement value will also be replaced.
     *
     * @param content The content to replace into.
     */
    public String replaceAll(String content) {
        // The loop-detection chain is reset for each top-level call so a previous call's state
        // does not leak into this one.
        parsed_tokens = null;

        // recursive replace into the tokens
        return replaceTokens(content);
    }

    /**
     * Sets the end word replacement token for the filterset.
     */
    public void setEndToken(String end_token) {
        // is reference check
        if (this.isReference()) {
            throw new TooManyAttributesException();
        }

        // The argument is tested, so an empty end token is rejected.
        if ((end_token == null) || end_token.equals("")) {
            throw new InstallException(this, "Attribute \"endtoken\" may not be empty.", 1);
        }
        this.end_token = end_token;
    }

    /**
     * Sets the recurse status of the <code>FilterSet</code>.
     * <p>
     * By default this is set on.
     */
    public void setRecurse(boolean recurse) {
        this.recurse = recurse;
    }

    /**
     * Sets the start word replacement token for the filterset.
     */
    public void setStartToken(String start_token) {
        // is reference check
        if (this.isReference()) {
            throw new TooManyAttributesException();
        }

        // The argument is tested, as in setEndToken.
        if ((start_token == null) || start_token.equals("")) {
            throw new InstallException(this, "Attribute \"starttoken\" may not be empty.", 1);
        }
        this.start_token = start_token;
    }

    protected List<Filter> getFilters() {
        if (this.isReference()) {
            return this.getReferenceObject().getFilters();
        }
        return filters;
    }

    protected FilterSet getReferenceObject() {
        return (FilterSet) this.getCheckedReferenceObject(FilterSet.class, "filterset");
    }

    /**
     * Performs a recursive search through the all of the tokens specified in the content and replaces them with their respective values.
     *
     * @param content The string where the tokens are to be found.
     *
     * @return the content of the string with tokens replaced
     */
    protected String replaceTokens(String content) {
        String local_start_token = getStartToken();
        String local_end_token = getEndToken();

        // Content without a start token is returned untouched, and the filter map is never built.
        int next_token_index = content.indexOf(local_start_token);
        if (next_token_index == -1) {
            return content;
        } else {
            Map<String, String> local_filter_map = getFilterMap();
            // cycle through the map
            try {
                StringBuffer buffer = new StringBuffer();
                int last_index = 0;
                String current_token = null;
                String current_value = null;

                do {
                    // get the real and rep tokens.
                    int end_token_index = content.indexOf(local_end_token, next_token_index
                            + local_start_token.length() + 1);

                    if (end_token_index == -1) {
                        // no further tokens - the rest of the content is
                        // appended as is.
                        break;
                    }

                    // extract the token and its content
                    current_token = content.substring((next_token_index + local_start_token.length()),
                            end_token_index);

                    // append content located BEFORE the specified token
                    buffer.append(content.substring(last_index, next_token_index));

                    // An unknown token emits only the start token and resumes just after it, so
                    // the old end token can begin the next match.
                    if (local_filter_map.containsKey(current_token)) {
                        // could be a potential token replacement, check
                        // the filter map.
                        current_value = local_filter_map.get(current_token);

                        // check for any further tokens within the value
                        // to replace (recursive search)
                        if (this.recurse && !current_value.equals(current_token)) {
                            current_value = replaceTokens(current_value, current_token);
                        }

                        // a token has been found in the filter, therefore
                        // replace it.
                        log("Replacing token \"" + local_start_token + current_token + local_end_token + "\" -> \""
                                + current_value, 4);

                        // appent the value into the buffer
                        buffer.append(current_value);

                        // calculate a new next word index.
                        last_index = (next_token_index + local_start_token.length() + current_token.length() + local_end_token
                                .length());
                    } else {
                        // token not found in the filter map therefore...
                        // set
                        // last_index to point after the start token.
                        buffer.append(local_start_token);

                        // set the last index pointer
                        last_index = (next_token_index + local_start_token.length());
                    }
                } while ((next_token_index = content.indexOf(local_start_token, last_index)) > -1);

                // append any left over strings into the buffer
                buffer.append(content.substring(last_index));

                return buffer.toString();
            } catch (StringIndexOutOfBoundsException e) {
                // nothing to replace for the content.
                return content;
            }
        }
    }

    /**
     * Recursively replaces the contents of a specified token.
     * <p>
     * This method makes up part of the recursive operation.
     *
     * @param content The content being replaced.
     * @param token_name The name of the parent element.
     * @return the content of the string with tokens replaced
     */
    protected String replaceTokens(String content, String token_name) {
        String local_start_token = getStartToken();
        String local_end_token = getEndToken();
        if (this.parsed_tokens == null) {
            this.parsed_tokens = new ArrayList<String>();
        }

        String temp_replace = null;

        // Meeting a token already in the chain means a cycle. It is logged once, and the bare name
        // is returned instead of recursing.
        if (this.parsed_tokens.contains(token_name) && !duplicate_token) {
            duplicate_token = true;

            // infinite loop check
            log("Infinite loop found in token \"" + local_start_token + token_name + local_end_token
                    + "\" called from token.", 2);

            return token_name;
        } else {
            // recursively search for tokens

            // mark the token name as parsed!
            parsed_tokens.add(token_name);

            temp_replace = replaceTokens(content);

            // When the value is fully resolved and no cycle was seen, this token is taken off the
            // chain.
            if ((temp_replace.indexOf(local_start_token) == -1) && !duplicate_token) {
                // no further tokens in the replacement and no duplicate token
                // found.
                duplicate_token = false;
                this.parsed_tokens.remove(token_name);
            } else if (duplicate_token && (this.parsed_tokens.size() > 0)) {
                // a loop was found; unwind the chain of parsed tokens.
                //
                // each method call removes the corresponding token from
                // the list. Once the list is empty, the original token
                // is returned.
                temp_replace = this.parsed_tokens.remove(this.parsed_tokens.size() - 1);

                if (this.parsed_tokens.size() == 0) {
                    // ie. it is time to leave this method.
                    temp_replace = (local_start_token + temp_replace + local_end_token);
                    duplicate_token = false;
                }
            } else {
                // found further tokens in the replacement value. Time to
                // recursively make another pass across it...
                this.parsed_tokens.remove(token_name);

            }
        }
        return temp_replace;
    }

    /**
     * Defines a replace filter to be performed.
     */
    public static class Filter extends AComponent {
        private String token = null; /* the token name */

        private String value = null; /* the value to replace */

        /**
         * The name of the token being replaced.
         * This excludes the start token and end token definitions.
         */
        public String getToken() {
            return replaceProperties(this.token);
        }

        /**
         * The value to replace the token with.
         */
        public String getValue() {
            return replaceProperties(this.value);
        }

        /**
         * Sets the name of the token to replace.
         */
        public void setToken(String token) {
            this.token = token;
        }

        /**
         * Sets the value to replace the token.
         */
        public void setValue(String value) {
            this.value = value;
        }
    }
}
