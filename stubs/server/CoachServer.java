// Stand-in for the app's server: every /jiaxiao/ path the app calls, the Upyun form upload and the app's pages.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's server in memory: coaches (by userId), phone codes, schools, car models, students,
 * classes, recommendations and uploaded files. Identity is the userId parameter. Times the app
 * reads are epoch seconds, except getMyStudents' payTime (ms). Tester calls are the public methods.
 */
public class CoachServer {

	/** A coach account; info is the "userInfo" object, bank the "bankAccount" object. */
	static final class Coach {
		final long id;
		final String phone;
		final long created = System.currentTimeMillis();
		int status;
		final Map<String, Object> info = new LinkedHashMap<>();
		Map<String, Object> bank;
		final Map<Integer, Integer> tuition = new TreeMap<>();

		Coach(long id, String phone) {
			this.id = id;
			this.phone = phone;
		}

		String county() {
			Object v = info.get("countyId");
			return v == null ? "" : v.toString();
		}
	}

	static final class Student {
		long id, coachId, payTime;
		String name, phone, classType, className;
		int price, orderStatus = 1;
	}

	static final class Lesson {
		long id, coachId, studentId, studyTime;
		String subject, content;
	}

	static final class Rec {
		long coachId, time;
		String kind, name, phone;
		int reward;
	}

	private final HttpServer http;
	private final Map<String, Object> seed;
	private final Map<Long, Coach> coaches = new LinkedHashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final List<Map<String, Object>> schools = new ArrayList<>();
	private final List<Map<String, Object>> carModels = new ArrayList<>();
	private final List<Student> students = new ArrayList<>();
	private final List<Lesson> lessons = new ArrayList<>();
	private final List<Rec> recs = new ArrayList<>();
	private final List<Map<String, Object>> banners = new ArrayList<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Random random = new Random();
	private long nextId = 1000;

