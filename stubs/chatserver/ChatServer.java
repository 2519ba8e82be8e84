// Stands in for the app's chat server (TCP notification server and "PHP" web server), on 127.0.0.1 only.
package chatserver;

/*
 * Use (launcher and tests):
 *   ChatServer server = new ChatServer(); server.start();
 *   server.tcpPort()  - TCP port (<= 32767), for RenleNixService.FORCED_SERVER_ADDRESS = "127.0.0.1:" + port
 *   server.httpPort() - HTTP port; server.httpBase() = "http://127.0.0.1:PORT/" for the Properties web addresses
 *   server.stop()
 * Seeding and observing state:
 *   String createAccount(email, password, name)  - a registered account, returns its SBCode
 *   void makeContacts(sbcodeA, sbcodeB)           - mutual contacts
 *   String sbcodeOf(email); boolean isOnline(sbcode)
 *   int dropConnection(sbcode)                    - closes that user's live connections, as a network failure would
 *   int keepAlivesOf(sbcode)                      - KeepAlive requests heard on that user's live connections
 *   String deviceTokenOf(sbcode)                  - the push token the user's client last set
 *   List<String[]> storedMessages()               - {id, from, to, text, date} of every message, oldest first
 *   List<String[]> sentMails()                    - {to, subject, body} the server would have mailed
 *   List<String[]> storedReports()                - {reporter, messageId, incidenceType, comment, chat, reported} of reports
 *   List<String[]> queuedNoticesOf(sbcode)        - {from, type, date} of the notifications (R2) kept for the user's next session
 *   String inviteAccount(email, password)         - as a company admin: an account that must complete its profile (1011)
 *   void disableAccount(sbcode)                   - as a company admin: live sessions end, start of session refused (5013)
 *   String addFile(sbcode, type, data, metadata)   - an uploaded file, returns its MD5; addCloudFile(...) also puts it
 *                                                   in the user's cloud; List<String[]> cloudOf(sbcode) - {md5, type, metadata}
 *   List<String> watchersOf(messageId)           - who is told of a message's comments
 *   String setProfilePic(sbcode, jpeg)            - a user's profile picture, returns its MD5
 *   String createApplication(name, desc, tags...); List<String> followersOf(appSBCode) - applications (service accounts)
 *   JSONObject requestAs(sbcode, eventType, q)    - runs one TCP request q as that user's client would send it (its own
 *                                                   message path: a message is stored, pushed to live sessions, queued
 *                                                   for offline ones); returns the reply event, throws on a failed one
 * Protocol: read from the client code (com.renlenix.coms, api.events).
 */

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpServer;

public class ChatServer
{
	final Store m_store = new Store();
	final Requests m_requests = new Requests(this);
	final List<Link> m_links = new ArrayList<Link>();
	final Map<String, Store.Account> m_sessions = new HashMap<String, Store.Account>(); // sessionId -> account
	private ServerSocket m_tcp;
	private HttpServer m_http;
	private static int s_httpPort;

