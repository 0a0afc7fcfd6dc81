/*
 * Calls three login presenters against a local StubServer, with the root page as their form, and
 * checks what each hands its callback. One AtomicReference carries each callback's result. It is
 * reset to null before each call so the wait sees only that call's answer. The mobile basic info
 * call follows setting the login id, and the login index call follows setting lUserId in shared
 * data.
 */
package com.bellevex.presenter;

import static com.bradenia.dafy.c2c.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import c2cstub.StubServer;

import com.bellevex.commonlibrary.UserInfoManager;
import com.bradenia.dafy.c2c.TestSupport;
import com.bradenia.dafy.c2c.clientengine.MainActivity;
import com.cdoframework.cdolib.data.cdo.CDO;
import com.evtalio.ziru.clientengine.ZiRuBaseActivity;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.network.presenter.ReturnData;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login presenters against the stand-in server: before login, login, login info. */
@RunWith(RobolectricTestRunner.class)
public class PresentersTest {

    /**
     * Started in the test and stopped after it.
     */
    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginPresentersAnswerThroughTheirCallbacks() throws Exception {
        server = TestSupport.startServer();
        // Starting through to the root page gives the presenters a live form to run under.
        MainActivity activity = TestSupport.startToRootPage();
        ZiRuForm root = ZiRuBaseActivity.clientEngine2.getZiRuFormViewManager().getCurrentForm();
        // An atomic holder, as the callbacks are read from the waiting test.
        AtomicReference<String> result = new AtomicReference<>();

        new DFBeforeLoginPresenter().getBeforeLoginData("13800000000", new DFBeforeLoginPresenter.ResultCallback() {
            public void onSuccess(ReturnData data, CDO cdo) {
                // A known login id answers success, with lUserId 10001 in the returned CDO.
                result.set("ok " + cdo.getLongValue("lUserId"));
            }

            public void onFailure(String error) {
                result.set("fail");
            }
        }, root);
        waitFor(() -> result.get() != null);
        assertEquals("ok 10001", result.get());
        // A refusal hands on the server's message.
        result.set(null);
        // An unknown id fails, and the failure string carries the server's message.
        new DFBeforeLoginPresenter().getBeforeLoginData("13900000009", new DFBeforeLoginPresenter.ResultCallback() {
            public void onSuccess(ReturnData data, CDO cdo) {
                result.set("ok");
            }

            public void onFailure(String error) {
                result.set("fail " + error);
            }
        }, root);
        waitFor(() -> result.get() != null);
        assertEquals("fail 用户不存在", result.get());

        result.set(null);
        // The login id is set before the mobile basic info request.
        UserInfoManager.setStrLoginId("13800000000");
        new DFMobileBasicInfoPresenter(root).getMobileBasicInfoData(activity, new DFMobileBasicInfoPresenter.ResultCallback() {
            public void onSuccess(ReturnData data, CDO cdo) {
                result.set("ok");
            }

            public void onFailure(String error) {
                result.set("fail " + error);
            }
        });
        waitFor(() -> result.get() != null);
        assertEquals("ok", result.get());
        // Success also stores lUserId in the engine's data, read back with loadData.
        assertEquals("10001", ZiRuBaseActivity.clientEngine2.loadData("lUserId"));

        result.set(null);
        ZiRuBaseActivity.clientEngine2.setSharedData("lUserId", "10001");
        new DFLoginIndexPresenter(root).getLoginIndexData(new DFLoginIndexPresenter.ResultCallback() {
            public void onSuccess(ReturnData data, CDO cdo) {
                // The login data sits in a nested CDO, cdoUserLogin, whose nGesturePasswordType
                // answers 0.
                result.set("ok " + cdo.getCDOValue("cdoUserLogin").getIntegerValue("nGesturePasswordType"));
            }

            public void onFailure(String error) {
                result.set("fail");
            }
        });
        waitFor(() -> result.get() != null);
        assertEquals("ok 0", result.get());
    }
}
