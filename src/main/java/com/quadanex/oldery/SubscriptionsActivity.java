/*
 * Offers three subscription lengths plus a "not now" choice. Each subscription option starts the
 * billing purchase flow for its own SKU through the static state held in `Billing`, and then calls
 * `Billing.initInApp`. The "not now" option instead opens a dialog that can send the user to this
 * app's store page to rate it.
 */
package com.quadanex.oldery;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class SubscriptionsActivity extends AppCompatActivity {
    /**
     * The four tappable options, bound and given listeners once in `onCreate`.
     */
    private OlderyLinearLayout subs6mesesOldryLinearLayout;
    private OlderyLinearLayout subs3mesesOldryLinearLayout;
    private OlderyLinearLayout subs1mesesOldryLinearLayout;
    private OlderyLinearLayout ahoraNOOldryLinearLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriptions);

        subs6mesesOldryLinearLayout = findViewById(R.id.subs6mesesOldryLinearLayout);
        subs6mesesOldryLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three options use request code 10001 and an empty payload; only the SKU
                // argument tells the purchases apart. Any exception thrown while launching,
                // including one from an unset `Billing.mHelper`, is caught and printed.
                try {
                    Billing.mHelper.launchPurchaseFlow(SubscriptionsActivity.this, Billing.SKU_LICENSE_6MES, 10001,
                            Billing.mPurchaseFinishedListener, "");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Runs after every tap, whether or not the launch above threw.
                Billing.initInApp(getBaseContext());
            }
        });

        // Same flow as the six-month option, with the three-month SKU.
        subs3mesesOldryLinearLayout = findViewById(R.id.subs3mesesOldryLinearLayout);
        subs3mesesOldryLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Billing.mHelper.launchPurchaseFlow(SubscriptionsActivity.this, Billing.SKU_LICENSE_3MES, 10001,
                            Billing.mPurchaseFinishedListener, "");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Billing.initInApp(getBaseContext());
            }
        });

        // Same flow again, with the one-month SKU.
        subs1mesesOldryLinearLayout = findViewById(R.id.subs1mesesOldryLinearLayout);
        subs1mesesOldryLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Billing.mHelper.launchPurchaseFlow(SubscriptionsActivity.this, Billing.SKU_LICENSE_1MES, 10001,
                            Billing.mPurchaseFinishedListener, "");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Billing.initInApp(getBaseContext());
            }
        });

        ahoraNOOldryLinearLayout = findViewById(R.id.ahoraNOOldryLinearLayout);
        ahoraNOOldryLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Yes" tries to open the store listing; "not now" only closes the dialog.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SubscriptionsActivity.this);

                alertDialogBuilder.setTitle(R.string.rate_and_comment);
                alertDialogBuilder
                        .setMessage(R.string.Google_Play)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                try {
                                    String url = "market://details?id=" + getBaseContext().getPackageName();
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    // Starting an activity from a non-Activity context such as the
                                    // base context needs `FLAG_ACTIVITY_NEW_TASK`; otherwise the
                                    // framework throws.
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getBaseContext().startActivity(i);
                                } catch (ActivityNotFoundException e) {
                                }

                            }
                        })
                        .setNegativeButton(R.string.not_now,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                            }
                        });

                alertDialogBuilder.show();
            }
  });
    }




}
