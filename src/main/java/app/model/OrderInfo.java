/*
 * Mutable holder with a no-argument constructor and one setter per field. The meaning of each
 * field comes from the mapping in the type comment, not from its name, so code reading a row must
 * follow that mapping.
 */
package app.model;

/**
 * Plain holder for one wallet transaction row. TransactionHistoryFragment fills it from
 * /Wallet/GetWalletTrxHistory: count=Id, status=TrxDate, code=TrxName, amount=TrxType,
 * quantity=ExtTrxId, price=Amount, remark=Remark, name=AmountShow, ticketNo=IconImgUrl.
 */
public class OrderInfo {

    /**
     * count and quantity have setters but no getters, so those two are read through the public
     * fields.
     */
    public int count;
    public String status;
    public String code;
    public int amount;
    public int quantity;
    /**
     * A float, so an amount such as 0.1 is held only approximately.
     */
    public float price;
    public String remark;
    public String name;
    public String ticketNo;

    public OrderInfo() {}

    public void setCount(int count) {
        this.count = count;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getPrice() {
        return price;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setTicketNo(String ticketNo) {
        this.ticketNo = ticketNo;
    }

    public String getTicketNo() {
        return ticketNo;
    }
}
