// Stands in for the chat server's request handling: each TCP request the client sends, answered from the Store.
package chatserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import chatserver.Store.Account;
import chatserver.Store.GroupSpot;
import chatserver.Store.Message;

final class Requests
{
	/** A request that cannot be served: answered with the protocol's failed event. */
	static final class Fail extends RuntimeException
	{
		final String m_code;

		Fail(String code, String text)
		{
			super(text);
			m_code = code;
		}
	}

	private final ChatServer m_server;
	private final Store m_store;

	Requests(ChatServer server)
	{
		m_server = server;
		m_store = server.m_store;
	}

	// ---- event builders

	static JSONObject event(int type, int requestId, Object... values)
	{
		JSONObject o = new JSONObject();
		try
		{
			o.put("EventType", type).put("RequestId", requestId);
			for (int i = 0; i < values.length; i++)
				if (values[i] != null)
					o.put("V" + (i + 1), values[i]);
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		return o;
	}

	static JSONObject tunneled(int requestId, String cid, Object... values)
	{
		try
		{
			return event(1, requestId, values).put("CID", cid);
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}

	static JSONObject failed(int requestId, String code, String text, int failedType)
	{
		return event(0x16000000, requestId, code, text, failedType);
	}

	static JSONObject obj(Object... kv)
	{
		JSONObject o = new JSONObject();
		try
		{
			for (int i = 0; i < kv.length; i += 2)
				o.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		return o;
	}

	static List<String> strings(JSONObject q, String key)
	{
		List<String> out = new ArrayList<String>();
		JSONArray arr = q.optJSONArray(key);
		if (arr == null)
		{
			try
			{
				arr = new JSONArray(q.optString(key, "[]"));
			}
			catch (JSONException e)
			{
				return out;
			}
		}
		for (int i = 0; i < arr.length(); i++)
			out.add(arr.optString(i));
		return out;
	}

	private static long since(String s)
	{
		try
		{
			return s == null || s.trim().length() == 0 ? 0 : Long.parseLong(s.trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	// ---- entry

	void handle(Link link, JSONObject q)
	{
		int type = q.optInt("EventType");
		int rid = q.optInt("RequestId");
		synchronized (m_server)
		{
			try
			{
				if (type == 0x14000001)
				{
					link.acked();
					return;
				}
				if (type == 0x13000000)
				{
					sessionKey(link, q, rid);
					return;
				}
				if (type == 0x14000000)
				{
					link.m_keepAlives++;
					link.send(event(0x14000002, rid), null);
					return;
				}
				if (type == 0x13000008)
				{
					startSession(link, q, rid);
					return;
				}
				if (link.m_account == null)
					throw new Fail("T5000", "no session started");
				JSONObject reply = request(link, link.m_account, type, rid, q);
				if (reply != null)
					link.send(reply, null);
			}
			catch (Fail f)
			{
				link.send(failed(rid, f.m_code, f.getMessage(), type), null);
			}
			catch (RuntimeException | JSONException e)
			{
				link.send(failed(rid, "T1003", "bad request: " + e.getMessage(), type), null);
			}
		}
	}

	// ---- session

	private void sessionKey(Link link, JSONObject q, int rid) throws JSONException
	{
		Account a = m_store.byEmail(q.optString("userEmail"));
		link.m_key = null;
		if (a == null)
		{
			link.send(failed(rid, "T4022", "user does not exist", 285212683), null);
			return;
		}
		try
		{
			byte[] key = new byte[32];
			Store.RANDOM.nextBytes(key);
			String salt = Store.md5(a.pwMd5);
			SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			byte[] umk = f.generateSecret(new PBEKeySpec(a.pwMd5.toCharArray(), salt.getBytes(StandardCharsets.US_ASCII), 10, 256)).getEncoded();
			Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(umk, "AES"), new GCMParameterSpec(128, new byte[12]));
			String v1 = java.util.Base64.getEncoder().encodeToString(c.doFinal(key));
			link.m_email = a.email;
			link.send(event(0x13000001, rid, v1), null);
			link.m_key = key;
		}
		catch (java.security.GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	// V14 of the start of session: where and how the client may upload to the server's storage (its HTTP side)
	private JSONObject storageAccess(Account a, String sessionId) throws JSONException
	{
		String policy = java.util.Base64.getEncoder().encodeToString(obj("bucket", "ttl", "key", a.sbcode + "/").toString().getBytes());
		JSONObject credentials = obj("TTLBucket", "ttl", "companyKey", a.sbcode, "key", a.sbcode + "/${filename}",
			"AWSAccessKeyId", sessionId, "acl", "private", "success_action_redirect", m_server.httpBase(),
			"policy", policy, "signature", Store.md5(sessionId + policy));
		return obj("url", m_server.httpBase() + "storage", "credentials", credentials);
	}

	private void startSession(Link link, JSONObject q, int rid) throws JSONException
	{
		Account a = link.m_email == null ? null : m_store.byEmail(link.m_email);
		if (a == null || !a.email.equalsIgnoreCase(q.optString("userEmail")))
			throw new Fail("T5003", "credentials failed");
		if (a.disabled)
			throw new Fail("T5013", "account disabled");
		String code = q.optString("userActivationCode");
		if (q.optInt("resetUserActivationCode") == 1)
			a.activationCode = code;
		else if (!a.activationCode.equals(code))
			throw new Fail("T5010", "invalid activation code");
		link.m_account = a;
		link.m_sessionId = Store.randomHex(16);
		m_server.m_sessions.put(link.m_sessionId, a);
		a.language = q.optString("language");
		if (q.optString("sessionToken").length() > 0)
			a.deviceToken = q.optString("sessionToken");
		location(a, q);
		long now = m_store.newDate();
		long previous = a.lastSession;
		a.lastSession = now;

		// offline queue: unread counts per chat
		Map<String, Integer> unread = new LinkedHashMap<String, Integer>();
		for (Message m : a.undelivered)
		{
			String chat = m.chatFor(a.sbcode);
			unread.put(chat, unread.containsKey(chat) ? unread.get(chat) + 1 : 1);
		}
		JSONArray v2 = new JSONArray();
		for (Map.Entry<String, Integer> e : unread.entrySet())
			v2.put(obj("fromSBCode", e.getKey(), "msgNumber", String.valueOf(e.getValue())));
		// messages the client still sees undelivered, that have reached their recipient since
		for (String s : strings(q, "requiredSessionStartNotifications"))
		{
			Account to = m_store.accounts.get(s);
			if (to != null && !pendingFrom(to, a.sbcode))
				a.r2.add(obj("fromUserSBCode", s, "notificationDate", String.valueOf(now), "notificationType", "9"));
		}
		JSONArray v4 = new JSONArray(a.r2);
		a.r2.clear();
		long nfSince = since(q.optString("nfTimestamp"));
		int feed = 0;
		for (Store.Feed f : m_store.feed)
			if (f.date >= nfSince && visible(f, a) && !f.actor.equals(a.sbcode))
				feed++;
		JSONObject dirty = new JSONObject();
		for (int t : new int[] { 1, 2, 3 })
			dirty.put(String.valueOf(t), cloudChangedSince(a, t, previous));
		link.send(event(0x13000009, rid, link.m_sessionId, v2.toString(), new JSONArray(a.r1).toString(), v4.toString(),
			String.valueOf(now), String.valueOf(previous), String.valueOf(feed), "0", dirty.toString(), Store.full(a).toString(),
			String.valueOf(a.agendaTimestamp), "[]", "ALL", storageAccess(a, link.m_sessionId).toString()), null);

		// tell who waits for this user that it is online
		for (Account other : m_store.accounts.values())
			if (other != a && (a.contacts.contains(other.sbcode) || pendingFrom(a, other.sbcode)))
				m_server.push(other, event(0x17000007, -1, a.sbcode), null);
	}

	private static boolean pendingFrom(Account to, String from)
	{
		for (Message m : to.undelivered)
			if (m.from.equals(from))
				return true;
		return false;
	}

	private boolean cloudChangedSince(Account a, int type, long date)
	{
		Map<String, Long> cloud = m_store.clouds.get(a.sbcode);
		if (cloud != null)
			for (Map.Entry<String, Long> e : cloud.entrySet())
			{
				Store.FileItem f = m_store.files.get(e.getKey());
				if (f != null && f.type == type && e.getValue() > date)
					return true;
			}
		return false;
	}

	private static void location(Account a, JSONObject q)
	{
		if (q.has("latitude"))
		{
			a.latitude = q.optDouble("latitude", 90);
			a.longitude = q.optDouble("longitude", 180);
		}
	}

	// ---- requests after the start of session

	JSONObject request(Link link, Account me, int type, int rid, JSONObject q) throws JSONException
	{
		switch (type)
		{
		case 285212683: // LinkPhone
		{
			if (me.needsActivation)
				throw new Fail("T1011", "account needs activation");
			String phone = q.optString("userPhone");
			if (phone.length() > 0)
			{
				for (Account o : m_store.accounts.values())
					if (o != me && o.phone.equals(phone) && o.countryCode.equals(q.optString("userCountryCode")))
						throw new Fail("T4017", "phone linked to another user");
				me.phone = phone;
				me.countryCode = q.optString("userCountryCode", "0");
			}
			return tunneled(rid, "LinkOk", Store.full(me), me.activationCode);
		}
		case 285212685: // ListMyAgenda
		{
			JSONArray users = new JSONArray(), gs = new JSONArray();
			for (String c : me.contacts)
				users.put(Store.simple(m_store.accounts.get(c)));
			for (GroupSpot g : m_store.groups.values())
				if (g.members.contains(me.sbcode))
					gs.put(Store.groupSpot(g));
			JSONArray apps = new JSONArray();
			for (Store.App a : m_store.apps.values())
				if (a.followers.contains(me.sbcode))
					apps.put(Store.application(a, me));
			return tunneled(rid, "Agenda", users, gs, apps, String.valueOf(me.agendaTimestamp), "ALL");
		}
		case 285212701: // UploadPhoneBook
		{
			JSONArray found = new JSONArray();
			for (String number : strings(q, "phoneBook"))
			{
				String digits = number.replaceAll("[^0-9]", "");
				for (Account o : m_store.accounts.values())
				{
					String own = (o.countryCode + o.phone).replaceAll("[^0-9]", "");
					if (o != me && o.phone.length() > 0 && digits.length() >= 6 && (own.endsWith(digits) || digits.endsWith(own)))
					{
						becomeContacts(me, o);
						found.put(Store.simple(o));
					}
				}
			}
			return tunneled(rid, "UploadOk", found);
		}
		case 285212839: // UploadEmailBook
		{
			for (String email : strings(q, "emailBook"))
			{
				Account o = m_store.byEmail(email);
				if (o != null && o != me)
				{
					newContactOf(me, o);
					becomeContacts(me, o);
				}
				else if (o == null && email.contains("@"))
					m_store.mails.add(new String[] { email, "invitation", me.name + " " + me.lastName + " (" + me.email + ") invites you" });
			}
			return tunneled(rid, "EmailsUploadedOk", q.optString("emailBookId"), 0);
		}
		case 285212765: // GetUserSettings
			return tunneled(rid, "UserSettings", me.miscSettings, me.listContacts, me.generalSettings, me.minimumRating, me.sbcodeSettings);
		case 285212767: // SetUserSettings
			me.miscSettings = q.optString("userMiscSettings", me.miscSettings);
			me.sbcodeSettings = q.optString("userSBCodeSettings", me.sbcodeSettings);
			me.generalSettings = q.optString("userGeneralSetting", me.generalSettings);
			me.minimumRating = q.optString("minimumRating", me.minimumRating);
			me.listContacts = q.optString("userListContactsSetting", me.listContacts);
			return tunneled(rid, "SettingsUpdatedOk");
		case 285212751: // SetListContactsSettings: no CID maps to its reply
			me.listContacts = String.valueOf(q.optInt("listContactsSetting"));
			return event(0x11000050, rid);
		case 285212785: // SetDeviceToken
			me.deviceToken = q.optString("deviceToken");
			return tunneled(rid, "SessionTokenSetOk");
		case 285212727: // UpdateLocation
			location(me, q);
			return tunneled(rid, "LocationUpdatedOk");
		case 285212851: // NotifyAppActivity
			return tunneled(rid, "checkedOnIMBoxOk");
		case 285212693: // GetProfile
		{
			String code = q.optString("SBCode");
			Account o = m_store.accounts.get(code);
			GroupSpot g = m_store.groups.get(code);
			Store.App app = m_store.apps.get(code);
			if (o == null && g == null && app == null)
				throw new Fail("T1003", "no such profile " + code);
			JSONArray users = new JSONArray(), spots = new JSONArray(), groups = new JSONArray(), apps = new JSONArray();
			if (o != null)
				users.put(Store.searchProfile(o, me));
			else if (app != null)
				apps.put(Store.application(app, me));
			else if ("S".equals(g.type))
				spots.put(m_store.groupFull(g, me));
			else
				groups.put(m_store.groupFull(g, me));
			return tunneled(rid, "Profile", users, spots, groups, apps);
		}
		case 285212721: // GetUserContacts
		{
			Account o = user(q.optString("SBCode"));
			JSONArray users = new JSONArray(), gs = new JSONArray();
			if (!o.blocked.contains(me.sbcode))
			{
				for (String c : o.contacts)
					users.put(Store.simple(m_store.accounts.get(c)));
				for (GroupSpot g : m_store.groups.values())
					if (g.members.contains(o.sbcode))
						gs.put(Store.groupSpot(g));
			}
			return tunneled(rid, "userContacts", users, gs);
		}
		case 285212713: // UploadProfileData
			me.name = q.optString("userName", me.name);
			me.lastName = q.optString("userLastName", me.lastName);
			me.gender = q.optString("userGender", me.gender);
			me.dob = q.optString("userDOB", me.dob);
			me.about = q.optString("userAbout", me.about);
			for (String c : me.contacts)
				m_store.accounts.get(c).agendaTimestamp = m_store.newDate();
			return tunneled(rid, "ProfileUpdatedOk", Store.full(me));
		case 285212687: // SendContactRequest
		{
			Account o = user(q.optString("SBCode"));
			if (o == me || o.blocked.contains(me.sbcode))
				throw new Fail("T1003", "request not allowed");
			boolean mutual = o.requestsOut.contains(me.sbcode) || o.contacts.contains(me.sbcode);
			if (mutual)
			{
				o.requestsOut.remove(me.sbcode);
				me.requestsOut.remove(o.sbcode);
				becomeContacts(me, o);
			}
			else
				me.requestsOut.add(o.sbcode);
			notifyRequest(me, o, mutual);
			return tunneled(rid, "ContactRequestOk", mutual, o.sbcode);
		}
		case 285212689: // SendContactUnRequest
		{
			Account o = user(q.optString("SBCode"));
			me.contacts.remove(o.sbcode);
			me.requestsOut.remove(o.sbcode);
			o.contacts.remove(me.sbcode);
			o.requestsOut.remove(me.sbcode);
			me.agendaTimestamp = o.agendaTimestamp = m_store.newDate();
			dropR1(o, me.sbcode);
			o.r1.add(r1(me, "3", false));
			m_server.push(o, event(0x17000005, -1, me.sbcode), null);
			return tunneled(rid, "ContactUnrequestOk", o.sbcode);
		}
		case 285212707: // ResolveR1Notification
			dropR1(me, q.optString("SBCode"));
			return tunneled(rid, "R1ResolvedOk");
		case 285212677: // BlockUser
		{
			Account o = user(q.optString("SBCode"));
			me.blocked.add(o.sbcode);
			m_server.push(o, event(0x17000002, -1, me.sbcode), null);
			return tunneled(rid, "UserBlockedOk");
		}
		case 285212691: // UnBlockUser
		{
			Account o = user(q.optString("SBCode"));
			me.blocked.remove(o.sbcode);
			m_server.push(o, event(0x17000003, -1, me.sbcode), null);
			return tunneled(rid, "UserUnblockedOk");
		}
		case 285212773: // RateSBCode
		{
			String code = q.optString("SBCode");
			Map<String, Integer> votes;
			if (m_store.accounts.containsKey(code))
				votes = m_store.accounts.get(code).votes;
			else if (m_store.groups.containsKey(code))
				votes = m_store.groups.get(code).votes;
			else if (m_store.apps.containsKey(code) && m_store.apps.get(code).followers.contains(me.sbcode))
				votes = m_store.apps.get(code).votes;
			else
				throw new Fail("T1003", "no such profile " + code);
			String old = Store.rating(votes);
			votes.put(me.sbcode, q.optInt("vote"));
			if (m_store.groups.containsKey(code))
				addFeed(me, code, 4, obj("fromUserData", Store.simple(me), "ratedProfile", Store.groupSpot(m_store.groups.get(code)),
					"vote", q.optInt("vote"), "newRating", Double.parseDouble(Store.rating(votes))));
			return tunneled(rid, "RateOk", old, Store.rating(votes), code);
		}

		// ---- messages
		case 285212697: // SendMessagesToUser
		{
			Account to = m_store.accounts.get(q.optString("SBCode"));
			if (to == null || to.blocked.contains(me.sbcode))
				throw new Fail("T11001", "recipient does not accept messages");
			Message m = resent(me, to.sbcode, q.optString("msgUniqueId"));
			if (m != null) // a retry of a message already stored
				return tunneled(rid, "DeliveryStatus", String.valueOf(m.date), m.id, !to.undelivered.contains(m), m.uniqueId);
			m = newMessage(me, to.sbcode, 1, q.optString("msgText"), q.optString("msgUniqueId"), strings(q, "attachments"), false, "");
			boolean delivered = sendUnicast(link, me, to, m) > 0;
			return tunneled(rid, "DeliveryStatus", String.valueOf(m.date), m.id, delivered, m.uniqueId);
		}
		case 285212737: // SendMessageToGroupSpot
		{
			GroupSpot g = member(me, q.optString("SBCode"));
			Message m = resent(me, g.sbcode, q.optString("msgUniqueId"));
			if (m != null)
				return tunneled(rid, "GSDeliveryStatus", String.valueOf(m.date), m.id, m.uniqueId);
			m = newMessage(me, g.sbcode, "S".equals(g.type) ? 3 : 2, q.optString("msgText"), q.optString("msgUniqueId"),
				strings(q, "attachments"), false, "");
			sendToGroup(link, me, g, m);
			return tunneled(rid, "GSDeliveryStatus", String.valueOf(m.date), m.id, m.uniqueId);
		}
		case 285212775: // ForwardMessage
		{
			Message src = message(q.optString("SBMessageId"), me);
			String target = q.optString("SBCode");
			Message m;
			int notified;
			String kind;
			boolean delivered;
			if (m_store.groups.containsKey(target))
			{
				GroupSpot g = member(me, target);
				m = newMessage(me, target, "S".equals(g.type) ? 3 : 2, src.text, q.optString("msgUniqueId"), src.attachments, true, src.metadata);
				notified = sendToGroup(link, me, g, m);
				delivered = notified > 0;
				kind = "S".equals(g.type) ? "SPOT" : "GROUP";
			}
			else
			{
				Account to = m_store.accounts.get(target);
				if (to == null || to.blocked.contains(me.sbcode))
					throw new Fail("T11001", "recipient does not accept messages");
				m = newMessage(me, target, 1, src.text, q.optString("msgUniqueId"), src.attachments, true, src.metadata);
				notified = sendUnicast(link, me, to, m);
				delivered = notified > 0;
				kind = "UNICAST";
			}
			return tunneled(rid, "ForwardOk", String.valueOf(m.date), m.id, delivered, m.uniqueId, notified, 0, kind);
		}
		case 285212695: // GetMessagesSince
		{
			String chat = q.optString("SBCode");
			long from = since(q.optString("sinceDate"));
			int max = Math.max(1, q.optInt("messageNumber", 100));
			List<Message> list = chat(me, chat);
			List<Message> out = new ArrayList<Message>();
			for (int i = list.size() - 1; i >= 0; i--)
				if (list.get(i).date >= from)
					out.add(list.get(i));
				else
					me.undelivered.remove(list.get(i)); // the client already holds it
			boolean more = out.size() > max;
			if (more)
				out = out.subList(0, max);
			JSONArray arr = new JSONArray();
			JSONObject comments = new JSONObject();
			long commentTs = 0;
			for (Message m : out)
			{
				arr.put(m_store.messageSince(m, chat));
				me.undelivered.remove(m);
				if (!m.comments.isEmpty())
				{
					comments.put(m.id, m.comments.size());
					commentTs = Math.max(commentTs, m.comments.get(m.comments.size() - 1).date);
				}
			}
			return tunneled(rid, "MessageList", arr, more, chat, comments.toString(), commentTs == 0 ? null : String.valueOf(commentTs));
		}
		case 285212755: // GetMessagesTill
		{
			String chat = q.optString("SBCode");
			long date = since(q.optString("yDate"));
			int max = Math.max(1, q.optInt("xMessages", 20));
			boolean back = !"FWD".equalsIgnoreCase(q.optString("zSense"));
			if (back && date <= 0) // an empty chat asks before "-1": its newest messages
				date = Long.MAX_VALUE;
			List<Message> list = chat(me, chat);
			JSONArray arr = new JSONArray();
			// yDate is inclusive: the client asks from one millisecond past the message it holds
			if (back)
			{
				for (int i = list.size() - 1; i >= 0 && arr.length() < max; i--)
					if (list.get(i).date <= date)
						arr.put(m_store.messageSince(list.get(i), chat));
			}
			else
			{
				for (Message m : list)
					if (m.date >= date && arr.length() < max)
						arr.put(m_store.messageSince(m, chat));
			}
			return tunneled(rid, "XMessageList", arr);
		}
		case 285212725: // SendPing
		{
			Account to = user(q.optString("SBCode"));
			long now = m_store.newDate();
			int n = to.blocked.contains(me.sbcode) ? 0
				: m_server.push(to, event(0x1700000B, -1, me.sbcode, String.valueOf(now), q.optString("msgUniqueId")), null);
			return tunneled(rid, "PingOk", n > 0, String.valueOf(now), q.optString("msgUniqueId"), to.sbcode);
		}
		case 285212845: // NotifyChatActivity
		{
			String chat = q.optString("SBCode");
			Account to = m_store.accounts.get(chat);
			if ("R".equals(q.optString("activityType")) && to != null)
			{
				String ts = q.optString("timestamp");
				if (m_server.push(to, event(0x17000014, -1, me.sbcode, ts), null) == 0)
					to.r2.add(obj("fromUserSBCode", me.sbcode, "notificationDate", ts, "notificationType", "13"));
			}
			return tunneled(rid, "notifChatActivityOk", q.optString("notificationId"));
		}
		case 285212823: // ReportMessage
			m_store.reports.add(new String[] { me.sbcode, q.optString("messageId"), q.optString("incidenceType"), q.optString("incidenceDesc"),
				q.optString("contextSBCode"), q.optString("suedSBCode") });
			return tunneled(rid, "IncidenceReportedOK", q.optString("reportId"));
		case 285212797: // GetSBMessage
			return tunneled(rid, "SBMessage", sbMessage(message(q.optString("messageId"), me)));
		case 285212769: // SBLike
		{
			Message m = message(q.optString("SBMessageId"), me);
			m.likes.put(me.sbcode, q.optInt("SBLikeValue"));
			addFeed(me, m.type == 1 ? null : m.to, 10, obj("SBMessageData", sbMessageData(m), "fromUserData", Store.simple(me),
				"creatorUserData", Store.simple(m_store.accounts.get(m.from)), "SBLikeValue", String.valueOf(q.optInt("SBLikeValue"))));
			return tunneled(rid, "SBLikeOk");
		}
		case 285212771: // CommentMessage
		{
			Message m = message(q.optString("SBMessageId"), me);
			Store.Comment c = new Store.Comment();
			c.id = q.optString("commentUniqueId");
			c.from = me.sbcode;
			c.text = q.optString("comment");
			c.date = m_store.newDate();
			m.comments.add(c);
			m.watchers.add(me.sbcode);
			List<String> notify = new ArrayList<String>(m.watchers);
			if (!notify.contains(m.from))
				notify.add(m.from);
			for (String w : notify)
				if (!w.equals(me.sbcode))
					m_server.push(m_store.accounts.get(w), event(0x17000012, -1, m.chatFor(w), m.id, String.valueOf(m.comments.size()),
						me.sbcode, String.valueOf(c.date)), null);
			JSONObject full = sbMessage(m);
			addFeed(me, m.type == 1 ? null : m.to, 8, obj("creatorUserData", Store.simple(m_store.accounts.get(m.from)), "SBMessageData", sbMessageData(m),
				"SBMAttachmentsData", full.get("attachments"), "SBMessageComments", full.get("comments")));
			return tunneled(rid, "CommentOk", c.id);
		}
		case 285212793: // WatchMessage
			message(q.optString("SBMessageId"), me).watchers.add(me.sbcode);
			return tunneled(rid, "WatchSBMessageOk", q.optString("SBMessageId"));
		case 285212795: // UnwatchMessage
			message(q.optString("SBMessageId"), me).watchers.remove(me.sbcode);
			return tunneled(rid, "UnWatchSBMessageOk", q.optString("SBMessageId"));

		// ---- groups and spots
		case 285212731: // CreateGroup
		{
			GroupSpot g = newGroupSpot(me, "G", q.optString("groupName"), q.optString("groupDesc"));
			g.mode = q.optString("groupMode", "0");
			g.scope = q.optString("groupScope", "0");
			return tunneled(rid, "GroupCreatedOk", g.sbcode, g.name, g.desc, g.mode, g.scope);
		}
		case 285212747: // CreateSpot
		{
			GroupSpot g = newGroupSpot(me, "S", q.optString("spotName"), q.optString("spotDesc"));
			g.latitude = q.optDouble("latitude", 0);
			g.longitude = q.optDouble("longitude", 0);
			g.language = q.optString("language");
			g.category = String.valueOf(q.optInt("category"));
			g.tags.addAll(strings(q, "tags"));
			return tunneled(rid, "SpotCreatedOk", g.sbcode, g.name, g.desc);
		}
		case 285212733: // InviteContactsToGroupSpot
		{
			GroupSpot g = member(me, q.optString("GSSBCode"));
			int n = 0;
			for (String s : strings(q, "SBCodeList"))
			{
				Account o = m_store.accounts.get(s);
				if (o == null || g.banned.contains(s) || g.members.contains(s) || o.blocked.contains(me.sbcode))
					continue;
				g.members.add(s);
				o.agendaTimestamp = m_store.newDate();
				o.r1.add(obj("fromUserGender", "", "fromUserName", g.name, "fromUserLastname", g.picMd5, "fromUserSBCode", g.sbcode,
					"notificationDate", String.valueOf(m_store.newDate()), "notificationType", "S".equals(g.type) ? "8" : "7",
					"GSCreator", g.creator, "GSMode", g.mode, "GSScope", g.scope, "GSRating", Store.rating(g.votes), "Notifications", "1"));
				JSONObject inv = event(0x1700000E, -1, g.sbcode, g.name, g.desc, g.creator, g.type);
				inv.put("V11", g.mode).put("V12", g.scope).put("V13", "1");
				m_server.push(o, inv, null);
				addFeed(o, g.sbcode, 2, obj("GSData", Store.groupSpot(g), "joinerSamples", new JSONArray().put(Store.simple(o)),
					"joinerNum", g.members.size()));
				n++;
			}
			return tunneled(rid, "InvitationsSentOk", String.valueOf(n));
		}
		case 285212735: // GetGroupSpotMembers
		{
			GroupSpot g = group(q.optString("GSSBCode"));
			JSONArray arr = new JSONArray();
			for (String s : g.members)
				arr.put(Store.simple(m_store.accounts.get(s)));
			return tunneled(rid, "GSMembers", g.creator, arr, g.creator.equals(me.sbcode));
		}
		case 285212739: // JoinGS
		{
			GroupSpot g = group(q.optString("GSSBCode"));
			if (g.banned.contains(me.sbcode))
				throw new Fail("T13014", "banned from " + g.sbcode);
			if (g.members.add(me.sbcode))
				addFeed(me, g.sbcode, 2, obj("GSData", Store.groupSpot(g), "joinerSamples", new JSONArray().put(Store.simple(me)),
					"joinerNum", g.members.size()));
			me.agendaTimestamp = m_store.newDate();
			List<Message> list = chat(me, g.sbcode);
			JSONArray arr = new JSONArray();
			for (int i = list.size() - 1; i >= 0 && arr.length() < 20; i--)
				arr.put(m_store.messageSince(list.get(i), g.sbcode));
			JSONObject r = tunneled(rid, "JoinedGSOk", g.sbcode, g.name, g.type, arr, g.desc, g.creator, Store.rating(g.votes));
			return r.put("V10", g.picMd5).put("V12", g.mode).put("V13", g.scope);
		}
		case 285212741: // LeaveGS
		{
			GroupSpot g = group(q.optString("GSSBCode"));
			g.members.remove(me.sbcode);
			me.agendaTimestamp = m_store.newDate();
			boolean deleted = g.members.isEmpty();
			if (deleted)
				m_store.groups.remove(g.sbcode);
			else
				addFeed(me, g.sbcode, 3, obj("GSData", Store.groupSpot(g), "joinerSamples", new JSONArray().put(Store.simple(me)),
					"joinerNum", g.members.size()));
			return tunneled(rid, "LeftGSOk", g.sbcode, deleted);
		}
		case 285212745: // KickBanGSUser
		{
			GroupSpot g = group(q.optString("GSSBCode"));
			if (!g.creator.equals(me.sbcode))
				throw new Fail("T1003", "only the creator may ban");
			String s = q.optString("userSBCode");
			g.members.remove(s);
			g.banned.add(s);
			addFeed(me, g.sbcode, 9, obj("fromUserData", Store.simple(user(s)), "GSData", Store.groupSpot(g),
				"bannedSamples", new JSONArray().put(Store.simple(user(s))), "bannedNum", g.banned.size()));
			return tunneled(rid, "KickBanOk");
		}
		case 285212759: // SetGSDescription
		{
			GroupSpot g = member(me, q.optString("GSSBCode"));
			g.name = q.optString("GSName", g.name);
			g.desc = q.optString("GSDesc", g.desc);
			return tunneled(rid, "GSEditedOk");
		}
		case 285212813: // UpdateGSProfile
		{
			GroupSpot g = member(me, q.optString("SBCode"));
			g.desc = q.optString("GSDesc", g.desc);
			g.language = q.optString("GSLanguage", g.language);
			g.category = q.optString("GSCategory", g.category);
			g.tags.addAll(strings(q, "tagsAdded"));
			g.tags.removeAll(strings(q, "tagsRemoved"));
			JSONObject full = m_store.groupFull(g, me);
			if (!full.has("GSBSL"))
				full.put("GSBSL", "").put("GSLatitude", "0").put("GSLongitude", "0").put("GSLanguage", g.language)
					.put("GSCategory", g.category).put("tags", new JSONArray(g.tags));
			return tunneled(rid, "GSProfileUpdatedOk", full);
		}
		case 285212837: // NotifySpotVisit
			group(q.optString("GSSBCode")).visits += Math.max(0, q.optInt("numVisits"));
			return tunneled(rid, "SpotVisitedOk", q.optString("visitId"));

		// ---- search, discover, news feed
		case 285212799: // SearchV2
		case 285212831: // GetDiscoverInfo
		{
			long start = System.currentTimeMillis();
			boolean discover = type == 285212831;
			// discover: "DISCOVER" = what is near the given location, another tag = what carries it;
			// search: a term or an SBCode; with none, the users and spots near (scan zone) or all applications
			String tag = discover ? q.optString("tag") : "";
			String locator = q.optString("locator").trim().toLowerCase();
			boolean around = discover ? "DISCOVER".equals(tag) : locator.length() == 0 && q.optInt("searchApps") == 0;
			boolean byTag = discover && !around;
			double lat = q.optDouble("latitude", 90), lon = q.optDouble("longitude", 180);
			JSONArray users = new JSONArray(), spots = new JSONArray(), apps = new JSONArray();
			for (Account o : m_store.accounts.values())
				if (o != me && !o.blocked.contains(me.sbcode)
					&& (around ? near(o.latitude, o.longitude, lat, lon) : locator.equalsIgnoreCase(o.sbcode)
					|| locator.length() > 0 && matches(locator, o.name, o.lastName, o.email, o.about)))
					users.put(Store.userSearch(o));
			List<GroupSpot> found = new ArrayList<GroupSpot>();
			for (GroupSpot g : m_store.groups.values())
				if ("S".equals(g.type) && (around ? near(g.latitude, g.longitude, lat, lon) : byTag ? g.tags.contains(tag)
					: locator.equalsIgnoreCase(g.sbcode)
					|| locator.length() > 0 && matches(locator, g.name, g.desc, String.join(" ", g.tags))
					&& (q.optInt("category") <= 0 || String.valueOf(q.optInt("category")).equals(g.category))))
					found.add(g);
			Collections.sort(found, (x, y) -> y.members.size() - x.members.size());
			for (GroupSpot g : found)
				spots.put(Store.spotSearch(g));
			for (Store.App a : m_store.apps.values())
				if (byTag ? a.tags.contains(tag)
					: locator.length() > 0 ? locator.equalsIgnoreCase(a.sbcode) || matches(locator, a.name, a.desc, String.join(" ", a.tags))
					: q.optInt("searchApps") == 1)
					apps.put(Store.appSearch(a));
			int took = (int) (System.currentTimeMillis() - start);
			int count = users.length() + spots.length() + apps.length();
			if (discover)
				return tunneled(rid, "SolrTagResults", took, count, users, spots, apps, tag);
			return tunneled(rid, "SorlResults", took, count, users, spots, apps);
		}
		case 285212777: // GetSBUsersAround
		{
			int n = 0;
			for (Account o : m_store.accounts.values())
				if (o != me && near(o.latitude, o.longitude, q.optDouble("latitude", 90), q.optDouble("longitude", 180)))
					n++;
			return tunneled(rid, "SBUsersAround", n);
		}
		case 285212833: // SearchMusic
		{
			long start = System.currentTimeMillis();
			String locator = q.optString("locator").trim().toLowerCase();
			JSONArray byArtist = new JSONArray(), byAlbum = new JSONArray(), byTitle = new JSONArray();
			for (Store.FileItem f : m_store.files.values())
			{
				if (f.type != 2 || locator.length() == 0)
					continue;
				JSONObject meta;
				try
				{
					meta = new JSONObject(f.metadata);
				}
				catch (JSONException e)
				{
					meta = new JSONObject();
				}
				int tag = f.data.length - 128; // an ID3v1 tag at the end of the file: title, artist, album, year
				if (tag >= 0 && f.data[tag] == 'T' && f.data[tag + 1] == 'A' && f.data[tag + 2] == 'G')
				{
					String[] keys = { "title", "artist", "album", "year" };
					int[] at = { 3, 33, 63, 93, 97 };
					for (int k = 0; k < keys.length; k++)
						if (meta.optString(keys[k]).length() == 0)
							meta.put(keys[k], new String(f.data, tag + at[k], at[k + 1] - at[k], StandardCharsets.ISO_8859_1).replace('\0', ' ').trim());
				}
				JSONObject song = obj("size", meta.optDouble("size", f.data.length), "format", meta.optString("format"),
					"bitrate", meta.optDouble("bitrate", 0), "artist", meta.optString("artist"), "album", meta.optString("album"),
					"year", meta.optString("year"), "genre", meta.optString("genre"), "title", meta.optString("title"),
					"playtime", meta.optString("playtime"), "mime_type", meta.optString("mime_type"), "md5", f.md5,
					"album_art_url", meta.optString("album_art_url"), "userSBCode", f.owner);
				if (meta.optString("artist").toLowerCase().contains(locator))
					byArtist.put(song);
				if (meta.optString("album").toLowerCase().contains(locator))
					byAlbum.put(song);
				if (meta.optString("title").toLowerCase().contains(locator))
					byTitle.put(song);
			}
			return tunneled(rid, "AudioResults", (int) (System.currentTimeMillis() - start), byArtist.length() + byAlbum.length() + byTitle.length(),
				byArtist, byAlbum, byTitle);
		}
		case 285212803: // GetNewsFeed
		{
			long date = since(q.optString("yDate"));
			int max = Math.max(1, q.optInt("xFeeds", 20));
			boolean back = !"FWD".equalsIgnoreCase(q.optString("zSense"));
			JSONObject items = new JSONObject();
			int n = 0;
			for (int i = 0; i < m_store.feed.size() && n < max; i++)
			{
				Store.Feed f = m_store.feed.get(back ? m_store.feed.size() - 1 - i : i);
				if ((back ? f.date < date : f.date > date) && visible(f, me))
				{
					items.put(f.key, f.item.toString());
					n++;
				}
			}
			return tunneled(rid, "TLWindow", items.toString());
		}
		case 285212807: // ShareLocation
		case 285212809: // SharePicture
		{
			boolean location = type == 285212807;
			Message m = new Message();
			m.id = m_store.newId("F");
			m.from = me.sbcode;
			m.to = "";
			m.text = q.optString("comment");
			m.date = m_store.newDate();
			m.metadata = location ? obj("latitude", q.optDouble("latitude", 0), "longitude", q.optDouble("longitude", 0)).toString()
				: obj("picMD5", q.optString("picMD5")).toString();
			Store.Feed f = addFeed(me, null, 6, obj("fromUserData", Store.simple(me), "SBMessageData", sbMessageData(m),
				"SBMAttachmentsData", new JSONArray()));
			return tunneled(rid, location ? "LocationSharedOk" : "PictureSharedOk", f.key, String.valueOf(f.date));
		}
		case 285212815: // FollowApp
		{
			Store.App app = m_store.apps.get(q.optString("appSBCode"));
			if (app == null)
				throw new Fail("T1003", "no such application " + q.optString("appSBCode"));
			app.followers.add(me.sbcode);
			me.agendaTimestamp = m_store.newDate();
			return tunneled(rid, "FollowedOk", Store.application(app, me));
		}
		case 285212817: // UnfollowApp
		{
			Store.App app = m_store.apps.get(q.optString("appSBCode"));
			if (app != null && app.followers.remove(me.sbcode))
				me.agendaTimestamp = m_store.newDate();
			return tunneled(rid, "UnfollowedOk", q.optString("appSBCode"));
		}

		// ---- cloud
		case 285212825: // AddItemToCloud
		{
			Store.FileItem f = file(q.optString("attachmentMD5"));
			long ts = addToCloud(me, f);
			return tunneled(rid, "itemAddedOk", String.valueOf(ts), m_store.cloudItem(f, ts));
		}
		case 285212847: // AddItemsToCloud
		{
			JSONArray arr = new JSONArray();
			long ts = 0;
			for (String md5 : strings(q, "attachmentsMD5"))
			{
				Store.FileItem f = file(md5);
				ts = addToCloud(me, f);
				arr.put(m_store.cloudItem(f, ts));
			}
			return tunneled(rid, "itemsAddedOk", String.valueOf(ts), arr.toString());
		}
		case 285212827: // RemoveItemFromCloud
		case 285212855: // RevokeFile
		{
			JSONArray done = new JSONArray();
			Map<String, Long> cloud = cloud(me);
			for (String md5 : strings(q, "attachmentsMD5"))
			{
				if (cloud.remove(md5) != null)
					done.put(md5);
				Store.FileItem f = m_store.files.get(md5);
				if (type == 285212855 && f != null && f.owner.equals(me.sbcode))
				{
					m_store.revoked.computeIfAbsent(me.sbcode, k -> new java.util.HashSet<String>()).add(md5);
					if (!contains(done, md5))
						done.put(md5);
				}
			}
			return tunneled(rid, type == 285212855 ? "itemsRevokedOk" : "itemRemovedOk", done, q.optString("attachmentsRequestId"));
		}
		case 285212829: // GetCloudInfo
		{
			long date = since(q.optString("yDate"));
			int max = Math.max(1, q.optInt("xItems", 50));
			int kind = q.optInt("attachmentType");
			boolean back = !"FWD".equalsIgnoreCase(q.optString("zSense"));
			String owner = q.optString("GSSBCode");
			Account who = owner.length() > 0 && m_store.accounts.containsKey(owner) ? m_store.accounts.get(owner) : me;
			Map<String, Long> held = cloud(who);
			if (m_store.groups.containsKey(owner)) // a spot's or group's cloud: the files shared in it
			{
				held = new LinkedHashMap<String, Long>();
				for (Message m : chat(me, owner))
					for (String md5 : m.attachments)
						held.put(md5, m.date);
			}
			List<Map.Entry<String, Long>> entries = new ArrayList<Map.Entry<String, Long>>(held.entrySet());
			if (back)
				Collections.reverse(entries);
			JSONObject items = new JSONObject();
			long last = 0;
			for (Map.Entry<String, Long> e : entries)
			{
				Store.FileItem f = m_store.files.get(e.getKey());
				if (f == null || (kind != 0 && f.type != kind))
					continue;
				last = Math.max(last, e.getValue()); // last update of the requested type
				if (items.length() >= max)
					continue;
				if (date == 0 || (back ? e.getValue() < date : e.getValue() > date))
					items.put(String.valueOf(e.getValue()), m_store.cloudItem(f, e.getValue()).toString());
			}
			return tunneled(rid, "CloudItems", items.toString(), kind, last, m_store.groups.containsKey(owner) ? owner : who.sbcode);
		}
		case 285212835: // UpdateAttachmentMetadata
		{
			Store.FileItem f = file(q.optString("attachmentMD5"));
			if (!f.owner.equals(me.sbcode))
				throw new Fail("T1003", "not the owner");
			JSONObject meta = new JSONObject(f.metadata.startsWith("{") ? f.metadata : "{}"), sent = new JSONObject(q.optString("attachmentMetadata", "{}"));
			for (Iterator<String> k = sent.keys(); k.hasNext();) // the fields the request leaves null stay as stored
			{
				String key = k.next();
				if (!sent.isNull(key))
					meta.put(key, sent.get(key));
			}
			f.metadata = meta.toString();
			Long ts = cloud(me).get(f.md5);
			if (ts != null)
				cloud(me).put(f.md5, m_store.newDate());
			return tunneled(rid, "metaUpdatedOk", f.md5, q.optString("attachmentRequestId"));
		}

		// ---- account
		case 285212841: // ChangeEmail
		{
			String email = q.optString("newEmail").trim();
			if (!me.pwMd5.equalsIgnoreCase(q.optString("passwordMD5")))
				throw new Fail("T1003", "wrong password");
			if (email.indexOf('@') < 1 || (m_store.byEmail(email) != null && m_store.byEmail(email) != me))
				throw new Fail("T1003", "e-mail not available");
			me.email = email;
			me.emailValidated = false;
			m_store.mails.add(new String[] { email, "validate", "Your e-mail address was changed to " + email });
			return tunneled(rid, "EmailChangedOk", email);
		}
		case 285212843: // UpdatePassword
		{
			String pw = q.optString("userPasswdMD5").toLowerCase();
			if (!pw.matches("[0-9a-f]{32}"))
				throw new Fail("T1003", "bad password digest");
			me.pwMd5 = pw;
			// sessions opened with the old password end
			for (Link l : m_server.linksOf(me.sbcode))
				if (l != link)
					l.close();
			return tunneled(rid, "PasswdUpdatedOk", "", pw);
		}
		default:
			throw new Fail("T1000", "request " + type + " is not served");
		}
	}

	// ---- helpers

	private Account user(String sbcode)
	{
		Account a = m_store.accounts.get(sbcode);
		if (a == null)
			throw new Fail("T1003", "no such user " + sbcode);
		return a;
	}

	private GroupSpot group(String sbcode)
	{
		GroupSpot g = m_store.groups.get(sbcode);
		if (g == null)
			throw new Fail("T13004", "no such group " + sbcode);
		return g;
	}

	private GroupSpot member(Account me, String sbcode)
	{
		GroupSpot g = group(sbcode);
		if (!g.members.contains(me.sbcode))
			throw new Fail("S".equals(g.type) ? "T13005" : "T13004", "not a member of " + sbcode);
		return g;
	}

	private Message message(String id, Account me)
	{
		for (Message m : m_store.messages)
			if (m.id.equals(id) && canSee(me, m))
				return m;
		throw new Fail("T1003", "no such message " + id);
	}

	private Store.FileItem file(String md5)
	{
		Store.FileItem f = m_store.files.get(md5);
		if (f == null)
			throw new Fail("T1003", "no such file " + md5);
		return f;
	}

	private boolean canSee(Account me, Message m)
	{
		if (m.type == 1)
			return m.from.equals(me.sbcode) || m.to.equals(me.sbcode);
		GroupSpot g = m_store.groups.get(m.to);
		return g != null && (m.type == 3 || g.members.contains(me.sbcode));
	}

	/** Messages of one chat as seen by me, oldest first. */
	private List<Message> chat(Account me, String chat)
	{
		GroupSpot g = m_store.groups.get(chat);
		if (g != null && !g.members.contains(me.sbcode) && !"S".equals(g.type))
			throw new Fail("T13004", "not a member of " + chat);
		List<Message> out = new ArrayList<Message>();
		for (Message m : m_store.messages)
			if (g != null ? m.to.equals(chat) && m.type != 1
				: m.type == 1 && ((m.from.equals(me.sbcode) && m.to.equals(chat)) || (m.from.equals(chat) && m.to.equals(me.sbcode))))
				out.add(m);
		return out;
	}

	private Message resent(Account me, String to, String uniqueId)
	{
		for (Message m : m_store.messages)
			if (uniqueId.length() > 0 && m.from.equals(me.sbcode) && m.to.equals(to) && uniqueId.equals(m.uniqueId))
				return m;
		return null;
	}

	private Message newMessage(Account me, String to, int type, String text, String uniqueId, List<String> attachments, boolean fwd, String meta)
	{
		Message m = new Message();
		m.id = m_store.newId("M");
		m.from = me.sbcode;
		m.to = to;
		m.type = type;
		m.text = text;
		m.uniqueId = uniqueId;
		m.attachments.addAll(attachments);
		m.fwd = fwd;
		m.metadata = meta;
		m.date = m_store.newDate();
		m.watchers.add(me.sbcode);
		m_store.messages.add(m);
		return m;
	}

	/** Queues m for the recipient and pushes it to its live sessions (and the sender's others); returns how many got it. */
	private int sendUnicast(Link link, Account me, Account to, Message m)
	{
		JSONObject push = event(0x17000000, -1, new JSONArray(m.attachments), me.sbcode, String.valueOf(m.date), m.text, m.id, m.uniqueId,
			m.fwd, Store.rating(me.votes), to.sbcode, m.metadata, m_store.attachmentsData(m));
		to.undelivered.add(m);
		int n = m_server.push(to, push, () -> to.undelivered.remove(m));
		if (to != me)
			m_server.push(me, push, null, link);
		return n;
	}

	private int sendToGroup(Link link, Account me, GroupSpot g, Message m) throws JSONException
	{
		JSONObject push = event("S".equals(g.type) ? 0x1700000A : 0x17000009, -1, new JSONArray(m.attachments), me.sbcode, me.name, me.lastName,
			me.gender, m.id, g.sbcode, String.valueOf(m.date), m.text, me.picMd5, m.uniqueId, m.fwd, Store.rating(me.votes), m.metadata,
			m_store.attachmentsData(m), "", "", "");
		int n = 0;
		for (String s : g.members)
		{
			Account o = m_store.accounts.get(s);
			if (o == me)
				m_server.push(me, push, null, link);
			else if (o != null)
			{
				o.undelivered.add(m);
				n += m_server.push(o, push, () -> o.undelivered.remove(m));
			}
		}
		return n;
	}

	private JSONObject sbMessageData(Message m)
	{
		return obj("SBMessageId", m.id, "SBMessageDate", String.valueOf(m.date), "SBMessageFwd", m.fwd, "SBMessageText", m.text,
			"fromSBCode", m.from, "SBMMetadata", m.metadata, "GSBCode", m.type == 1 ? "" : m.to);
	}

	private JSONObject sbMessage(Message m) throws JSONException
	{
		JSONArray atts = new JSONArray();
		for (String md5 : m.attachments)
		{
			Store.FileItem f = m_store.files.get(md5);
			JSONObject a = obj("type", f == null ? "0" : String.valueOf(f.type), "size", f == null || f.data == null ? "0" : String.valueOf(f.data.length),
				"data", f == null || f.type < 4 || f.type == 10 ? "" : new String(f.data, StandardCharsets.UTF_8), "attMD5", md5);
			if (f != null && f.metadata.length() > 0)
				a.put("cloudItemData", f.metadata);
			if (f != null && f.type == 3) // a video's data names its thumbnail (VideoAttachmentPreviewData): the chat thumbnail uploaded with it, else its own location
			{
				String thumb = new JSONObject(f.metadata.isEmpty() ? "{}" : f.metadata).optString("chatThumbnailMd5");
				a.put("data", thumb.isEmpty() ? Store.md5(md5.substring(0, md5.length() / 2)) + Store.md5(md5.substring(md5.length() / 2)) : thumb);
			}
			atts.put(a);
		}
		JSONArray comments = new JSONArray();
		for (Store.Comment c : m.comments)
			comments.put(obj("commentDate", String.valueOf(c.date), "commentText", c.text, "commentId", c.id,
				"fromUserData", Store.simple(m_store.accounts.get(c.from))));
		int likes = 0;
		for (int v : m.likes.values())
			likes += v > 0 ? 1 : 0;
		return obj("messageId", m.id, "messageDate", String.valueOf(m.date), "messageText", m.text,
			"fromUserData", Store.simple(m_store.accounts.get(m.from)), "attachments", atts, "comments", comments, "likes", likes);
	}

	private void becomeContacts(Account a, Account b)
	{
		boolean isNew = !b.contacts.contains(a.sbcode);
		a.contacts.add(b.sbcode);
		b.contacts.add(a.sbcode);
		a.agendaTimestamp = b.agendaTimestamp = m_store.newDate();
		if (isNew)
		{
			if (m_server.push(b, event(0x1700000F, -1, a.sbcode, Store.full(a).toString()), null) == 0)
				b.r2.add(obj("fromUserSBCode", a.sbcode, "notificationDate", String.valueOf(m_store.newDate()), "notificationType", "6",
					"notificationPayload", Store.full(a).toString()));
			addFeed(a, null, b.sbcode, 11, obj("fromUserData", Store.simple(a))); // b: "you are now friends with a"
		}
	}

	/** The uploader of an e-mail book learns of each user it matched that was no contact yet. */
	private void newContactOf(Account me, Account o)
	{
		if (!me.contacts.contains(o.sbcode))
			m_server.push(me, event(0x1700000F, -1, o.sbcode, Store.full(o).toString()), null);
	}

	private JSONObject r1(Account from, String type, boolean already)
	{
		return obj("fromUserGender", from.gender, "fromUserName", from.name, "fromUserLastname", from.lastName, "fromUserSBCode", from.sbcode,
			"notificationDate", String.valueOf(m_store.newDate()), "notificationType", type, "alreadyContacts", already,
			"fromUserProfilePic", from.picMd5, "FromUserAbout", from.about);
	}

	private void notifyRequest(Account me, Account to, boolean mutual)
	{
		dropR1(to, me.sbcode);
		to.r1.add(r1(me, "2", mutual));
		m_server.push(to, event(0x17000004, -1, me.sbcode, me.picMd5, me.name, me.lastName, me.gender, mutual, me.about,
			Store.rating(me.votes), "", "", ""), null);
	}

	private static void dropR1(Account a, String from)
	{
		for (Iterator<JSONObject> it = a.r1.iterator(); it.hasNext();)
			if (from.equals(it.next().optString("fromUserSBCode")))
				it.remove();
	}

	private GroupSpot newGroupSpot(Account me, String type, String name, String desc)
	{
		GroupSpot g = new GroupSpot();
		g.sbcode = m_store.newSBCode(type.charAt(0));
		g.type = type;
		g.name = name;
		g.desc = desc;
		g.creator = me.sbcode;
		g.creationDate = m_store.newDate();
		g.members.add(me.sbcode);
		m_store.groups.put(g.sbcode, g);
		me.agendaTimestamp = g.creationDate;
		return g;
	}

	private Map<String, Long> cloud(Account a)
	{
		return m_store.clouds.computeIfAbsent(a.sbcode, k -> new LinkedHashMap<String, Long>());
	}

	private long addToCloud(Account me, Store.FileItem f)
	{
		long ts = m_store.newDate();
		Map<String, Long> c = cloud(me);
		c.remove(f.md5);
		c.put(f.md5, ts);
		return ts;
	}

	private static boolean contains(JSONArray arr, String s)
	{
		for (int i = 0; i < arr.length(); i++)
			if (s.equals(arr.optString(i)))
				return true;
		return false;
	}

	private static boolean matches(String locator, String... fields)
	{
		for (String f : fields)
			if (f != null && f.toLowerCase().contains(locator))
				return true;
		return false;
	}

	/** Both locations known (90/180 = off) and within 50 km. */
	private static boolean near(double lat1, double lon1, double lat2, double lon2)
	{
		if ((lat1 == 90 && lon1 == 180) || (lat2 == 90 && lon2 == 180))
			return false;
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
		double d = Math.acos(Math.min(1, Math.sin(p1) * Math.sin(p2) + Math.cos(p1) * Math.cos(p2) * Math.cos(dl))) * 6371;
		return d <= 50;
	}

	boolean visible(Store.Feed f, Account a)
	{
		if (f.to != null)
			return f.to.equals(a.sbcode);
		if (f.group != null)
		{
			GroupSpot g = m_store.groups.get(f.group);
			return g != null && g.members.contains(a.sbcode);
		}
		return f.actor.equals(a.sbcode) || a.contacts.contains(f.actor);
	}

	/** Adds a news-feed item and tells the sessions that see it. */
	Store.Feed addFeed(Account actor, String group, int type, JSONObject item)
	{
		return addFeed(actor, group, null, type, item);
	}

	/** With to: an item for that user only. */
	Store.Feed addFeed(Account actor, String group, String to, int type, JSONObject item)
	{
		Store.Feed f = new Store.Feed();
		f.key = m_store.newId("NF");
		f.date = m_store.newDate();
		f.actor = actor.sbcode;
		f.group = group;
		f.to = to;
		try
		{
			item.put("pKey", f.key).put("eventTimeStamp", String.valueOf(f.date)).put("eventType", type);
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		f.item = item;
		m_store.feed.add(f);
		for (Account a : m_store.accounts.values())
			if (a != actor && visible(f, a))
				m_server.push(a, event(0x17000011, -1, f.key, actor.sbcode), null);
		return f;
	}
}
