/*
 * Plain data holder for one order record and its return counterpart. It keeps an int order id,
 * text fields for numbers, statuses, dates, names, amounts and currency, and a list of detail
 * rows. Every setter stores its argument and every getter returns it unchanged, with no validation
 * or conversion.
 */
package hdu.com.rmsearch.bean;

import java.util.List;

public class RecordsBean {
    private String autoAmount2;
    private String createDate;
    private String customerName;
    /**
     * Held by reference: the setter keeps the caller's list and the getter returns that same
     * object, so changes through either side show up in this record. It is null until set.
     */
    private List<OrderDetailsListBean> orderDetailsList;
    /**
     * This is the only primitive field, so an unset record reads 0 here while every other getter
     * returns null.
     */
    private int orderId;
    private String orderNumber;
    private String orderReturnId;
    private String orderStatus;
    /**
     * Amounts are kept as text, so any arithmetic or formatting happens in callers; a value that
     * isn't numeric is stored as is.
     */
    private String realityAmount2;
    private String returnOrderNumber;
    private String returnRealityAmount;
    /**
     * Return fields sit beside the order fields in the same record. Nothing here ties them
     * together or checks that a return id matches a return number.
     */
    private String returnStatus;
    private String valuationCurrency;

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getOrderId() {
        return this.orderId;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getOrderNumber() {
        return this.orderNumber;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderStatus() {
        return this.orderStatus;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getCreateDate() {
        return this.createDate;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerName() {
        return this.customerName;
    }

    public void setReturnRealityAmount(String returnRealityAmount) {
        this.returnRealityAmount = returnRealityAmount;
    }

    public String getReturnRealityAmount() {
        return this.returnRealityAmount;
    }

    public void setOrderReturnId(String orderReturnId) {
        this.orderReturnId = orderReturnId;
    }

    public String getOrderReturnId() {
        return this.orderReturnId;
    }

    public void setAutoAmount2(String autoAmount2) {
        this.autoAmount2 = autoAmount2;
    }

    public String getAutoAmount2() {
        return this.autoAmount2;
    }

    public void setReturnStatus(String returnStatus) {
        this.returnStatus = returnStatus;
    }

    public String getReturnStatus() {
        return this.returnStatus;
    }

    public void setReturnOrderNumber(String returnOrderNumber) {
        this.returnOrderNumber = returnOrderNumber;
    }

    public String getReturnOrderNumber() {
        return this.returnOrderNumber;
    }

    public void setRealityAmount2(String realityAmount2) {
        this.realityAmount2 = realityAmount2;
    }

    public String getRealityAmount2() {
        return this.realityAmount2;
    }

    public void setValuationCurrency(String valuationCurrency) {
        this.valuationCurrency = valuationCurrency;
    }

    public String getValuationCurrency() {
        return this.valuationCurrency;
    }

    public void setOrderDetailsList(List<OrderDetailsListBean> orderDetailsList) {
        this.orderDetailsList = orderDetailsList;
    }

    public List<OrderDetailsListBean> getOrderDetailsList() {
        return this.orderDetailsList;
    }
}
