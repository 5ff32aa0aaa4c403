// Stand-in for the Baidu Map SDK's SearchResult, written for this project: the error code that the
// stand-in searches set on their answers.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO { NO_ERROR, RESULT_NOT_FOUND }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
