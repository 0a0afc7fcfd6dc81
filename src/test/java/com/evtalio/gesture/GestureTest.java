/*
 * Drives the gesture-password forms end to end through GesturePwdProvider. Each test logs in user
 * 10001 and calls a provider method as the root page would. It then waits for the native form,
 * draws patterns with touch events, and checks both the form's messages and what the test server
 * stored for that user. Page answers come back as scripts, which TestSupport.answer picks out by
 * callback name and by the id given to startSDK; here that id is always gesture. The stored value
 * is the MD5 of the cell digits in drawing order, so cells 0, 1, 2, 5 are kept as Md5Utils.encode
 * of 0125.
 */
package com.evtalio.gesture;

import static com.bradenia.dafy.c2c.TestSupport.answer;
import static com.bradenia.dafy.c2c.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import c2cstub.StubServer;

import com.bellevex.commonlibrary.UserInfoManager;
import com.bradenia.dafy.c2c.RootPageTest;
import com.bradenia.dafy.c2c.TestSupport;
import com.evtalio.gesture.view.CheckGesturePasswordForm;
import com.evtalio.gesture.view.LockScreeView;
import com.evtalio.gesture.view.ModifyGesturePasswordForm;
import com.evtalio.gesture.view.SetGesturePasswordForm;
import com.evtalio.ziru.clientengine.ZiRuBaseActivity;
import com.evtalio.ziru.clientengine.enginemanager.barstyle.BarStyles;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.utils.encrypt.Md5Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The gesture password jobs, called through GesturePwdProvider as a page calls them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.ScriptLog.class)
public class GestureTest extends RootPageTest {

    private static final String PROVIDER = "class://native.apk/com.evtalio.gesture.GesturePwdProvider";

    /**
     * Both ids are set to 10001, the key user() looks up in the server's users, so the forms act
     * for the record whose gestureMd5 the tests set and read.
     */
    @Before
    public void logIn() {
        UserInfoManager.setPerlUserId("10001");
        UserInfoManager.setSharelUserId("10001");
    }

    /**
     * Starts the provider method with empty JSON arguments under the id gesture, the id answer()
     * then waits for with onSDKResult.
     */
    private void call(String method) {
        page().startSDK("gesture", PROVIDER, method, "{}");
    }

    private static ZiRuForm current() {
        return ZiRuBaseActivity.clientEngine2.getZiRuFormViewManager().getCurrentForm();
    }

    /**
     * Waits until the current form is of the asked type and its view exists, then returns it cast;
     * it fails through waitFor's 20-second limit if that form never shows.
     */
    private static <T extends ZiRuForm> T await(Class<T> type) {
        waitFor(() -> type.isInstance(current()) && current().getView() != null);
        return type.cast(current());
    }

    /** Draws the cells (row * 3 + column) on the form's pattern grid with touch events. */
    private static void draw(ZiRuForm form, int... cells) {
        LockScreeView grid = (LockScreeView) form.getView().findViewById(R.id.df_gesture_lock_view);
        // A grid that has not been laid out has zero width, so it is laid out as 300 by 300 to
        // give the cells a size.
        if (grid.getWidth() == 0) {
            grid.layout(0, 0, 300, 300);
        }
        // Cells are squares of a third of the shorter side, centred in the grid; at 300 by 300
        // each is 100, so cell 5 (row 1, column 2) is touched at x 250, y 150.
        float size = Math.min(grid.getWidth(), grid.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        // The loop runs once more than there are cells: the first step is DOWN on the first cell,
        // the middle steps MOVE through the rest, and the extra last step is UP on the last cell,
        // its index clamped.
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = (grid.getWidth() - 3 * size) / 2 + (cell % 3 + 0.5f) * size;
            float y = (grid.getHeight() - 3 * size) / 2 + (cell / 3 + 0.5f) * size;
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        }
        waitFor(() -> true);
    }

    private static String message(ZiRuForm form, int id) {
        return ((TextView) form.getView().findViewById(id)).getText().toString();
    }

    /**
     * The server's record for the logged-in user, whose gestureMd5 and failures the tests set and
     * check.
     */
    private StubServer.User user() {
        return server.users.get(10001L);
    }

    @Test
    public void settingAPatternNeedsFourCellsTwiceTheSame() {
        call("setGesture");
        SetGesturePasswordForm set = await(SetGesturePasswordForm.class);
        // The title starts below the status bar's view.
        assertTrue(BarStyles.barHeight > 0);
        assertEquals(BarStyles.barHeight, TestSupport.titleTop(set.getView()));
        // Three cells are refused with a message, while four cells move on to the confirm step.
        draw(set, 0, 1, 2);
        assertEquals("至少连接4个点，请重试", message(set, R.id.df_lock_top_msg));
        draw(set, 0, 1, 2, 5);
        assertEquals("再次输入以确认", message(set, R.id.df_lock_top_msg));
        // A different second pattern is refused; drawing the first one again completes the set,
        // which answers 200 and stores its MD5.
        draw(set, 0, 3, 6, 7);
        assertEquals("与上一次绘制不一致，请重新绘制", message(set, R.id.df_lock_top_msg));
        draw(set, 0, 1, 2, 5);
        assertTrue(answer("onSDKResult", "gesture").contains("'200','{\"resultCode\":\"200\"}'"));
        assertEquals(Md5Utils.encode("0125"), user().gestureMd5);
    }

