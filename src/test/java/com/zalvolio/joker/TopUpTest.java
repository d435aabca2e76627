/*
 * Drives the wallet's top-up flow under Robolectric. setUp logs a member in with 100 cash and
 * opens the wallet through WalletTest.openWallet. Each test then taps top up into
 * TopUpMethodFragment, whose view pager holds the ATM deposit page (TopUpFragment) and the fast
 * payment page (FastPaymentFragment); page() finds these in the method screen's child fragment
 * manager. Activity results, from the image picker and from WvSurePayActivity, are fed back with
 * Robolectric's receiveResult on the very intent the app started. Deposits the server recorded are
 * read through WalletApi.of(run.server).
 */
package com.zalvolio.joker;

import static com.zalvolio.joker.MainScreenTest.front;
import static com.zalvolio.joker.WalletTest.nextAlert;
import static com.zalvolio.joker.WalletTest.nextToast;
import static com.zalvolio.joker.WalletTest.tap;
import static com.zalvolio.joker.WalletTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.joker.controller.ImageSelectorActivity;
import com.zalvolio.joker.controller.WvSurePayActivity;
import com.zalvolio.joker.ui.fastPayment.FastPaymentFragment;
import com.zalvolio.joker.ui.topup.TopUpFragment;
import com.zalvolio.joker.ui.topupMethod.TopUpMethodFragment;
import com.zalvolio.joker.ui.wallet.WalletFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.stub.WalletApi;

