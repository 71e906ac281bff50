/*
 * Response wrapping a list of MasterInfo. The list field is package-private, so outside code uses
 * getData and setData.
 */
package com.fenremex.master.model.entity;

import java.util.List;

public class MasterList extends BaseResuInfo {

    List<MasterInfo> data;

    @Override
    public List<MasterInfo> getData() {
        return data;
    }

    public void setData(List<MasterInfo> data) {
        this.data = data;
    }

}
