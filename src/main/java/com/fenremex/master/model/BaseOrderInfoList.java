/*
 * Result wrapper whose data groups orders into two lists, zxlist and tjlist, each holding
 * OrderInfo entries.
 */
package com.fenremex.master.model;

import java.io.Serializable;
import java.util.List;

public class BaseOrderInfoList extends BaseResultInfo {
    private static final long serialVersionUID = -4436606674408162940L;
    private OrderInfoList data;

    public OrderInfoList getData() {
        return data;
    }

    public void setData(OrderInfoList data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so each instance keeps a reference to its enclosing
     * BaseOrderInfoList; its own serialVersionUID fixes the version of its serialized form.
     */
    public class OrderInfoList implements Serializable {
        private static final long serialVersionUID = 6305313735277157948L;
        private List<OrderInfo> zxlist, tjlist;

        public List<OrderInfo> getZxlist() {
            return zxlist;
        }

        public void setZxlist(List<OrderInfo> zxlist) {
            this.zxlist = zxlist;
        }

        public List<OrderInfo> getTjlist() {
            return tjlist;
        }

        public void setTjlist(List<OrderInfo> tjlist) {
            this.tjlist = tjlist;
        }
    }
}
