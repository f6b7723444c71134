package stubserver;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The server's users: SMS codes, registration, login by code or by password.
 */
public class Users {

    static final DateTimeFormatter SENT = DateTimeFormatter.ofPattern("yyyy年MM月dd日");

    private final StubServer server;

    private final Random random = new Random();

    /** user rows as the app's UserEntity spells them */
    final List<Map<String, Object>> users = new ArrayList<>();

    /** the last code sent, by "type:mobile" */
    private final Map<String, String> codes = new HashMap<>();

    Users(StubServer server) {
        this.server = server;
    }

    void register() {
        server.register("SMSQueueApi.SendCode", this::sendCode);
        server.register("UserApi.Login2", call -> loginEntity(checkCode(call.str("mobileno"), "1", call.str("validateCode"))));
        server.register("UserApi.Login", this::loginByPassword);
        server.register("UserApi.Register", this::registerUser);
    }

    /** The code last sent to the number for the type ("1" login, "0" registration), or null. */
    public synchronized String lastCode(String mobile, String type) {
        return codes.get(type + ":" + mobile);
    }

    /** Adds a user directly, as if registered earlier; returns its row. */
    public synchronized Map<String, Object> add(String mobile, String nickname, LocalDate birthday, LocalDate dueDate,
                                                 int babyno) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("userid", users.size() + 1);
        user.put("name", mobile);
        user.put("nickname", nickname);
        user.put("password", null);
        user.put("phone", mobile);
        user.put("birthday", birthday + " 00:00:00");
        user.put("babyno", babyno);
        user.put("duedate", dueDate + " 00:00:00");
        user.put("picture", "");
        user.put("constellation", constellation(dueDate));
        user.put("is_admin", 0);
        user.put("status", 1);
        user.put("createon", Records.now());
        users.add(user);
        return user;
    }

    public synchronized Map<String, Object> byId(int userid) {
        for (Map<String, Object> u : users) {
            if (((Integer) u.get("userid")) == userid) {
                return u;
            }
        }
        return null;
    }

    /** The user's row; an error when there is none. */
    Map<String, Object> existing(int userid) throws StubServer.ApiException {
        Map<String, Object> user = byId(userid);
        if (user == null) {
            throw new StubServer.ApiException("用户不存在");
        }
        return user;
    }

    public synchronized Map<String, Object> byMobile(String mobile) {
        for (Map<String, Object> u : users) {
            if (u.get("phone").equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    private synchronized Object sendCode(StubServer.Call call) throws StubServer.ApiException {
        String mobile = call.str("mobile");
        String type = call.str("type", "1");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            throw new StubServer.ApiException("手机号码格式不正确");
        }
        if (type.equals("1") && byMobile(mobile) == null) {
            throw new StubServer.ApiException("该手机号尚未注册");
        }
        if (type.equals("0") && byMobile(mobile) != null) {
            throw new StubServer.ApiException("该手机号已注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(type + ":" + mobile, code);
        server.log("SMS to " + mobile + " (type " + type + "): code " + code);
        return null;
    }

    private synchronized Map<String, Object> checkCode(String mobile, String type, String code)
            throws StubServer.ApiException {
        Map<String, Object> user = byMobile(mobile);
        if (type.equals("1") && user == null) {
            throw new StubServer.ApiException("该手机号尚未注册");
        }
        String sent = codes.get(type + ":" + mobile);
        if (sent == null || !sent.equals(code)) {
            throw new StubServer.ApiException("验证码错误");
        }
        codes.remove(type + ":" + mobile);
        return user;
    }

    private synchronized Object loginByPassword(StubServer.Call call) throws StubServer.ApiException {
        Map<String, Object> user = byMobile(call.str("mobileno"));
        if (user == null || user.get("password") == null || !user.get("password").equals(call.str("password"))) {
            throw new StubServer.ApiException("手机号或密码错误");
        }
        return loginEntity(user);
    }

    private synchronized Object registerUser(StubServer.Call call) throws StubServer.ApiException {
        String mobile = call.str("mobileno");
        checkCode(mobile, "0", call.str("validateCode"));
        if (byMobile(mobile) != null) {
            throw new StubServer.ApiException("该手机号已注册");
        }
        LocalDate birthday = LocalDate.parse(call.str("birthday"), SENT);
        LocalDate dueDate = LocalDate.parse(call.str("duedate"), SENT);
        Map<String, Object> user = add(mobile, call.str("nickname"), birthday, dueDate, call.integer("babyno"));
        StubServer.Upload avatar = call.files.get("file_0");
        if (avatar != null) {
            user.put("picture", server.saveFile(avatar.bytes, avatar.fileName));
        }
        return loginEntity(user);
    }

    /** {User, Week, Day, Message}: the pregnancy age comes from the due date (280 days). */
    Map<String, Object> loginEntity(Map<String, Object> user) {
        Map<String, Object> entity = new LinkedHashMap<>();
        int days = pregnancyDays(user);
        user.put("gestationalweeks", days / 7);
        entity.put("User", user);
        entity.put("Week", days / 7);
        entity.put("Day", days % 7);
        entity.put("Message", "欢迎回来");
        return entity;
    }

    static int pregnancyDays(Map<String, Object> user) {
        LocalDate due = LocalDate.parse(((String) user.get("duedate")).split(" ")[0]);
        long left = ChronoUnit.DAYS.between(LocalDate.now(), due);
        return (int) Math.max(0, Math.min(280, 280 - left));
    }

    /** The baby's sign, from the due date. */
    static String constellation(LocalDate date) {
        String[] names = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座",
                "天蝎座", "射手座", "摩羯座"};
        int[] firstDays = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        int m = date.getMonthValue() - 1;
        return date.getDayOfMonth() < firstDays[m] ? names[m] : names[m + 1];
    }
}
