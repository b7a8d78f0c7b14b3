package hdu.com.rmsearch.bean;

/**
 * One line of an order as the order lists return it (Gson). Numbers are kept as text and parsed
 * with BigDecimal by the adapters.
 */
public class OrderDetailsListBean {
    private String amount;
    private String customerUseName;
    private String quantity;
    private String unitPrice;

    public String getAmount() {
        return this.amount;
    }

    public String getCustomerUseName() {
        return this.customerUseName;
    }

    public String getQuantity() {
        return this.quantity;
    }

    public String getUnitPrice() {
        return this.unitPrice;
    }
}
