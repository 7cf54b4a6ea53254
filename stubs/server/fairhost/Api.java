/*
 * Answers each request in memory from the Store's tables. answer() first runs every *Date and
 * MyLastTime value through Store.normDate and stamps the caller's Users row with LastTime and any
 * known MyPosition. It then passes each comma-separated node to call(), which routes it to a
 * handler, or to generic() for tables in GEN, and a null from any node makes the whole reply "-1".
 * Handlers read the request from the fields p and me, which each answer() call replaces. view()
 * and join() add linked names to copied rows, and page() cuts lists by PageIndex and PageSize.
 */
package fairhost;

// Part of a stand-in for the app's own server, which can't be had (see FairServer): one answer
// per nodeName/command that http/WebService.java sends, worked out from the stored rows.
// Replies are [{"<nodeName>":[rows]}] (one object per name of a combined nodeName), "-1" for a
// failure, and [[{"Url":...}]] for File/Upload. MyUserID (added to every request) is the caller.

import static fairhost.Store.eq;
import static fairhost.Store.i;
import static fairhost.Store.json;
import static fairhost.Store.now;
import static fairhost.Store.s;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

class Api {
	/** Tables served alike: name | fields that make a row unique | list filters | keyword param:fields. */
	static final Map<String, String[]> GEN = new HashMap<String, String[]>();
	static {
		for (String g : new String[] { "UserCity|UserID CityID|UserID", "UserIndustry|UserID IndustryID|UserID",
				"UserInterest|UserID InterestID|UserID", "UserFriend|UserID FriendID|UserID", "UserFans|UserID FansID|FansID",
				"UserCompany|UserID CompanyID|", "UserExpo|UserID ExpoID|", "UserFavExpo|UserID ExpoID|", "UserFavCompany|UserID CompanyID|",
				"UserFavMsg|UserID MsgID MsgType|", "UserCheckInExpo|UserID ExpoID|UserID", "UserPrivilege|UserID|UserID", "UserAlert||UserID",
				"FeedBack||", "Msg2User||", "Msg2Expo||ToExpoID|Tags:Content", "Msg2Company||ToCompanyID|Tags:Content", "CompanyWords||CompanyID",
				"ExpoAbout||ExpoID AboutTypeID", "CompanyAbout||CompanyID AboutTypeID", "CompanyContacts||CompanyID|Keys:ContactName MobileNo",
				"Company||CompanyID", "City||", "Industry||", "Interest||", "FriendGroup||", "DataUpdate||" })
			GEN.put(g.split("\\|")[0], (g + "||").split("\\|", -1));
	}

	final Store db;
	final FairServer srv;
	final Random random = new Random();
	Map<String, String> p;
	String me;

	Api(Store db, FairServer srv) {
		this.db = db;
		this.srv = srv;
	}

	String answer(Map<String, String> params, List<Object[]> files) {
		p = params;
		me = s(p.get("MyUserID"));
		for (Map.Entry<String, String> e : p.entrySet())
			if (e.getKey().endsWith("Date") || e.getKey().equals("MyLastTime"))
				e.setValue(Store.normDate(e.getValue()));
		Map<String, Object> u = db.get("Users", me);
		if (u != null) { // the caller is seen now, and where it is
			u.put("LastTime", now());
			if (pos(p.get("MyPosition")) != null)
				u.put("Position", p.get("MyPosition"));
		}
		String node = s(p.get("nodeName")), cmd = s(p.get("command"));
		if (node.equals("File"))
			return cmd.equals("Upload") ? upload(files) : "-1";
		List<Object> out = new ArrayList<Object>();
		for (String n : node.split(",")) {
			List<Map<String, Object>> rows = call(n, cmd);
			if (rows == null)
				return "-1";
			out.add(Collections.singletonMap(n, rows));
		}
		return json(out);
	}

