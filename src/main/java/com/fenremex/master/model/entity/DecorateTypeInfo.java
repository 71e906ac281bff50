/*
 * Holds a reply listing DecorateType entries. The same class carries both the decoration-style
 * list and the house-type list, and the override narrows getData to List<DecorateType>.
 */
package com.fenremex.master.model.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Decoration styles or house types (/order/selzxStyle, /order/selzxType).
 */
public class DecorateTypeInfo extends BaseResuInfo {

    private List<DecorateType> data;

    @Override
    public List<DecorateType> getData() {
        return data;
    }

    public void setData(List<DecorateType> data) {
        this.data = data;
    }

    public static class DecorateType implements Serializable {

        /**
         * Every entry has id, name and field as text with setters, all null until set.
         */
        private String id;
        private String name;
        private String field;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getField() {
            return field;
        }

        public void setField(String field) {
            this.field = field;
        }
    }
}
