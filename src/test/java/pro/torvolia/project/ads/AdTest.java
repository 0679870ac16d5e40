/*
 * Robolectric tests of the adv screen against Backend: each adds an ad, opens it and checks the
 * shown text, countdown, like and share buttons, sharing, image saving and the link to dcon. The
 * @Before signs in account 0500 and builds the PNG that addAd serves for every ad. Server answers
 * are awaited through waitFor, while the countdown is driven by advancing the main looper's clock.
 * LegacyStorageRequest replaces the public-directory method of DownloadManager.Request so the save
 * test can check the destination.
 */
package pro.torvolia.project.ads;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.facebook.internal.NativeProtocol;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ad screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdTest.LegacyStorageRequest.class)
public class AdTest extends BackendTest {
    /**
     * Base of the ad link; the shared links the tests expect are LINK plus a suffix ending in the
     * account's share id, s9.
     */
    static final String LINK = "http://promo-hub.example/view.php?ad=";

    /** On a device, an app that targets 25 has legacy storage, where the framework makes the folder. */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            // Making the folder first gives the state a legacy-storage device would have before
            // the destination is set.
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }

    /**
     * Registers ad id with a 3-second timer, 5 like points and 10 share points, and the test image
     * under /img/<id>.png; the returned map is the one Backend holds, so a test may change fields
     * before opening the ad.
     */
    private Map<String, String> addAd(String id, String phone) {
        Map<String, String> ad = new HashMap<>();
        ad.put("id", id);
        ad.put("timer", "3");
        ad.put("title", "عرض " + id);
        ad.put("subject", "تخفيض على كل شيء");
        ad.put("img", "https://promo-hub.example/img/" + id + ".png");
        ad.put("point_like", "5");
        ad.put("point_share", "10");
        ad.put("adv", LINK);
        ad.put("phone", phone);
        ad.put("web", "0");
        ad.put("email", "0");
        ad.put("longitude", "0");
        ad.put("latitude", "0");
        backend.ads.put(id, ad);
        backend.images.put("/img/" + id + ".png", image);
        return ad;
    }

    private byte[] image;

    @Before
    public void accountAndImage() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "png", png);
        image = png.toByteArray();
        // Arguments are user, password, code, active and share id; s9 is what the expected share
        // links end with.
        backend.addAccount("0500", "pw", "1234", "1", "s9");
        signIn("0500", "pw");
    }

    /** Opens the ad screen and waits for the ad and the user's share id. */
    private adv open(String id) throws Exception {
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), adv.class).putExtra("id", id);
        adv a = Robolectric.buildActivity(adv.class, i).setup().get();
        // shareId is private in adv, so reflection reads it; the wait ends once it is set and the
        // title has the prefix addAd gives, so both the share-id and the ad answers have been
        // applied.
        Field shareId = adv.class.getDeclaredField("shareId");
        shareId.setAccessible(true);
        waitFor(() -> {
            try {
                return shareId.get(a) != null && a.getTitle().toString().startsWith("عرض");
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void countDown() {
        // Five seconds of looper time outlasts the 3-second timer from addAd, so the countdown
        // completes.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    }

    @Test
    public void adIsShownAndCountsDown() throws Exception {
        addAd("7", "0");
        // The 1 s image delay lets the test see the screen filled in before the image arrives,
        // showing the text does not wait for it.
        backend.imageDelay = 1000;
        adv a = open("7");
        assertEquals("عرض 7", a.getTitle().toString());
        assertEquals("تخفيض على كل شيء", text(a, R.id.subject));
        android.widget.ImageView img = (android.widget.ImageView) a.findViewById(R.id.img);
        assertNull("the screen waits for no image", img.getDrawable());
        waitFor(() -> img.getDrawable() != null);
        assertEquals("إعجاب(5)", text(a, R.id.lp));
        assertEquals("مشاركة(10)", text(a, R.id.lsh));
        assertEquals("3", text(a, R.id.textView37));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("2", text(a, R.id.textView37));
        // Contact info is hidden because this ad's contact fields are "0";
        // contactShowsTheAdvertiser sees it shown for a real number with no countdown, while like
        // stays disabled until the countdown ends.
        assertEquals(View.GONE, a.findViewById(R.id.contactinfo).getVisibility());
        assertFalse(a.findViewById(R.id.imageButton2).isEnabled());

        countDown();
        assertEquals(View.GONE, a.findViewById(R.id.mmj).getVisibility());
        assertTrue(a.findViewById(R.id.imageButton3).isEnabled());
        View like = a.findViewById(R.id.imageButton2);
        // The like listener may come later than the countdown, so the test waits for one before
        // clicking; a successful like must disable the button and record "0500/7" in Backend.
        waitFor(like::hasOnClickListeners);
        like.performClick();
        waitFor(() -> !like.isEnabled());
        assertTrue(backend.likes.contains("0500/7"));
    }

    @Test
    public void likedAdDisablesTheLikeButton() throws Exception {
        addAd("7", "0");
        // With the like already recorded for 0500/7, the button must end disabled and without a
        // listener once the countdown ends.
        backend.likes.add("0500/7");
        adv a = open("7");
        countDown();
        View like = a.findViewById(R.id.imageButton2);
        waitFor(() -> !like.isEnabled());
        assertFalse(like.hasOnClickListeners());
    }

    @Test
    public void facebookShareRecordsTheShare() throws Exception {
        addAd("7", "0");
        adv a = open("7");
        // The share button must start FacebookActivity for a result, with a link of LINK, the
        // account's share id and a v=3 suffix in its dialog arguments.
        a.findViewById(R.id.imageButton3).performClick();
        Intent dialog = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.FacebookActivity", dialog.getComponent().getClassName());
        Bundle args = NativeProtocol.getMethodArgumentsFromIntent(dialog);
        assertEquals(LINK + "0000@s9&v=3", args.getBundle("params").getString("link"));

        Bundle result = new Bundle();
        result.putString("postId", "p1");
        // An OK result carrying a postId is how the Facebook SDK reports a finished share; the app
        // must then toast and record "0500/7" as a share.
        shadowOf(a).receiveResult(dialog, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(dialog, result, null));
        assertEquals("تم اضافة قيمة المشاركة الى حسابك", ShadowToast.getTextOfLatestToast());
        waitFor(() -> backend.shares.contains("0500/7"));
    }

    @Test
    public void menuSharesTextAndSavesTheImage() throws Exception {
        addAd("7", "0");
        adv a = open("7");
        // The share menu item must start a chooser wrapping ACTION_SEND whose text joins title,
        // subject and link with newlines.
        shadowOf(a).clickMenuItem(R.id.shareout);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("عرض 7\n تخفيض على كل شيء\n " + LINK + "0000@s9", send.getStringExtra(Intent.EXTRA_TEXT));

        // Save must enqueue exactly one download, of the ad image, into ADS_COM/ads_7.jpg.
        shadowOf(a).clickMenuItem(R.id.save);
        DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        android.database.Cursor c = dm.query(new DownloadManager.Query());
        c.moveToFirst();
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(c.getLong(0)));
        assertEquals("https://promo-hub.example/img/7.png", request.getUri().toString());
        assertTrue(request.getDestination().getPath().endsWith("/ADS_COM/ads_7.jpg"));
        assertEquals("تم حفظ الصورة بنجاح", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveBeforeTheAdLoadsDoesNothing() throws Exception {
        // No server and no id extra, so the ad never loads and save must enqueue nothing.
        backend.stop();
        adv a = Robolectric.buildActivity(adv.class).setup().get();
        shadowOf(a).clickMenuItem(R.id.save);
        assertEquals(0, shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void contactShowsTheAdvertiser() throws Exception {
        Map<String, String> ad = addAd("8", "0551234");
        ad.put("web", "shop.example");
        ad.put("email", "shop@shop.example");
        ad.put("longitude", "46.7");
        ad.put("latitude", "24.7");
        adv a = open("8");
        assertEquals(View.VISIBLE, a.findViewById(R.id.contactinfo).getVisibility());
        // The click must start an activity carrying the ad id as "ads"; that intent then launches
        // dcon, whose four fields must fill from this ad.
        a.findViewById(R.id.contactinfo).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("8", i.getStringExtra("ads"));
        dcon d = Robolectric.buildActivity(dcon.class, i).setup().get();
        waitFor(() -> text(d, R.id.phone).equals("0551234"));
        assertEquals("shop.example", text(d, R.id.web));
        assertEquals("shop@shop.example", text(d, R.id.email));
        assertEquals("46.7,24.7", text(d, R.id.location));
    }
}
