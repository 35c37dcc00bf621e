package com.zallavan.chattyradio.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.Purchase;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.billing.ui.UpgradeBottomSheet;
import com.zallavan.chattyradio.billing.ui.UpgradeDialogLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UpgradeBottomSheetTest {

    @Test
    public void showsTheThreePlansAndTheHeldPlansRow() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        PurchaseStore.savePurchases(activity, Collections.singletonList(new Purchase(
                "{\"productId\":\"SKU_PREMIUM_LIVE_1\",\"purchaseState\":0,\"purchaseTime\":0}", "signature")));

        UpgradeDialogLauncher.show2(activity, activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();

        View sheet = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(UpgradeBottomSheet.class.getName())).getView();
        for (int row : new int[]{R.id.month_1_linear_layout, R.id.month_6_linear_layout, R.id.year_1_linear_layout}) {
            assertEquals(View.VISIBLE, sheet.findViewById(row).getVisibility());
        }
        assertEquals("Active", ((TextView) sheet.findViewById(R.id.status_1_month_TextView)).getText().toString());
        assertFalse(sheet.findViewById(R.id.month_1_linear_layout).isEnabled());
        assertTrue(sheet.findViewById(R.id.month_6_linear_layout).isEnabled());
    }
}
