package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * CircleApi, PostApi, CommentApi: the forum's one circle with its posts (photos, or a shared record of the user's),
 * praise, comments and read counts. It starts with the circle and the keeper's pinned posts of
 * stubs/server/data/forum.json. Posts are answered as the app's ForumEntity: {Post, Record, AttachmentList, PostDiary}.
 */
public class Forum {

    static final String DATA = "stubs/server/data/forum.json";

    static class Data {
        Map<String, Object> circle;
        String keeper;
        List<Map<String, String>> pinned;
    }

    private final StubServer server;

    private final Data data;

    /** post rows: postid, circle_id, user_id, title, content, location, createon, read, praise, istop,
     *  record_category_id, record_id, images (List of URLs), record (a Records row or null) */
    public final List<Map<String, Object>> posts = new ArrayList<>();

    /** comment rows as the app's CommentEntity spells them, less headUrl */
    public final List<Map<String, Object>> comments = new ArrayList<>();

    private int nextId = 1;

    Forum(StubServer server) {
        this.server = server;
        data = Articles.load(DATA, Data.class);
        for (Map<String, String> pinned : data.pinned) {
            Map<String, Object> post = post(0, 0, pinned.get("title"), pinned.get("content"), null);
            post.put("createon", pinned.get("createon"));
            post.put("istop", 1);
        }
    }

    void register() {
        server.register("CircleApi.GetCircleInfo", this::circleInfo);
        server.register("PostApi.GetPostListByCircle2", call -> postList(call, false));
        server.register("PostApi.GetTopList2", call -> postList(call, true));
        server.register("PostApi.AddPost", this::addPost);
        server.register("PostApi.Praise", this::praise);
        server.register("PostApi.Delete", this::delete);
        server.register("CommentApi.GetCommentList2", this::commentList);
        server.register("CommentApi.AddComment", this::addComment);
    }

    private Map<String, Object> post(int userid, int categoryid, String title, String content, String location) {
        Map<String, Object> post = new LinkedHashMap<>();
        post.put("postid", nextId++);
        post.put("circle_id", circleId());
        post.put("user_id", userid);
        post.put("title", title);
        post.put("content", content);
        post.put("location", location);
        post.put("createon", Records.now());
        post.put("read", 0);
        post.put("praise", 0);
        post.put("istop", 0);
        post.put("record_category_id", categoryid);
        post.put("record_id", 0);
        post.put("images", new ArrayList<String>());
        post.put("record", null);
        posts.add(post);
        return post;
    }

    private int circleId() {
        return ((Number) data.circle.get("id")).intValue();
    }

    private void checkCircle(StubServer.Call call) throws StubServer.ApiException {
        if (call.integer("circleid") != circleId()) {
            throw new StubServer.ApiException("圈子不存在");
        }
    }

    private Map<String, Object> postById(int postid) throws StubServer.ApiException {
        for (Map<String, Object> post : posts) {
            if ((Integer) post.get("postid") == postid) {
                return post;
            }
        }
        throw new StubServer.ApiException("帖子不存在");
    }

