package hob.te;

import static hob.te.HostSess.find;
import static hob.te.HostSess.waitFor;
import static org.junit.Assert.*;

import host3270.Host3270;

import hob.lau.BundleTE;
import hob.lau.Scheme;
import hob.lau.SchSess;
import hob.lau.SchemeTag;
import hob.tools.ImgViewer;
import hob.tools.MessageDialog;
import hob.tools.PNode;
import hob.tools.Timer;
import hob.tools.WrapLabel;

import java.awt.Button;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;

/**
 * Connecting as set in the connection settings: SSL to a host with a self-signed certificate,
 * a connection pool (backup connection, random choice), an HTTP proxy, reconnecting after the
 * host closes, idle disconnect and keepalive.
 */
public class ConnTest {

	/**
	 * Action ids that act passes to HobAction.fromId.
	 */
	static final int CONNECT = 551747605, DISCONNECT = 551747604;

	/**
	 * The host's self-signed certificate is refused until the user trusts it (the JVM's trust
	 * store); then the session is secure: icon in the status bar, keys reach the host.
	 */
	@Test(timeout = 90000)
	public void secureConnection() throws Exception {
		File dir = Files.createTempDirectory("ssl").toFile();
		File ks = new File(dir, "host.p12");
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "host", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext",
				"san=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", ks.getPath(),
				"-storepass", "secret").redirectErrorStream(true).start();
		// Draining keytool's merged output before waitFor keeps the child process from blocking on
		// a full pipe.
		p.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
		assertEquals(0, p.waitFor());
		KeyStore k = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(ks)) {
			k.load(in, "secret".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("PKIX");
		kmf.init(k, "secret".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
		// The same key store serves as trust source, so this context trusts its own self-signed
		// certificate; made the default, it does the same for the session.
		tmf.init(k);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		Host3270 host = new Host3270(ctx.getServerSocketFactory().createServerSocket(0));
		new Thread(host).start();
		// The JDK default is kept so it can be put back before the reconnect and again in the
		// finally block.
		SSLContext jdk = SSLContext.getDefault();
		// what -Djavax.net.ssl.trustStore=host.p12 gives a user
		SSLContext.setDefault(ctx);
		HostSess s = null;
		try {
			s = new HostSess((b, n) -> {
				SchConn c = (SchConn) b.getScheme(229121, 1, null, null);
				c.getSubConnection().security = true;
				c.getSubConnection().getSocketsData().setPort(host.getPort());
				save(b, c);
			});
			// s is assigned twice and so can't be captured by the lambdas below; hs is an
			// effectively final copy.
			HostSess hs = s;
			assertTrue(s.soul.getComm().isSecure());
			StatusBar bar = find(s.ps, StatusBar.class);
			waitFor(() -> find(bar, ImgViewer.class) != null && find(bar, ImgViewer.class).isShowing());
			s.type("bob");
			s.fn("enter");
			s.waitRow(8, "Userid   : bob");

			// With the JDK default back, the self-signed certificate is no longer trusted, so the
			// next connect must fail with a certificate message.
			SSLContext.setDefault(jdk);
			act(s, DISCONNECT);
			waitFor(() -> !hs.soul.getComm().isConnected() && find(bar, ImgViewer.class) == null);
			// The watcher starts before the connect so the box is caught whenever it shows; button
			// 8 is pressed.
			CompletableFuture<String> box = answer("6042", 8);
			act(s, CONNECT);
			assertTrue(box.get(20, TimeUnit.SECONDS).contains("certificate"));
			assertFalse(s.soul.getComm().isConnected());
		} finally {
			SSLContext.setDefault(jdk);
			if (s != null)
				s.close();
			host.close();
		}
	}

	/**
	 * The session's connection fails: after "No" to trying again the pool's next connection is
	 * used and named. With random connection each connect picks one of the pool's connections
	 * (both in time, never the session's own); a settings change then asks nothing.
	 */
	@Test(timeout = 120000)
	public void poolBackupAndRandomChoice() throws Exception {
		// Binding port 0 and closing again yields a port nothing listens on, so the session's own
		// connection is refused.
		ServerSocket free = new ServerSocket(0);
		int closed = free.getLocalPort();
		free.close();
		int[] pools = new int[2];
		// Both watchers start before the session is built, so boxes shown while it first connects
		// are not missed.
		CompletableFuture<String> fail = answer("10061", 8), backup = answer("Backup", 1);
		HostSess s = new HostSess((b, n) -> {
			SchConn c = (SchConn) b.getScheme(229121, 1, null, null);
			int port = c.getSubConnection().getSocketsData().getPort();
			c.getSubConnection().getSocketsData().setPort(closed);
			save(b, c);
			SchConn c1 = conn(b, "Backup", "localhost", port), c2 = conn(b, "Second", "127.0.0.1", port);
			pools[0] = pool(b, 1, c1.getID());
			// This second pool holds only the two reachable connections, which the random choice
			// is then checked against.
			pools[1] = pool(b, c1.getID(), c2.getID());
			n.getNode("Schemes").writeString("229134", "" + pools[0], null);
		});
		try {
			assertTrue(fail.get(20, TimeUnit.SECONDS).contains("refused"));
			assertTrue(backup.get(20, TimeUnit.SECONDS).contains("Backup"));
			assertEquals("Backup", s.soul.getActiveConnScheme().getName());

			SchSess sess = (SchSess) s.bundle.getScheme(32768, 1, null, null);
			// Session settings are changed by a round trip through a PNode: save, edit the random
			// flag and the pool reference, load back.
			PNode n = new PNode();
			sess.save(n);
			n.writeBool("RandConn", true, false);
			n.getNode("Schemes").writeString("229134", "" + pools[1], null);
			sess.load(n);
			save(s.bundle, sess);
			commit(s);
			Set<String> used = new HashSet<String>();
			// With an even choice, the chance that 14 connects miss one of the two names is 2 ×
			// (1/2)^14, about 1 in 8192.
			for (int i = 0; i < 14; i++) {
				act(s, DISCONNECT);
				waitFor(() -> !s.soul.getComm().isConnected());
				act(s, CONNECT);
				s.waitRow(0, "3270 HOST STAND-IN");
				used.add(s.soul.getActiveConnScheme().getName());
			}
			assertEquals(new HashSet<String>(java.util.Arrays.asList("Backup", "Second")), used);
			commit(s);
		} finally {
			s.close();
		}
	}

	/**
	 * Through an HTTP proxy: the keepalive timer sends a NOP, the idle timer disconnects (and is
	 * restarted by screen updates); after the host closes, the countdown reconnects, and after the
	 * user disconnects it does not.
	 */
	@Test(timeout = 90000)
	public void proxyKeepaliveIdleReconnect() throws Exception {
		// The accept loop runs in its own thread, one relay thread per client, and ends when
		// proxy.close makes accept throw.
		ServerSocket proxy = new ServerSocket(0);
		List<String> requests = new CopyOnWriteArrayList<String>();
		AtomicInteger nops = new AtomicInteger();
		new Thread(() -> {
			try {
				for (;;) {
					Socket c = proxy.accept();
					new Thread(() -> relay(c, requests, nops)).start();
				}
			} catch (Exception e) {
			}
		}).start();
		HostSess s = new HostSess((b, n) -> {
			SchConn c = (SchConn) b.getScheme(229121, 1, null, null);
			c.timeOutConn = 2; // AutoconnTimeout (s)
			c.timeOutDisc = 1; // ConnTimeout (min)
			c.timeOutKeepAlive = 1; // KeepAlive (min)
			save(b, c);
			SchOthers o = (SchOthers) b.createScheme(229133, null, null);
			o.useHttpProxy = true;
			o.httpHostName = "127.0.0.1";
			o.httpPort = "" + proxy.getLocalPort();
			save(b, o);
			// The session's entry keyed 229133 is pointed at the new scheme's ID, so the session
			// connects through the proxy.
			n.getNode("Schemes").writeString("229133", "" + o.getID(), null);
		});
		try {
			assertEquals("CONNECT localhost:" + s.host.getPort() + " HTTP/1.1", requests.get(0));

			// Both timers are created by the pane after connecting, so the test waits for them
			// before firing one by hand.
			waitFor(() -> field(s.ps, "keepaliveTimer") != null && field(s.ps, "discTimer") != null);
			assertTrue(s.ps.onTimer((Timer) field(s.ps, "keepaliveTimer")));
			waitFor(() -> nops.get() > 0);

			// The old idle timer object is kept so the wait below can see reset install a
			// different one.
			Object idle = field(s.ps, "discTimer");
			s.reset();
			waitFor(() -> field(s.ps, "discTimer") != idle);
			s.ps.onTimer((Timer) field(s.ps, "discTimer"));
			waitFor(() -> !s.soul.getComm().isConnected());

			act(s, CONNECT);
			s.waitRow(0, "3270 HOST STAND-IN");
			s.fn("pf3");
			// After PF3 the test waits for a showing window whose only component is a Label.
			waitFor(() -> {
				for (Window w : Window.getWindows())
					if (w.isShowing() && w.getComponentCount() == 1 && w.getComponent(0) instanceof Label)
						return true;
				return false;
			});
			s.waitRow(0, "3270 HOST STAND-IN");
			// Three CONNECT requests: the first connect, the manual reconnect after the idle
			// disconnect, and the one after PF3.
			assertEquals(3, requests.size());

			// the countdown does not undo the user's second disconnect
			act(s, DISCONNECT);
			waitFor(() -> !s.soul.getComm().isConnected());
			act(s, CONNECT);
			s.waitRow(0, "3270 HOST STAND-IN");
			act(s, DISCONNECT);
			// Four seconds is longer than the 2 s timeOutConn set above, so a countdown would have
			// reconnected by now.
			Thread.sleep(4000);
			assertFalse(s.soul.getComm().isConnected());
		} finally {
			s.close();
			proxy.close();
		}
	}

	/** The proxy: reads the CONNECT request, relays both ways, counts the terminal's IAC NOPs. */
	static void relay(Socket c, List<String> requests, AtomicInteger nops) {
		try (Socket client = c) {
			InputStream in = client.getInputStream();
			StringBuilder sb = new StringBuilder();
			while (!sb.toString().endsWith("\r\n\r\n"))
				sb.append((char) in.read());
			String line = sb.substring(0, sb.indexOf("\r\n"));
			requests.add(line);
			// For "CONNECT localhost:4711 HTTP/1.1" the second token splits into "localhost" and
			// "4711".
			String[] hp = line.split(" ")[1].split(":");
			try (Socket host = new Socket(hp[0], Integer.parseInt(hp[1]))) {
				client.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes());
				// Host-to-client bytes are copied on their own thread; closing the client when the
				// host ends makes the read loop below stop.
				new Thread(() -> {
					try {
						host.getInputStream().transferTo(client.getOutputStream());
						client.close();
					} catch (Exception e) {
					}
				}).start();
				// last is cleared after any byte that follows 255, so an escaped 255 255 does not
				// start a command: 255, 255, 241 counts no NOP, while 255, 241 counts one.
				for (int b, last = 0; (b = in.read()) >= 0; last = last == 255 ? 0 : b) {
					if (last == 255 && b == 241)
						nops.incrementAndGet();
					host.getOutputStream().write(b);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Creates and saves a 3270TELNET connection scheme with the given name, host and port; once
	 * saved, its ID is ready for pool.
	 */
	static SchConn conn(BundleTE b, String name, String host, int port) {
		SchConn c = (SchConn) b.createScheme(229121, null, SchConn.getNode(
				SubConn.getSubConnectionType("3270TELNET"), null));
		c.setName(name);
		c.getSubConnection().getSocketsData().setHostName(host);
		c.getSubConnection().getSocketsData().setPort(port);
		c.getSubConnection().getSocketsData().setPmptHost(false);
		save(b, c);
		return c;
	}

	/**
	 * Builds a connection pool with one SchemeTag per ID, in the order given, each tagged with the
	 * bundle's LUM id.
	 */
	static int pool(BundleTE b, int... conns) {
		SchConnPool p = (SchConnPool) b.createScheme(229134, null, null);
		for (int id : conns) {
			SchemeTag t = new SchemeTag();
			t.typ = 229121;
			t.schemeID = id;
			t.member = b.getLUMID();
			p.addConnTag(t);
		}
		save(b, p);
		return p.getID();
	}

	/**
	 * Scheme edits in these tests are saved here: the scheme is marked dirty, then handed to
	 * saveScheme.
	 */
	static void save(BundleTE b, Scheme x) {
		x.setDirty(true);
		b.saveScheme(x);
	}

	static void act(HostSess s, int id) throws Exception {
		// invokeAndWait returns only after performHA has run on the event thread, so the caller's
		// waits start after the action.
		EventQueue.invokeAndWait(() -> s.soul.performHA(HobAction.fromId(id)));
	}

	static Object field(Object o, String name) {
		try {
			// getDeclaredField looks only in the object's own class, not its superclasses; a
			// missing field fails the test with an AssertionError.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Commits the settings (later on the event thread, as the Options editor); no question comes. */
	static void commit(HostSess s) throws Exception {
		EventQueue.invokeLater(s.bundle::commit);
		Thread.sleep(500);
		// The box is disposed before the assertion so a failing test leaves no window open.
		MessageDialog d = dialog();
		if (d != null)
			d.dispose();
		assertNull(d);
	}

	/** The shown message box, or null. */
	static MessageDialog dialog() {
		// Returns the first showing MessageDialog in Window.getWindows order.
		for (Window w : Window.getWindows())
			if (w instanceof MessageDialog && w.isShowing())
				return (MessageDialog) w;
		return null;
	}

	/** Waits (in the background) for a message box with that text, presses the button (bit). */
	static CompletableFuture<String> answer(String text, int button) {
		// Polls every 50 ms for up to 30 s. The box text is read from the WrapLabel's private text
		// field.
		return CompletableFuture.supplyAsync(() -> {
			try {
				for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread
						.sleep(50)) {
					MessageDialog d = dialog();
					String t = d == null ? "" : (String) field(find(d, WrapLabel.class), "text");
					if (t.contains(text)) {
						// Buttons are walked by index until find returns null; a button whose
						// action command equals the number as text, such as "8", gets a click
						// queued on the event thread.
						for (int i = 0; find(d, Button.class, i) != null; i++) {
							Button b = find(d, Button.class, i);
							if (b.getActionCommand().equals("" + button))
								EventQueue.invokeLater(() -> b.dispatchEvent(new ActionEvent(b,
										ActionEvent.ACTION_PERFORMED, b.getActionCommand())));
						}
						// The text is returned once it matches, whether or not a button matched.
						return t;
					}
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// On time-out the result is empty, so callers' contains checks fail.
			return "";
		});
	}
}