	@SuppressWarnings("unchecked")
	private CoachServer(int port) throws IOException {
		try (InputStream in = CoachServer.class.getResourceAsStream("/server/seed.json")) {
			seed = (Map<String, Object>) Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		for (Object o : list(seed, "schools")) schools.add(new LinkedHashMap<>((Map<String, Object>) o));
		for (Object o : list(seed, "carModels")) carModels.add(new LinkedHashMap<>((Map<String, Object>) o));
		for (Object o : list(seed, "coaches")) {
			Map<String, Object> s = (Map<String, Object>) o;
			Coach c = newCoach(str(s.get("phone")));
			fill(c, s, 4);
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static CoachServer start(int port) {
		try {
			return new CoachServer(port);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	// ---- tester calls ----

	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	/** Approves (status 4) or rejects (status 5, with failReason) the coach. */
	public synchronized void review(long userId, boolean approve, String failReason) {
		Coach c = coaches.get(userId);
		c.status = approve ? 4 : 5;
		c.info.put("failReason", approve ? "" : failReason);
	}

	/** A student enrols with the coach and pays (payTime in ms); returns the studentId. */
	public synchronized long enrol(long coachUserId, String name, String phone, String classType,
			String className, int price, long payTime) {
		Student s = new Student();
		s.id = ++nextId;
		s.coachId = coachUserId;
		s.name = name;
		s.phone = phone;
		s.classType = classType;
		s.className = className;
		s.price = price;
		s.payTime = payTime;
		students.add(s);
		return s.id;
	}

	/** A coach or student recommended by the coach joins (kind "coaches" or "student"; time in ms). */
	public synchronized void recommendJoined(long coachUserId, String kind, String name, String phone,
			int reward, long time) {
		Rec r = new Rec();
		r.coachId = coachUserId;
		r.kind = kind;
		r.name = name;
		r.phone = phone;
		r.reward = reward;
		r.time = time;
		recs.add(r);
	}

	/**
	 * Sets the banners of the recommendation screens from pairs of image url and push JSON: each is
	 * "pic" plus the fields of its JSON. No pairs clears.
	 */
	@SuppressWarnings("unchecked")
	public synchronized void setBanner(String... picAndPush) {
		banners.clear();
		for (int i = 0; i < picAndPush.length; i += 2) {
			Map<String, Object> b = m("pic", picAndPush[i]);
			b.putAll((Map<String, Object>) Json.parse(picAndPush[i + 1]));
			banners.add(b);
		}
	}

	/** Creates a coach of this phone with the seed profile, tuition and bank account. */
	public synchronized long addCoach(String phone, int status) {
		Coach c = newCoach(phone);
		fill(c, m(), status);
		return c.id;
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		String type = "application/json;charset=UTF-8";
		byte[] out;
		int code = 200;
		try {
			Map<String, String> p = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), p);
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			String path = ex.getRequestURI().getPath();
			String text;
			if (ct != null && ct.startsWith("multipart/form-data")) {
				text = upload(ex.getRequestBody().readAllBytes(), ct.substring(ct.indexOf("boundary=") + 9));
			} else {
				synchronized (this) {
					byte[] file = files.get(path);
					if (file != null) {
						ex.getResponseHeaders().set("Content-Type", "image/jpeg");
						send(ex, 200, file);
						return;
					}
					text = path.startsWith("/jiaxiao/") ? route(path.substring(path.lastIndexOf('/') + 1), p) : null;
				}
			}
			if (text == null) {
				code = 404;
				text = "{\"errorcode\":404,\"data\":{}}";
			} else if (text.startsWith("<")) {
				type = "text/html;charset=UTF-8";
			}
			out = text.getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = "{\"errorcode\":500,\"data\":{}}".getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		send(ex, code, out);
	}

	private static void send(HttpExchange ex, int code, byte[] out) throws IOException {
		ex.sendResponseHeaders(code, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static void form(String q, Map<String, String> p) {
		if (q == null || q.isEmpty()) return;
		for (String kv : q.split("&")) {
			int e = kv.indexOf('=');
			if (e > 0) p.put(dec(kv.substring(0, e)), dec(kv.substring(e + 1)));
		}
	}

	private static String dec(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private String route(String name, Map<String, String> p) {
		Coach me = coaches.get(lng(p.get("userId")));
		switch (name) {
		case "getUserInfo.do": return ok(userData(me));
		case "getValidPhoneCode.do": {
			codes.put(p.get("phone"), String.format("%06d", random.nextInt(1000000)));
			return ok(m());
		}
		case "validateCodeOfRegister.do": {
			String phone = p.get("phone");
			if (!p.get("code").equals(codes.get(phone))) return fail();
			Coach c = byPhone(phone);
			return ok(userData(c == null ? newCoach(phone) : c));
		}
		case "updateCoachInfo.do": return me == null ? fail() : updateCoachInfo(me, p);
		case "getSelf_introductionTemplate.do": return ok(m("self_introductionTemplate", seed.get("templates")));
		case "getCarModel.do": {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> cm : carModels) {
				if (cm.get("city") == null || city(cm.get("city")).equals(city(p.get("cityName")))) {
					rows.add(m("id", cm.get("id"), "carModel", cm.get("carModel")));
				}
			}
			return ok(m("carModel", rows));
		}
		case "insertCarModel.do": {
			String model = p.get("carModel");
			for (Map<String, Object> cm : carModels) {
				if (model.equals(cm.get("carModel"))) return ok(m("id", cm.get("id")));
			}
			long id = ++nextId;
			carModels.add(m("id", id, "carModel", model, "city", p.get("cityName")));
			return ok(m("id", id));
		}
		case "getSomeFahrschulesInfo.do": {
			String county = countyId(p, null);
			Set<String> ids = new LinkedHashSet<>();
			if (!county.isEmpty()) ids.add(county);
			else for (Map<String, Object> cy : counties(p.get("city"))) ids.add(str(cy.get("countyId")));
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> s : schools) {
				if (ids.contains(str(s.get("countyId")))) {
					rows.add(m("id", s.get("id"), "schoolName", s.get("schoolName"), "address", s.get("address")));
				}
			}
			return ok(m("fahrschules", rows));
		}
		case "insertFahrschule.do": {
			String school = p.get("schoolName");
			String county = countyId(p, null);
			for (Map<String, Object> s : schools) {
				if (school.equals(s.get("schoolName")) && county.equals(str(s.get("countyId")))) return ok(m("id", s.get("id")));
			}
			long id = ++nextId;
			schools.add(m("id", id, "schoolName", school, "address", p.get("address"), "countyId", county));
			return ok(m("id", id));
		}
		case "getCountys.do": {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> cy : counties(p.get("city"))) rows.add(m("county", cy.get("county"), "countyId", cy.get("countyId")));
			return ok(m("countys", rows));
		}
		case "networkprotocol.jsp": {
			Map<String, Object> pr = map(seed, "protocol");
			StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + pr.get("title")
					+ "</title></head><body><h3>" + pr.get("title") + "</h3>");
			for (Object para : list(pr, "paragraphs")) b.append("<p>").append(para).append("</p>");
			return b.append("</body></html>").toString();
		}
		case "sendConversation.do":
			System.out.println("[CoachServer] conversation " + p.get("conversationId") + " type " + p.get("type"));
			return ok(m());
		case "getAverageTuitionSecond.do": return averageTuitionSecond(me, p);
		case "selectAvg.do": {
			Map<Integer, Integer> mine = new TreeMap<>();
			Matcher mt = Pattern.compile("(\\d+)=(\\d+)").matcher(p.get("price"));
			while (mt.find()) mine.put(Integer.valueOf(mt.group(1)), Integer.valueOf(mt.group(2)));
			return ok(m("msg", avgMsg(me, mine, countyId(p, me), "1".equals(p.get("type")))));
		}
		case "updateTuition.do": {
			if (me == null) return fail();
			for (Map<String, Object> cl : classes(null)) {
				String v = p.get(str(cl.get("classId")));
				if (v == null) continue;
				int id = num(cl.get("classId"));
				if (num(v) > 0) me.tuition.put(id, num(v));
				else me.tuition.remove(id);
			}
			if (!"1".equals(p.get("type")) && me.status < 2) me.status = 2;
			return ok(m());
		}
		case "FirstPayMsg.do":
			return ok(m("pay_msg", str(seed.get("payMsg")).replace("{county}", countyName(countyId(p, me)))));
		case "updateBankAccount.do": {
			if (me == null) return fail();
			String bankId = p.get("bankId");
			me.bank = m("bankId", num(bankId), "bankAccount", p.get("bankAccount"), "userName", p.get("userName"),
					"bankName", map(seed, "banks").get(bankId));
			if ("1".equals(p.get("type"))) return ok(m("bankAccount", me.bank));
			if (me.status < 3) me.status = 3;
			return ok(m());
		}
		case "getCoachesIncome.do": return me == null ? fail() : income(me, month(p.get("time")));
		case "getBillingSummary.do": return me == null ? fail() : bills(me, month(p.get("time")));
		case "getMyStudents.do": {
			if (me == null) return fail();
			String month = month(p.get("time"));
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Student s : paidIn(me, month)) {
				rows.add(m("studentId", s.id, "realName", s.name, "phone", s.phone, "price", s.price,
						"classType", s.classType, "className", s.className, "payTime", s.payTime,
						"orderStatus", s.orderStatus, "schedule", schedule(s)));
			}
			return ok(m("students", rows));
		}
		case "studentClass.do": return studentClass(p);
		case "getPersonalCoachesRecommendInfo.do": return me == null ? fail() : recommendInfo(me, "coaches");
		case "coachesRecommendStudentInCome.do": return me == null ? fail() : recommendInfo(me, "student");
		case "getCoachesRecommendRanking.do": return ranking("coaches");
		case "coachesRecommendStudentPm.do": return ranking("student");
		default: return null;
		}
	}

	// ---- coaches ----

	private Coach newCoach(String phone) {
		Coach c = new Coach(++nextId, phone);
		coaches.put(c.id, c);
		return c;
	}

	private Coach byPhone(String phone) {
		for (Coach c : coaches.values()) {
			if (c.phone.equals(phone)) return c;
		}
		return null;
	}

	private Map<String, Object> userData(Coach c) {
		if (c == null) return m();
		int fans = 0;
		for (Student s : students) {
			if (s.coachId == c.id) fans++;
		}
		Map<String, Object> d = m("userId", c.id, "phone", c.phone, "created", c.created / 1000, "userStats", c.status,
				"status", c.status, "latitude", "", "longitude", "", "certificate_status", c.status == 4 ? 1 : 0,
				"certificate_pic", "", "registTime", c.created / 1000, "attentionCount", fans, "userInfo", c.info);
		if (c.bank != null) d.put("bankAccount", c.bank);
		return d;
	}

	private static final String[] PROFILE = { "name", "sex", "age", "workYear", "FahrschuleId", "schoolName", "carModel",
			"carModelId", "personalPhotoUrl", "coachesPicUrl", "StarPicUrl", "personalDesc", "countyId" };

	/** Stores the profile fields given in p; school name and county come from the school when not given. */
	private void profile(Coach c, Map<String, ?> p) {
		Map<String, Object> i = c.info;
		i.put("id", c.id);
		i.put("userId", c.id);
		for (String k : PROFILE) {
			Object v = p.get(k);
			if (v == null) continue;
			boolean n = k.equals("age") || k.equals("workYear") || k.equals("FahrschuleId") || k.equals("carModelId");
			i.put(k.equals("carModelId") ? "carType" : k, n ? num(v) : v.toString());
		}
		Map<String, Object> school = null;
		for (Map<String, Object> s : schools) {
			if (num(s.get("id")) == num(i.get("FahrschuleId"))) school = s;
		}
		if (school != null && str(i.get("schoolName")).isEmpty()) i.put("schoolName", school.get("schoolName"));
		if (num(i.get("countyId")) <= 0) i.put("countyId", school == null ? -1 : num(school.get("countyId")));
		else i.put("countyId", num(i.get("countyId")));
		i.put("sexName", "2".equals(i.get("sex")) ? "女" : "男");
		i.put("createTime", System.currentTimeMillis() / 1000);
		i.put("failReason", "");
	}

	private String updateCoachInfo(Coach c, Map<String, String> p) {
		profile(c, p);
		c.status = 1;
		return ok(userData(c));
	}

	/** Seed profile overridden by over, tuition (over's or the reference prices), seed bank account. */
	private void fill(Coach c, Map<String, Object> over, int status) {
		Map<String, Object> p = new LinkedHashMap<>(map(seed, "profile"));
		p.putAll(over);
		profile(c, p);
		c.tuition.clear();
		Map<String, Object> t = map(over, "tuition");
		for (Map<String, Object> cl : classes(null)) {
			Object v = t.isEmpty() ? cl.get("price") : t.get(str(cl.get("classId")));
			if (v != null) c.tuition.put(num(cl.get("classId")), num(v));
		}
		Map<String, Object> b = map(seed, "bank");
		c.bank = m("bankId", b.get("bankId"), "bankAccount", b.get("bankAccount"), "userName", c.info.get("name"),
				"bankName", map(seed, "banks").get(str(b.get("bankId"))));
		c.status = status;
	}

	// ---- quotes ----

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> classes(String car) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Object o : list(seed, "classes")) {
			Map<String, Object> cl = (Map<String, Object>) o;
			if (car == null || car.equals(cl.get("car"))) l.add(cl);
		}
		return l;
	}

