/*
 * Result wrapper for one master's detail. Its data holds the master's own record under shifudetail
 * and a list of member entries under schemalist.
 */
package com.fenremex.master.model;

import java.util.List;

public class BaseMasterDetailInfo extends BaseResultInfo {
    private static final long serialVersionUID = 7237922861314025470L;
    private BaseMasterDetailDataInfo data;

    public BaseMasterDetailDataInfo getData() {
        return data;
    }

    public void setData(BaseMasterDetailDataInfo data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so every instance belongs to an enclosing BaseMasterDetailInfo.
     */
    public class BaseMasterDetailDataInfo {
        private MasterInfo shifudetail;
        private List<MasterMemberInfo> schemalist;

        public void setSchemalist(List<MasterMemberInfo> schemalist) {
            this.schemalist = schemalist;
        }

        public MasterInfo getShifudetail() {
            return shifudetail;
        }

        public void setShifudetail(MasterInfo shifudetail) {
            this.shifudetail = shifudetail;
        }

        public List<MasterMemberInfo> getSchemalist() {
            return schemalist;
        }
    }
}
