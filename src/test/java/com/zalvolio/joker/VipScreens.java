package com.zalvolio.joker;

import static com.zalvolio.joker.MainScreenTest.front;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.joker.ui.account.AccountFragment;
import com.zalvolio.joker.ui.redeemConfirmation.RedeemConfirmationFragment;
import com.zalvolio.joker.ui.redeemProductDetails.RedeemProductDetailsFragment;
import com.zalvolio.joker.ui.redeemStore.RedeemStoreFragment;
import com.zalvolio.joker.ui.vipBenefits.VIPBenefisFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.model.Member;
import app.session.UserPrefs;

/** Screen helpers of the VIP benefit tests: a logged-in member on the main screen, driven through its views. */
public abstract class VipScreens {
    /**
     * Each test gets a fresh AppRun, which is stopped after it. main and member are set by openHub
     * or by the test itself.
     */
    AppRun run;
    MainActivity2 main;
    JSONObject member;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** A logged-in member with these points on the main screen, opened on the VIP hub from the account tab. */
    VIPBenefisFragment openHub(String phone, double points) throws Exception {
        // The points are put on the server member and saved to UserPrefs before the main screen
        // opens, so the app starts with them.
        member = run.loggedIn(phone, 100);
        member.put("Point", points);
        new UserPrefs(run.app).saveProfile(new Member(member));
        main = run.main();
        main.findViewById(R.id.rl_nav_acc).performClick();
        screen(AccountFragment.class).getView().findViewById(R.id.ll_vip_benefits).performClick();
        return screen(VIPBenefisFragment.class);
    }

    /** Waits until the shown fragment is of this class and has its view. */
    <T extends Fragment> T screen(Class<T> cls) throws InterruptedException {
        // The view check avoids matching a fragment before onCreateView. After 5000 ms,
        // assertEquals reports the class actually shown. A subclass also fails here.
        AppRun.idleUntil(() -> cls.isInstance(front(main)) && front(main).getView() != null, 5000);
        assertEquals(cls, front(main).getClass());
        return cls.cast(front(main));
    }

    View view(int id) {
        return front(main).getView().findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void click(int id) {
        view(id).performClick();
        // Idling the main looper runs the work the click posted before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the view's text holds the expected part and returns the text. */
    String waitText(int id, String part) throws InterruptedException {
        AppRun.idleUntil(() -> text(id).contains(part), 5000);
        // The result of idleUntil is ignored. This assert reports the last text seen when the wait
        // times out.
        assertTrue("'" + text(id) + "' lacks '" + part + "'", text(id).contains(part));
        return text(id);
    }

    /** The shown dialog (not a loading one), after waiting for it; null when none shows. */
    static Dialog dialog() throws InterruptedException {
        Dialog[] found = new Dialog[1];
        AppRun.idleUntil(() -> {
            // The result is reset on every poll. The last showing non-progress dialog in the shown
            // list wins.
            found[0] = null;
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && !(d instanceof ProgressDialog)) found[0] = d;
            }
            return found[0] != null;
        }, 8000);
        // This is null after 8000 ms without such a dialog.
        return found[0];
    }

    /** All texts of the shown dialog, joined by " | ". */
    static String dialogText() throws InterruptedException {
        Dialog d = dialog();
        assertNotNull("no dialog shows", d);
        StringBuilder sb = new StringBuilder();
        texts(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    static void texts(View v, StringBuilder sb) {
        // Hidden TextViews are skipped, but hidden ViewGroups are still walked, so visible texts
        // inside them are joined too.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) sb.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    static void closeDialogs() {
        // Every shown dialog is dismissed, progress dialogs included.
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets animations and delayed posts run for this long. */
    static void elapse(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The row view of the list at this adapter position, once the list shows it. */
    View row(int listId, int position) throws InterruptedException {
        RecyclerView rcv = (RecyclerView) view(listId);
        AppRun.idleUntil(() -> rcv.getAdapter().getItemCount() > position, 5000);
        // The RecyclerView binds rows only after measure and layout. Without them
        // findViewHolderForAdapterPosition returns null. Rows beyond 4000 px stay unbound.
        rcv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rcv.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = rcv.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** From the hub, picks the store product named so, sets the quantity and remark, and opens the confirmation. */
    void pickProduct(String name, int quantity, String remark) throws Exception {
        click(R.id.ll_redeem_store);
        screen(RedeemStoreFragment.class);
        View row = null;
        // Rows are walked from 0 until the name matches. With no match, row() fails its wait and
        // assertion once the index passes the item count.
        for (int i = 0; row == null || !rowText(row, R.id.tv_name).equals(name); i++) row = row(R.id.rcv, i);
        row.findViewById(R.id.tv_submit).performClick();
        screen(RedeemProductDetailsFragment.class);
        // Add is tapped quantity minus one times, which counts on the screen starting at one.
        for (int i = 1; i < quantity; i++) click(R.id.tv_quantity_add);
        ((EditText) view(R.id.et_remark)).setText(remark);
        click(R.id.tv_next);
        screen(RedeemConfirmationFragment.class);
    }
}
