/*
 * Stand-in for the app's server: the actions of POST /api (see ApiServer.java). Every answer is computed
 * from data.json and the requests; state (sessions, orders, frequent flyers...) lives in memory only.
 * Field names are the ones the app sends and reads (ApiClientVolley, the activities, net.dto).
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class Actions {

	/** Last SMS code sent per mobile number (what the SMS gateway would deliver). */
	static final Map<String, String> SMS_SENT = new ConcurrentHashMap<>();

	/** Calls made before a login: signed with client key and secret "android". */
	private static final Set<String> NO_SESSION = Set.of("Login", "GetResetPasswordSMSValid", "CheckSMSValid",
			"ResetPassword");
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

	private final JSONObject data;
	private final LocalDate today = LocalDate.now();
	private final List<JSONObject> orders = new ArrayList<>();
	/** sessionID -> {userID, secretKey} */
	private final Map<String, String[]> sessions = new HashMap<>();
	/** sagaID -> {userID, code, checked} of a password reset */
	private final Map<String, String[]> sagas = new HashMap<>();
	private final List<JSONObject> suggestions = new ArrayList<>();
	private final SecureRandom random = new SecureRandom();

	Actions(JSONObject data) {
		this.data = data;
		for (JSONObject seed : list(data.getJSONArray("orders"))) {
			JSONObject order = (JSONObject) seed.clone();
			order.remove("dayOffset");
			fillOrder(order, schedule(seed.getString("flightNO")), today.plusDays(seed.getIntValue("dayOffset")),
					seed.getString("cabinCode"));
			orders.add(order);
		}
	}

	static JSONObject ok(String message) {
		return new JSONObject().fluentPut("result", 1).fluentPut("message", message);
	}

	static JSONObject fail(String message) {
		return new JSONObject().fluentPut("result", 0).fluentPut("message", message);
	}

	/** The secret a call must be signed with, or null when its session is unknown. */
	String secretFor(String action, String sessionID) {
		if (NO_SESSION.contains(action)) {
			return "android";
		}
		String[] session = sessions.get(sessionID);
		return session == null ? null : session[1];
	}

	JSONObject call(String action, String sessionID, JSONObject p) {
		String userID = sessions.containsKey(sessionID) ? sessions.get(sessionID)[0] : null;
		switch (action) {
		case "Login": return login(p);
		case "QueryUser": return queryUser(p);
		case "ModifyUser": return modifyUser(p, userID);
		case "AddSuggestion": return addSuggestion(p, userID);
		case "ChangePassword": return changePassword(p);
		case "GetResetPasswordSMSValid": return sendResetCode(p);
		case "CheckSMSValid": return checkResetCode(p);
		case "ResetPassword": return resetPassword(p);
		case "QueryGNFlight": return queryFlight(p);
		case "QueryGNCabin": return queryCabin(p);
		case "BookGNFlight": return book(p, userID);
		case "GetGNFlightOrderTotalPrice": return totalPrice(p);
		case "GetFlightOrderList": return orderList(p);
		case "GetFlightOrderInfo": return orderInfo(p);
		case "CancelGNTicket": return cancelTicket(p);
		case "QueryWorkflow": return queryWorkflow(p);
		case "ChooseStep": return chooseStep(p);
		case "ChooseExecutor": return chooseExecutor(p);
		case "QueryCostCenter": return queryCostCenter(p);
		case "QueryFrequentFlyer": return queryFrequentFlyer(p);
		case "AddFrequentFlyer": return addFrequentFlyer(p, userID);
		case "ModifyFrequentFlyer": return modifyFrequentFlyer(p);
		case "DeleteFrequentFlyer": return deleteFrequentFlyer(p);
		default: return fail("未知的接口：" + action);
		}
	}

	// ---------------------------------------------------------------- users

	private JSONObject login(JSONObject p) {
		JSONObject u = p.getJSONObject("userDTO");
		JSONObject user = null;
		for (JSONObject x : list(data.getJSONArray("users"))) {
			if (u != null && x.getString("userNO").equals(u.getString("userNO"))
					&& x.getString("loginName").equals(u.getString("loginName"))) {
				user = x;
			}
		}
		if (user == null) {
			return fail("客户编号或登录名不存在");
		}
		if (!user.getString("password").equalsIgnoreCase(u.getString("password"))) {
			return fail("密码错误");
		}
		String sessionID = token(16);
		String secretKey = token(8);
		sessions.put(sessionID, new String[] { user.getString("id"), secretKey });
		return ok("登录成功").fluentPut("sessionID", sessionID).fluentPut("userID", user.getString("id"))
				.fluentPut("secretKey", secretKey);
	}

	private JSONObject queryUser(JSONObject p) {
		JSONObject user = user(p.getString("userId"));
		if (user == null) {
			return fail("用户不存在");
		}
		JSONObject dto = (JSONObject) user.clone();
		dto.remove("headColor");
		// the app checks an old password as MD5 of the MD5 it sends (ModifyPassActivity)
		dto.put("password", ApiServer.md5(user.getString("password").toLowerCase()));
		dto.put("image", "https://api.service.example/head/" + user.getString("id") + ".png");
		return ok("查询成功").fluentPut("userDTO", dto);
	}

	private JSONObject modifyUser(JSONObject p, String userID) {
		JSONObject u = p.getJSONObject("userDTO");
		JSONObject user = user(userID);
		if (u == null || user == null) {
			return fail("用户不存在");
		}
		if (u.getString("name") == null || u.getString("name").trim().isEmpty()) {
			return fail("姓名不能为空");
		}
		user.put("name", u.getString("name"));
		user.put("gender", u.getInteger("gender"));
		user.put("linkMobile", u.getString("linkMobile"));
		return ok("修改成功");
	}

	private JSONObject addSuggestion(JSONObject p, String userID) {
		String content = p.getString("content");
		if (content == null || content.trim().isEmpty()) {
			return fail("意见内容不能为空");
		}
		suggestions.add(new JSONObject().fluentPut("userID", userID).fluentPut("content", content)
				.fluentPut("time", LocalDateTime.now().format(TIME)));
		System.out.println("[server] suggestion " + suggestions.size() + " from user " + userID + ": " + content);
		return ok("提交成功");
	}

	private JSONObject changePassword(JSONObject p) {
		JSONObject user = user(p.getString("userId"));
		if (user == null) {
			return fail("用户不存在");
		}
		if (!user.getString("password").equalsIgnoreCase(p.getString("password"))) {
			return fail("原密码错误");
		}
		if (p.getString("newPassword") == null || p.getString("newPassword").isEmpty()) {
			return fail("新密码不能为空");
		}
		user.put("password", p.getString("newPassword").toLowerCase());
		return ok("修改成功");
	}

	/** Sends a 6-digit code to the user's mobile; the SMS gateway's stand-in writes it to the log. */
	private JSONObject sendResetCode(JSONObject p) {
		JSONObject user = null;
		for (JSONObject x : list(data.getJSONArray("users"))) {
			if (x.getString("companyID").equals(p.getString("companyID"))
					&& x.getString("loginName").equals(p.getString("loginName"))) {
				user = x;
			}
		}
		if (user == null) {
			return fail("用户不存在");
		}
		String mobile = user.getString("linkMobile");
		String code = String.format("%06d", random.nextInt(1000000));
		String sagaID = token(8);
		sagas.put(sagaID, new String[] { user.getString("id"), code, "0" });
		SMS_SENT.put(mobile, code);
		System.out.println("[sms] to " + mobile + ": 您的验证码为" + code + "，用于重置密码。");
		String shown = mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
		return ok("验证码已发送").fluentPut("linkMobile", shown).fluentPut("sagaID", sagaID);
	}

	private JSONObject checkResetCode(JSONObject p) {
		String[] saga = sagas.get(p.getString("sagaID"));
		if (saga == null) {
			return fail("验证码已失效，请重新获取");
		}
		if (!saga[1].equals(p.getString("smsValid"))) {
			return fail("验证码错误");
		}
		saga[2] = "1";
		return ok("验证成功");
	}

	private JSONObject resetPassword(JSONObject p) {
		String[] saga = sagas.get(p.getString("sagaID"));
		if (saga == null || !saga[2].equals("1")) {
			return fail("请先验证短信验证码");
		}
		if (p.getString("newPassword") == null || p.getString("newPassword").isEmpty()) {
			return fail("新密码不能为空");
		}
		user(saga[0]).put("password", p.getString("newPassword").toLowerCase());
		sagas.remove(p.getString("sagaID"));
		return ok("密码重置成功");
	}

	// ---------------------------------------------------------------- flights

	private JSONObject queryFlight(JSONObject p) {
		LocalDate date;
		try {
			date = LocalDate.parse(p.getString("startDate"));
		} catch (RuntimeException e) {
			return fail("出发日期有误");
		}
		String company = p.getString("airCompany");
		List<JSONObject> flights = new ArrayList<>();
		for (JSONObject s : list(data.getJSONArray("schedules"))) {
			if (!sameCity(s.getString("org"), p.getString("orgCity"))
					|| !sameCity(s.getString("dst"), p.getString("dstCity"))
					|| (company != null && !company.isEmpty() && !company.equals(s.getString("airComp"))
							&& !company.equals(airline(s)))) {
				continue;
			}
			// the flight row shows its cheapest cabin with seats left
			JSONObject cheapest = null;
			for (JSONObject cabin : cabins(s, date)) {
				if (cheapest == null || cabin.getIntValue("ibePrice") < cheapest.getIntValue("ibePrice")) {
					cheapest = cabin;
				}
			}
			if (cheapest != null) {
				JSONObject flight = flight(s, date);
				for (String key : new String[] { "cabinCode", "cabinName", "cabinDiscount", "ibePrice",
						"settlePrice", "encryptString" }) {
					flight.put(key, cheapest.get(key));
				}
				flights.add(flight);
			}
		}
		Comparator<JSONObject> order = String.valueOf(p.getString("orderBy")).toLowerCase().contains("price")
				? Comparator.comparingInt(f -> f.getIntValue("ibePrice"))
				: Comparator.comparing(f -> f.getString("startTime"));
		flights.sort("DESC".equalsIgnoreCase(p.getString("orderType")) ? order.reversed() : order);
		return ok("查询成功").fluentPut("flightGNListDTOs", flights);
	}

	private JSONObject queryCabin(JSONObject p) {
		JSONObject s = scheduleOfFlight(p.getString("flightID"));
		if (s == null) {
			return fail("航班不存在");
		}
		return ok("查询成功").fluentPut("gnCabinListDTOs", cabins(s, dateOfFlight(p.getString("flightID"))));
	}

	/** flightID = flight number + "_" + yyyyMMdd */
	private JSONObject flight(JSONObject s, LocalDate date) {
		JSONObject org = data.getJSONObject("airports").getJSONObject(s.getString("org"));
		JSONObject dst = data.getJSONObject("airports").getJSONObject(s.getString("dst"));
		LocalDateTime start = date.atTime(LocalTime.parse(s.getString("dep")));
		LocalDateTime end = date.atTime(LocalTime.parse(s.getString("arr")));
		if (end.isBefore(start)) {
			end = end.plusDays(1);
		}
		return new JSONObject().fluentPut("flightID", s.getString("flightNO") + "_" + date.format(DAY))
				.fluentPut("flightNO", s.getString("flightNO")).fluentPut("airComp", s.getString("airComp"))
				.fluentPut("airCompanyName", airline(s)).fluentPut("planeType", s.getString("planeType"))
				.fluentPut("orgCity", s.getString("org")).fluentPut("dstCity", s.getString("dst"))
				.fluentPut("orgCityName", org.getString("city")).fluentPut("dstCityName", dst.getString("city"))
				.fluentPut("departAirport", org.getString("name")).fluentPut("arrivalAirport", dst.getString("name"))
				.fluentPut("departTerm", s.getString("orgTerm")).fluentPut("arrivalTerm", s.getString("dstTerm"))
				.fluentPut("startTime", start.format(TIME)).fluentPut("endTime", end.format(TIME))
				.fluentPut("buildFee", data.getIntValue("buildFee"));
	}

	/** The cabins of a flight that still have seats: price from fare and discount (rounded to 10). */
	private List<JSONObject> cabins(JSONObject s, LocalDate date) {
		List<JSONObject> cabins = new ArrayList<>();
		for (String code : s.getJSONObject("seats").keySet()) {
			JSONObject cabin = cabin(s, date, code);
			if (cabin != null && seatsLeft(s, date, code) > 0) {
				cabins.add(cabin);
			}
		}
		return cabins;
	}

	private JSONObject cabin(JSONObject s, LocalDate date, String code) {
		JSONObject kind = data.getJSONObject("cabins").getJSONObject(code);
		if (kind == null || !s.getJSONObject("seats").containsKey(code)) {
			return null;
		}
		double discount = kind.getDoubleValue("discount");
		int price = (int) Math.round(s.getIntValue("fare") * discount / 10) * 10;
		int left = seatsLeft(s, date, code);
		String flightID = s.getString("flightNO") + "_" + date.format(DAY);
		return new JSONObject().fluentPut("flightID", flightID).fluentPut("cabinCode", code)
				.fluentPut("cabinName", kind.getString("cabinName")).fluentPut("cabinDiscount", String.valueOf(discount))
				.fluentPut("ibePrice", String.valueOf(price)).fluentPut("settlePrice", (double) price)
				.fluentPut("cabinSales", left > 9 ? "A" : String.valueOf(left))
				.fluentPut("encryptString", flightID + "/" + code + "/" + price);
	}

	/** Seats of the schedule less the passengers of live orders (not refunded) on that flight and cabin. */
	private int seatsLeft(JSONObject s, LocalDate date, String code) {
		int left = s.getJSONObject("seats").getIntValue(code);
		String flightID = s.getString("flightNO") + "_" + date.format(DAY);
		for (JSONObject order : orders) {
			if (order.getString("flightID").equals(flightID) && order.getString("cabinCode").equals(code)
					&& order.getIntValue("status") != 106) {
				left -= order.getJSONArray("passengerList").size();
			}
		}
		return left;
	}

	private boolean sameCity(String airport, String asked) {
		JSONObject airports = data.getJSONObject("airports");
		return airport.equals(asked) || (airports.containsKey(asked)
				&& airports.getJSONObject(airport).getString("city").equals(airports.getJSONObject(asked).getString("city")));
	}

	private String airline(JSONObject s) {
		return data.getJSONObject("airlines").getString(s.getString("airComp"));
	}

	private JSONObject schedule(String flightNO) {
		for (JSONObject s : list(data.getJSONArray("schedules"))) {
			if (s.getString("flightNO").equals(flightNO)) {
				return s;
			}
		}
		return null;
	}

	private JSONObject scheduleOfFlight(String flightID) {
		return flightID == null || dateOfFlight(flightID) == null ? null : schedule(flightID.split("_")[0]);
	}

	private LocalDate dateOfFlight(String flightID) {
		try {
			return LocalDate.parse(flightID.split("_")[1], DAY);
		} catch (RuntimeException e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- orders

	private JSONObject book(JSONObject p, String userID) {
		JSONObject user = user(userID);
		JSONObject f = p.getJSONObject("flightGNListDTO");
		JSONObject s = f == null ? null : scheduleOfFlight(f.getString("flightID"));
		if (s == null) {
			return fail("航班不存在");
		}
		LocalDate date = dateOfFlight(f.getString("flightID"));
		String code = f.getString("cabinCode");
		if (cabin(s, date, code) == null) {
			return fail("舱位不存在");
		}
		JSONArray passengers = p.getJSONArray("teamPassengerDTOs");
		if (passengers == null || passengers.isEmpty()) {
			return fail("请添加乘机人");
		}
		if (seatsLeft(s, date, code) < passengers.size()) {
			return fail("余票不足");
		}
		// UserDTO.buyOthers == 1: may book for others; otherwise only for oneself
		if (user.getIntValue("buyOthers") != 1 && (passengers.size() != 1
				|| !userID.equals(passengers.getJSONObject(0).getString("userID")))) {
			return fail("您只能为本人预订机票");
		}
		String flowError = checkFlow(p);
		if (flowError != null) {
			return fail(flowError);
		}
		int payType = p.getIntValue("payType") == 2 ? 2 : 1;
		JSONArray passengerList = new JSONArray();
		for (JSONObject psg : list(passengers)) {
			JSONObject copy = new JSONObject();
			for (String key : new String[] { "id", "userID", "passengerName", "idNO", "telephone", "costCenterID",
					"costCenterName" }) {
				copy.put(key, psg.getString(key));
			}
			passengerList.add(copy);
		}
		JSONObject order = new JSONObject().fluentPut("orderID", nextId(orders, "orderID", ""))
				.fluentPut("orderNO", nextId(orders, "orderNO", "GN")).fluentPut("userID", userID)
				.fluentPut("status", 100).fluentPut("payType", payType).fluentPut("payStatus", 96)
				.fluentPut("replaceBuy", 0).fluentPut("workflowID", p.getString("workflowID"))
				.fluentPut("nextStepNO", p.getInteger("nextStepNO")).fluentPut("nextUserIDs", p.getJSONArray("nextUserIDs"))
				.fluentPut("linkName", p.getString("linkName")).fluentPut("linkTelephone", p.getString("linkTelephone"))
				.fluentPut("note", p.getString("note")).fluentPut("passengerList", passengerList);
		fillOrder(order, s, date, code);
		orders.add(order);
		return ok("预订成功").fluentPut("orderID", order.getString("orderID"))
				.fluentPut("orderNO", order.getString("orderNO")).fluentPut("payType", payType);
	}

	/** Adds the flight, cabin and price fields to an order (airComp of an order is the airline's name). */
	private void fillOrder(JSONObject order, JSONObject s, LocalDate date, String code) {
		order.putAll(flight(s, date));
		order.put("airComp", airline(s));
		JSONObject cabin = cabin(s, date, code);
		int price = cabin.getIntValue("ibePrice");
		int buildFee = data.getIntValue("buildFee");
		JSONArray passengers = order.getJSONArray("passengerList");
		order.put("cabinCode", code);
		order.put("cabinName", cabin.getString("cabinName"));
		order.put("cabinDiscount", cabin.getDouble("cabinDiscount"));
		order.put("ibePrice", price);
		order.put("buildFee", buildFee);
		order.put("totalPrice", (price + buildFee) * passengers.size());
		order.put("costCenterName", passengers.getJSONObject(0).getString("costCenterName"));
	}

	private JSONObject totalPrice(JSONObject p) {
		JSONObject order = order(p.getString("orderID"));
		if (order == null) {
			return fail("订单不存在");
		}
		return ok("查询成功").fluentPut("orderNO", order.getString("orderNO"))
				.fluentPut("commitPrice", order.getIntValue("totalPrice")).fluentPut("ibePrice", order.getIntValue("ibePrice"))
				.fluentPut("buildFee", order.getIntValue("buildFee"));
	}

	/** Newest first, filtered by status when one is given, one page of pageSize. */
	private JSONObject orderList(JSONObject p) {
		Integer status = p.getInteger("status");
		int pageNO = p.getInteger("pageNO") == null ? 1 : p.getIntValue("pageNO");
		int pageSize = p.getInteger("pageSize") == null ? 10 : p.getIntValue("pageSize");
		List<JSONObject> found = new ArrayList<>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			JSONObject order = orders.get(i);
			if (order.getString("userID").equals(p.getString("userId"))
					&& (status == null || status == order.getIntValue("status"))) {
				found.add(order);
			}
		}
		List<JSONObject> page = new ArrayList<>();
		for (int i = (pageNO - 1) * pageSize; i >= 0 && i < found.size() && i < pageNO * pageSize; i++) {
			JSONObject row = new JSONObject();
			for (String key : new String[] { "orderID", "orderNO", "airComp", "flightNO", "orgCityName", "dstCityName",
					"startTime", "totalPrice", "ibePrice", "payType", "status", "payStatus", "replaceBuy" }) {
				row.put(key, found.get(i).get(key));
			}
			page.add(row);
		}
		return ok("查询成功").fluentPut("flightOrderLists", page);
	}

	private JSONObject orderInfo(JSONObject p) {
		JSONObject order = order(p.getString("orderID"));
		if (order == null) {
			return fail("订单不存在");
		}
		return ok("查询成功").fluentPut("flightOrderInfo", order);
	}

	/** Refund application: the order goes to status 106 (退票申请已提交). */
	private JSONObject cancelTicket(JSONObject p) {
		JSONObject order = order(p.getString("orderID"));
		if (order == null) {
			return fail("订单不存在");
		}
		if (order.getIntValue("status") != 102 && order.getIntValue("status") != 104) {
			return fail("该订单当前状态不能退票");
		}
		String flowError = checkFlow(p);
		if (flowError != null) {
			return fail(flowError);
		}
		order.put("status", 106);
		order.put("refundType", p.getInteger("refundType"));
		order.put("refundMemo", p.getString("refundMemo"));
		order.put("refundWorkflowID", p.getString("workflowID"));
		order.put("refundNextUserIDs", p.getJSONArray("nextUserIDs"));
		return ok("退票申请已提交");
	}

	private JSONObject order(String orderID) {
		for (JSONObject order : orders) {
			if (order.getString("orderID").equals(orderID)) {
				return order;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- approval flows, cost centres

	/** The chosen workflow, next step (after step 1) and its executors must exist; null when they do. */
	private String checkFlow(JSONObject p) {
		JSONObject step = step(p.getString("workflowID"), p.getInteger("nextStepNO"));
		if (workflow(p.getString("workflowID")) == null) {
			return "请选择审批流程";
		}
		if (step == null || step.getIntValue("stepNO") <= 1) {
			return "请选择审批环节";
		}
		JSONArray next = p.getJSONArray("nextUserIDs");
		if (next == null || next.isEmpty() || !step.getJSONArray("executors").containsAll(next)) {
			return "请选择审批人";
		}
		return null;
	}

	private JSONObject queryWorkflow(JSONObject p) {
		JSONArray roles = p.getJSONArray("roleList");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject wf : list(data.getJSONArray("workflows"))) {
			boolean roleOk = wf.getJSONArray("roles").isEmpty();
			for (Object role : roles == null ? new JSONArray() : roles) {
				roleOk |= wf.getJSONArray("roles").contains(role);
			}
			if (wf.getString("companyID").equals(p.getString("companyID")) && roleOk) {
				found.add(new JSONObject().fluentPut("workflowID", wf.getString("workflowID"))
						.fluentPut("workflowName", wf.getString("workflowName")));
			}
		}
		return ok("查询成功").fluentPut("workflowDTOs", found);
	}

	/** The steps after currentStepNO. */
	private JSONObject chooseStep(JSONObject p) {
		JSONObject wf = workflow(p.getString("workflowID"));
		if (wf == null) {
			return fail("审批流程不存在");
		}
		int current = p.getInteger("currentStepNO") == null ? 1 : p.getIntValue("currentStepNO");
		List<JSONObject> steps = new ArrayList<>();
		for (JSONObject step : list(wf.getJSONArray("steps"))) {
			if (step.getIntValue("stepNO") > current) {
				steps.add(new JSONObject().fluentPut("stepNO", step.getIntValue("stepNO"))
						.fluentPut("stepName", step.getString("stepName")));
			}
		}
		return ok("查询成功").fluentPut("stepDTOs", steps);
	}

	/** The executors of a step, other than the applicant. */
	private JSONObject chooseExecutor(JSONObject p) {
		JSONObject step = step(p.getString("workflowID"), p.getInteger("nextStepNO"));
		if (step == null) {
			return fail("审批环节不存在");
		}
		List<JSONObject> executors = new ArrayList<>();
		for (Object id : step.getJSONArray("executors")) {
			if (!id.equals(p.getString("userID"))) {
				executors.add(new JSONObject().fluentPut("userID", id).fluentPut("name", user((String) id).getString("name")));
			}
		}
		return ok("查询成功").fluentPut("executorDTOs", executors);
	}

	private JSONObject workflow(String workflowID) {
		for (JSONObject wf : list(data.getJSONArray("workflows"))) {
			if (wf.getString("workflowID").equals(workflowID)) {
				return wf;
			}
		}
		return null;
	}

	private JSONObject step(String workflowID, Integer stepNO) {
		JSONObject wf = workflow(workflowID);
		for (JSONObject step : wf == null ? new ArrayList<JSONObject>() : list(wf.getJSONArray("steps"))) {
			if (stepNO != null && step.getIntValue("stepNO") == stepNO) {
				return step;
			}
		}
		return null;
	}

	private JSONObject queryCostCenter(JSONObject p) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject cc : list(data.getJSONArray("costCenters"))) {
			if (cc.getString("companyID").equals(p.getString("companyID"))) {
				found.add(new JSONObject().fluentPut("id", cc.getString("id"))
						.fluentPut("costCenterName", cc.getString("costCenterName")));
			}
		}
		return ok("查询成功").fluentPut("costCenterDTOs", found);
	}

	// ---------------------------------------------------------------- frequent flyers

	private JSONObject queryFrequentFlyer(JSONObject p) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject ff : list(data.getJSONArray("frequentFlyers"))) {
			if (ff.getString("userID").equals(p.getString("userID"))) {
				found.add(ff);
			}
		}
		return ok("查询成功").fluentPut("frequentFlyerDTOs", found);
	}

	private JSONObject addFrequentFlyer(JSONObject p, String userID) {
		JSONObject in = p.getJSONObject("frequentFlyer");
		if (in == null || in.getString("passengerName") == null || in.getString("passengerName").trim().isEmpty()) {
			return fail("请输入乘机人姓名");
		}
		JSONObject ff = new JSONObject()
				.fluentPut("id", nextId(list(data.getJSONArray("frequentFlyers")), "id", "FF"))
				.fluentPut("userID", in.getString("userID") != null ? in.getString("userID") : userID);
		copyFlyer(in, ff);
		data.getJSONArray("frequentFlyers").add(ff);
		return ok("添加成功").fluentPut("frequentFlyerDTO", ff);
	}

	private JSONObject modifyFrequentFlyer(JSONObject p) {
		JSONObject in = p.getJSONObject("frequentFlyer");
		JSONObject ff = in == null ? null : frequentFlyer(in.getString("id"));
		if (ff == null) {
			return fail("乘机人不存在");
		}
		if (in.getString("passengerName") == null || in.getString("passengerName").trim().isEmpty()) {
			return fail("请输入乘机人姓名");
		}
		copyFlyer(in, ff);
		return ok("修改成功").fluentPut("frequentFlyerDTO", ff);
	}

	private JSONObject deleteFrequentFlyer(JSONObject p) {
		JSONObject ff = frequentFlyer(p.getString("id"));
		if (ff == null) {
			return fail("乘机人不存在");
		}
		data.getJSONArray("frequentFlyers").remove(ff);
		return ok("删除成功").fluentPut("id", ff.getString("id"));
	}

	private static void copyFlyer(JSONObject from, JSONObject to) {
		for (String key : new String[] { "passengerName", "idNO", "telephone", "costCenterID", "costCenterName" }) {
			to.put(key, from.getString(key));
		}
	}

	private JSONObject frequentFlyer(String id) {
		for (JSONObject ff : list(data.getJSONArray("frequentFlyers"))) {
			if (ff.getString("id").equals(id)) {
				return ff;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- update check, files

	/** The newest version of a package, as UpdateReceiver reads it. */
	JSONObject lastVersion(String packageName) {
		for (JSONObject v : list(data.getJSONArray("versions"))) {
			if (v.getString("packageName").equals(packageName)) {
				return ok("查询成功").fluentPut("packageName", packageName)
						.fluentPut("versionCode", v.getIntValue("versionCode"))
						.fluentPut("versionName", v.getString("versionName"))
						.fluentPut("description", v.getString("description"))
						.fluentPut("url", "https://update.example/mobile/android/download/" + v.getString("apkName"));
			}
		}
		return fail("未找到该应用的版本信息");
	}

	boolean hasApk(String name) {
		for (JSONObject v : list(data.getJSONArray("versions"))) {
			if (v.getString("apkName").equals(name)) {
				return true;
			}
		}
		return false;
	}

	String headColor(String userID) {
		JSONObject user = user(userID);
		return user == null ? null : user.getString("headColor");
	}

	// ---------------------------------------------------------------- helpers

	private JSONObject user(String id) {
		for (JSONObject user : list(data.getJSONArray("users"))) {
			if (user.getString("id").equals(id)) {
				return user;
			}
		}
		return null;
	}

	private static List<JSONObject> list(JSONArray array) {
		List<JSONObject> list = new ArrayList<>();
		for (Object o : array) {
			list.add((JSONObject) o);
		}
		return list;
	}

	/** prefix + (largest number used after prefix + 1), as wide as the widest one. */
	private static String nextId(List<JSONObject> items, String key, String prefix) {
		long max = 0;
		int width = 1;
		for (JSONObject item : items) {
			String value = item.getString(key);
			if (value != null && value.startsWith(prefix) && value.substring(prefix.length()).matches("\\d+")) {
				max = Math.max(max, Long.parseLong(value.substring(prefix.length())));
				width = Math.max(width, value.length() - prefix.length());
			}
		}
		return prefix + String.format("%0" + width + "d", max + 1);
	}

	private String token(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}
}
