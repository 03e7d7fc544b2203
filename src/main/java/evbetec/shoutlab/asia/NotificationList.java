package evbetec.shoutlab.asia;

/**
 * One of the user's requests: the blood group's image resource and the request's fields.
 */
public class NotificationList {
    private int image;
    private String name, hospital, quantity, status;

    public NotificationList(int image, String name, String hospital, String quantity, String status) {
        this.image = image;
        this.name = name;
        this.hospital = hospital;
        this.quantity = quantity;
        this.status = status;
    }

    public int getImage() { return image; }

    public String getName() { return name; }

    public String getHospital() { return hospital; }

    public String getQuantity() { return quantity; }

    public String getStatus() { return status; }
}