	private String averageTuitionSecond(Coach me, Map<String, String> p) {
		String county = countyId(p, me);
		boolean update = "1".equals(p.get("type"));
		int quoted = 0;
		for (Coach c : coaches.values()) {
			if (c != me && c.county().equals(county) && !c.tuition.isEmpty()) quoted++;
		}
		Map<String, Object> d = m("flag", true, "msg", str(seed.get("quoteMsg")).replace("{county}", countyName(county))
				.replace("{n}", "" + quoted));
		for (String car : new String[] { "c1", "c2" }) {
			List<Map<String, Object>> rows = new ArrayList<>();
			Map<Integer, Integer> mine = new TreeMap<>();
			for (Map<String, Object> cl : classes(car)) {
				if (list(cl, "notIn").contains(county)) continue; // class not offered in this county
				int id = num(cl.get("classId"));
				Integer t = me == null || !update ? null : me.tuition.get(id);
				if (t != null && !Boolean.TRUE.equals(cl.get("vip"))) mine.put(id, t);
				rows.add(m("classId", id, Boolean.TRUE.equals(cl.get("vip")) ? "className" : "classType", cl.get("name"),
						"price", cl.get("price") + "元", "lowPrice", cl.get("lowPrice"), "highPrice", cl.get("highPrice"),
						"countyId", county, "tuition", t == null ? "" : "" + t));
			}
			d.put(car, rows);
			if (update) d.put(car + "_msg", mine.isEmpty() ? "" : avgMsg(me, mine, county, false));
		}
		if (update) d.put("ableupdate", me != null && me.status == 4);
		return ok(d);
	}

