/*
 * Tests the Facebook social centre and the SDK's share, invite and friend calls end to end. A test
 * seeds FacebookManager's static friend lists, logs in through the Facebook button, then either
 * posts a game message code (21001 opens the centre, 21002 shares an award) or calls RiverSDKApi
 * directly. It then checks the screens, the clipboard, FacebookManager.posts and the records kept
 * by server.social and server.backend. Results of RiverSDKApi calls arrive through keep into the
 * result map. Because the FacebookManager lists are static, they are cleared after every test.
 */
package com.m37.dtszj.a37;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.facebook.FacebookManager;
import com.lanrato.riversdk.floatwindow.FloatWindowHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * The Facebook social centre and the shares and invites of the game's calls, on the Facebook
 * stand-in and the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest extends GameHost {

    private final Map<String, String> result = new HashMap<>();
    /**
     * Merges the callback's data into result and adds the status as the string "code"; putting the
     * code last makes it win over any "code" key in the data.
     */
    private final SDKCallback keep = new SDKCallback() {
        @Override
        public void onResult(int code, Map<String, String> data) {
            result.putAll(data);
            result.put("code", String.valueOf(code));
        }
    };

    /**
     * Runs before the game starts, so the game is launched with this deep link;
     * deepLinkThatStartedTheGameIsGivenToTheGame expects the same URL back.
     */
    @Override
    protected void beforeLaunch() {
        launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/invite?from=ann"));
    }

    /**
     * The FacebookManager lists are static and outlive the test object, so friends and posts
     * seeded here would otherwise leak into the next test.
     */
    @After
    public void clearGraph() {
        FacebookManager.invitableFriends.clear();
        FacebookManager.inGameFriends.clear();
        FacebookManager.posts.clear();
    }

    /** Logs in with Facebook and opens the social centre of role r1 on server s1. */
    private Activity openCentre() throws Exception {
        // The centre opens only after a login; socialCentreWithoutLoginOnlyToasts shows that
        // without one no activity starts.
        loginWithFacebook();
        // Game payloads join their fields with four underscores: server, role id and role name
        // here.
        post(21001, "s1____r1____Hero");
        return nextActivity();
    }

    /** Taps the centre's tab at the position and waits for its content. */
    private static void showTab(Activity centre, int position) throws InterruptedException {
        ListView tabs = centre.findViewById(centre.getResources().getIdentifier("lv_social_item", "id", centre.getPackageName()));
        // The clicked view is a fresh row from the adapter, and the position doubles as the row
        // id.
        tabs.performItemClick(tabs.getAdapter().getView(position, null, tabs), position, position);
        settle();
    }

    /**
     * Builds a friend in the shape the tests seed into FacebookManager; invites are matched by the
     * inviteToken key.
     */
    private static Bundle friend(String inviteToken, String name) {
        Bundle friend = new Bundle();
        friend.putString("inviteToken", inviteToken);
        friend.putString("name", name);
        return friend;
    }

    /**
     * Message 20000 opens the login chooser, and tvFB picks the Facebook login on it.
     */
    private void loginWithFacebook() throws Exception {
        post(20000, "");
        tap(nextActivity(), "tvFB");
    }

    /**
     * With no invites yet, the header counts 0 and the first reward, for one friend, shows as
     * locked; tab 1 holds a grid of three rewards.
     */
    @Test
    public void socialCentreShowsItsDataAndTheRewardList() throws Exception {
        Activity centre = openCentre();
        String header = texts(centre.getWindow().getDecorView());
        assertTrue(header, header.contains("Total 0 friends invited"));
        showTab(centre, 1);
        GridView rewards = centre.findViewById(centre.getResources().getIdentifier("gw_rewards", "id", centre.getPackageName()));
        assertEquals(3, rewards.getAdapter().getCount());
        // Newlines are replaced so the texts of one grid cell can be matched as one line.
        String first = texts(rewards.getAdapter().getView(0, null, rewards)).replace('\n', ' ');
        assertTrue(first, first.contains("1 friends reward|Locked"));
    }

    /**
     * Seeds 51 friends, one more than the limit; the invite goes out with tok-0 to tok-49, the
     * first fifty in list order, and leaves out tok-50.
     */
    @Test
    public void selectAllInvitesAtMostFiftyFriends() throws Exception {
        for (int i = 0; i < 51; i++) {
            FacebookManager.invitableFriends.add(friend("tok-" + i, "Friend " + i));
        }
        Activity centre = openCentre();
        tap(centre, "ctv_select_all");
        tap(centre, "btn_social_invite");
        // openCentre leaves exactly one player in server.social, so the first value is that
        // player.
        java.util.Set<String> invited = server.social.players.values().iterator().next().invited;
        assertEquals(50, invited.size());
        assertTrue(invited.contains("tok-49") && !invited.contains("tok-50"));
    }

    /**
     * Each tap records one Facebook share on the server; after the second tap the button is no
     * longer clickable. Tab 2 lists the reward records, and tapping one copies its serial to the
     * clipboard.
     */
    @Test
    public void facebookShareButtonSharesThenTakesItsRewardWhoseSerialIsCopied() throws Exception {
        Activity centre = openCentre();
        tap(centre, "iv_facebook_share");
        Map<String, Integer> shares = server.social.players.values().iterator().next().shares;
        assertEquals(Integer.valueOf(1), shares.get("FACEBOOK"));
        tap(centre, "iv_facebook_share");
        assertEquals(Integer.valueOf(2), shares.get("FACEBOOK"));
        assertFalse(centre.findViewById(centre.getResources().getIdentifier("iv_facebook_share", "id", centre.getPackageName())).isClickable());
        showTab(centre, 2);
        ListView records = centre.findViewById(centre.getResources().getIdentifier("lv_my_rewards", "id", centre.getPackageName()));
        records.performItemClick(records.getAdapter().getView(0, null, records), 0, 0);
        ClipboardManager clipboard = (ClipboardManager) centre.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SN-SHAREFACEBOOK", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void presentGiftGoesToTheInGameFriends() throws Exception {
        Bundle friend = friend("tok-ann", "Ann");
        // The gift goes by fbid, not by inviteToken, so this friend gets both keys.
        friend.putString("fbid", "fb-ann");
        FacebookManager.inGameFriends.add(friend);
        Activity centre = openCentre();
        showTab(centre, 3);
        tap(centre, "btn_social_present_gift");
        assertEquals(java.util.List.of("fb-ann"), server.social.players.values().iterator().next().giftsSent);
    }

    @Test
    public void headerButtonsShowTheNoticeAndOpenTheFansPage() throws Exception {
        Activity centre = openCentre();
        tap(centre, "iv_question");
        String notice = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(notice, notice.contains("Invite friends and share to earn rewards."));
        // The notice dialog is dismissed before the next tap on the centre.
        ShadowDialog.getLatestDialog().dismiss();
        tap(centre, "iv_fb_like");
        // The fans page opens as an activity that carries its address in the "URL" extra.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://www.facebook.example/game", page.getStringExtra("URL"));
    }

    /**
     * Without a login, message 21001 starts no activity; its only effect is a toast with the
     * a1_toast_login_info string.
     */
    @Test
    public void socialCentreWithoutLoginOnlyToasts() throws Exception {
        post(21001, "s1____r1____Hero");
        assertNull(nextActivity());
        assertEquals(game.getString(game.getResources().getIdentifier("a1_toast_login_info", "string", game.getPackageName())), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deepLinkThatStartedTheGameIsGivenToTheGame() throws Exception {
        // The Intent passed here is empty, so the URL that comes back can only be the one the game
        // was launched with in beforeLaunch.
        RiverSDKApi.getInstance().sqSDKGetDeepLinkData(game, new Intent(), keep);
        assertEquals("1", result.get("code"));
        assertEquals("https://game.example/invite?from=ann", result.get("deeplink_url"));
    }

    @Test
    public void inGameFriendInfoHasTheUserAndTheFriends() throws Exception {
        FacebookManager.inGameFriends.add(friend("tok-ann", "Ann"));
        loginWithFacebook();
        RiverSDKApi.getInstance().sqSDKFBInGameFriendInfo(game, keep);
        settle();
        assertEquals(result.toString(), "1", result.get("code"));
        assertTrue(result.get("accessToken").length() > 0);
        assertTrue(result.get("friendsInfo"), result.get("friendsInfo").contains("tok-ann"));
    }

    @Test
    public void linkShareReturnsThePostId() throws Exception {
        loginWithFacebook();
        // The last argument is null, so only the link is shared; the first post gets the id
        // "post_1".
        RiverSDKApi.getInstance().sqSDKShareToSocialAPP(game, SocialType.FACEBOOK_TYPE, "Play", "https://game.example/x", null, keep);
        settle();
        assertEquals("1", result.get("code"));
        assertEquals("post_1", result.get("postId"));
        assertEquals("https://game.example/x", FacebookManager.posts.get(0));
    }

    @Test
    public void messengerLinkShareReturnsThePostId() throws Exception {
        loginWithFacebook();
        // A Messenger share is also recorded in FacebookManager.posts.
        RiverSDKApi.getInstance().sqSDKShareToSocialAPP(game, SocialType.MESSENGER_TYPE, "Play", "https://game.example/m", null, keep);
        settle();
        assertEquals(result.toString(), "1", result.get("code"));
        assertEquals("https://game.example/m", FacebookManager.posts.get(0));
    }

    @Test
    public void inviteReturnsTheInvitedFriends() throws Exception {
        FacebookManager.invitableFriends.add(friend("tok-ann", "Ann"));
        loginWithFacebook();
        RiverSDKApi.getInstance().sqSDKInviteFBFriends(game, "Join", "Come and play", keep);
        settle();
        assertEquals("1", result.get("code"));
        assertTrue(String.valueOf(result.get("friendsId")), String.valueOf(result.get("friendsId")).contains("tok-ann"));
    }

    /**
     * A tap on a notification reaches the game as ACTION_OPEN_GAME_ACTIVITY: FUNCTION_TYPE
     * fb_share posts FORWARD_LINK, and then the newest riverActions entry, the reward, carries the
     * reported role's id.
     */
    @Test
    public void notificationContentShareIsPostedAndRewarded() throws Exception {
        loginAndReportRole();
        game.onNewIntent(new Intent(FloatWindowHandler.ACTION_OPEN_GAME_ACTIVITY).putExtra("SEND_ID", "m7")
                .putExtra("FUNCTION_TYPE", "fb_share").putExtra("FORWARD_LINK", "https://game.example/event"));
        settle();
        assertEquals("https://game.example/event", FacebookManager.posts.get(0));
        String reward = server.backend.riverActions.get(server.backend.riverActions.size() - 1);
        assertTrue(reward, reward.startsWith("fb_share ") && reward.contains("\"role_id\":\"r1\""));
    }

    @Test
    public void notificationTapForTheSocialCentreOpensIt() throws Exception {
        loginAndReportRole();
        game.onNewIntent(new Intent(FloatWindowHandler.ACTION_OPEN_GAME_ACTIVITY).putExtra("SEND_ID", "m8")
                .putExtra("FUNCTION_TYPE", "fb_social"));
        settle();
        String header = texts(nextActivity().getWindow().getDecorView());
        assertTrue(header, header.contains("friends invited"));
        // The tap's SEND_ID is recorded once as a push click.
        assertEquals(java.util.List.of("m8"), server.backend.pushClicks);
    }

    @Test
    public void shareMessagePostsThePhotoAndTakesTheAward() throws Exception {
        loginWithFacebook();
        java.io.File photo = new java.io.File(game.getCacheDir(), "shot.png");
        // Three known bytes let the server side check that the file itself arrived.
        java.nio.file.Files.write(photo.toPath(), new byte[] {1, 2, 3});
        // Fields: award id a7, server s1, role id r1, role name Hero, then the photo's path.
        post(21002, "a7____s1____r1____Hero____" + photo.getPath());
        settle();
        // The photo goes to the game server with the award's request; its page is what is posted.
        assertArrayEquals(new byte[] {1, 2, 3}, server.social.awardImages.get("a7"));
        assertEquals("https://game.example/award/a7", FacebookManager.posts.get(0));
        // The award's share is recorded with the id of the post made on Facebook.
        assertEquals("post_1", server.social.awardShares.values().iterator().next());
    }
}
