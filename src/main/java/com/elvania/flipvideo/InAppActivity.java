/*
 * Runs a one-item in-app purchase screen for the SKU_UPGRADE item. onCreate styles the window,
 * builds an IabHelper and starts its asynchronous setup. When setup succeeds, the inventory query
 * runs, and its listener either reports that the item is already owned or starts the purchase
 * flow. The purchase result comes back through onActivityResult, which has to hand it to mHelper
 * before mPurchaseFinishedListener can fire. Each outcome is shown in a dialog whose OK button
 * finishes the activity, and AdsFlag's in-app purchase value records ownership.
 */
package com.elvania.flipvideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.elvania.flipvideo.firebase.AdsFlag;
import com.elvania.flipvideo.util.IabHelper;
import com.elvania.flipvideo.util.IabResult;
import com.elvania.flipvideo.util.Inventory;
import com.elvania.flipvideo.util.Purchase;

public class InAppActivity extends Activity {

    static final String TAG = "";
    IabHelper mHelper;
    static final String SKU_UPGRADE = "flipvideo001";

    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 111;

    String base64EncodedPublicKey = "";

    boolean mIsAlreadyPurchased = false;

    /**
     * Runs after setup succeeds. When the SKU is already owned, the message depends on the stored
     * AdsFlag value: true gives the purchase-success text and false gives the restored text. The
     * flag is then set to true in both cases. When the SKU is not owned, the purchase flow starts
     * instead.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mHelper == null) return;

            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            mIsAlreadyPurchased = inventory.hasPurchase(SKU_UPGRADE);

            if (mIsAlreadyPurchased) {
                if (AdsFlag.getInAppPurchage(InAppActivity.this))
                    complain(getString(R.string.successfully_purchage_text));
                else
                    complain(getString(R.string.successfully_restored_purchage_text));
                AdsFlag.setInAppPurchage(InAppActivity.this, true);
            } else {
                upgradeAlert();
            }
        }
    };

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // onDestroy nulls mHelper, so a result that arrives after the screen is gone is
            // dropped here.
            if (mHelper == null) return;

            if (result.isFailure()) {
                // 7: item already owned
                if (result.getResponse() == 7) {
                    // When the item is already owned but AdsFlag does not yet record it, no dialog
                    // opens, so nothing finishes the activity.
                    if (AdsFlag.getInAppPurchage(InAppActivity.this))
                        complain(getString(R.string.successfully_purchage_text));
                } else {
                    complain(getString(R.string.error_purchage_text));
                }
                return;
            }

            // A successful purchase of any other SKU is ignored, and no dialog is shown.
            if (purchase.getSku().equals(SKU_UPGRADE)) {
                AdsFlag.setInAppPurchage(InAppActivity.this, true);
                purchaseAlert();
            }
        }
    };

    // The developer payload is not checked; every purchase is accepted.
    boolean verifyDeveloperPayload(Purchase p) {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature must come before setContentView, and Android throws otherwise.
        // Together with the flags, this gives an untitled full-screen window that keeps the
        // display on.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_in_app);

        base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        // Taps outside the window do not close it, so the user leaves only through a dialog's OK
        // button.
        setFinishOnTouchOutside(false);
        setFinishOnTouchOutside(false);
        WindowManager.LayoutParams params = getWindow().getAttributes();  //Get Current Layout Attributes
        // The window spans the full width but is only as tall as the layout needs.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    complain(getString(R.string.problem_inapp_billing_text) + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                mHelper.queryInventoryAsync(mGotInventoryListener);

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (mHelper == null) return;
        // A true return means the helper took the result. Only results it does not take reach the
        // superclass.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Nulling mHelper after dispose makes any later setup, inventory or purchase callback
        // return at its first check.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    /**
     * complain only forwards to alert.
     */
    void complain(String message) {
        alert(message);
    }

    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        // The dialog ignores back, so OK is the only exit, and it always finishes the activity.
        bld.setCancelable(false);
        bld.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        bld.create().show();
    }

    public void upgradeAlert() {
        // RC_REQUEST tags the purchase screen's result, so onActivityResult can pass it to
        // mHelper.
        mHelper.launchPurchaseFlow(this, SKU_UPGRADE,
                RC_REQUEST, mPurchaseFinishedListener, null);
    }

    /**
     * Has the same exit as alert, but adds the app icon and always shows the fixed success text.
     */
    public void purchaseAlert() {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setIcon(R.drawable.ic_launcher);
        bld.setMessage(getString(R.string.successfully_purchage_text));
        bld.setCancelable(false);
        bld.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        bld.create().show();
    }

}
