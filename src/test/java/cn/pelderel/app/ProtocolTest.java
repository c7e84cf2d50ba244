/*
 * Unit tests for the gateway protocol layer. SocketCallBackImpl is fed raw byte chunks, and the
 * tests check the results it passes to registered ICallBackChain callbacks. TcpSocketBase and
 * TcpSocketConnect are driven against local ServerSocket peers on free ports. The Catcher callback
 * records every CMDResult it gets. With once set, it removes itself after its first reply, which
 * is how the ordering test models pending requests. The socket tests use short sleeps so the
 * peer's writes reach separate reads, and the peer closes its stream to stop reading.
 */
package cn.pelderel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import cn.pelderel.app.api.protocol.core.CMDType;
import cn.pelderel.app.api.protocol.core.OperaterType;
import cn.pelderel.app.api.protocol.core.conn.tcp.TcpSocketBase;
import cn.pelderel.app.api.protocol.core.conn.tcp.TcpSocketConnect;
import cn.pelderel.app.api.protocol.core.handler.ISocketCallBack;
import cn.pelderel.app.api.protocol.core.handler.SocketCallBackImpl;
import cn.pelderel.app.api.protocol.core.handler.chain.CallBackChainWrapper;
import cn.pelderel.app.api.protocol.core.handler.chain.ICallBackChain;
import cn.pelderel.app.api.protocol.core.resolve.CMDResult;
import cn.pelderel.app.api.protocol.core.server.DataPkg;
import cn.pelderel.app.bean.Device;

