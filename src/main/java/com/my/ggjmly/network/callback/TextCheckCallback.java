/*
 * SensitiveTextChecker also sends a failure status here, with an empty list and the error message
 * as realBad.
 */
package com.my.ggjmly.network.callback;

import java.util.List;

/** Result of a text check: code 0 = the text may be used; otherwise the words found and the first of them. */
public interface TextCheckCallback {
    void onResult(int code, List<String> wordFilters, String realBad);
}
