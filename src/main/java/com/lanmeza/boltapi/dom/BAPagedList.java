package com.lanmeza.boltapi.dom;

import java.util.List;

/**
 * One page of a longer list: the items, where the page starts, its size and the total count. In
 * BML the items are read with the path "&lt;list&gt;.items".
 */
public class BAPagedList<T> implements BASerializable {

    private static final long serialVersionUID = -1877623514409151402L;

    private List<T> items;
    private Integer offset;
    private Integer limit;
    private Integer total;

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public Integer getOffset() {
        return offset;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

}
