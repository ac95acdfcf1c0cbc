package localserver;

import com.android.util.encrypt.AES;
import com.galtenor.kxqp.util.CommonData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the LocalServer stand-in: billing side of the app's servers. It keeps its own price table, and per
 * account (the app's USER_ID, sent as "rid") the VIP level, the VIP end time, the orders paid and the coupon
 * tickets granted. It takes no payment: an order is paid only when the billing provider notifies it
 * ("pay_notify.php", the provider's call, never the app's), and no provider here pays unless a test makes it.
 * <ul>
 * <li>{@code commodity_price.php}: the orders offered to the account (the first-purchase order only to an
 * account that has paid none), XOR + Base64 with CommonData.AESKey, as PayUtil.xorDecode reads it;</li>
 * <li>{@code difflogin_uid.php}: the account's VIP status after a payment, plain JSON {flag, vip, endtime,
 * current}; the body is the app's AES (Base64) user info; vip 4 once the time is over. difflogin.php is
 * AccountService's (the same reply for a known account): it can take the VIP fields from {@link #vipStatus};</li>
 * <li>{@code pay_notify.php} (form: rid, flag): the provider's notice that an order was paid: the account becomes
 * VIP (level 2) and its end time grows by the order's days.</li>
 * <li>{@code commodity_activity_ticket.php}: the account's tickets, XOR + Base64 {discount: [...]} (the fields
 * MyTicketActivity.parseResponse reads), a ticket past its end date with canUse false; the body is the app's AES
 * (Base64) user info;</li>
 * <li>{@code ticket_grant.php} (form: rid, days, and the ticket's own fields, orderIds comma-separated): the
 * activity server's grant of a ticket to the account, valid from today for the days given; the activity's call,
 * never the app's, and only a test sends it.</li>
 * </ul>
 */
final class VipService {
    private static final long DAY = 24 * 60 * 60;

    /** The price table: orderId, orderType, orderTime, price, old price, content, days. 103: first purchase. */
    private static final String[][] PRICES = {
            {"12", "102", "1 month", "18.00", "20.00", "VIP for a month", "31"},
            {"13", "102", "3 months", "45.00", "60.00", "VIP for three months", "92"},
            {"14", "102", "12 months", "168.00", "240.00", "VIP for a year", "365"},
            {"11", "103", "1 month", "6.00", "18.00", "First purchase only", "31"},
    };

    private static final class Account {
        int vip;
        long endtime;
        final List<String> paidOrders = new ArrayList<>();
        final List<JSONObject> tickets = new ArrayList<>();
    }

    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();

    private VipService() {
    }

    static void register() {
        LocalServer.route("commodity_price.php", VipService::prices);
        LocalServer.route("difflogin_uid.php", VipService::status);
        LocalServer.route("pay_notify.php", VipService::paid);
        LocalServer.route("commodity_activity_ticket.php", VipService::tickets);
        LocalServer.route("ticket_grant.php", VipService::grantTicket);
        // The free-trial server: no trial is granted here, and every trial counts as run out (unpaid).
        LocalServer.route("userTrial.php", call -> "{\"code\":1,\"data\":{\"vipFreeTimeout\":true,"
                + "\"multiFreeTimeout\":true,\"noAdFreeTimeout\":true,\"changeA\":false,\"changeB\":false}}");
        LocalServer.route("admultitrial.php", call -> "{\"code\":1,\"data\":{\"noAdFree\":false}}");
    }

    private static Account account(String rid) {
        return ACCOUNTS.computeIfAbsent(rid == null ? "0" : rid, k -> new Account());
    }

    private static String prices(LocalServer.Call call) throws Exception {
        Account account = account(call.param("rid"));
        JSONArray list = new JSONArray();
        for (String[] p : PRICES) {
            if ("103".equals(p[1]) && !account.paidOrders.isEmpty()) {
                continue;
            }
            list.put(new JSONObject().put("orderId", p[0]).put("orderType", p[1]).put("orderTime", p[2])
                    .put("orderTitle", p[2]).put("orderName", p[2]).put("orderCurrentPrice", p[3])
                    .put("orderOldPrice", p[4]).put("orderContent", p[5]));
        }
        JSONArray paySwitch = new JSONArray().put(new JSONObject().put("id", 1).put("status", 1))
                .put(new JSONObject().put("id", 2).put("status", 1));
        String json = new JSONObject().put("orderInfoList", list).put("paySwitch", paySwitch).toString();
        return xorEncode(json, CommonData.AESKey);
    }

    private static String status(LocalServer.Call call) throws Exception {
        JSONObject user = new JSONObject(AES.decryptFromBase64(call.bodyText().trim(), CommonData.AESKey));
        JSONObject reply = new JSONObject().put("current", String.valueOf(System.currentTimeMillis() / 1000));
        String rid = user.optString("rid");
        if (rid.isEmpty() || user.optString("userName").isEmpty()) {
            return reply.put("flag", 0).put("vip", 0).toString();
        }
        JSONObject status = vipStatus(rid);
        return reply.put("flag", 1).put("vip", status.get("vip")).put("endtime", status.get("endtime")).toString();
    }

    /** The account's VIP level (4 once its time is over), end time and the current time, in seconds. */
    static JSONObject vipStatus(String rid) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        Account account = account(rid);
        synchronized (account) {
            int vip = account.vip > 0 && account.endtime <= now ? 4 : account.vip;
            return new JSONObject().put("vip", vip).put("current", String.valueOf(now))
                    .put("endtime", account.endtime == 0 ? "" : String.valueOf(account.endtime));
        }
    }

    private static String paid(LocalServer.Call call) {
        String flag = call.param("flag");
        for (String[] p : PRICES) {
            if (flag != null && flag.startsWith(p[0])) {
                Account account = account(call.param("rid"));
                synchronized (account) {
                    long now = System.currentTimeMillis() / 1000;
                    account.endtime = Math.max(now, account.endtime) + Long.parseLong(p[6]) * DAY;
                    account.vip = 2;
                    account.paidOrders.add(p[0]);
                }
                return "success";
            }
        }
        return "fail";
    }

    private static String tickets(LocalServer.Call call) throws Exception {
        JSONObject user = new JSONObject(AES.decryptFromBase64(call.bodyText().trim(), CommonData.AESKey));
        String rid = user.optString("rid");
        if (rid.isEmpty() || user.optString("userName").isEmpty()) {
            return xorEncode(new JSONObject().put("flag", 0).toString(), CommonData.AESKey);
        }
        String today = day(System.currentTimeMillis());
        JSONArray list = new JSONArray();
        Account account = account(rid);
        synchronized (account) {
            for (JSONObject ticket : account.tickets) {
                list.put(new JSONObject(ticket.toString())
                        .put("canUse", today.compareTo(ticket.getString("ticketEndTime")) <= 0));
            }
        }
        return xorEncode(new JSONObject().put("flag", 1).put("discount", list).toString(), CommonData.AESKey);
    }

    private static String grantTicket(LocalServer.Call call) throws Exception {
        Account account = account(call.param("rid"));
        JSONObject ticket = new JSONObject();
        for (Map.Entry<String, String> field : call.params.entrySet()) {
            ticket.put(field.getKey(), field.getValue());
        }
        ticket.remove("rid");
        ticket.remove("days");
        String orderIds = ticket.optString("orderIds");
        ticket.put("orderIds", new JSONArray(orderIds.isEmpty() ? new ArrayList<String>() : Arrays.asList(orderIds.split(","))));
        long now = System.currentTimeMillis();
        ticket.put("ticketStartTime", day(now));
        ticket.put("ticketEndTime", day(now + Long.parseLong(call.param("days")) * DAY * 1000));
        synchronized (account) {
            ticket.put("ticketId", call.param("rid") + "-" + (account.tickets.size() + 1));
            account.tickets.add(ticket);
        }
        return "success";
    }

    /** A ticket date, as the pay screens write dates. */
    private static String day(long millis) {
        return new SimpleDateFormat("yyyy.MM.dd").format(new Date(millis));
    }

    /** The app's XOR + Base64 (PayUtil.xorEncode), with java.util.Base64 as the server has no Android. */
    private static String xorEncode(String s, String key) {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        for (byte k : keyBytes) {
            for (int j = 0; j < bytes.length; j++) {
                bytes[j] = (byte) (bytes[j] ^ k);
            }
        }
        return Base64.getEncoder().encodeToString(bytes);
    }
}