/**
 * The protocol rules the gateway link rests on: framing across chunks, reply typing and the order
 * in which pending callbacks get replies.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

	/** A callback that keeps every result it is handed, optionally only once. */
	private static class Catcher implements ICallBackChain {
		/**
		 * Results in arrival order; the tests index into it, so got.get(0) is the first reply
		 * delivered to this callback.
		 */
		final List<CMDResult> got = new ArrayList<CMDResult>();
		/**
		 * When true, the catcher leaves the chain after its first result, so the next reply goes
		 * to whichever callback is next in line.
		 */
		final boolean once;

		Catcher(boolean once) {
			this.once = once;
		}

		/**
		 * Records the result before any removal, so a once-catcher still keeps the reply that
		 * caused it to leave the chain.
		 */
		public CMDResult execute(CMDResult result, CallBackChainWrapper chain) {
			got.add(result);
			if (once) {
				// Removing itself through the wrapper it was handed is what lets the next
				// registered callback see the following reply in
				// onlyTheOldestPendingCallbackSeesEachReply.
				chain.remove(this);
			}
			return null;
		}
	}

	/**
	 * Each string goes to receive as a separate call, so one feed models several network reads
	 * arriving in order.
	 */
	private static void feed(SocketCallBackImpl cb, String... chunks) {
		for (String c : chunks) {
			cb.receive(c.getBytes());
		}
	}

	@Test
	public void framedReplyIsJoinedAcrossChunksAndHandedOnOnce() {
		SocketCallBackImpl cb = new SocketCallBackImpl();
		Catcher c = new Catcher(false);
		cb.addCallBack(c);
		// a piece whose start piece was lost is dropped
		feed(cb, "floorid=\"9\" ", "PELDEREL_START<write func=\"SetRoomAttri\" id=\"4\" ", "floorid=\"2\" ");
		// The second and third chunks form an open frame with no end marker yet, so nothing is
		// handed on until the closing chunk arrives.
		assertTrue(c.got.isEmpty());
		feed(cb, "result=\"ok\"/>PELDEREL_END");
		// Exactly one result: the orphan first chunk adds nothing, and the joined frame is
		// delivered once.
		assertEquals(1, c.got.size());
		CMDResult r = c.got.get(0);
		// The markers are stripped, and attributes from both chunks parse as one element: id 4
		// from the first chunk, and floorid 2 from the later chunk rather than 9 from the dropped
		// piece.
		assertFalse(r.getOriginalCMD().contains("PELDEREL"));
		assertEquals("4", r.getAttrs("id"));
		assertEquals("2", r.getAttrs("floorid"));
		assertEquals(OperaterType.Result.OK, r.getResult());
	}

	@Test
	public void repliesAreTypedAndParsedByTheirFunc() {
		SocketCallBackImpl cb = new SocketCallBackImpl();
		Catcher c = new Catcher(false);
		cb.addCallBack(c);
		feed(cb, "PELDEREL_START<read func=\"GetTime\" tick=\"1577880000000\" result=\"ok\"/>PELDEREL_END",
				"PELDEREL_START<read func=\"GetDevicesValue\" roomid=\"0\" type=\"1\"><fun id=\"3\" value=\"1\" state=\"0\"/>"
						+ "<fun id=\"5\" value=\"0\" state=\"0\"/></read>PELDEREL_END",
				"PELDEREL_START<root><version value=\"2\"/></root>PELDEREL_END");
		// The GetTime reply is typed from its func attribute and as a read from its element.
		assertEquals(CMDType.GetTime, c.got.get(0).getCmdtype());
		assertEquals(OperaterType.READ, c.got.get(0).getOtype());
		assertEquals("1577880000000", c.got.get(0).getAttrs("tick"));
		// For GetDevicesValue, each fun child becomes a Device item; the first, id 3 value 1,
		// gives id 3 and value 1.
		List<?> devices = c.got.get(1).getItemlist();
		assertEquals(2, devices.size());
		assertEquals(Long.valueOf(3), ((Device) devices.get(0)).getId());
		assertEquals(Integer.valueOf(1), ((Device) devices.get(0)).getValue());
		// A frame with no func, here a root element, still reaches the callback, but as NULLTYPE,
		// with its body kept markers-free.
		assertEquals(CMDType.NULLTYPE, c.got.get(2).getCmdtype());
		assertTrue(c.got.get(2).getRemoveFlagCMD().startsWith("<root>"));
	}

	@Test
	public void onlyTheOldestPendingCallbackSeesEachReply() {
		SocketCallBackImpl cb = new SocketCallBackImpl();
		Catcher first = new Catcher(true);
		Catcher second = new Catcher(true);
		cb.addCallBack(first);
		cb.addCallBack(second);
		// Both catchers are pending; this GetTime reply goes only to first, which then removes
		// itself.
		feed(cb, "PELDEREL_START<read func=\"GetTime\" tick=\"1\" result=\"ok\"/>PELDEREL_END");
		assertEquals(1, first.got.size());
		assertTrue(second.got.isEmpty());
		// The next reply now reaches second, while first still holds its single result.
		feed(cb, "PELDEREL_START<write func=\"SyncTime\" result=\"ok\"/>PELDEREL_END");
		assertEquals(1, first.got.size());
		assertEquals(CMDType.SyncTime, second.got.get(0).getCmdtype());
	}

	@Test
	public void tcpStreamIsCutIntoSingleMessagesAndRelayFramesAreUnwrapped() throws Exception {
		final List<String> got = new ArrayList<String>();
		TcpSocketBase base = new TcpSocketBase(new ISocketCallBack() {
			public void receive(byte[] data) {
				got.add(new String(data));
			}

			public void connected() {
			}

			public void disconnect() {
			}
		});
		// Port 0 lets the system choose a free port, read back with getLocalPort.
		ServerSocket server = new ServerSocket(0);
		base.connect("127.0.0.1", server.getLocalPort());
		Socket peer = server.accept();
		OutputStream out = peer.getOutputStream();
		String a = "PELDEREL_START<read func=\"GetTime\" tick=\"1\" result=\"ok\"/>PELDEREL_END";
		String b = "PELDEREL_START<write func=\"SyncTime\" result=\"ok\"/>PELDEREL_END";
		// two messages in one write, then one split in the middle, then a relay frame
		out.write((a + b + a.substring(0, 20)).getBytes());
		out.flush();
		// The pause lets the first write be read on its own, so the tail of the split message
		// arrives in a later read and must be joined with the 20-character head kept from before.
		Thread.sleep(100);
		out.write(a.substring(20).getBytes());
		// A DataPkg relay frame wrapped around b; the callback must receive b alone as the fourth
		// message.
		out.write(new DataPkg("00158D00A1B2", "020000000000", 1, b).buildData());
		out.close();
		try {
			// read runs on the test thread after all data is written, so it consumes the buffered
			// bytes and stops once the peer's close is seen.
			base.read();
		} catch (Exception closed) {
			// read ends when the peer closes
		}
		server.close();
		// Four messages: a, b, the rejoined a, and the unwrapped b.
		assertEquals(4, got.size());
		assertEquals(a, got.get(0));
		assertEquals(b, got.get(1));
		assertEquals(a, got.get(2));
		assertEquals(b, got.get(3));
	}

	@Test
	public void aCommandQueuedForOneLinkIsWrittenOnlyByThatLink() throws Exception {
		ServerSocket lan = new ServerSocket(0);
		ServerSocket relay = new ServerSocket(0);
		TcpSocketConnect lanLink = new TcpSocketConnect();
		lanLink.setRemoteAddress("127.0.0.1", lan.getLocalPort());
		// The LAN link connects from its own thread; accept blocks until it has done so.
		new Thread(lanLink).start();
		Socket lanPeer = lan.accept();
		// queued on the relay link before its connection is up, then the LAN link sends
		TcpSocketConnect relayLink = new TcpSocketConnect();
		relayLink.setRemoteAddress("127.0.0.1", relay.getLocalPort());
		// relayLink has no running thread yet, so these bytes can only wait in its own queue. The
		// sleep gives the running LAN link time in which it would write them if the queue were
		// shared.
		relayLink.write("relay".getBytes());
		Thread.sleep(200);
		lanLink.write("lan".getBytes());
		new Thread(relayLink).start();
		Socket relayPeer = relay.accept();
		// Each peer must read only its own payload.
		assertEquals("lan", readSome(lanPeer));
		assertEquals("relay", readSome(relayPeer));
		lanLink.disconnect();
		relayLink.disconnect();
		lan.close();
		relay.close();
	}

	/**
	 * Waits 300 ms for data, then returns what one read gets, up to 64 bytes. The 2 s timeout
	 * turns a missing write into an exception instead of a hang; if the peer closed without data,
	 * read returns -1 and the String constructor throws.
	 */
	private static String readSome(Socket s) throws Exception {
		s.setSoTimeout(2000);
		Thread.sleep(300);
		InputStream in = s.getInputStream();
		byte[] buf = new byte[64];
		return new String(buf, 0, in.read(buf));
	}
}
