/*
 * Covers the VIP benefits screens through VipScreens' helpers. openHub takes a login number and a
 * point balance and opens the hub; pickProduct goes by product name, quantity and note through the
 * store and the product's page to the redemption confirmation; screen waits for a fragment class
 * to be in front. Redemptions are checked on the server's member record, on VipApi's lists of
 * redemptions and vouchers, and in the profile UserPrefs saved. Some tests hold the server's
 * answers with run.withAnswersHeld while the user leaves or the activity is rebuilt, and pass if
 * nothing throws.
 */
package com.zalvolio.joker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.zalvolio.joker.ui.account.AccountFragment;
import com.zalvolio.joker.ui.redeemConfirmation.RedeemConfirmationFragment;
import com.zalvolio.joker.ui.redeemProductDetails.RedeemProductDetailsFragment;
import com.zalvolio.joker.ui.redeemSlotlaunch.RedeemSlotLaunchFragment;
import com.zalvolio.joker.ui.redeemStore.RedeemStoreFragment;
import com.zalvolio.joker.ui.vipBenefits.VIPBenefisFragment;
import com.zalvolio.joker.ui.vipBenefitsHistory.VIPBenefitsHistoryFragment;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.session.UserPrefs;
import app.stub.VipApi;

/** VIP benefits: the hub, the redeem store, its history and the redeemed slot voucher. */
@RunWith(RobolectricTestRunner.class)
public class VipBenefitsTest extends VipScreens {

    @Test
    public void hubShowsMemberPointsAndPointNotice() throws Exception {
        // 1250 points appear with a thousands separator and the point label.
        openHub("60111000001", 1250);
        assertEquals(member.getString("MemberCode"), text(R.id.tv_member_code));
        assertEquals("1,250 " + run.app.getString(R.string.point), text(R.id.tv_member_point));

        // The header's notice opens a dialog that explains VIP Points.
        click(R.id.tv_header_point_notice);
        assertTrue(dialogText().contains("VIP Points"));
    }

    @Test
    public void storeTitleBackReturnsToTheHub() throws Exception {
        openHub("60111000006", 500);
        // Hub to store; the title's back arrow then returns to the hub.
        click(R.id.ll_redeem_store);
        screen(RedeemStoreFragment.class);
        click(R.id.img_title_back);
        screen(VIPBenefisFragment.class);
    }

    @Test
    public void answersThatComeAfterTheUserWentBackAreDropped() throws Exception {
        openHub("60111000007", 1000);
        pickProduct("Slot Game Voucher RM 50", 1, ""); // once redeemed, the store shows its voucher card
        // the user taps a button that sends a request, then the title back before the answer comes:
        // on the confirmation (redeem, then the point notice), the product's page, the store and the hub
        int[] taps = {R.id.tv_confirm, R.id.tv_header_point_notice, R.id.tv_header_point_notice, R.id.tv_header_point_notice, R.id.tv_header_point_notice};
        // Each round waits for the expected screen, then taps a request button and the title back
        // while answers are held. Rounds 0 and 1 are on the confirmation, 2 on the product's page,
        // 3 in the store and 4 on the hub.
        for (int i = 0; i < taps.length; i++) {
            // Round 0's back left the confirmation for the product's page, so Next returns to the
            // confirmation.
            if (i == 1) click(R.id.tv_next); // from the product's page to the confirmation again
            // Before the hub round, the store is opened and left while answers are held, so its
            // list request also answers after the user has gone.
            if (i == 4) run.withAnswersHeld(() -> click(R.id.ll_redeem_store), () -> click(R.id.img_title_back)); // the store's list
            // Maps the round index to the screen expected in front.
            Class<? extends Fragment> on = i < 2 ? RedeemConfirmationFragment.class : i == 2 ? RedeemProductDetailsFragment.class : i == 3 ? RedeemStoreFragment.class : VIPBenefisFragment.class;
            screen(on);
            int tap = taps[i];
            run.withAnswersHeld(() -> { // the left screen's answer arrives after: nothing is thrown
                click(tap);
                click(R.id.img_title_back);
            });
        }
    }

