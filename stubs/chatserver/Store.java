// Stands in for the chat server's database: accounts, groups/spots, messages, files and cloud items, in memory.
package chatserver;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Store
{
	static final SecureRandom RANDOM = new SecureRandom();

	static final class Account
	{
		String sbcode, email, pwMd5, name = "", lastName = "", gender = "M", dob = "", about = "", phone = "", countryCode = "0";
		String activationCode = "", picMd5 = "", deviceToken = "", language = "";
		String miscSettings = "{}", listContacts = "2", generalSettings = "[]", minimumRating = "0", sbcodeSettings = "{}";
		double latitude = 90, longitude = 180;
		long lastSession, agendaTimestamp = System.currentTimeMillis();
		boolean emailValidated;
		boolean disabled; // by the company's admin: start of session refused (5013)
		boolean needsActivation; // invited by the company's admin: completes its profile (activateIMBoxUser.php) before it links
		final Map<String, Integer> votes = new HashMap<String, Integer>(); // voter -> vote, ratings given to this account
		final Set<String> contacts = new LinkedHashSet<String>();
		final Set<String> requestsOut = new LinkedHashSet<String>();
		final Set<String> blocked = new LinkedHashSet<String>();
		final List<JSONObject> r1 = new ArrayList<JSONObject>(); // pending until ResolveR1Notification
		final List<JSONObject> r2 = new ArrayList<JSONObject>(); // listed once at the next start of session
		final LinkedHashSet<Message> undelivered = new LinkedHashSet<Message>(); // offline queue
	}

	static final class GroupSpot
	{
		String sbcode, type, name, desc, creator, mode = "0", scope = "0", picMd5 = "", language = "", category = "0";
		double latitude, longitude;
		long creationDate = System.currentTimeMillis();
		final Set<String> members = new LinkedHashSet<String>();
		final Set<String> banned = new LinkedHashSet<String>();
		final Set<String> tags = new LinkedHashSet<String>();
		final Map<String, Integer> votes = new HashMap<String, Integer>();
		int visits;
	}

	/** An application (service account): users follow it and chat with it. */
	static final class App
	{
		String sbcode, name, desc, picMd5 = "", category = "0";
		int email, location, phoneKey; // its manifest: what it sees of a follower (1 = yes)
		final Set<String> followers = new LinkedHashSet<String>();
		final Set<String> tags = new LinkedHashSet<String>();
		final Map<String, Integer> votes = new HashMap<String, Integer>();
	}

	static final class Comment
	{
		String id, from, text;
		long date;
	}

	static final class Message
	{
		String id, from, to, text, uniqueId = "", metadata = "";
		int type; // 1 user, 2 group, 3 spot
		long date;
		boolean fwd;
		final List<String> attachments = new ArrayList<String>();
		final List<Comment> comments = new ArrayList<Comment>();
		final Map<String, Integer> likes = new HashMap<String, Integer>();
		final Set<String> watchers = new LinkedHashSet<String>();

		/** Chat SBCode of this message as seen by the given user. */
		String chatFor(String sbcode)
		{
			return type != 1 ? to : (from.equals(sbcode) ? to : from);
		}
	}

	static final class Feed
	{
		String key, actor, group; // group null: seen by the actor's contacts
		String to; // not null: seen by this user only
		long date;
		JSONObject item;
	}

	static final class FileItem
	{
		String md5, owner, metadata = "", thumbMd5 = "";
		int type;
		long date = System.currentTimeMillis();
		byte[] data, thumb;
	}

	final Map<String, Account> accounts = new LinkedHashMap<String, Account>(); // by sbcode
	final Map<String, GroupSpot> groups = new LinkedHashMap<String, GroupSpot>();
	final Map<String, App> apps = new LinkedHashMap<String, App>();
	final List<Message> messages = new ArrayList<Message>();
	final Map<String, FileItem> files = new HashMap<String, FileItem>();
	final Map<String, byte[]> pictures = new HashMap<String, byte[]>(); // md5 or md5+"_XL" -> image
	final Map<String, LinkedHashMap<String, Long>> clouds = new HashMap<String, LinkedHashMap<String, Long>>(); // owner -> md5 -> added
	final Map<String, Set<String>> revoked = new HashMap<String, Set<String>>();
	final List<Feed> feed = new ArrayList<Feed>();
	final List<String[]> reports = new ArrayList<String[]>();
	final List<String[]> mails = new ArrayList<String[]>(); // {to, subject, body}
	private long m_lastDate;
	private int m_nextId = 1;

	synchronized long newDate()
	{
		m_lastDate = Math.max(System.currentTimeMillis(), m_lastDate + 1);
		return m_lastDate;
	}

	synchronized String newId(String prefix)
	{
		return prefix + (m_nextId++);
	}

	String newSBCode(char first)
	{
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		while (true)
		{
			StringBuilder sb = new StringBuilder().append(first);
			for (int i = 0; i < 6; i++)
				sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
			String code = sb.toString();
			if (!accounts.containsKey(code) && !groups.containsKey(code) && !apps.containsKey(code))
				return code;
		}
	}

	static String randomHex(int bytes)
	{
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		return hex(b);
	}

	static String hex(byte[] b)
	{
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	static String md5(byte[] data)
	{
		try
		{
			return hex(MessageDigest.getInstance("MD5").digest(data));
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	static String md5(String s)
	{
		return md5(s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	Account byEmail(String email)
	{
		if (email == null)
			return null;
		for (Account a : accounts.values())
			if (a.email.equalsIgnoreCase(email.trim()))
				return a;
		return null;
	}

	static String rating(Map<String, Integer> votes)
	{
		if (votes.isEmpty())
			return "0";
		double sum = 0;
		for (int v : votes.values())
			sum += v;
		return String.valueOf(Math.round(sum / votes.size()));
	}

	static String nn(String s)
	{
		return s == null ? "" : s;
	}

	// ---- structs as the client reads them

	static JSONObject simple(Account a)
	{
		JSONObject o = new JSONObject();
		try
		{
			o.put("userSBCode", a.sbcode).put("userName", nn(a.name)).put("userLastName", nn(a.lastName))
				.put("userGender", nn(a.gender)).put("userProfilePicMD5", nn(a.picMd5)).put("userRating", rating(a.votes))
				.put("userAbout", nn(a.about)).put("userCompanyName", "").put("userCompanyId", "").put("userCompanyVisualId", "");
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		return o;
	}

	static JSONObject full(Account a)
	{
		JSONObject o = simple(a);
		try
		{
			o.put("userDOB", nn(a.dob)).put("userOwnPhoneKey", phoneKey(a)).put("userEmail", a.email)
				.put("tags", a.emailValidated ? new JSONArray().put("emailok") : new JSONArray()).put("userPassport", "");
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		return o;
	}

	static String phoneKey(Account a)
	{
		return a.phone.length() == 0 ? "" : "+" + a.countryCode + a.phone;
	}

	static JSONObject searchProfile(Account a, Account viewer)
	{
		JSONObject o = full(a);
		try
		{
			// {request sent, blocked, request received}: a pending request counts as sent
			boolean sent = viewer.contacts.contains(a.sbcode) || viewer.requestsOut.contains(a.sbcode);
			boolean recv = a.contacts.contains(viewer.sbcode) || a.requestsOut.contains(viewer.sbcode);
			o.put("relationshipMask", new JSONArray().put(sent ? "1" : "0")
				.put(viewer.blocked.contains(a.sbcode) ? "1" : "0").put(recv ? "1" : "0"));
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		return o;
	}

	static JSONObject userSearch(Account a)
	{
		JSONObject o = new JSONObject();
		try
		{
			o.put("userSBCode", a.sbcode).put("userName", nn(a.name)).put("userLastName", nn(a.lastName))
				.put("userProfilePicMD5", nn(a.picMd5)).put("userAbout", nn(a.about)).put("userGender", nn(a.gender))
				.put("userRating", rating(a.votes)).put("userPassport", "").put("userCompanyName", "");
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		return o;
	}

	static JSONObject groupSpot(GroupSpot g)
	{
		JSONObject o = new JSONObject();
		try
		{
			o.put("GSCreatorSBCode", g.creator).put("GSDesc", nn(g.desc)).put("GSName", nn(g.name)).put("GSSBCode", g.sbcode)
				.put("GSType", g.type).put("SBCodeBanList", String.join(",", g.banned)).put("creationDate", String.valueOf(g.creationDate))
				.put("GSProfilePicMD5", nn(g.picMd5)).put("GSMode", g.mode).put("GSScope", g.scope);
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		return o;
	}

	JSONObject groupFull(GroupSpot g, Account viewer)
	{
		JSONObject o = groupSpot(g);
		try
		{
			Account creator = accounts.get(g.creator);
			o.put("GSCreatorName", creator == null ? "" : creator.name).put("alreadyFollowing", g.members.contains(viewer.sbcode))
				.put("GSRating", rating(g.votes)).put("GSProfilePicMD5_XL", nn(g.picMd5));
			if ("S".equals(g.type))
				o.put("GSBSL", "").put("GSLatitude", String.valueOf(g.latitude)).put("GSLongitude", String.valueOf(g.longitude))
					.put("GSLanguage", nn(g.language)).put("GSCategory", nn(g.category)).put("tags", new JSONArray(g.tags));
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		return o;
	}

	static JSONObject spotSearch(GroupSpot g)
	{
		JSONObject o = new JSONObject();
		try
		{
			o.put("sbcode", g.sbcode).put("spotName", nn(g.name)).put("spotDescription", nn(g.desc)).put("spotCategory", nn(g.category))
				.put("spotLanguage", nn(g.language)).put("spotProfilePicMD5", nn(g.picMd5)).put("spotIsOfficial", "0")
				.put("spotRating", rating(g.votes)).put("spotMembersNum", String.valueOf(g.members.size()));
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		return o;
	}

	/** AppSearchDataSt; application() adds what a viewer sees (ApplicationDataSt). */
	static JSONObject appSearch(App a)
	{
		JSONObject o = new JSONObject();
		try
		{
			o.put("sbcode", a.sbcode).put("appName", nn(a.name)).put("appDesc", nn(a.desc)).put("appProfilePicMD5", nn(a.picMd5))
				.put("appProfilePicMD5_XL", nn(a.picMd5)).put("acceptPolicy", "0").put("appCategory", nn(a.category))
				.put("appRating", rating(a.votes))
				.put("appManifest", new JSONObject().put("userEmail", a.email).put("userLocation", a.location).put("userPhoneKey", a.phoneKey));
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		return o;
	}

	static JSONObject application(App a, Account viewer)
	{
		JSONObject o = appSearch(a);
		try
		{
			o.put("appSBCode", o.remove("sbcode")).put("appFollower", a.followers.contains(viewer.sbcode)).put("tags", new JSONArray(a.tags));
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		return o;
	}

	/** MessagesSinceDataSt of m inside chat. */
	JSONObject messageSince(Message m, String chat)
	{
		Account from = accounts.get(m.from);
		JSONObject o = new JSONObject();
		try
		{
			o.put("GSBCode", chat).put("SBMessageAttachments", new JSONArray(m.attachments)).put("userName", from == null ? "" : from.name)
				.put("userLastName", from == null ? "" : from.lastName).put("userGender", from == null ? "" : from.gender)
				.put("userProfilePicMD5", from == null ? "" : from.picMd5).put("SBMessageDate", String.valueOf(m.date))
				.put("SBMessageType", String.valueOf(m.type)).put("SBMessageId", m.id).put("SBMessageText", nn(m.text))
				.put("fromSBCode", m.from).put("SBMessageUniqueId", nn(m.uniqueId)).put("SBMessageFwd", m.fwd)
				.put("userRating", from == null ? "0" : rating(from.votes)).put("reShoutBSL", "")
				.put("fullName", from == null ? "" : (from.name + " " + from.lastName).trim()).put("SBMMetadata", nn(m.metadata))
				.put("attachmentsData", attachmentsData(m)).put("userCompanyName", "").put("userCompanyId", "").put("companyVisualId", "");
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		return o;
	}

	JSONArray attachmentsData(Message m)
	{
		JSONArray arr = new JSONArray();
		for (String md5 : m.attachments)
		{
			FileItem f = files.get(md5);
			if (f != null && f.metadata.length() > 0)
				arr.put(f.metadata);
		}
		return arr;
	}

	JSONObject cloudItem(FileItem f, long added)
	{
		JSONObject o = new JSONObject();
		try
		{
			o.put("attachmentMD5", f.md5).put("attachmentType", String.valueOf(f.type)).put("userSBCode", f.owner)
				.put("attachmentTimestamp", String.valueOf(added)).put("attachmentSize", String.valueOf(f.data == null ? 0 : f.data.length))
				.put("userPassport", "").put("attachmentThumbnailMD5", f.thumb == null ? "" : f.md5).put("attachmentMetadata", nn(f.metadata));
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		return o;
	}
}