	/** Compares the average of the given prices with other coaches' average for the same classes in the county. */
	private String avgMsg(Coach me, Map<Integer, Integer> mine, String county, boolean change) {
		if (mine.isEmpty()) return "";
		int sum = 0, n = 0;
		for (Coach c : coaches.values()) {
			if (c == me || !c.county().equals(county)) continue;
			for (Integer id : mine.keySet()) {
				Integer t = c.tuition.get(id);
				if (t != null) {
					sum += t;
					n++;
				}
			}
		}
		int own = 0;
		for (int v : mine.values()) own += v;
		own /= mine.size();
		String head = (change ? "修改后" : "") + "您的报价均价<font color=\"#ef8200\">" + own + "</font>元，";
		if (n == 0) return head + countyName(county) + "暂无其他教练报价";
		int avg = sum / n;
		String cmp = own > avg ? "高出<font color=\"#d70c18\">" + (own - avg) + "</font>元"
				: own < avg ? "低<font color=\"#00a63c\">" + (avg - own) + "</font>元" : "持平";
		return head + countyName(county) + "教练报价均价<font color=\"#ef8200\">" + avg + "</font>元，比均价" + cmp;
	}

	// ---- students, income, calendar ----

	/** The coach's students who paid in month (yyyy-MM). */
	private List<Student> paidIn(Coach me, String month) {
		List<Student> l = new ArrayList<>();
		for (Student s : students) {
			if (s.coachId == me.id && fmt(s.payTime, "yyyy-MM").equals(month)) l.add(s);
		}
		return l;
	}

