package stubserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The users' records: heart rate (category 1), movement (2), heart-rate music (3) and soothing music (4) as the
 * app's FetalTypeModel spells them; diaries (5), milestones (6) and album entries (7) with their photos.
 */
public class Records {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final StubServer server;

    /** FetalTypeModel-shaped rows, categories 1-4 */
    public final List<Map<String, Object>> fetal = new ArrayList<>();

    /** diary rows: diaryid, categoryid, userid, title, content, createon, gestationalweeks, gestationalday,
     *  location, shareUrl, fristtype, images (List of URLs) */
    public final List<Map<String, Object>> diaries = new ArrayList<>();

    private int nextId = 1;

    Records(StubServer server) {
        this.server = server;
    }

    public static String now() {
        return LocalDateTime.now().format(TIME);
    }

    void register() {
        server.register("fetalheartApi.AddHrRecord", call -> addFetal(call, 1, call.integer("userId")));
        server.register("fetalmoveApi.AddFetalMoveRecord", call -> addFetal(call, 2, call.integer("userId")));
        server.register("fetalheartmusicApi.AddHrMusicRecord", call -> addFetal(call, 3, call.integer("userid")));
        server.register("pacifymusicApi.AddPacityMusic", call -> addFetal(call, 4, call.integer("userid")));
        server.register("diaryApi.AddDiary", call -> addDiary(call, call.integer("categoryid")));
        server.register("diaryApi.AddMemorialDay", call -> addDiary(call, 6));
    }

    synchronized int nextId() {
        return nextId++;
    }

    /** The user's rows of a category, newest first, one page (1-based) of the given size. */
    public synchronized List<Map<String, Object>> page(List<Map<String, Object>> rows, String userKey, int userid,
                                                       int categoryid, int pageIndex, int pageSize) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (int i = rows.size() - 1; i >= 0; i--) {
            Map<String, Object> row = rows.get(i);
            if (((Integer) row.get(userKey)) == userid && ((Integer) row.get("categoryid")) == categoryid) {
                mine.add(row);
            }
        }
        return Articles.page(mine, pageIndex, pageSize);
    }

    /** Removes the fetal record if it is of the category; an error when there is none. */
    void deleteFetal(int contentid, int categoryid) throws StubServer.ApiException {
        Map<String, Object> row = fetalById(contentid);
        if (row == null || ((Integer) row.get("categoryid")) != categoryid) {
            throw new StubServer.ApiException("记录不存在");
        }
        delete(fetal, "contentid", contentid);
    }

    /** Removes the row whose key has the id; false when there is none. */
    public synchronized boolean delete(List<Map<String, Object>> rows, String key, int id) {
        return rows.removeIf(row -> ((Integer) row.get(key)) == id);
    }

    public synchronized Map<String, Object> fetalById(int contentid) {
        for (Map<String, Object> row : fetal) {
            if (((Integer) row.get("contentid")) == contentid) {
                return row;
            }
        }
        return null;
    }

    private synchronized Object addFetal(StubServer.Call call, int categoryid, int userid) throws StubServer.ApiException {
        Map<String, Object> user = server.users.existing(userid);
        int id = nextId();
        int days = Users.pregnancyDays(user);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", id);
        row.put("contentid", id);
        row.put("categoryid", categoryid);
        row.put("user_id", userid);
        row.put("createon", now());
        row.put("title", call.str("title"));
        row.put("content", call.str("content"));
        row.put("duration", call.number("duration"));
        row.put("musicname", call.str("musicName"));
        row.put("txt", call.str("recordText"));
        row.put("averageHr", call.integer("averageFetalHeart"));
        row.put("truenumber", call.integer("number"));
        row.put("clicknumber", call.integer("clicknumber"));
        row.put("fetalrecord", call.str("fetalrecord"));
        row.put("mininterval", call.number("mininterval"));
        row.put("maxinterval", call.number("maxinterval"));
        row.put("location", call.str("location"));
        row.put("gestationalweeks", days / 7);
        row.put("gestationalday", days % 7);
        row.put("fileLocalPath", call.str("fileLocalPath", ""));
        StubServer.Upload mp3 = call.files.get("file_0");
        row.put("fileurl", mp3 == null ? "" : server.saveFile(mp3.bytes, mp3.fileName));
        row.put("shareUrl", "http://" + StubServer.API_HOST + "/share/record/" + id);
        row.put("isUploaded", true);
        fetal.add(row);
        return row;
    }

    private synchronized Object addDiary(StubServer.Call call, int categoryid) throws StubServer.ApiException {
        int userid = call.integer("userId");
        Map<String, Object> user = server.users.existing(userid);
        int id = nextId();
        int days = Users.pregnancyDays(user);
        List<String> images = new ArrayList<>();
        for (StubServer.Upload photo : call.files.values()) {
            images.add(server.saveFile(photo.bytes, photo.fileName));
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("diaryid", id);
        row.put("categoryid", categoryid);
        row.put("userid", userid);
        row.put("title", call.str("title"));
        row.put("content", call.str("content"));
        row.put("createon", now());
        row.put("gestationalweeks", days / 7);
        row.put("gestationalday", days % 7);
        row.put("location", call.str("location"));
        row.put("fristtype", call.str("fristType"));
        row.put("shareUrl", "http://" + StubServer.API_HOST + "/share/diary/" + id);
        row.put("images", images);
        diaries.add(row);
        Map<String, Object> entity = new LinkedHashMap<>();
        entity.put("diaryid", id);
        entity.put("shareUrl", row.get("shareUrl"));
        entity.put("fileurl", String.join(",", images));
        return entity;
    }
}
