/*
 * Result wrapper whose data payload is a list of master entries, alongside the code and message
 * read through BaseResultInfo.
 */
package com.fenremex.master.model;

import java.util.List;

public class BaseMastListInfo extends BaseResultInfo {

    private List<MasterInfo> data;

    private static final long serialVersionUID = 4406945234419921191L;

    public List<MasterInfo> getData() {
        return data;
    }

    public void setData(List<MasterInfo> data) {
        this.data = data;
    }
}
