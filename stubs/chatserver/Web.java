// Stands in for the chat server's web side: the "PHP" commands, uploads, downloads, thumbnails, pictures and the terms page.
package chatserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import chatserver.Store.Account;

final class Web implements HttpHandler
{
	/** Key of the registration sequence, as the client's GetRegisterEventV2 uses it with CmcAes (AES-CBC, Base64(IV || data)). */
	private static final String REG_KEY = "REPLACE_WITH_KEY";

	private final ChatServer m_server;
	private final Store m_store;

	Web(ChatServer server)
	{
		m_server = server;
		m_store = server.m_store;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException
	{
		try
		{
			String path = ex.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			Map<String, String> query = form(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Map<String, byte[]> parts = new HashMap<String, byte[]>();
			if (type != null && type.startsWith("multipart/form-data"))
				parts = multipart(body, type);
			else if (body.length > 0)
				for (Map.Entry<String, String> e : form(new String(body, StandardCharsets.UTF_8)).entrySet())
					query.putIfAbsent(e.getKey(), e.getValue());
			synchronized (m_server)
			{
				switch (name)
				{
				case "registerAccount.php":
					json(ex, register(query.get("regSequence")));
					return;
				case "uploadAttachment.php":
					json(ex, upload(query, parts));
					return;
				case "storage":
				{
					String stored = storagePost(parts);
					if (stored == null)
					{
						json(ex, error("T5000", "upload refused"));
						return;
					}
					ex.getResponseHeaders().set("Location", stored);
					ex.sendResponseHeaders(303, -1);
					ex.close();
					return;
				}
				case "": // where the storage sends the client after an upload (success_action_redirect)
				{
					String key = query.getOrDefault("key", "");
					json(ex, m_store.files.containsKey(key) ? Requests.obj("CID", "attachmentUploadedOk", "V1", key.substring(key.indexOf('/') + 1))
						: error("T1003", "nothing stored under " + key));
					return;
				}
				case "updateProfilePic.php":
				case "updateGSProfilePic.php":
					json(ex, profilePic(query, parts, name.equals("updateGSProfilePic.php")));
					return;
				case "getProfilePic.php":
					bytes(ex, picture(query), "image/jpeg");
					return;
				case "downloadFile.php":
				{
					Store.FileItem f = m_store.files.get(query.get("fileMD5"));
					boolean revoked = f != null && m_store.revoked.containsKey(f.owner) && m_store.revoked.get(f.owner).contains(f.md5);
					bytes(ex, f == null || revoked ? null : f.data, "application/octet-stream");
					return;
				}
				case "activateIMBoxUser.php":
					json(ex, activate(query));
					return;
				case "passwordReset.php":
					json(ex, passwordReset(query.get("userEmail")));
					return;
				case "getIMBoxInvite.php":
					json(ex, requestInvitation(query.getOrDefault("email", "").trim()));
					return;
				case "updateLocation.php":
				{
					for (Account a : m_store.accounts.values())
						if (a.deviceToken.length() > 0 && a.deviceToken.equals(query.get("sessionToken")))
						{
							a.latitude = Double.parseDouble(query.get("latitude"));
							a.longitude = Double.parseDouble(query.get("longitude"));
						}
					json(ex, Requests.obj("CID", "LocationUpdatedOk"));
					return;
				}
				case "videos": // the video search of YouTubeUtils.SEARCH_BASE_URL + /feeds/api/videos
					json(ex, videoFeed(query.getOrDefault("q", ""), Integer.parseInt(query.getOrDefault("start-index", "1")),
						Integer.parseInt(query.getOrDefault("max-results", "10"))));
					return;
				case "aviso_legals.php":
					bytes(ex, ("<html><head><meta charset=\"utf-8\"><title>Terms of use</title></head><body><h1>Terms of use</h1>"
						+ "<p>This is a local test server on 127.0.0.1. It keeps " + m_store.accounts.size()
						+ " accounts and their messages in memory only, until it stops.</p></body></html>").getBytes(StandardCharsets.UTF_8),
						"text/html; charset=utf-8");
					return;
				default:
					if (name.matches("[0-9a-f]{64}") || m_store.files.containsKey(path.substring(1)))
					{
						bytes(ex, thumbnail(path.substring(1)), "image/jpeg");
						return;
					}
					json(ex, error("T1000", "unknown command " + path));
				}
			}
		}
		catch (Exception e)
		{
			json(ex, error("T1003", "bad request: " + e));
		}
	}

	private static JSONObject error(String code, String text)
	{
		return Requests.obj("CID", "Error", "V1", code, "V2", text);
	}

	private JSONObject register(String sequence) throws Exception
	{
		if (sequence == null)
			return error("T1003", "no registration sequence");
		byte[] raw = java.util.Base64.getMimeDecoder().decode(sequence);
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(REG_KEY.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(raw, 0, 16));
		JSONObject r = new JSONObject(new String(c.doFinal(raw, 16, raw.length - 16), StandardCharsets.UTF_8));
		String email = r.optString("userEmail").trim(), pw = r.optString("userPassword1").toLowerCase();
		if (email.indexOf('@') < 1 || !pw.matches("[0-9a-f]{32}") || !pw.equalsIgnoreCase(r.optString("userPassword2")))
			return error("T1003", "incomplete registration");
		if (m_store.byEmail(email) != null)
			return error("T4012", "user already exists");
		String phone = value(r, "userPhone"), cc = value(r, "userCountryCode");
		if (phone.length() > 0)
			for (Account o : m_store.accounts.values())
				if (o.phone.equals(phone) && o.countryCode.equals(cc))
					return error("T4013", "phone linked to another user");
		Account a = m_server.newAccount(email, pw);
		a.name = value(r, "userName");
		a.lastName = value(r, "userLastName");
		a.gender = value(r, "userGender");
		a.dob = value(r, "userDOB");
		a.about = value(r, "userAbout");
		a.phone = phone;
		a.countryCode = cc.length() == 0 ? "0" : cc;
		m_store.mails.add(new String[] { email, "welcome", "Welcome " + a.name + ", your account " + a.sbcode + " is ready." });
		// suggested spots: the ones with most members
		java.util.List<Store.GroupSpot> spots = new java.util.ArrayList<Store.GroupSpot>();
		for (Store.GroupSpot g : m_store.groups.values())
			if ("S".equals(g.type))
				spots.add(g);
		spots.sort((x, y) -> y.members.size() - x.members.size());
		JSONArray suggested = new JSONArray();
		for (Store.GroupSpot g : spots.subList(0, Math.min(5, spots.size())))
			suggested.put(Requests.obj("sbcode", g.sbcode, "spotName", g.name, "spotDescription", g.desc, "spotProfilePicMD5", g.picMd5));
		return Requests.obj("CID", "UserRegisteredOk", "V1", a.sbcode, "V2", a.activationCode, "V3", suggested);
	}

	/** A registration value; the client writes a missing one as the text null. */
	private static String value(JSONObject r, String key)
	{
		String v = r.optString(key).trim();
		return v.equals("null") ? "" : v;
	}

	private Account session(Map<String, String> query)
	{
		return m_server.m_sessions.get(query.get("sessionId"));
	}

	private JSONObject upload(Map<String, String> query, Map<String, byte[]> parts)
	{
		Account a = session(query);
		if (a == null)
			return error("T5000", "no session");
		byte[] data = parts.get("attachmentPayload");
		if (data == null && query.get("attachmentPayload") != null)
			data = query.get("attachmentPayload").getBytes(StandardCharsets.UTF_8);
		if (data == null)
			return error("T1003", "no payload");
		String md5 = Store.md5(data);
		// the session's storage (V14) holds it: the client names it companyKey/md5 from then on
		String key = a.sbcode + "/" + md5;
		Store.FileItem f = m_store.files.get(key);
		if (f == null)
		{
			f = new Store.FileItem();
			f.md5 = key;
			f.owner = a.sbcode;
			f.data = data;
			f.type = Integer.parseInt(query.getOrDefault("attachmentType", "0"));
			m_store.files.put(key, f);
		}
		if (parts.get("attachmentPayloadExt1") != null)
			f.thumb = parts.get("attachmentPayloadExt1");
		if (query.get("attachmentMetadata") != null)
			f.metadata = query.get("attachmentMetadata");
		return Requests.obj("CID", "attachmentUploadedOk", "V1", md5);
	}

	/**
	 * An S3-style form upload to the storage given at the start of session (V14): checks the session's signature,
	 * stores the file under its key and returns where to send the client (success_action_redirect), or null.
	 */
	private String storagePost(Map<String, byte[]> parts) throws Exception
	{
		String sessionId = text(parts, "AWSAccessKeyId"), policy = text(parts, "policy"), key = text(parts, "key");
		Account a = m_server.m_sessions.get(sessionId);
		byte[] data = parts.get("file");
		if (a == null || !Store.md5(sessionId + policy).equals(text(parts, "signature")) || data == null || !key.startsWith(a.sbcode + "/"))
			return null;
		JSONObject meta = new JSONObject(new String(java.util.Base64.getMimeDecoder().decode(text(parts, "x-amz-meta-metadata")), StandardCharsets.UTF_8));
		Store.FileItem f = m_store.files.get(key);
		if (f == null)
		{
			f = new Store.FileItem();
			f.md5 = key;
			f.owner = a.sbcode;
			m_store.files.put(key, f);
		}
		f.data = data;
		f.type = meta.optInt("ATTACHMENT_TYPE");
		f.metadata = meta.toString();
		if (f.type == 204 || f.type == 205) // a thumbnail (cloud, chat) is its own thumbnail
			f.thumb = data;
		return text(parts, "success_action_redirect") + "?bucket=" + text(parts, "TTLBucket") + "&key=" + java.net.URLEncoder.encode(key, "UTF-8")
			+ "&etag=" + Store.md5(data);
	}

	/** A search feed over the YouTube links users have sent (type 100 attachments): title, link, author, duration, views. */
	private JSONObject videoFeed(String q, int start, int max) throws Exception
	{
		JSONArray entries = new JSONArray();
		java.util.Set<String> seen = new java.util.HashSet<String>();
		int skip = start - 1;
		for (Store.FileItem f : m_store.files.values())
		{
			if (f.type != 100 || f.data == null)
				continue;
			String url = new String(f.data, StandardCharsets.UTF_8);
			JSONObject meta = f.metadata.startsWith("{") ? new JSONObject(f.metadata) : new JSONObject();
			String title = meta.optString("title", url);
			if (!seen.add(url) || !(title + " " + url + " " + meta.optString("description")).toLowerCase().contains(q.trim().toLowerCase())
				|| skip-- > 0 || entries.length() >= max)
				continue;
			String[] playtime = meta.optString("playtime", "0").split(":");
			long seconds = 0;
			for (String part : playtime)
				seconds = seconds * 60 + (part.matches("[0-9]+") ? Long.parseLong(part) : 0);
			entries.put(Requests.obj("title", Requests.obj("$t", title), "link", new JSONArray().put(Requests.obj("href", url)),
				"author", new JSONArray().put(Requests.obj("name", Requests.obj("$t", meta.optString("creator")))),
				"media$group", Requests.obj("yt$duration", Requests.obj("seconds", seconds), "media$description",
					Requests.obj("$t", meta.optString("description"))),
				"yt$statistics", Requests.obj("viewCount", String.valueOf(meta.optInt("views")))));
		}
		return Requests.obj("feed", Requests.obj("entry", entries));
	}

	private static String text(Map<String, byte[]> parts, String field)
	{
		return parts.containsKey(field) ? new String(parts.get(field), StandardCharsets.UTF_8) : "";
	}

	private JSONObject profilePic(Map<String, String> query, Map<String, byte[]> parts, boolean group)
	{
		Account a = session(query);
		if (a == null)
			return error("T5000", "no session");
		byte[] small = parts.get("profilePic"), xl = parts.get("profilePicXL");
		if (small == null)
			return error("T1003", "no picture");
		String md5 = Store.md5(small);
		m_store.pictures.put(md5, small);
		m_store.pictures.put(md5 + "_XL", xl != null ? xl : small);
		if (group)
		{
			Store.GroupSpot g = m_store.groups.get(query.get("SBCode"));
			if (g == null || !g.members.contains(a.sbcode))
				return error("T13004", "not a member");
			g.picMd5 = md5;
			for (String s : g.members)
				m_store.accounts.get(s).agendaTimestamp = m_store.newDate();
			return Requests.obj("CID", "GSProfilePicUpdatedOk", "V1", md5, "V2", g.sbcode);
		}
		a.picMd5 = md5;
		for (String c : a.contacts)
		{
			Account o = m_store.accounts.get(c);
			if (m_server.push(o, Requests.event(0x17000001, -1, a.sbcode, md5), null) == 0)
				o.r2.add(Requests.obj("fromUserSBCode", a.sbcode, "notificationDate", String.valueOf(m_store.newDate()), "notificationType", "1",
					"notificationPayload", md5));
		}
		m_server.m_requests.addFeed(a, null, 1, Requests.obj("fromUserData", Store.simple(a)));
		return Requests.obj("CID", "ProfilePicUpdatedOk", "V1", md5);
	}

	private byte[] picture(Map<String, String> query)
	{
		String md5 = query.get("picMD5");
		if (md5 == null && query.get("SBCode") != null)
		{
			String code = query.get("SBCode");
			md5 = m_store.accounts.containsKey(code) ? m_store.accounts.get(code).picMd5
				: m_store.groups.containsKey(code) ? m_store.groups.get(code).picMd5 : null;
		}
		if (md5 == null || md5.length() == 0)
			return null;
		return m_store.pictures.get("1".equals(query.get("XL")) ? md5 + "_XL" : md5);
	}

	/**
	 * Thumbnail at md5hex(first half of id) + md5hex(second half) (FileSystemManager.getServerLocationFromMd5), or at
	 * the key of a file in the storage (companyKey/md5).
	 */
	private byte[] thumbnail(String location)
	{
		for (Store.FileItem f : m_store.files.values())
		{
			int h = f.md5.length() / 2;
			if (f.md5.equals(location) || (Store.md5(f.md5.substring(0, h)) + Store.md5(f.md5.substring(h))).equals(location))
				return f.thumb != null ? f.thumb : f.type == 1 ? f.data : null;
		}
		return null;
	}

	/** An invited account completes its profile: its provisional password is replaced by the user's own. */
	private JSONObject activate(Map<String, String> q)
	{
		Account a = m_store.byEmail(q.getOrDefault("userEmail", ""));
		if (a == null || !a.needsActivation)
			return error("T4022", "no account to activate for " + q.get("userEmail"));
		if (!a.pwMd5.equalsIgnoreCase(q.get("userPasswordOld")))
			return error("T5003", "the provisional password is not right");
		a.name = q.getOrDefault("userName", "").trim();
		a.lastName = q.getOrDefault("userLastName", "").trim();
		a.gender = q.getOrDefault("userGender", a.gender);
		a.countryCode = q.getOrDefault("userPhoneCC", a.countryCode);
		a.phone = q.getOrDefault("userPhoneNumber", "");
		a.pwMd5 = q.getOrDefault("userPasswordNew", a.pwMd5).toLowerCase();
		a.needsActivation = false;
		return Requests.obj("CID", "IMBoxUserActivatedOk");
	}

	private JSONObject passwordReset(String email)
	{
		Account a = m_store.byEmail(email);
		if (a == null)
			return error("T4022", "user does not exist");
		String pw = Store.randomHex(4);
		a.pwMd5 = Store.md5(pw);
		m_store.mails.add(new String[] { a.email, "password", "Your new password is " + pw });
		return Requests.obj("CID", "EmailSentOk");
	}

	/** An invitation asked for from the login screen: mailed to the address, unless an account has it already. */
	private JSONObject requestInvitation(String email)
	{
		if (email.indexOf('@') < 1)
			return error("T1003", "not an e-mail address: " + email);
		if (m_store.byEmail(email) != null)
			return Requests.obj("CID", "USER_EXISTS");
		m_store.mails.add(new String[] { email, "invitation", "You asked for an invitation; join with " + email });
		return Requests.obj("CID", "INVITATION_SENT");
	}

	// ---- HTTP plumbing

	private static void json(HttpExchange ex, JSONObject o) throws IOException
	{
		bytes(ex, o.toString().getBytes(StandardCharsets.UTF_8), "application/json");
	}

	private static void bytes(HttpExchange ex, byte[] data, String type) throws IOException
	{
		if (data == null)
		{
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, data.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(data);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static Map<String, String> form(String s)
	{
		Map<String, String> out = new HashMap<String, String>();
		if (s == null)
			return out;
		for (String kv : s.split("&"))
		{
			if (kv.isEmpty())
				continue;
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return out;
	}

	/** Parts of a multipart/form-data body, by field name. */
	private static Map<String, byte[]> multipart(byte[] body, String contentType)
	{
		Map<String, byte[]> out = new HashMap<String, byte[]>();
		String boundary = contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0)
		{
			int start = pos + delim.length;
			if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-'))
				break;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delim, start);
			if (headersEnd < 0 || next < 0)
				break;
			String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
			String field = headers.replaceAll("(?is).*?\\bname=\"([^\"]*)\".*", "$1");
			out.put(field, Arrays.copyOfRange(body, headersEnd + 4, next - 2)); // data ends with CRLF before the delimiter
			pos = next;
		}
		return out;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from)
	{
		outer: for (int i = from; i <= data.length - pattern.length; i++)
		{
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
