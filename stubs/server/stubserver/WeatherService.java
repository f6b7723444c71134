package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the weather service the app asks (http://weather.service.example/data/?areaid=..&type=forecast_v):
 * the forecast of an area, from stubs/server/data/weather.txt, as {"c": {c1, c5}, "f": {f0, f1: [{fa, fb, fc, fd}]}}.
 */
public class WeatherService {

    static final String DATA = "stubs/server/data/weather.txt";

    /** The forecast for the area id, or null when the area is unknown. */
    static Map<String, Object> forecast(String areaId) throws IOException {
        for (String line : Files.readAllLines(Paths.get(DATA), StandardCharsets.UTF_8)) {
            String[] parts = line.split("\\|");
            if (line.startsWith("#") || parts.length < 3 || !parts[0].equals(areaId)) {
                continue;
            }
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("c1", parts[0]);
            c.put("c5", parts[1]);
            List<Map<String, Object>> days = new ArrayList<>();
            for (int i = 2; i < parts.length; i++) {
                String[] d = parts[i].split(",");
                Map<String, Object> day = new LinkedHashMap<>();
                day.put("fa", d[0]);
                day.put("fb", d[1]);
                day.put("fc", d[2]);
                day.put("fd", d[3]);
                days.add(day);
            }
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("f0", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHH00")));
            f.put("f1", days);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("c", c);
            answer.put("f", f);
            return answer;
        }
        return null;
    }
}