    @Test
    public void verifyingCountsWrongPatternsUntilLocked() throws Exception {
        user().gestureMd5 = Md5Utils.encode("0125");
        call("checkGestruePwd");
        CheckGesturePasswordForm check = await(CheckGesturePasswordForm.class);
        assertEquals(BarStyles.barHeight, TestSupport.titleTop(check.getView()));
        // The first wrong pattern shows a message that counts the chances left.
        draw(check, 0, 3, 6, 7);
        waitFor(() -> message(check, R.id.gesture_msg).equals("密码错误，还有3次机会"));
        // It vibrates, which a device allows only with the permission.
        assertTrue(java.util.Arrays.asList(activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions).contains(android.Manifest.permission.VIBRATE));
        // Three more wrong patterns bring up a dialog, and the right pattern drawn after it is
        // checked only for the message it then shows.
        for (int i = 0; i < 3; i++) {
            draw(check, 0, 3, 6, 7);
        }
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        draw(check, 0, 1, 2, 5);
        waitFor(() -> message(check, R.id.gesture_msg).equals("多次输入错误，请使用验证登录密码重新登录"));
    }

    @Test
    public void rightPatternAnswers200() {
        user().gestureMd5 = Md5Utils.encode("0125");
        call("checkGestruePwd");
        draw(await(CheckGesturePasswordForm.class), 0, 1, 2, 5);
        assertTrue(answer("onSDKResult", "gesture").contains("'200'"));
        // A right pattern leaves the server's failure count at zero.
        assertEquals(0, user().failures);
    }

    @Test
    public void modifyingAfterThePatternSetsTheNewOne() {
        user().gestureMd5 = Md5Utils.encode("0125");
        call("modifyGesture");
        // The current pattern is drawn first, and only then does the set form open; the new
        // pattern is drawn there twice, and 6, 7, 8, 5 is stored as the MD5 of 6785.
        draw(await(ModifyGesturePasswordForm.class), 0, 1, 2, 5);
        SetGesturePasswordForm set = await(SetGesturePasswordForm.class);
        draw(set, 6, 7, 8, 5);
        draw(set, 6, 7, 8, 5);
        assertTrue(answer("onSDKResult", "gesture").contains("'200'"));
        assertEquals(Md5Utils.encode("6785"), user().gestureMd5);
    }

    @Test
    public void modifyingAfterTheLoginPasswordRefusesAWrongOne() {
        user().gestureMd5 = Md5Utils.encode("0125");
        call("modifyGesture");
        ModifyGesturePasswordForm modify = await(ModifyGesturePasswordForm.class);
        assertEquals(BarStyles.barHeight, TestSupport.titleTop(modify.getView()));
        // This is the login-password route: a wrong password leads to a MyDialog, and a second try
        // with abc123 opens the set form.
        modify.getView().findViewById(R.id.df_lock_top_login).performClick();
        enterPassword("wrong123");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.evtalio.gesture.view.MyDialog);
        modify.getView().findViewById(R.id.df_lock_top_login).performClick();
        enterPassword("abc123");
        await(SetGesturePasswordForm.class);
    }

    private static void enterPassword(String password) {
        // Waits for the password dialog to be the latest one shown, then fills its field and
        // presses its confirm button.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.evtalio.gesture.view.PasswordDialog);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.df_login_passwordEt)).setText(password);
        dialog.findViewById(R.id.df_btn_financing_dafeibao_dialog_confirm).performClick();
    }

    @Test
    public void closingByTheLoginPasswordWithNoTypeClearsIt() {
        user().gestureMd5 = Md5Utils.encode("0125");
        // The form is opened directly through the engine with LINK_20010 rather than through the
        // provider, so its result is caught by the listener set below instead of a page script.
        ModifyGesturePasswordForm close = (ModifyGesturePasswordForm) ZiRuBaseActivity.clientEngine2.openForm(root,
                com.bellevex.commonlibrary.presenter.urlconfig.JmpUrlConfig.LINK_20010, "", 0, null, 3);
        java.util.concurrent.atomic.AtomicReference<Integer> result = new java.util.concurrent.atomic.AtomicReference<>();
        close.setFormResult((name, code, json) -> result.set(code));
        waitFor(() -> close.getView() != null);
        close.getView().findViewById(R.id.df_lock_top_login).performClick();
        enterPassword("abc123");
        waitFor(() -> result.get() != null);
        assertEquals(200, (int) result.get());
        assertNull(user().gestureMd5);
    }

    @Test
    public void verificationWithoutATypeAnswersItsEvent() {
        java.util.concurrent.atomic.AtomicReference<String> event = new java.util.concurrent.atomic.AtomicReference<>();
        // The provider is called directly with its own callback; the event has arrived by the time
        // the call returns, carrying the event name ev1 and code 200.
        new GesturePwdProvider().verificationGesture("ev1", root, "{\"type\":\"0\"}", (name, code, json) -> event.set(name + " " + code));
        assertEquals("ev1 200", event.get());
    }

    @Test
    public void closingAfterThePatternClearsIt() {
        user().gestureMd5 = Md5Utils.encode("0125");
        // Closing, like modifying, first asks for the current pattern; a right one answers 200 and
        // clears the stored MD5.
        call("closeGestruePwd");
        draw(await(ModifyGesturePasswordForm.class), 0, 1, 2, 5);
        assertTrue(answer("onSDKResult", "gesture").contains("'200'"));
        assertNull(user().gestureMd5);
    }
}
