package stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The personal and settings screens' methods: profile editing, feedback and the tutorial pages.
 */
public class More {

    static final String USAGE_FILE = "stubs/server/data/usage.txt";

    private final StubServer server;

    /** feedback rows as the app's Feedback spells them */
    public final List<Map<String, Object>> feedbacks = Collections.synchronizedList(new ArrayList<>());

    /** the tutorial pages, {title, linkurl}, once hosted */
    private List<Map<String, Object>> usage;

    More(StubServer server) {
        this.server = server;
    }

    void register() {
        server.register("UserApi.UpdateUserInfo", this::updateUserInfo);
        server.register("SystemApi.AddFeedback", this::addFeedback);
        server.register("SystemApi.GetUsageUrl", call -> {
            Map<String, Object> entity = new LinkedHashMap<>();
            entity.put("TipList", usage());
            return entity;
        });
    }

    /** Stores the edited profile (and a new avatar) in the user's row; {User, Week, Day, TipList}. */
    private Object updateUserInfo(StubServer.Call call) throws StubServer.ApiException {
        String nickname = call.str("nickname", "").trim();
        String mobile = call.str("mobileno", "").trim();
        if (nickname.isEmpty() || mobile.isEmpty()) {
            throw new StubServer.ApiException("昵称和手机号码不能为空");
        }
        LocalDate birthday;
        LocalDate dueDate;
        try {
            birthday = LocalDate.parse(call.str("birthday", ""), Users.SENT);
            dueDate = LocalDate.parse(call.str("duedate", ""), Users.SENT);
        } catch (DateTimeParseException e) {
            throw new StubServer.ApiException("日期格式不正确");
        }
        synchronized (server.users) {
            Map<String, Object> user = server.users.existing(call.integer("userid"));
            Map<String, Object> other = server.users.byMobile(mobile);
            if (other != null && other != user) {
                throw new StubServer.ApiException("该手机号已注册");
            }
            user.put("nickname", nickname);
            user.put("name", mobile);
            user.put("phone", mobile);
            user.put("birthday", birthday + " 00:00:00");
            user.put("duedate", dueDate + " 00:00:00");
            user.put("constellation", Users.constellation(dueDate));
            user.put("babyno", call.integer("babyno"));
            user.put("datemodify", Records.now());
            StubServer.Upload avatar = call.files.get("file_0");
            if (avatar != null) {
                user.put("picture", server.saveFile(avatar.bytes, avatar.fileName));
            }
            Map<String, Object> entity = server.users.loginEntity(user);
            entity.remove("Message");
            entity.put("TipList", new ArrayList<>());
            return entity;
        }
    }

    private synchronized Object addFeedback(StubServer.Call call) throws StubServer.ApiException {
        String content = call.str("content", "").trim();
        if (content.isEmpty()) {
            throw new StubServer.ApiException("反馈内容不能为空");
        }
        Map<String, Object> feedback = new LinkedHashMap<>();
        feedback.put("feedbackid", feedbacks.size() + 1);
        feedback.put("title", call.str("title", ""));
        feedback.put("content", content);
        feedback.put("userid", call.integer("userid"));
        feedback.put("createon", Records.now());
        feedbacks.add(feedback);
        server.log("feedback from user " + feedback.get("userid") + ": " + content);
        return feedback;
    }

    private synchronized List<Map<String, Object>> usage() {
        if (usage == null) {
            List<Map<String, Object>> pages = new ArrayList<>();
            try {
                for (String line : Files.readAllLines(Paths.get(USAGE_FILE), StandardCharsets.UTF_8)) {
                    String[] parts = line.split("\t");
                    if (line.startsWith("#") || parts.length < 2) {
                        continue;
                    }
                    Map<String, Object> tip = new LinkedHashMap<>();
                    tip.put("title", parts[0]);
                    tip.put("linkurl", server.saveFile(Files.readAllBytes(Paths.get(parts[1])), parts[1]));
                    pages.add(tip);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            usage = pages;
        }
        return usage;
    }
}