	public void start() throws IOException
	{
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		int first = 20000 + Store.RANDOM.nextInt(12768);
		for (int i = 0; i < 12768 && m_tcp == null; i++)
		{
			try
			{
				m_tcp = new ServerSocket(20000 + (first - 20000 + i) % 12768, 50, lo);
			}
			catch (IOException e)
			{
				// taken, try the next one
			}
		}
		if (m_tcp == null)
			throw new IOException("no free TCP port in 20000-32767");
		// the app keeps its web addresses in static finals (RenlenixURLs): later servers in this JVM take the first one's port
		try
		{
			m_http = HttpServer.create(new InetSocketAddress(lo, s_httpPort), 50);
		}
		catch (java.net.BindException e)
		{
			m_http = HttpServer.create(new InetSocketAddress(lo, 0), 50);
		}
		s_httpPort = m_http.getAddress().getPort();
		m_http.createContext("/", new Web(this));
		m_http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> daemon(r, "chatserver-http")));
		m_http.start();
		daemon(this::acceptLoop, "chatserver-tcp").start();
	}

	private static Thread daemon(Runnable r, String name)
	{
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	private void acceptLoop()
	{
		ServerSocket tcp = m_tcp;
		while (!tcp.isClosed())
		{
			try
			{
				Socket s = tcp.accept();
				Link link = new Link(this, s);
				synchronized (this)
				{
					m_links.add(link);
				}
				daemon(link, "chatserver-link").start();
			}
			catch (IOException e)
			{
				// closed by stop()
			}
		}
	}

	public void stop()
	{
		try
		{
			if (m_tcp != null)
				m_tcp.close();
		}
		catch (IOException e)
		{
		}
		if (m_http != null)
			m_http.stop(0);
		List<Link> links;
		synchronized (this)
		{
			links = new ArrayList<Link>(m_links);
		}
		for (Link l : links)
			l.close();
	}

	public int tcpPort()
	{
		return m_tcp.getLocalPort();
	}

	public int httpPort()
	{
		return m_http.getAddress().getPort();
	}

	public String httpBase()
	{
		return "http://127.0.0.1:" + httpPort() + "/";
	}

	public synchronized String createAccount(String email, String password, String name)
	{
		Store.Account a = newAccount(email, Store.md5(password));
		a.name = name;
		return a.sbcode;
	}

	public synchronized void makeContacts(String sbcodeA, String sbcodeB)
	{
		Store.Account a = m_store.accounts.get(sbcodeA), b = m_store.accounts.get(sbcodeB);
		a.contacts.add(b.sbcode);
		b.contacts.add(a.sbcode);
		a.agendaTimestamp = b.agendaTimestamp = m_store.newDate();
	}

	public synchronized int keepAlivesOf(String sbcode)
	{
		int n = 0;
		for (Link l : linksOf(sbcode))
			n += l.m_keepAlives;
		return n;
	}

	public synchronized String deviceTokenOf(String sbcode)
	{
		return m_store.accounts.get(sbcode).deviceToken;
	}

	public synchronized int dropConnection(String sbcode)
	{
		List<Link> links = linksOf(sbcode);
		for (Link l : links)
			l.close();
		return links.size();
	}

	public synchronized String sbcodeOf(String email)
	{
		Store.Account a = m_store.byEmail(email);
		return a == null ? null : a.sbcode;
	}

	public synchronized boolean isOnline(String sbcode)
	{
		return !linksOf(sbcode).isEmpty();
	}

	public synchronized List<String[]> storedMessages()
	{
		List<String[]> out = new ArrayList<String[]>();
		for (Store.Message m : m_store.messages)
			out.add(new String[] { m.id, m.from, m.to, m.text, String.valueOf(m.date) });
		return out;
	}

	public synchronized List<String[]> sentMails()
	{
		return new ArrayList<String[]>(m_store.mails);
	}

	public synchronized List<String[]> storedReports()
	{
		return new ArrayList<String[]>(m_store.reports);
	}

	public synchronized List<String[]> queuedNoticesOf(String sbcode)
	{
		List<String[]> out = new ArrayList<String[]>();
		for (JSONObject n : m_store.accounts.get(sbcode).r2)
			out.add(new String[] { n.optString("fromUserSBCode"), n.optString("notificationType"), n.optString("notificationDate") });
		return out;
	}

	/** A file in the user's cloud, as an upload and AddItemToCloud leave it; returns its MD5. */
	public synchronized String addCloudFile(String sbcode, int type, byte[] data, String metadata)
	{
		Store.FileItem f = m_store.files.get(addFile(sbcode, type, data, metadata));
		m_store.clouds.computeIfAbsent(sbcode, k -> new java.util.LinkedHashMap<String, Long>()).put(f.md5, m_store.newDate());
		return f.md5;
	}

	/** SBCodes of the users watching a message (told of its comments). */
	public synchronized List<String> watchersOf(String messageId)
	{
		for (Store.Message m : m_store.messages)
			if (m.id.equals(messageId))
				return new ArrayList<String>(m.watchers);
		return null;
	}

	/** A file the user uploaded, as uploadAttachment.php stores it; returns its MD5. */
	public synchronized String addFile(String sbcode, int type, byte[] data, String metadata)
	{
		Store.FileItem f = new Store.FileItem();
		f.md5 = Store.md5(data);
		f.owner = sbcode;
		f.type = type;
		f.data = data;
		f.metadata = metadata;
		m_store.files.put(f.md5, f);
		return f.md5;
	}

	/** {md5, type, metadata} of the items in a user's cloud, oldest first. */
	public synchronized List<String[]> cloudOf(String sbcode)
	{
		List<String[]> out = new ArrayList<String[]>();
		for (String md5 : m_store.clouds.getOrDefault(sbcode, new java.util.LinkedHashMap<String, Long>()).keySet())
			out.add(new String[] { md5, String.valueOf(m_store.files.get(md5).type), m_store.files.get(md5).metadata });
		return out;
	}

	/** A user's profile picture, as an upload from the profile editor leaves it; returns its MD5. */
	public synchronized String setProfilePic(String sbcode, byte[] picture)
	{
		String md5 = Store.md5(picture);
		m_store.pictures.put(md5, picture);
		m_store.pictures.put(md5 + "_XL", picture);
		m_store.accounts.get(sbcode).picMd5 = md5;
		return md5;
	}

	/** An application (service account) users can find, follow and rate; returns its SBCode. */
	public synchronized String createApplication(String name, String desc, String... tags)
	{
		Store.App a = new Store.App();
		a.sbcode = m_store.newSBCode('A');
		a.name = name;
		a.desc = desc;
		a.tags.addAll(java.util.Arrays.asList(tags));
		m_store.apps.put(a.sbcode, a);
		return a.sbcode;
	}

	/** SBCodes of the users following an application. */
	public synchronized List<String> followersOf(String appSBCode)
	{
		return new ArrayList<String>(m_store.apps.get(appSBCode).followers);
	}

	/** An account its company's admin invited with a provisional password: it completes its profile before it links. */
	public synchronized String inviteAccount(String email, String password)
	{
		Store.Account a = newAccount(email, Store.md5(password));
		a.needsActivation = true;
		return a.sbcode;
	}

	/** Disables an account, as its company's admin would: its live sessions end and its next start of session is refused. */
	public synchronized void disableAccount(String sbcode)
	{
		m_store.accounts.get(sbcode).disabled = true;
		for (Link l : linksOf(sbcode))
			l.close();
	}

	public synchronized JSONObject requestAs(String sbcode, int eventType, JSONObject q)
	{
		try
		{
			return m_requests.request(null, m_store.accounts.get(sbcode), eventType, -1, q);
		}
		catch (org.json.JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}

	Store.Account newAccount(String email, String pwMd5)
	{
		Store.Account a = new Store.Account();
		a.sbcode = m_store.newSBCode('U');
		a.email = email.trim();
		a.pwMd5 = pwMd5.toLowerCase();
		a.activationCode = Store.randomHex(16);
		m_store.accounts.put(a.sbcode, a);
		return a;
	}

	synchronized void linkClosed(Link link)
	{
		m_links.remove(link);
		if (link.m_account != null && linksOf(link.m_account.sbcode).isEmpty())
		{
			link.m_account.lastSession = link.m_closedAt; // last seen: what came after it was missed
			for (String c : link.m_account.contacts)
				push(m_store.accounts.get(c), Requests.event(0x17000008, -1, link.m_account.sbcode), null);
		}
	}

	/** Live, started sessions of a user. */
	List<Link> linksOf(String sbcode)
	{
		List<Link> out = new ArrayList<Link>();
		for (Link l : m_links)
			if (l.m_account != null && l.m_account.sbcode.equals(sbcode) && l.isOpen())
				out.add(l);
		return out;
	}

	/** Sends a notification to every live session of a; returns how many got it. */
	int push(Store.Account a, JSONObject ev, Runnable onAck)
	{
		return push(a, ev, onAck, null);
	}

	int push(Store.Account a, JSONObject ev, Runnable onAck, Link except)
	{
		if (a == null)
			return 0;
		int n = 0;
		for (Link l : linksOf(a.sbcode))
		{
			if (l == except)
				continue;
			l.send(ev, onAck);
			n++;
		}
		return n;
	}
}
