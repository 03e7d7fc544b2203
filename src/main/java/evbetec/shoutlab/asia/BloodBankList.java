package evbetec.shoutlab.asia;

/**
 * One blood bank of the server's list. The call button dials mobile; contact is shown.
 */
public class BloodBankList {
    private String name, address, contact, mobile;

    public BloodBankList(String name, String address, String contact, String mobile) {
        this.name = name;
        this.address = address;
        this.contact = contact;
        this.mobile = mobile;
    }

    public String getName() { return name; }

    public String getAddress() { return address; }

    public String getContact() { return contact; }

    public String getCall_button_contact() { return mobile; }
}
