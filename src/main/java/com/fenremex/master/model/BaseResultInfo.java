package com.fenremex.master.model;

import com.fenremex.master.model.entity.BaseResuInfo;

/**
 * Response envelope {code, msg}: BaseResuInfo with getters.
 */
public class BaseResultInfo extends BaseResuInfo {

    private static final long serialVersionUID = 1L;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