    private List<Map<String, Object>> commentsOf(int postid) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            if ((Integer) comments.get(i).get("post_id") == postid) {
                list.add(comments.get(i));
            }
        }
        return list;
    }

    static List<Map<String, Object>> attachments(List<?> urls) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object url : urls) {
            Map<String, Object> attachment = new LinkedHashMap<>();
            attachment.put("A_FileUrl", url);
            list.add(attachment);
        }
        return list;
    }

    /** A post as the app's ForumEntity: the author's current name and picture, the counts, what it shares. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> entity(Map<String, Object> row) {
        Map<String, Object> post = new LinkedHashMap<>(row);
        post.remove("images");
        post.remove("record");
        Map<String, Object> author = server.users.byId((Integer) row.get("user_id"));
        post.put("userNickName", author == null ? data.keeper : author.get("nickname"));
        post.put("headUrl", author == null ? "" : author.get("picture"));
        post.put("comment", commentsOf((Integer) row.get("postid")).size());
        Map<String, Object> record = (Map<String, Object>) row.get("record");
        int categoryid = (Integer) row.get("record_category_id");
        Map<String, Object> entity = new LinkedHashMap<>();
        entity.put("Post", post);
        entity.put("Record", categoryid >= 1 && categoryid <= 4 ? record : null);
        entity.put("AttachmentList", attachments((List<String>) row.get("images")));
        Map<String, Object> postDiary = null;
        if (categoryid >= 5) {
            Map<String, Object> diary = new LinkedHashMap<>(record);
            diary.remove("images");
            postDiary = new LinkedHashMap<>();
            postDiary.put("Diary", diary);
            postDiary.put("DiaryAttaList", attachments((List<String>) record.get("images")));
        }
        entity.put("PostDiary", postDiary);
        return entity;
    }

    private synchronized Object circleInfo(StubServer.Call call) throws StubServer.ApiException {
        checkCircle(call);
        int praise = 0;
        int today = 0;
        for (Map<String, Object> post : posts) {
            praise += (Integer) post.get("praise");
            if (((String) post.get("createon")).startsWith(LocalDate.now().toString())) {
                today++;
            }
        }
        Map<String, Object> info = new LinkedHashMap<>();
        synchronized (server.users) {
            info.put("people", server.users.users.size());
        }
        info.put("postnumber", posts.size());
        info.put("praisenum", praise);
        info.put("postNumToday", today);
        info.put("iconurl", data.circle.get("iconurl"));
        info.put("name", data.circle.get("name"));
        return info;
    }

    /** The pinned posts, or the others; newest first. */
    private synchronized Object postList(StubServer.Call call, boolean pinned) throws StubServer.ApiException {
        checkCircle(call);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            if (((Integer) posts.get(i).get("istop") != 0) == pinned) {
                list.add(entity(posts.get(i)));
            }
        }
        return Articles.page(list, call.integer("pageindex"), call.integer("pagesize"));
    }

    /** Categories 1-4 share one of the user's records by its contentid, 5-7 one of the user's diaries by its
     *  diaryid; the uploaded files are the post's photos. */
    private synchronized Object addPost(StubServer.Call call) throws StubServer.ApiException {
        int userid = call.integer("userid");
        server.users.existing(userid);
        checkCircle(call);
        int categoryid = call.integer("categoryid");
        int recordid = call.integer("recordid");
        Map<String, Object> record = null;
        if (categoryid >= 1 && categoryid <= 4) {
            record = server.records.fetalById(recordid);
            if (record != null && ((Integer) record.get("categoryid") != categoryid
                    || (Integer) record.get("user_id") != userid)) {
                record = null;
            }
        } else if (categoryid >= 5 && categoryid <= 7) {
            synchronized (server.records) {
                for (Map<String, Object> diary : server.records.diaries) {
                    if ((Integer) diary.get("diaryid") == recordid && (Integer) diary.get("categoryid") == categoryid
                            && (Integer) diary.get("userid") == userid) {
                        record = diary;
                    }
                }
            }
        } else if (categoryid != 0) {
            throw new StubServer.ApiException("帖子类型不正确");
        }
        if (categoryid != 0 && record == null) {
            throw new StubServer.ApiException("分享的记录不存在");
        }
        Map<String, Object> post = post(userid, categoryid, call.str("title"), call.str("content"), call.str("location"));
        post.put("record_id", categoryid == 0 ? 0 : recordid);
        post.put("record", record);
        @SuppressWarnings("unchecked")
        List<String> images = (List<String>) post.get("images");
        for (StubServer.Upload photo : call.files.values()) {
            images.add(server.saveFile(photo.bytes, photo.fileName));
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("postid", post.get("postid"));
        return reply;
    }

    private synchronized Object praise(StubServer.Call call) throws StubServer.ApiException {
        Map<String, Object> post = postById(call.integer("postid"));
        post.put("praise", (Integer) post.get("praise") + 1);
        return null;
    }

    /** Only the author deletes a post; its comments go with it. */
    private synchronized Object delete(StubServer.Call call) throws StubServer.ApiException {
        Map<String, Object> post = postById(call.integer("postid"));
        if ((Integer) post.get("user_id") != call.integer("userid")) {
            throw new StubServer.ApiException("只能删除自己的帖子");
        }
        posts.remove(post);
        comments.removeIf(c -> c.get("post_id").equals(post.get("postid")));
        return null;
    }

    /** Newest first; the post's read count rises only when isAddReadNum is "true". */
    private synchronized Object commentList(StubServer.Call call) throws StubServer.ApiException {
        Map<String, Object> post = postById(call.integer("postid"));
        if ("true".equalsIgnoreCase(call.str("isAddReadNum"))) {
            post.put("read", (Integer) post.get("read") + 1);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> row : commentsOf((Integer) post.get("postid"))) {
            Map<String, Object> comment = new LinkedHashMap<>(row);
            Map<String, Object> author = server.users.byId((Integer) row.get("user_id"));
            comment.put("headUrl", author == null ? "" : author.get("picture"));
            list.add(comment);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("CommentList", Articles.page(list, call.integer("pageindex"), call.integer("pagesize")));
        reply.put("Read", post.get("read"));
        reply.put("Comment", list.size());
        reply.put("Prise", post.get("praise"));
        return reply;
    }

    /** The name shown is the one sent, or else the user's nickname. */
    private synchronized Object addComment(StubServer.Call call) throws StubServer.ApiException {
        Map<String, Object> post = postById(call.integer("postid"));
        int userid = call.integer("userid");
        Map<String, Object> user = server.users.existing(userid);
        String content = call.str("content", "");
        if (content.trim().isEmpty()) {
            throw new StubServer.ApiException("评论内容不能为空");
        }
        String name = call.str("username", "");
        Map<String, Object> comment = new LinkedHashMap<>();
        comment.put("commentid", nextId++);
        comment.put("conent", content);
        comment.put("post_id", post.get("postid"));
        comment.put("user_id", userid);
        comment.put("user_name", name.isEmpty() ? user.get("nickname") : name);
        comment.put("status", 1);
        comment.put("createon", Records.now());
        comment.put("datemodify", comment.get("createon"));
        comments.add(comment);
        return comment;
    }
}
