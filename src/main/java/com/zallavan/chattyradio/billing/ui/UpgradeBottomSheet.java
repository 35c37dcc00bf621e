/*
 * Shows a bottom sheet offering three subscription plans, filled from data PurchaseStore saved
 * earlier rather than from a live query. Stored SkuDetails supply the prices. Stored purchases
 * mark a plan with its purchase date and status, disable its row, and hide shorter plans. A tap
 * dismisses the sheet and starts a purchase through a BillingManager created in onCreateView; the
 * analytics event is logged either way.
 */
package com.zallavan.chattyradio.billing.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.analytics.AnalyticsLogger;
import com.zallavan.chattyradio.billing.BillingManager;
import com.zallavan.chattyradio.billing.PurchaseStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UpgradeBottomSheet extends BottomSheetDialogFragment {

    /**
     * Static, so details found by one sheet stay set for later sheets, even if a newer stored list
     * lacks that SKU. Null means that price was never loaded.
     */
    private static SkuDetails oneMonthSku;
    private static SkuDetails sixMonthSku;
    private static SkuDetails twelveMonthSku;
    /**
     * Created with each view. Its constructor connects and queries purchases and products,
     * refreshing the store for the next time the sheet opens.
     */
    private BillingManager billingManager;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // The sheet's frame exists only once the dialog is shown, so expansion is set here.
        // Skipping the collapsed state means a drag down hides the sheet instead of leaving it
        // half-open.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);

                // Without the Material container the sheet keeps its default behaviour.
                if (bottomSheet != null) {
                    BottomSheetBehavior behaviour = BottomSheetBehavior.from(bottomSheet);
                    behaviour.setSkipCollapsed(true);
                    behaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        return dialog;
    }

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LayoutInflater layoutInflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //Inflate the layout for this fragment
        View view = layoutInflater.inflate(R.layout.dialog_green_account_upgrade, container, false);

        billingManager = new BillingManager(this.getActivity());

        LinearLayout linearLayout1 = view.findViewById(R.id.month_1_linear_layout);
        TextView itemPrice1 = view.findViewById(R.id.price_1_month_TextView);
        LinearLayout linearLayoutDate1 = view.findViewById(R.id.date_1_month_linear_layout);
        TextView itemDate1 = view.findViewById(R.id.date_1_month_TextView);
        LinearLayout linearLayoutStatus1 = view.findViewById(R.id.status_1_month_linear_layout);
        TextView itemStatus1 = view.findViewById(R.id.status_1_month_TextView);
        // Price views take no clicks; purchases are started by the row listeners below.
        itemPrice1.setClickable(false);

        LinearLayout linearLayout6 = view.findViewById(R.id.month_6_linear_layout);
        TextView itemPrice6 = view.findViewById(R.id.price_6_month_TextView);
        LinearLayout linearLayoutDate6 = view.findViewById(R.id.date_6_month_linear_layout);
        TextView itemDate6 = view.findViewById(R.id.date_6_month_TextView);
        LinearLayout linearLayoutStatus6 = view.findViewById(R.id.status_6_month_linear_layout);
        TextView itemStatus6 = view.findViewById(R.id.status_6_month_TextView);
        itemPrice6.setClickable(false);

        LinearLayout linearLayout12 = view.findViewById(R.id.year_1_linear_layout);
        TextView itemPrice12 = view.findViewById(R.id.price_1_year_TextView);
        LinearLayout linearLayoutDate12 = view.findViewById(R.id.date_1_year_linear_layout);
        TextView itemDate12 = view.findViewById(R.id.date_1_year_TextView);
        LinearLayout linearLayoutStatus12 = view.findViewById(R.id.status_1_year_linear_layout);
        TextView itemStatus12 = view.findViewById(R.id.status_1_year_TextView);
        itemPrice12.setClickable(false);

        List<SkuDetails> skuDetailsList = PurchaseStore.loadSkuDetails(this.getContext());

        // SKU IDs other than the three known ones fall through the switch. A stored list holding
        // only SKU_PREMIUM_LIVE_6 fills just the six-month price and leaves the other two as the
        // layout default.
        if (skuDetailsList != null && skuDetailsList.size() > 0) {
            for (final SkuDetails skuDetails: skuDetailsList) {

                switch (skuDetails.getSku()) {

                    case "SKU_PREMIUM_LIVE_1": {
                        oneMonthSku = skuDetails;
                        itemPrice1.setText(skuDetails.getPrice());
                        break;
                    }
                    case "SKU_PREMIUM_LIVE_6": {
                        sixMonthSku = skuDetails;
                        itemPrice6.setText(skuDetails.getPrice());
                        break;
                    }
                    case "SKU_PREMIUM_LIVE_12": {
                        twelveMonthSku = skuDetails;
                        itemPrice12.setText(skuDetails.getPrice());
                        break;
                    }
                }
            }
        }

        // Purchases are applied in list order, matched only on their first SKU; unknown IDs are
        // skipped.
        List<Purchase> purchaseList = PurchaseStore.loadPurchases(this.getContext());

        if (purchaseList != null && purchaseList.size() > 0) {

            for (Purchase purchase: purchaseList) {

                switch (purchase.getSkus().get(0)) {

                    case "SKU_PREMIUM_LIVE_1": {

                        // Purchase time is epoch milliseconds, shown as month/day/year in the
                        // device locale.
                        String itemDate = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
                                .format(new Date(purchase.getPurchaseTime()));

                        //Show date 1_month
                        linearLayoutDate1.setVisibility(View.VISIBLE);
                        //Show status 1_month
                        linearLayoutStatus1.setVisibility(View.VISIBLE);
                        itemDate1.setText(itemDate);

                        // PURCHASED shows the active text, PENDING the pending text, and any other
                        // state the unspecified text.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            itemStatus1.setText(
                                    requireContext().getResources().getString(R.string.message_active)
                            );
                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            itemStatus1.setText(
                                    requireContext().getResources().getString(R.string.message_pending)
                            );
                        } else {
                            itemStatus1.setText(
                                    requireContext().getResources().getString(R.string.message_unspecified)
                            );
                        }

                        // A disabled row does not deliver taps to its click listener, so an owned
                        // plan does not start a purchase here.
                        linearLayout1.setEnabled(false);
                        break;
                    }
                    // A six-month purchase also hides the one-month plan; the twelve-month case
                    // below hides both shorter plans.
                    case "SKU_PREMIUM_LIVE_6": {

                        String itemDate = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
                                .format(new Date(purchase.getPurchaseTime()));

                        //Hide 1_month
                        linearLayout1.setVisibility(View.GONE);
                        //Show date 6_month
                        linearLayoutDate6.setVisibility(View.VISIBLE);
                        //Show status 6_month
                        linearLayoutStatus6.setVisibility(View.VISIBLE);
                        itemDate6.setText(itemDate);

                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            itemStatus6.setText(
                                    requireContext().getResources().getString(R.string.message_active)
                            );
                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            itemStatus6.setText(
                                    requireContext().getResources().getString(R.string.message_pending)
                            );
                        } else {
                            itemStatus6.setText(
                                    requireContext().getResources().getString(R.string.message_unspecified)
                            );
                        }

                        linearLayout6.setEnabled(false);
                        break;
                    }
                    case "SKU_PREMIUM_LIVE_12": {

                        String itemDate = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
                                .format(new Date(purchase.getPurchaseTime()));

                        //Hide 1_month
                        linearLayout1.setVisibility(View.GONE);
                        //Hide 6_month
                        linearLayout6.setVisibility(View.GONE);
                        //Show date 12_month
                        linearLayoutDate12.setVisibility(View.VISIBLE);
                        //Show status 12_month
                        linearLayoutStatus12.setVisibility(View.VISIBLE);
                        itemDate12.setText(itemDate);

                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            itemStatus12.setText(
                                    requireContext().getResources().getString(R.string.message_active)
                            );
                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            itemStatus12.setText(
                                    requireContext().getResources().getString(R.string.message_pending)
                            );
                        } else {
                            itemStatus12.setText(
                                    requireContext().getResources().getString(R.string.message_unspecified)
                            );
                        }

                        linearLayout12.setEnabled(false);
                        break;
                    }
                }
            }
        }

        // The sheet closes first, then the flow launches with the cached details. With no details
        // loaded, only the analytics event is sent, carrying the placeholder name.
        linearLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();

                String itemName = "empty_1_month";

                if (oneMonthSku != null) {
                    // The launch may wait for a connection, and the flow opens from the activity
                    // held by the manager, not from this fragment.
                    billingManager.launchPurchaseFlow(oneMonthSku);
                    itemName = oneMonthSku.getSku();
                }

                AnalyticsLogger.log(getContext(),
                        "PURCHASE_BUTTON", itemName);
            }
        });

        // Same pattern for the six-month plan.
        linearLayout6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();

                String itemName = "empty_6_month";

                if (sixMonthSku != null) {
                    billingManager.launchPurchaseFlow(sixMonthSku);
                    itemName = sixMonthSku.getSku();
                }

                AnalyticsLogger.log(getContext(),
                        "PURCHASE_BUTTON", itemName);
            }
        });

        // Same pattern for the twelve-month plan.
        linearLayout12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();

                String itemName = "empty_12_month";

                if (twelveMonthSku != null) {
                    billingManager.launchPurchaseFlow(twelveMonthSku);
                    itemName = twelveMonthSku.getSku();
                }

                AnalyticsLogger.log(getContext(),
                        "PURCHASE_BUTTON", itemName);
            }
        });

        return view;
    }

    /**
     * Adds nothing to the default dismiss handling.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
