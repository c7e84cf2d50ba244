/*
 * STAND-IN for the gateway box (a home-automation hardware device) and its relay server.
 * It is NOT the real device: a plain Java server on 127.0.0.1 that keeps a home in memory and
 * answers the app's commands from it, so the app can be run and tested without the hardware.
 *
 * 网关盒子替身:
 *  - TCP 5000: 局域网原始 XML 指令, 应答以 PELDEREL_START...PELDEREL_END 包装
 *  - UDP 6001: 网关搜索, 应答发往请求方地址的 6000 端口
 *  - TCP 35100 / UDP 45001 (+45000 心跳): 中转服务器, 266 字节 DataPkg 包; UDP 应答发往 9999 端口
 * 家庭状态 (楼宇、楼层、房间、设备、场景、事件) 保存为一份根文档, 初始内容读自
 * src/main/res/raw/root.xml; 每次改动后版本号加一, GetRootConfig 返回当前状态。
 */
package cn.pelderel.stubs.gateway;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class GatewayBox {

	/** 网关 id (MAC) 与地址 */
	public static final String MAC = "00158D00A1B2";
	public static final String IP = "127.0.0.1";
	public static final String ROOT_FILE = "src/main/res/raw/root.xml";

	private static final String START = "PELDEREL_START", END = "PELDEREL_END";
	private static final byte[] HEAD_DATA = {0x51, (byte) 0xA1, 0x01, 0x00};
	private static final int CMD_MAX = 247, PKG_LEN = 266;
	/** GetDevicesValue 的类别 (1 灯光, 2 环境, 3 安防, 50 电器) 所含设备类型 */
	private static final int[][] CATEGORIES = {
			{1, 0x65, 0x6F, 0x79},
			{2, 42, 43, 44, 45},
			{3, 20, 21, 22, 24, 25, 26, 27, 46, 0x1EB, 0x1EC, 0x1ED, 0x1EE, 0x1EF},
			{50, 50, 47, 48, 30, 31, 33, 41, 0x19A, 0x19B, 0x19C, 0x19D, 0x1E1, 0x1E2, 0x258, 0x259, 0x25A}};

	/** 收到的一条指令: via 为 "lan"、"relay-tcp" 或 "relay-udp"; 中转包带有手机与网关序列号 */
	public static class Command {
		public final String via, phoneMac, boxMac, xml, func;
		private final Element el;

		Command(String via, String phoneMac, String boxMac, String xml, Element el) {
			this.via = via;
			this.phoneMac = phoneMac;
			this.boxMac = boxMac;
			this.xml = xml;
			this.el = el;
			this.func = el.getAttribute("func");
		}

		public String attr(String name) {
			return el.getAttribute(name);
		}
	}

	/** 应答通道 */
	private interface Peer {
		void send(String msg) throws IOException;
	}

	private static GatewayBox instance;

	private Document home;
	private long clockOffset;
	private boolean onLan;
	private Peer lastPeer;
	private final List<long[]> warnings = new ArrayList<long[]>();
	private final List<String[]> joining = new ArrayList<String[]>();
	private final List<String> selected = new ArrayList<String>();
	private final List<Command> received = new ArrayList<Command>();

	/** 启动替身 (每个进程只启动一次), 返回同一个实例 */
	public static synchronized GatewayBox start() {
		if (instance == null) {
			GatewayBox box = new GatewayBox();
			box.reset();
			try {
				box.listen();
			} catch (IOException e) {
				throw new IllegalStateException("gateway stand-in cannot listen (ports in use by another process?)", e);
			}
			instance = box;
		}
		return instance;
	}

	/** 恢复初始状态: 重读根文档, 清空告警、记录, 时钟回到本机时间, 一个待入网设备 */
	public synchronized void reset() {
		try {
			home = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(ROOT_FILE));
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + ROOT_FILE, e);
		}
		clockOffset = 0;
		onLan = true;
		lastPeer = null;
		warnings.clear();
		selected.clear();
		received.clear();
		joining.clear();
		joining.add(new String[]{"1", "00124B00000000A1", "101"});
	}

	// ---------------------------------------------------------------- 状态访问 (供测试使用)

	/** 某元素 (device/room/floor/building/scene) 的属性原值, 元素不存在时为 null */
	public synchronized String attr(String tag, long id, String name) {
		Element e = find(tag, id);
		return e == null ? null : e.getAttribute(name);
	}

	/** 元素名称 (十六进制 UTF-8 解码后) */
	public synchronized String name(String tag, long id) {
		String hex = attr(tag, id, "name");
		return hex == null ? null : new String(hexBytes(hex), StandardCharsets.UTF_8);
	}

	public Integer deviceValue(long id) {
		String v = attr("device", id, "value");
		return v == null ? null : Integer.valueOf(v);
	}

	public Integer deviceState(long id) {
		String v = attr("device", id, "state");
		return v == null ? null : Integer.valueOf(v);
	}

	/** 某类元素的全部 id, 按文档顺序 */
	public synchronized List<Long> ids(String tag) {
		List<Long> list = new ArrayList<Long>();
		NodeList nl = home.getElementsByTagName(tag);
		for (int i = 0; i < nl.getLength(); i++) {
			list.add(Long.parseLong(((Element) nl.item(i)).getAttribute("id")));
		}
		return list;
	}

	/** 当前根文档 (GetRootConfig 的应答内容) */
	public synchronized String rootDocument() {
		return xml(home.getDocumentElement());
	}

	public synchronized int version() {
		return Integer.parseInt(versionElement().getAttribute("value"));
	}

	/** 网关时钟 (毫秒) */
	public synchronized long clock() {
		return System.currentTimeMillis() + clockOffset;
	}

	public synchronized void setClock(long ms) {
		clockOffset = ms - System.currentTimeMillis();
	}

	/** false 时不应答局域网搜索: 网关不在手机所在的局域网 */
	public synchronized void setOnLan(boolean onLan) {
		this.onLan = onLan;
	}

	/** SelectDevice 选中的设备, 形如 "mac:endpoint" */
	public synchronized List<String> selected() {
		return new ArrayList<String>(selected);
	}

	public synchronized List<Command> received() {
		return new ArrayList<Command>(received);
	}

	/** 等待收到某个 func 的指令 (含已收到的), 超时返回 null */
	public synchronized Command awaitCommand(String func, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		for (int seen = 0; ; ) {
			for (; seen < received.size(); seen++) {
				if (received.get(seen).func.equals(func)) {
					return received.get(seen);
				}
			}
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return null;
			}
			wait(left);
		}
	}

	/** 设备上报数值: 改状态并向最近通讯的手机推送 GetDeviceValue */
	public void pushDeviceValue(long id, int value, int state) {
		Peer peer;
		String msg;
		synchronized (this) {
			Element d = find("device", id);
			if (d == null) {
				return;
			}
			d.setAttribute("value", String.valueOf(value));
			d.setAttribute("state", String.valueOf(state));
			if (value == 3 && state == 1) { // 布防的传感器报警: 记一条告警 (所在房间、楼层)
				Element room = (Element) d.getParentNode();
				addWarning(id, Long.parseLong(room.getAttribute("id")),
						Long.parseLong(((Element) room.getParentNode()).getAttribute("id")));
			}
			changed();
			msg = deviceValue(id, d);
			peer = lastPeer;
		}
		send(peer, msg);
	}

	/** 记一条告警, 时间为网关时钟 */
	public synchronized void addWarning(long deviceId, long roomId, long floorId) {
		warnings.add(new long[]{deviceId, clock() / 1000, roomId, floorId});
	}

	// ---------------------------------------------------------------- 指令处理

	private void handle(String xml, String via, String phoneMac, String boxMac, Peer peer) {
		String reply;
		synchronized (this) {
			Element c = parse(xml);
			if (c == null) {
				return;
			}
			received.add(new Command(via, phoneMac, boxMac, xml, c));
			notifyAll();
			lastPeer = peer;
			reply = answer(c);
		}
		if (reply != null) {
			send(peer, reply);
		}
	}

	private static void send(Peer peer, String msg) {
		if (peer == null) {
			return;
		}
		try {
			peer.send(msg);
		} catch (IOException e) {
			// 手机已断开
		}
	}

	/** 按应用解析的应答格式作答; 无需应答的指令返回 null */
	private String answer(Element c) {
		String f = c.getAttribute("func");
		long id = num(c, "id");
		Element e;
		if (f.equals("GetRootConfig")) {
			return xml(home.getDocumentElement());
		} else if (f.equals("GetTime")) {
			return "<read func=\"GetTime\" tick=\"" + clock() + "\" result=\"ok\"/>";
		} else if (f.equals("SyncTime")) {
			setClock(num(c, "ticks"));
			return "<write func=\"SyncTime\" result=\"ok\"/>";
		} else if (f.equals("SetDeviceValue")) {
			id = num(c, "deviceid");
			e = find("device", id);
			if (e != null) {
				// 安防设备的 0/1 是撤防/布防
				boolean arm = inCategory(3, e) && num(c, "value") <= 1;
				e.setAttribute(arm ? "state" : "value", c.getAttribute("value"));
				changed();
			}
			return deviceValue(id, e);
		} else if (f.equals("GetDevicesValue")) {
			StringBuilder sb = new StringBuilder("<read func=\"GetDevicesValue\" roomid=\"" + num(c, "roomid")
					+ "\" type=\"" + num(c, "type") + "\">");
			NodeList nl = home.getElementsByTagName("device");
			for (int i = 0; i < nl.getLength(); i++) {
				Element d = (Element) nl.item(i);
				long room = num((Element) d.getParentNode(), "id");
				if ((num(c, "roomid") == 0 || num(c, "roomid") == room) && inCategory((int) num(c, "type"), d)) {
					sb.append("<fun id=\"").append(d.getAttribute("id")).append("\" value=\"").append(num(d, "value"))
							.append("\" state=\"").append(num(d, "state")).append("\"/>");
				}
			}
			return sb.append("</read>").toString();
		} else if (f.equals("SetColor") || f.equals("SetDeviceAttri")) {
			e = find("device", id);
			String key = f.equals("SetColor") ? "color" : "name";
			if (e != null) {
				e.setAttribute(key, c.getAttribute(key));
				changed();
			}
			return result(f, id, e != null);
		} else if (f.equals("TransparentData")) {
			// 音乐控制器: 状态串第 4-5 位为播放模式, 第 8-9 位为播放状态
			e = find("device", id);
			if (e == null) {
				return result(f, id, false);
			}
			String st = e.getAttribute("data").length() == 10 ? e.getAttribute("data") : "0010000000";
			String op = c.getAttribute("data");
			String mode = st.substring(4, 6), play = st.substring(8, 10);
			if (op.equals("0000") || op.equals("000c")) {
				play = "01";
			} else if (op.equals("0001") || op.equals("000d")) {
				play = "00";
			} else if (op.equals("000a") || op.equals("0008") || op.equals("0009") || op.equals("000b")) {
				mode = "0" + "a89b".indexOf(op.charAt(3));
			}
			e.setAttribute("data", "0010" + mode + "00" + play);
			changed();
			return "<write func=\"TransparentData\" id=\"" + id + "\" deviceid=\"" + id + "\" data=\""
					+ e.getAttribute("data") + "\" result=\"ok\"/>";
		} else if (f.equals("DeleteDevice") || f.equals("DeleteScene") || f.equals("DeleteRoom")
				|| f.equals("DeleteFloor")) {
			e = find(f.substring(6).toLowerCase(), id);
			if (e != null) {
				e.getParentNode().removeChild(e);
				changed();
			}
			return result(f, id, e != null);
		} else if (f.equals("ExecScene") || f.equals("CloseScene")) {
			e = find("scene", id);
			if (e == null) {
				return result(f, id, false);
			}
			boolean exec = f.equals("ExecScene");
			e.setAttribute("enable", String.valueOf(exec));
			NodeList sets = e.getElementsByTagName("set");
			for (int i = 0; exec && i < sets.getLength(); i++) {
				Element d = find("device", num((Element) sets.item(i), "deviceid"));
				if (d != null) {
					d.setAttribute("value", ((Element) sets.item(i)).getAttribute("value"));
				}
			}
			changed();
			return exec ? "<read func=\"GetEnabledScene\" sceneid=\"" + id + "\"/>" : result(f, id, true);
		} else if (f.equals("GetEnabledScene")) {
			StringBuilder sb = new StringBuilder();
			for (long s : ids("scene")) {
				if ("true".equals(attr("scene", s, "enable"))) {
					sb.append("<read func=\"GetEnabledScene\" sceneid=\"").append(s).append("\"/>");
				}
			}
			return sb.length() > 0 ? sb.toString() : "<read func=\"GetEnabledScene\"/>";
		} else if (f.equals("SetScene")) {
			Element scene = (Element) c.getElementsByTagName("scene").item(0);
			if (scene == null) {
				return result(f, id, false);
			}
			Element scenes = (Element) home.getElementsByTagName("scenes").item(0);
			if (scenes == null) {
				scenes = (Element) home.getDocumentElement().appendChild(home.createElement("scenes"));
			}
			Node copy = home.importNode(scene, true);
			e = find("scene", id);
			if (e != null) {
				scenes.replaceChild(copy, e);
			} else {
				scenes.appendChild(copy);
			}
			changed();
			return result(f, id, true);
		} else if (f.equals("SetFloorAttri") || f.equals("SetRoomAttri")) {
			boolean room = f.equals("SetRoomAttri");
			Element parent = room ? find("floor", num(c, "floorid"))
					: (Element) home.getElementsByTagName("building").item(0);
			e = find(room ? "room" : "floor", id);
			if (e == null && parent != null) {
				e = (Element) parent.appendChild(home.createElement(room ? "room" : "floor"));
				e.setAttribute("id", String.valueOf(id));
				e.setAttribute("image", "");
			} else if (e != null && parent != null && room && e.getParentNode() != parent) {
				parent.appendChild(e);
			}
			if (e != null) {
				e.setAttribute("name", c.getAttribute("name"));
				if (room) {
					e.setAttribute("image", c.getAttribute("image"));
				}
				changed();
			}
			return result(f, id, e != null);
		} else if (f.equals("GetWarning")) {
			StringBuilder sb = new StringBuilder("<read func=\"GetWarning\">");
			for (long[] w : warnings) {
				sb.append("<fun id=\"").append(w[0]).append("\" tick=\"").append(w[1]).append("\" roomid=\"")
						.append(w[2]).append("\" floor=\"").append(w[3]).append("\"/>");
			}
			return sb.append("</read>").toString();
		} else if (f.equals("PermitJoinNet")) {
			StringBuilder sb = new StringBuilder();
			for (String[] j : joining) {
				sb.append("<notify func=\"NewDevice\" id=\"").append(j[0]).append("\" macaddress=\"").append(j[1])
						.append("\" type=\"").append(j[2]).append("\"/>");
			}
			return sb.length() > 0 ? sb.toString() : null;
		} else if (f.equals("SelectDevice")) {
			selected.add(c.getAttribute("macaddress") + ":" + c.getAttribute("endpoint"));
			return null;
		} else if (f.equals("AddDevice")) {
			Element room = find("room", num(c, "roomid"));
			NodeList nl = c.getElementsByTagName("device");
			for (int i = 0; room != null && i < nl.getLength(); i++) {
				Element d = (Element) room.appendChild(home.importNode(nl.item(i), true));
				for (String key : new String[]{"value", "state"}) {
					if (!d.hasAttribute(key)) {
						d.setAttribute(key, "0");
					}
				}
				for (int k = joining.size() - 1; k >= 0; k--) {
					if (joining.get(k)[1].equalsIgnoreCase(d.getAttribute("macaddress"))
							&& joining.get(k)[0].equals(d.getAttribute("endpoint"))) {
						joining.remove(k);
					}
				}
			}
			if (room != null) {
				changed();
			}
			return "<write func=\"AddDevice\" result=\"" + (room != null && nl.getLength() > 0 ? "ok" : "error") + "\"/>";
		}
		// ReportMac 等只需记下
		return null;
	}

	private static String result(String func, long id, boolean ok) {
		return "<write func=\"" + func + "\" id=\"" + id + "\" result=\"" + (ok ? "ok" : "notexist") + "\"/>";
	}

	private static String deviceValue(long id, Element d) {
		return "<read func=\"GetDeviceValue\" deviceid=\"" + id + "\" funid=\"0\" value=\"" + num(d, "value")
				+ "\" state=\"" + num(d, "state") + "\" result=\"" + (d != null ? "ok" : "notexist") + "\"/>";
	}

	private static boolean inCategory(int category, Element d) {
		int type = (int) num(d, "type");
		for (int[] cat : CATEGORIES) {
			if (cat[0] == category) {
				for (int i = 1; i < cat.length; i++) {
					if (cat[i] == type) {
						return true;
					}
				}
				return false;
			}
		}
		return type == category;
	}

	private Element find(String tag, long id) {
		NodeList nl = home.getElementsByTagName(tag);
		for (int i = 0; i < nl.getLength(); i++) {
			if (String.valueOf(id).equals(((Element) nl.item(i)).getAttribute("id"))) {
				return (Element) nl.item(i);
			}
		}
		return null;
	}

	private Element versionElement() {
		Element v = (Element) home.getElementsByTagName("version").item(0);
		if (v == null) {
			v = home.createElement("version");
			v.setAttribute("value", "0");
			home.getDocumentElement().insertBefore(v, home.getDocumentElement().getFirstChild());
		}
		return v;
	}

	/** 家庭有变化: 版本号加一 */
	private void changed() {
		versionElement().setAttribute("value", String.valueOf(version() + 1));
	}

	private static long num(Element e, String name) {
		try {
			return e == null ? 0 : Long.parseLong(e.getAttribute(name).trim());
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	private static Element parse(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		} catch (Exception e) {
			return null;
		}
	}

	private static String xml(Element e) {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter w = new StringWriter();
			t.transform(new DOMSource(e), new StreamResult(w));
			return w.toString();
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	// ---------------------------------------------------------------- 网络

	private void listen() throws IOException {
		InetAddress lo = InetAddress.getByName(IP);
		final ServerSocket lan = new ServerSocket();
		lan.setReuseAddress(true);
		lan.bind(new InetSocketAddress(lo, 5000));
		final ServerSocket relay = new ServerSocket();
		relay.setReuseAddress(true);
		relay.bind(new InetSocketAddress(lo, 35100));
		final DatagramSocket search = new DatagramSocket(6001, lo);
		final DatagramSocket heart = new DatagramSocket(45000, lo);
		final DatagramSocket relayUdp = new DatagramSocket(45001, lo);
		daemon(new Runnable() {
			public void run() {
				accept(lan, false);
			}
		});
		daemon(new Runnable() {
			public void run() {
				accept(relay, true);
			}
		});
		daemon(new Runnable() {
			public void run() {
				serveSearch(search);
			}
		});
		daemon(new Runnable() {
			public void run() {
				serveRelayUdp(relayUdp);
			}
		});
		daemon(new Runnable() {
			public void run() {
				// 心跳只需收下
				byte[] buf = new byte[64];
				while (true) {
					try {
						heart.receive(new DatagramPacket(buf, buf.length));
					} catch (IOException e) {
						return;
					}
				}
			}
		});
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "gateway-stand-in");
		t.setDaemon(true);
		t.start();
	}

	private void accept(ServerSocket server, final boolean relay) {
		while (true) {
			try {
				final Socket s = server.accept();
				s.setTcpNoDelay(true);
				daemon(new Runnable() {
					public void run() {
						try {
							if (relay) {
								serveRelayTcp(s);
							} else {
								serveLan(s);
							}
						} catch (IOException e) {
							// 连接断开
						} finally {
							try {
								s.close();
							} catch (IOException e) {
							}
						}
					}
				});
			} catch (IOException e) {
				return;
			}
		}
	}

	/** 局域网: 指令是首尾相接的 XML 元素, 没有分隔符 */
	private void serveLan(Socket s) throws IOException {
		final OutputStream out = s.getOutputStream();
		Peer peer = new Peer() {
			public void send(String msg) throws IOException {
				synchronized (out) {
					out.write((START + msg + END).getBytes(StandardCharsets.UTF_8));
					out.flush();
				}
			}
		};
		Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8);
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			sb.append(buf, 0, n);
			String cmd;
			while ((cmd = nextElement(sb)) != null) {
				handle(cmd, "lan", null, null, peer);
			}
		}
	}

	/** 从 sb 头部切出一个完整的顶层元素, 不完整时返回 null */
	static String nextElement(StringBuilder sb) {
		int lt = sb.indexOf("<");
		if (lt < 0) {
			sb.setLength(0);
			return null;
		}
		int gt = sb.indexOf(">", lt);
		if (gt < 0) {
			return null;
		}
		int end = gt + 1;
		if (sb.charAt(gt - 1) != '/') {
			String tag = sb.substring(lt + 1, gt).trim().split("[\\s/]", 2)[0];
			int close = sb.indexOf("</" + tag + ">", gt);
			if (close < 0) {
				return null;
			}
			end = close + tag.length() + 3;
		}
		String el = sb.substring(lt, end);
		sb.delete(0, end);
		return el;
	}

	private void serveRelayTcp(Socket s) throws IOException {
		DataInputStream in = new DataInputStream(s.getInputStream());
		final OutputStream out = s.getOutputStream();
		byte[] pkg = new byte[PKG_LEN];
		while (true) {
			in.readFully(pkg);
			final String phone = hex(pkg, 10);
			handle(payload(pkg), "relay-tcp", phone, hex(pkg, 4), new Peer() {
				public void send(String msg) throws IOException {
					synchronized (out) {
						for (byte[] f : frames(msg, phone)) {
							out.write(f);
						}
						out.flush();
					}
				}
			});
		}
	}

	private void serveRelayUdp(final DatagramSocket sock) {
		byte[] buf = new byte[1024];
		while (true) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				sock.receive(p);
			} catch (IOException e) {
				return;
			}
			if (p.getLength() < PKG_LEN) {
				continue;
			}
			byte[] pkg = Arrays.copyOf(p.getData(), PKG_LEN);
			final String phone = hex(pkg, 10);
			final SocketAddress to = new InetSocketAddress(p.getAddress(), 9999);
			handle(payload(pkg), "relay-udp", phone, hex(pkg, 4), new Peer() {
				public void send(String msg) throws IOException {
					for (byte[] f : frames(msg, phone)) {
						sock.send(new DatagramPacket(f, f.length, to));
					}
				}
			});
		}
	}

	private void serveSearch(final DatagramSocket sock) {
		byte[] buf = new byte[256];
		while (true) {
			final DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				sock.receive(p);
			} catch (IOException e) {
				return;
			}
			String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
			synchronized (this) {
				if (!onLan || !text.contains("SearchGateway")) {
					continue;
				}
			}
			// 即刻应答
			try {
				byte[] r = ("<read func=\"SearchGateway\" id=\"" + MAC + "\" ip=\"" + IP + "\"/>")
						.getBytes(StandardCharsets.UTF_8);
				sock.send(new DatagramPacket(r, r.length, p.getAddress(), 6000));
			} catch (Exception e) {
				// 忽略
			}
		}
	}

	/** DataPkg 中的指令文本: 第 18 字节起, 长度为末字节减 8 */
	private static String payload(byte[] pkg) {
		int len = Math.max(0, Math.min(CMD_MAX, (pkg[PKG_LEN - 1] & 0xFF) - 8));
		return new String(pkg, 18, len, StandardCharsets.UTF_8);
	}

	/** 把一条应答切成 DataPkg 包; 结束标记总在最后一包内, 不被拆开 */
	private static List<byte[]> frames(String msg, String phoneMac) {
		byte[] all = (START + msg + END).getBytes(StandardCharsets.UTF_8);
		List<byte[]> list = new ArrayList<byte[]>();
		for (int off = 0; off < all.length; ) {
			int n = all.length - off;
			if (n > CMD_MAX) {
				n = Math.min(CMD_MAX, n - END.length());
			}
			byte[] pkg = new byte[PKG_LEN];
			System.arraycopy(HEAD_DATA, 0, pkg, 0, 4);
			System.arraycopy(hexBytes(phoneMac), 0, pkg, 4, 6);
			System.arraycopy(hexBytes(MAC), 0, pkg, 10, 6);
			pkg[17] = 1;
			System.arraycopy(all, off, pkg, 18, n);
			pkg[PKG_LEN - 1] = (byte) (n + 8);
			list.add(pkg);
			off += n;
		}
		return list;
	}

	private static String hex(byte[] b, int off) {
		StringBuilder sb = new StringBuilder();
		for (int i = off; i < off + 6; i++) {
			sb.append(String.format("%02X", b[i] & 0xFF));
		}
		return sb.toString();
	}

	private static byte[] hexBytes(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
