/*
 * Walks one install's account through guest, logged-in and logged-out states using Robolectric's
 * application context, and checks what AccountStatus and AccountStore report after each step. All
 * steps share the stored account, so each one depends on the state the step before it left behind.
 */
package com.zallavan.chattyradio.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.zallavan.chattyradio.chat.model.MyInfoModel;
import com.zallavan.chattyradio.messaging.utils.AccountStore;
import com.zallavan.chattyradio.messaging.utils.IdUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountStatusTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void guestThenLoginThenLogout() {
        // Before any account is saved, logout is reported as unavailable.
        assertTrue(AccountStatus.isLogoutUnavailable(context));

        // guest, as StartActivity creates one
        String name = IdUtils.generateUserName();
        String email = name + "@notloggedin.com";
        // The guest's id is the hash of a generated address. The assertion below ties that hash to
        // the stored user id.
        AccountStore.saveMyInfo(context, new MyInfoModel(IdUtils.hashEmail(email), email, name, name, "", "", ""));
        assertTrue(AccountStatus.isGuest(context));
        assertFalse(AccountStore.isLoggedIn(context));
        assertTrue(AccountStore.hasChatAccount(context));
        assertEquals(IdUtils.hashEmail(email), AccountStore.getInstance(context).getUserId());

        // login, as AuthenticationDialog stores it
        AccountStore.saveMyInfo(context, new MyInfoModel("u1", "a@b.c", "Ann", "pw", "f", "", "20240101120000"));
        // Login is stored as two separate flags, and both are set here. isGuest turns false only
        // once the guest flag is cleared as well.
        AccountStore.setLoggedIn(context, true);
        AccountStore.setGuest(context, false);
        assertFalse(AccountStatus.isGuest(context));
        assertEquals("pw", AccountStore.getInstance(context).getPassword());

        // logout, as SettingsFragment and the FG-expired sheet do it
        String installId = AccountStore.getAccountId(context);
        CastLauncher.clearSession(context);
        assertFalse(AccountStore.isLoggedIn(context));
        assertTrue(AccountStatus.isGuest(context));
        assertNull(AccountStore.getMyInfo(context));
        // After logout the app mode is expected to return to "FG".
        assertEquals("FG", SettingsStore.getAppMode(context));
        assertEquals(installId, AccountStore.getAccountId(context));
    }
}
