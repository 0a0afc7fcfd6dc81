package com.bradenia.dafy.c2c;

import c2cstub.StubServer;

import com.bradenia.dafy.c2c.clientengine.MainActivity;
import com.evtalio.ziru.clientengine.ZiRuBaseActivity;
import com.evtalio.ziru.clientengine.view.ZiRuWebForm;
import com.evtalio.ziru.clientengine.webengine.WebClientEngine;

import org.junit.After;
import org.junit.Before;

/** A test of a page job: the stand-in server runs and the app, pointed at it, shows its root page. */
public abstract class RootPageTest {

    protected StubServer server;
    protected MainActivity activity;
    protected ZiRuWebForm root;

    @Before
    public void startServerAndApp() throws Exception {
        server = TestSupport.startServer();
        activity = TestSupport.startToRootPage();
        root = (ZiRuWebForm) ZiRuBaseActivity.clientEngine2.getZiRuFormViewManager().getCurrentForm();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** What the root page calls. */
    protected WebClientEngine page() {
        return root.getWebClientEngine();
    }
}