	List<Map<String, Object>> call(String node, String cmd) {
		switch (node) {
		case "Users":
			return users(cmd);
		case "UserStatus":
			return status();
		case "City":
			if (cmd.equals("Used")) {
				List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> c : db.t("City"))
					if (db.count("Expo", "CityID", c.get("CityID")) > 0)
						l.add(c);
				return l;
			}
			break;
		case "VSExpo":
		case "VExpo":
			return cmd.matches("|TopHot|TopNew|TopRecommand") ? expos(cmd) : null;
		case "VExpoPartners":
			return partners();
		case "Msg2User":
			if (!cmd.matches("Insert|Delete"))
				return msgs(cmd);
			break;
		case "VRatingMsg":
			return ratings();
		case "VUserFocus":
			return cmd.equals("Delete") ? delete(s(p.get("FocusType")).matches("UserExpo|Expo|VExpo") ? "UserExpo"
					: s(p.get("FocusType")).matches("UserCompany|Company") ? "UserCompany" : "UserFans") : page(focus(p.get("UserID")));
		case "VUserFav":
			return cmd.equals("Delete") ? delete(s(p.get("FocusType")).matches("Expo|VExpo|UserExpo") ? "UserFavExpo"
					: s(p.get("FocusType")).matches("Company|UserCompany") ? "UserFavCompany" : "UserFavMsg") : page(favs(p.get("UserID")));
		case "VExpoActivity":
			return activities();
		case "ClientUpdate":
			return cmd.equals("CheckUpdate") ? update() : null;
		case "QRCode":
			return card();
		case "UserSnap":
			return snaps(cmd);
		case "UserOrders":
			return orders(cmd);
		}
		return GEN.containsKey(node) ? generic(node, cmd) : null;
	}

	// ---- tables served alike

	List<Map<String, Object>> generic(String t, String cmd) {
		String[] g = GEN.get(t);
		boolean writable = t.startsWith("User") || t.startsWith("Msg2") || t.equals("FeedBack");
		if (cmd.isEmpty()) {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			String[] kw = g[3].split(":");
			next: for (Map<String, Object> r : db.t(t)) {
				for (String f : g[2].split(" "))
					if (!f.isEmpty() && p.containsKey(f) && !eq(r.get(f), p.get(f)))
						continue next;
				if (kw.length > 1 && !like(p.get(kw[0]), r, kw[1]))
					continue;
				l.add(view(t, r));
			}
			if (t.startsWith("Msg2"))
				Collections.reverse(l);
			return page(l);
		}
		if (!writable)
			return null;
		Map<String, Object> f = fields(), r = null;
		if (cmd.equals("Delete"))
			return delete(t);
		if (!g[1].isEmpty()) { // an existing row with the same unique fields is updated, not doubled
			List<Object> fv = new ArrayList<Object>();
			for (String k : g[1].split(" ")) {
				fv.add(k);
				fv.add(f.get(k));
			}
			r = db.first(t, fv.toArray());
		}
		if (cmd.equals("Update") && p.containsKey("ID"))
			r = db.get(t, p.get("ID"));
		if (cmd.equals("Insert") && r == null) {
			r = db.insert(t, new LinkedHashMap<String, Object>());
			r.put("CreateDate", now());
			if (t.startsWith("Msg2"))
				r.putAll(map("ClientType", s(p.get("MyClientType")), "ReadCount", 0, "ReplyCount", 0, "IsRead", 0));
		}
		if (r == null || !cmd.matches("Insert|Update"))
			return null;
		f.remove("ID");
		r.putAll(f);
		return list(view(t, r));
	}

	List<Map<String, Object>> delete(String t) {
		Map<String, Object> r = db.get(t, p.get("ID"));
		db.t(t).remove(r);
		return r == null ? list() : list(r);
	}

	/** A stored row as the app reads it, with the names its IDs point to. */
	Map<String, Object> view(String t, Map<String, Object> row) {
		Map<String, Object> r = new LinkedHashMap<String, Object>(row);
		switch (t) {
		case "UserCity":
		case "Company":
			return join(r, r.get("CityID"), "City", "CityName");
		case "UserIndustry":
			return join(r, r.get("IndustryID"), "Industry", "IndName");
		case "UserInterest":
			return join(r, r.get("InterestID"), "Interest", "IntName");
		case "UserFriend":
			join(r, r.get("FriendID"), "Users", "FriendName=UserName FriendAlias=UserAlias FriendLogo=Logo");
			if (!s(row.get("Alias")).isEmpty())
				r.put("FriendAlias", row.get("Alias"));
			return r;
		case "UserFans": // UserID follows FansID: the row is one of FansID's fans
			return join(r, r.get("UserID"), "Users", "FansName=UserName FansAlias=UserAlias FansLogo=Logo");
		case "UserCheckInExpo":
			join(r, r.get("ExpoID"), "Expo", "DestName=ExpoName ExpoName Logo");
			r.put("FocusType", "Expo");
			r.put("DestID", r.get("ExpoID"));
			return join(r, r.get("UserID"), "Users", "UserAlias");
		case "CompanyContacts":
			return join(r, r.get("CompanyID"), "Company", "CompanyName");
		case "Msg2User":
			join(r, r.get("ToUserID"), "Users", "ToUserName=UserName ToUserAlias=UserAlias");
		case "Msg2Expo":
		case "Msg2Company":
			return join(r, r.get("UserID"), "Users", "UserName UserAlias Logo UserLogo=Logo");
		}
		return r;
	}

	Map<String, Object> join(Map<String, Object> r, Object id, String table, String spec) {
		Map<String, Object> src = db.get(table, id);
		for (String m : spec.split(" ")) {
			String[] d = m.split("=");
			r.put(d[0], src == null ? "" : s(src.get(d[d.length - 1])));
		}
		return r;
	}

	// ---- users

	List<Map<String, Object>> users(String cmd) {
		Map<String, Object> u;
		switch (cmd) {
		case "Register": {
			String name = s(p.get("UserName"));
			if (!name.isEmpty() && db.first("Users", "UserName", name) != null)
				return null;
			u = db.insert("Users", new LinkedHashMap<String, Object>());
			for (String f : "UserName UserPassword UserAlias ContactName BirthDay Email MobileNo OfficeNo FaxNo Address CompanyName Tags AboutMe Logo".split(" "))
				u.put(f, "");
			u.putAll(map("Sex", 0, "IndustryID", 0, "HoldCityID", 0, "CreateDate", now(), "LastTime", now()));
			u.putAll(fields());
			if (name.isEmpty()) // the app's automatic registration leaves name and password to the server
				u.put("UserName", "hy" + (10000 + i(u.get("UserID"))));
			if (s(u.get("UserPassword")).isEmpty())
				u.put("UserPassword", String.valueOf(100000 + random.nextInt(900000)));
			if (s(u.get("UserAlias")).isEmpty())
				u.put("UserAlias", u.get("UserName"));
			u.put("MobileNo", s(p.get("MyPhoneNo")));
			u.put("IMEI", s(p.get("MyIMEI")));
			return list(user(u, true));
		}
		case "Login":
			u = db.first("Users", "UserName", s(p.get("UserName")));
			return u == null || !eq(u.get("UserPassword"), p.get("UserPassword")) ? null : list(user(u, true));
		case "Update": {
			u = db.get("Users", p.get("UserID"));
			if (u == null)
				return null;
			Map<String, Object> f = fields();
			if (f.containsKey("OldPassword") && !eq(f.remove("OldPassword"), u.get("UserPassword")))
				return null;
			if (s(f.get("UserPassword")).isEmpty())
				f.remove("UserPassword");
			if (f.containsKey("CityID"))
				f.put("HoldCityID", f.get("CityID"));
			u.putAll(f);
			return list(user(u, true));
		}
		case "Near":
		case "":
			break;
		default:
			return null;
		}
		if (p.containsKey("UserID") && !p.containsKey("PageSize"))
			return (u = db.get("Users", p.get("UserID"))) == null ? list() : list(user(u, false));
		Set<String> rel = null;
		if (flag("isMineFocus") || flag("isMineFans") || flag("isMineFriend") || flag("isMineIndustry") || flag("isMineOrders")) {
			rel = new HashSet<String>();
			for (Map<String, Object> r : db.t("UserFans")) {
				if (flag("isMineFocus") && eq(r.get("UserID"), me))
					rel.add(s(r.get("FansID")));
				if (flag("isMineFans") && eq(r.get("FansID"), me))
					rel.add(s(r.get("UserID")));
			}
			if (flag("isMineFriend"))
				for (Map<String, Object> r : db.where("UserFriend", "UserID", me))
					rel.add(s(r.get("FriendID")));
			Map<String, Object> mine = db.get("Users", me);
			if (flag("isMineIndustry") && mine != null && i(mine.get("IndustryID")) > 0)
				for (Map<String, Object> r : db.t("Users"))
					if (industry(r.get("IndustryID"), mine.get("IndustryID")) || industry(mine.get("IndustryID"), r.get("IndustryID")))
						rel.add(s(r.get("UserID")));
			if (flag("isMineOrders"))
				for (Map<String, Object> o : db.t("UserOrders")) {
					Object owner = owner(o.get("CompanyID"));
					if (eq(owner, me))
						rel.add(s(o.get("MyUserID")));
					if (eq(o.get("MyUserID"), me))
						rel.add(s(owner));
				}
		}
		boolean near = cmd.equals("Near");
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : db.t("Users")) {
			if (eq(r.get("UserID"), me) || rel != null && !rel.contains(s(r.get("UserID"))) || !like(p.get("UserName"), r, "UserName UserAlias")
					|| !like(p.get("Keys"), r, "UserName UserAlias ContactName CompanyName Tags") || !industry(r.get("IndustryID"), p.get("IndustryID"))
					|| i(p.get("CityID")) != 0 && !eq(r.get("HoldCityID"), p.get("CityID")))
				continue;
			Map<String, Object> v = user(r, false);
			if (!near || !s(v.get("Distance")).isEmpty())
				l.add(v);
		}
		if (near)
			Collections.sort(l, Comparator.comparingInt(v -> i(v.get("Distance"))));
		return page(l);
	}

	Map<String, Object> user(Map<String, Object> u, boolean self) {
		Map<String, Object> v = new LinkedHashMap<String, Object>(u);
		if (!self) {
			v.remove("UserPassword");
			v.remove("IMEI");
		}
		join(v, u.get("HoldCityID"), "City", "HoldCityName=CityName CityName");
		v.put("CityID", u.get("HoldCityID"));
		v.put("RoleName", db.count("Company", "UserID", u.get("UserID")) > 0 ? "展商" : "观众");
		v.put("IsFriend", db.count("UserFriend", "UserID", me, "FriendID", u.get("UserID")) > 0 ? 1 : 0);
		v.put("Online", s(u.get("LastTime")).compareTo(java.time.LocalDateTime.now().minusMinutes(10).format(Store.DT)) > 0 ? 1 : 0);
		double d = distance(p.get("MyPosition"), u.get("Position"));
		v.put("Distance", d < 0 ? "" : String.valueOf(Math.round(d)));
		return v;
	}

	List<Map<String, Object>> status() {
		Object id = i(p.get("UserID")) != 0 ? p.get("UserID") : me;
		int rate = db.count("Msg2Expo", "UserID", id) + db.count("Msg2Company", "UserID", id), in = db.count("UserCheckInExpo", "UserID", id),
				ad = db.count("Msg2User", "UserID", id, "Protected", 1);
		Map<String, Object> r = map("UserID", i(id), "CheckInExpo", in, "MyFocus", focus(id).size(), "MyFriend", db.count("UserFriend", "UserID", id),
				"MyFocusMe", db.count("UserFans", "FansID", id), "MyRate", rate, "MyAd", ad,
				"Msg2Me", db.count("Msg2User", "ToUserID", id, "Protected", 1), "MyAlert", db.count("UserAlert", "UserID", id),
				"MyFav", favs(id).size(), "MyPoints", in + rate + ad, "NewPriMsg2Me", unread(null, 0), "NewMsg2Me", unread(null, 1));
		return list(r);
	}

	/** Unread messages to the caller (from one sender when from is not null). */
	int unread(Object from, int prot) {
		int n = 0;
		for (Map<String, Object> m : db.where("Msg2User", "ToUserID", me, "Protected", prot))
			if (i(m.get("IsRead")) == 0 && (from == null || eq(m.get("UserID"), from)))
				n++;
		return n;
	}

	// ---- expos and exhibitors

	List<Map<String, Object>> expos(String cmd) {
		Set<String> mine = p.containsKey("MineType") ? mineExpos(i(p.get("MineType"))) : null;
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> e : db.t("Expo")) {
			if (i(p.get("ExpoID")) != 0 && !eq(e.get("ExpoID"), p.get("ExpoID")) || mine != null && !mine.contains(s(e.get("ExpoID")))
					|| i(p.get("CityID")) != 0 && !eq(e.get("CityID"), p.get("CityID")) || !industry(e.get("IndustryID"), p.get("IndustryID"))
					|| i(p.get("InterestID")) != 0 && !eq(e.get("InterestID"), p.get("InterestID")) || !like(p.get("ExpoName"), e, "ExpoName")
					|| cmd.equals("TopRecommand") && i(e.get("Recommand")) != 1)
				continue;
			Map<String, Object> v = expo(e);
			if (!"1".equals(p.get("ExpoHold")) || i(v.get("ExpoHold")) == 1)
				l.add(v);
		}
		final List<Integer> order = java.util.Arrays.asList(1, 0, 2, 10);
		Collections.sort(l, cmd.equals("TopHot") ? Comparator.comparingInt(v -> -i(v.get("FocusCount")) - i(v.get("VisitCount")))
				: cmd.equals("TopNew") ? Comparator.comparingInt(v -> -i(v.get("ExpoID")))
						: Comparator.comparing((Map<String, Object> v) -> order.indexOf(i(v.get("ExpoHold")))).thenComparing(v -> s(v.get("BeginDate"))));
		return page(l);
	}

	/** 1 exhibiting, 2 visiting (or checked in), 4 followed, 0 all of these. */
	Set<String> mineExpos(int type) {
		Set<String> ids = new HashSet<String>();
		for (Map<String, Object> r : db.where("ExpoPartners", "UserID", me))
			if (type == 0 || type == 1 && i(r.get("PartnerRoleID")) == 1 || type == 2 && i(r.get("PartnerRoleID")) == 2)
				ids.add(s(r.get("ExpoID")));
		for (Map<String, Object> r : db.where("UserCheckInExpo", "UserID", me))
			if (type == 0 || type == 2)
				ids.add(s(r.get("ExpoID")));
		for (Map<String, Object> r : db.where("UserExpo", "UserID", me))
			if (type == 0 || type == 4)
				ids.add(s(r.get("ExpoID")));
		return ids;
	}

	Map<String, Object> expo(Map<String, Object> e) {
		Map<String, Object> v = join(new LinkedHashMap<String, Object>(e), e.get("CityID"), "City", "CityName");
		String now = now();
		v.put("ExpoHold", i(e.get("Status")) == 10 ? 10 : now.compareTo(s(e.get("BeginDate"))) < 0 ? 0 : now.compareTo(s(e.get("EndDate"))) > 0 ? 2 : 1);
		v.put("FocusCount", db.count("UserExpo", "ExpoID", e.get("ExpoID")));
		v.put("VisitCount", db.count("UserCheckInExpo", "ExpoID", e.get("ExpoID")));
		int sum = 0, n = 0;
		for (Map<String, Object> m : db.where("Msg2Expo", "ToExpoID", e.get("ExpoID")))
			if (i(m.get("Rating")) > 0) {
				sum += i(m.get("Rating"));
				n++;
			}
		if (n > 0)
			v.put("Rating", Math.round((float) sum / n));
		return v;
	}

	List<Map<String, Object>> partners() {
		int mine = p.containsKey("MineType") ? i(p.get("MineType")) : -1;
		Set<String> comp = new HashSet<String>();
		if (mine == 4)
			for (Map<String, Object> r : db.where("UserCompany", "UserID", me))
				comp.add(s(r.get("CompanyID")));
		if (mine == 64)
			for (Map<String, Object> r : db.where("Msg2Company", "UserID", me))
				comp.add(s(r.get("ToCompanyID")));
		if (mine == 32)
			for (Map<String, Object> r : db.where("UserOrders", "MyUserID", me))
				comp.add(s(r.get("CompanyID")));
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> pr : db.t("ExpoPartners")) {
			if (i(p.get("PartnerID")) != 0 && !eq(pr.get("CompanyID"), p.get("PartnerID")) || i(p.get("ExpoID")) != 0 && !eq(pr.get("ExpoID"), p.get("ExpoID"))
					|| p.containsKey("PartnerRoleID") && !eq(pr.get("PartnerRoleID"), p.get("PartnerRoleID"))
					|| mine == 0 && !eq(pr.get("UserID"), me) || mine > 0 && !comp.contains(s(pr.get("CompanyID"))))
				continue;
			Map<String, Object> v = new LinkedHashMap<String, Object>();
			Map<String, Object> c = db.get("Company", pr.get("CompanyID"));
			if (c != null)
				v.putAll(view("Company", c));
			v.putAll(pr);
			v.put("PartnerID", pr.get("CompanyID")); // the app takes an exhibitor's PartnerID as its company's ID
			join(v, pr.get("ExpoID"), "Expo", "ExpoName BeginDate EndDate Position");
			if (i(p.get("CityID")) != 0 && !eq(v.get("CityID"), p.get("CityID")) || !industry(v.get("IndustryID"), p.get("IndustryID"))
					|| !like(p.get("Keys"), v, "CompanyName CompanyAlias Tags Booth"))
				continue;
			double d = distance(p.get("MyPosition"), v.get("Position"));
			v.put("Distance", d < 0 ? "" : String.valueOf(Math.round(d)));
			if (!"1".equals(p.get("isNear")) || d >= 0)
				l.add(v);
		}
		if ("1".equals(p.get("isNear")))
			Collections.sort(l, Comparator.comparingInt(v -> i(v.get("Distance"))));
		return page(l);
	}

	Object owner(Object companyId) {
		Map<String, Object> c = db.get("Company", companyId);
		return c == null ? null : c.get("UserID");
	}

	// ---- messages, follows, favourites, schedule

	List<Map<String, Object>> msgs(String cmd) {
		Object uid = p.get("UserID"), to = p.get("ToUserID");
		String last = s(p.get("MyLastTime"));
		Set<String> group = null;
		if (i(p.get("FriendGroupID")) != 0) {
			group = new HashSet<String>(Collections.singleton(me));
			for (Map<String, Object> f : db.where("UserFriend", "UserID", me, "FriendGroupID", p.get("FriendGroupID")))
				group.add(s(f.get("FriendID")));
		}
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(db.t("Msg2User")), l = new ArrayList<Map<String, Object>>();
		Collections.reverse(all);
		Map<String, Map<String, Object>> bySender = new LinkedHashMap<String, Map<String, Object>>();
		for (Map<String, Object> m : all) {
			boolean ok;
			if (cmd.equals("AboutMe") || cmd.equals("Lasted"))
				ok = eq(m.get("ToUserID"), to) && eq(m.get("Protected"), cmd.equals("AboutMe") ? 1 : 0);
			else if (cmd.equals("Chat"))
				ok = eq(m.get("Protected"), 0) && (eq(m.get("UserID"), uid) && eq(m.get("ToUserID"), to) || eq(m.get("UserID"), to) && eq(m.get("ToUserID"), uid));
			else if (cmd.isEmpty())
				ok = (i(uid) == 0 || eq(m.get("UserID"), uid)) && (i(to) == 0 || eq(m.get("ToUserID"), to))
						&& (!p.containsKey("Protected") || eq(m.get("Protected"), p.get("Protected"))) && (group == null || group.contains(s(m.get("UserID"))))
						&& like(p.get("Tags"), m, "Content");
			else
				return null;
			// MyLastTime asks for older rows in a chat, for newer ones elsewhere
			if (!ok || !last.isEmpty() && (cmd.equals("Chat") ? s(m.get("CreateDate")).compareTo(last) >= 0 : s(m.get("CreateDate")).compareTo(last) <= 0))
				continue;
			if (cmd.equals("Lasted")) { // the newest private message of each sender, with the count of unread ones
				if (!bySender.containsKey(s(m.get("UserID"))))
					bySender.put(s(m.get("UserID")), m);
				continue;
			}
			l.add(m);
		}
		if (cmd.equals("Lasted"))
			l.addAll(bySender.values());
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : page(l)) {
			if (cmd.matches("AboutMe|Chat") && eq(m.get("ToUserID"), me)) // read now, so a row reads the same each time it is fetched
				m.put("IsRead", 1);
			Map<String, Object> v = view("Msg2User", m);
			if (cmd.equals("Lasted"))
				v.put("Count", unread(m.get("UserID"), 0));
			out.add(v);
		}
		return out;
	}

	List<Map<String, Object>> ratings() {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (String t : new String[] { "Msg2Expo", "Msg2Company" })
			for (Map<String, Object> m : db.t(t)) {
				if (i(p.get("UserID")) != 0 && !eq(m.get("UserID"), p.get("UserID")))
					continue;
				boolean ex = t.equals("Msg2Expo");
				Map<String, Object> v = view(t, m);
				Object dest = m.get(ex ? "ToExpoID" : "ToCompanyID");
				v.putAll(map("MsgID", m.get("ID"), "MsgType", t, "DestID", dest, "DestType", ex ? "VExpo" : "Company"));
				join(v, dest, ex ? "Expo" : "Company", ex ? "DestName=ExpoName" : "DestName=CompanyName");
				l.add(v);
			}
		Collections.sort(l, Comparator.comparing((Map<String, Object> v) -> s(v.get("CreateDate"))).reversed());
		return page(l);
	}

	Map<String, Object> dest(Map<String, Object> r, String type, Object destId, String table, String nameField) {
		Map<String, Object> v = map("ID", r.get("ID"), "UserID", r.get("UserID"), "FocusType", type, "DestID", destId, "CreateDate", s(r.get("CreateDate")));
		return join(v, destId, table, "DestName=" + nameField + " Logo" + (table.equals("Users") ? " UserAlias" : "") + (table.equals("Expo") ? " ExpoName" : ""));
	}

	/** What a user follows: expos, companies and people. */
	List<Map<String, Object>> focus(Object uid) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : db.where("UserExpo", "UserID", uid))
			l.add(dest(r, "UserExpo", r.get("ExpoID"), "Expo", "ExpoName"));
		for (Map<String, Object> r : db.where("UserCompany", "UserID", uid))
			l.add(dest(r, "UserCompany", r.get("CompanyID"), "Company", "CompanyName"));
		for (Map<String, Object> r : db.where("UserFans", "UserID", uid))
			l.add(dest(r, "UserFans", r.get("FansID"), "Users", "UserAlias"));
		return l;
	}

	/** A user's favourites: expos, companies and messages, filtered by Keys. */
	List<Map<String, Object>> favs(Object uid) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : db.where("UserFavExpo", "UserID", uid))
			l.add(dest(r, "Expo", r.get("ExpoID"), "Expo", "ExpoName"));
		for (Map<String, Object> r : db.where("UserFavCompany", "UserID", uid))
			l.add(dest(r, "Company", r.get("CompanyID"), "Company", "CompanyName"));
		for (Map<String, Object> r : db.where("UserFavMsg", "UserID", uid)) {
			String type = s(r.get("MsgType")).matches("Msg2Expo|Msg2Company") ? s(r.get("MsgType")) : "Msg2User";
			Map<String, Object> v = dest(r, type, r.get("MsgID"), type, "Content");
			Map<String, Object> m = db.get(type, r.get("MsgID"));
			v.put("SrcUserID", m == null ? 0 : m.get("UserID"));
			l.add(join(v, v.get("SrcUserID"), "Users", "UserAlias Logo"));
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> v : l)
			if (like(p.get("Keys"), v, "DestName"))
				out.add(v);
		return out;
	}

	List<Map<String, Object>> activities() {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : db.where("ExpoActivity", "ExpoID", p.get("ExpoID"))) {
			Map<String, Object> v = new LinkedHashMap<String, Object>(a);
			Map<String, Object> al = db.first("UserAlert", "UserID", me, "FocusType", 5, "FocusID", a.get("ID"));
			v.putAll(map("AlertID", al == null ? 0 : al.get("ID"), "AlertDate", al == null ? "" : al.get("AlertDate"), "IsAlerted", al == null ? 0 : 1));
			l.add(v);
		}
		return page(l);
	}

	// ---- client update, cards, uploads

	List<Map<String, Object>> update() {
		Map<String, Object> best = null;
		for (Map<String, Object> r : db.where("ClientUpdate", "SoftWareName", p.get("SoftWareName"), "ClientType", p.get("ClientType")))
			if (newer(s(r.get("VersionNo")), s(p.get("VersionNo"))) && (best == null || newer(s(r.get("VersionNo")), s(best.get("VersionNo")))))
				best = r;
		return best == null ? list() : list(best);
	}

	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int n = 0; n < Math.max(x.length, y.length); n++) {
			int d = (n < x.length ? i(x[n]) : 0) - (n < y.length ? i(y[n]) : 0);
			if (d != 0)
				return d > 0;
		}
		return false;
	}

	/** The user's card (Type 3) or company card (Type 2): the payload of the shared QR format and its picture. */
	List<Map<String, Object>> card() {
		Map<String, Object> u = db.get("Users", p.get("UserID")), q, c;
		String type = s(p.get("Type"));
		if (u == null || !type.matches("[23]"))
			return null;
		c = db.first("Company", "UserID", u.get("UserID"));
		Map<String, Object> row = db.first("QRCode", "UserID", u.get("UserID"), "Type", type);
		if (type.equals("3") ? s(u.get("ContactName")).isEmpty() : c == null)
			return list();
		if (row == null)
			row = db.insert("QRCode", map("UserID", u.get("UserID"), "Type", type));
		q = map("Type", type, "QRID", row.get("QRID"));
		if (type.equals("3")) {
			q.putAll(map("ContactID", u.get("UserID"), "ContactName", s(u.get("ContactName")), "MobileNo", s(u.get("MobileNo")), "OfficeNo", s(u.get("OfficeNo")),
					"Fax", s(u.get(s(u.get("FaxNo")).isEmpty() ? "Fax" : "FaxNo")), "Email", s(u.get("Email")), "Addr", s(u.get("Address")),
					"CompanyID", c == null ? 0 : c.get("CompanyID"), "CompanyName", s(u.get("CompanyName"))));
		} else {
			List<Map<String, Object>> at = db.where("ExpoPartners", "CompanyID", c.get("CompanyID"));
			Object expo = at.isEmpty() ? 0 : at.get(at.size() - 1).get("ExpoID");
			q.putAll(map("CompanyID", c.get("CompanyID"), "CompanyName", s(c.get("CompanyName")), "ExpoID", expo));
			join(q, expo, "Expo", "ExpoName");
			join(q, c.get("CompanyID"), "Company",
					"CompanyMobileNo=MobileNo CompanyOfficeNo=OfficeNo CompanyFax=Fax CompanyEmail=Email CompanyAddr=Address CompanyLabel=Tags");
		}
		String url = "/QRCode/" + row.get("QRID") + ".png", payload = json(q);
		srv.files.put(url, FairServer.qrPng(payload));
		row.putAll(map("URL", url, "QRCode", payload, "CreateDate", now()));
		return list(row);
	}

	String upload(List<Object[]> files) {
		if (files.isEmpty() || ((byte[]) files.get(0)[1]).length == 0)
			return "-1";
		String name = s(files.get(0)[0]), ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
		Map<String, Object> r = db.insert("File", map("FileName", name, "UserID", i(me), "CreateDate", now()));
		r.put("Url", "/Upload/" + r.get("ID") + ext);
		srv.files.put(s(r.get("Url")), (byte[]) files.get(0)[1]);
		return "[[" + json(map("Url", r.get("Url"))) + "]]";
	}

	// ---- scans and orders

	List<Map<String, Object>> snaps(String cmd) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		switch (cmd) {
		case "":
			for (Map<String, Object> r : db.where("UserSnap", "UserID", me))
				if (s(r.get("CreateDate")).compareTo(s(p.get("MyLastTime"))) > 0)
					l.add(r);
			return page(l);
		case "BatIns":
			for (String q : s(p.get("QRIDList")).split(","))
				if (!q.trim().isEmpty()) {
					Map<String, Object> r = db.first("UserSnap", "UserID", me, "QRID", q.trim());
					l.add(r != null ? r : db.insert("UserSnap", map("UserID", i(me), "QRID", i(q.trim()), "CreateDate", now())));
				}
			return l;
		case "Delete":
			l = db.where("UserSnap", "UserID", me, "QRID", p.get("QRID"));
			db.t("UserSnap").removeAll(l);
			return l;
		}
		return null;
	}

	List<Map<String, Object>> orders(String cmd) {
		String last = s(p.get("MyLastTime"));
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		switch (cmd) {
		case "Register": {
			Map<String, Object> e = db.first("Expo", "ExpoName", s(p.get("ExpoName"))), c = db.first("Company", "CompanyName", s(p.get("CompanyName")));
			if (s(p.get("ExpoName")).isEmpty() || s(p.get("CompanyName")).isEmpty())
				return null;
			if (e == null)
				e = db.insert("Expo", map("ExpoName", p.get("ExpoName"), "CityID", 0, "BeginDate", now(), "EndDate", java.time.LocalDate.now() + " 23:59:59", "PlaceAddress", s(p.get("MyAddr")), "Status", 1));
			if (c == null)
				c = db.insert("Company", map("CompanyName", p.get("CompanyName"), "UserID", 0));
			return list(map("ExpoID", e.get("ExpoID"), "CompanyID", c.get("CompanyID"), "ExpoName", e.get("ExpoName"), "CompanyName", c.get("CompanyName")));
		}
		case "Insert": {
			Map<String, Object> o = db.insert("UserOrders", fields());
			o.putAll(map("MyUserID", i(me), "CreateDate", now()));
			return list(order(o, false));
		}
		case "Mine":
		case "ToMe":
		case "GetCountToMe":
			for (Map<String, Object> o : db.t("UserOrders"))
				if ((cmd.equals("Mine") ? eq(o.get("MyUserID"), me) : eq(owner(o.get("CompanyID")), me)) && s(o.get("CreateDate")).compareTo(last) > 0)
					l.add(order(o, cmd.equals("ToMe")));
			return cmd.equals("GetCountToMe") ? list(map("Count", l.size())) : page(l);
		case "ExpoNear":
			for (Map<String, Object> e : expos(""))
				if (i(e.get("ExpoHold")) < 2)
					l.add(map("ExpoID", e.get("ExpoID"), "ExpoName", e.get("ExpoName"), "CityName", e.get("CityName"), "BeginDate", e.get("BeginDate"), "EndDate",
							e.get("EndDate"), "Distance", (long) distance(p.get("MyPosition"), e.get("Position"))));
			Collections.sort(l, Comparator.comparingLong(v -> (Long) v.get("Distance") < 0 ? Long.MAX_VALUE : (Long) v.get("Distance")));
			return l;
		case "Delete":
			l = db.where("UserOrders", "ExpoID", p.get("ExpoID"), "CompanyID", p.get("CompanyID"), "MyUserID", me);
			db.t("UserOrders").removeAll(l);
			return list(map("Count", l.size()));
		}
		return null;
	}

	/** An order as the app reads it; for the company's owner (toMe) the contact and company are the customer's. */
	Map<String, Object> order(Map<String, Object> o, boolean toMe) {
		Map<String, Object> v = new LinkedHashMap<String, Object>(o);
		join(v, o.get("ExpoID"), "Expo", "ExpoName");
		join(v, o.get("CompanyID"), "Company", "CompanyName");
		Object contact = toMe ? o.get("MyUserID") : o.get("ContactID");
		Map<String, Object> u = db.get("Users", contact);
		v.put("ContactID", contact);
		v.put("ContactName", u == null ? "" : s(u.get(s(u.get("ContactName")).isEmpty() ? "UserAlias" : "ContactName")));
		if (toMe) {
			Map<String, Object> c = db.first("Company", "UserID", o.get("MyUserID"));
			v.put("UserCompanyID", c == null ? 0 : c.get("CompanyID"));
			v.put("UserCompanyName", c != null ? c.get("CompanyName") : u == null ? "" : s(u.get("CompanyName")));
		}
		return v;
	}

	// ---- helpers

	/** The request's values to store: everything but the routing, paging and My* extras. */
	Map<String, Object> fields() {
		Map<String, Object> f = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, String> e : p.entrySet())
			if (!e.getKey().matches("nodeName|NodeName|command|PageIndex|PageSize|My.*"))
				f.put(e.getKey(), Store.coerce(e.getKey(), s(e.getValue())));
		return f;
	}

	List<Map<String, Object>> page(List<Map<String, Object>> l) {
		int size = i(p.get("PageSize")), from = (Math.max(1, i(p.get("PageIndex"))) - 1) * size;
		return size <= 0 ? l : new ArrayList<Map<String, Object>>(l.subList(Math.min(from, l.size()), Math.min(from + size, l.size())));
	}

	boolean flag(String k) {
		return i(p.get(k)) == 1;
	}

	static boolean like(String q, Map<String, Object> r, String fields) {
		if (q == null || q.trim().isEmpty())
			return true;
		for (String f : fields.split(" "))
			if (s(r.get(f)).toLowerCase().contains(q.trim().toLowerCase()))
				return true;
		return false;
	}

	/** The industry is the wanted one or one of its sub-industries (no wish matches all). */
	boolean industry(Object have, Object want) {
		if (i(want) == 0)
			return true;
		Map<String, Object> ind = db.get("Industry", have);
		return eq(have, want) || ind != null && eq(ind.get("IndParentID"), want);
	}

	/** A "lat|lon" position, null when unknown ("0.0|0.0" too). */
	static double[] pos(Object v) {
		String[] a = s(v).split("\\|");
		try {
			double la = Double.parseDouble(a[0]), lo = Double.parseDouble(a[1]);
			return la == 0 && lo == 0 ? null : new double[] { la, lo };
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Metres between two "lat|lon" positions, -1 when one is unknown. */
	static double distance(Object a, Object b) {
		double[] x = pos(a), y = pos(b);
		if (x == null || y == null)
			return -1;
		double la = Math.toRadians(y[0] - x[0]), lo = Math.toRadians(y[1] - x[1]);
		double h = Math.pow(Math.sin(la / 2), 2) + Math.cos(Math.toRadians(x[0])) * Math.cos(Math.toRadians(y[0])) * Math.pow(Math.sin(lo / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int n = 0; n < kv.length; n += 2)
			m.put((String) kv[n], kv[n + 1]);
		return m;
	}

	@SafeVarargs
	static List<Map<String, Object>> list(Map<String, Object>... rows) {
		return new ArrayList<Map<String, Object>>(java.util.Arrays.asList(rows));
	}
}
