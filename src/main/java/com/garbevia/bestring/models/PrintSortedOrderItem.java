/*
 * Pairs an order item with the timestamp at which it was added, so that a list of these can be
 * sorted by when each item was added.
 */
package com.garbevia.bestring.models;

public class PrintSortedOrderItem implements Comparable<PrintSortedOrderItem> {
    private Long addingTimestamp;
    private OrderItem orderItem;

    public Long getAddingTimestamp() {
        return addingTimestamp;
    }

    public void setAddingTimestamp(Long addingTimestamp) {
        this.addingTimestamp = addingTimestamp;
    }

    public OrderItem getOrderItem() {
        return orderItem;
    }

    public void setOrderItem(OrderItem orderItem) {
        this.orderItem = orderItem;
    }

    /**
     * Sorts ascending by timestamp. Both timestamps must be non-null, or the Long comparison
     * throws NullPointerException.
     */
    @Override
    public int compareTo(PrintSortedOrderItem anotherItem) {
        return addingTimestamp.compareTo(anotherItem.getAddingTimestamp());
    }
}