	/** The coach's recommendations that joined in month (yyyy-MM). */
	private List<Rec> joinedIn(Coach me, String month) {
		List<Rec> l = new ArrayList<>();
		for (Rec r : recs) {
			if (r.coachId == me.id && fmt(r.time, "yyyy-MM").equals(month)) l.add(r);
		}
		return l;
	}

	private String income(Coach me, String month) {
		List<Map<String, Object>> fee = new ArrayList<>(), rec = new ArrayList<>();
		for (Student s : paidIn(me, month)) {
			fee.add(m("realName", s.name, "className", s.classType + s.className, "p1", s.price, "actuallyIncome", s.price,
					"p2", 0, "p3", 0));
		}
		for (Rec r : joinedIn(me, month)) {
			rec.add(m("time", r.time / 1000, "name", r.name, "price", r.reward));
		}
		return ok(m("fee", fee, "recommend", rec));
	}

	private String bills(Coach me, String month) {
		List<Object[]> rows = new ArrayList<>();
		for (Student s : paidIn(me, month)) {
			rows.add(new Object[] { s.payTime, 0, s.name, "学费", s.price });
		}
		for (Rec r : joinedIn(me, month)) {
			rows.add(new Object[] { r.time, "student".equals(r.kind) ? 1 : 2, r.name, "奖励", r.reward });
		}
		rows.sort(Comparator.comparingLong(o -> -(Long) o[0]));
		List<Map<String, Object>> bills = new ArrayList<>();
		for (Object[] o : rows) {
			bills.add(m("payTime", (Long) o[0] / 1000, "createTime", (Long) o[0] / 1000, "type_", o[1], "realName", o[2],
					"type", o[3], "price", o[4]));
		}
		return ok(m("bills", bills));
	}

