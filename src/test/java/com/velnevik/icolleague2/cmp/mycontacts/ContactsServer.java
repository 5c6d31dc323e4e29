package com.velnevik.icolleague2.cmp.mycontacts;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velnevik.icolleague2.HttpTestServer;
import com.velnevik.icolleague2.Touches;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.initdata.ConfigServerUtil;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.stubserver.ContactsRoutes;
import com.velnevik.stubserver.MineRoutes;
import com.velnevik.stubserver.StubData;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The contacts routes (and the user-info route) of the replacement HTTP server on 127.0.0.1, the app pointed at them as at start, signed in as u1001. */
public class ContactsServer extends HttpTestServer {

    /**
     * The server field comes from HttpTestServer. Port 0 picks a free port.
     */
    public ContactsServer start() throws Exception {
        StubData data = StubData.load();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ContactsRoutes.register(server, data);
        MineRoutes.register(server, data);
        server.start();
        // The port is known only after binding, so the config is built from the live address.
        String xml = "<config><net-type>http</net-type><im-server>127.0.0.1</im-server><http-port>"
                + server.getAddress().getPort() + "</http-port></config>";
        new ConfigServerUtil(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        // at start the assets config is read after the server config (which clears its lists)
        new ParseXmlFile().parseXml(RuntimeEnvironment.getApplication());
        CacheUtil.getInstance().setUserId("u1001"); // as the login stores it
        return this;
    }

    public interface Match<T> {
        boolean test(T view);
    }

    /** Taps the list's row at the position as a finger does, scrolled to it first. */
    public static void tap(ListView list, int position) {
        // Scrolls only when the row is outside the visible range. The 100 ms idle lets the list
        // lay out the rows for the new position.
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // Children are indexed from the first visible row, not from the adapter's start.
        Touches.tap(list, list.getChildAt(position - list.getFirstVisiblePosition()));
    }

    /** Taps the shown text view under root whose text is the given one. */
    public static void click(View root, final String text) {
        // get(0) throws if nothing matches. Otherwise the first match, depth-first, is tapped.
        Touches.tap(find(root, TextView.class, new Match<TextView>() {
            public boolean test(TextView v) {
                // contentEquals compares the characters, so spanned text matches the plain text.
                return text.contentEquals(v.getText());
            }
        }).get(0));
        // Runs the work the click posted before the caller checks anything.
        ShadowLooper.idleMainLooper();
    }

    /** The shown views of the given type under root that match. */
    public static <T extends View> List<T> find(View root, Class<T> type, Match<T> match) {
        List<T> out = new ArrayList<T>();
        // A root that is not visible hides its whole subtree. The root's ancestors are not
        // checked.
        if (root.getVisibility() != View.VISIBLE) {
            return out;
        }
        // The root itself is included when it matches.
        if (type.isInstance(root) && match.test(type.cast(root))) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(find(((ViewGroup) root).getChildAt(i), type, match));
            }
        }
        return out;
    }
}
