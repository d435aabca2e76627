/*
 * Checks the URLs that the help, payout and news WebViews load, the news page's link handling, and
 * the rank label, for a member logged in through AppRun. Each test gets a fresh AppRun in setUp
 * and stops it in tearDown. The language or profile is changed before run.main() opens the main
 * screen, because the assertions expect the screens to read these values.
 */
package com.zalvolio.joker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalvolio.joker.controller.WebViewActivity;
import com.zalvolio.joker.ui.account.AccountFragment;
import com.zalvolio.joker.ui.news.NewsFragment;
import com.zalvolio.joker.ui.startable.StartTableFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.Member;
import app.session.AppPrefs;
import app.session.UserPrefs;

/** The web pages (help, payout, news) and the rank page. The pages are not served; the screens' own code runs. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private AppRun run;
    private JSONObject member;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        // The member's JSON is kept so that a test can change fields such as RankType and save the
        // profile again.
        member = run.loggedIn("0123456789", 50);
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void helpAndPayoutPagesOpenByTheirIdInTheMembersLanguage() throws Exception {
        // "ms" is expected to appear in the URL as "lang=ms-MY".
        new AppPrefs(run.app).setLanguage("ms");
        MainActivity2 main = run.main();
        MainScreenTest.tap(main, R.id.rl_nav_acc);
        main.findViewById(R.id.ll_description).performClick();
        // The main activity only asks for the help activity to start, so the test takes the
        // started intent and launches it itself.
        Activity help = AppRun.start(AppRun.nextStarted(main, 1000));
        WebView page = help.findViewById(R.id.wv);
        // the code names no address for these pages: what it decides is the page id and the language
        String url = shadowOf(page).getLastLoadedUrl();
        // The "&" after the id pins the number: "id=1&" does not match "id=10&".
        assertTrue(url, url.contains("id=1&") && url.endsWith("lang=ms-MY"));
        help.findViewById(R.id.img_title_back).performClick();
        // The title's back button is expected to finish the help activity.
        assertTrue(help.isFinishing());

        // The language changes while the main screen stays open, and the payout page still gets
        // "en-US", so the language is read when each page opens.
        new AppPrefs(run.app).setLanguage("en");
        MainScreenTest.tap(main, R.id.rl_nav_game);
        main.findViewById(R.id.img_payout).performClick();
        Intent payout = AppRun.nextStarted(main, 1000);
        assertEquals(WebViewActivity.class.getName(), payout.getComponent().getClassName());
        page = AppRun.start(payout).findViewById(R.id.wv);
        url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.contains("id=7&") && url.endsWith("lang=en-US"));
    }

    @Test
    public void newsPageLoadsInTheMembersLanguageAndHandsChatLinksOut() throws Exception {
        new AppPrefs(run.app).setLanguage("zh");
        MainActivity2 main = run.main();
        MainScreenTest.tap(main, R.id.rl_nav_news);
        NewsFragment news = (NewsFragment) MainScreenTest.front(main);
        assertEquals("https://lottery-news.example/app/news.php?lang=zh-CN", shadowOf(news.wv).getLastLoadedUrl());

        // A true result means the app handles the chat link itself; the next line finds it sent
        // out as an ACTION_VIEW intent with the same link.
        assertTrue(shadowOf(news.wv).getWebViewClient().shouldOverrideUrlLoading(news.wv, "https://wa.me/60123456789"));
        Intent out = AppRun.nextStarted(main, 1000);
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://wa.me/60123456789", out.getDataString());
        // A link on the news host returns false, so the WebView goes on to load it itself.
        assertFalse(shadowOf(news.wv).getWebViewClient().shouldOverrideUrlLoading(news.wv, "https://lottery-news.example/app/news2.php"));
    }

    @Test
    public void rankPageShowsTheMembersRank() throws Exception {
        // RankType 5 is expected to show the rank_gold string; the profile is saved before the
        // main screen opens.
        member.put("RankType", 5);
        new UserPrefs(run.app).saveProfile(new Member(member));
        MainActivity2 main = run.main();
        MainScreenTest.tap(main, R.id.rl_nav_acc);
        MainScreenTest.tap(main, R.id.tv_rank);
        StartTableFragment ranks = (StartTableFragment) MainScreenTest.front(main);
        assertEquals(main.getString(R.string.rank_gold), ((TextView) ranks.getView().findViewById(R.id.tv_rank)).getText().toString());
        // Back from the rank page is expected to return to the account screen.
        MainScreenTest.tap(main, R.id.img_title_back);
        assertTrue(MainScreenTest.front(main) instanceof AccountFragment);
    }
}
