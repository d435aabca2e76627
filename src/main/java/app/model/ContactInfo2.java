/*
 * Holds one contact's id, name, address, phone and email, set and read through plain accessors
 * with no checks or conversion.
 */
package app.model;

public class ContactInfo2 {
    public int id;
    public String address;
    public String phone;
    public String email;
    public String name;

    /**
     * Leaves every field at its default, null for the strings and 0 for id, until the setters run.
     */
    public ContactInfo2() {

    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return this.address;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
