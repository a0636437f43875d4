// Stand-in for the Baidu search SDK's suggestion result (not the real SDK).
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

public class SuggestionResult extends SearchResult {
}