	/** The student's next class from today on, e.g. "07月15日 科目二上车"; "" when none. */
	private String schedule(Student s) {
		Lesson next = null;
		String today = day(System.currentTimeMillis() / 1000);
		for (Lesson l : lessons) {
			if (l.studentId == s.id && day(l.studyTime).compareTo(today) >= 0 && (next == null || l.studyTime < next.studyTime)) next = l;
		}
		return next == null ? "" : fmt(next.studyTime * 1000, "MM月dd日 ") + next.subject + next.content;
	}

	private String studentClass(Map<String, String> p) {
		long coach = lng(p.get("coachesId"));
		long student = lng(p.get("studentId"));
		int type = num(p.get("type"));
		Lesson target = null;
		for (Lesson l : lessons) {
			if (l.id == lng(p.get("id")) && l.coachId == coach) target = l;
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		if (type == 0) {
			long time = lng(p.get("studyTime"));
			for (Lesson l : lessons) {
				if (l.coachId == coach && l.studentId == student && day(l.studyTime).equals(day(time))) target = l;
			}
			if (target == null) {
				target = new Lesson();
				target.id = ++nextId;
				target.coachId = coach;
				target.studentId = student;
				lessons.add(target);
			}
			target.studyTime = time;
		}
		if ((type == 0 || type == 5) && target != null) {
			target.subject = p.getOrDefault("subject", "");
			target.content = p.getOrDefault("content", "");
		}
		if (type == 3 && target != null) lessons.remove(target);
		if (type == 6) {
			String month = month(p.get("time"));
			Map<String, Set<Long>> days = new TreeMap<>();
			for (Lesson l : lessons) {
				if (l.coachId == coach && fmt(l.studyTime * 1000, "yyyy-MM").equals(month)) {
					days.computeIfAbsent(day(l.studyTime), k -> new LinkedHashSet<>()).add(l.studentId);
				}
			}
			for (Map.Entry<String, Set<Long>> e : days.entrySet()) rows.add(m("day", e.getKey(), "count", e.getValue().size()));
		} else if (type == 2) {
			String day = day(lng(p.get("studyTime")));
			for (Lesson l : lessons) {
				if (l.coachId != coach || !day(l.studyTime).equals(day)) continue;
				for (Student s : students) {
					if (s.id == l.studentId) {
						rows.add(m("studentId", s.id, "realName", s.name, "phone", s.phone));
					}
				}
			}
		} else {
			List<Lesson> own = new ArrayList<>();
			for (Lesson l : lessons) {
				if (l.coachId == coach && l.studentId == student) own.add(l);
			}
			own.sort(Comparator.comparingLong(l -> l.studyTime));
			for (Lesson l : own) {
				rows.add(m("id", l.id, "studyTime", l.studyTime, "subject", l.subject, "content", l.content));
			}
		}
		return ok(m("classes", rows));
	}

	// ---- recommendations ----

	private String recommendInfo(Coach me, String kind) {
		List<Map<String, Object>> info = new ArrayList<>();
		int all = 0;
		List<Rec> mine = new ArrayList<>();
		for (Rec r : recs) {
			if (r.coachId == me.id && r.kind.equals(kind)) mine.add(r);
		}
		mine.sort(Comparator.comparingLong(r -> -r.time));
		for (Rec r : mine) {
			info.add(m("time", r.time / 1000, "name", r.name, "price", r.reward, "phone", r.phone));
			all += r.reward;
		}
		return ok(m("rollList", new ArrayList<>(banners), "count", m("count", mine.size(), "allPrice", all), "info", info));
	}

	private String ranking(String kind) {
		Map<Long, int[]> per = new LinkedHashMap<>();
		for (Rec r : recs) {
			if (r.kind.equals(kind)) {
				int[] a = per.computeIfAbsent(r.coachId, k -> new int[2]);
				a[0]++;
				a[1] += r.reward;
			}
		}
		List<Map.Entry<Long, int[]>> order = new ArrayList<>(per.entrySet());
		order.sort((x, y) -> x.getValue()[0] != y.getValue()[0] ? y.getValue()[0] - x.getValue()[0]
				: y.getValue()[1] - x.getValue()[1]);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map.Entry<Long, int[]> e : order) {
			Coach c = coaches.get(e.getKey());
			rows.add(m("personalPhotoUrl", str(c.info.get("personalPhotoUrl")), "name", str(c.info.get("name")),
					"count", e.getValue()[0], "allPrice", e.getValue()[1]));
		}
		return ok(m("ranking", rows));
	}

