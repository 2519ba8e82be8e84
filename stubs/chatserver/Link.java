// Stands in for one client connection of the chat server: TCP framing, Base64 and AES-GCM with the session key.
package chatserver;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

final class Link implements Runnable
{
	private final ChatServer m_server;
	private final Socket m_socket;
	private final OutputStream m_out;
	/** What to do when the client ACKs each of the ACKed lines sent, oldest first. */
	private final ArrayDeque<Runnable> m_acks = new ArrayDeque<Runnable>();
	byte[] m_key;
	Store.Account m_account;   // set by StartSession
	String m_email;            // from GetSessionKey
	String m_sessionId;
	int m_keepAlives;           // KeepAlive requests heard on this connection
	volatile long m_closedAt;   // when the connection ended

	Link(ChatServer server, Socket socket) throws IOException
	{
		m_server = server;
		m_socket = socket;
		m_out = socket.getOutputStream();
	}

	@Override
	public void run()
	{
		try
		{
			DataInputStream in = new DataInputStream(new BufferedInputStream(m_socket.getInputStream()));
			while (true)
			{
				int n = in.readInt();
				int level = in.readInt();
				if (n < 0 || n > 64 * 1024 * 1024)
					break;
				byte[] b = new byte[n];
				in.readFully(b);
				String json = open(Base64.getDecoder().decode(b), level);
				if (json == null)
					break; // wrong key: the client could not read any reply either
				m_server.m_requests.handle(this, new JSONObject(json));
			}
		}
		catch (Exception e)
		{
			// connection closed or unreadable frame
		}
		finally
		{
			close();
			m_server.linkClosed(this);
		}
	}

	private String open(byte[] p, int level) throws Exception
	{
		if (level == 0)
			return new String(p, StandardCharsets.UTF_8);
		if (m_key == null || p.length < 28)
			return null;
		byte[] iv = Arrays.copyOfRange(p, 0, 12);
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(m_key, "AES"), new GCMParameterSpec(128, iv));
		try
		{
			if (level == 1)
			{
				byte[] json = Arrays.copyOfRange(p, 12, p.length - 16);
				c.updateAAD(json);
				c.doFinal(Arrays.copyOfRange(p, p.length - 16, p.length));
				return new String(json, StandardCharsets.UTF_8);
			}
			return new String(c.doFinal(p, 12, p.length - 12), StandardCharsets.UTF_8);
		}
		catch (javax.crypto.AEADBadTagException e)
		{
			return null;
		}
	}

	/** Sends one event line: level 0 before the key exists, else level 2. onAck runs when the client ACKs it. */
	synchronized void send(JSONObject o, Runnable onAck)
	{
		try
		{
			byte[] json = o.toString().getBytes(StandardCharsets.UTF_8);
			byte[] p;
			if (m_key == null)
			{
				p = new byte[json.length + 2];
				p[0] = '0';
				p[1] = '0';
				System.arraycopy(json, 0, p, 2, json.length);
			}
			else
			{
				byte[] iv = new byte[12];
				Store.RANDOM.nextBytes(iv);
				Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
				c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(m_key, "AES"), new GCMParameterSpec(128, iv));
				c.updateAAD(new byte[] { '0', '2' });
				byte[] ct = c.doFinal(json);
				p = new byte[2 + ct.length + 12];
				p[0] = '0';
				p[1] = '2';
				System.arraycopy(ct, 0, p, 2, ct.length);
				System.arraycopy(iv, 0, p, 2 + ct.length, 12);
			}
			if (isAcked(o))
				m_acks.add(onAck != null ? onAck : () -> {});
			m_out.write((Base64.getEncoder().encodeToString(p) + "\n").getBytes(StandardCharsets.US_ASCII));
			m_out.flush();
		}
		catch (Exception e)
		{
			close();
		}
	}

	/** The client ACKs notifications and tunneled errors (RenleNixStateMachine.ManageACKs). */
	private static boolean isAcked(JSONObject o)
	{
		int t = o.optInt("EventType");
		if (t == 1)
			return "Error".equalsIgnoreCase(o.optString("CID"));
		return t >= 0x12000004 && t < 0x17000FFF && t != 0x14000002 && t != 0x13000001 && t != 0x13000009 && t != 0x16000000;
	}

	void acked()
	{
		Runnable r;
		synchronized (this)
		{
			r = m_acks.poll();
		}
		if (r != null)
			r.run();
	}

	boolean isOpen()
	{
		return !m_socket.isClosed();
	}

	void close()
	{
		if (m_closedAt == 0)
			m_closedAt = System.currentTimeMillis();
		try
		{
			m_socket.close();
		}
		catch (IOException e)
		{
		}
	}
}