    @Test
    public void redeemDropsPointsAndShowsInHistory() throws Exception {
        openHub("60111000002", 1000);
        // Two of a 100-point product: the confirmation shows a total of 200.
        pickProduct("Cash Voucher RM 10", 2, "for me");
        assertEquals("200", text(R.id.tv_total_point));
        assertEquals("2", text(R.id.tv_quantity));

        // 1000 − 200 = 800 points. The two RM 10 vouchers add 20 to the wallet, making 120, both
        // on the server and in the saved profile.
        click(R.id.tv_confirm);
        assertTrue(dialogText().contains(run.app.getString(R.string.redeem_successful)));
        assertEquals(800, member.getDouble("Point"), 0.001);
        assertEquals(120, member.getDouble("WalletCash"), 0.001);
        assertEquals(800f, new UserPrefs(run.app).loadProfile().getPoint(), 0.001);
        assertEquals(120f, new UserPrefs(run.app).loadProfile().getWalletCash(), 0.001);
        ((android.app.AlertDialog) dialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The hub is reopened through the account tab, so its 800 comes from the updated profile.
        main.findViewById(R.id.rl_nav_acc).performClick();
        screen(AccountFragment.class).getView().findViewById(R.id.ll_vip_benefits).performClick();
        screen(VIPBenefisFragment.class);
        assertEquals("800 " + run.app.getString(R.string.point), text(R.id.tv_member_point));
        click(R.id.ll_history);
        screen(VIPBenefitsHistoryFragment.class);
        // The newest redemption heads the history list; its date is the Day the server stored.
        View row = row(R.id.rcv, 0);
        assertEquals("Cash Voucher RM 10", rowText(row, R.id.tv_product));
        assertEquals("2", rowText(row, R.id.tv_qty));
        assertEquals("200", rowText(row, R.id.tv_point));
        assertEquals("20", rowText(row, R.id.tv_redeem_amount));
        assertEquals(VipApi.of(run.server).redemptions.get(0).getString("Day"), rowText(row, R.id.tv_date));

        // a range before the redemption: the pickers set it, the search finds nothing
        for (int id : new int[] {R.id.tv_date_fr, R.id.tv_date_to}) {
            click(id);
            DatePickerDialog picker = (DatePickerDialog) dialog();
            // DatePicker months start at 0, so 0 is the first month; the loop sets day 1 in the
            // start field and day 31 in the end field.
            picker.updateDate(2020, 0, id == R.id.tv_date_fr ? 1 : 31);
            picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("2020-01-01", text(R.id.tv_date_fr));
        assertEquals("2020-01-31", text(R.id.tv_date_to));
        click(R.id.tv_submit);
        // The search returns no rows, and the app reports that with the no-data toast.
        AppRun.idleUntil(() -> ((RecyclerView) view(R.id.rcv)).getAdapter().getItemCount() == 0, 5000);
        assertEquals(run.app.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void redeemAboveThePointsShowsTheMessage() throws Exception {
        openHub("60111000003", 1000);
        // the stand-in knows fewer points than the saved profile (spent on another device)
        pickProduct("Joker Umbrella", 1, "");
        // Lowered on the server after the product was picked while the profile still held 1,000,
        // so the app sends the request and the server refuses it.
        member.put("Point", 100);
        click(R.id.tv_confirm);
        assertTrue(dialogText().contains("Your points are too few for this redemption."));
        closeDialogs();

        // 12 taps stop at the most, 10: 3,000 points are more than the saved 1,000
        click(R.id.img_title_back);
        screen(RedeemProductDetailsFragment.class);
        for (int i = 0; i < 12; i++) click(R.id.tv_quantity_add);
        click(R.id.tv_next);
        screen(RedeemConfirmationFragment.class);
        // 10 × 300 = 3,000 points is more than the saved 1,000, so the app refuses before sending:
        // no redemption, and the server keeps 100.
        assertEquals("3,000", text(R.id.tv_total_point));
        click(R.id.tv_confirm);
        assertTrue(dialogText().contains(run.app.getString(R.string.point_not_enought_to_redeem)));
        assertTrue(VipApi.of(run.server).redemptions.isEmpty());
        assertEquals(100, member.getDouble("Point"), 0.001);
    }

    @Test
    public void redeemedSlotVoucherPlaysAndIsWithdrawnOnLeaving() throws Exception {
        openHub("60111000004", 600);
        pickProduct("Slot Game Voucher RM 50", 1, "");
        // Redeeming the voucher takes its points; the success dialog is closed next.
        click(R.id.tv_confirm);
        ((android.app.AlertDialog) dialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // leaving the store asks for unused vouchers: the top bar offers it
        AppRun.idleUntil(() -> main.findViewById(R.id.rl_top_broadcast_msg2).getVisibility() == View.VISIBLE, 5000);
        assertTrue(((android.widget.TextView) main.findViewById(R.id.tv_top_broadcast_msg2)).getText().toString().contains("Slot Game Voucher RM 50"));
        // The top bar's button leads back to the store, which shows the unused voucher with a Use
        // button.
        main.findViewById(R.id.rl_top_broadcast_msg_button2).performClick();
        screen(RedeemStoreFragment.class);
        waitText(R.id.tv_redeem_slot_game_msg, run.app.getString(R.string.redeem_slot_game_voucher_not_use_yet));
        assertEquals(run.app.getString(R.string.use), text(R.id.tv_redeem_slot_view_btn));

        // Use opens the voucher's launch screen with its RM 50 in the game.
        click(R.id.tv_redeem_slot_view_btn);
        screen(RedeemSlotLaunchFragment.class);
        waitText(R.id.tv_transfer_amount, "RM 50");
        assertEquals("Slot Game Voucher RM 50", text(R.id.tv_title));
        // Back asks to quit; confirming withdraws the 50 to the wallet.
        main.onBackPressed();
        assertTrue(dialogText().contains(run.app.getString(R.string.redeem_slot_game_quit_msg)));
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        screen(RedeemStoreFragment.class);
        // The profile changes only after the server answers, so the wait is for it to read 150,
        // the server's value as well.
        AppRun.idleUntil(() -> new UserPrefs(run.app).loadProfile().getWalletCash() == 150f, 5000);
        assertEquals(150, member.getDouble("WalletCash"), 0.001);
        assertEquals(150f, new UserPrefs(run.app).loadProfile().getWalletCash(), 0.001);
        row(R.id.rcv, 0); // the store lists products again
    }

    @Test
    public void loginReplaysAnUnwithdrawnVoucher() throws Exception {
        // Cash of 10 and a voucher with Status 1 on the server, as if an earlier session had left
        // it in the game.
        member = run.loggedIn("60111000005", 10);
        member.put("Point", 500);
        VipApi vip = VipApi.of(run.server);
        vip.vouchers.put(7, new org.json.JSONObject().put("Id", 7).put("MemberId", member.getInt("Id"))
                .put("Name", "Slot Game Voucher RM 50").put("Amount", 50).put("Status", 1));
        // The quitGameFlag REDEEM_SLOT_GAME|7 names voucher 7, and MainActivity2 reopens its
        // launch screen on start.
        main = org.robolectric.Robolectric.buildActivity(MainActivity2.class, new android.content.Intent(run.app, MainActivity2.class)
                .putExtra("quitGameFlag", "REDEEM_SLOT_GAME|7")).setup().get();
        screen(RedeemSlotLaunchFragment.class);
        waitText(R.id.tv_transfer_amount, "RM 50");
        // tabs stay closed until the credit is back
        main.findViewById(R.id.rl_nav_acc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen(RedeemSlotLaunchFragment.class);
        // Quit and confirm withdraw the 50: wallet 10 + 50 = 60, and the voucher's Status goes
        // from 1 to 2.
        click(R.id.ll_btn_quit);
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        screen(RedeemStoreFragment.class);
        assertEquals(60, member.getDouble("WalletCash"), 0.001);
        assertEquals(2, vip.vouchers.get(7).getInt("Status"));
    }

    @Test
    public void turningThePhoneDeepInTheStoreRebuildsTheScreensUnderIt() throws Exception {
        openHub("60111000009", 500);
        pickProduct("Cash Voucher RM 10", 1, ""); // the hub and the store are under the confirmation
        main.recreate(); // the user turns the phone: nothing is thrown
        // Runs 500 ms of posted work, so errors in the rebuilt screens surface before the test
        // ends.
        AppRun.idleUntil(() -> false, 500);
    }
}
