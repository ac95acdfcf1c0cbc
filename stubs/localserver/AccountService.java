package localserver;

import com.android.util.encrypt.AES;
import com.galtenor.kxqp.util.CommonData;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Part of the LocalServer stand-in: sign-in (login, register, reset password, user info, binding a phone or an
 * email, cancelling the account): keeps the accounts registered with it. Requests come AES-encrypted
 * (com.android.util.encrypt.AES, as the app sends them); replies are in the form the app parses: login encrypted
 * the same way, the identify code XOR-encoded with CommonData.AESKey and Base64 (PayUtil.xorDecode on the app
 * side), the others plain JSON. The account screens name the account by its rid ("uid"), the change-phone screen
 * by its bound phone (or email).
 */
final class AccountService {
    /** One account: its name (the phone number it was registered with), password, profile, bound email and device. */
    private static final class Account {
        final int rid;
        final String userName;
        String pwd;
        String phoneNum;
        String email = "";
        String aid;
        String nickname = "";
        int sex;
        String birthday = "";
        String province = "";
        String city = "";
        String job = "";

        Account(int rid, String userName, String pwd) {
            this.rid = rid;
            this.userName = userName;
            this.pwd = pwd;
        }
    }

    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    /** The last identify code sent to each phone. */
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_RID = new AtomicInteger(10001);
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountService() {
    }

    static void register() {
        LocalServer.route("sendmsgnew.php", call -> sendCode(request(call)));
        LocalServer.route("register.php", call -> registerAccount(request(call)));
        LocalServer.route("difflogin.php", call -> checkAccount(request(call)));
        LocalServer.route("login.php", call -> AES.encryptToBase64(login(request(call))));
        LocalServer.route("modifypwd.php", call -> modifyPassword(request(call)));
        LocalServer.route("userinfo.php", call -> saveUserInfo(request(call)));
        LocalServer.route("bindmobile.php", call -> bindPhone(request(call)));
        LocalServer.route("bindEmailPhone.php", call -> bindEmail(request(call)));
        LocalServer.route("logout.php", call -> cancel(request(call)));
    }

    private static JSONObject request(LocalServer.Call call) throws Exception {
        String plain = AES.decryptFromBase64(call.bodyText());
        return new JSONObject(plain == null ? "{}" : plain);
    }

    private static Account byPhone(String phone) {
        for (Account account : ACCOUNTS.values()) {
            if (phone != null && phone.equals(account.phoneNum)) {
                return account;
            }
        }
        return null;
    }

    private static Account byRid(int rid) {
        for (Account account : ACCOUNTS.values()) {
            if (account.rid == rid) {
                return account;
            }
        }
        return null;
    }

    private static Account byEmail(String email) {
        for (Account account : ACCOUNTS.values()) {
            if (!email.isEmpty() && email.equals(account.email)) {
                return account;
            }
        }
        return null;
    }

    /** The account a request names: by its rid ("uid"), else by its bound phone, else by its bound email. */
    private static Account named(JSONObject req) {
        if (req.has("uid")) {
            return byRid(req.optInt("uid"));
        }
        Account account = byPhone(req.optString("phone"));
        return account != null ? account : byEmail(req.optString("email"));
    }

    /** type 1: a code to register with (flag 2 when the phone is already registered); other types: a registered phone. */
    private static String sendCode(JSONObject req) throws Exception {
        String phone = req.optString("phone");
        JSONObject reply = new JSONObject();
        boolean registered = byPhone(phone) != null;
        if (phone.isEmpty() || (req.optInt("type") != 1 && !registered)) {
            reply.put("status", "0");
        } else if (req.optInt("type") == 1 && registered) {
            reply.put("status", "1").put("flag", "2");
        } else {
            String code = String.valueOf(100000 + RANDOM.nextInt(900000));
            CODES.put(phone, code);
            reply.put("status", "1").put("flag", "0").put("code", code);
        }
        return xorEncode(reply.toString(), CommonData.AESKey);
    }

    private static String registerAccount(JSONObject req) throws Exception {
        String userName = req.optString("userName");
        String pwd = req.optString("pwd");
        JSONObject reply = new JSONObject();
        if (userName.isEmpty() || pwd.isEmpty()) {
            return reply.put("flag", 0).toString();
        }
        Account account = new Account(NEXT_RID.getAndIncrement(), userName, pwd);
        // The register screens take a phone number as the account name, checked by the code sent to it.
        account.phoneNum = req.optString("phoneNumber").isEmpty() ? userName : req.optString("phoneNumber");
        account.aid = req.optString("aid");
        if (ACCOUNTS.putIfAbsent(userName, account) != null) {
            return reply.put("flag", 2).toString();
        }
        return reply.put("flag", 1).put("rid", account.rid).toString();
    }

    /** flag 1: known, free to log in here; 2: in use on another device; 3: not registered; 0: no account name. */
    private static String checkAccount(JSONObject req) throws Exception {
        String userName = req.optString("userName");
        Account account = ACCOUNTS.get(userName);
        int flag = userName.isEmpty() ? 0 : account == null ? 3 : onOtherDevice(account, req) ? 2 : 1;
        return withVip(new JSONObject().put("flag", flag).put("email", account == null ? "" : account.email), account)
                .toString();
    }

