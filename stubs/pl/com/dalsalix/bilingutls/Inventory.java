package pl.com.dalsalix.bilingutls;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the billing inventory: the purchases owned, by product id (none from the stand-in helper).
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public boolean hasPurchase(String sku) { return purchases.containsKey(sku); }
    public Purchase getPurchase(String sku) { return purchases.get(sku); }
}