	// ---- upload ----

	@SuppressWarnings("unchecked")
	private String upload(byte[] b, String boundary) {
		Map<String, byte[]> parts = new HashMap<>();
		byte[] d = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
		for (int i = indexOf(b, d, 0), next; i >= 0; i = next) {
			next = indexOf(b, d, i + d.length);
			int h = indexOf(b, crlf2, i);
			if (next < 0 || h < 0 || h > next) break;
			Matcher mt = name.matcher(new String(b, i, h - i, StandardCharsets.UTF_8));
			if (mt.find()) parts.put(mt.group(1), Arrays.copyOfRange(b, h + 4, next - 2));
		}
		// Unlike Upyun's form upload, which checks the signature part and expands placeholders
		// such as {year} in save-key, this stub never reads the signature and stores the file
		// under the save-key text exactly as given.
		String policy = new String(Base64.getMimeDecoder().decode(parts.get("policy")), StandardCharsets.UTF_8);
		String key = str(((Map<String, Object>) Json.parse(policy)).get("save-key"));
		synchronized (this) {
			files.put(key, parts.get("file"));
		}
		return Json.write(m("code", 200, "message", "ok", "url", key));
	}

	private static int indexOf(byte[] b, byte[] pat, int from) {
		outer: for (int i = Math.max(from, 0); i <= b.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (b[i + j] != pat[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	// ---- places ----

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> counties(Object cityName) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Object o : list(seed, "cities")) {
			Map<String, Object> cy = (Map<String, Object>) o;
			if (cityName == null || city(cy.get("city")).equals(city(cityName))) {
				for (Object c : list(cy, "counties")) l.add((Map<String, Object>) c);
			}
		}
		return l;
	}

	/** countyId from the countyId parameter, else from city + county names, else the coach's; "" if none. */
	private String countyId(Map<String, String> p, Coach me) {
		String id = p.getOrDefault("countyId", "");
		if (num(id) > 0) return "" + num(id);
		if (p.get("county") != null) {
			for (Map<String, Object> cy : counties(p.get("city"))) {
				if (cy.get("county").equals(p.get("county"))) return str(cy.get("countyId"));
			}
		}
		return me != null && num(me.county()) > 0 ? me.county() : "";
	}

	private String countyName(String countyId) {
		for (Map<String, Object> cy : counties(null)) {
			if (str(cy.get("countyId")).equals(countyId)) return str(cy.get("county"));
		}
		return "本区域";
	}

	private static String city(Object name) {
		String s = str(name).trim();
		return s.endsWith("市") ? s.substring(0, s.length() - 1) : s;
	}

	// ---- small helpers ----

	private static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static String ok(Object data) {
		return Json.write(m("errorcode", 0, "data", data));
	}

	private static String fail() {
		return Json.write(m("errorcode", 1, "data", m()));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Map<String, Object> m, String k) {
		Object v = m.get(k);
		return v instanceof Map ? (Map<String, Object>) v : new HashMap<>();
	}

	private static List<?> list(Map<String, Object> m, String k) {
		Object v = m.get(k);
		return v instanceof List ? (List<?>) v : new ArrayList<>();
	}

	private static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	private static int num(Object o) {
		return (int) lng(o);
	}

	private static long lng(Object o) {
		if (o instanceof Number) return ((Number) o).longValue();
		try {
			return Long.parseLong(str(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String fmt(long ms, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(ms));
	}

	/** Local date (yyyyMMdd) of epoch seconds. */
	private static String day(long sec) {
		return fmt(sec * 1000, "yyyyMMdd");
	}

	/** "yyyy-MM" of a month given as yyyy-MM or epoch seconds. */
	private static String month(String t) {
		return t.contains("-") ? t : fmt(lng(t) * 1000, "yyyy-MM");
	}
}
