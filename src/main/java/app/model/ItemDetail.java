/*
 * Plain mutable holder for one history entry, filled through its setters and read through its
 * getters; there is no getter for categoryId.
 */
package app.model;

/**
 * One VIP benefit history record (/Member/VipBenefits/History). recType 5 is a redeem with an
 * amount; totalPoint and amount hold the already formatted texts.
 */
public class ItemDetail {
    /**
     * Every field keeps its Java default (null text, zero number) until its setter runs, so a
     * reader must handle null text for any value the filler never set.
     */
    public String productName;
    public int quantity;
    public String totalPoint;
    public String createDate;
    public String status;
    public int recType;
    /**
     * Stays null unless setAmount is called; the type comment ties a value here to recType 5
     * redeem records.
     */
    public String amount;
    public int categoryId;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getTotalPoint() {
        return totalPoint;
    }

    public void setTotalPoint(String totalPoint) {
        this.totalPoint = totalPoint;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getRecType() {
        return recType;
    }

    public void setRecType(int recType) {
        this.recType = recType;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * With no matching getter, categoryId can only be read through the public field.
     */
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }
}
