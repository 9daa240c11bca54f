/*
 * Opens the Weibo or Qzone compose screen as the share dialogs do: ShareUtil is called on a bare
 * host Activity, and once sign-in finishes the screen is built from the intent the host started.
 * Tests then use its fields and buttons directly and read the posts, and the pictures filed under
 * share/, that the local AppServer kept. The end of a post is seen through
 * processDialog.resultState, 2 after a post goes through and 3 after one fails, while toasts mark
 * the other outcomes.
 */
package com.renvozo.facemytest1.utils.share;

import static com.renvozo.facemytest1.sharedialog.ShareRig.posts;
import static com.renvozo.facemytest1.sharedialog.ShareRig.run;
import static com.renvozo.facemytest1.sharedialog.ShareRig.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.renvozo.core.GifExporter;
import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.sharedialog.ShareRig;
import com.renvozo.facemytest1.utils.FileUtils;
import com.renvozo.server.AppServer;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The compose screen the share dialogs open for Weibo and Qzone, and what it posts. */
@RunWith(RobolectricTestRunner.class)
public class SinaOrQzoneShareActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private AppServer server;
    private Activity host;
    private String picture;

    @Before
    public void start() throws Exception {
        server = AppServer.start();
        server.useAsProxy();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh two-frame PNG each test, the picture most tests post.
        picture = ShareRig.picture(new File(app.getFilesDir(), "comic.png"), 2).getPath();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The compose screen that host started after its sign-in. */
    private SinaOrQzoneShareActivity compose() throws Exception {
        final Intent[] started = new Intent[1];
        // Polls until sign-in ends and the host starts the screen; the one-slot array carries the
        // intent out of the lambda.
        runUntil(() -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);
        SinaOrQzoneShareActivity compose = Robolectric.buildActivity(SinaOrQzoneShareActivity.class, started[0])
                .setup().get();
        // Gives the screen's startup work time on the looper before a test touches it.
        run(400);
        return compose;
    }

    /** The Weibo compose screen for a picture, as the share dialogs open it. */
    private SinaOrQzoneShareActivity weiboCompose(String picture) throws Exception {
        ShareUtil.shareToSinaWeibo(host, new SsoHandler(host, Weibo.getInstance("", "", "")), null, picture);
        return compose();
    }

    private List<JSONObject> send(SinaOrQzoneShareActivity compose) throws Exception {
        compose.findViewById(R.id.topbar_share).performClick();
        // Waits for the success state, then returns every post kept so far, so counts include
        // earlier posts of the same test.
        runUntil(() -> compose.processDialog.resultState == 2);
        return posts(server);
    }

    @Test
    public void weiboPostCarriesTopicEmojiMentionAndPlaceWithinTheCount() throws Exception {
        final SinaOrQzoneShareActivity compose = weiboCompose(picture);
        // Cleared first so the text holds only what the buttons insert.
        compose.textEdit.setText("");
        compose.findViewById(R.id.btn_share_topic).performClick();
        compose.findViewById(R.id.btn_share_face).performClick();
        runUntil(() -> compose.faceGrid.getVisibility() == View.VISIBLE);
        compose.faceGrid.performItemClick(null, 1, 1);
        // The code landed between the two # marks, so the topic button leaves the cursor inside
        // the pair.
        assertEquals("#[哈哈]#", compose.textEdit.getText().toString());

        compose.findViewById(R.id.btn_share_atfriends).performClick();
        Intent pick = shadowOf(compose).getNextStartedActivity();
        final AtFriendsActivity friends = Robolectric.buildActivity(AtFriendsActivity.class, pick).setup().get();
        friends.searchEdit.setText("小");
        // Searching for the one character brings three friends; the short run lets the rows lay
        // out before row 1 is clicked.
        runUntil(() -> friends.friendsList.getCount() == 3);
        run(100);
        friends.friendsList.performItemClick(friends.friendsList.getChildAt(1), 1, 1);
        // The picker's result is handed back by hand; the picked name goes in at the cursor as
        // @name and a space, before the closing #.
        shadowOf(compose).receiveResult(pick, shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
        assertEquals("#[哈哈]@小明 #", compose.textEdit.getText().toString());

        // 140 characters a post, counted in Weibo units: 2 a CJK character, 1 an ASCII one, 2 units
        // a character (14 units here)
        assertEquals("133", compose.textNumView.getText().toString());
        // At 2 units a character the post allows 280 units; 14 are used, and 300 ASCII letters are
        // 300 units, past the 266 left, so the whole append is refused rather than cut, the text
        // stays and the max-length toast shows.
        compose.textEdit.getText().append(new String(new char[300]).replace('\0', 'a'));
        run(100);
        assertEquals("#[哈哈]@小明 #", compose.textEdit.getText().toString());
        assertEquals(app.getString(R.string.share_max_length), ShadowToast.getTextOfLatestToast());

        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS must be on before the button is clicked; the run after the click lets the search
        // start listening before the fix is simulated.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        compose.findViewById(R.id.btn_share_location).performClick();
        run(100);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.25);
        here.setLongitude(121.5);
        shadowOf(locations).simulateLocation(here);
        runUntil(() -> compose.isLocated);

        JSONObject post = send(compose).get(0);
        // The post carries the text, and the fix's latitude and longitude as strings.
        assertEquals("#[哈哈]@小明 #", post.getString("text"));
        assertEquals("31.25", post.getString("lat"));
        assertEquals("121.5", post.getString("long"));
    }

    @Test
    public void anAtSignTypedInsideTheFriendSearchIsDroppedAlone() throws Exception {
        AtFriendsActivity friends = Robolectric.buildActivity(AtFriendsActivity.class).setup().get();
        friends.searchEdit.setText("小明");
        // Inserting @ at 1 removes only that sign: the name stays, the cursor sits at 2, and a
        // toast tells why.
        friends.searchEdit.getText().insert(1, "@");
        assertEquals("小明", friends.searchEdit.getText().toString());
        assertEquals(2, friends.searchEdit.getSelectionStart());
        assertEquals(app.getString(R.string.share_noat), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLocationSearchThatGetsNoFixGivesUp() throws Exception {
        final SinaOrQzoneShareActivity compose = weiboCompose(picture);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        compose.findViewById(R.id.btn_share_location).performClick();
        // No fix is ever simulated, so the search only ends by giving up, with a toast and
        // isLocated still false.
        compose.locationTools.TIMEOUT = 2; // tries a second apart, 55 in the app
        runUntil(() -> app.getString(R.string.share_fixedPositionFail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(compose.isLocated);
    }

    @Test
    public void aPictureThatCannotBeCompressedIsNotPosted() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as a device decodes it: null
        File bad = new File(app.getFilesDir(), "bad.png");
        Files.write(bad.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        final SinaOrQzoneShareActivity compose = weiboCompose(bad.getPath());
        // With the toasts counted first, any new toast ends the wait, and it must be the picture
        // load failure, with the progress dialog closed; the half second after gives a stray post
        // time to reach the server before none is asserted.
        final int toasts = ShadowToast.shownToastCount();
        compose.findViewById(R.id.topbar_share).performClick();
        runUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(app.getString(R.string.share_loadPicFailed), ShadowToast.getTextOfLatestToast());
        assertFalse(compose.processDialog.isShowing());
        run(500);
        assertTrue(posts(server).isEmpty());
    }

    @Test
    public void anExpiredWeiboSignInIsRenewedFromTheFailureMessageThenThePostGoesThrough() throws Exception {
        String sticker = new File(app.getFilesDir(), "sticker.gif").getPath();
        // A real GIF is exported from the sticker ShareRig made, passed its file name, the key it
        // sits under in GifCache.
        GifExporter.export(FileUtils.getFileName(ShareRig.makeSticker()), sticker);
        final SinaOrQzoneShareActivity compose = weiboCompose(sticker);
        // Written after sign-in, so the token exists; the server then takes this token as expired
        // and the first send fails with state 3.
        Files.write(new File(server.getDataDir(), "share/expired_tokens.txt").toPath(),
                WeiboAuthPrefs.getToken(app).getToken().getBytes(StandardCharsets.UTF_8));
        compose.findViewById(R.id.topbar_share).performClick();
        runUntil(() -> compose.processDialog.resultState == 3);
        assertEquals("分享失败，请重新登录",
                ((TextView) compose.processDialog.findViewById(R.id.tv_share_fail)).getText().toString());

        // The failure dialog's control button signs in again; the next send goes through and is
        // the only post, as the failed one was not kept.
        compose.processDialog.findViewById(R.id.btn_contorl).performClick();
        run(200);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        List<JSONObject> posts = send(compose);
        assertEquals(1, posts.size());
        // original_pic names the file stored under share/weibo, which must match the exported GIF
        // byte for byte.
        byte[] posted = Files.readAllBytes(new File(server.getDataDir(), "share/weibo/" + posts.get(0).getString("original_pic")).toPath());
        assertArrayEquals(Files.readAllBytes(new File(sticker).toPath()), posted);
    }

    @Test
    public void qzonePhotoGoesToTheChosenAlbumWhichIsOfferedNextTime() throws Exception {
        ShareUtil.shareToQzone(host, Tencent.createInstance("", host), picture, null);
        final SinaOrQzoneShareActivity compose = compose();
        // Waits for both albums; index 1, not the one first offered, is picked so that remembering
        // it shows, and its id is 1002 for the one name and 1001 for the other.
        runUntil(() -> compose.albumSpinner.getCount() == 2);
        String chosen = (String) compose.albumSpinner.getItemAtPosition(1); // not the one offered first
        compose.albumSpinner.setSelection(1);
        run(100);
        assertEquals(chosen.equals("我的表情") ? "1002" : "1001", send(compose).get(0).getString("albumid"));

        ShareUtil.shareToQzone(host, Tencent.createInstance("", host), picture, null);
        // A second share opens a new compose screen with the chosen album already selected.
        assertEquals(chosen, compose().albumSpinner.getSelectedItem());
    }
}
