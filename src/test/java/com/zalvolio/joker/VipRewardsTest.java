/*
 * Drives the VIP screens of the running app against the member and transaction records held in
 * run.server.state. It covers the commission summary with its downline drill-down, the lucky spin
 * and Future 4D point games, and the referral QR code with its gallery save. Each test first seeds
 * members, points or bets on the server side, then opens a screen through the VipScreens helpers
 * (openHub, click, screen, waitText, row). It then compares what is drawn with what the server
 * recorded, reading the same member JSON objects back after each action.
 */
package com.zalvolio.joker;

import static com.zalvolio.joker.MainScreenTest.front;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalvolio.joker.ui.account.AccountFragment;
import com.zalvolio.joker.ui.commisionsummary.CommissionSummaryFragment;
import com.zalvolio.joker.ui.downlineplayer.DownlinePlayerFragment;
import com.zalvolio.joker.ui.future4d.Future4DFragment;
import com.zalvolio.joker.ui.luckySpin.LuckySpinFragment;
import com.zalvolio.joker.ui.referralQR.ReferralQRFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import app.session.UserPrefs;
import app.stub.VipApi;
import app.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** VIP benefits: commission and downline, lucky spin, Future 4D and the referral QR code. */
@RunWith(RobolectricTestRunner.class)
public class VipRewardsTest extends VipScreens {

    /** A member referred by the given one, with a bet of this stake today. */
    JSONObject referred(JSONObject by, String phone, double bet) throws Exception {
        // The new member's ReferralBy holds the referrer's Id; the commission test relies on this
        // to make a and b downlines of member, and the third member a downline of a.
        JSONObject m = run.server.state.addMember(phone, "Member " + phone);
        m.put("ReferralBy", by.getInt("Id"));
        // A stake of zero records no transaction, so that member is a downline with no turnover; a
        // positive stake is stored as the negative amount -bet.
        if (bet > 0) run.server.state.recordTransaction(m.getInt("Id"), "4D Bet", 2, 1, -bet, "");
        return m;
    }

    static String today() {
        // Locale.US keeps the digits ASCII whatever the JVM's default locale, because the result
        // is compared with dates the app draws.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    static String last(List<JSONObject> records, String key) {
        // Reads the newest entry, so the list must not be empty; an empty list throws
        // IndexOutOfBoundsException.
        return records.get(records.size() - 1).optString(key);
    }

    @Test
    public void commissionAndDownlineLevels() throws Exception {
        openHub("60122000001", 0);
        // a bets 200 and b bets nothing, so of the three downline players only a and a's own
        // referral (50) have turnover; the assertions below count those two as qualified active
        // members.
        JSONObject a = referred(member, "60122000002", 200), b = referred(member, "60122000003", 0);
        // Giving only this member a CreateDate of today makes the new-today count 1.
        referred(a, "60122000004", 50).put("CreateDate", today() + " 09:00:00");
        click(R.id.ll_4d_commission_store);
        screen(CommissionSummaryFragment.class);
        waitText(R.id.tv_total_downline_player, "3");
        assertEquals(member.getString("MemberCode"), text(R.id.tv_account));
        assertEquals("Agent", text(R.id.tv_position));
        assertEquals("1", text(R.id.tv_new_add_today));
        assertEquals("2", text(R.id.tv_qualified_active_member));

        click(R.id.next_downline);
        screen(DownlinePlayerFragment.class);
        // The list holds only direct referrals, a and b, so it reads 2/2 while the summary's total
        // was 3.
        waitText(R.id.tv_downline_count, "2/2");
        View rowA = row(R.id.rcv, 0);
        assertEquals(a.getString("MemberCode"), rowText(rowA, R.id.tvMemberCode));
        assertEquals("200.00", rowText(rowA, R.id.tvTurnover));
        // 2.00 on a 200.00 turnover is a commission of 1 percent.
        assertEquals("2.00", rowText(rowA, R.id.tvCommission));
        assertEquals(b.getString("MemberCode"), rowText(row(R.id.rcv, 1), R.id.tvMemberCode));

        // Tapping a row re-roots the screen at that member: the account becomes a, the list holds
        // a's single referral, and the sponsor tree shows the path from member to a, each code
        // followed by " > ".
        rowA.performClick();
        waitText(R.id.tv_account, a.getString("MemberCode"));
        waitText(R.id.tv_downline_count, "1/1");
        assertEquals(member.getString("MemberCode") + " > " + a.getString("MemberCode") + " > ", text(R.id.tv_sponsor_tree));
        assertEquals("50.00", rowText(row(R.id.rcv, 0), R.id.tvTurnover));

        // Back returns to member's level inside the same screen, restoring the earlier root and
        // the 2/2 count.
        main.onBackPressed();
        waitText(R.id.tv_account, member.getString("MemberCode"));
        waitText(R.id.tv_downline_count, "2/2");
    }

