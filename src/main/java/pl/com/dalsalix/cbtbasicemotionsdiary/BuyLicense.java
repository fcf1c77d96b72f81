/*
 * Runs the licence purchase screen. onCreate checks the network and the store package, then gets
 * the shared billing helper; on first creation it sets the helper up, queries the inventory and
 * consumes any owned product, then shows the buy dialog. Picking a product starts the purchase
 * flow with a fresh random payload. A successful purchase whose payload matches extends the stored
 * grace end time, marks a licence as bought, and is then consumed. The exits that go through
 * exitToMain dispose the helper, open the main screen and finish; the two dialog flags survive
 * recreation through the saved state bundle.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Toast;

import app.common.DateUtils;
import app.common.NextViewIdActivity;
import app.settings.SettingsBase;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.com.dalsalix.bilingutls.EmotionsDiaryIabHelper;
import pl.com.dalsalix.bilingutls.IabHelper;
import pl.com.dalsalix.bilingutls.IabResult;
import pl.com.dalsalix.bilingutls.Inventory;
import pl.com.dalsalix.bilingutls.Purchase;

public class BuyLicense extends NextViewIdActivity implements ProVersionDialog.ProVersionDialogListener{

    /**
     * Keeps the buy dialog so that showInfoDialog can dismiss it when an info dialog replaces it.
     */
    private ProVersionDialog infoDialog;

    /**
     * These flags stop each dialog from being shown twice, for example when onCreate runs again
     * after a rotation; they are restored from the saved state.
     */
    private boolean informDialogShown              = false;
    private boolean buyDialogShown                 = false;

    private EmotionsDiaryIabHelper iabHelper;
    /**
     * Random token made on each purchase launch and checked against the payload returned with the
     * purchase.
     */
    private String developerPayload;
    private final SecureRandom payloadRandom = new SecureRandom();

    private IabHelper.QueryInventoryFinishedListener queryInventoryListener =
            new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result,
                                                     Inventory inventory) {

                    // A failed query shows the info dialog and skips consumption, so owned
                    // products stay unconsumed.
                    if (result.isFailure())
                    {
                        // handle error
                        showInfoDialog(getString(R.string.infopro_title3),
                                getString(R.string.infopro_message9));
                        return;
                    }

                    consumeAllPurchases (inventory);
                }
            };
    /**
     * Gathers the inventory's purchases for every product id the licence manager lists and
     * consumes them with no listener, which lets the same products be bought again. A null
     * inventory gives an empty list.
     */
    private void consumeAllPurchases (Inventory inventory)
    {
        List<Purchase> all = new ArrayList<Purchase>();
        for (String productId: licenceManager.productIds)
        {
            if (inventory != null && inventory.hasPurchase(productId))
                all.add (inventory.getPurchase(productId));
        }

        iabHelper.consumeAsync(all, null);
    }

    private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener =
            new IabHelper.OnIabPurchaseFinishedListener() {
                public void onIabPurchaseFinished(IabResult result,
                                                  Purchase purchase)
                {
                    // A purchase counts only if the result succeeds, a purchase object exists, and
                    // its payload equals the one made in onProductSelected.
                    if (result.isSuccess() && purchase != null && isPayloadValid(purchase))
                    {
                        String productId = purchase.getSku();
                        // Products with no expiry entry skip the time extension but are still
                        // consumed below.
                        if (licenceManager.productExpiry.containsKey(productId))
                        {
                            // New end = grace left + now + product expiry, so unused time carries
                            // over; for example, 100 left and an expiry of 1000 give now + 1100.
                            // The alert flag is reset so the licence alert can show again for the
                            // new period.
                            prefsEditor.putLong("pl.com.dalsalix.cbtbasicemotionsdiary_END_OF_GRACE_TIME",
                                    getGraceTimeLeft()
                                            + DateUtils.getUnixTimeNow()
                                            + licenceManager.productExpiry.get(productId));
                            prefsEditor.putBoolean("pl.com.dalsalix.cbtbasicemotionsdiary_ALREADY_SHOWN_ALERT_ABOUT_LICENCE", false);
                            prefsEditor.putBoolean("pl.com.dalsalix.cbtbasicemotionsdiary_ALREADY_BOUGHT_SOME_LICENCE", true);
                            // commit writes synchronously, so the values are stored before the
                            // consume callback leaves the screen.
                            prefsEditor.commit();
                        }

                        // The flow continues in consumeFinishedListener, which shows the thank-you
                        // toast and leaves the screen.
                        iabHelper.consumeAsync(purchase, consumeFinishedListener);
                    }
                    else
                    {
                        // Handle error
                        if (    result.getResponse() != -1005 // user cancelled
                                )
                        {
                            Toast.makeText(getBaseContext(),
                                    getString(R.string.infopro_message8),
                                    Toast.LENGTH_LONG).show();
                        }
                        exitToMain();
                    }
                }
            };

    private IabHelper.OnConsumeFinishedListener consumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                // Runs whatever the consume result is; the toast and the exit do not look at
                // result.
                public void onConsumeFinished(Purchase purchase, IabResult result) {

                    Toast.makeText(getBaseContext(),
                            getString(R.string.infopro_title4) + " " + getString(R.string.infopro_message10),
                            Toast.LENGTH_LONG).show();

                    exitToMain();
                }
            };

    /**
     * Disposes the shared helper first, which clears its singleton so the next BuyLicense sets it
     * up again. It then starts the main screen and finishes this one.
     */
    private void exitToMain()
    {
        if (iabHelper != null)
        {
            iabHelper.dispose();
        }

        Intent intent = new Intent(this, screens.getMain());
        startActivity (intent);
        this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        finish();
    }

    /**
     * Not cancelable, so the user has to answer it. It uses type 1, while showInfoDialog uses type
     * 0 under the same fragment tag.
     */
    private void showBuyDialog(String title, String note)
    {
        if (!buyDialogShown)
        {
            buyDialogShown = true;
            infoDialog = ProVersionDialog.newInstance();
            infoDialog.setCancelable(false);
            infoDialog.setTitle(title);
            infoDialog.setNote(note);
            infoDialog.setType(1);
            infoDialog.show(getFragmentManager(), "INFO_PRO_VERSION");
        }
    }

    /**
     * When the buy dialog is up it is dismissed, so a setup or query error is shown on its own.
     */
    private void showInfoDialog(String title, String note)
    {
        if (!informDialogShown)
        {
            informDialogShown = true;
            ProVersionDialog dialog = ProVersionDialog.newInstance();
            dialog.setCancelable(false);
            dialog.setTitle(title);
            dialog.setNote(note);
            dialog.setType(0);
            dialog.show(getFragmentManager(), "INFO_PRO_VERSION");

            if (buyDialogShown && infoDialog != null)
            {
                infoDialog.dismiss();
            }
        }
    }

    /**
     * Clamps at zero: with no stored end, the default 0 minus now is negative and gives 0, while
     * an end of now + 50 gives 50.
     */
    protected long getGraceTimeLeft ()
    {
        long time = prefs.getLong ("pl.com.dalsalix.cbtbasicemotionsdiary_END_OF_GRACE_TIME", 0)
                - DateUtils.getUnixTimeNow();
        return time > 0 ? time : 0;
    }

    /**
     * Scans the installed applications for an exact package name match and returns false when none
     * matches.
     */
    public boolean isAppInstalled(String uri) {
        PackageManager pm = getPackageManager();
        boolean installed = false;

        List <ApplicationInfo> list = pm.getInstalledApplications(0);
        Iterator <ApplicationInfo> i = list.iterator();
        while (i.hasNext()) {
            ApplicationInfo app = (ApplicationInfo) i.next();
            if ((app.packageName.equals (uri))) {
                installed = true;
                break;
            }
        }
        return installed;
    }

    /**
     * Compares the payload returned with the purchase to the token kept in developerPayload.
     */
    boolean isPayloadValid (Purchase purchase)
    {
        return (purchase.getDeveloperPayload().equals(developerPayload));
    }

    /**
     * Called from the dialog: a selection launches the purchase flow for the chosen sku, and a
     * refusal leaves the screen.
     */
    @Override
    public void onProductSelected(boolean selected, String sku) {

        if (selected)
        {
            // Masks off the sign bit so the value is never negative, then writes it in base 36,
            // which gives at most 13 characters from 0-9 and a-z.
            developerPayload = Long.toString(payloadRandom.nextLong() & Long.MAX_VALUE, 36);
            iabHelper.launchPurchaseFlow(this, sku, licenceManager.dumpVersion,
                    purchaseFinishedListener, developerPayload);
        }
        else
            exitToMain();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Pass on the activity result to the helper for handling
        if (!iabHelper.handleActivityResult(requestCode,
                resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back is ignored, so the screen is left only through the dialogs' paths.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy);

        // buy pro version
        Intent intent = null;
        String message = "";
        String title = "";
        if (isNetworkAvailable())
        {
            if (isAppInstalled("com.android.vending"))
            {
                // The public key is stored transformed; SettingsBase.xorTransform restores it
                // before the helper is built.
                String base64Pk = SettingsBase.xorTransform(licenceManager.encodedPayload, licenceManager.defaultMode);

                iabHelper = EmotionsDiaryIabHelper.getInstance(this, base64Pk);
                iabHelper.enableDebugLogging(false);

                // Setup and the inventory query run only when this call built the helper; a reused
                // instance skips both.
                if (EmotionsDiaryIabHelper.whenCreated() == EmotionsDiaryIabHelper.CREATED.now)
                    iabHelper.startSetup(new
                                                 IabHelper.OnIabSetupFinishedListener() {
                                                     public void onIabSetupFinished(IabResult result)
                                                     {
                                                         if (result.isFailure()) {
                                                             showInfoDialog(getString(R.string.infopro_title2),
                                                                     getString(R.string.infopro_message6));
                                                             return;
                                                         }

                                                         // The inventory is queried only after setup
                                                         // succeeds.
                                                         iabHelper.queryInventoryAsync (queryInventoryListener);
                                                     }
                                                 }

                );

                // After recreation the flags come back, so showBuyDialog below does nothing if the
                // dialog was already shown; the title and message then stay empty.
                if (savedInstanceState != null) {
                    buyDialogShown = savedInstanceState.getBoolean("IS_BUY_DIALOG_VISIBLE");
                    informDialogShown = savedInstanceState.getBoolean("IS_INFORM_DIALOG_VISIBLE");
                } else {

                    intent = getIntent();
                    if (intent != null) {
                        title = intent.getStringExtra("pl.com.dalsalix.cbtbasicemotionsdiary_BUY_TITLE");
                        // Missing or empty extras fall back to the default online title and
                        // message.
                        if (title == null || title.length() == 0)
                            title = getString(R.string.infopro_title);

                        message = intent
                                .getStringExtra("pl.com.dalsalix.cbtbasicemotionsdiary_BUY_MESSAGE");
                        if (message == null || message.length() == 0)
                            message = getString(R.string.infopro_message1);
                    }
                }

                showBuyDialog(title, message);
            }
            else
                showInfoDialog(getString(R.string.infopro_title2),
                        getString(R.string.infopro_message6));
        }
        else
        {
            // With no network, billing is never set up; the info dialog shows the offline texts
            // unless the intent supplies its own.
            message = "";
            title = "";

            intent = getIntent();
            if (intent != null) {
                title = intent.getStringExtra("pl.com.dalsalix.cbtbasicemotionsdiary_BUY_TITLE");
                if (title == null || title.length() == 0)
                    title = getString(R.string.infopro_title5);

                message = intent
                        .getStringExtra("pl.com.dalsalix.cbtbasicemotionsdiary_BUY_MESSAGE");
                if (message == null || message.length() == 0)
                    message = getString(R.string.infopro_message11);
            }

            showInfoDialog(title, message);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Saves both dialog flags so onCreate can restore them.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("IS_INFORM_DIALOG_VISIBLE", informDialogShown);
        outState.putBoolean("IS_BUY_DIALOG_VISIBLE", buyDialogShown);
    }
}
