/*
 * Drives PubActivity under Robolectric to check the consent and splash flow. Each test edits the
 * app's manifest meta-data or saved preferences before launching, then inspects views, spans and
 * the next started activity. A first launch shows the consent screen with policy links and
 * permission text. Agreeing saves a flag in the u3dPub preferences, then either shows a two-second
 * splash or starts the game at once, depending on splash_flag_key. Disagreeing finishes without
 * saving, and later launches skip the consent screen. Further cases cover missing meta-data, age
 * icons, the landscape layout and the identity dialog.
 */
package com.u3d.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.u3d.pub.ui.IdentityVerificationDialogFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PubActivityTest {

    /**
     * Returns the live meta-data bundle from the app's package info, so values put here affect
     * activities launched later in the same test.
     */
    private static Bundle metaData() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
    }

    /**
     * Reads the agreePrivacyPolicy flag from the u3dPub preferences; it is false when never
     * written.
     */
    private static boolean consentSaved() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("u3dPub", Context.MODE_PRIVATE)
                .getBoolean("agreePrivacyPolicy", false);
    }

    private static void saveConsent() {
        // commit writes synchronously, so the flag is stored before the launch reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("u3dPub", Context.MODE_PRIVATE).edit()
                .putBoolean("agreePrivacyPolicy", true).commit();
    }

    private static PubActivity launch() {
        // setup runs the activity through create, start, resume and visible, so the first screen
        // is in place when this returns.
        return Robolectric.buildActivity(PubActivity.class).setup().get();
    }

    private static int imageRes(View root, int id) {
        // Reads back which drawable resource the ImageView was given, so it can be compared with
        // R.drawable ids.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void assertGameStarted(Activity activity) {
        // The game must start as a new task that clears the old one, and this activity must be
        // finishing.
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.godot.game.GodotApp", game.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, game.getFlags());
        assertTrue(activity.isFinishing());
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs posted work such as fragment transactions, so the next screen is attached
        // before the test asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstLaunchShowsConsentScreen() {
        PubActivity activity = launch();
        View root = activity.findViewById(R.id.fragment_container);
        // With the test manifest's meta-data, the consent screen shows the age 12 icon.
        assertEquals(R.drawable.ic_age_12, imageRes(root, R.id.cadpa_iv));

        TextView privacy = activity.findViewById(R.id.privacy_tv);
        Spanned text = (Spanned) privacy.getText();
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("《用户协议》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        // Clicking a URLSpan starts a view intent for its URL, which the test reads back as the
        // next started activity.
        links[1].onClick(privacy);
        assertEquals("https://store.example/legal/pub-term-user",
                shadowOf(activity).getNextStartedActivity().getDataString());

        Spanned permissions = (Spanned) ((TextView) activity.findViewById(R.id.permission_tv)).getText();
        // Each permission is written as its name, a colon and a newline, followed by its
        // description.
        assertTrue(permissions.toString().startsWith("网络权限：\n用于连接网络"));
        assertTrue(permissions.toString().contains("设备信息："));
        StyleSpan bold = permissions.getSpans(0, 1, StyleSpan.class)[0];
        // The bold span ends right after the first name's newline, so the description is not bold.
        assertEquals("网络权限：\n", permissions.subSequence(0, permissions.getSpanEnd(bold)).toString());
        assertEquals(2, permissions.getSpans(0, permissions.length(), BulletSpan.class).length);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.agree_bt).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.disagree_bt).getVisibility());
    }

    @Test
    public void agreeSavesConsentShowsSplashThenStartsGame() {
        PubActivity activity = launch();
        click(activity, R.id.agree_bt);
        assertTrue(consentSaved());
        // After agreeing, the splash shows the age icon and the privacy_content text from
        // meta-data, and no game has started yet.
        assertEquals(R.drawable.ic_age_12, imageRes(activity.getWindow().getDecorView(), R.id.ic_splash_age));
        assertEquals(metaData().getString("privacy_content"),
                ((TextView) activity.findViewById(R.id.privacy_content)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Moving the main looper on by two seconds lets the delayed game start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertGameStarted(activity);
    }

    @Test
    public void agreeWithSplashOffStartsGameAtOnce() {
        // With splash_flag_key false, agreeing starts the game at once and no splash view appears.
        metaData().putBoolean("splash_flag_key", false);
        PubActivity activity = launch();
        click(activity, R.id.agree_bt);
        assertTrue(consentSaved());
        assertNull(activity.findViewById(R.id.ic_splash_age));
        assertGameStarted(activity);
    }

    @Test
    public void disagreeClosesWithoutSaving() {
        PubActivity activity = launch();
        click(activity, R.id.disagree_bt);
        assertTrue(activity.isFinishing());
        // Disagreeing leaves the consent flag unset, so a later launch shows the consent screen
        // again.
        assertFalse(consentSaved());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void laterLaunchShowsSplashThenStartsGame() {
        saveConsent();
        // age_limit_value 18 selects the 18 icon on the splash.
        metaData().putInt("age_limit_value", 18);
        PubActivity activity = launch();
        // With consent already saved there is no agree button, showing that the consent screen was
        // skipped.
        assertNull(activity.findViewById(R.id.agree_bt));
        assertEquals(R.drawable.ic_age_18, imageRes(activity.findViewById(R.id.fragment_container), R.id.ic_splash_age));
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertGameStarted(activity);
    }

    @Test
    public void laterLaunchWithSplashOffStartsGameAtOnce() {
        saveConsent();
        metaData().putBoolean("splash_flag_key", false);
        PubActivity activity = launch();
        assertNull(activity.findViewById(R.id.ic_splash_age));
        assertGameStarted(activity);
    }

    @Test
    public void noMetaDataFallsBackToDefaults() {
        Context app = RuntimeEnvironment.getApplication();
        // With null meta-data every setting falls back to its default: the 12 icon, the splash on,
        // and the two-second delay.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        PubActivity activity = launch();
        assertEquals(R.drawable.ic_age_12, imageRes(activity.findViewById(R.id.fragment_container), R.id.cadpa_iv));
        click(activity, R.id.agree_bt);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertGameStarted(activity);

        // The second launch sees the consent saved by the first and goes straight to the splash.
        PubActivity later = launch();
        assertEquals(R.drawable.ic_age_12, imageRes(later.findViewById(R.id.fragment_container), R.id.ic_splash_age));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertGameStarted(later);
    }

    @Test
    public void ageWithoutIconShowsNone() {
        // An age with no matching icon, such as 10, leaves the ImageView empty instead of failing.
        metaData().putInt("age_limit_value", 10);
        PubActivity activity = launch();
        assertNull(((ImageView) activity.findViewById(R.id.cadpa_iv)).getDrawable());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeSplitsPermissionsOverTwoColumns() {
        // In landscape the permissions are split across two text views, and the device-info entry
        // starts the right column.
        PubActivity activity = launch();
        String left = ((TextView) activity.findViewById(R.id.permission_tv)).getText().toString();
        String right = ((TextView) activity.findViewById(R.id.permission_right_tv)).getText().toString();
        assertTrue(left.startsWith("网络权限："));
        assertFalse(left.contains("设备信息"));
        assertTrue(right.startsWith("设备信息："));
    }

    @Test
    public void identityDialogNeedsBothFields() {
        ActivityController<PubActivity> controller = Robolectric.buildActivity(PubActivity.class).setup();
        IdentityVerificationDialogFragment dialog = IdentityVerificationDialogFragment.create();
        dialog.show(controller.get().getSupportFragmentManager(), "identity");
        shadowOf(Looper.getMainLooper()).idle();
        View view = dialog.requireView();
        TextView error = view.findViewById(R.id.error_msg_tv);

        ((TextView) view.findViewById(R.id.player_name_et)).setText("张三");
        // A name alone is not enough: the error becomes visible and the dialog stays added.
        view.findViewById(R.id.confirm_bt).performClick();
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue(dialog.isAdded());

        ((TextView) view.findViewById(R.id.id_card_number_et)).setText("110101199003070011");
        // With both fields filled the click dismisses the dialog, and idling lets the removal
        // finish so isAdded turns false.
        view.findViewById(R.id.confirm_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }
}
