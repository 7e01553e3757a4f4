/*
 * Tests EventBus with a subscriber that implements three listener interfaces plus a test-local
 * TextListener. The first test checks delivery through the method that takes the event type, and
 * that registering twice still delivers once. It also checks that an undeclared interface gets
 * nothing until addSubscriberInterface, that a subscriber's exception comes out of post, and that
 * unregister stops delivery. The second test checks that a SinglePersist event posted with no
 * subscribers is held for the first one registered only.
 */
package lib.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import cn.galleno.football.event.LoginListener;
import cn.galleno.football.event.RefreshListener;
import cn.galleno.football.event.ResultListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EventBusTest {

    /** A listener interface whose event is not one of its members, so it must be declared. */
    public interface TextListener {
        void onText(String text);
    }

    /**
     * onResult throws so the test can see that a subscriber's exception reaches the caller of
     * post.
     */
    static class Subscriber implements LoginListener, RefreshListener, ResultListener, TextListener {
        List<Object> received = new ArrayList<Object>();

        @Override
        public void onMessage(LoginEvent event) {
            received.add(event);
        }

        @Override
        public void onMessage(RefreshEvent event) {
            received.add(event);
        }

        @Override
        public void onResult(ResultEvent event) {
            throw new IllegalStateException("failing subscriber");
        }

        @Override
        public void onText(String text) {
            received.add(text);
        }
    }

    @Test
    public void eventReachesRegisteredSubscribersThroughTheMethodTakingIt() throws Exception {
        EventBus bus = new EventBus();
        Subscriber subscriber = new Subscriber();
        bus.register(subscriber);
        // Registering the same subscriber twice must not double delivery; the count of 2 below
        // shows each event arrived once.
        bus.register(subscriber);
        LoginListener.LoginEvent login = new LoginListener.LoginEvent("1", true);
        bus.post(login);
        // Posted before TextListener is declared, so it is dropped and not delivered later either.
        bus.post("not declared yet");
        bus.addSubscriberInterface(TextListener.class);
        bus.post("declared");
        assertEquals(2, subscriber.received.size());
        assertSame(login, subscriber.received.get(0));
        assertEquals("declared", subscriber.received.get(1));
        try {
            bus.post(new ResultListener.ResultEvent());
            fail();
        } catch (IllegalStateException expected) {
        }
        bus.unregister(subscriber);
        bus.post(login);
        assertEquals(2, subscriber.received.size());
    }

    @Test
    public void singlePersistEventWaitsForTheFirstSubscriberOnly() throws Exception {
        EventBus bus = new EventBus();
        RefreshListener.RefreshEvent refresh = new RefreshListener.RefreshEvent();
        bus.post(refresh, EventBus.EventType.SinglePersist);
        // An ordinary event with no subscribers is not kept: the first subscriber must get only
        // the refresh event.
        bus.post(new LoginListener.LoginEvent("1", true));
        Subscriber first = new Subscriber();
        Subscriber second = new Subscriber();
        bus.register(first);
        bus.register(second);
        assertEquals(1, first.received.size());
        assertSame(refresh, first.received.get(0));
        assertEquals(0, second.received.size());

        // With a subscriber present the event is delivered at once and not kept.
        bus.post(refresh, EventBus.EventType.SinglePersist);
        bus.register(new Subscriber());
        Subscriber late = new Subscriber();
        bus.register(late);
        // Neither subscriber registered after the repost gets the event, since it went straight to
        // the existing ones.
        assertEquals(0, late.received.size());
    }
}