    /** The account's VIP status as the billing side keeps it (vip, endtime, current); vip 0 without an account. */
    private static JSONObject withVip(JSONObject reply, Account account) throws Exception {
        if (account == null) {
            return reply.put("vip", 0);
        }
        JSONObject status = VipService.vipStatus(String.valueOf(account.rid));
        for (java.util.Iterator<String> keys = status.keys(); keys.hasNext(); ) {
            String key = keys.next();
            reply.put(key, status.get(key));
        }
        return reply;
    }

    private static boolean onOtherDevice(Account account, JSONObject req) {
        String aid = req.optString("aid");
        return account.aid != null && !account.aid.isEmpty() && !aid.isEmpty() && !aid.equals(account.aid);
    }

    /** type 1: password; 2: password, taking the account over from the other device; 3: after a code sent to the phone. */
    private static String login(JSONObject req) throws Exception {
        Account account = ACCOUNTS.get(req.optString("userName"));
        int type = req.optInt("type");
        JSONObject reply = new JSONObject();
        if (account == null) {
            return reply.put("flag", 2).toString();
        }
        boolean allowed = type == 3 ? CODES.containsKey(String.valueOf(account.phoneNum))
                : account.pwd.equals(req.optString("pwd"));
        if (!allowed) {
            return reply.put("flag", 3).toString();
        }
        if (type == 1 && onOtherDevice(account, req)) {
            return reply.put("od", 1).toString();
        }
        account.aid = req.optString("aid");
        return withVip(reply, account).put("flag", 1).put("od", 0).put("rid", account.rid)
                .put("nickname", account.nickname).put("sex", account.sex).put("birthday", account.birthday)
                .put("phoneNum", account.phoneNum).put("email", account.email).put("province", account.province)
                .put("city", account.city).put("job", account.job).toString();
    }

    /** status 1 with flag 1: changed; 2: no account has this phone; 3: same as the old password. */
    private static String modifyPassword(JSONObject req) throws Exception {
        Account account = byPhone(req.optString("phoneNum"));
        String pwd = req.optString("pwd");
        String code = req.optString("code");
        JSONObject reply = new JSONObject();
        if (pwd.isEmpty() || (!code.isEmpty() && !code.equals(CODES.get(req.optString("phoneNum"))))) {
            return reply.put("status", "0").toString();
        }
        reply.put("status", "1");
        if (account == null) {
            return reply.put("flag", "2").toString();
        }
        if (account.pwd.equals(pwd)) {
            return reply.put("flag", "3").toString();
        }
        account.pwd = pwd;
        return reply.put("flag", "1").toString();
    }

    private static String saveUserInfo(JSONObject req) throws Exception {
        Account account = ACCOUNTS.get(req.optString("userName"));
        if (account == null) {
            return new JSONObject().put("flag", 0).toString();
        }
        account.nickname = req.optString("nickname");
        account.sex = req.optInt("sex");
        account.birthday = req.optString("birthday");
        account.province = req.optString("province");
        account.city = req.optString("city");
        account.job = req.optString("job");
        return new JSONObject().put("flag", 1).toString();
    }

    /**
     * Binds a phone to the account: {uid, phone} from the bind screen, {phone, newPhone, email} from the change-phone
     * screen. flag 1: bound; 2: another account has that phone; 0: no such account or no phone.
     */
    private static synchronized String bindPhone(JSONObject req) throws Exception {
        Account account = named(req);
        String phone = req.has("newPhone") ? req.optString("newPhone") : req.optString("phone");
        Account holder = byPhone(phone);
        int flag = account == null || phone.isEmpty() ? 0 : holder != null && holder != account ? 2 : 1;
        if (flag == 1) {
            account.phoneNum = phone;
        }
        return new JSONObject().put("flag", flag).toString();
    }

    /** {uid, email}. flag 1: bound; 2: another account has that email; 0: no such account or no email. */
    private static synchronized String bindEmail(JSONObject req) throws Exception {
        Account account = byRid(req.optInt("uid"));
        String email = req.optString("email");
        Account holder = byEmail(email);
        int flag = account == null || email.isEmpty() ? 0 : holder != null && holder != account ? 2 : 1;
        if (flag == 1) {
            account.email = email;
        }
        return new JSONObject().put("flag", flag).toString();
    }

    /** {uid}: the account is deleted, so its name no longer logs in. flag 1: cancelled; 0: no such account. */
    private static synchronized String cancel(JSONObject req) throws Exception {
        Account account = byRid(req.optInt("uid"));
        if (account == null || !ACCOUNTS.remove(account.userName, account)) {
            return new JSONObject().put("flag", 0).toString();
        }
        CODES.remove(String.valueOf(account.phoneNum));
        return new JSONObject().put("flag", 1).toString();
    }

    /** XOR with each byte of the key in turn, then Base64: what the app's PayUtil.xorDecode undoes. */
    private static String xorEncode(String text, String key) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        for (byte k : key.getBytes(StandardCharsets.UTF_8)) {
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] ^= k;
            }
        }
        return Base64.getEncoder().encodeToString(bytes);
    }
}
