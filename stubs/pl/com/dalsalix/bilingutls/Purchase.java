package pl.com.dalsalix.bilingutls;

/**
 * Stand-in for a billing purchase: its product id and the payload given at launch.
 */
public class Purchase {
    private final String sku;
    private final String developerPayload;

    public Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() { return sku; }
    public String getDeveloperPayload() { return developerPayload; }
}
