/*
 * Holds the base host and "/main" prefix that ApiAction builds its endpoints from, plus its log
 * tag.
 */
package com.fenremex.master.business.action;

public class BaseAction {

    protected static final String TAG = "ApiAction";

    protected static final String BASEURL = "https://main.decor-app.example";
    protected static final String MAIN_URL = BASEURL + "/main";


}
