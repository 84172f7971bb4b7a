/*
 * Checks the X5 video host screen and the different kinds of DispatchRunnable in isolation. One
 * test loads the host activity without the X5 core, so each bridge method returns before doing
 * anything. The other tests build a DispatchRunnable from different constructor arguments and run
 * it directly, to see its effect on a bus, a keyed queue, the browser or a toast.
 */
package jp4k.rysk.wzuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedList;

import app.task.DispatchRunnable;
import app.ui.JsBridge;
import bus.Event;
import bus.EventBus;
import queue.KeyedQueue;

@RunWith(RobolectricTestRunner.class)
public class X5BridgeTest {
    @Test
    public void videoScreenLoadsItsPageAndTheBridgeReturnsEarlyWithoutTheX5Core() {
        WebViewHost host = Robolectric.buildActivity(WebViewHost.class).setup().get();
        assertEquals(WebViewHost.PAGE_URL, host.webView.getUrl());
        assertNull(host.webView.getX5WebViewExtension());
        // The bridge is looked up on the platform WebView inside the X5 view, under the host's
        // bridge name.
        JsBridge bridge = (JsBridge) shadowOf((android.webkit.WebView) host.webView.getView())
                .getJavascriptInterface(WebViewHost.BRIDGE_NAME);
        assertNotNull(bridge);
        bridge.onX5ButtonClicked();
        bridge.onCustomButtonClicked();
        bridge.onLiteWndButtonClicked();
        bridge.onPageVideoClicked();
        // Running the looper lets any posted work show; no toast means every bridge method
        // returned early.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void queuedEventIsPostedAndAnEmptyQueueIsAnError() {
        EventBus bus = new EventBus();
        DispatchRunnable dispatch = new DispatchRunnable(bus);
        // Running with nothing queued throws.
        assertThrows(IllegalStateException.class, dispatch::run);
        Event event = new Event();
        ((KeyedQueue) dispatch.payload).events.add(event);
        dispatch.run();
        assertEquals(java.util.List.of(event), bus.posted);
    }

    @Test
    public void itemJoinsTheKeysListAndANullItemIsAnError() {
        KeyedQueue queue = new KeyedQueue(4);
        LinkedList<androidx.fragment.app.QueueItem> list = new LinkedList<>();
        queue.lists.put("", list);
        androidx.fragment.app.QueueItem item = new androidx.fragment.app.QueueItem();
        // Running appends the item to the list registered in the queue.
        new DispatchRunnable(queue, 4, item).run();
        assertEquals(java.util.List.of(item), list);
        assertThrows(IllegalArgumentException.class, () -> new DispatchRunnable(queue, 4, null).run());
    }

    @Test
    public void loadAndMessageKinds() {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        new DispatchRunnable(browser, 7, "example.com").run();
        assertEquals("http://example.com", shadowOf(browser.systemWebView).getLastLoadedUrl());
        // Given a string, kind 99 and a context, the runnable shows the string as a toast.
        new DispatchRunnable("Done", 99, RuntimeEnvironment.getApplication()).run();
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
    }
}