    @Test
    public void luckySpinTakesPointsAndListsThePrize() throws Exception {
        openHub("60122000010", 15);
        click(R.id.ll_lucky_spin);
        screen(LuckySpinFragment.class);
        assertEquals("15 " + run.app.getString(R.string.point), text(R.id.tv_member_point));
        click(R.id.tv_header_point_notice);
        assertTrue(dialogText().contains("VIP Points"));
        closeDialogs();

        click(R.id.img_spin);
        // Polls for up to 5000 ms until the fragment's lampAnimator exists, so the wheel has
        // started before the clock is advanced by 5000 ms for it to stop.
        AppRun.idleUntil(() -> ((LuckySpinFragment) front(main)).lampAnimator != null, 5000);
        elapse(5000); // the wheel turns
        // The server appends each spin's prize to VipApi's spins list, so the newest entry is the
        // prize the dialog must name.
        String prize = last(VipApi.of(run.server).spins, "Name");
        assertTrue(dialogText().contains(run.app.getString(R.string.label_lucky_spin_prize) + " " + prize));
        // formatMoney gives two decimals, and dropping ".00" matches the label's whole points; for
        // example, 10.00 becomes 10.
        String points = AppUtils.formatMoney((float) member.getDouble("Point")).replace(".00", "");
        assertEquals(points + " " + run.app.getString(R.string.point), text(R.id.tv_member_point));
        // Besides the label, the profile saved on the device must hold the same points as the
        // server member.
        assertEquals((float) member.getDouble("Point"), new UserPrefs(run.app).loadProfile().getPoint(), 0.001);
        View row = row(R.id.rcv, 0);
        assertEquals(prize, rowText(row, R.id.tv_name));
        assertEquals("1", rowText(row, R.id.tv_count));
        closeDialogs();

        // With 5 points the spin is refused with a dialog, and the spin image stays enabled so the
        // user can try again later.
        member.put("Point", 5);
        click(R.id.img_spin);
        assertTrue(dialogText().contains("Not enough points to spin."));
        assertTrue(view(R.id.img_spin).isEnabled());
        closeDialogs();

        member.put("Point", 15);
        // the user taps spin or the point notice, then goes back before the answer comes: nothing is thrown
        for (int tap : new int[] {R.id.img_spin, R.id.tv_header_point_notice}) {
            run.withAnswersHeld(() -> click(tap), main::onBackPressed);
            // Each pass leaves the spin screen, so it is reopened before the next tap is tried.
            click(R.id.ll_lucky_spin);
            screen(LuckySpinFragment.class);
        }
    }

    @Test
    public void future4DSpinsALuckyNumberForTwentyPoints() throws Exception {
        // The member logs in with 0 points, then gets 30 on the server and in the saved profile,
        // so both sources agree before the screen opens.
        member = run.loggedIn("60122000020", 0);
        member.put("Point", 30);
        new UserPrefs(run.app).saveProfile(new app.model.Member(member));
        main = run.main();
        main.replaceFragment(new Future4DFragment());
        screen(Future4DFragment.class);
        assertEquals(run.app.getString(R.string.today_history), text(R.id.tv_date_history));
        click(R.id.tv_notice);
        assertTrue(dialogText().contains("Future 4D"));
        closeDialogs();

        click(R.id.btnSpin);
        // The 20-point cost shows (30 - 20 = 10) while the reels still roll; elapse then runs
        // their 6000 ms of animation.
        waitText(R.id.tv_member_point, "10 ");
        elapse(6000); // four reels roll
        String num = last(VipApi.of(run.server).draws, "Num");
        assertTrue(dialogText().contains(run.app.getString(R.string.label_lucky_number) + " " + num));
        assertEquals("10 " + run.app.getString(R.string.point), text(R.id.tv_member_point));
        assertEquals(10f, new UserPrefs(run.app).loadProfile().getPoint(), 0.001);
        // The drawn number becomes the first row of today's history.
        assertEquals(num, rowText(row(R.id.rcv, 0), R.id.todayHistory));
        closeDialogs();

        // reopened with 10 points: the screen refuses before asking the stand-in
        main.replaceFragment(new Future4DFragment());
        screen(Future4DFragment.class);
        // After a spin, a reopened screen labels its history with today's date instead of the
        // today_history text shown on first open.
        waitText(R.id.tv_date_history, today());
        click(R.id.btnSpin);
        assertTrue(dialogText().contains(run.app.getString(R.string.point_not_enough)));
        // The server member still has 10 points, so the refusal changed nothing on the server.
        assertEquals(10, member.getDouble("Point"), 0.001);
    }

    @Test
    public void referralQrCodeHoldsTheLinkAndSaves() throws Exception {
        member = run.loggedIn("60122000030", 0);
        main = run.main();
        // Reaches the QR screen as a user does: the account tab, then the QR image on it.
        main.findViewById(R.id.rl_nav_acc).performClick();
        screen(AccountFragment.class).getView().findViewById(R.id.img_qr_code).performClick();
        screen(ReferralQRFragment.class);
        Bitmap qr = ((BitmapDrawable) ((ImageView) view(R.id.img_qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // Copies the bitmap into ARGB ints row by row, with a stride equal to the width, as
        // RGBLuminanceSource expects.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // HybridBinarizer turns the luminance into black and white for QRCodeReader, which throws
        // if no code is found.
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The decoded text must end in this member's MemberCode.
        assertEquals("https://members.example/chat/Member/ReferralsLink?MemberCode=" + member.getString("MemberCode"), link);

        // the device's gallery (the host's part): the next image it stores gets id 1
        ShadowContentResolver gallery = shadowOf(run.app.getContentResolver());
        // Robolectric's resolver gives the next inserted row id 1, and registerOutputStream binds
        // the image URI with that id to jpeg, so the bytes the app writes for its new image land
        // in the buffer.
        gallery.setNextDatabaseIdForInserts(1);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        gallery.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), jpeg);
        click(R.id.tv_save);
        assertEquals(run.app.getString(R.string.success_save), ShadowToast.getTextOfLatestToast());
        // The app's first insert must place the image under DCIM/ through RELATIVE_PATH.
        assertEquals("DCIM/", gallery.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        // Combines the first two bytes little-endian: FF then D8 give 0xD8FF, the JPEG start
        // marker FF D8; fewer than two bytes throws.
        assertEquals(0xD8FF, (jpeg.toByteArray()[0] & 0xff) | (jpeg.toByteArray()[1] & 0xff) << 8); // a JPEG
    }
}