/** Top up: the method pager, the ATM deposit with a receipt photo, and the fast payment. */
@RunWith(RobolectricTestRunner.class)
public class TopUpTest {
    /**
     * Created per test in setUp and stopped in tearDown.
     */
    AppRun run;
    MainActivity2 main;
    /**
     * The member's server record; its MemberCode and Id are compared with what the screens show
     * and send.
     */
    JSONObject me;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        me = run.loggedIn("0122220001", 100);
        // Every test starts with the wallet screen in front.
        main = WalletTest.openWallet(run, me);
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** The pager's newest page of the given type (the pager's pages live in the top-up screen's own fragment manager). */
    <T extends Fragment> T page(Class<T> type) {
        // Stays null when the pager has not yet created a page of that type.
        T page = null;
        // front(main) must be the top-up method screen, since the pages live in its child manager,
        // not the activity's.
        for (Fragment f : ((Fragment) front(main)).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) page = type.cast(f);
        }
        return page;
    }

    @Test
    public void topUpMethodPagerSwitchesBetweenAtmAndFastPayment() throws Exception {
        TopUpMethodFragment f = tap(main, R.id.ll_top_up, TopUpMethodFragment.class);
        assertEquals("ATM Transfer", text(f.getView(), R.id.tv_title));
        // The pager opens on page 0, the ATM page, and the title follows the page shown.
        assertEquals(0, f.viewPager.getCurrentItem());
        assertNotNull(page(TopUpFragment.class));

        // The fast payment tab moves the pager to page 1; the 300 ms pause lets the page change
        // and its fragment creation run.
        f.rlFastPayment.performClick();
        AppRun.idleUntil(() -> false, 300);
        assertEquals(1, f.viewPager.getCurrentItem());
        assertEquals("Fast Payment", text(f.getView(), R.id.tv_title));
        assertNotNull(page(FastPaymentFragment.class));

        // Back to the ATM tab: page 0 and its title again.
        f.rlAtm.performClick();
        AppRun.idleUntil(() -> false, 300);
        assertEquals(0, f.viewPager.getCurrentItem());
        assertEquals("ATM Transfer", text(f.getView(), R.id.tv_title));
    }

    @Test
    public void depositSendsTheAmountBankAndReceiptPhoto() throws Exception {
        tap(main, R.id.ll_top_up, TopUpMethodFragment.class);
        TopUpFragment f = page(TopUpFragment.class);
        assertTrue(text(f.getView(), R.id.tv_topup_mention).contains(me.getString("MemberCode")));
        // the member code is highlighted in white: the notice's background lets it read
        int background = ((ColorDrawable) f.getView().findViewById(R.id.tv_topup_mention).getBackground()).getColor();
        // 4.5 is the WCAG minimum contrast for normal text; white text on the notice's background
        // must exceed it.
        assertTrue(ColorUtils.calculateContrast(Color.WHITE, background) > 4.5);
        // Two banks are listed and the first, id 301, is chosen before any tap.
        assertEquals(2, f.llBankList.getChildCount());
        assertEquals(301, f.bankId);

        // below the minimum: refused before the photo is asked for
        f.etAmount.setText("5");
        f.getView().findViewById(R.id.ll_upload).performClick();
        assertEquals(run.app.getString(R.string.min_top_up), nextAlert(null));

        // copy the second bank's account number: it is copied and chosen
        f.llBankList.getChildAt(1).findViewById(R.id.tv_copy).performClick();
        assertEquals("Copied", nextToast(1000));
        // Cleared so a later toast check cannot pick up this "Copied".
        ShadowToast.reset();
        ClipboardManager cm = (ClipboardManager) run.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("3187654321", cm.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying a bank also chooses it, moving bankId from 301 to 302.
        assertEquals(302, f.bankId);

        // Far above the wallet's 100: a deposit is not bounded by the cash held, and the server
        // later receives 1234567.89 as typed.
        f.etAmount.setText("1234567.89");
        AppRun.idleUntil(() -> false, 100);
        // a receipt path with no photo behind it: the request goes without the file and the server asks for it
        f.getView().findViewById(R.id.ll_upload).performClick();
        // Answers the picker the app just started with a path that has no file behind it.
        shadowOf(main).receiveResult(AppRun.nextStarted(main, 2000), Activity.RESULT_OK,
                new Intent().putExtra("imagePath", "/no/receipt.jpg"));
        assertEquals(run.app.getString(R.string.error_pls_upload_receipt), nextAlert(null));
        // The refused request left no deposit on the server.
        assertTrue(WalletApi.of(run.server).deposits.isEmpty());
        f.getView().findViewById(R.id.ll_upload).performClick();
        // A second upload tap starts the picker again, and this time the real selector is built
        // from that intent.
        Intent pick = AppRun.nextStarted(main, 2000);
        assertEquals(ImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("Upload Receipt", pick.getStringExtra("title"));

        // the selector: its first tile takes a photo with the camera
        ImageSelectorActivity selector = Robolectric.buildActivity(ImageSelectorActivity.class, pick).setup().get();
        assertEquals("Upload Receipt", text(selector.getWindow().getDecorView(), R.id.tv_title));
        RecyclerView rcv = selector.findViewById(R.id.rcv);
        // The selector fills its grid after setup, so the first tile is clicked only once it is
        // laid out.
        AppRun.idleUntil(() -> rcv.getChildCount() > 0, 2000);
        rcv.getChildAt(0).performClick();
        // The camera is started for a result; this intent is used below to send the result back.
        Intent camera = shadowOf(selector).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The receipt the server stores is compared with these exact bytes.
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, 5, 6, 7, 8};
        // The selector reads the photo from its own photoFile, so the bytes are written there
        // before success is reported.
        Files.write(selector.photoFile.toPath(), photo);
        // An empty result intent suffices; the selector then finishes with photoFile's path as
        // imagePath.
        shadowOf(selector).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertTrue(selector.isFinishing());
        Intent picked = shadowOf(selector).getResultIntent();
        assertEquals(selector.photoFile.getPath(), picked.getStringExtra("imagePath"));

        // The selector's result goes back to main on the original pick intent, which starts the
        // upload with the photo.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, picked);
        // The upload carries the file, so the toast is awaited for up to 8 s.
        assertEquals("Deposit request sent.", nextToast(8000));
        WalletApi.Deposit d = WalletApi.of(run.server).deposits.get(0);
        assertEquals(302, d.bankId);
        assertEquals(1234567.89, d.amount, 0.001);
        assertArrayEquals(photo, d.receipt);
        // After success the app returns to the wallet screen.
        AppRun.idleUntil(() -> front(main) instanceof WalletFragment, 3000);
        assertEquals(WalletFragment.class, front(main).getClass());

        // a second deposit within a minute is refused before it is sent
        tap(main, R.id.ll_top_up, TopUpMethodFragment.class);
        TopUpFragment again = page(TopUpFragment.class);
        // The bank chosen by copying, 302, is still chosen on the next visit.
        assertEquals(302, again.bankId);
        again.etAmount.setText("50");
        again.getView().findViewById(R.id.ll_upload).performClick();
        Intent pick2 = AppRun.nextStarted(main, 2000);
        // Reuses the first pick's result, so the same photo is offered; the server must still hold
        // only one deposit.
        shadowOf(main).receiveResult(pick2, Activity.RESULT_OK, picked);
        assertEquals(run.app.getString(R.string.error_too_frequent), nextAlert(null));
        assertEquals(1, WalletApi.of(run.server).deposits.size());
    }

    @Test
    public void depositAnswerThatComesAfterTheScreenIsRebuiltIsDropped() throws Exception {
        tap(main, R.id.ll_top_up, TopUpMethodFragment.class);
        // 100 passes the minimum that refused 5, so the upload tap goes on to start the picker.
        page(TopUpFragment.class).etAmount.setText("100");
        page(TopUpFragment.class).getView().findViewById(R.id.ll_upload).performClick();
        Intent pick = AppRun.nextStarted(main, 2000);
        File receipt = new File(run.app.getCacheDir(), "receipt.jpg"); // the photo the selector took
        Files.write(receipt.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2});
        // Answers are held while the result is delivered and the activity is rebuilt, so the
        // deposit's answer lands on the discarded screen; the test passes if nothing throws.
        run.withAnswersHeld(() -> { // the old screen's answer arrives after: nothing is thrown
            shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("imagePath", receipt.getPath()));
            main.recreate(); // the user turns the phone
        });
    }

    @Test
    public void fastPaymentOpensSurePayAndReadsItsResult() throws Exception {
        TopUpMethodFragment method = tap(main, R.id.ll_top_up, TopUpMethodFragment.class);
        method.rlFastPayment.performClick();
        AppRun.idleUntil(() -> false, 300);
        FastPaymentFragment f = page(FastPaymentFragment.class);
        // The page shows the wallet cash of 100 with no decimals.
        assertEquals("100", text(f.getView(), R.id.tv_credit));
        // The card pager holds two bank cards; the first is used.
        assertEquals(2, f.vp.getAdapter().getCount());
        View card = f.vp.getChildAt(0);
        EditText amount = card.findViewById(R.id.et_amount);

        // 30 is below the fast payment minimum, so an alert shows and nothing starts.
        amount.setText("30");
        card.findViewById(R.id.img_go).performClick();
        assertEquals(run.app.getString(R.string.min_fast_payment), nextAlert(null));

        // 80 passes, and the app starts WvSurePayActivity for a result with the member's Id and
        // the card's bank code.
        amount.setText("80");
        card.findViewById(R.id.img_go).performClick();
        Intent pay = AppRun.nextStarted(main, 2000);
        assertEquals(WvSurePayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(me.getInt("Id"), pay.getIntExtra("memberId", 0));
        assertEquals("CIMB", pay.getStringExtra("bankCode"));

        // Built from the same intent, its WebView loads a URL with member_id, bank_code, the
        // amount as a double (80.0) and the card's bank_id, 401.
        WvSurePayActivity sure = Robolectric.buildActivity(WvSurePayActivity.class, pay).setup().get();
        String url = shadowOf(sure.wv).getLastLoadedUrl();
        assertTrue(url, url.contains("member_id=" + me.getInt("Id")) && url.contains("bank_code=CIMB")
                && url.contains("amount=80.0") && url.contains("bank_id=401"));
        // the SurePay page ends on its success page
        shadowOf(sure.wv).getWebViewClient().onPageFinished(sure.wv, "https://pay.example/test/surepay_success.php?ref=1");
        assertTrue(sure.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sure).getResultCode());
        // Its result intent is handed to main on the original intent, as the platform would
        // deliver it.
        shadowOf(main).receiveResult(pay, Activity.RESULT_OK, shadowOf(sure).getResultIntent());
        assertEquals("Deposit successful.", nextToast(2000));
        AppRun.idleUntil(() -> front(main) instanceof WalletFragment, 3000);
        assertEquals(WalletFragment.class, front(main).getClass());
    }
}
