package stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * ArticleApi: the info tab's articles by category and the week's tips for the user's week of pregnancy, both from
 * stubs/server/data/articles.json. Each article and tip page is served at its linkurl on the site's host.
 */
public class Articles {

    static final String DATA = "stubs/server/data/articles.json";

    static final String SITE = "http://www.kidsite.example";

    static class Article {
        int id;
        int categoryid;
        String createon;
        String title;
        String zhaiyao;
        String body;
    }

    static class Tip {
        int from;
        int to;
        String title;
        String body;
    }

    static class Data {
        List<Article> articles;
        List<Tip> tips;
        double[] weight;
        double[] height;
    }

    private final StubServer server;

    private final Data data;

    Articles(StubServer server) {
        this.server = server;
        data = load(DATA, Data.class);
        data.articles.sort(Comparator.comparing((Article a) -> a.createon).reversed());
        for (Article a : data.articles) {
            server.files.put(articlePath(a), page(a.title, a.body));
        }
        for (int i = 0; i < data.tips.size(); i++) {
            server.files.put(tipPath(i), page(data.tips.get(i).title, data.tips.get(i).body));
        }
    }

    void register() {
        server.register("ArticleApi.GetArticleListByCategory", this::articleList);
        server.register("ArticleApi.GetCurrentWeekTips", this::weekTips);
    }

    /** The JSON file read as the type. */
    static <T> T load(String path, Class<T> type) {
        try (Reader in = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, type);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + path, e);
        }
    }

    private static String articlePath(Article a) {
        return "/article/" + a.id + ".html";
    }

    private static String tipPath(int index) {
        return "/tip/" + (index + 1) + ".html";
    }

    private static byte[] page(String title, String body) {
        return ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + body + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** One page (1-based) of the rows. */
    static <T> List<T> page(List<T> rows, int pageIndex, int pageSize) {
        int from = Math.max(0, (Math.max(pageIndex, 1) - 1) * pageSize);
        return new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + pageSize, rows.size())));
    }

    /** Category 0 is every article; newest first. */
    private Object articleList(StubServer.Call call) {
        int categoryid = call.integer("categoryid");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Article a : data.articles) {
            if (categoryid == 0 || a.categoryid == categoryid) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("imageurl", "");
                row.put("title", a.title);
                row.put("zhaiyao", a.zhaiyao);
                row.put("createon", a.createon);
                row.put("linkurl", SITE + articlePath(a));
                row.put("categoryid", a.categoryid);
                rows.add(row);
            }
        }
        return page(rows, call.integer("pageindex"), call.integer("pagesize"));
    }

    /** The user's week and day, days left to the due date, the baby's size that week, and that week's tips. */
    private Object weekTips(StubServer.Call call) throws StubServer.ApiException {
        Map<String, Object> user = server.users.existing(call.integer("userid"));
        int days = Users.pregnancyDays(user);
        int week = days / 7;
        LocalDate due = LocalDate.parse(((String) user.get("duedate")).split(" ")[0]);
        List<Map<String, Object>> tips = new ArrayList<>();
        for (int i = 0; i < data.tips.size(); i++) {
            Tip tip = data.tips.get(i);
            if (tip.from <= week && week <= tip.to) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("title", tip.title);
                row.put("linkurl", SITE + tipPath(i));
                tips.add(row);
            }
        }
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("TipList", page(tips, call.integer("pageindex"), call.integer("pagesize")));
        notice.put("Week", week);
        notice.put("Day", days % 7);
        notice.put("DatetoBorn", Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), due)));
        notice.put("Weight", data.weight[Math.min(week, data.weight.length - 1)]);
        notice.put("Height", data.height[Math.min(week, data.height.length - 1)]);
        return notice;
    }
}
